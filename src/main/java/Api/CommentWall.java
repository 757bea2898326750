package Api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

public class CommentWall {
	ArrayList<Comment> comments;
	Link links;
	/**
	 * Despite its name it parses comments; result2 must be a StringBuffer.
	 */
	public static CommentWall getComicsWallFromJSON(Object result2) {
		String json= ((StringBuffer) result2).toString();
		Gson gson = new GsonBuilder().create();
		CommentWall comicsWall = gson.fromJson(json, CommentWall.class);
	
		return comicsWall;
	}

	public ArrayList<Comment> getComments() {
		return comments;
	}
	public Link getLink(){
		return links;
	}
	
}
