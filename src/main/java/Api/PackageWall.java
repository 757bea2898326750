/*
 * Gson-mapped page of packages with paging links. The parser casts result to StringBuffer, so a
 * String input throws ClassCastException.
 */
package Api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

public class PackageWall {
	ArrayList<Package> packages;
	Link links;
	public static PackageWall getPackageWallFromJSON(Object result) {
		String json= ((StringBuffer) result).toString();
		Gson gson = new GsonBuilder().create();
		// Empty input yields null rather than an empty wall.
		PackageWall packageWall = gson.fromJson(json, PackageWall.class);
	
		return packageWall;
	}

	public ArrayList<Package> getPackages() {
		return packages;
	}
	public Link getLink(){
		return links;
	}
	
}
