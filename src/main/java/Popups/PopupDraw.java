/*
 * Builds and runs the drawing toolbar shown over the current art board. It uses two popups: one
 * holds the color, shape, brush-size, eraser, clear and done controls and is placed at the anchor
 * view's on-screen y, and the other, anchored to the bottom, holds undo and redo. The constructor
 * registers this object with DrawManger as its color listener, inflates the views through
 * initView, and then builds the static DrawingOptions dialog. The dialog's callbacks push the
 * chosen color, brush size and shape into DrawManger and the canvas. show starts a draw session
 * and registers this object as undo/redo controller, so DrawManger can enable or dim the buttons.
 * Dismissing the toolbar closes the undo/redo popup, ends the session and notifies the optional
 * dismiss listener.
 */
package Popups;

import EventListner.ColorChoseenListner;
import EventListner.PopupDismissListner;
import EventListner.UndoRedoController;

import SOLNERIX.BrushCreator;
import SOLNERIX.FirebaseLogger;

import Views.DrawManger;
import Views.Manger;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import at.markushi.ui.CircleButton;

import com.lanneren.docomics.R;
import com.lanneren.docomics.customviews.CanvasView;
import com.example.hadi.dialog.DismissListener;
import com.example.hadi.dialog.DrawingOptions;
import com.example.hadi.dialog.EyeDropperPicked;
import com.example.hadi.dialog.OnColorChange;
import com.example.hadi.dialog.RequestPreviewListner;

import draw.BrushBitmap;

/**
 * Serves as the ColorChoseenListner that DrawManger reports picked colors to, and as the
 * UndoRedoController whose should* callbacks enable or dim the undo and redo buttons.
 */
public class PopupDraw implements ColorChoseenListner, UndoRedoController {
    private Manger manger;
    private Context context;
    private PopupDismissListner popupDismissListner;
    private PopupWindow popupWindow;
    private PopupWindow undoRedoPopUp;
    private View eraser;
    private View eraseAll;
    private ImageView redoDrawing;
    private ImageView undoDrawing;
    private View undoRedo;
    private View done;
    private View shape;
    private ImageView shapeIcon;
    private SeekBar seekBar;
    private CircleButton circelViewGroup;
    private View layout;
    /**
     * mode and drawer remember the last tool picked in the options dialog, and both show methods
     * reapply them to the canvas after the popups appear, so reopening the toolbar restores the
     * same tool.
     */
    CanvasView.Mode mode = CanvasView.Mode.DRAW;
    CanvasView.Drawer drawer = CanvasView.Drawer.PEN;
    /**
     * Static, so each new PopupDraw replaces the dialog for all instances; the shape and color
     * buttons read it only when clicked, after the constructor has assigned it.
     */
    public static DrawingOptions drawingOptions;
    /**
     * Set true when the eyedropper is picked and cleared by the next OnColorChange callback.
     */
    public static boolean isEyeDropper = false;

    public void setPopupDismissListner(PopupDismissListner popupDismissListner) {
        this.popupDismissListner = popupDismissListner;
    }

    public static final String TAG = PopupDraw.class.getSimpleName();

