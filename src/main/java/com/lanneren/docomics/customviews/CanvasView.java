/*
 * Lets the user draw freehand strokes, shapes, bezier curves, flood fills and textured brush
 * strokes into an off-screen bitmap, and shows the result in a view. Each touch-down appends a
 * Path subtype and a matching Paint to two parallel history lists, moves extend or reshape the
 * last entry, and touch-up finishes it. Rendering is steered by invalidationMode: the touch
 * handlers set a number and call invalidate, and onDraw either rebuilds mBitmap from the whole
 * history, previews on tempBitmap, draws straight onto mBitmap, or commits only the last entry.
 * Modes 5 and 6 switch to 7 and invalidate again, so a finished stroke is committed on the next
 * frame. mCanvas exists only after initCanvas, which onSizeChanged calls, so touches and
 * setmBitmap depend on layout having happened.
 */
package com.lanneren.docomics.customviews;

import SOLNERIX.BrushCreator;
import SOLNERIX.DensityUtil;
import SOLNERIX.FirebaseLogger;

import Views.ArtBord;
import Views.DrawManger;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.talvetro.library.bitmap.JniBitmap;

import draw.BrushBitmap;
import draw.Flood;
import draw.Line;
import draw.Oval;
import draw.Rectangle;
import draw.Shape;
import draw.Star;
import draw.Triangle;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

// CanvasV2 is the view used for drawing on a bitmap and painting it with brushes.
public class CanvasView extends View {

    public static final String TAG = CanvasView.class.getSimpleName();
    private Context context = null;

    // drawing history
    public List<Path> pathLists = new ArrayList<>();
    /**
     * Parallel to pathLists: entry i of pathLists is always drawn with entry i of paintLists, and
     * setup and updateHistory each add exactly one to both, so the two lists keep the same length.
     */
    public List<Paint> paintLists = new ArrayList<>();

    //Drawing variable....................................................
    private Mode mode = Mode.DRAW;
    /**
     * Picks which Path subtype a touch-down creates; mode only decides whether touches draw at all
     * (DRAW and ERASER) and whether new paints clear pixels.
     */
    private Drawer drawer = Drawer.PEN;
    private boolean isDown = false;
    private Paint.Style paintStyle = Paint.Style.STROKE; // default: Stroke
    /**
     * Touch-down point of the current entry; for the bezier drawers the pair (0, 0) means no start
     * point has been chosen yet.
     */
    private float startX = 0, startY = 0;
    /**
     * Control point of the quadratic curve, taken from the second touch-down of a bezier.
     */
    private float controlX = 0, controlY = 0;
    /**
     * Other values used in onDraw: 3 draws the last path straight onto mBitmap, 4 only composites,
     * 5 and 6 composite and then move on to 7, and 7 commits the last entry to mBitmap.
     */
    public int invalidationMode = 2; //1 for simple paint change, 2 for everything change

    //Bitmap and canvas.................................................
    private Bitmap mBitmap;
    /**
     * Draws into mBitmap, which holds the committed picture; both are replaced on every initCanvas
     * call.
     */
    private Canvas mCanvas;
    /**
     * Plain Paint used to blit bitmaps; createPaint replaces it with a fresh one each time it
     * runs.
     */
    private Paint mBitmapPaint;
    /**
     * Scratch layer for previews, wiped with a CLEAR rectangle after a full rebuild or a commit
     * and drawn over mBitmap in modes 1, 4, 5 and 6.
     */
    Canvas tempCanvas;
    Bitmap tempBitmap;

    // TO DRAW THE COLORED IMAGE
    Bitmap bitmapTodraw;
    /**
     * Offset at which bitmapTodraw is placed inside mBitmap, set by setmBitmap.
     */
    int left, top;

