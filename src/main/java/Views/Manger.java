/*
 * Keeps one shared project made of a list of ArtBord slides, with `currentArtBordIndex` choosing
 * the slide that every editing, copy/paste and listener call works on. `changeArtBord` is the
 * single switch point: it releases the outgoing slide, moves the index, hooks fresh selection and
 * action listeners to the incoming slide, and syncs the undo/redo controller to that slide's
 * history. Saving turns each slide into one JSON element through FileManger, and opening rebuilds
 * the slides in that order. Opening and preview advance one slide at a time: switch to the slide,
 * wait for the next layout pass, poll on a background thread until loading ends, then continue on
 * the UI thread. The slide-change, undo/redo and project-state listeners are dereferenced without
 * checks, so they must be set before slides are switched or the project name changes.
 */
package Views;

import EventListner.ActionRegisterdListner;
import EventListner.OpenProjectListner;
import EventListner.PreviewListner;
import EventListner.ProjectStateListner;
import EventListner.SelectionItemListner;
import EventListner.SelectionListner;
import EventListner.SlideChangeListner;
import EventListner.UndoRedoController;

import SOLNERIX.ImageLoader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;

/*singleton view manger */
public class Manger {
    /* holds the project level state and the artbords (one per slide)
     * project level listners are wired to the current artbord when the slide changes
     * */
    /*shared object variable */
    private static Manger instance = null;
    private UndoRedoController undoRedoController;
    private Context context;
    private FileManger fileManger;
    //constrain all the select change at one point
    private SelectionItemListner selectionItemListner;
    /**
     * Receives every save, rejection and name-change event; it is called from setProjectName, so
     * it must be set before any save, reset or open.
     */
    private ProjectStateListner projectStateListner;
    private PreviewListner previewListner;
    private OpenProjectListner openProjectListner;
    private SlideChangeListner slideChangeListner;
    //for copy paste
    private ArtbordItem copiedItem;
    //the main container of artbord
    public RelativeLayout mainView;
    //contain on artbord for each slide
    private ArrayList<ArtBord> artBords;
    //state of project
    private String projectName = "";
    /**
     * Checked by validateSlideLimit: a new or duplicated slide is allowed only while fewer than
     * this many slides exist.
     */
    public static final int SLIDE_LIMIT = 20;
    //index of the current artbord
    private int currentArtBordIndex;

    /**
     * mainView is not assigned in this constructor, so the first ArtBord is given the field's
     * default null as its container.
     */
    private Manger(Context context)
    {
        this.context = context;
        artBords = new ArrayList<>();
        artBords.add(new ArtBord(context, mainView));
        fileManger = FileManger.getInstance(context);
    }

    /**
     * mainView is stored before the first ArtBord is built so that slide receives the real
     * container.
     */
    private Manger(Context _context, RelativeLayout mainView) {
        context = _context;
        artBords = new ArrayList<>();
        this.mainView = mainView;
        artBords.add(new ArtBord(context, this.mainView));
        fileManger = FileManger.getInstance(context);
    }
    /**
     * Only moves the index; unlike changeArtBord it neither rewires listeners nor refreshes the
     * undo/redo state.
     */
    public void setCurrentArtBordIndex(int i)
    {
        currentArtBordIndex = i;
    }
    /**
     * Walks every slide and drops each drawable whose image link contains `id` as a substring, so
     * id "12" also matches a link containing "123". Views are detached from mainView only for the
     * current slide. The iterator's remove lets items be dropped while the loop is still running.
     */
    public void deleteItemsFromDeletedPack(String id) {

        for (ArtBord artBord : artBords) {
            ArrayList<ArtbordItem> items = artBord.getItems();

            Iterator itemItr = items.iterator();
            while (itemItr.hasNext()) {
                ArtbordItem item = (ArtbordItem) itemItr.next();
                if (item instanceof ArtBordDrawable) {
                    String link = ((ArtBordDrawable) item).getImageLink();
                    if (link.contains(id)) {
                        if (artBord == getCurrentArtBord()) {
                            mainView.removeView(item.getView());
                        }
                        itemItr.remove();
                    }
                }
            }
        }
    }

