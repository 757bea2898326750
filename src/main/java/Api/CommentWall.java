/*
 * Gson-mapped page of comments: the comments key fills the list, and links holds paging hrefs for
 * the current and next page.
 */
package Api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

public class CommentWall {
	ArrayList<Comment> comments;
	Link links;
	/**
	 * Parses a page of comments; result must be a StringBuffer.
	 */
	public static CommentWall getCommentWallFromJSON(Object result) {
		String json= ((StringBuffer) result).toString();
		Gson gson = new GsonBuilder().create();
		// Returns null for empty input; missing keys leave comments or links null, and the getters
		// return them as they are.
		CommentWall commentWall = gson.fromJson(json, CommentWall.class);
	
		return commentWall;
	}

	public ArrayList<Comment> getComments() {
		return comments;
	}
	public Link getLink(){
		return links;
	}
	
}
