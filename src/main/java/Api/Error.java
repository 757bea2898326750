package Api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

/**
 * The server's error body, {status, message}. A body that is not JSON keeps its text as the
 * message, with status 0.
 */
public class Error {
	private int status;
	private String message;

	public static Error getErrorFromJSON(Object result) {
		String json = String.valueOf(result);
		Error error = null;
		try {
			Gson gson = new GsonBuilder().create();
			error = gson.fromJson(json, Error.class);
		} catch (JsonParseException e) {
		}
		if (error == null) {
			error = new Error();
			error.message = json;
		}
		return error;
	}

	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}