    public int getCurrentArtBordIndex() {
        return currentArtBordIndex;
    }
    /**
     * Stores a duplicate of the selection, so later edits to the original do not change what gets
     * pasted.
     */
    public void copyItem()
    {
        copiedItem = getCurrentArtBord().duplicateSelection();
    }
    /* paste item in specific location
    */
    public void pasteItem(int x,int y)
    {
       // Duplicates again on each paste so every paste adds an independent item, centred on (x,
       // y). For example, x=300, y=200 with a 100x80 view gives leftMargin 250 and topMargin 160.
       // The right and bottom margins are what is left of mainView's size. Any exception, such as
       // pasting before anything was copied, is swallowed and nothing is added.
       try {
           ArtbordItem item = this.copiedItem.duplicate();
           RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) item.getView().getLayoutParams();
           params.topMargin = y - (int) (params.height * 0.5);
           params.leftMargin = x - (int) (params.width * 0.5);
           params.rightMargin = mainView.getWidth() - (params.leftMargin + params.width);
           params.bottomMargin = mainView.getHeight() - (params.topMargin + params.height);
           item.getView().invalidate();
           Log.v("aa", x + " " + y + " " + params.leftMargin + " " + params.topMargin);
           getCurrentArtBord().addView(item);
       }catch (Exception e)
       {

       }
    }

    /**
     * The next getInstance call builds a fresh Manger, with one empty slide, from the context it
     * is given.
     */
    public static void clearInstance() {
        instance = null;
    }

    public void setSelectionItemLisnter(SelectionItemListner selectionItemLisnter) {
        this.selectionItemListner = selectionItemLisnter;
    }
    public void setUndoRedoController(UndoRedoController undoRedoController)
    {
        this.undoRedoController = undoRedoController;
    }

    public void setPreviewListner(PreviewListner previewListner) {
        this.previewListner = previewListner;
    }

    public void setOpenProjectListner(OpenProjectListner openProjectListner) {
        this.openProjectListner = openProjectListner;
    }
    public void setSlideChangeListner(SlideChangeListner slideChangeListner)
    {
        this.slideChangeListner = slideChangeListner;
    }
    /**
     * The context is used only on first creation; later calls return the existing instance
     * unchanged.
     */
    public static Manger getInstance(Context context) {
        if (instance == null) {
            instance = new Manger(context);
            Log.v("tag", "manager first init");
        }
        return instance;

    }
    /**
     * mainView is ignored when an instance already exists, even one created by the one-argument
     * overload.
     */
    public static Manger getInstance(Context context,RelativeLayout mainView) {
        if (instance == null) {
            instance = new Manger(context,mainView);
            Log.v("tag", "manager first init");
        }

        return instance;

    }
    //start a new project, saving first or rejecting when there are unsaved actions
