/*
 * Gson model for a list of users plus a links field, parsed from JSON text.
 */
package Api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

public class UsertWall {

    ArrayList<User> users;
    Link links;

    public static UsertWall getUserWallFromJSON(Object object) {
        // The argument must be a StringBuffer; any other type throws ClassCastException.
        String json = ((StringBuffer) object).toString();
        Gson gson = new GsonBuilder()
                .create();
        UsertWall userWall = gson.fromJson(json, UsertWall.class);
        return userWall;
    }

    public ArrayList<User> getUsers() {
        return users;
    }

    public Link getLink() {
        return links;
    }
}
