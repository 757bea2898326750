/*
 * Runs the comic editor screen. It lays out toolbars around a square art board, wires each button
 * to the shared Manger and PopupManager, and answers the callbacks that Manger and TextManager
 * send back through the listener interfaces this activity implements. Selection callbacks swap the
 * main toolbars for the image or text option bars, and undo/redo callbacks dim or enable those two
 * buttons. Pictures arrive through a chain of activity results: camera, gallery, search or an
 * external app each yield a link that goes to CropImageActivity, whose result is then added to the
 * current board as an item or background. onCreate must find the board view before building Manger
 * on it, and onDestroy calls clearInstance on the PopupManager, Manger, DrawManger and FileManger
 * holders.
 */
package com.lanneren.docomics;

import Action.ActionAddBackground;
import Action.ActionAddDrawable;
import Action.ActionEditText;
import Action.ActionFlipChange;

import EventListner.OpenProjectListner;
import EventListner.PopupDismissListner;
import EventListner.PreviewListner;
import EventListner.ProjectStateListner;
import EventListner.SelectionItemListner;
import EventListner.ShouldClearHighlightListner;
import EventListner.ShouldUpdateUiListner;
import EventListner.SlideChangeListner;
import EventListner.UndoRedoController;

import SOLNERIX.DensityUtil;
import SOLNERIX.DragZoomMove;
import SOLNERIX.FirebaseLogger;
import SOLNERIX.GlideApp;
import SOLNERIX.ImageLoader;
import SOLNERIX.ProgressBarClass;
import SOLNERIX.SharedPrefrenceOptions;

import Views.ArtBordDrawable;
import Views.ArtBordText;
import Views.DrawManger;
import Views.FileManger;
import Views.Manger;
import Views.PopupManager;
import Views.TextManager;

import android.Manifest;
import android.animation.Animator;
import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.transition.Transition;
import android.util.Log;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import at.markushi.ui.CircleButton;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lanneren.docomics.customviews.StickerView;
import com.example.hadi.dialog.EyeDropperPicked;
import com.example.hadi.dialog.FontSizeListener;
import com.example.hadi.dialog.OnColorChange;
import com.example.hadi.dialog.TextDismissListener;
import com.example.hadi.dialog.TextOptions;

import java.io.File;