public void initProject(boolean agree,boolean forceCreate)
{
    // agree saves under the existing name and then resets; with no name yet,
    // saveAndStartNewProject rejects because the name passed is empty. forceCreate discards the
    // slides. Otherwise the reset is refused if any slide still has an action to undo.
    if(agree)
    {
       saveAndStartNewProject("",getCurrentArtBord().getScreenShot());
    }else if(forceCreate)
    {
        initProject();
    }
    else
    {
        // Set when any slide has undoable work; the loop keeps going but the result is the same.
        boolean flag = false ;
        for(ArtBord artBord : artBords)
        {
            if(!artBord.getActionMananger().noActionLeftToUndo())
            {
                flag = true ;
            }
        }
        if(flag)
        {
            projectStateListner.onProjectActionNotSavedRejected();
        }else
        {
           initProject();
        }
    }
}
//clear old and add new artbord
    private void initProject()
    {
        // Failures are ignored so a stale index or a broken slide cannot stop the reset.
        try {
            getCurrentArtBord().clearAllSelection();
        }catch (Exception e)
        {}
        artBords.clear();
        artBords.add(new ArtBord(context,mainView));
        // Rewires listeners and undo/redo buttons to the single new slide.
        changeArtBord(0);
        setProjectName("");

    }
    /**
     * `name` is used only when the project has no name yet. An empty or already existing name is
     * rejected before anything is written. After a successful save, the project is reset to one
     * blank, unnamed slide.
     */
    public void saveAndStartNewProject(String name,Bitmap bitmap)
    {
        if (this.projectName.isEmpty()) {
            if (name.isEmpty()) {
                projectStateListner.onProjectNameEmptyRejectedWhenStartNew();
                return;
            }
            if(fileManger.checkProjectExist(name))
            {
                projectStateListner.onProjectNameRejectedWhenStartNew();
                return;
            }
            setProjectName(name);
        }

        JSONArray array = generateJSONArrayFromArtbords(projectName);
        fileManger.saveProjectFile(projectName,array.toString(),bitmap);
        Log.v("string", array.toString());
        projectStateListner.onProjectSaved();
        initProject();
    }
    //save project named
    public void saveProject(String name,boolean saveAs,Bitmap bitmap)
    {
        // Save As always needs a non-empty name that is not already used. A plain save asks for a
        // name only when the project is unnamed; otherwise it overwrites under the current name
        // and ignores `name`.
        if(saveAs)
        {
            if(name.isEmpty())
            {
                projectStateListner.onProjectNameEmptyRejectedWhenSaveAs();
                return;
            }
            if(fileManger.checkProjectExist(name))
            {
                projectStateListner.onProjectNameRejectedWhenSaveAs();
                return;
            }
            setProjectName(name);
        }
        else
        {
            if (this.projectName.isEmpty()) {
                if (name.isEmpty()) {
                    projectStateListner.onProjectNameEmptyRejected();
                    return;
                }
                if(fileManger.checkProjectExist(name))
                {
                    projectStateListner.onProjectNameRejected();
                    return;
                }
                setProjectName(name);
            }
        }
        JSONArray array = generateJSONArrayFromArtbords(projectName);
        Log.v("string", array.toString());
        Log.i("project Name", projectName);
        fileManger.saveProjectFile(projectName,array.toString(),bitmap);
        projectStateListner.onProjectSaved();

    }
    public void setProjectName(String projectName) {
        this.projectName = projectName;
        projectStateListner.onProjectNameChange();
    }
    /**
     * One element per slide in list order; resumeProject rebuilds slides by this index.
     */
    private JSONArray generateJSONArrayFromArtbords(String project_name) {
        JSONArray array = new JSONArray();
        for (int i = 0; i < artBords.size(); i++) {
            array.put(artBords.get(i).getJSONString(project_name));
        }
        return array;

    }

    public void setProjectStateListner(ProjectStateListner projectStateListner) {
        this.projectStateListner = projectStateListner;
    }

    public void previewProject()
    {
    }
    //return project state
    public String getProjectName()
    {
        return projectName;
    }
    /**
     * For example, with 19 slides it returns true; the next attempt at 20 shows the toast and
     * returns false.
     */
    public boolean validateSlideLimit()
    {
        if(artBords.size()<SLIDE_LIMIT)
        {
            return true;
        }else
            Toast.makeText(context,"You Can not Create More Than "+SLIDE_LIMIT+ " "+"Slides",Toast.LENGTH_LONG).show();
        return false;
    }
    /**
     * Appends and switches to the new slide, making it current.
     */
    private void addArtbord(ArtBord artBord)
    {
        artBords.add(artBord);
        changeArtBord(artBords.size()-1);
    }
    public void addNewArtBord()
    {
        if(validateSlideLimit()) {
            ArtBord artBord = new ArtBord(context, mainView);
            addArtbord(artBord);
            changeArtBord(artBords.size() - 1);
        }
    }
    public void addDuplicatedArtbord()
    {
        if(validateSlideLimit()) {
            ArtBord artBord = getCurrentArtBord().duplicateArtBord();
            addArtbord(artBord);
            changeArtBord(artBords.size() - 1);
        }
    }
    /**
     * Frees the current slide's canvas bitmaps and screenshot before removing it. An empty list
     * gets a fresh blank slide, and slide 0 becomes current.
     */
    public void deleteArtbord()
    {
        getCurrentArtBord().canvasView.recycleBitmaps();
        getCurrentArtBord().getScreenShot().recycle();
        artBords.remove(getCurrentArtBord());
        if(artBords.size()==0)
          addNewArtBord();
        changeArtBord(0);
    }
    /**
     * The first steps still use the old index, which may be out of range after the list shrank.
     * For example, deleting slide 2 of 3 leaves two slides, so get(2) throws; that is why those
     * calls are wrapped in try blocks. The DrawManger singleton is reset on every switch.
     */
    public void changeArtBord(int index)
    {
        Log.v("ss","sssdedess");
        try{
            getCurrentArtBord().canvasView.recycleBitmaps();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        slideChangeListner.onSlideChanged(index);
        DrawManger.clearInstance();
        try{
          getCurrentArtBord().clearAllSelection();
        }catch(Exception e)
        {}
        currentArtBordIndex = index;
        // The listener reads getCurrentArtBord when it fires, so it follows whichever slide is
        // current. An index of -1 means nothing is selected. An item that is neither text nor
        // drawable triggers only onSelectionChanged.
        getCurrentArtBord().setSelectionListner(new SelectionListner() {
            @Override
            public void onSelectionChanged(int index) {
                //on selection change basic listener
                selectionItemListner.onSelectionChanged();
                if (index == -1) {
                    selectionItemListner.onNothingSelected();
                } else {
                    ArtbordItem item = getCurrentArtBord().getSelectedArtbordItem();
                    if (item instanceof ArtBordText)
                        selectionItemListner.onTextSelected((ArtBordText) item);
                    else if (item instanceof ArtBordDrawable) {
                        selectionItemListner.onImageSelected((ArtBordDrawable) item);
                    }
                }
            }
        });
        // A new action enables undo and disables redo. An undo enables redo and disables undo once
        // none are left. A redo enables undo and disables redo once none are left.
        getCurrentArtBord().getActionMananger().setActionRegisterdListner(new ActionRegisterdListner() {
            @Override
            public void onActionRegisterd() {
                undoRedoController.shouldEnableUndo();
                undoRedoController.shouldDisableRedo();
            }

            @Override
            public void onActionRegisterdFromUndo() {
                undoRedoController.shouldEnableRedo();
                if (getCurrentArtBord().getActionMananger().noActionLeftToUndo())
                    undoRedoController.shouldDisableUndo();
            }

            @Override
            public void onActionRegisterdFromRedo() {
                undoRedoController.shouldEnableUndo();
                if (getCurrentArtBord().getActionMananger().noActionLeftToRedo())
                    undoRedoController.shouldDisableRedo();
            }

        });
        Log.v("ss","s");
        getCurrentArtBord().transactArtBord();
        getCurrentArtBord().canvasView.initCanvas();
        // The buttons may still reflect the previous slide, so both are set from the incoming
        // slide's history.
        if (getCurrentArtBord().getActionMananger().noActionLeftToRedo())
            undoRedoController.shouldDisableRedo();
        else
            undoRedoController.shouldEnableRedo();

        if (getCurrentArtBord().getActionMananger().noActionLeftToUndo())
            undoRedoController.shouldDisableUndo();
        else
            undoRedoController.shouldEnableUndo();
        Log.v("ss","sssss");

    }


    /**
     * The list is cleared before resumeProject appends slides, so each slide's list index equals
     * its JSON index. The name is set right after the first slide is started, while later slides
     * are still loading asynchronously.
     */
    public void openProject(String name)
    {
        openProjectListner.onOpenProjectStart();
        artBords.clear();
        Log.v("hhhh", "dededed");
        resumeProject(fileManger.getProjectFile(name), 0);
        setProjectName(name);
    }
    /**
     * Reparses the whole string on each step. For three slides it builds slides at i=0, 1 and 2,
     * and i=3 fires onProjectReady. Each slide waits for one global layout pass; the listener
     * removes itself so it runs once. On a JSON error the stack trace is printed and
     * onProjectReady is not called.
     */
    private void resumeProject(final String jsonArray, final int i)
    {


        Log.v("OPENNING slide", "" + i);

        try {
            JSONArray array = new JSONArray(jsonArray);
            if (i >= array.length())
            {
                openProjectListner.onProjectReady();
            }
            else {

                ArtBord artBord = new ArtBord(context, array.getJSONObject(i), mainView);

                artBords.add(artBord);

                changeArtBord(i);
                ViewTreeObserver observer = mainView.getViewTreeObserver();
                observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        startObserver(jsonArray, i);
                        mainView.getViewTreeObserver().removeOnGlobalLayoutListener(
                                this);
                        Log.v("obsetver", "" + i);
                    }
                });
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * A background thread polls allItemLoaded in a loop until the slide reports true. Control then
     * returns to the UI thread, which starts a second thread that posts back to the UI thread.
     * There the screenshot is refreshed (failures are only logged) and slide i+1 is loaded.
     */
    private void startObserver(final String jsonArray, final int i)
    {
        Thread t1 = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean run = false;
                while (!run) {
                    run = getCurrentArtBord().allItemLoaded();

                    Log.v("FLAG of slide", i + " is " + run);
                }
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final int b = i + 1;
                        Thread t2 = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            getCurrentArtBord().refreshScreenShot();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        resumeProject(jsonArray, b);
                                    }
                                });

                            }
                        });
                        t2.start();
                    }
                });

            }
        });
        t1.start();
    }

    /**
     * Renders each slide to a temporary bitmap, then reports the slide count, `name` and the
     * joined timings; the last slide is left current.
     */
    public void preview(String name) {
        previewListner.onPreviewStart();
        saveArtBords(0,name);
    }

    /**
     * With timings 3 and 5, temp becomes "3,5," including the trailing comma. Otherwise slide
     * `start` is made current, and capture waits for one layout pass.
     */
    private void saveArtBords(final int start,final String name)
    {
        if(start == artBords.size())
        {


            String temp = "";
            for(int i=0;i<artBords.size();i++)
            {
                temp+=artBords.get(i).getTiming()+",";
            }
            previewListner.onPreviewReady(artBords.size(),name,temp);

        }
        else {


            changeArtBord(start);
            final ViewTreeObserver observer = mainView.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    startObserver(start,name);
                    Log.v("global layout",start+"iiiii");
                    observer.removeOnGlobalLayoutListener(this);


                }
            });
        }

    }
    /**
     * Polls ImageLoader.isLoading until it reaches zero off the UI thread, then captures on the UI
     * thread, where view drawing is done.
     */
    private void startObserver(final int start,final String name)
    {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // wait until all images are loaded
                while (ImageLoader.isLoading != 0) {

                }
               ((Activity)context).runOnUiThread(new Runnable() {
                   @Override
                   public void run() {
                       saveBitmapArtBord(start,name);
                   }
               });
            }
        });
        t.start();
    }
    /**
     * The bitmap is stored under the slide index. If saving throws, the chain stops and
     * onPreviewReady is never reached.
     */
    private void saveBitmapArtBord(final int start,final String name)
    {
        Bitmap bitmap = getViewBitmap(mainView);
        try {
            fileManger.saveTempBitmap(bitmap, start);
            saveArtBords(start+1,name);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
/**
 * The view is measured unspecified in both directions before the cache is built. The cache is
 * copied with createBitmap before caching is disabled, the copy is scaled to a longest side of
 * 600, and the full-size copy is recycled.
 */
private Bitmap getViewBitmap(View v) {

    v.setDrawingCacheEnabled(true);
    v.measure(View.MeasureSpec.makeMeasureSpec(0,
            View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
            .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    v.requestLayout();
    v.buildDrawingCache(true);

     Bitmap bmp = Bitmap.createBitmap(v.getDrawingCache());
    v.setDrawingCacheEnabled(false);
    Bitmap bb =  getResizedBitmap(bmp,600);
    bmp.recycle();
    return bb;
    }
    /**
     * Keeps the aspect ratio and sets the longer side to maxSize, scaling up as well as down. For
     * example, 1200x800 (ratio 1.5) becomes 600x400, and 800x1200 becomes 400x600. A square takes
     * the else branch and becomes 600x600.
     */
    public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();

        float bitmapRatio = (float)width / (float) height;
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    /**
     * Returns the live list, so changes made through it act on the project directly.
     */
    public ArrayList<ArtBord> getArtBords()
    {
        return artBords;
    }
    /**
     * Throws IndexOutOfBoundsException when the index is past the end, for example right after the
     * list shrank.
     */
    public ArtBord getCurrentArtBord()
    {

         return artBords.get(currentArtBordIndex);
    }


}
