/*
 * Counts hits per image id in a private SharedPreferences file and returns the ids ordered by
 * count. Each key maps to an int count that saveImageHit raises by one.
 */
package SOLNERIX;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class FavouritePrefrences {
    private static final String SHAREDPREFERNCES_NAME = "fav";
    SharedPreferences preferences;
    Context context;

    public FavouritePrefrences(Context context) {
        this.preferences = context.getSharedPreferences(SHAREDPREFERNCES_NAME, Context.MODE_PRIVATE);
    }


    /**
     * Read, increment and synchronous commit; a missing id starts at 0, so the first hit stores 1.
     */
    public void saveImageHit(String id) {
        int k = preferences.getInt(id, 0);
        SharedPreferences.Editor editor = preferences.edit();
        k++;
        editor.putInt(id, k);
        editor.commit();
    }

    public String[] getMaxHitedImages() {
        Map<String, ?> all = preferences.getAll();
        String all_arr[] = new String[all.size()];
        int val_arr[] = new int[all.size()];
        int k = 0;
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            all_arr[k] = (entry.getKey());
            int hits = preferences.getInt(entry.getKey(), 0);
            val_arr[k] = hits;
            k++;
        }
        // Sorts both arrays in parallel, highest count first; counts a 2, b 5, c 3 give b, c, a.
        // Empty preferences give an empty array.
        for (int i = 0; i < val_arr.length; i++) {
            for (int j = i; j < val_arr.length; j++) {
                if (val_arr[j] > val_arr[i]) {
                    int temp = val_arr[j];
                    val_arr[j] = val_arr[i];
                    val_arr[i] = temp;

                    String tempString = all_arr[j];
                    all_arr[j] = all_arr[i];
                    all_arr[i] = tempString;

                }
            }
        }

        return all_arr;
    }
}