    public PopupDraw(final Context context) {
        this.context = context;
        manger = Manger.getInstance(context);
        // The returned instance is not kept; every later use reaches DrawManger again through
        // getInstance with the current art board's canvas view.
        DrawManger.getInstance(context, manger.getCurrentArtBord().canvasView);
        DrawManger.setColorChoseenListner(this);
        // initView must run before DrawingOptions is built, because it assigns circelViewGroup,
        // which is passed to the dialog below.
        initView();

        // The dialog starts from DrawManger's current brush size and is given the art board's
        // relative layout and the color button.
        this.drawingOptions = new DrawingOptions(context, circelViewGroup, manger.getCurrentArtBord().mRelativeLayoutArtBord, DrawManger.getInstance(context, manger.getCurrentArtBord().canvasView).currentBrushSize);
        drawingOptions.setOnDismissListener(new DismissListener() {
            @Override
            public int trigger(int int_color, int shape, int brush_size, int brush, Drawable shape_icon) {
                // Close callback of the options dialog: applies the color to DrawManger and the
                // color button, then the brush size and the shape icon, and then maps the shape
                // code to a canvas tool.
                DrawManger.getInstance(context, manger.getCurrentArtBord().canvasView).setCurrentColor(int_color);
                circelViewGroup.setColor(int_color);
                DrawManger.getInstance(context, manger.getCurrentArtBord().canvasView).currentBrushSize = brush_size;
                shapeIcon.setImageDrawable(shape_icon);
                // Codes 1 to 7 select DRAW mode with one drawer each, for example 3 gives
                // RECTANGLE, and 8 selects ERASER; any other code leaves the canvas and the stored
                // mode and drawer unchanged. Each case also logs its choice.
                switch (shape) {
                    case 1:
                        manger.getCurrentArtBord().canvasView.setMode(CanvasView.Mode.DRAW);
                        manger.getCurrentArtBord().canvasView.setDrawer(CanvasView.Drawer.PEN);
                        mode = CanvasView.Mode.DRAW;
                        drawer = CanvasView.Drawer.PEN;
                        FirebaseLogger.logEditorEvent(context, "draw_shape_selected", "draw_shape_selected_free");
                        break;
                    case 2:
                        manger.getCurrentArtBord().canvasView.setMode(CanvasView.Mode.DRAW);
                        manger.getCurrentArtBord().canvasView.setDrawer(CanvasView.Drawer.LINE);
                        mode = CanvasView.Mode.DRAW;
                        drawer = CanvasView.Drawer.LINE;
                        FirebaseLogger.logEditorEvent(context, "draw_shape_selected", "draw_shape_selected_line");
                        break;
                    case 3:
                        manger.getCurrentArtBord().canvasView.setMode(CanvasView.Mode.DRAW);
                        manger.getCurrentArtBord().canvasView.setDrawer(CanvasView.Drawer.RECTANGLE);
                        mode = CanvasView.Mode.DRAW;
                        drawer = CanvasView.Drawer.RECTANGLE;
                        FirebaseLogger.logEditorEvent(context, "draw_shape_selected", "draw_shape_selected_rectangle");
                        break;
                    case 4:
                        manger.getCurrentArtBord().canvasView.setMode(CanvasView.Mode.DRAW);
                        manger.getCurrentArtBord().canvasView.setDrawer(CanvasView.Drawer.ELLIPSE);
                        mode = CanvasView.Mode.DRAW;
                        drawer = CanvasView.Drawer.ELLIPSE;
                        FirebaseLogger.logEditorEvent(context, "draw_shape_selected", "draw_shape_selected_elipse");
                        break;
                    case 5:
                        manger.getCurrentArtBord().canvasView.setMode(CanvasView.Mode.DRAW);
                        manger.getCurrentArtBord().canvasView.setDrawer(CanvasView.Drawer.TRIANGLE);
                        mode = CanvasView.Mode.DRAW;
                        drawer = CanvasView.Drawer.TRIANGLE;
                        FirebaseLogger.logEditorEvent(context, "draw_shape_selected", "draw_shape_selected_triangle");
                        break;
                    case 6:
                        manger.getCurrentArtBord().canvasView.setMode(CanvasView.Mode.DRAW);
                        manger.getCurrentArtBord().canvasView.setDrawer(CanvasView.Drawer.STAR);
                        mode = CanvasView.Mode.DRAW;
                        drawer = CanvasView.Drawer.STAR;
                        FirebaseLogger.logEditorEvent(context, "draw_shape_selected", "draw_shape_selected_star");
                        break;
                    case 7:
                        manger.getCurrentArtBord().canvasView.setMode(CanvasView.Mode.DRAW);
                        manger.getCurrentArtBord().canvasView.setDrawer(CanvasView.Drawer.FILLER);
                        mode = CanvasView.Mode.DRAW;
                        drawer = CanvasView.Drawer.FILLER;
                        FirebaseLogger.logEditorEvent(context, "draw_shape_selected", "draw_shape_selected_filler");
                        break;
                    case 8:
                        // Before switching to ERASER, the drawer is reset to PEN, so erasing uses
                        // freehand strokes rather than the last shape.
                        manger.getCurrentArtBord().canvasView.setDrawer(CanvasView.Drawer.PEN);
                        manger.getCurrentArtBord().canvasView.setMode(CanvasView.Mode.ERASER);
                        mode = CanvasView.Mode.ERASER;
                        drawer = CanvasView.Drawer.PEN;
                        FirebaseLogger.logEditorEvent(context, "draw_shape_selected", "draw_shape_selected_eraser");
                        break;
                }
                Log.i(TAG, "brush:" + brush);

                return 0;
            }
        });
        drawingOptions.setOnColorChange(new OnColorChange() {
            @Override
            public int trigger(int int_color, int action) {
                Log.v("SSSS", "SSSS!" + int_color);
                // Action 1 switches the canvas to semi-transparent drawing and DrawManger to mode
                // 1 before the color is applied; any other action only applies the color. In both
                // cases the eyedropper flag is cleared.
                if (action == 1) {
                    Log.v("SSSS", "SSSS2" + int_color);
                    manger.getCurrentArtBord().canvasView.drawSemiTransparent();
                    DrawManger.getInstance(context, manger.getCurrentArtBord().canvasView).setMode(1);
                }
                DrawManger.getInstance(context, manger.getCurrentArtBord().canvasView).setCurrentColor(int_color);
                circelViewGroup.setColor(int_color);
                isEyeDropper = false;
                return 0;
            }
        });
        drawingOptions.isEyeDropperPicked(new EyeDropperPicked() {
            @Override
            public void trigger() {
                Log.v("ewewe", "ewewe!");
                // Picking the eyedropper makes the canvas draw transparent and puts DrawManger in
                // mode 2 until a later color change resets it.
                manger.getCurrentArtBord().canvasView.drawTransparent();
                DrawManger.getInstance(context, manger.getCurrentArtBord().canvasView).setMode(2);
                isEyeDropper = true;
            }
        });
        drawingOptions.setRequestPreviewListner(new RequestPreviewListner() {
            @Override
            public Bitmap onPreviewRequested(final int color, final int width, int brush, boolean isEPen) {
                // Renders a fixed 550 by 130 preview strip for the options dialog in the requested
                // color and width.
                Bitmap bitmap = Bitmap.createBitmap(550, 130, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG) {
                    {
                        setColor(color);
                        setStyle(Style.STROKE);
                        setStrokeCap(Paint.Cap.ROUND);
                        // A width of 0 means "use the current brush size": for example, width 0
                        // with a DrawManger brush size of 12 strokes at 12 px, while width 20
                        // strokes at 20 px.
                        if (width == 0) {
                            setStrokeWidth(DrawManger.getInstance(context, manger.getCurrentArtBord().canvasView).currentBrushSize);
                        } else {
                            setStrokeWidth(width);
                        }
                        setAntiAlias(true);
                        // The SRC_ATOP filter tints whatever the paint draws with the chosen color
                        // while keeping the drawn pixels' alpha, so textured brushes keep their
                        // shape.
                        setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
                    }
                };
                Path path;
                // Brush codes 0, 1 and any unknown code give a plain Path; codes 2 to 8 get a
                // BrushCreator path created at origin 0,0.
                switch (brush) {
                    case 0:
                        path = new Path();
                        break;
                    case 1:
                        path = new Path();
                        break;
                    case 2:
                        path = BrushCreator.createPen(context, 0, 0);
                        break;
                    case 3:
                        path = BrushCreator.createBlur(context, 0, 0);
                        break;
                    case 4:
                        path = BrushCreator.createPoints(context, 0, 0);
                        break;
                    case 5:
                        path = BrushCreator.createPencil(context, 0, 0);
                        break;
                    case 6:
                        path = BrushCreator.createBubbles(context, 0, 0);
                        break;
                    case 7:
                        path = BrushCreator.createWater(context, 0, 0);
                        break;
                    case 8:
                        path = BrushCreator.createHair(context, 0, 0);
                        break;
                    default:
                        path = new Path();
                        break;
                }

                // The same curve is appended to every path: it runs from (50,60) to (500,60) with
                // control points (200,115) and (350,25), so the stroke dips below and then rises
                // above the strip's middle.
                path.moveTo(50, 60);
                path.cubicTo(200, 115, 350, 25, 500, 60);
                // isEPen chooses the inverse even-odd fill rule, and otherwise even-odd.
                if (isEPen) {
                    path.setFillType(Path.FillType.INVERSE_EVEN_ODD);
                } else {
                    path.setFillType(Path.FillType.EVEN_ODD);
                }
                // Codes above 1 are drawn through both BrushBitmap draw overloads; codes 0 and 1
                // are stroked directly as a plain path.
                if (brush > 1) {
                    BrushBitmap brushBitmap;
                    brushBitmap = (BrushBitmap) path;
                    brushBitmap.draw(canvas, paint, 0, false);
                    brushBitmap.draw(canvas, paint);
                } else {
                    canvas.drawPath(path, paint);
                }
                return bitmap;
            }
        });
    }

