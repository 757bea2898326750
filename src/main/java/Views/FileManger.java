/*
 * A single shared instance, built from the application context, maps each kind of data to a folder
 * under files/DoComics and reads and writes the files there. Hand drawings live in a separate app
 * folder obtained from getDir. Each folder getter creates its folder on every call, so callers can
 * write to the result directly. Read and write failures are mostly logged and turned into fallback
 * results such as "[]" or ""; among the public methods only saveTempBitmap throws.
 */
package Views;

import Api.Project;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Owns the app's folders: saved projects (a JSON file per project and its screenshot), the images
 * projects use, downloaded sticker packages, the preview frames and the hand drawings.
 */
public class FileManger {
    public static final String TAG = FileManger.class.getSimpleName();
    public static final String ASSET_PREFIX = "/android_asset/";
    /**
     * Kept until clearInstance is called. A later getInstance then builds a fresh one.
     */
    private static FileManger instance;
    private final Context context;
    private final File root;

    private FileManger(Context context) {
        // The application context is kept so that the singleton does not hold on to an Activity.
        this.context = context.getApplicationContext();
        root = new File(this.context.getFilesDir(), "DoComics");
    }

    public static FileManger getInstance(Context context) {
        if (instance == null) {
            instance = new FileManger(context);
        }
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    /**
     * The result of mkdirs is ignored, so an existing folder is simply returned.
     */
    private File dir(String name) {
        File dir = new File(root, name);
        dir.mkdirs();
        return dir;
    }

    public File getProjectDir() {
        return dir("projects");
    }

    private File getScreenshotDir() {
        // This folder is nested inside projects, so listFiles in getProjects sees it as a
        // directory and the isFile check skips it.
        return dir("projects/screenshot");
    }

    public File getProjectResDir() {
        return dir("projectsRes");
    }

    public File getPackageDir() {
        return dir("packages");
    }

    public File getTempDir() {
        return dir("temp");
    }

    private File getHandDrawDir() {
        return context.getDir("handDraw", Context.MODE_PRIVATE);
    }

    public boolean checkIFThereISProject() {
        return !getProjects().isEmpty();
    }

    public boolean checkProjectExist(String name) {
        return getProject(name).exists();
    }

    public File getProject(String name) {
        return new File(getProjectDir(), name);
    }

    /** Saved projects, newest first. */
    public ArrayList<Project> getProjects() {
        ArrayList<Project> projects = new ArrayList<>();
        File[] files = getProjectDir().listFiles();
        if (files != null) {
            // Sorted newest-modified first, so saving a project rewrites its file and moves it to
            // the front.
            Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            for (File file : files) {
                if (file.isFile()) {
                    // A project is named by its file name. Its screenshot path is derived from
                    // that name without checking that the image exists.
                    projects.add(new Project(getProjectDir().getAbsolutePath(), getScreenshotDir().getAbsolutePath() + "/" + file.getName() + ".jpg", file.getName()));
                }
            }
        }
        return projects;
    }

    /** The bundled templates, named by their asset path ("/android_asset/templates/x.txt"). */
    public ArrayList<Project> getTemplates() {
        ArrayList<Project> templates = new ArrayList<>();
        try {
            for (String name : context.getAssets().list("templates")) {
                if (name.endsWith(".txt")) {
                    // The name keeps the asset prefix so that getProjectFile can tell a template
                    // from a saved project. Templates have no screenshot.
                    templates.add(new Project(getProjectDir().getAbsolutePath(), null, ASSET_PREFIX + "templates/" + name));
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "no templates", e);
        }
        return templates;
    }

    public void saveProjectFile(String name, String json, Bitmap thumb) {
        try {
            // The JSON is written before the thumbnail, so if writing it fails, no thumbnail is
            // saved.
            write(json.getBytes("UTF-8"), getProject(name));
            saveBitmap(thumb, new File(getScreenshotDir(), name + ".jpg"), Bitmap.CompressFormat.JPEG);
        } catch (IOException e) {
            Log.e(TAG, "project not saved", e);
        }
    }

    /** The project's JSON, from its file or, for a template, from the assets. */
    public String getProjectFile(String name) {
        try {
            // A name beginning with /android_asset/ is opened from the assets with the prefix
            // stripped, so "/android_asset/templates/a.txt" opens "templates/a.txt".
            InputStream in = name.startsWith(ASSET_PREFIX)
                    ? context.getAssets().open(name.substring(ASSET_PREFIX.length()))
                    : new FileInputStream(getProject(name));
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            StringBuilder text = new StringBuilder();
            for (String line; (line = reader.readLine()) != null; ) {
                // Every line, the last one included, is followed by '\n' in the result.
                text.append(line).append('\n');
            }
            reader.close();
            return text.toString();
        } catch (IOException e) {
            Log.e(TAG, "project not read", e);
            // An unreadable project yields an empty JSON array rather than null.
            return "[]";
        }
    }

    /** Frame index of a preview, as PreviewActivity reads it back. */
    public File getTempFrame(int index) {
        return new File(getTempDir(), "frame_" + index + ".png");
    }

    public void saveTempBitmap(Bitmap bitmap, int index) throws IOException {
        saveBitmap(bitmap, getTempFrame(index), Bitmap.CompressFormat.PNG);
    }

    /** Copies an image (file:// or an asset) into My drawings; "" when it is there already or can't be read. */
    public String saveMyDrawing(String link) {
        // A drawing already exported into this folder is not copied again.
        if (link.startsWith("file://" + getHandDrawDir().getAbsolutePath() + "/export")) {
            return "";
        }
        // The copy is named by the current time in milliseconds.
        File out = new File(getHandDrawDir(), "export_" + System.currentTimeMillis() + ".png");
        try {
            InputStream in = link.startsWith("file://" + ASSET_PREFIX)
                    ? context.getAssets().open(link.substring(("file://" + ASSET_PREFIX).length()))
                    : new FileInputStream(link.replace("file://", ""));
            OutputStream os = new FileOutputStream(out);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                os.write(buffer, 0, n);
            }
            in.close();
            os.close();
            return out.getAbsolutePath();
        } catch (IOException e) {
            Log.e(TAG, "drawing not saved", e);
            return "";
        }
    }

    public String saveHandDrawing(Bitmap bitmap) {
        File out = new File(getHandDrawDir(), "draw_" + System.currentTimeMillis() + ".png");
        try {
            saveBitmap(bitmap, out, Bitmap.CompressFormat.PNG);
        } catch (IOException e) {
            Log.e(TAG, "drawing not saved", e);
        }
        // The path is returned whether or not the save succeeded.
        return out.getAbsolutePath();
    }

    public void deleteHandDrawing(String link) {
        new File(link.replace("file://", "")).delete();
    }

    private static void saveBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // Quality 90 matters only for JPEG, since PNG is lossless and ignores it.
        bitmap.compress(format, 90, out);
        out.close();
    }

    private static void write(byte[] bytes, File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
    }
}
