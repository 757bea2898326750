/*
 * Image reference with optional keywords, built locally from a link or parsed from a JSON array by
 * Gson.
 */
package Api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;

public class PackageImage {
	private ArrayList<String> keywords;
	private String image;
	/**
	 * keywords stays null when this constructor is used.
	 */
	public PackageImage(String image){
	
		this.image=image;
	}
	public PackageImage(String image,ArrayList<String> keywords){
	
		this.image=image;
		this.keywords=keywords;
	}
	/**
	 * Returns the image field, so in parsed JSON the link must sit under the key image.
	 */
	public String getLink() {
		return image;
	}
	

	public ArrayList<String> getKeywords() {
		return keywords;
	}
	/**
	 * result must be a StringBuffer; a null parse result makes addAll throw.
	 */
	public static ArrayList<PackageImage> getPackageImagesFromJSON(Object result) {
		String json= ((StringBuffer) result).toString();
		Gson gson = new GsonBuilder().create();
		// No constructor takes zero arguments, so Gson allocates these without running one, and
		// absent keys leave fields null.
		PackageImage[] category =  gson.fromJson(json,PackageImage[].class);
		ArrayList<PackageImage> Packages=new ArrayList<PackageImage>();
		Packages.addAll(Arrays.asList(category));
		return Packages;
	}
	

}
