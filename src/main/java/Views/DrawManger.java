/*
 * Turns freehand strokes on a canvas view into placed images on the current art board and keeps
 * their undo and redo history. A draw session starts by raising the canvas and turning drawing on.
 * It ends by cropping the canvas bitmap to its inked area, saving it and adding it to the board as
 * a new view. It then turns drawing off. While a session runs, each stroke or clear-all is pushed
 * as an action on one stack, and undo moves actions onto a second stack that redo pops from. A
 * single shared instance is kept per canvas view, and color changes are reported through a static
 * listener.
 */
package Views;

import Action.ActionAddDrawable;
import Action.ActionClearAll;
import Action.ActionPathAdded;
import Action.Action;

import EventListner.ColorChoseenListner;
import EventListner.UndoRedoController;

import SOLNERIX.DensityUtil;
import SOLNERIX.FirebaseLogger;
import SOLNERIX.PositionedBitmap;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import com.lanneren.docomics.customviews.CanvasView;
import com.lanneren.docomics.customviews.StickerImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Stack;

public class DrawManger {
    /**
     * Shared instance. It is replaced whenever getInstance is called with a different canvas view,
     * and clearInstance drops it.
     */
    static DrawManger instance;
    public static final int DRAWING = 1;
    public static final int DRAGING = 2;
    /**
     * Static, so the chosen color and brush size outlive any single instance.
     */
    public static int currentColor = Color.BLACK;
    public static int currentBrushSize = 24;
    CanvasView canvasView;
    Context context;
    /**
     * Actions that undo can reverse, newest on top. undoActionsDrawing holds undone actions for
     * redo and is emptied whenever a new action is added.
     */
    public Stack<Action> actionsForDrawing;
    public Stack<Action> undoActionsDrawing;
    Manger manger;
    private UndoRedoController undoRedoController;
    private static ColorChoseenListner colorChoseenListner;

    public static void setCurrentColor(int currentColor) {
        DrawManger.currentColor = currentColor;
        // The listener is static and must be set through setColorChoseenListner before a color is
        // chosen.
        colorChoseenListner.onColorChossen(currentColor);
    }

    public void setUndoRedoController(UndoRedoController undoRedoController) {
        this.undoRedoController = undoRedoController;
    }

    public static void setColorChoseenListner(ColorChoseenListner colorChoseenListner) {
        DrawManger.colorChoseenListner = colorChoseenListner;
    }

    public static void clearInstance() {
        instance = null;
    }

    public DrawManger(Context context, CanvasView canvasView) {
        manger = Manger.getInstance(context);
        this.canvasView = canvasView;
        this.context = context;
        actionsForDrawing = new Stack<Action>();
        undoActionsDrawing = new Stack<Action>();
    }

    public static DrawManger getInstance(Context context, CanvasView canvasView) {
        if (instance == null) {
            instance = new DrawManger(context, canvasView);
            Log.v("DrawManager", "inctance first init");
        }
        // A new canvas gets a fresh manager, so the old instance's undo and redo history is not
        // carried over.
        if (instance.canvasView != canvasView) {
            instance = new DrawManger(context, canvasView);
            Log.v("DrawManager", "inctance change canavse");

        }
        return instance;
    }

    public void startDrawSession(Bitmap b, int top, int left) {
        FirebaseLogger.logEditorEvent(context,"start_editing_draw");
        manger.getCurrentArtBord().moveCanvasToTop();
        // Loads an existing bitmap into the canvas at the given offset so editing continues on it.
        canvasView.setmBitmap(b, top, left);
        // A new session starts with empty history, so both buttons are turned off until an action
        // is added.
        undoRedoController.shouldDisableRedo();
        undoRedoController.shouldDisableUndo();
        setMode(DrawManger.DRAWING);
    }

    public void startDrawSession() {
        FirebaseLogger.logEditorEvent(context,"start_draw");
        manger.getCurrentArtBord().moveCanvasToTop();
        undoRedoController.shouldDisableRedo();
        undoRedoController.shouldDisableUndo();
        setMode(DrawManger.DRAWING);
    }

    public void endDrawSession() {
        // The order matters: the canvas is made transparent and sent back first, then its bitmap
        // is turned into an image. Only after that are both history stacks emptied, so undo cannot
        // reach strokes that now belong to the added image.
        FirebaseLogger.logEditorEvent(context,"end_draw");
        manger.getCurrentArtBord().canvasView.drawTransparent();
        manger.getCurrentArtBord().moveCanvasToBack();
        adddrawingSeesionImage();
        actionsForDrawing.clear();
        undoActionsDrawing.clear();
        setMode(DrawManger.DRAGING);
    }

