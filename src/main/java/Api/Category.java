/*
 * Gson-mapped category with an id, a name and image URLs. The static parser turns a JSON array
 * into a list.
 */
package Api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;

public class Category {
    private int id;
    private String image_url;
    private String image_thumb_url;
    /**
     * Field names must match the JSON keys, such as image_url, because Gson maps by field name by
     * default.
     */
    private String name;

    /**
     * result must be a StringBuffer or the cast throws; JSON must be an array of categories.
     */
    public static ArrayList<Category> getCategoriesFromJSON(Object result) {
        String json= ((StringBuffer) result).toString();
        Gson gson = new GsonBuilder().create();
        // Gson returns null for empty input or JSON null, and Arrays.asList then throws
        // NullPointerException. For example, "[{...},{...}]" gives two categories.
        Category[] category =  gson.fromJson(json,Category[].class);
        ArrayList<Category> categories=new ArrayList<Category>();
        categories.addAll(Arrays.asList(category));
        return categories;
    }
	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImage_url() {
		return image_url;
	}

	public String getImage_thumb_url() {
		return image_thumb_url;
	}

}
