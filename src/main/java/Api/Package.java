/*
 * Package model that serves both as a Gson target for server JSON and as an object built locally
 * through several constructors. The local constructors set title, icon, ptype and images, while
 * JSON parsing fills the snake_case fields such as icon_url and size_formatted. getName reads
 * title and getNameJSON reads name. Static parsers turn either a JSON map keyed by id or a single
 * object into packages.
 */
package Api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

public class Package {
	private ArrayList<PackageImage> images;

	private PackageType ptype;

	private String banner;
	private String icon;
	private int version;
	private String title;
	private String id;
	private String name;
	
	private String description;
	private String icon_url;
	private String icon_thumb_url;
	private String banner_url;
	private String banner_thumb_url;
	private int type;
	private int size;
	private String size_formatted ;
	private String created_at;
	/**
	 * Gson builds instances through the private no-arg constructor, so order starts at -1 and
	 * images as an empty list unless the JSON supplies them.
	 */
	private int order = -1;

	
	
	public void setOrder(int order) {
		this.order = order;
	}

	public int getOrder() {
		return order;
	}

	public static final int FREE = 10;
	public static final int PAID = 30;
	public static final int AD = 20;
	
	/**
	 * The (id, version) constructor does not chain here, so its images field stays null.
	 */
	private Package(){
		this.images = new ArrayList<PackageImage>();
	}
	
	/**
	 * Uses the caller's list as it is, replacing the empty list that this() created.
	 */
	public Package(String name,String banner, int version,PackageType ptype,String icon,ArrayList<PackageImage> images){
		this();
		this.title=name;
		this.banner=banner;
		this.version=version;
		this.ptype=ptype;
		this.icon=icon;
		this.images=images;
	}
	/**
	 * Wraps each string in a PackageImage with no keywords; a null list throws
	 * NullPointerException in the loop.
	 */
	public Package(String id,PackageType ptype,String icon,ArrayList<String> images){
		this();
		this.id=id;
		this.ptype=ptype;
		this.icon=icon;
		for (String image : images) {
			PackageImage p=new PackageImage(image);
			this.images.add(p);
		}
	}
	public Package(String name,PackageType ptype,String icon,String[] images){
		this();
		this.title=name;
		this.ptype=ptype;
		this.icon=icon;
		for (String image : images) {
			PackageImage p=new PackageImage(image);
			this.images.add(p);
		}
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setType(PackageType ptype) {
		this.ptype = ptype;
	}

	/**
	 * images[0] also becomes the icon. For example, {"a","b"} gives two PackageImages and icon
	 * "a"; an empty array throws ArrayIndexOutOfBoundsException after the loop.
	 */
	public Package(String name,PackageType ptype,String[] images){
		this();
		this.title=name;
		this.ptype=ptype;
		for (String image : images) {
			PackageImage p=new PackageImage(image);
			this.images.add(p);
		}
		this.icon=images[0];
	}
	/**
	 * Skips this(), so getImages returns null for packages made this way.
	 */
	public Package(String id,int version){
		this.id=id;
		this.version=version;
	}

	public enum PackageType{
		INTERNAL,
		EXTERNAL
	}

	
	/**
	 * Returns title, not the name field; getNameJSON returns name.
	 */
	public String getName() {
		return title;
	}

	

	public String getNameJSON() {
		return name;
	}



	public String getBanner() {
		return banner;
	}
	

	public int getVersion() {
		return version;
	}
	

	public PackageType getPType() {
		return ptype;
	}
	

	public String getIcon() {
		return icon;
	}
	

	public ArrayList<PackageImage> getImages() {
		return images;
	}
	

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getIcon_url() {
		return icon_url;
	}

	public String getIcon_thumb_url() {
		return icon_thumb_url;
	}

	public String getBanner_url() {
		return banner_url;
	}

	public String getBanner_thumb_url() {
		return banner_thumb_url;
	}

	public int getType() {
		return type;
	}

	public int getSize() {
		return size;
	}

	public String getSize_formatted() {
		return size_formatted;
	}

	public String getCreated_at() {
		return created_at;
	}

	/**
	 * Reads the same field as getPType.
	 */
	public PackageType getPtype() {
		return ptype;
	}
	/**
	 * result must be a String holding a JSON object of packages by id.
	 */
	public static HashMap<String, Package> getPackagesFromJSON(Object result) {
		String json= (String) result;
		Gson gson = new GsonBuilder().create();
		// TypeToken keeps the generic map type at run time, so values become Package objects. For
		// example, {"p1":{...}} gives a map with the key p1.
		HashMap<String, Package> map =gson.fromJson(json, new TypeToken<HashMap<String, Package>>(){}.getType());
		// Gson yields null for empty input or JSON null; an empty map is returned instead, so
		// callers can iterate without a null check.
		if (map==null){
			HashMap<String,Package> emptyMap=new HashMap<String,Package>();
			return emptyMap;
		}
	
		return map;
	}
	public static Package getPackageFromJSON(Object result) {
		// Uses toString rather than a cast, so a String or a StringBuffer both work here.
		String json=result.toString();
		Gson gson = new GsonBuilder().create();
		Package p = gson.fromJson(json,Package.class);
		return p;
	}

}
