/*
 * Singleton that builds the character, layers, slides and draw popups once when constructed and
 * reuses them on every show call. It registers itself as each popup's dismiss listener and
 * forwards every dismissal to shouldClearHighlightListner, which must be set before any popup
 * closes. clearInstance lets the next getInstance rebuild all popups against a new context.
 */
package Views;

import EventListner.PopupDismissListner;
import EventListner.ShouldClearHighlightListner;

import Popups.Popup;
import Popups.PopupDraw;
import Popups.PopupLayers;
import Popups.PopupSlides;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

//view manger for the popuped views
//also reuses the same popups by singlton behaviour
public class PopupManager implements PopupDismissListner {
    ShouldClearHighlightListner shouldClearHighlightListner;
    public void setShouldClearHighlightListner(ShouldClearHighlightListner shouldClearHighlightListner) {
        this.shouldClearHighlightListner = shouldClearHighlightListner;
    }
    /**
     * The context is used only on first creation; later calls ignore it.
     */
    public static PopupManager getInstance(Context activityContext) {
        if (instance == null) {
            Log.i(TAG, "popup manger instance init");
            instance = new PopupManager(activityContext);
        }

        Log.i(TAG, "popup manger instance get");
        return instance;
    }

    public void dismissAll() {
        dismissComixPopups();
    }

    //view rebuild
    public static void clearInstance() {
        Log.i(TAG, "popup manger instance cleared");
        instance = null;
    }

    public static final String TAG = PopupManager.class.getSimpleName();
    static PopupManager instance = null;
    Context context;
    Popup charachters;
    PopupLayers layers;
    PopupSlides slides;
    PopupDraw draw;

    private PopupManager(Context activityContext) {
        this.context = activityContext;
        init();
    }
    /**
     * Both refresh overloads and reloadMyDrawings act only on the character popup.
     */
    public void refresh()
    {
        charachters.refresh();
    }
    /*for data modification*/
    public void refresh(String type)
    {
        charachters.refresh(type);
    }
    private void init() {
        initCharacters();
        initLayers();
        initSlides();
        initDraw();
    }

    private void initCharacters() {
        charachters = new Popup(context);
        charachters.setPopupDismissListner(this);
    }

    private void initLayers() {
        layers = new PopupLayers(context);
        layers.setPopupDismissListner(this);
    }

    private void initSlides() {
        slides = new PopupSlides(context);
        slides.setPopupDismissListner(this);
    }

    private void initDraw() {
        draw = new PopupDraw(context);
        draw.setPopupDismissListner(this);
    }

    public PopupDraw getDraw() {
        return draw;
    }

    public void showBackgrounds(View parent) {
    }

    public void showCharacters(View parent) {
        charachters.show(parent);
    }

    public void showSlides(View parent) {
        slides.show(parent);

    }

    public void showLayers(View parent, View clickedView) {
        layers.show(parent, clickedView);

    }

    public void showDraw(View parent) {
        draw.show(parent);
    }
    /**
     * Passes the bitmap and its top/left position straight to the draw popup.
     */
    public void showDraw(View parent,Bitmap bitmap,int top,int left)
    {
        draw.show(parent,bitmap,top,left);
    }

    public void reloadMyDrawings() {
        charachters.refresh();
    }

    /**
     * Only the character popup is dismissed; dismissAll relies on this too.
     */
    public void dismissComixPopups() {
        charachters.dismiss();
    }


    /**
     * Shared by all four popups, so any dismissal clears the highlight.
     */
    @Override
    public void OnPopUpDismiss() {
        shouldClearHighlightListner.shoudClearHighLight();
    }

}