    private Brush currentBrush;
    /**
     * Last touch position; freehand moves use it as the quadratic control point before overwriting
     * it.
     */
    float mX;
    float mY;
    /**
     * Filled by MyScatterEngine and emptied at the end of each getPathForCircles call.
     */
    ArrayList<Point> points = new ArrayList<>(5);
    ArrayList Radius = new ArrayList<>(5);
    /**
     * Chooses the BrushCreator factory on a BRUSH touch-down; it must be set first, because a
     * switch on a null enum throws NullPointerException.
     */
    Brush brush;
    /**
     * When true, onDraw first covers the view with white at alpha 150 before drawing anything
     * else.
     */
    boolean isDrawing = false;

    /**
     * Gate for onTouchEvent; while false, touches are not consumed and pass on to other views.
     */
    public boolean shouldDraw = false;
    Matrix mMatrix = new Matrix();
    /**
     * Path length returned by the brush after its last draw, handed back to BrushBitmap.draw on
     * the next move or up.
     */
    float lastLength = 0;
    Canvas canvas;
    public ArtBord artBord;

    /**
     * Casts the context to Activity to read the window size, so this view must be created with an
     * Activity context.
     */
    public CanvasView(Context context) {
        super(context);
        BitmapFactory.Options options = new BitmapFactory.Options();

        // Square bitmap whose side is the window width, matching the mBitmap size chosen in
        // initCanvas.
        tempBitmap = Bitmap.createBitmap(DensityUtil.getWindowSize((Activity) getContext()).x, DensityUtil.getWindowSize((Activity) getContext()).x, Bitmap.Config.ARGB_8888);
        tempCanvas = new Canvas(tempBitmap);

        setup(context);
    }

