package Api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class Quota {
	private boolean exceeded;
	/**
	 * Despite its name it parses a Quota; result2 must be a StringBuffer.
	 */
	public static Quota getUserFromJSON(Object result2) {
		String json= ((StringBuffer) result2).toString();
		Gson gson = new GsonBuilder().create();
		Quota user= gson.fromJson(json, Quota.class);
		return user;
	}
	public boolean isExceeded() {
		return exceeded;
	}
	
}
