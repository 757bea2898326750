/*
 * Keeps a list of users as a Gson JSON array under one preferences key. Saving reads the whole
 * list, appends the user if its id is new, and writes the list back. Reading returns the list
 * newest first.
 */
package SOLNERIX;

import Api.User;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;

public class UserSaver {

    public static final String TAG=UserSaver.class.getSimpleName();

    SharedPreferences sharedPreferences;
    Gson gson;
    public UserSaver(Context context){
        sharedPreferences=context.getSharedPreferences("usersaver", Context.MODE_PRIVATE);
        gson=new Gson();
    }

    public void saveUserForKey(User user){
        java.lang.reflect.Type usersType = new TypeToken<ArrayList<User>>() {}.getType();

        // If parsing yields null, as when nothing has been stored yet, an empty list is used.
        ArrayList<User> old= gson.fromJson(sharedPreferences.getString("history",""),usersType);

        if(old==null){
            old=new ArrayList<User>();
        }

        // Matches on id only. A user already in the list keeps its stored copy and its position,
        // so newer data for that user is not written.
        boolean found=false;
        for(User temp:old){
            if(temp.getId().equals(user.getId()))
                found=true;
        }
        if(!found)
            old.add(user);


        String data= gson.toJson(old,usersType);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putString("history",data);
        editor.commit();

    }

    public ArrayList<User> getUserForKey(){
        java.lang.reflect.Type usersType = new TypeToken<ArrayList<User>>() {}.getType();

        ArrayList<User> old= gson.fromJson(sharedPreferences.getString("history",""),usersType);

        if(old==null){
            old=new ArrayList<User>();
        }else{
            // newest saved users first
            Collections.reverse(old);
        }

        return old;
    }

}
