/*
 * Gson-mapped flag telling whether a quota is exceeded; a missing key leaves it false.
 */
package Api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class Quota {
	private boolean exceeded;
	/**
	 * result must be a StringBuffer.
	 */
	public static Quota getQuotaFromJSON(Object result) {
		String json= ((StringBuffer) result).toString();
		Gson gson = new GsonBuilder().create();
		// Empty input gives null, so calling isExceeded on the result would throw.
		Quota quota= gson.fromJson(json, Quota.class);
		return quota;
	}
	public boolean isExceeded() {
		return exceeded;
	}
	
}
