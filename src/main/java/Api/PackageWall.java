package Api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

/**
 * One page of packages plus paging links; parse input must be a StringBuffer.
 */
public class PackageWall {
	ArrayList<Package> packages;
	Link links;
	public static PackageWall getComicsWallFromJSON(Object result2) {
		String json= ((StringBuffer) result2).toString();
		Gson gson = new GsonBuilder().create();
		PackageWall comicsWall = gson.fromJson(json, PackageWall.class);
	
		return comicsWall;
	}

	public ArrayList<Package> getPackages() {
		return packages;
	}
	public Link getLink(){
		return links;
	}
	
}
