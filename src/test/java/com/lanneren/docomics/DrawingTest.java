/*
 * Drives the editor's drawing, layers, slides and tutorial screens under Robolectric and checks
 * the results on the board model and in rendered pixels. Each test first calls openEditor, or
 * openEditorWithTwoStickers, which stores the activity in editor. board() reads the current slide
 * from the Manger singleton, which AppTestCase clears before each test. Input goes through real
 * views: touch sends strokes to the CanvasView, and pickTool works the options dialog. pixel
 * renders the canvas so the tests can compare colours before and after fill, erase and undo. Layer
 * dragging and cropping are reached through private fields with ReflectionHelpers.
 */
package com.lanneren.docomics;

import Views.ArtBord;
import Views.ArtBordDrawbleHandDraw;
import Views.Manger;
import adapters.SlideMenuAdapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import com.lanneren.docomics.customviews.CanvasView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Native graphics mode makes drawing onto a Bitmap produce real pixels, which pixel() reads back
 * for the fill and erase checks.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingTest extends AppTestCase {

    /**
     * Set only by openEditor. board(), pickTool and the tap helpers all assume it has been called
     * first.
     */
    private MainActivity editor;

    /**
     * Builds and fully starts the editor with the "fromhome" extra. It then settles the main
     * looper so that layout and anything the start posts, such as the first tutorial launch, have
     * run before the test looks.
     */
    private void openEditor() {
        editor = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("fromhome", true)).setup().get();
        settle();
    }

    /**
     * Fetched again on each call rather than cached, because adding, selecting or deleting slides
     * changes which board is current.
     */
    private ArtBord board() {
        return Manger.getInstance(editor).getCurrentArtBord();
    }

    /**
     * Takes x, y pairs: the first pair is the DOWN, any middle pairs are MOVEs and the last pair
     * is the UP. For touch(v, 40,40, 80,60, 120,90), DOWN is at (40,40) at time t, MOVEs at t+2
     * and t+4, and UP at (120,90) at t+6. A single pair gives a DOWN and UP at one point, a tap.
     * At least one pair is required.
     */
    private void touch(View view, float... xy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < xy.length; i += 2) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + xy.length, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
        settle();
    }

    /** Picks a tool (1 pen ... 7 fill, 8 eraser) and a palette colour in the drawing options. */
    private int pickTool(int tool, int colorIndex) {
        findInWindows(R.id.shape).performClick();
        settle();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        // Views are looked up by resource name, tool n mapping to "shape"+(n-1). So tool 1 is
        // shape0 and tool 7 is shape6, and the colour is "color"+colorIndex.
        options.findViewById(context.getResources().getIdentifier("shape" + (tool - 1), "id", context.getPackageName())).performClick();
        View swatch = options.findViewById(context.getResources().getIdentifier("color" + colorIndex, "id", context.getPackageName()));
        swatch.performClick();
        // The positive button is what applies the chosen tool and colour. Without it the canvas
        // keeps its previous settings.
        options.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // Returns the swatch's own colour, so callers compare pixels against exactly what the
        // palette shows. This works only while swatch backgrounds are ColorDrawables.
        return ((android.graphics.drawable.ColorDrawable) swatch.getBackground()).getColor();
    }

    /**
     * Renders the whole canvas into a fresh bitmap on every call, so the result reflects the
     * current paths after any erase or undo.
     */
    private int pixel(CanvasView canvas, int x, int y) {
        Bitmap picture = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(picture));
        return picture.getPixel(x, y);
    }

    @Test
    public void penStrokeBecomesAStickerThatUndoRemoves() {
        openEditor();
        int before = board().getViewsCount();
        tap(R.id.draw_frame);
        touch(board().canvasView, 40, 40, 80, 60, 120, 90);
        findInWindows(R.id.done_drawing).performClick();
        settle();
        // The finished stroke is appended as one new item at index before, of the hand-draw type.
        assertEquals(before + 1, board().getViewsCount());
        assertTrue(board().getArtbordItemAtIndex(before) instanceof ArtBordDrawbleHandDraw);
        tap(R.id.unselect);
        tap(R.id.undo_frame);
        assertEquals(before, board().getViewsCount());
    }

    @Test
    public void drawingOptionsLeaveTheBarsOpaque() {
        openEditor();
        tap(R.id.draw_frame);
        pickTool(1, 0);
        // The line preview inside the options dialog is partly transparent, while the drawing bar
        // and the main menu must stay at full alpha 255.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.line_preview).getBackground().getAlpha() < 255);
        View drawBar = (View) findInWindows(R.id.shape).getParent();
        assertEquals(255, drawBar.getBackground().getAlpha());
        assertEquals(255, editor.findViewById(R.id.main_image_menu).getBackground().getAlpha());
    }

    @Test
    public void aCanvasInflatedFromALayoutTakesAPress() {
        openEditor();
        // Uses the two-argument constructor that layout inflation calls. shouldDraw is set by
        // hand, and a consumed ACTION_DOWN (true) is what lets later moves reach the view.
        CanvasView inflated = new CanvasView(editor, (android.util.AttributeSet) null);
        inflated.shouldDraw = true;
        long t = SystemClock.uptimeMillis();
        assertTrue(inflated.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0)));
    }

    @Test
    public void fillToolFillsTheInsideOfARectangle() {
        openEditor();
        tap(R.id.draw_frame);
        CanvasView canvas = board().canvasView;
        // Tool 3, treated here as the rectangle, is dragged from (40,40) to (120,120). Fill then
        // uses palette colour 3. (200,200) lies outside the rectangle and is sampled before the
        // fill tap at (80,80), so only the inside may change.
        pickTool(3, 0);
        touch(canvas, 40, 40, 120, 120);
        int fill = pickTool(7, 3);
        int outside = pixel(canvas, 200, 200);
        touch(canvas, 80, 80);
        assertEquals(fill, pixel(canvas, 80, 80));
        assertEquals(outside, pixel(canvas, 200, 200));
    }

    @Test
    public void eraseAllAfterAStrokeIsUndone() {
        openEditor();
        tap(R.id.draw_frame);
        CanvasView canvas = board().canvasView;
        // (80,40) lies on the horizontal stroke from (40,40) to (120,40), so it differs from blank
        // only while the stroke is drawn.
        int blank = pixel(canvas, 80, 40);
        touch(canvas, 40, 40, 120, 40);
        assertNotEquals(blank, pixel(canvas, 80, 40));
        findInWindows(R.id.earse_all).performClick();
        settle();
        // Erase-all empties pathLists. The following undo must restore the stroke's pixels.
        assertEquals(0, canvas.pathLists.size());
        assertEquals(blank, pixel(canvas, 80, 40));
        findInWindows(R.id.undo).performClick();
        settle();
        assertNotEquals(blank, pixel(canvas, 80, 40));
    }

    /** A new project with two bundled stickers on the board, the last one's selection done. */
    private void openEditorWithTwoStickers() {
        openEditor();
        // Stickers are added straight through addView with bundled asset links, skipping the
        // sticker popup.
        board().addView(new Views.ArtBordDrawable(editor, "file:///android_asset/images/faces/1.png"));
        board().addView(new Views.ArtBordDrawable(editor, "file:///android_asset/images/shapes/1.png"));
        settle();
        tap(R.id.unselect);
    }

    @Test
    public void layersSelectDuplicateMergeReorderAndDelete() {
        openEditorWithTwoStickers();
        board().addView(new Views.ArtBordDrawable(editor, "file:///android_asset/images/faces/1.png"));
        settle();
        tap(R.id.unselect);
        tap(R.id.layers_frame);
        RecyclerView layers = findInWindows(R.id.recycler_view);
        settle();
        // count covers every item on the board, and the layers list must have exactly one row per
        // item.
        int count = board().getViewsCount();
        assertEquals(count, layers.getAdapter().getItemCount());
        View top = board().getArtbordItemAtIndex(count - 1).getView();

        // Row 0 is the top-most layer, which the drag assertion below confirms. Duplicate adds one
        // item and delete removes one, returning to count.
        layers.findViewHolderForAdapterPosition(0).itemView.performClick();
        findInWindows(R.id.duplicate).performClick();
        settle();
        assertEquals(count + 1, board().getViewsCount());
        layers.findViewHolderForAdapterPosition(0).itemView.performClick();
        findInWindows(R.id.delete).performClick();
        settle();
        assertEquals(count, board().getViewsCount());

        // The drag callback is reached through private fields: PopupManager's "layers" popup, then
        // its ItemTouchHelper. Calling onMove and then clearView is the same pair a finished drag
        // makes.
        ItemTouchHelper.Callback drag = ReflectionHelpers.getField(ReflectionHelpers.getField(
                ReflectionHelpers.getField(Views.PopupManager.getInstance(editor), "layers"), "mItemTouchHelper"), "mCallback");
        RecyclerView.ViewHolder first = layers.findViewHolderForAdapterPosition(0);
        drag.onMove(layers, first, layers.findViewHolderForAdapterPosition(1));
        drag.clearView(layers, first);
        // Moving row 0 down one row takes the top item from index count-1 to count-2. Undo puts it
        // back at count-1.
        assertEquals(count - 2, board().getItems().indexOf(itemOf(top)));
        tap(R.id.undo_frame);
        assertEquals(count - 1, board().getItems().indexOf(itemOf(top)));

        tap(R.id.layers_frame);
        // The list is looked up again after reopening rather than reusing the earlier RecyclerView
        // reference.
        layers = findInWindows(R.id.recycler_view);
        settle();
        layers.findViewHolderForAdapterPosition(1).itemView.performClick();
        findInWindows(R.id.merge).performClick();
        settle();
        // Merging row 1 combines two layers into one, so count drops by one. The result is a
        // hand-draw item at count-3, directly under the top item, which now sits at count-2.
        assertEquals(count - 1, board().getViewsCount());
        assertTrue(board().getArtbordItemAtIndex(count - 3) instanceof ArtBordDrawbleHandDraw);
        assertEquals(count - 2, board().getItems().indexOf(itemOf(top)));
        assertEquals(count - 1, layers.getAdapter().getItemCount());

        // A 50×50 transparent bitmap holds one red pixel at (30,20). Cropping to the drawn bounds
        // leaves 1×1 with top 20, the row it came from.
        Bitmap line = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        line.setPixel(30, 20, Color.RED);
        SOLNERIX.PositionedBitmap cropped = ((Popups.PopupLayers) ReflectionHelpers.getField(Views.PopupManager.getInstance(editor), "layers")).crop(line);
        assertEquals(1, cropped.bitmap.getHeight());
        assertEquals(1, cropped.bitmap.getWidth());
        assertEquals(20, cropped.top);
    }

    @Test
    public void layersPanelShowsTheCurrentSlide() {
        openEditorWithTwoStickers();
        tap(R.id.slides_frame);
        findInWindows(R.id.addnew).performClick();
        settle();
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        // The newest window is the last root in mViews, here the slides popup. A back key down and
        // up closes it.
        View slides = windows.get(windows.size() - 1);
        slides.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        slides.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
        board().addView(new Views.ArtBordDrawable(editor, "file:///android_asset/images/faces/2.png"));
        settle();
        tap(R.id.unselect);
        tap(R.id.layers_frame);
        RecyclerView layers = findInWindows(R.id.recycler_view);
        settle();
        // Two rows means the panel lists the new current slide's items, not the first slide's two
        // stickers.
        assertEquals(2, layers.getAdapter().getItemCount());
        layers.findViewHolderForAdapterPosition(0).itemView.performClick();
        findInWindows(R.id.delete).performClick();
        settle();
        assertEquals(1, board().getViewsCount());
    }

    /**
     * Compares by identity and returns null when no item holds the view.
     */
    private Views.ArtbordItem itemOf(View view) {
        for (Views.ArtbordItem item : board().getItems()) {
            if (item.getView() == view) {
                return item;
            }
        }
        return null;
    }

    @Test
    public void slidesAreAddedTimedAndDeleted() {
        openEditor();
        tap(R.id.slides_frame);
        findInWindows(R.id.addnew).performClick();
        settle();
        // addnew gives two slides and duplicate a third.
        assertEquals(2, Manger.getInstance(editor).getArtBords().size());
        findInWindows(R.id.duplicate).performClick();
        settle();
        assertEquals(3, Manger.getInstance(editor).getArtBords().size());
        RecyclerView slides = findInWindows(R.id.recycler_view);
        settle();
        // One tap on the first row's arrow_up leaves its timing at 4.5.
        slides.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.arrow_up).performClick();
        assertEquals(4.5, Manger.getInstance(editor).getArtBords().get(0).getTiming(), 0);
        findInWindows(R.id.delete).performClick();
        settle();
        assertEquals(2, Manger.getInstance(editor).getArtBords().size());

        // Makes the row-1 slide current. Dismissing row 0 straight through the adapter must not
        // change which slide is current.
        slides.findViewHolderForAdapterPosition(1).itemView.performClick();
        settle();
        ArtBord current = Manger.getInstance(editor).getCurrentArtBord();
        ((SlideMenuAdapter) slides.getAdapter()).onItemDismiss(0);
        assertEquals(current, Manger.getInstance(editor).getCurrentArtBord());
    }

    /** Starts the tutorial of this intent and taps its screen until it closes. */
    private static void stepToTheEnd(Class<? extends Activity> type, Intent intent) {
        // Taps root_layout up to 30 times, stopping as soon as the tutorial is finishing. That
        // limit turns a tutorial that never ends into a failure instead of a hang.
        Activity tutorial = Robolectric.buildActivity(type, intent).setup().get();
        View root = tutorial.findViewById(R.id.root_layout);
        // Keyed by view, so each caption tagged "content" keeps the last text it showed. The check
        // below then needs distinct caption views to end on distinct texts.
        java.util.Map<View, String> captions = new java.util.LinkedHashMap<>();
        for (int i = 0; i < 30 && !tutorial.isFinishing(); i++) {
            settle();
            for (int c = 0; c < ((android.view.ViewGroup) root).getChildCount(); c++) {
                View caption = ((android.view.ViewGroup) root).getChildAt(c);
                if (caption instanceof TextView && "content".equals(caption.getTag())) {
                    captions.put(caption, ((TextView) caption).getText().toString());
                }
            }
            root.performClick();
        }
        assertTrue(tutorial.isFinishing());
        // Each step tells of its own target.
        assertEquals(captions.size(), new java.util.HashSet<>(captions.values()).size());
    }

    @Test
    public void tutorialsOpenOnceAndStepToTheEnd() {
        openEditor();
        // Opening the editor alone starts the main tutorial.
        Intent first = nextStarted(editor, MainActivityTutorial.class);
        assertNotNull(first);
        stepToTheEnd(MainActivityTutorial.class, first);

        tap(R.id.layers_frame);
        Intent layers = nextStarted(editor, LayerTutourial.class);
        stepToTheEnd(LayerTutourial.class, layers);
        tap(R.id.layers_frame);
        // A second tap on layers_frame starts no layers tutorial, so it is shown once.
        assertEquals(null, nextStarted(editor, LayerTutourial.class));

        tap(R.id.slides_frame);
        stepToTheEnd(SlidesTutorialActivity.class, nextStarted(editor, SlidesTutorialActivity.class));
    }
}
