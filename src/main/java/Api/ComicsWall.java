package Api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

public class ComicsWall {
	ArrayList<Post> comics;
	/**
	 * result must be a StringBuffer; the JSON object's comics key fills the list.
	 */
	public static ComicsWall getComicsWallFromJSON(Object result) {
		String json= ((StringBuffer) result).toString();
		Gson gson = new GsonBuilder().create();
		ComicsWall comicsWall = gson.fromJson(json, ComicsWall.class);
	
		return comicsWall;
	}

	/**
	 * Null if the JSON had no comics key.
	 */
	public ArrayList<Post> getPosts() {
		return comics;
	}
	
}