    /**
     * The two inflation constructors leave tempBitmap null until the first touch-down creates it.
     */
    public CanvasView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }

    public CanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setup(context);
    }

    public CanvasView(Context context, ArtBord board) {
        this(context);
        this.artBord = board;
    }

    /**
     * Seeds the history with one empty Path and Paint so getCurrentPath and getCurrentPaint never
     * read from an empty list; a full rebuild just strokes that empty path.
     */
    private void setup(Context context) {
        this.context = context;

        Path newPath = new Path();
        Paint newPaint = createPaint();

        pathLists.add(newPath);
        paintLists.add(newPaint);
    }

    /**
     * Captures DrawManger's current colour and brush size at the moment of the call, so each
     * history entry keeps the settings it was drawn with.
     */
    private Paint createPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Side effect: every new history entry also gives mBitmapPaint a fresh default Paint.
        mBitmapPaint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(paintStyle);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(DrawManger.currentColor);
        paint.setStrokeWidth(DrawManger.currentBrushSize);

        // The eraser forces STROKE even when paintStyle is FILL; CLEAR turns the stroked pixels of
        // mBitmap transparent.
        if (mode == Mode.ERASER) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(DrawManger.currentBrushSize);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        // SRC_IN keeps the brush texture's alpha and replaces its colour with the current colour,
        // tinting the stamp.
        if (drawer == Drawer.BRUSH) {
            paint.setColorFilter(new PorterDuffColorFilter(DrawManger.currentColor, PorterDuff.Mode.SRC_IN));
        }
        return paint;
    }

    /**
     * Records the touch as the start point but moves to mX, mY; onActionDown sets mX, mY from the
     * same event beforehand, so both are the same point.
     */
    private Path createPath(MotionEvent event) {
        Path path = new Path();

        path.reset();
        startX = event.getX();
        startY = event.getY();
        path.moveTo(mX, mY);

        return path;
    }

    // Gets a path for the brushes
    public Path getHairForPathEffect(int width) {
        // A closed four-point outline around the origin; width / 2 is integer division, so width 9
        // gives half 4.0 and points (-4,-4), (4,0), (2,-2), (-6,-6).
        Path path = new Path();
        float half = width / 2;

        path.moveTo(-half, -half);
        path.lineTo(half, 0);
        path.lineTo(half / 2, -half / 2);

        path.lineTo(-3 * half / 2, -3 * half / 2);

        path.close();
        return path;
    }

    // Gets a heart for the paths effect..........................................
    public Path getHeartForPathEffect(int radius) {
        // Builds a heart in a box fixed at left -20, top -20 that is 2*radius wide and radius
        // tall, using integer arithmetic. For radius 20 the box runs to (20, 0); the path starts
        // at (0,-15), curves through controls (-12,-20) and (-10,-4) down to the tip (0,0), then
        // back through (10,-4) and (12,-20) to (0,-15). The path is not closed.
        Path path = new Path();

        int left = -20;
        int top = -20;
        int right = left + radius * 2;
        int bottom = top + radius;
        path.moveTo((right - left) / 2 + left, (bottom - top) / 4 + top);
        path.cubicTo((right - left) / 5 + left, top,
                (right - left) / 4 + left, (bottom - top) * 4 / 5 + top,
                (right - left) / 2 + left, bottom);
        path.cubicTo((right - left) * 3 / 4 + left, (bottom - top) * 4 / 5 + top,
                (right - left) * 4 / 5 + left, top,
                (right - left) / 2 + left, (bottom - top) / 4 + top);

        return path;
    }

    public Path getPenForPathEffect(int width) {
        // Closed quadrilateral; with width 8, half is 4.0 and the corners are (2,-2), (4,0),
        // (-4,8) and (-6,6).
        Path path = new Path();
        float half = width / 2;

        path.moveTo(half / 2, -half / 2);
        path.lineTo(half, 0);
        path.lineTo(-half, 2 * half);

        path.lineTo(-3 * half / 2, 3 * half / 2);

        path.close();
        return path;
    }

    // Gets a path for points and circles...........................................
    private Path getPathForCircles(int width) {
        // Adds one circle of radius 3 per loop pass at a random point in the square from 0 to
        // half; the pass count follows the brush size, not width, so a brush size of 20 gives 5
        // circles.
        Path path = new Path();
        float half = width / 2;

        Log.i(TAG, DrawManger.currentBrushSize + "");

        for (int i = 0; i < DrawManger.currentBrushSize / 4; i++) {

            Log.i("p,", "aa");
            ArrayList test = MyScatterEngine(half);
            Log.i("p,", ((Point) test.get(0)).x + "");
            // The radius comes back as a boxed Float, so it is read through toString and
            // parseFloat.
            path.addCircle(((Point) test.get(0)).x, ((Point) test.get(0)).y, Float.parseFloat(test.get(1).toString()), Path.Direction.CCW);

            Log.i("p,", ((Point) test.get(0)).x + "");
        }
        // Clears the shared lists so they do not keep growing across calls.
        Radius.clear();
        points.clear();

        return path;
    }

    // Scatter engine: a random point with a fixed radius......................................
    private ArrayList MyScatterEngine(float xPadding) {
        // Picks x and y uniformly in [0, xPadding) and truncates them to int: xPadding 10 with a
        // random draw of 0.37 gives 3. Returns a two-element list holding the Point and the radius
        // 3, and also appends both to points and Radius.
        ArrayList arrayList = new ArrayList(500);
        Random gen = new Random();
        float radius = 3;

        float x = gen.nextFloat() * xPadding;
        float y = gen.nextFloat() * xPadding;

        if (points.size() != 0) {
            Point curPoint = new Point();

            curPoint.set((int) x, (int) y);
            arrayList.add(curPoint);
            arrayList.add(radius);
            points.add(curPoint);
            Radius.add(radius);
        } else {
            Point curPoint = new Point();
            curPoint.set((int) x, (int) y);
            arrayList.add(curPoint);
            arrayList.add(radius);
            points.add(curPoint);
            Radius.add(radius);
        }
        return arrayList;
    }

    public void setCurrentBrush(Brush currentBrush) {
        this.currentBrush = currentBrush;
    }

    /**
     * Stamps the bitmap unscaled at (left, top) straight onto mCanvas and keeps it, so a full
     * rebuild in onDraw repaints it under the history; note that the argument order is top, then
     * left. Needs initCanvas to have run.
     */
    public void setmBitmap(Bitmap bitmap, int top, int left) {
        bitmapTodraw = bitmap;
        this.top = top;
        this.left = left;
        if (bitmapTodraw != null) {
            mCanvas.drawBitmap(bitmapTodraw, new Rect(0, 0, bitmapTodraw.getWidth(), bitmapTodraw.getHeight()), new RectF(left, top, left + bitmapTodraw.getWidth(), top + bitmapTodraw.getHeight()), mBitmapPaint);
        }
        invalidate();
    }

    /**
     * Pairs the new entry with a Paint built from the current mode, drawer and DrawManger
     * settings.
     */
    private void updateHistory(Path newPath) {
        pathLists.add(newPath);
        Paint newPaint = createPaint();
        paintLists.add(newPaint);
    }


    private Path getCurrentPath() {
        return pathLists.get(pathLists.size() - 1);
    }

    private Paint getCurrentPaint() {
        return paintLists.get(paintLists.size() - 1);
    }

    /**
     * Only DRAW and ERASER start anything; in TEXT mode a touch-down creates no entry and does not
     * arm isDown.
     */
    private void onActionDown(MotionEvent event) {

        // create the temp bitmap if the view was inflated without one, or recreate it if it has
        // been recycled
        if (tempBitmap == null || tempBitmap.isRecycled()) {

            tempBitmap = Bitmap.createBitmap(DensityUtil.getWindowSize((Activity) getContext()).x, DensityUtil.getWindowSize((Activity) getContext()).x, Bitmap.Config.ARGB_8888);
            tempCanvas = new Canvas(tempBitmap);
        }

        mX = event.getX();
        mY = event.getY();
        switch (mode) {
            case DRAW:
            case ERASER:
                if (drawer == Drawer.QUADRATIC_BEZIER || drawer == Drawer.QUBIC_BEZIER) {
                    // The first tap of a bezier opens a new path at the finger and records the
                    // start point. The start point then stays until setDrawer resets it, so each
                    // later touch-down only moves the control point and arms isDown.
                    if (startX == 0 && startY == 0) {
                        updateHistory(createPath(event));
                    } else {
                        controlX = event.getX();
                        controlY = event.getY();

                        isDown = true;
                    }
                } else {
                    // Shapes are created with only a start point; onActionMove and onActionUp
                    // supply the end point.
                    startX = event.getX();
                    startY = event.getY();
                    if (drawer == Drawer.LINE) {
                        Line line = new Line(startX, startY);

                        updateHistory(line);
                    } else if (drawer == Drawer.ELLIPSE) {
                        Oval oval = new Oval(startX, startY);

                        updateHistory(oval);
                    } else if (drawer == Drawer.TRIANGLE) {
                        Triangle triangle = new Triangle(startX, startY);

                        updateHistory(triangle);
                    } else if (drawer == Drawer.RECTANGLE) {
                        Rectangle rect = new Rectangle(startX, startY);

                        updateHistory(rect);
                    } else if (drawer == Drawer.STAR) {
                        Star rect = new Star(startX, startY);

                        updateHistory(rect);
                    } else if (drawer == Drawer.FILLER) {
                        FirebaseLogger.logEditorEvent(context,"fill_draw");
                        Flood rect = new Flood(startX, startY);

                        updateHistory(rect);
                        // A fill has nothing to track on move, so a full rebuild runs at once and
                        // performs the flood fill.
                        invalidationMode = 2;
                        invalidate();
                    } else if (drawer == Drawer.BRUSH) {
                        BrushBitmap rect;
                        // Each case hands the start point to the matching BrushCreator factory;
                        // any value not listed falls back to the pen brush.
                        switch (brush) {
                            case PEN:
                                rect = BrushCreator.createPen(context,startX, startY);
                                break;
                            case PENCIL:
                                rect = BrushCreator.createPencil(context,startX, startY);
                                break;
                            case BLUR:
                                rect = BrushCreator.createBlur(context,startX, startY);
                                break;
                            case BUBBLES:
                                rect = BrushCreator.createBubbles(context,startX, startY);
                                break;
                            case POINTS:
                                rect = BrushCreator.createPoints(context,startX, startY);
                                break;
                            case HAIR:
                                rect = BrushCreator.createHair(context,startX, startY);
                                break;
                            case WATER:
                                rect = BrushCreator.createWater(context,startX, startY);
                                break;
                            default:
                                rect = BrushCreator.createPen(context,startX, startY);
                                break;
                        }

                        updateHistory(rect);
                    }
                    else {
                        // PEN, and any drawer without its own branch here such as CIRCLE, gets a
                        // plain Path starting at the finger.
                        updateHistory(createPath(event));
                    }

                    // Arms onActionMove; for bezier drawers this only happens on the second
                    // touch-down.
                    isDown = true;

                }
                break;
        }
    }

    /**
     * Extends or reshapes the entry created by the last touch-down; nothing happens unless isDown
     * was set there.
     */
    private void onActionMove(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mX);
        Log.i(TAG, "MOving");


        switch (mode) {
            case DRAW:
                if (drawer == Drawer.QUADRATIC_BEZIER || drawer == Drawer.QUBIC_BEZIER) {
                    if (isDown) {
                        // The curve is rebuilt from scratch on every move: start point, fixed
                        // control point, current finger position.
                        Path path = getCurrentPath();
                        path.reset();
                        path.moveTo(startX, startY);
                        path.quadTo(controlX, controlY, x, y);
                    }
                } else {
                    if (isDown) {
                        Path path = getCurrentPath();
                        Paint paint = getCurrentPaint();
                        switch (drawer) {
                            case PEN:
                                // Smooths the stroke by using the previous point as control and
                                // the midpoint as end: from (10,10) to (20,30) this adds
                                // quadTo(10,10, 15,20).
                                path.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                                mX = x;
                                mY = y;
                                invalidationMode = 1;
                                invalidate();
                                break;
                            // shapes
                            case LINE:
                            case TRIANGLE:
                            case RECTANGLE:
                            case STAR:
                            case ELLIPSE:
                                // The cast holds because onActionDown created a Shape subtype for
                                // each of these drawers; mode 1 previews it on tempBitmap without
                                // touching mBitmap.
                                Shape shape = (Shape) path;
                                mX = x;
                                mY = y;
                                shape.setEndY(mY);
                                shape.setEndX(mX);
                                invalidationMode = 1;
                                invalidate();
                                break;
                            case BRUSH:
                                path.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                                mX = x;
                                mY = y;
                                BrushBitmap shape2 = (BrushBitmap) path;
                                try {
                                    // The brush stamps directly onto mBitmap during the move;
                                    // exceptions from the brush are swallowed so one bad segment
                                    // does not end the gesture.
                                    shape2.draw(mCanvas, paint, lastLength, false);
                                } catch (Exception e) {

                                }
                                lastLength = shape2.getPathLength();
                                Log.i(TAG, lastLength + " ");
                                // Mode 3 only composites mBitmap for brushes, because the stamp is
                                // already on it.
                                invalidationMode = 3;
                                invalidate();
                                break;
                        }
                    }
                }

                break;
            case ERASER:
                if (drawer == Drawer.QUADRATIC_BEZIER || drawer == Drawer.QUBIC_BEZIER) {
                    if (isDown) {
                        Path path = getCurrentPath();
                        path.reset();

                        path.moveTo(startX, startY);
                        path.quadTo(controlX, controlY, x, y);
                    }
                } else {
                    if (isDown) {
                        Path path = getCurrentPath();
                        switch (drawer) {
                            case PEN:
                                // The eraser path is re-stroked onto mBitmap with its CLEAR paint
                                // on every move, so pixels disappear live.
                                path.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);

                                mX = x;
                                mY = y;
                                invalidationMode = 3;
                                invalidate();
                                break;
                        }
                    }
                }
                break;
        }
    }

    /**
     * Branches on drawer alone, not mode, and finishes the last entry. PEN goes through mode 6 and
     * then 7 to commit, shapes trigger a full rebuild, and brushes make a final stamp and go
     * through mode 5 and then 7. Other drawers, such as FILLER and the beziers, only clear isDown.
     */
    private void onActionUp(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        Path path = getCurrentPath();
        Paint paint = getCurrentPaint();

        switch (drawer) {
            case PEN:
                FirebaseLogger.logEditorEvent(context,"free_draw");
                path.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                mX = x;
                mY = y;
                invalidationMode = 6;
                invalidate();
                break;
            // shapes
            case LINE:
            case TRIANGLE:
            case RECTANGLE:
            case STAR:
            case ELLIPSE:
                Shape shape = (Shape) path;
                // The event name comes from the entry's runtime class, so an Oval logs Oval_draw.
                FirebaseLogger.logEditorEvent(context, path.getClass().getSimpleName()+"_draw");
                mX = x;
                mY = y;
                shape.setEndY(mY);
                shape.setEndX(mX);
                invalidationMode = 2;
                invalidate();
                break;

            case BRUSH:
                Log.i(TAG, "Brush action up");
                FirebaseLogger.logEditorEvent(context,"free_draw");
                path.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                mX = x;
                mY = y;
                BrushBitmap shape2 = (BrushBitmap) path;
                // The closing stamp passes true where moves pass false, and unlike the move step
                // it is not wrapped in a try.
                shape2.draw(mCanvas, paint, lastLength, true);
                lastLength = shape2.getPathLength();
                invalidationMode = 5;
                invalidate();
        }

        // Disarms moves until the next touch-down sets isDown again.
        if (isDown) {
            isDown = false;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        initCanvas();
    }

    public void initCanvas() {

        // The size comes from the window width on both axes, not from the view's own width and
        // height.
        mBitmap = Bitmap.createBitmap(DensityUtil.getWindowSize((Activity) getContext()).x, DensityUtil.getWindowSize((Activity) getContext()).x, Bitmap.Config.ARGB_8888);

        mCanvas = new Canvas(mBitmap);

        mCanvas.drawColor(Color.TRANSPARENT);

    }

    /**
     * Leaves invalidationMode as it is, so the next frame repeats whatever pass ran last with the
     * white wash added.
     */
    public void drawSemiTransparent() {

        isDrawing = true;
        invalidate();
    }

    public void drawTransparent() {
        isDrawing = false;
        // A full rebuild is needed because the wash was drawn onto the view's canvas, and the
        // rebuild repaints everything without it.
        invalidationMode = 2;
        invalidate();
    }

    /**
     * Each recycle sits in its own try, so a null or failing bitmap does not stop the others.
     * tempBitmap is recreated on the next touch-down, but mBitmap only when initCanvas runs again.
     */
    public void recycleBitmaps() {
        try {
            mBitmap.recycle();
        } catch (Exception e) {

        }

        try {
            bitmapTodraw.recycle();
        } catch (Exception e) {

        }

        try {
            tempBitmap.recycle();
        } catch (Exception e) {

        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        this.canvas = canvas;

        Log.i(TAG, invalidationMode + " inv");
        super.onDraw(canvas);
        if (isDrawing)
            canvas.drawColor(Color.argb(150, 255, 255, 255));
        // Full rebuild: wipe mBitmap, redraw the placed image, then replay every history entry in
        // order, so each fill sees the pixels drawn by the entries before it.
        if (invalidationMode == 2) {

            Paint paint = new Paint();
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

            mCanvas.drawRect(0, 0, mBitmap.getWidth(), mBitmap.getHeight(), paint);

            // here we draw the colored image.
            if (bitmapTodraw != null) {
                mCanvas.drawBitmap(bitmapTodraw, new Rect(0, 0, bitmapTodraw.getWidth(), bitmapTodraw.getHeight()), new RectF(left, top, left + bitmapTodraw.getWidth(), top + bitmapTodraw.getHeight()), mBitmapPaint);
            }

            for (int i = 0; i < pathLists.size(); i++) {

                Path path = pathLists.get(i);
                Paint paint2 = paintLists.get(i);

                try {
                    if (mCanvas != null) {
                        // Entries are dispatched by runtime type; each sits in its own try, so a
                        // failing entry is skipped and the rest still draw.
                        if (pathLists.get(i) instanceof BrushBitmap) {
                            BrushBitmap shape2 = (BrushBitmap) pathLists.get(i);
                            shape2.draw(mCanvas, paint2);
                        } else if (pathLists.get(i) instanceof Shape) {
                            Shape shape2 = (Shape) pathLists.get(i);
                            shape2.draw(mCanvas, paint2);
                        } else if (pathLists.get(i) instanceof Flood) {
                            Flood flood = (Flood) pathLists.get(i);
                            // Flood-fills mBitmap from the entry's start point with its paint
                            // colour, passing 100 to the native fill.
                            JniBitmap.floodFill(mBitmap, (int) flood.getStartX(), (int) flood.getStartY(), paint2.getColor(), 100);
                        } else
                            mCanvas.drawPath(path, paint2);
                    }
                } catch (Exception e) {

                }
            }

            if (mBitmap != null) {
                canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);

            }
            if (tempBitmap != null) {
                // Reuses the CLEAR paint to wipe the preview layer, since the picture now holds
                // everything.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                tempCanvas.drawRect(0, 0, tempCanvas.getWidth(), tempCanvas.getHeight(), paint);
            }
        } else if (invalidationMode == 1) {

            // Preview pass: wipe tempBitmap, draw only the last entry on it, then show mBitmap
            // with the preview over it, so a shape can be redrawn on each move without touching
            // mBitmap.
            try {
                Paint paint = new Paint();
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

                tempCanvas.drawRect(0, 0, tempCanvas.getWidth(), tempCanvas.getHeight(), paint);
                Paint paint2 = paintLists.get(pathLists.size() - 1);
                Path path = pathLists.get(pathLists.size() - 1);
                if (path instanceof Shape) {
                    Shape shape = (Shape) path;
                    shape.draw(tempCanvas, paint2);
                    Log.i(TAG, "shape");
                } else if (path instanceof Flood) {
                    // floods are only drawn on a full redraw
                } else {
                    tempCanvas.drawPath(path, paint2);
                }
            } catch (Exception e) {

            }

            if (mBitmap != null) {
                canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
            }

            canvas.drawBitmap(tempBitmap, 0, 0, mBitmapPaint);
        } else if (invalidationMode == 3) {
            // Strokes the last path onto mBitmap itself; for the eraser this is what removes
            // pixels.
            Path path = getCurrentPath();
            Paint paint2 = paintLists.get(pathLists.size() - 1);
            // a brush has already stamped its texture on the bitmap; only a pen path is stroked
            if (!(path instanceof BrushBitmap)) {
                mCanvas.drawPath(path, paint2);
            }
            if (mBitmap != null) {
                canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
            }
        } else if (invalidationMode == 4) {
            // Only composites the two layers and draws nothing new.
            Log.i(TAG, "4444");
            if (mBitmap != null) {
                canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
            }
            canvas.drawBitmap(tempBitmap, 0, 0, mBitmapPaint);
            Log.i(TAG, "1222");
        } else if (invalidationMode == 5) {
            Log.i(TAG, "5555");
            if (mBitmap != null) {
                canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
            }
            canvas.drawBitmap(tempBitmap, 0, 0, mBitmapPaint);
            // Shows the current layers for this frame; the commit happens on the invalidate queued
            // here.
            invalidationMode = 7; // goto the last mode so that we draw permanently.
            invalidate();
            Log.i(TAG, "1222");

        } else if (invalidationMode == 6) {
            Path path = getCurrentPath();
            Paint paint = getCurrentPaint();
            // Shows the finished pen stroke on the preview layer for one frame before mode 7
            // writes it to mBitmap.
            tempCanvas.drawPath(path, paint);
            if (mBitmap != null) {
                canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
            }
            canvas.drawBitmap(tempBitmap, 0, 0, mBitmapPaint);
            invalidationMode = 7; // goto the last mode so that we draw permanently.
            invalidate();
            Log.i(TAG, "1222");

        } else if (invalidationMode == 7) {
            // Commit pass: draws only the last history entry onto mBitmap, then wipes tempBitmap;
            // invalidationMode stays 7 afterwards.
            Path path = pathLists.get(pathLists.size() - 1);
            Paint paint = paintLists.get(paintLists.size() - 1);
            if (mCanvas != null) {
                try {
                    if (path instanceof BrushBitmap) {
                        BrushBitmap shape2 = (BrushBitmap) path;
                        shape2.draw(mCanvas, paint);
                    } else if (path instanceof Shape) {
                        Shape shape2 = (Shape) path;
                        shape2.draw(mCanvas, paint);
                    } else if (path instanceof Flood) {
                        Flood flood = (Flood) path;
                        JniBitmap.floodFill(mBitmap, (int) flood.getStartX(), (int) flood.getStartY(), paint.getColor(), 100);
                    } else
                        mCanvas.drawPath(path, paint);
                } catch (Exception e) {

                }
            }
            if (mBitmap != null) {
                canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
            }
            if (tempBitmap != null) {
                Paint paint2 = new Paint();
                paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                tempCanvas.drawRect(0, 0, tempCanvas.getWidth(), tempCanvas.getHeight(), paint2);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (shouldDraw) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    onActionDown(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    onActionMove(event);
                    break;
                case MotionEvent.ACTION_UP:
                    onActionUp(event);
                    break;
            }
            return true;
        } else {
            return false;
        }
    }

    // GETTERs n Setters...............
    public Mode getMode() {
        return mode;
    }

    /**
     * Only entries created after this call pick up the new mode, because createPaint reads it when
     * each Paint is made.
     */
    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Drawer getDrawer() {
        return drawer;
    }

    public void setDrawer(Drawer drawer) {
        this.drawer = drawer;
        // a bezier drawn next starts afresh, not from the last stroke's start point
        startX = 0;
        startY = 0;
    }

    public void setBrush(Brush brush) {
        this.brush = brush;
    }

    public Brush getBrush() {
        return brush;
    }

    /**
     * TEXT is accepted here but creates no history entry in onActionDown.
     */
    public enum Mode {
        DRAW, TEXT, ERASER
    }

    public enum Drawer {
        /**
         * CIRCLE has no branch of its own: it gets a plain Path on touch-down, and onActionMove
         * has no case to extend it.
         */
        PEN, LINE, RECTANGLE, CIRCLE, ELLIPSE, STAR, FILLER, TRIANGLE, QUADRATIC_BEZIER, BRUSH, QUBIC_BEZIER
    }

    public enum Brush {
        PEN, BLUR, POINTS, PENCIL, BUBBLES, WATER, HAIR
    }

    public Bitmap getBitmap() {
        // Turning the cache off and on again drops any stale cache, so getDrawingCache renders the
        // view as it is now, including the white wash if isDrawing is set.
        this.setDrawingCacheEnabled(false);
        this.setDrawingCacheEnabled(true);
        return Bitmap.createBitmap(this.getDrawingCache());
    }

}
