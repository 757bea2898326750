/*
 * Stores first-launch flags in a private preferences file. A flag counts as first time until its
 * set method writes false, because every read defaults to true.
 */
package SOLNERIX;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefrenceOptions {

    private static final String FIRST_TIME = "option";
    private static final String  NAME="option";

    SharedPreferences sharedPreferences;

    public SharedPrefrenceOptions(Context c){
        sharedPreferences=c.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }


    public  void setLancuchedForTheFirstTime() {

        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putBoolean(FIRST_TIME, false);
        // commit writes to disk synchronously before returning.
        editor.commit();
    }


    public  boolean isFirstTimeLanuched(  ) {
        return sharedPreferences.getBoolean(FIRST_TIME, true);
    }


    /** The same first-time flag, kept apart for each screen that has a tutorial. */
    public void setLancuchedForTheFirstTime(String screen) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The key is FIRST_TIME joined with the screen name, so each screen keeps a separate flag
        // that does not touch the others.
        editor.putBoolean(FIRST_TIME + screen, false);
        editor.commit();
    }

    public boolean isFirstTimeLanuched(String screen) {
        return sharedPreferences.getBoolean(FIRST_TIME + screen, true);
    }

}