    public void adddrawingSeesionImage() {
        // Returns null when cropping or saving throws, and then nothing is added to the board.
        PositionedBitmap positionedBitmap = generateImage();
        if (positionedBitmap != null) {
            final ArtBordDrawbleHandDraw artBordDrawbleHandDraw = new ArtBordDrawbleHandDraw(context, ("file://" + positionedBitmap.imageLink), positionedBitmap);
            manger.getCurrentArtBord().addView(artBordDrawbleHandDraw);
            // The index passed is the position of the view just added, which is the last one.
            manger.getCurrentArtBord().getActionMananger().addAction(new ActionAddDrawable(context, artBordDrawbleHandDraw, manger.getCurrentArtBord().getViewsCount() - 1));
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    // wait until the new drawable's image is loaded before clearing the canvas
                    Drawable drawable = null;
                    // The worker thread polls until the image view has a drawable. Only then are
                    // the strokes cleared on the UI thread, so the canvas is not emptied before
                    // the new image can show. The context must be an Activity for runOnUiThread.
                    while (drawable == null) {
                        StickerImageView stickerImageView = (StickerImageView) artBordDrawbleHandDraw.getView();
                        ImageView imageView = (ImageView) stickerImageView.getMainView();
                        drawable = imageView.getDrawable();
                    }

                    ((Activity) (context)).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            clear();

                        }
                    });
                }
            });
            t.start();


        }
    }

    public void clearAll() {
        FirebaseLogger.logEditorEvent(context,"clear_all_draw");
        // Keeps the current path and paint lists in the action so undo can put them back before
        // clear() swaps in new lists.
        addAction(new ActionClearAll(context, canvasView.pathLists, canvasView.paintLists));
        clear();
    }

    public void setMode(CanvasView.Mode mode) {
        canvasView.setMode(mode);
    }

    public void setMode(int mode) {
        // Only DRAWING enables drawing; any other value, DRAGING included, disables it.
        if (mode == DRAWING) {
            canvasView.shouldDraw = true;
        } else {
            canvasView.shouldDraw = false;
        }
    }

    private PositionedBitmap generateImage() {
        // crop the canvas bitmap, save it and reset the canvas bitmap
        Bitmap b = canvasView.getBitmap();

        PositionedBitmap pb = null;

        try {
            pb = crop(b);
            String imageLink = saveBitmap(pb.bitmap);
            pb.imageLink = imageLink;
            // The canvas bitmap is reset only after a successful save, so a failure leaves it as
            // it was.
            canvasView.setmBitmap(null, 0, 0);
            canvasView.invalidate();
        } catch (Exception e) {
            pb = null;
        }

        return pb;
    }

    private String saveBitmap(Bitmap bitmap) {
        String uri = null;
        FileManger fm = FileManger.getInstance(context);
        uri = fm.saveHandDrawing(bitmap);
        return uri;
    }

    // trims fully transparent rows and columns from the edges of the bitmap
    public PositionedBitmap crop(Bitmap imgToCrop) {
        int h = imgToCrop.getHeight();
        int w = imgToCrop.getWidth();

        // A row or column counts as empty only when every pixel value is 0, which is fully
        // transparent with zero color.
        int[] blank = new int[w];
        Arrays.fill(blank, 0);
        int[] buffer = new int[w];

        int top = 0, bottom = h - 1, left = 0, right = w - 1;

        // Finds the first row from the top with a nonzero pixel. If there is none, top stays 0.
        // The bottom scan then reaches row 0 without a match, leaving bottom at h - 1, so an empty
        // bitmap is kept whole.
        for (int y = 0; y < h; y++) {
            imgToCrop.getPixels(buffer, 0, w, 0, y, w, 1);
            if (!Arrays.equals(blank, buffer)) {

                top = y;
                break;
            }
        }
        // Scans upwards and stops at top, so bottom is never less than top.
        for (int y = h - 1; y >= top; y--) {
            imgToCrop.getPixels(buffer, 0, w, 0, y, w, 1);
            if (!Arrays.equals(blank, buffer)) {
                bottom = y;
                break;
            }
        }

        // Column scans look only at rows top..bottom. For example, ink in rows 10..20 and columns
        // 30..40 of a 100x100 bitmap gives top 10, bottom 20, left 30, right 40, and an 11x11
        // crop.
        blank = new int[bottom - top + 1];
        buffer = new int[bottom - top + 1];
        Arrays.fill(blank, 0);
        for (int x = 0; x < w; x++) {
            // Stride 1 reads one column of bottom - top + 1 pixels into the buffer.
            imgToCrop.getPixels(buffer, 0, 1, x, top, 1, bottom - top + 1);
            if (!Arrays.equals(blank, buffer)) {
                left = x;
                break;
            }
        }
        for (int x = w - 1; x >= left; x--) {
            imgToCrop.getPixels(buffer, 0, 1, x, top, 1, bottom - top + 1);
            if (!Arrays.equals(blank, buffer)) {
                right = x;
                break;
            }
        }
        Bitmap croppedBitmap = Bitmap.createBitmap(imgToCrop, left, top,
                right - left + 1, bottom - top + 1);

        PositionedBitmap pb = new PositionedBitmap();
        pb.bitmap = croppedBitmap;
        pb.top = top;
        pb.left = left;
        // Both bottom and right are taken from the window size's x value minus the last kept row
        // or column.
        pb.bottom = DensityUtil.getWindowSize((Activity) context).x - bottom;
        pb.right = DensityUtil.getWindowSize((Activity) context).x - right;

        return pb;
    }

    private void clear() {
        // Swaps in new lists rather than clearing the old ones, so a list held by an
        // ActionClearAll stays intact.
        canvasView.paintLists = new ArrayList<>();
        canvasView.pathLists = new ArrayList<>();
        // Mode 2 is the value set whenever the path lists change here before invalidating.
        canvasView.invalidationMode = 2;
        canvasView.invalidate();
    }

    /**
     * A new action pushes onto the undo stack and wipes redo history, as usual for an undo stack.
     */
    public void addAction(Action action) {
        actionsForDrawing.push(action);
        undoActionsDrawing.clear();
        undoRedoController.shouldEnableUndo();
        undoRedoController.shouldDisableRedo();
    }

    /**
     * Unlike addAction, this keeps the redo stack, and turns redo off only once that stack is
     * empty.
     */
    public void addActionFromRedo(Action action) {
        actionsForDrawing.push(action);
        undoRedoController.shouldEnableUndo();
        if (undoActionsDrawing.empty()) {
            undoRedoController.shouldDisableRedo();
        }
    }

    public Action getDrawingAction() {
        // Stack.pop throws EmptyStackException when there is nothing to undo, so callers rely on
        // the undo button being disabled then.
        Action action = actionsForDrawing.pop();
        return action;
    }

    public void addActionFromUndo(Action action) {
        undoActionsDrawing.push(action);
        undoRedoController.shouldEnableRedo();
        if (actionsForDrawing.empty()) {
            undoRedoController.shouldDisableUndo();
        }
    }

    public void undoDrawing() {
        FirebaseLogger.logEditorEvent(context,"undo_draw");
        Action action = getDrawingAction();
        // Only path-added and clear-all actions change the canvas here. Any other action type is
        // still moved to the redo stack.
        if (action instanceof ActionPathAdded) {
            ActionPathAdded actionPathAdded = (ActionPathAdded) action;
            undoActionPathAdded(actionPathAdded);
        } else if (action instanceof ActionClearAll) {
            ActionClearAll actionClearAll = (ActionClearAll) action;
            undoActionClearAll(actionClearAll);
        }
        // After this push, undo is turned off if no actions remain.
        addActionFromUndo(action);
    }

    public void redoDrawing() {
        FirebaseLogger.logEditorEvent(context,"redo_draw");
        Action action = getUndidDrawingAction();

        if (action instanceof ActionPathAdded) {
            ActionPathAdded actionPathAdded = (ActionPathAdded) action;
            redoActionPathAdded(actionPathAdded);
        } else if (action instanceof ActionClearAll) {
            ActionClearAll actionClearAll = (ActionClearAll) action;
            redoActionClearAll();
        }
        addActionFromRedo(action);
    }

    public Action getUndidDrawingAction() {
        // Also throws EmptyStackException when the redo stack is empty.
        Action action = undoActionsDrawing.pop();
        return action;
    }

    private void redoActionPathAdded(ActionPathAdded actionPathAdded) {
        // Appends at the end of the lists. This matches the stored index only when redo replays
        // actions in reverse order of their undo.
        canvasView.paintLists.add(actionPathAdded.getPaint());
        canvasView.pathLists.add(actionPathAdded.getPath());
        canvasView.invalidationMode = 2;
        canvasView.invalidate();
    }

    private void redoActionClearAll() {
        canvasView.paintLists = new ArrayList<>();
        canvasView.pathLists = new ArrayList<>();
        canvasView.invalidationMode = 2;
        canvasView.invalidate();
    }

    private void undoActionPathAdded(ActionPathAdded actionPathAdded) {
        // Path and paint are removed at the same index, keeping the two lists aligned.
        canvasView.pathLists.remove(actionPathAdded.getAtIndex());
        canvasView.paintLists.remove(actionPathAdded.getAtIndex());
        canvasView.invalidationMode = 2;
        canvasView.invalidate();
    }

    private void undoActionClearAll(ActionClearAll actionClearAll) {
        // Puts back the exact lists saved when the clear-all was recorded.
        canvasView.pathLists = actionClearAll.getPathList();
        canvasView.paintLists = actionClearAll.getPaintList();
        canvasView.invalidationMode = 2;
        canvasView.invalidate();
    }

}