public class MainActivity extends AppCompatActivity implements SelectionItemListner, UndoRedoController,
        ShouldUpdateUiListner, ShouldClearHighlightListner, PreviewListner, OpenProjectListner, ProjectStateListner,
        SlideChangeListner, PopupDismissListner {
    public static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Extra keys that onPreviewReady uses to hand the slide count, preview type and slide timing
     * to PreviewActivity.
     */
    public static final String PREVIEW_TYPE = "preview_type";
    public static final String SLIDE_COUNT = "slides";
    public static final String TIMES = "times";

    /**
     * Request codes for startActivityForResult, routed in onActivityResult. Only the two crop
     * codes finish an import; camera, gallery, search and the external-app code first send their
     * picture through CropImageActivity under START_CROP_OBJECT.
     */
    public static final int START_CROP_OBJECT = 3;
    public static final int START_CROP_BACKGROUND = 4;
    public static final int START_CAMERA = 1;
    public static final int START_GALLERY = 2;
    public static final int START_SEARCH = 5;
    public static final int START_FACEVERTER = 6;

    public static final String LOG_TYPE_SAVE_DRAWING = "save_drawing";
    public static final String LOG_TYPE_IMAGE_USED_FROM_SEARCH = "image_used_from_web";

    /**
     * File URI the camera or external app is asked to write into. onActivityResult reads it to
     * find the new picture, so it is set before either app is launched and restored in onCreate
     * from the saved state.
     */
    public static Uri current;

    CircleButton color;
    ImageView mVerticalImageView;
    ImageView mHorizantalImageView;
    ImageView crop;
    ImageView save;
    ImageView edit;
    ImageView duplicate;
    ImageView tofront;
    ImageView toback;
    ImageView delete;
    /**
     * The board view that Manger.getInstance is built on; it is resized to a square and stays
     * invisible until lanuchActivityOptions shows it.
     */
    RelativeLayout mRelativeLayoutArtBord;
    Manger manger;
    /**
     * Becomes true after the empty area has been tapped once, so later taps there never open
     * SplashActivity again.
     */
    boolean splashOpened = false;
    ImageView layers;
    ImageView slides;
    ImageView character;
    ImageView text;
    ImageView draw;
    ImageView camera;
    View cameraFrame;
    ImageView unselect;
    View charactersFrame;

    View drawFrame;
    ImageView undo;
    View undoFrame;
    ImageView redo;
    View redoFrame;
    ImageView editText;
    ImageView unselectText;

    View textFrame;
    View layerFrame;
    View slidesFrame;
    View saveFrame;
    ImageView share;
    View shareFrame;
    View unselectTextFrame;
    View editTextFrame;
    PopupManager popupManager;
    /**
     * Colour, font and size dialog built in initTextOptionsLayout; its listeners push each change
     * into TextManager and the selected text.
     */
    public static TextOptions textOptions;
    FloatingActionButton floatingActionButton;

    TextView currentSlide;
    TextView mTextViewprojectName;
    ImageView saveProject;
    CoordinatorLayout rootLayout;
    View editSizeFrame;
    ImageView editSize;

    /**
     * Target of the shared-element enter transition; it shows the project image while the
     * transition runs and is hidden once the board is visible.
     */
    ImageView transationImage;

    LinearLayout imageLayout;
    LinearLayout toplayout;
    LinearLayout textLayout;
    LinearLayout bottomlayout;
    LinearLayout commonBottomLayout;

    /**
     * Text size, in dp including TEXT_OFFSET, captured when a size drag starts and used as the old
     * size of the ActionEditText recorded on dismiss. It is reset to 0 after each dismiss, and 0
     * means no start value was captured.
     */
    private int temp;
    /**
     * Set by the crop button so that, when the cropped copy comes back, onActivityResult first
     * deletes the selected original and the crop replaces it instead of adding beside it.
     */
    boolean shouldDeleteSelected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera's output location outlives this process in the saved state.
        if (savedInstanceState != null && savedInstanceState.getParcelable("current") != null) {
            current = savedInstanceState.getParcelable("current");
        }
        // Swaps the default activity animation for the do_not_move resource in both directions,
        // leaving the visible entry to lanuchActivityOptions.
        if (Build.VERSION.SDK_INT >= 21) {
            overridePendingTransition(R.anim.do_not_move, R.anim.do_not_move);
        }
        setContentView(R.layout.activity_main);

        // Asks for storage access before any layout is built; the answers to these requests are
        // not handled on this screen.
        askForPermission();

        FirebaseLogger.logEvent(this, "open_editor");
        // Order matters here. initPrimaryLayout finds the board that initManager passes to
        // Manger.getInstance, and the handlers from initUiComp and the reveal in
        // lanuchActivityOptions use manger and the views found earlier.
        initPrimaryLayout();
        initManager();
        initUiComp();
        lanuchActivityOptions();
        // The editor always starts on the first slide, index 0.
        manger.changeArtBord(0);
        // popupManager is only read inside click handlers and later callbacks, so fetching it
        // after initUiComp is soon enough; this activity also receives its request to reset the
        // panel highlights.
        popupManager = PopupManager.getInstance(this);
        popupManager.setShouldClearHighlightListner(this);
        DragZoomMove dragZoomMove = new DragZoomMove(this);
        dragZoomMove.setGestureToMainView();
        SharedPrefrenceOptions options = new SharedPrefrenceOptions(this);
        // The first launch of the editor opens the general tutorial once, and the flag is set
        // before the tutorial starts.
        if (options.isFirstTimeLanuched()) {
            options.setLancuchedForTheFirstTime();
            startActivity(new Intent(this, MainActivityTutorial.class));
        }
    }

    /** Opens a panel's tutorial over it the first time the panel is shown. */
    private void showTutorialOnce(String screen, Class<?> tutorial) {
        SharedPrefrenceOptions options = new SharedPrefrenceOptions(this);
        // The per-screen flag is written before the tutorial is started, so each screen name opens
        // its tutorial at most once even if the panel is reopened quickly.
        if (options.isFirstTimeLanuched(screen)) {
            options.setLancuchedForTheFirstTime(screen);
            startActivity(new Intent(this, tutorial));
        }
    }

    /**
     * Chooses how the editor appears. On API 21 and up with a "project" extra, the image extra is
     * shown during the shared-element transition and the project opens after it ends. On API 21
     * and up without that extra, the root layout is circularly revealed after its first layout.
     * Below 21, everything is shown at once and any project opens immediately.
     */
    private void lanuchActivityOptions() {
        if (Build.VERSION.SDK_INT >= 21) {
            if (getIntent().getExtras() != null && getIntent().getExtras().getString("project") != null) {
                // The transition image is sized to the window width in both directions, matching
                // the square board set in settingArtbordSize.
                transationImage.getLayoutParams().height = DensityUtil.getWindowSize(this).x;
                transationImage.getLayoutParams().width = DensityUtil.getWindowSize(this).x;

                // Decoding is limited by override and fitCenter, and both disk and memory caching
                // are off, so the image is read from its path each time rather than served from an
                // earlier cached copy.
                GlideApp.with(this).load(
                        getIntent().getExtras().getString("image"))
                        .override(700, 300)
                        .dontAnimate()
                        .fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(transationImage);
                getWindow().getSharedElementEnterTransition().addListener(new Transition.TransitionListener() {
                    @Override
                    public void onTransitionStart(Transition transition) {

                    }

                    @Override
                    public void onTransitionEnd(Transition transition) {
                        // Two delayed posts follow the end of the transition. After 1 ms the root
                        // and board become visible, the preview is hidden and the project opens.
                        // After 1000 ms the board and preview states are applied again and the end
                        // is logged.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MainActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        rootLayout.setVisibility(View.VISIBLE);
                                        mRelativeLayoutArtBord.setVisibility(View.VISIBLE);
                                        transationImage.setVisibility(View.GONE);
                                        transationImage.invalidate();
                                        if (getIntent().getExtras() != null && getIntent().getExtras().getString("project") != null) {
                                            // Opening the project only here keeps its loading out
                                            // of the transition, which has already finished by the
                                            // time this runs.
                                            manger.openProject(getIntent().getExtras().getString("project"));
                                        }
                                    }
                                });
                            }
                        }, 1L);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MainActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mRelativeLayoutArtBord.setVisibility(View.VISIBLE);
                                        transationImage.setVisibility(View.GONE);
                                        transationImage.invalidate();
                                        Log.v("transation", "end");
                                    }
                                });
                            }
                        }, 1000);

                    }

                    @Override
                    public void onTransitionCancel(Transition transition) {

                    }

                    @Override
                    public void onTransitionPause(Transition transition) {

                    }

                    @Override
                    public void onTransitionResume(Transition transition) {

                    }
                });

            } else {

                // With no project to open, the root starts invisible so the circular reveal, not a
                // plain appearance, is what the user sees.
                transationImage.setVisibility(View.GONE);
                mRelativeLayoutArtBord.setVisibility(View.VISIBLE);
                rootLayout.setVisibility(View.INVISIBLE);
                // Waits for a layout pass because the reveal needs the root's width and height and
                // the floating button's on-screen position. The listener removes itself on its
                // first call, so the reveal plays only once; the API 16 split only picks the
                // removal method that exists on that level.
                ViewTreeObserver viewTreeObserver = rootLayout.getViewTreeObserver();
                if (viewTreeObserver.isAlive()) {
                    viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                        @Override
                        public void onGlobalLayout() {
                            if (Build.VERSION.SDK_INT >= 21)
                                circularRevealActivity();
                            if (Build.VERSION.SDK_INT < 16) {
                                rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            } else {
                                rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        }
                    });
                }
            }
        } else {
            // Below API 21 there is neither a shared-element transition nor a reveal, so the views
            // are shown and the project opened immediately.
            rootLayout.setVisibility(View.VISIBLE);
            transationImage.setVisibility(View.GONE);
            mRelativeLayoutArtBord.setVisibility(View.VISIBLE);
            if (getIntent().getExtras() != null && getIntent().getExtras().getString("project") != null) {
                manger.openProject(getIntent().getExtras().getString("project"));
            }
        }
    }

    /**
     * X of the reveal centre. When the intent carries "fromhome" true it is the "cx" extra;
     * otherwise it is the horizontal centre of the floating button on screen, e.g. a button at x
     * 900 and 168 pixels wide gives 984. The button is INVISIBLE rather than GONE, so it still has
     * a position and size.
     */
    private int getCX() {
        int cx;
        if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("fromhome")) {

            cx = getIntent().getExtras().getInt("cx");

        } else {
            int[] locationArray = new int[2];

            floatingActionButton.getLocationOnScreen(locationArray);
            cx = locationArray[0] + (floatingActionButton.getWidth() / 2);

        }

        return cx;
    }

    /**
     * Y of the reveal centre, chosen the same way as getCX: the "cy" extra when "fromhome" is
     * true, otherwise the button's top on screen plus half its height.
     */
    private int getCY() {
        int cy;
        if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("fromhome")) {
            cy = getIntent().getExtras().getInt("cy");

        } else {
            int[] locationArray = new int[2];
            floatingActionButton.getLocationOnScreen(locationArray);
            cy = locationArray[1] + (floatingActionButton.getHeight() / 2);
        }

        return cy;
    }

    /**
     * Grows a circular clip from radius 0 at (cx, cy) to the larger of the root's width and height
     * over 500 ms, e.g. 1920 for a 1080 x 1920 root. The root is made visible just before start so
     * the clipped animation is what appears.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void circularRevealActivity() {

        int cx = getCX();
        int cy = getCY();

        float finalRadius = Math.max(rootLayout.getWidth(), rootLayout.getHeight());

        Animator circularReveal = ViewAnimationUtils.createCircularReveal(rootLayout, cx, cy, 0.0f, finalRadius);
        circularReveal.setDuration(500);

        rootLayout.setVisibility(View.VISIBLE);
        circularReveal.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });


        circularReveal.start();
    }


    /**
     * Registers this activity as each listener Manger reports to, and as TextManager's static UI
     * listener. It must run after initPrimaryLayout, because getInstance receives the board view
     * found there.
     */
    private void initManager() {
        manger = Manger.getInstance(this, mRelativeLayoutArtBord);
        manger.setOpenProjectListner(this);
        manger.setPreviewListner(this);
        manger.setSelectionItemLisnter(this);
        manger.setUndoRedoController(this);
        manger.setProjectStateListner(this);
        manger.setSlideChangeListner(this);
        TextManager.setShouldUpdateUiListner(this);
    }

    /**
     * Requests write and then read storage separately, each with request code 1, and only when the
     * system reports that no rationale is due. onRequestPermissionsResult acts only on code 31, so
     * these answers lead to no action here.
     */
    private void askForPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            }
        }
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        1);
            }
        }
    }

    /**
     * Makes the board a square whose side is the x of DensityUtil.getWindowSize, e.g. 1080 x 1080
     * when that x is 1080.
     */
    public void settingArtbordSize() {
        mRelativeLayoutArtBord.getLayoutParams().height = DensityUtil.getWindowSize(this).x;
        mRelativeLayoutArtBord.getLayoutParams().width = DensityUtil.getWindowSize(this).x;
    }

    /**
     * The board starts invisible and the floating button invisible; lanuchActivityOptions later
     * reveals the board, and the button still serves as the reveal origin. Both title texts use
     * the font asset, and "Untitled" matches what onProjectNameChange shows for an empty name.
     */
    private void initPrimaryLayout() {
        mRelativeLayoutArtBord = (RelativeLayout) findViewById(R.id.art_bord);
        mRelativeLayoutArtBord.setVisibility(View.INVISIBLE);
        rootLayout = (CoordinatorLayout) findViewById(R.id.root_layout_main);
        settingArtbordSize();
        transationImage = (ImageView) findViewById(R.id.transation_element);
        floatingActionButton = (FloatingActionButton) findViewById(R.id.fab2);
        floatingActionButton.setVisibility(View.INVISIBLE);
        currentSlide = (TextView) findViewById(R.id.current_slide);
        mTextViewprojectName = (TextView) findViewById(R.id.project_name);
        Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/Asmaa1.ttf");
        currentSlide.setTypeface(myTypeface);
        mTextViewprojectName.setTypeface(myTypeface);
        mTextViewprojectName.setText("Untitled");
    }


    /**
     * Builds the default top and bottom toolbars. Most buttons first close any open popup, and the
     * slides, layers and characters frames are tinted icon_back while their popup is open, until
     * shoudClearHighLight resets them.
     */
    public void initMainLayout() {
        toplayout = (LinearLayout) findViewById(R.id.main_image_menu);
        bottomlayout = (LinearLayout) findViewById(R.id.main_bottom);
        slides = (ImageView) findViewById(R.id.slides);
        slidesFrame = findViewById(R.id.slides_frame);
        slidesFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissInternalImages();
                slidesFrame.setBackgroundColor(getResources().getColor(R.color.icon_back));
                showPopupSlides();
            }
        });
        character = (ImageView) findViewById(R.id.character);
        charactersFrame = findViewById(R.id.character_frame);
        charactersFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopups();
                showPopUpCharacters();
                charactersFrame.setBackgroundColor(getResources().getColor(R.color.icon_back));
            }
        });

        text = (ImageView) findViewById(R.id.text);
        textFrame = findViewById(R.id.text_frame);
        textFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseLogger.logEditorEvent(MainActivity.this, "text_popup_opened");
                dismissInternalImages();
                showAlertDialogText();
            }
        });
        draw = (ImageView) findViewById(R.id.draw);
        drawFrame = findViewById(R.id.draw_frame);
        drawFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drawing starts with nothing selected, and both undo and redo are greyed out.
                // They stay that way until the UndoRedoController callbacks below call enableUndo
                // or enableRedo.
                dismissInternalImages();
                manger.getCurrentArtBord().clearAllSelection();

                disableRedo();
                disableUndo();
                showPopupDraw();
            }
        });
        camera = (ImageView) findViewById(R.id.camera);
        cameraFrame = findViewById(R.id.camera_frame);
        cameraFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectImage();
            }
        });
        shareFrame = findViewById(R.id.share_frame);
        findViewById(R.id.share_frame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogPreview();
            }
        });
        saveFrame = findViewById(R.id.save_frame);
        saveFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

        // Saves with an empty name and ignaorename false, using the first slide's screenshot.
        // Manger's answers arrive through the ProjectStateListner callbacks below, several of
        // which open alertSaveProject to ask for a name.
        manger.saveProject("", false, manger.getArtBords().get(0).getScreenShotForSave());
            }
        });

        undo = (ImageView) findViewById(R.id.undo);
        undoFrame = findViewById(R.id.undo_frame);
        undoFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseLogger.logEditorEvent(MainActivity.this, "undo");
                dismissInternalImages();
                // Undo and redo act on the action manager of the current slide only, so each slide
                // keeps its own history.
                manger.getCurrentArtBord().getActionMananger().undo();
            }
        });
        redo = (ImageView) findViewById(R.id.redo);
        redoFrame = findViewById(R.id.redo_frame);
        redoFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseLogger.logEditorEvent(MainActivity.this, "redo");
                dismissInternalImages();
                manger.getCurrentArtBord().getActionMananger().redo();
            }
        });
        layers = (ImageView) findViewById(R.id.layers);
        layerFrame = findViewById(R.id.layers_frame);
        layerFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissInternalImages();
                layerFrame.setBackgroundColor(getResources().getColor(R.color.icon_back));
                showPopupLayers();
            }
        });

    }

    /**
     * Builds the text bar shown while a text item is selected. Its colour button and size frame
     * open textOptions, whose listeners write colour, font and size into TextManager and the
     * selected text and record an undoable ActionEditText on dismiss.
     */
    public void initTextOptionsLayout() {
        textLayout = (LinearLayout) findViewById(R.id.text_include);
        commonBottomLayout = (LinearLayout) findViewById(R.id.bott_common);
        findViewById(R.id.empty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseLogger.logEditorEvent(MainActivity.this, "text_empty_area_clicked");
                // SplashActivity opens only on API 21 and up, with a scene transition, but
                // splashOpened is set either way; below 21 the first tap and all later taps open
                // nothing.
                if (!splashOpened) {
                    Intent intent = new Intent(MainActivity.this, SplashActivity.class);
                    if (Build.VERSION.SDK_INT >= 21) {
                        Bundle bundle = ActivityOptions.makeSceneTransitionAnimation(MainActivity.this).toBundle();
                        startActivity(intent, bundle);
                    }
                    splashOpened = true;
                }


            }
        });

        unselectText = (ImageView) findViewById(R.id.unselect_text);
        unselectTextFrame = findViewById(R.id.unselect_frame);
        unselectTextFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseLogger.logEditorEvent(MainActivity.this, "text_check_clicked");
                manger.getCurrentArtBord().clearAllSelection();
            }
        });

        editText = (ImageView) findViewById(R.id.edit_text);
        editTextFrame = findViewById(R.id.edit_text_frame);
        editTextFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseLogger.logEditorEvent(MainActivity.this, "text_edit_frame_opened");
                dismissInternalImages();
                // The cast expects the current selection to be an ArtBordText; the dialog edits
                // that item in place.
                showAlertEditText((ArtBordText) manger.getCurrentArtBord().getSelectedArtbordItem());
            }
        });
        // This listener is replaced further down, where the same frame opens textOptions instead.
        editSizeFrame = findViewById(R.id.edit_size_frame);
        editSizeFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissInternalImages();
                showAlertEditText((ArtBordText) manger.getCurrentArtBord().getSelectedArtbordItem());
            }
        });

        color = (CircleButton) findViewById(R.id.color);
        // Built on the colour button and the board view; the listeners below connect it to the
        // selected text.
        textOptions = new TextOptions(this, color, mRelativeLayoutArtBord);
        // A colour change during the dialog only repaints the colour button; the text itself takes
        // the colour when the dialog is dismissed.
        textOptions.setOnColorChange(new OnColorChange() {
            @Override
            public int trigger(int color, int state) {
                FirebaseLogger.logEditorEvent(MainActivity.this, "text_color_eyedropper_changed", "text_color_changed_" + color);
                MainActivity.this.color.setColor(color);
                return 0;
            }
        });
        textOptions.isEyeDropperPicked(new EyeDropperPicked() {
            @Override
            public void trigger() {
            }
        });
        // On dismiss, applies the chosen colour, font and size to the selected text, then records
        // one ActionEditText. Its old values are read from TextManager before the setCurrent calls
        // below overwrite them, so undo returns to the state before the dialog. Sizes go to the
        // text as dip2px(TEXT_OFFSET + size), while TextManager keeps the dp value including the
        // offset.
        textOptions.setOnDismissListener(new TextDismissListener() {
            @Override
            public int trigger(int color, String font, int size) {
                TextManager.editColor(MainActivity.this, (ArtBordText) manger.getCurrentArtBord().getSelectedArtbordItem(), color);
                TextManager.editFont(MainActivity.this, (ArtBordText) manger.getCurrentArtBord().getSelectedArtbordItem(), font);
                TextManager.editSize(MainActivity.this, (ArtBordText) manger.getCurrentArtBord().getSelectedArtbordItem(), (int) DensityUtil.dip2px(MainActivity.this, TextManager.TEXT_OFFSET + size));
                Log.i("TAG", (int) DensityUtil.dip2px(MainActivity.this, TextManager.TEXT_OFFSET + size) + "");
                // With no drag start captured, the old size is taken as the new one, e.g. a slider
                // value s gives old and new sizes both TEXT_OFFSET + s.
                if (temp == 0) {
                    temp = TextManager.TEXT_OFFSET + size;
                }
                manger.getCurrentArtBord().getActionMananger()
                        .addAction(new ActionEditText(
                                MainActivity.this,
                                (ArtBordText) manger.getCurrentArtBord().getSelectedArtbordItem(),
                                TextManager.getCurrentColor(),
                                color,
                                temp,
                                size + TextManager.TEXT_OFFSET,
                                TextManager.getCurrentFont(),
                                font));
                // Clears the captured start so the next dialog session begins fresh.
                temp = 0;
                TextManager.setCurrentColor(color);
                TextManager.setCurrentSize(TextManager.TEXT_OFFSET + size);
                TextManager.setCurrentFont(font);
                MainActivity.this.color.setColor(color);
                FirebaseLogger.logEditorEvent(MainActivity.this, "text_size_changed", "text_size_changed_" + size);
                FirebaseLogger.logEditorEvent(MainActivity.this, "text_color_changed", "text_color_changed_" + color);
                FirebaseLogger.logEditorEvent(MainActivity.this, "text_font_changed", "text_font_changed_" + font);
                return 0;
            }
        });
        // Applies each slider move to the selected text right away without recording an action.
        // State 2 captures TextManager's current size into temp, so the dismiss listener can
        // record the size from before the drag.
        textOptions.setOnFontSizeChange(new FontSizeListener() {
            @Override
            public int trigger(int fontSize, int state) {
                if (state == 2) {
                    temp = TextManager.getCurrentSize();
                }
                TextManager.editSize(MainActivity.this,
                        (ArtBordText) manger.getCurrentArtBord().getSelectedArtbordItem(),
                        (int) DensityUtil.dip2px(MainActivity.this, TextManager.TEXT_OFFSET + fontSize));
                return 0;
            }
        });
        // The colour button starts from TextManager's current colour, which onTextSelected later
        // replaces with the selected text's colour.
        color.setColor(TextManager.getCurrentColor());
        color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textOptions.openTextOptions();
            }
        });
        editSizeFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textOptions.openTextOptions();
            }
        });
    }

    /**
     * Builds the image bar, hidden until onImageSelected. Its flip, save, edit and crop buttons
     * work on the current slide's selected item, which the edit and crop handlers expect to be an
     * ArtBordDrawable.
     */
    private void initImageOptions() {
        imageLayout = (LinearLayout) findViewById(R.id.image_include);
        imageLayout.setVisibility(View.GONE);
        unselect = (ImageView) findViewById(R.id.unselect);
        unselect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseLogger.logEditorEvent(MainActivity.this, "unselect_image");
                manger.getCurrentArtBord().clearAllSelection();
            }
        });

        mVerticalImageView = (ImageView) findViewById(R.id.filp_vertical);
        // The vertical-flip icon is turned 90 degrees once, at once, because the duration is 0.
        mVerticalImageView.animate().rotationBy(90).setDuration(0).start();
        mVerticalImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseLogger.logEditorEvent(MainActivity.this, "image_filp_v");
                dismissInternalImages();
                manger.getCurrentArtBord().flipSelection(ActionFlipChange.VERTICAL);
            }
        });
        mHorizantalImageView = (ImageView) findViewById(R.id.filp_horizantal);
        mHorizantalImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseLogger.logEditorEvent(MainActivity.this, "image_flip_h");
                dismissInternalImages();
                manger.getCurrentArtBord().flipSelection(ActionFlipChange.HORIZANTAL);
            }
        });
        save = (ImageView) findViewById(R.id.export);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseLogger.logEditorEvent(MainActivity.this, "image_save_to_my_drawing");
                // saveSelection returns true when the drawing was newly saved and false when it
                // was already saved, which picks the toast; the popups are then refreshed.
                boolean flag = manger.getCurrentArtBord().saveSelection();
                if (flag) {
                    Toast.makeText(MainActivity.this, "You have saved this drawing", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MainActivity.this, "This drawing already saved", Toast.LENGTH_SHORT).show();
                }
                popupManager.refresh();
            }
        });
        edit = (ImageView) findViewById(R.id.edit);
        // Removes the selected sticker and reopens its bitmap in the drawing popup at the
        // sticker's place. The bitmap can be larger than the sticker's main view, so half the size
        // difference is subtracted: e.g. a 300-pixel bitmap over a 260-pixel main view at y 20
        // with topMargin 100 gives 100 + 20 - 20 = 100. Undo and redo are greyed out as for a new
        // drawing.
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int topMargin;
                int leftMargin;
                ArtBordDrawable artBordDrawable = (ArtBordDrawable) manger.getCurrentArtBord().getSelectedArtbordItem();
                StickerView stickerView = (StickerView) artBordDrawable.getView();
                manger.getCurrentArtBord().deleteSelection();

                Bitmap bitmap1 = artBordDrawable.getBitmapFromView();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) artBordDrawable.getView().getLayoutParams();

                int changeY = (bitmap1.getHeight() - stickerView.getMainView().getHeight()) / 2;
                topMargin = params.topMargin + (int) stickerView.getMainView().getY() - changeY;

                int changex = (bitmap1.getWidth() - stickerView.getMainView().getWidth()) / 2;
                leftMargin = params.leftMargin + (int) stickerView.getMainView().getX() - changex;
                disableRedo();
                disableUndo();
                popupManager.showDraw(toplayout, bitmap1, topMargin, leftMargin);

            }
        });
        crop = (ImageView) findViewById(R.id.crop);
        crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseLogger.logEditorEvent(MainActivity.this, "crop_selected_image");
                Intent intent = new Intent(MainActivity.this, CropImageActivity.class);
                intent.putExtra("flag", 1);
                String link = ((ArtBordDrawable) manger.getCurrentArtBord().getSelectedArtbordItem()).getImageLink();
                if (!link.contains("file://")) {
                    link = "file:///android_asset/" + link;
                }
                Log.v("sssssss", "file://" + ((ArtBordDrawable) manger.getCurrentArtBord().getSelectedArtbordItem()).getImageLink());
                intent.putExtra("link", link);
                // Marks the original for deletion, so the cropped copy returned under
                // START_CROP_OBJECT replaces it.
                shouldDeleteSelected = true;
                startActivityForResult(intent, START_CROP_OBJECT);

            }
        });
    }

    /**
     * Builds the bottom bar shared by image and text selections. Its delete, front, back and
     * duplicate buttons act on the current slide's selection, and delete also clears the selection
     * afterwards.
     */
    private void initCommonOptionsViews() {

        delete = (ImageView) findViewById(R.id.delete);
        findViewById(R.id.delete_frame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseLogger.logEditorEvent(MainActivity.this, "item_delete");
                dismissInternalImages();
                manger.getCurrentArtBord().deleteSelection();
                manger.getCurrentArtBord().clearAllSelection();

            }
        });
        tofront = (ImageView) findViewById(R.id.tofront);
        findViewById(R.id.up_frame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseLogger.logEditorEvent(MainActivity.this, "item_tofront");
                dismissInternalImages();
                manger.getCurrentArtBord().bringSelectionToTop();
            }
        });
        toback = (ImageView) findViewById(R.id.toback);
        findViewById(R.id.down_frame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseLogger.logEditorEvent(MainActivity.this, "item_toback");
                dismissInternalImages();
                manger.getCurrentArtBord().bringSelectionToBottom();
            }
        });
        duplicate = (ImageView) findViewById(R.id.duplicate);
        findViewById(R.id.duplicate_frame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissInternalImages();
                FirebaseLogger.logEditorEvent(MainActivity.this, "item_duplicate");
                manger.getCurrentArtBord().duplicateSelection();
            }
        });
    }

    /**
     * Builds all four toolbar groups; manger must already exist, because some setup reads
     * TextManager state and the handlers call into the manager.
     */
    private void initUiComp() {
        initMainLayout();
        initTextOptionsLayout();
        initImageOptions();
        initCommonOptionsViews();
    }

    /**
     * Prefills the dialog with the item's original text. OK with an empty field leaves the text
     * unchanged, and otherwise TextManager.editText applies the new string to the same item.
     */
    private void showAlertEditText(final ArtBordText artBordText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Write Your Text");

        // Set up the input
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        input.setText(artBordText.getOrginalText());
        builder.setView(input);

        // Set up the buttons
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!input.getText().toString().isEmpty()) {
                    FirebaseLogger.logEditorEvent(MainActivity.this, "text_edited", input.getText().toString());
                    TextManager.editText(MainActivity.this, artBordText, input.getText().toString());
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FirebaseLogger.logEditorEvent(MainActivity.this, "text_not_edited");
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * Alpha 100 is applied to the old drawable, which is then replaced by a freshly loaded
     * ic_redo, and the frame accepts taps again.
     */
    private void enableRedo() {
        changeAlpha(redo, 100);
        redo.setImageDrawable(getResources().getDrawable(R.drawable.ic_redo));
        redoFrame.setEnabled(true);

    }

    /**
     * Dims the icon to alpha 70 and stops the frame from taking taps.
     */
    private void disableRedo() {
        changeAlpha(redo, 70);
        redoFrame.setEnabled(false);
    }

    private void disableUndo() {
        changeAlpha(undo, 70);
        undoFrame.setEnabled(false);
    }

    private void enableUndo() {
        changeAlpha(undo, 100);
        undo.setImageDrawable(getResources().getDrawable(R.drawable.ic_undo));
        undoFrame.setEnabled(true);

    }

    /**
     * mutate() gives this view's drawable its own state, so the alpha, on the 0 to 255 scale, does
     * not spread to other drawables loaded from the same resource.
     */
    private void changeAlpha(ImageView imageView, int alpha) {
        imageView.getDrawable().mutate().setAlpha(alpha);
        imageView.invalidate();
    }

    private void showPopUpCharacters() {
        popupManager.showCharacters(toplayout);
    }

    private void showPopupDraw() {
        popupManager.showDraw(toplayout);
    }

    /**
     * Each panel with a tutorial opens it the first time only, keyed "slides" or "layers".
     */
    private void showPopupSlides() {
        popupManager.showSlides(toplayout);
        showTutorialOnce("slides", SlidesTutorialActivity.class);
    }

    private void showPopupLayers() {
        popupManager.showLayers(findViewById(R.id.layers_frame), toplayout);
        showTutorialOnce("layers", LayerTutourial.class);
    }

    /**
     * Always ends in a request for write storage with code 31. When the system says a rationale is
     * due, a dialog explains first and its OK button makes the request. When access is already
     * granted, the system answers the request at once, so the source menu in
     * onRequestPermissionsResult opens either way.
     */
    public void showSelectImage() {

        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    ActivityCompat.requestPermissions(MainActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            31);
                }
            };
            new AlertDialog.Builder(this).setTitle("Docomix").setMessage("You have not got permission to use storage").setPositiveButton("ok", listener).show();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    31);
        }


    }

    /**
     * Only code 31 with the first result granted opens the source menu: camera, gallery or an
     * external app, each ending in onActivityResult.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 31) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                final CharSequence[] charSequence = {"Camera", "Gallery", "FaceVerter"};
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Select Option:");
                builder.setItems(charSequence, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The camera writes into CropImageActivity.LINK_IMAGE_DIR under a
                        // millisecond timestamp name. The URI goes into current before launch, so
                        // onActivityResult can find the file even though a full-size capture
                        // returns no data.
                        if (which == 0) {
                            File file = new File(CropImageActivity.LINK_IMAGE_DIR);
                            file.mkdir();
                            Uri uri = Uri.parse("file://"
                                    + CropImageActivity.LINK_IMAGE_DIR
                                    + System.currentTimeMillis() + ".jpg");
                            current = uri;
                            Intent intent =
                                    new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    uri);

                            intent.putExtra("outputX", 640); //output dimensions
                            intent.putExtra("outputY", 480);
                            startActivityForResult(Intent.createChooser(intent, "camera"), START_CAMERA);
                            FirebaseLogger.logEditorEvent(MainActivity.this, "image_from_camera_option_selected");

                        }
                        if (which == 1) {
                            Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(Intent.createChooser(pickPhoto, "gallery"), START_GALLERY);
                            FirebaseLogger.logEditorEvent(MainActivity.this, "image_from_gallery_option_selected");

                        }
                        if (which == 2) {

                            try {
                                Intent i = getPackageManager().getLaunchIntentForPackage("com.lanneren.faceverter");
                                File file = new File(CropImageActivity.LINK_IMAGE_DIR);
                                file.mkdir();
                                Uri uri = Uri.parse("file://"
                                        + CropImageActivity.LINK_IMAGE_DIR
                                        + System.currentTimeMillis() + ".jpg");
                                current = uri;
                                i.putExtra(MediaStore.EXTRA_OUTPUT,
                                        uri);
                                // Clears the flags the launch intent comes with; with a new-task
                                // flag, startActivityForResult would deliver a cancelled result at
                                // once instead of waiting for the app.
                                i.setFlags(0);
                                startActivityForResult(i, START_FACEVERTER);

                                FirebaseLogger.logEvent(MainActivity.this, "face_verter_found");
                            } catch (Exception e) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lanneren.faceverter"));
                                startActivity(intent);
                                FirebaseLogger.logEvent(MainActivity.this, "face_verter_download");
                            }


                        }
                    }
                });
                builder.show();
            }

        }
    }

    /**
     * Returns the DATA column of the first row, or null when the provider has none. The cursor is
     * closed even when the query or column lookup throws. The profile page uses it too.
     */
    static String getRealPathFromURI(Context context, Uri contentUri) {
        Log.v(TAG, contentUri.toString() + "kh");
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            // A provider that gives no cursor or no file path column has no path to give.
            if (cursor == null || cursor.getColumnIndex(MediaStore.Images.Media.DATA) == -1) {
                return null;
            }
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Pairs with the restore in onCreate, which ignores a stored null.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("current", current);
    }

    /**
     * Only RESULT_OK results are handled, so a cancelled camera, gallery or crop leaves the board
     * unchanged. Crop results are added to the board; every other code is turned into a link and
     * sent to CropImageActivity with flag 1 under START_CROP_OBJECT, so each import passes through
     * the cropper before reaching the board.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        Log.i("TAG", "ONAC");
        switch (resultCode) {
            case RESULT_OK:
                Log.i("TAG", "ONAC");
                if (requestCode == START_CROP_BACKGROUND || requestCode == START_CROP_OBJECT) {
                    if (requestCode == START_CROP_OBJECT) {
                        // The crop began from an existing item, so the original is removed before
                        // the cropped copy is added.
                        if (shouldDeleteSelected) {
                            shouldDeleteSelected = false;
                            manger.getCurrentArtBord().deleteSelection();
                        }
                        Log.v(TAG, imageReturnedIntent.getExtras().getString("link"));
                        ArtBordDrawable artBordDrawable = new ArtBordDrawable(MainActivity.this, "file://" + imageReturnedIntent.getExtras().getString("link"));
                        manger.getCurrentArtBord().addView(artBordDrawable);
                        // The undo entry records the new item's index as getViewsCount() - 1, read
                        // right after addView, e.g. 4 when the board now holds 5 items.
                        manger.getCurrentArtBord().getActionMananger().addAction(
                                new ActionAddDrawable(
                                        MainActivity.this, artBordDrawable,
                                        manger.getCurrentArtBord().getViewsCount() - 1)
                        );

                    } else if (requestCode == START_CROP_BACKGROUND) {
                        Log.v(TAG, "crop background");

                        // The action is built from the new link and the board's current background
                        // link, read before setBackgroundLink replaces it below, so undo can bring
                        // back the previous background.
                        manger.getCurrentArtBord().getActionMananger().addAction(
                                new ActionAddBackground(
                                        MainActivity.this, ImageLoader.getBackgroundLink("file://" + imageReturnedIntent.getExtras().getString("link")),
                                        manger.getCurrentArtBord().getBackgroundLink()));
                        Log.v(TAG, "crop background2");
                        ImageLoader.loadBackground(MainActivity.this, ImageLoader.getBackgroundLink("file://" + imageReturnedIntent.getExtras().getString("link")), manger.getCurrentArtBord());
                        Log.v(TAG, "crop background3");
                        manger.getCurrentArtBord().setBackgroundLink(ImageLoader.getBackgroundLink("file://" + imageReturnedIntent.getExtras().getString("link")));

                    }
                } else {
                    Intent intent = new Intent(this, CropImageActivity.class);
                    if (requestCode == START_GALLERY) {
                        String link = "";
                        if (imageReturnedIntent.getData().toString().contains("content://")) {
                            // Without a file path the cropper reads the picture through its link.
                            String path = getRealPathFromURI(this, imageReturnedIntent.getData());
                            link = path != null ? "file://" + path : imageReturnedIntent.getData().toString();
                        } else {
                            if (imageReturnedIntent.getData().toString().contains("file://")) {
                                link = imageReturnedIntent.getData().toString();
                            }

                        }
                        intent.putExtra("link", link);
                        FirebaseLogger.logEditorEvent(this, "image_from_gallery_image_returned");
                    } else if (requestCode == START_CAMERA || requestCode == START_FACEVERTER) {
                        // The camera and the external app both wrote to the URI stored in current
                        // before launch.
                        intent.putExtra("link", current.toString());
                        FirebaseLogger.logEditorEvent(this, "image_from_camera_image_returned");

                    } else if (requestCode == START_SEARCH) {
                        intent.putExtra("link", imageReturnedIntent.getExtras().getString("link"));
                    }
                    FirebaseLogger.logEditorEvent(this, "start_crop_object");
                    intent.putExtra("flag", 1);
                    startActivityForResult(intent, START_CROP_OBJECT);
                }
                break;
        }

    }

    /**
     * Adds a new text item in TextManager's current font, size (converted from dp to pixels) and
     * colour, and records it as ActionAddDrawable at the last index. An empty entry is only logged
     * and adds nothing.
     */
    public void showAlertDialogText() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Write Your Text");

        // Set up the input
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        builder.setView(input);

        // Set up the buttons
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!input.getText().toString().isEmpty()) {
                    FirebaseLogger.logEditorEvent(MainActivity.this, "text_added", input.getText().toString());
                    ArtBordText artBordText = new ArtBordText(MainActivity.this, input.getText().toString(), TextManager.getCurrentFont(), (int) DensityUtil.dip2px(MainActivity.this, TextManager.getCurrentSize())
                            , TextManager.getCurrentColor());
                    manger.getCurrentArtBord().addView(artBordText);
                    manger.getCurrentArtBord().getActionMananger().addAction(
                            new ActionAddDrawable(
                                    MainActivity.this, artBordText,
                                    manger.getCurrentArtBord().getViewsCount() - 1)
                    );
                } else {
                    FirebaseLogger.logEditorEvent(MainActivity.this, "text_empty_added");
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FirebaseLogger.logEditorEvent(MainActivity.this, "text_not_added");
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * A single slide always previews as JPEG. With more slides, the shown labels map by position
     * to "GIF" and "JPEG". Progress and the result arrive through onPreviewStart and
     * onPreviewReady, registered with Manger in initManager.
     */
    private void alertDialogPreview() {
        FirebaseLogger.logEvent(this, "share_clicked");
        if (manger.getArtBords().size() == 1) {
            manger.preview("JPEG");
        } else {
            final CharSequence[] charSequence = {"GIF", "JPEG"};
            CharSequence[] charSequenceToShow = {"Animated(GIF)", "Comic panels(JPEG)"};
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Select type:");
            builder.setItems(charSequenceToShow, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    manger.preview(charSequence[which].toString());
                }
            });
            builder.show();
        }

    }


    public void dismissInternalImages() {
        dismissPopups();
    }

    public void dismissPopups() {
        popupManager.dismissComixPopups();
    }

    /**
     * After confirmation on API 21 and up, shrinks the root from full radius to 0 toward the same
     * centre the entry reveal used, then hides it and finishes in onAnimationEnd. Below 21 the
     * activity finishes at once.
     */
    public void exitConfirmation() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Close Project?");
        builder.setMessage("All unsaved changes will be lost.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (Build.VERSION.SDK_INT >= 21) {


                    int[] locationArray = new int[2];
                    floatingActionButton.getLocationOnScreen(locationArray);

                    int cx = getCX();
                    int cy = getCY();

                    float finalRadius = Math.max(rootLayout.getWidth(), rootLayout.getHeight());


                    Animator circularReveal = ViewAnimationUtils.createCircularReveal(rootLayout, cx, cy, finalRadius, 0f);
                    circularReveal.setDuration(500);

                    // make the view invisible when the animation is done
                    circularReveal.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            rootLayout.setVisibility(View.INVISIBLE);
                            finish();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });


                    circularReveal.start();
                } else {
                    finish();
                }


            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();

    }

    /**
     * Asks for a project name, then either saves and starts a new project, or saves and passes
     * ignaorename through. The rejection callbacks below reopen this dialog with the flags of the
     * save that failed, and Cancel just closes it.
     */
    public void alertSaveProject(final boolean startNew, final boolean ignaorename) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Project Name:");

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(input);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (startNew) {
                    manger.saveAndStartNewProject(input.getText().toString(), manger.getArtBords().get(0).getScreenShotForSave());
                } else {
                    manger.saveProject(input.getText().toString(), ignaorename, manger.getArtBords().get(0).getScreenShotForSave());
                }
                FirebaseLogger.logEvent(MainActivity.this, "save_project");
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();

    }

    /**
     * Starts DeleteService, calls clearInstance on the shared managers and unregisters the
     * deleted-pack receiver registered in onResume.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Intent intent = new Intent(this, DeleteService.class);
        startService(intent);
        PopupManager.clearInstance();
        Manger.clearInstance();
        DrawManger.clearInstance();
        FileManger.clearInstance();
        unregisterReceiver(receiver);
    }

    /**
     * Back closes things in order: the drawing popup first, then the current selection, and only
     * with neither open does it ask to close the project.
     */
    @Override
    public void onBackPressed() {
        Log.v("TAG", "BACKPRESS");
        if (popupManager.getDraw().isShowing()) {
            popupManager.getDraw().dismiss();
        } else if (manger.getCurrentArtBord().getSelectedArtbordItem() != null) {
            manger.getCurrentArtBord().clearAllSelection();
        } else {
            exitConfirmation();
        }
    }

    /**
     * Keeps the newest intent, so onResume reads extras such as "newpack" from it rather than from
     * the intent that first started the activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * A "newpack" extra refreshes the popups for that pack, then the popups are refreshed in
     * general, with any exception from that refresh ignored. The receiver is registered before
     * super.onResume.
     */
    @Override
    public void onResume() {
        if (getIntent().getExtras() != null && getIntent().getExtras().getString("newpack") != null) {
            popupManager.refresh(getIntent().getExtras().getString("newpack"));
        }
        try {
            popupManager.refresh();
        } catch (Exception e) {

        }
        registerReceiver(receiver, new IntentFilter("intent.action.deletepack"));
        super.onResume();
    }

    /**
     * Receives "intent.action.deletepack" and asks Manger to remove the board items that came from
     * the pack named by "pack_id".
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String pack = intent.getExtras().getString("pack_id");


            manger.deleteItemsFromDeletedPack(pack);


        }
    };

    /**
     * Any selection change closes the open popups.
     */
    @Override
    public void onSelectionChanged() {
        dismissInternalImages();
    }

    /**
     * Copies the selected text's colour, font and size into TextManager, so new text and the
     * options dialog start from it. The size is converted from pixels to dp, and the slider gets
     * that value minus TEXT_OFFSET, undoing the offset the size listeners add: e.g. 30 dp gives a
     * slider value of 30 - TEXT_OFFSET.
     */
    @Override
    public void onTextSelected(ArtBordText artBordText) {
        TextManager.setCurrentColor(artBordText.getColor());
        TextManager.setCurrentFont(artBordText.getFont());
        Log.i("aa", artBordText.getSize() + "");
        TextManager.setCurrentSize(((int) DensityUtil.px2dp(this, artBordText.getSize())));
        Log.i("aa", (DensityUtil.px2dp(this, artBordText.getSize()) + " " + DensityUtil.dip2px(this, artBordText.getSize())));

        // The fade-in from alpha 0.1 to 1 over 200 ms runs only when the bar was hidden, so
        // selecting another text while the bar is shown does not restart it.
        if (textLayout.getVisibility() == View.GONE) {
            textLayout.setAlpha((float) .1);
            textLayout.setVisibility(View.VISIBLE);
            textLayout.animate().alpha(1).setDuration(200).start();
            commonBottomLayout.setAlpha((float) .1);
            commonBottomLayout.setVisibility(View.VISIBLE);
            commonBottomLayout.animate().alpha(1).setDuration(200).start();
        }

        textOptions.setFontSize(TextManager.getCurrentSize() - TextManager.TEXT_OFFSET);
        Log.i("TAGh", TextManager.getCurrentSize() + "");

    }

    public void updateUi(ArtBordText artBordText) {
        color.setColor(artBordText.getColor());
    }

    /**
     * Hides the text bar and main toolbars, then fades the image bar and shared bottom bar in from
     * alpha 0.1 over 200 ms when they were hidden.
     */
    @Override
    public void onImageSelected(ArtBordDrawable artBordDrawable) {
        textLayout.setVisibility(View.GONE);
        toplayout.setVisibility(View.GONE);
        bottomlayout.setVisibility(View.GONE);

        if (imageLayout.getVisibility() == View.GONE) {
            imageLayout.setAlpha((float) .1);
            imageLayout.setVisibility(View.VISIBLE);
            imageLayout.animate().alpha(1).setDuration(200).start();
            commonBottomLayout.setAlpha((float) .1);
            commonBottomLayout.setVisibility(View.VISIBLE);
            commonBottomLayout.animate().alpha(1).setDuration(200).start();
        }


    }

    /**
     * Hides the image, text and shared bars and brings back the main top and bottom toolbars.
     */
    @Override
    public void onNothingSelected() {

        if (imageLayout.getVisibility() == View.VISIBLE) {
            imageLayout.animate().alpha(0).setDuration(200).start();
            imageLayout.setVisibility(View.GONE);
            commonBottomLayout.animate().alpha(0).setDuration(200).start();
            commonBottomLayout.setVisibility(View.GONE);

        }
        if (textLayout.getVisibility() == View.VISIBLE) {
            textLayout.animate().alpha(0).setDuration(200).start();
            textLayout.setVisibility(View.GONE);
            commonBottomLayout.animate().alpha(0).setDuration(200).start();
            commonBottomLayout.setVisibility(View.GONE);
        }

        toplayout.setVisibility(View.VISIBLE);
        bottomlayout.setVisibility(View.VISIBLE);


        textLayout.setVisibility(View.GONE);
    }

    /**
     * UndoRedoController callbacks map one to one onto the enable and disable helpers for the two
     * buttons.
     */
    @Override
    public void shouldDisableUndo() {
        disableUndo();
    }

    @Override
    public void shouldEnableUndo() {
        enableUndo();
    }

    @Override
    public void shouldDisableRedo() {
        disableRedo();
    }

    @Override
    public void shouldEnableRedo() {
        enableRedo();
    }

    /**
     * Called by TextManager; refreshes the colour button from the current selection, which it
     * casts to ArtBordText.
     */
    @Override
    public void shouldUpdateUi() {
        updateUi((ArtBordText) manger.getCurrentArtBord().getSelectedArtbordItem());
    }

    /**
     * Resets the three panel highlights; slides returns to its slides_back resting colour, the
     * other two to transparent.
     */
    @Override
    public void shoudClearHighLight() {
        charactersFrame.setBackgroundColor(Color.TRANSPARENT);
        slidesFrame.setBackgroundColor(getResources().getColor(R.color.slides_back));
        layerFrame.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void onPreviewStart() {
        ProgressBarClass.showProgresBar(MainActivity.this, "Please Wait");
    }

    /**
     * Closes the progress bar opened in onPreviewStart and passes the slide count, type and timing
     * to PreviewActivity under the keys declared at the top.
     */
    @Override
    public void onPreviewReady(final int slideNumber, String previewType, String slidetiming) {
        ProgressBarClass.dismiss();
        Intent intent = new Intent(MainActivity.this, PreviewActivity.class);
        intent.putExtra(SLIDE_COUNT, slideNumber);
        intent.putExtra(PREVIEW_TYPE, previewType);
        intent.putExtra(TIMES, slidetiming);
        startActivity(intent);
    }

    /**
     * Opening a project shows a progress bar until onProjectReady dismisses it.
     */
    @Override
    public void onOpenProjectStart() {
        ProgressBarClass.showProgresBar(MainActivity.this, "Please Wait");
    }

    @Override
    public void onProjectReady() {
        ProgressBarClass.dismiss();
    }

    @Override
    public void onProjectInit() {

    }

    /**
     * An empty project name shows "Untitled", the same placeholder set in initPrimaryLayout.
     */
    @Override
    public void onProjectNameChange() {
        if (manger.getProjectName().isEmpty()) {
            mTextViewprojectName.setText("Untitled");
        } else {
            mTextViewprojectName.setText(manger.getProjectName());
        }
    }

    @Override
    public void onProjectSaved() {
        Toast.makeText(MainActivity.this, "Project Saved", Toast.LENGTH_LONG).show();
    }

    /**
     * Each rejection callback reopens alertSaveProject with the flags of the save that failed:
     * plain save (false, false), start-new (true, false), save-as (false, true). Name clashes also
     * show a toast; empty names do not.
     */
    @Override
    public void onProjectNameRejected() {
        Toast.makeText(MainActivity.this, "Project Already Exist", Toast.LENGTH_SHORT).show();
        alertSaveProject(false, false);
    }

    @Override
    public void onProjectNameRejectedWhenStartNew() {
        Toast.makeText(MainActivity.this, "Project Already Exist", Toast.LENGTH_SHORT).show();
        alertSaveProject(true, false);
    }

    @Override
    public void onProjectNameEmptyRejected() {
        alertSaveProject(false, false);
    }

    @Override
    public void onProjectNameEmptyRejectedWhenStartNew() {
        alertSaveProject(true, false);
    }

    @Override
    public void onProjectNameRejectedWhenSaveAs() {
        Toast.makeText(MainActivity.this, "Project Already Exist", Toast.LENGTH_SHORT).show();
        alertSaveProject(false, true);
    }

    @Override
    public void onProjectNameEmptyRejectedWhenSaveAs() {
        alertSaveProject(false, true);
    }

    /**
     * Asks whether to save first. OK calls initProject(true, false) and No calls
     * initProject(false, true), and Manger acts on those flags.
     */
    @Override
    public void onProjectActionNotSavedRejected() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Save");
        builder.setMessage("Do you want to save current project?");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                manger.initProject(true, false);
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                manger.initProject(false, true);
            }
        });

        builder.show();
    }

    /**
     * index is zero-based, e.g. index 1 with 3 boards shows "Slide 2 of 3".
     */
    @Override
    public void onSlideChanged(int index) {
        currentSlide.setText("Slide " + (index + 1) + " of " + manger.getArtBords().size());
    }

    /**
     * Popup dismissal is only logged here; highlights are reset through shoudClearHighLight
     * instead.
     */
    @Override
    public void OnPopUpDismiss() {
        Log.v("tab", "ANdrooid");

    }


}
