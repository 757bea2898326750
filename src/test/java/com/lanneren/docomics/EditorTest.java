/*
 * Exercises the editor's board through its real menus and popups: stickers from bundled and
 * downloaded packs, pinch and handle rotation, moves, flips, duplicates, reordering, deleting with
 * undo and redo, text editing, and pictures from the gallery or camera through the crop screen.
 * openEditor stores the activity in editor, and board() reads the current slide from the Manger
 * singleton. fingers builds multi-pointer events, and the gestures are dispatched through the
 * art_bord view. Activity results are fed back with Robolectric's shadows, or by reflection, and
 * each effect is checked as a change in item count, selection, layout values or image link.
 */
package com.lanneren.docomics;

import Views.ArtBord;
import Views.ArtBordDrawable;
import Views.ArtBordText;
import Views.Manger;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EditorTest extends AppTestCase {

    private MainActivity editor;

    /**
     * Stores the activity in editor as well as returning it, since board() and the helpers read
     * the field.
     */
    private MainActivity openEditor() {
        Intent intent = new Intent(context, MainActivity.class).putExtra("fromhome", true).putExtra("cx", 100).putExtra("cy", 400);
        editor = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle();
        return editor;
    }

    private ArtBord board() {
        return Manger.getInstance(editor).getCurrentArtBord();
    }

    /** Opens the sticker popup and taps the first sticker of the pack at this position; waits until it is shown. */
    private void addStickerFromPack(int pack) {
        // The pack row and the sticker row are clicked by adapter position, so the rows must
        // already be laid out.
        tap(R.id.character_frame);
        RecyclerView packs = findInWindows(R.id.recycler_view_pack);
        packs.findViewHolderForAdapterPosition(pack).itemView.performClick();
        settle();
        RecyclerView stickers = findInWindows(R.id.recycler_view);
        stickers.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Polls until the selected sticker is shown with a width above zero. The gesture tests
        // compute centres from its size, which would be 0 before layout.
        waitUntil(() -> board().getSelectedArtbordItem().getView().isShown() && board().getSelectedArtbordItem().getView().getWidth() > 0);
    }

    @Test
    public void newProjectOpensOneSquareSlide() {
        openEditor();
        assertEquals(1, Manger.getInstance(editor).getArtBords().size());
        View board = editor.findViewById(R.id.art_bord);
        // The single new slide's board is square.
        assertEquals(board.getWidth(), board.getHeight());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.root_layout_main).getVisibility());
    }

    @Test
    public void stickerFromABundledPackGoesOnTheBoard() {
        openEditor();
        int before = board().getViewsCount();
        addStickerFromPack(0);
        assertEquals(before + 1, board().getViewsCount());
        assertTrue(board().getSelectedArtbordItem() instanceof ArtBordDrawable);
        assertTrue(((ArtBordDrawable) board().getSelectedArtbordItem()).getImageLink().startsWith("file:///android_asset/images/"));
    }

    /** A touch event of this action with a finger at each x, y pair. */
    private static MotionEvent fingers(int action, float... xy) {
        // One pointer per x, y pair, with ids 0, 1, and so on. Integer division drops an odd
        // trailing value.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Pointer count, ids and coordinates are the only varying inputs. Meta state, buttons,
        // device, edge flags, source and flags are 0, and precision is 1.
        return MotionEvent.obtain(now, now, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void pinchScalesAndTurnsAStickerAsFarAsTheFingers() {
        openEditor();
        addStickerFromPack(0);
        View sticker = board().getSelectedArtbordItem().getView(), artBord = editor.findViewById(R.id.art_bord);
        float scale = sticker.getScaleX(), rotation = sticker.getRotation();
        float x = sticker.getLeft() + sticker.getWidth() / 2f, y = sticker.getTop() + sticker.getHeight() / 2f;
        artBord.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, x, y));
        // Pointer index 1 is shifted into the action, so the second finger goes down 100 px to the
        // right of the first.
        artBord.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, x + 100, y));
        for (int step = 1; step <= 3; step++) {
            // At step 3 the radius is 130 against the starting 100, and the angle is 30°. So the
            // scale should grow by 130/100 = 1.3 and the rotation by 30°.
            double radius = 100 + 10 * step, angle = Math.toRadians(10 * step);
            artBord.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, x, y, x + (float) (radius * Math.cos(angle)), y + (float) (radius * Math.sin(angle))));
            settle();
        }
        assertEquals(1.3f * scale, sticker.getScaleX(), 0.02f);
        // The difference is folded into 0–360: for example −330 gives (−330 % 360 + 360) % 360 =
        // 30.
        assertEquals(30, ((sticker.getRotation() - rotation) % 360 + 360) % 360, 0.5f);
    }

    @Test
    public void rotateHandlesTurnStickersAndTextsAsFarAsTheFinger() {
        openEditor();
        addStickerFromPack(0);
        turnByTheRotateHandle(board().getSelectedArtbordItem().getView());
        // The added text becomes the selected item, which the next line turns.
        board().addView(new ArtBordText(editor, "Turn", "Asmaa1.ttf", 30, android.graphics.Color.BLACK));
        settle();
        turnByTheRotateHandle(board().getSelectedArtbordItem().getView());
    }

    /** Drags the sticker's rotate handle, through the board, three 10-degree steps about its centre. */
    private void turnByTheRotateHandle(View sticker) {
        View handle = sticker.findViewWithTag("iv_rotate"), artBord = editor.findViewById(R.id.art_bord);
        float rotation = sticker.getRotation();
        // dx, dy is the handle's centre relative to the sticker's centre. x, y is that centre in
        // board coordinates. The finger starts on the handle and moves in three 10° steps on the
        // circle through it, 30° in all.
        float dx = handle.getLeft() + handle.getWidth() / 2f - sticker.getWidth() / 2f, dy = handle.getTop() + handle.getHeight() / 2f - sticker.getHeight() / 2f;
        float x = sticker.getLeft() + sticker.getWidth() / 2f, y = sticker.getTop() + sticker.getHeight() / 2f;
        double radius = Math.hypot(dx, dy), start = Math.atan2(dy, dx);
        for (int step = 0; step <= 3; step++) {
            double angle = start + Math.toRadians(10 * step);
            artBord.dispatchTouchEvent(fingers(step == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                    x + (float) (radius * Math.cos(angle)), y + (float) (radius * Math.sin(angle))));
            settle();
        }
        // The handles take the centre and the finger in whole pixels, which costs a small text up to two degrees.
        assertEquals(30, ((sticker.getRotation() - rotation) % 360 + 360) % 360, 2f);
    }

    @Test
    public void stickerPopupListsThePacksInAColumn() {
        openEditor();
        tap(R.id.character_frame);
        RecyclerView packs = findInWindows(R.id.recycler_view_pack);
        View second = packs.findViewHolderForAdapterPosition(1).itemView;
        // The second pack row lying fully inside the list's height shows that the packs are
        // stacked vertically.
        assertTrue(second.getTop() > 0 && second.getBottom() <= packs.getHeight());
    }

    @Test
    public void stickerPopupOpensTheStore() {
        openEditor();
        tap(R.id.character_frame);
        findInWindows(R.id.market_place).performClick();
        // Only the started intent is checked; the store activity itself is never built.
        assertNotNull(nextStarted(editor, MarketPlaceActivity.class));
    }

    @Test
    public void arrangingIsUndoneAndRedone() {
        openEditor();
        addStickerFromPack(0);
        View sticker = board().getSelectedArtbordItem().getView();
        int count = board().getViewsCount();

        int left = ((RelativeLayout.LayoutParams) sticker.getLayoutParams()).leftMargin;
        long t = SystemClock.uptimeMillis();
        // The events are in the sticker's own coordinates. Moving from x 10 to x 40 drags it 30
        // px, which shows up as a leftMargin 30 greater.
        sticker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        sticker.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 40, 10, 0));
        sticker.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 40, 10, 0));
        settle();
        assertEquals(left + 30, ((RelativeLayout.LayoutParams) sticker.getLayoutParams()).leftMargin);
        tap(R.id.unselect);
        tap(R.id.undo_frame);
        assertEquals(left, ((RelativeLayout.LayoutParams) sticker.getLayoutParams()).leftMargin);
        // Unselecting before undo cleared the selection, and the menu actions below work on the
        // selected item, so it is selected again.
        board().selectView(sticker);

        tap(R.id.filp_horizantal);
        // Flipping horizontally is a rotationY of −180. Undo returns it to 0 and redo to −180.
        assertEquals(-180f, sticker.getRotationY(), 0);
        tap(R.id.unselect);
        tap(R.id.undo_frame);
        assertEquals(0f, sticker.getRotationY(), 0);
        tap(R.id.redo_frame);
        assertEquals(-180f, sticker.getRotationY(), 0);

        board().selectView(sticker);
        tap(R.id.duplicate_frame);
        assertEquals(count + 1, board().getViewsCount());
        tap(R.id.unselect);
        tap(R.id.undo_frame);
        assertEquals(count, board().getViewsCount());

        board().selectView(sticker);
        tap(R.id.down_frame);
        // One step down puts the sticker at index 1. Undo must put it back at count-1, the last
        // index it held.
        assertEquals(1, board().getItems().indexOf(board().getSelectedArtbordItem()));
        tap(R.id.unselect);
        tap(R.id.undo_frame);
        assertEquals(count - 1, indexOf(sticker));

        board().selectView(sticker);
        tap(R.id.delete_frame);
        assertEquals(count - 1, board().getViewsCount());
        // Delete is undone without unselecting first, since the deleted item is no longer
        // selected.
        tap(R.id.undo_frame);
        assertEquals(count, board().getViewsCount());
    }

    /**
     * Returns −1 when no item on the board holds this view.
     */
    private int indexOf(View view) {
        for (int i = 0; i < board().getViewsCount(); i++) {
            if (board().getArtbordItemAtIndex(i).getView() == view) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void textIsAddedEditedAndUndone() {
        openEditor();
        tap(R.id.text_frame);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's EditText is found by class within its decor view, since the dialog exposes
        // no id for it here.
        EditText words = (EditText) findIn(ask.getWindow().getDecorView(), EditText.class);
        words.setText("Hello");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // The new text is selected, and its shown TextView is reached through the sticker
        // wrapper's main view.
        ArtBordText text = (ArtBordText) board().getSelectedArtbordItem();
        TextView shown = (TextView) ((com.lanneren.docomics.customviews.StickerTextView) text.getView()).getMainView();
        assertEquals("Hello", shown.getText().toString());

        tap(R.id.edit_text_frame);
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) findIn(edit.getWindow().getDecorView(), EditText.class)).setText("Bye");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("Bye", shown.getText().toString());

        tap(R.id.color);
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        View swatch = options.findViewById(R.id.color3);
        swatch.performClick();
        options.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // The expected colour is read from the swatch itself, so the check does not depend on
        // which colour color3 holds.
        int picked = ((android.graphics.drawable.ColorDrawable) swatch.getBackground()).getColor();
        assertEquals(picked, shown.getCurrentTextColor());
        // The constructor's colour argument must reach the shown TextView directly.
        ArtBordText red = new ArtBordText(editor, "Red", "Asmaa1.ttf", 30, android.graphics.Color.RED);
        assertEquals(android.graphics.Color.RED, ((TextView) ((com.lanneren.docomics.customviews.StickerTextView) red.getView()).getMainView()).getCurrentTextColor());
        // Both OK and the dialog's dismissal record the change.
        tap(R.id.undo_frame);
        tap(R.id.undo_frame);
        // After two undos the text is back to black, its colour before the pick.
        assertEquals(android.graphics.Color.BLACK, shown.getCurrentTextColor());
    }

    @Test
    public void pictureFromTheGalleryIsCroppedOntoTheBoard() throws Exception {
        openEditor();
        File picture = new File(context.getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(picture);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        tap(R.id.camera_frame);
        // The permission result for request code 31 is delivered directly, as if write access had
        // been granted. List item 1 then starts the gallery pick.
        editor.onRequestPermissionsResult(31, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        settle();
        Intent gallery = shadowOf(editor).getNextStartedActivityForResult().intent;
        // A provider that gives no file path: the picture is read through its content link.
        Uri photo = Uri.parse("content://com.example.photos/1");
        shadowOf(context.getContentResolver()).registerInputStream(photo, new java.io.FileInputStream(picture));
        shadowOf(editor).receiveResult(gallery, android.app.Activity.RESULT_OK, new Intent().setData(photo));
        settle();
        Intent crop = nextStarted(editor, CropImageActivity.class);
        // The crop screen is started with flag 1 for a gallery picture.
        assertEquals(1, crop.getIntExtra("flag", 0));

        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        settle();
        cropper.findViewById(R.id.done).performClick();
        Intent result = shadowOf(cropper).getResultIntent();
        Bitmap cropped = android.graphics.BitmapFactory.decodeFile(result.getStringExtra("link"));
        // Pressing done writes the cropped picture to the path in "link". It must be narrower than
        // the 200 px source.
        assertTrue(cropped.getWidth() < 200);

        int before = board().getViewsCount();
        shadowOf(editor).receiveResult(crop, android.app.Activity.RESULT_OK, result);
        settle();
        assertEquals(before + 1, board().getViewsCount());
        // The new selected sticker's image link must contain the cropped file's path.
        assertNotEquals(-1, ((ArtBordDrawable) board().getSelectedArtbordItem()).getImageLink().indexOf(result.getStringExtra("link")));
    }

    @Test
    public void cameraPhotoIsCroppedInAnEditorMadeAgainFromItsSavedState() {
        Intent intent = new Intent(context, MainActivity.class).putExtra("fromhome", true);
        org.robolectric.android.controller.ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class, intent).setup();
        editor = first.get();
        settle();
        tap(R.id.camera_frame);
        editor.onRequestPermissionsResult(31, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        settle();
        // The started intent wraps the camera intent under EXTRA_INTENT. Its EXTRA_OUTPUT is where
        // the photo would be written.
        Intent camera = shadowOf(editor).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri output = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        android.os.Bundle state = new android.os.Bundle();
        // The state is saved after pause and stop, as it would be before the camera opens.
        first.pause().stop().saveInstanceState(state);
        // The camera app took the foreground and this process was ended.
        MainActivity.current = null;
        MainActivity again = Robolectric.buildActivity(MainActivity.class, intent).setup(state).get();
        settle();
        // onActivityResult is called by reflection with an empty Intent. The photo's location must
        // therefore come from the saved state, which becomes the crop screen's "link".
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(again, "onActivityResult",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, MainActivity.START_CAMERA),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, android.app.Activity.RESULT_OK),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(Intent.class, new Intent()));
        assertEquals(output.toString(), nextStarted(again, CropImageActivity.class).getStringExtra("link"));
    }

    @Test
    public void stickerIsKeptInMyDrawings() {
        openEditor();
        addStickerFromPack(0);
        tap(R.id.export);
        // The second export of the same drawing gives the already-saved toast rather than saving
        // it again.
        tap(R.id.export);
        assertEquals("This drawing already saved", ShadowToast.getTextOfLatestToast());
        tap(R.id.unselect);
        // The last pack lists the kept drawing, and only that one, since this test saved one
        // sticker.
        pickLastPack();
        RecyclerView mine = findInWindows(R.id.recycler_view);
        assertEquals(1, mine.getAdapter().getItemCount());
    }

    @Test
    public void downloadedPackShowsItsStickersInTheEditor() throws Exception {
        // A pack named 101 with three 8×8 PNGs is written under the package directory. mkdirs
        // returning true shows the directory did not exist yet.
        File pack = new File(Views.FileManger.getInstance(context).getPackageDir(), "101/images");
        assertTrue(pack.mkdirs());
        for (String name : new String[]{"1.png", "2.png", "3.png"}) {
            FileOutputStream out = new FileOutputStream(new File(pack, name));
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        }
        // The editor opens with "newpack" 101 and no "fromhome". The sticker popup then shows that
        // pack's stickers without a pack being picked: 3 rows.
        editor = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class).putExtra("newpack", "101")).setup().get();
        settle();
        tap(R.id.character_frame);
        RecyclerView stickers = findInWindows(R.id.recycler_view);
        assertEquals(3, stickers.getAdapter().getItemCount());
    }
}