    /**
     * Inflates both layouts with no parent, wires each control to DrawManger and builds the two
     * non-focusable, full-width popups. It assigns the views that the constructor and the should*
     * callbacks use.
     */
    public void initView() {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout = layoutInflater.inflate(R.layout.draw_popup, null);
        undoRedo = layoutInflater.inflate(R.layout.undo_popup, null);
        done = layout.findViewById(R.id.done_drawing);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done only dismisses the toolbar; the dismiss listener set below closes undo/redo
                // and ends the session.
                popupWindow.dismiss();
            }
        });
        eraser = layout.findViewById(R.id.erase);
        eraser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets only DrawManger's mode to ERASER and shows color 0 on the color button; the
                // canvas mode and the stored mode field are left as they were.
                DrawManger.getInstance(context, manger.getCurrentArtBord().canvasView).setMode(CanvasView.Mode.ERASER);
                circelViewGroup.setColor(0);

            }
        });
        eraseAll = layout.findViewById(R.id.earse_all);
        eraseAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DrawManger.getInstance(context, manger.getCurrentArtBord().canvasView).clearAll();
            }
        });
        undoDrawing = (ImageView) undoRedo.findViewById(R.id.undo);
        // disableUndo goes through changeAlpha, which needs the inflated ImageView to already have
        // a drawable.
        disableUndo(); // Undo is disabled by default
        undoDrawing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DrawManger.getInstance(context, manger.getCurrentArtBord().canvasView).undoDrawing();
            }
        });
        redoDrawing = (ImageView) undoRedo.findViewById(R.id.redo);
        disableRedo(); // Redo is disabled by default
        redoDrawing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DrawManger.getInstance(context, manger.getCurrentArtBord().canvasView).redoDrawing();
            }
        });
        shape = layout.findViewById(R.id.shape);
        shapeIcon = (ImageView) layout.findViewById(R.id.shape_icon);
        shape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawingOptions.open();
            }
        });
        seekBar = (SeekBar) layout.findViewById(R.id.bursh_size);
        // Progress is set before the listener is attached, so this initial value does not write
        // back; after that, every change, user-made or programmatic, becomes DrawManger's brush
        // size.
        seekBar.setProgress(DrawManger.getInstance(context, manger.getCurrentArtBord().canvasView).currentBrushSize);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean b) {
                DrawManger.getInstance(context, manger.getCurrentArtBord().canvasView).currentBrushSize = value;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        circelViewGroup = (CircleButton) layout.findViewById(R.id.color);
        circelViewGroup.setColor(DrawManger.getInstance(context, manger.getCurrentArtBord().canvasView).currentColor);
        circelViewGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawingOptions.open();
            }
        });

        // Both popups take their height from the top_view_height dimension.
        undoRedoPopUp = new PopupWindow(context);
        undoRedoPopUp.setContentView(undoRedo);
        undoRedoPopUp.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        undoRedoPopUp.setHeight((int) context.getResources().getDimension(R.dimen.top_view_height));
        undoRedoPopUp.setFocusable(false);

        popupWindow = new PopupWindow(context);
        popupWindow.setContentView(layout);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight((int) context.getResources().getDimension(R.dimen.top_view_height));
        popupWindow.setFocusable(false);
        // Runs on every dismissal, whether from the Done button or dismiss(). It closes undo/redo,
        // ends the draw session and only then notifies the listener, if one is set.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                undoRedoPopUp.dismiss();
                DrawManger.getInstance(context, manger.getCurrentArtBord().canvasView).endDrawSession();
                if (popupDismissListner != null) {
                    popupDismissListner.OnPopUpDismiss();
                }
            }
        });
        // A background drawable is set here and set again in each show.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Registers this popup as undo/redo controller, starts a blank draw session and dims the
     * canvas into semi-transparent drawing. It then shows undo/redo at the bottom and the toolbar
     * at the anchor's screen y, and finally restores the stored mode and drawer.
     */
    public void show(View view) {
        DrawManger.getInstance(context, manger.getCurrentArtBord().canvasView).setUndoRedoController(this);
        DrawManger.getInstance(context, manger.getCurrentArtBord().canvasView).startDrawSession();
        manger.getCurrentArtBord().canvasView.drawSemiTransparent();
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        undoRedoPopUp.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        undoRedoPopUp.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        // location[1] is the anchor's y on screen, with x fixed at 0; for example, an anchor whose
        // top is at 240 px places the toolbar at y 240.
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, location[1]);
        manger.getCurrentArtBord().canvasView.setMode(mode);
        manger.getCurrentArtBord().canvasView.setDrawer(drawer);
    }

    /**
     * Same as show(View), except that the session starts from the given bitmap at the top and left
     * offsets, and the canvas is invalidated before the stored tool is restored.
     */
    public void show(View view, Bitmap bitmap, int top, int left) {
        DrawManger.getInstance(context, manger.getCurrentArtBord().canvasView).setUndoRedoController(this);
        DrawManger.getInstance(context, manger.getCurrentArtBord().canvasView).startDrawSession(bitmap, top, left);
        manger.getCurrentArtBord().canvasView.drawSemiTransparent();
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        undoRedoPopUp.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        undoRedoPopUp.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, location[1]);
        manger.getCurrentArtBord().canvasView.invalidate();
        manger.getCurrentArtBord().canvasView.setMode(mode);
        manger.getCurrentArtBord().canvasView.setDrawer(drawer);
    }

    public void dismiss() {
        // Triggers the dismiss listener set in initView, which performs the session cleanup.
        popupWindow.dismiss();
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    /**
     * Alpha uses Drawable's 0 to 255 scale, so 100 and 70 are both partial. Enabling also swaps in
     * the ic_redo drawable before turning the button on.
     */
    public void enableRedo() {
        changeAlpha(redoDrawing, 100);
        redoDrawing.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_redo));
        redoDrawing.setEnabled(true);
    }

    public void disableRedo() {
        changeAlpha(redoDrawing, 70);
        redoDrawing.setEnabled(false);
    }

    public void disableUndo() {
        changeAlpha(undoDrawing, 70);
        undoDrawing.setEnabled(false);
    }

    public void enableUndo() {
        changeAlpha(undoDrawing, 100);
        undoDrawing.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_undo));
        undoDrawing.setEnabled(true);
    }

    /**
     * mutate() gives this ImageView its own drawable state, so the alpha change does not spread to
     * other views sharing the same resource.
     */
    public void changeAlpha(ImageView imageView, int val) {
        imageView.getDrawable().mutate().setAlpha(val);
        imageView.invalidate();
    }

    @Override
    public void onColorChossen(int color) {
        circelViewGroup.setColor(color);
    }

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
}
