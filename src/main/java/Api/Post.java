/*
 * Post model parsed from JSON and written back with Gson, carrying a description, category,
 * author, image URLs, counts and local flags. Like and dislike counts are adjusted locally by one
 * at a time, next to the liked and disliked flags. getTemp builds a blurred bitmap from the base64
 * data in image_thumb_25_url and caches it in temp.
 */
package Api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.vansuita.gaussianblur.GaussianBlur;

public class Post {

	@Override
	public String toString() {
		// Joins every field, including the bitmap's own toString, separated by spaces; null fields
		// print as "null".
		return description + " " + category
				+ " " + image_thumb_25_url + " " + image_url + " " + image_thumb_url + " " + created_at + " "
				+ user + " " + type + " " + timeago + " " + id + " " + likes + " " + liked + " " + dislikes + " " + disliked + " "
				+ comments + " " + reported + " " + deleted + " " + temp ;
	}

	private String description;
	private Category category;
	private String image_url;
	private String image_thumb_url;
	private String created_at;
	private User user;
	private String type;
	private String timeago;
	private String image_thumb_25_url;
	private String id;
	/**
	 * These flags start false through field initializers; Gson overwrites them only when the JSON
	 * holds these keys.
	 */
	private boolean reported=false;
	private boolean deleted=false;
	public boolean isLiked() {
		return liked;
	}


	public boolean isDisliked() {
		return disliked;
	}
	public void setLiked(boolean liked) {
		this.liked = liked;
	}

	public void setDisliked(boolean disliked) {
		this.disliked = disliked;
	}

	public int getLikes() {
		return likes;
	}

	public int getDislikes() {
		return dislikes;
	}

	/**
	 * Each counter changes by one with no bounds, so decreasing from 0 gives -1. The liked and
	 * disliked flags are separate, and callers update them themselves.
	 */
	public void increseLikes(){
		likes++;
	}
	public void decreseLikes(){
		likes--;
	}
	public void incresedisLikes(){
		dislikes++;
	}
	public void decresedisLikes(){
		dislikes--;
	}
	private boolean liked;
	private boolean disliked;

	private int likes;
	private int dislikes;
	private int comments;
	/**
	 * Gson also skips this field when parsing, so a parsed post starts with null and getTemp
	 * builds the bitmap on first use.
	 */
	public transient Bitmap temp;


	public Bitmap getTemp(Context context) {
		// Rebuilds the bitmap when it was never built or was recycled, since a recycled Bitmap
		// cannot be drawn. The radius and size values go to the blur library as given.
		if (temp==null || temp.isRecycled())
		temp=GaussianBlur.with(context).radius(19).size(100).render(decodeBase64(getImage_thumb_25_url()));
		return temp;
	}

	
	/**
	 * decodeByteArray returns null for bytes that are not an image.
	 */
	private Bitmap decodeBase64(String base64Str) {
		Log.v("tt", base64Str+"Aa");
	    // A null string throws NullPointerException, and malformed base64 throws
	    // IllegalArgumentException.
	    byte[] decodedBytes = Base64.decode(base64Str , Base64.DEFAULT);
	    return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
	}
	
	public void setReported(boolean reported) {
		this.reported = reported;
	}

	public boolean isReported() {
		return reported;
	}

	
	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public boolean isDeleted() {
		return deleted;
	}
	public String getDescription() {
		return description;
	}



	public Category getCategory() {
		return category;
	}



	public String getImage_url() {
		return image_url;
	}



	public String getImage_thumb_url() {
		return image_thumb_url;
	}



	public String getCreated_at() {
		return created_at;
	}



	public User getUser() {
		return user;
	}



	public String getType() {
		return type;
	}



	public String getTimeago() {
		return timeago;
	}



	public String getImage_thumb_25_url() {
		return image_thumb_25_url;
	}



	public String getId() {
		return id;
	}



	public int getComments() {
		return comments;
	}

	/**
	 * Uses toString, so a String or a StringBuffer both work here.
	 */
	public static Post getPostFromJSON(Object result) {
		String json= result.toString();
		Gson gson = new GsonBuilder().create();
		Post post = gson.fromJson(json, Post.class);
		return post;
	}

	/**
	 * Serialises every field except transient ones, such as the blurred temp bitmap.
	 */
	public String postToJSON(){
		Gson gson = new GsonBuilder().create();
		String post = gson.toJson(this);
		return post;
	}

	
}
