/*
 * Specialises the package popup with a category type that chooses which image paths getImages
 * collects into imageLinks. CHARACHTERS and OBJECTS gather "folder/file" paths from one level of
 * asset subfolders, BUBBLES takes file names straight from its asset folder, and DRAWINGS takes
 * absolute paths of exported hand drawings. For DRAWINGS, show reloads the list and refreshes the
 * inherited image grid before opening, and reloadDrawing does the same without opening.
 */
package Popups;

import adapters.ImageAdapter;

import android.content.Context;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PopupCharachters extends Popup {
    public static final int CHARACHTERS = 1;
    public static final int BUBBLES = 2;
    public static final int OBJECTS = 3;

    public static final int DRAWINGS = 4;

    ImageAdapter adapter;

    /**
     * Hides the type field in Popup; it is assigned only after super(context) has built the whole
     * window.
     */
    private int type;

    ArrayList<String> imageLinks = new ArrayList<>();

    public PopupCharachters(Context context, int type) {
        super(context);
        this.type = type;


    }

    /**
     * Clears imageLinks, then fills it for the current type; an IOException stops filling and
     * leaves whatever was added before it.
     */
    public void getImages(Context context) {
        imageLinks.clear();
        try {
            String[] images = null;
            switch (type) {
                case CHARACHTERS:

                    images = context.getAssets().list("images");
                    imageLinks.addAll(getImagesSub(context, "images", images));
                    break;
                case BUBBLES:
                    images = context.getAssets().list("bubbles");
                    // Bubble entries are bare file names without the "bubbles/" prefix, unlike the
                    // other asset categories.
                    imageLinks.addAll((Arrays.asList(images)));
                    break;
                case OBJECTS:
                    images = context.getAssets().list("objects");

                    imageLinks.addAll(getImagesSub(context, "objects", images));
                    break;
                case DRAWINGS:
                    File mydir = context.getDir("handDraw", Context.MODE_PRIVATE); //Creating an internal dir;
                    List<String> links = (Arrays.asList(mydir.list()));
                    ArrayList<String> imageLinks = new ArrayList<>();
                    for (String li : links) {
                        if (li.contains("export")) {
                            this.imageLinks.add(mydir.getAbsolutePath() + "/" + li);
                        }

                    }
                    Collections.reverse(this.imageLinks);
                    Log.v("S", imageLinks.toString());
                    break;
            }

        } catch (IOException io) {
            io.printStackTrace();
        }
    }

    /**
     * Lists each named subfolder of the asset folder main and joins names: a subfolder "hero"
     * holding "a.png" gives "hero/a.png"; the first failing listing throws and abandons the whole
     * result.
     */
    public ArrayList<String> getImagesSub(Context context, String main, String[] images) throws IOException {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < images.length; i++) {
            String[] strings = context.getAssets().list(main + "/" + images[i]);
            for (int j = 0; j < strings.length; j++) {
                list.add(images[i] + "/" + strings[j]);

            }

        }
        return list;
    }


    @Override
    public int getType() {
        return type;
    }

    public void reloadDrawing() {
        getImages(getmContext());
        super.notifyDateSet();
    }

    /**
     * Only DRAWINGS reloads its images before each opening, because drawings can be exported
     * between openings while asset content is fixed.
     */
    @Override
    public void show(View parent) {
        if(type!=DRAWINGS) {
            super.show(parent);
        }else{
            getImages(getmContext());
            super.notifyDateSet();
            super.show(parent);
        }
    }

}
