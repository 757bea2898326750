/*
 * Records in the private "package" SharedPreferences file which packages are downloaded and at
 * which version. The record is a Gson-serialized HashMap from id to Package, stored under the key
 * "packagesversions". savePackage and removePack each read the whole map, change one entry and
 * write it all back, while checkIFPackExist compares one stored version with a requested one. The
 * same file also holds a "counter" int and one order int per id, so package ids share a key space
 * with those two keys.
 */
package SOLNERIX;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

import java.util.HashMap;

import Api.Package;

public class DownloadedPackageSaver {
    Context context;
    SharedPreferences sharedPreferences;

    public DownloadedPackageSaver(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences("package", Context.MODE_PRIVATE);

    }

    public void savePackage(String id, final int version) {

        Log.v("TAG", id + " " + version);
        String packagesversionsString = sharedPreferences.getString("packagesversions", "");
        Log.v("GSOOON", packagesversionsString);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // An unset key reads as "", which is replaced with "[]" before it is passed to
        // Package.getPackagesFromJSON.
        if (packagesversionsString.isEmpty()) {
            packagesversionsString = "[]";
        }
        Package pack = new Package(id, version);
        HashMap<String, Package> packages = Package.getPackagesFromJSON(packagesversionsString);
        // put replaces any earlier entry for this id, so saving again updates its version.
        packages.put(id, pack);
        Gson gson = new Gson();
        String json = gson.toJson(packages);
        Log.v("GSOOON", json);

        // The whole map is rewritten and committed synchronously each time.
        editor.putString("packagesversions", json);
        editor.commit();
    }

    public package_state checkIFPackExist(String id, int version) {
        String packagesversionsString = sharedPreferences.getString("packagesversions", "");


        HashMap<String, Package> packages = Package.getPackagesFromJSON(packagesversionsString);

        if (packages.containsKey(id)) {
            Package downloaded = packages.get(id);

            Log.v("abac", packages.get(id).getClass().getSimpleName());
            // Exact match only: stored 3 and asked 3 gives UP_TO_DATE, while asked 4 or 2 gives
            // NEED_UPDATE.
            if (downloaded.getVersion() == version) {
                return package_state.UP_TO_DATE;
            } else {
                return package_state.NEED_UPDATE;
            }
        } else {
            return package_state.NOT_DOWNLOADED;
        }
    }

    public void removePack(String id) {
        String packagesversionsString = sharedPreferences.getString("packagesversions", "");
        HashMap<String, Package> packages = Package.getPackagesFromJSON(packagesversionsString);

        // Unknown ids cause no write at all.
        if (packages.containsKey(id)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();

            packages.remove(id);

            Gson gson = new Gson();
            String json = gson.toJson(packages);
            Log.v("GSOOON", json);

            editor.putString("packagesversions", json);
            editor.commit();
        }
    }

    public void setLatestCounter(int counter) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("counter", counter);
        editor.commit();
    }

    public int getLatestPackageOrder() {
        // Returns -1 when no counter was ever set.
        return sharedPreferences.getInt("counter", -1);
    }

    public void setOrderForId(String id, int order) {

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(id, order);
        editor.commit();
    }

    public int getOrderForId(String id) {
        // Returns -1 for ids without a stored order.
        return sharedPreferences.getInt(id, -1);
    }

    public enum package_state {UP_TO_DATE, NEED_UPDATE, NOT_DOWNLOADED}


}
