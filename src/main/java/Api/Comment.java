package Api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * One comment on a comic, with the user who wrote it.
 */
public class Comment {
	private int id;
	private String comment;
	private String created_at;
	private User user;

	/**
	 * result must be a StringBuffer holding the comment's JSON.
	 */
	public static Comment getCommentFromJSON(Object result) {
		String json = ((StringBuffer) result).toString();
		Gson gson = new GsonBuilder().create();
		return gson.fromJson(json, Comment.class);
	}

	public int getId() {
		return id;
	}

	public String getComment() {
		return comment;
	}

	public String getCreated_at() {
		return created_at;
	}

	public User getUser() {
		return user;
	}
}
