/*
 * Shows a drawing-options dialog where the user picks a stroke colour, one of eight shapes and a
 * width, then reports the confirmed choice through DismissListener. open() inflates pick_a_color,
 * fills a palette grid from ColorsList and one row of recent colours read from the "history"
 * SharedPreferences, wires the click listeners, restores the last confirmed selection by
 * simulating clicks, and places the window at the anchor view. Selections go through colorClick
 * and shapeClick, which redraw the selection borders and ask RequestPreviewListner for a preview
 * bitmap through LinePreview. Colours from the AmbilWarna picker or the eyedropper enter
 * addNewColor, which shifts the history and saves it. The preview listener must be set before
 * open(), because the default selections already request a preview.
 */
package com.example.hadi.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import java.util.ArrayList;

import yuku.ambilwarna.AmbilWarnaDialog;

public class DrawingOptions  {

    public final static String TAG = DrawingOptions.class.getSimpleName();

    private AlertDialog pickDialog;
    private Context context;
    private SeekBar seekbar;
    /**
     * Colour currently selected in the dialog; 0 means nothing is selected, so OK and dismiss only
     * show a toast.
     */
    private int choosedColor;
    /**
     * Holds a view id, not a colour: the palette or history cell last clicked, found again later
     * with findViewById and clicked.
     */
    private int lastPickedColor;
    /**
     * Numeric tag (1 to 8) of the selected shape view; 8 switches the dialog into its colourless
     * mode.
     */
    private int lastPickedShape;
    private int lastPickedShapeID;
    /**
     * The *Confirmed fields are copied from the live selection only when OK or dismiss commits it,
     * and open() uses them to restore that selection.
     */
    private int lastPickedColorConfirmed;
    private int lastPickedCShapeConfirmed;
    private int lastPickedCShapeConfirmedID;
    int lastPickedBrush;
    int lastPickedBrushID;
    private int seekbarValueConfirmed;
    /**
     * Last committed colour; when non-zero, open() re-clicks lastPickedColor so the dialog reopens
     * with that cell selected.
     */
    private int currentColor;

    /**
     * Last touch coordinates inside the sampled view, read by EyeDropper when it samples the
     * drawing-cache bitmap.
     */
    private int x;
    private int y;
    /**
     * Number of filled history cells, capped at nbOfColumn by addNewColor; open() resets it and
     * recounts the non-zero saved entries.
     */
    private int nbSavedColors;
    private int nbOfColumn;
    private int nbOfRows;
    private int nbOfHistoryRows;

    /**
     * Last colour sampled by the eyedropper; 0 is treated as no sample.
     */
    private int pixel;

    private ArrayList<String> listOfColors;
    private ArrayList<ImageView> colors = new ArrayList<>();
    private ArrayList<ImageView> history = new ArrayList<>();
    private ArrayList<ImageView> shapes = new ArrayList<>();
    private ArrayList<ImageView> brushes = new ArrayList<>();
    /**
     * Container that receives every palette row after the first, plus the history row; shape 8
     * dims it to half alpha.
     */
    private LinearLayout llc;
    private ImageView Pick;
    private ImageView eyeDropper;
    private ImageView mImageView;

    /**
     * Set when the eyedropper button is tapped and cleared when EyeDropper handles ACTION_UP.
     */
    public boolean eyeDropperActivated=false;

    private  SharedPreferences.Editor colorEditor;
    private OnColorChange coloChanged;
    private DismissListener dismissListener;
    private EyeDropperPicked eyeDropperPicked;
    private View openDrawingOptions;
    private View alertLayout;
    private RelativeLayout drawingLayout;
    RequestPreviewListner requestPreviewListner;
    /**
     * defaultSize becomes the starting stroke width; a value of 0 is replaced by 50 in open().
     */
    public DrawingOptions(Context context,View OpenDrawingOptions,RelativeLayout RL,int defaultSize){
        this.context=context;
        this.openDrawingOptions=OpenDrawingOptions;
        this.drawingLayout=RL;
        currentColor=0;
        choosedColor=0;
        lastPickedColor=0;
        lastPickedCShapeConfirmedID=0;
        seekbarValueConfirmed=defaultSize;
        nbOfColumn=7;
        // Always evaluates to 1 (7 / 7), so a single history row of nbOfColumn cells is built.
        nbOfHistoryRows=(nbOfColumn)/nbOfColumn;
        //Initializing the colors inside the ColorsList file
        ColorsList color = new ColorsList();
        listOfColors = color.ListOfColors();
        // The first row holds only nbOfColumn-2 cells and each later row holds nbOfColumn. With 20
        // colours: (21 / 7) + 1 = 4 rows, giving 5 + 7 + 7 + 7 = 26 cells for the 20 colours.
        nbOfRows = ((listOfColors.size()+1) / nbOfColumn)+1;

    }




    /**
     * Can be called repeatedly: each call inflates a fresh layout, rebuilds all cell views, clears
     * the old view lists and re-binds them. It always returns 0.
     */
    public int open() {
        nbSavedColors=0;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Open a dialogue.
        AlertDialog.Builder alert = new AlertDialog.Builder(context );

        // Inflate and set the layout for the dialog. Pass null as the parent view because the
        // framework has a better understanding of it in situ and will inflate the view accordingly.

        alertLayout = inflater.inflate( R.layout.pick_a_color, null);

        alert.setView(alertLayout);
        mImageView = (ImageView) alertLayout.findViewById(R.id.line_preview);
        Drawable background = mImageView.getBackground().mutate();
        // Fades only the preview's background: mutated, since all white backgrounds share one
        // state. The preview bitmap itself is set later by LinePreview.
        background.setAlpha(80);

        // Create a layout and add some color views to fill it with.

        int k = 0, m = 0;

        // lay_1 holds the first, shorter palette row; every other row is added to llc.
        llc = (LinearLayout) alertLayout.findViewById(R.id.layC);
        LinearLayout lay1 = (LinearLayout) alertLayout.findViewById(R.id.lay_1);

        for (int i = 0; i < nbOfRows; i++) {
            // The first row leaves two columns free, so it gets nbOfColumn-2 cells.
            if (i == 0) {
                for (int j = 0; j < nbOfColumn-2; j++) {
                    RelativeLayout colorWeight=new RelativeLayout(context.getApplicationContext());
                    LinearLayout.LayoutParams relativeLayoutParam = new LinearLayout.LayoutParams( 0,ViewGroup.LayoutParams.WRAP_CONTENT);
                    relativeLayoutParam.weight=1;

                    ImageView colorImage=new ImageView(context.getApplicationContext());
                    // The id comes from a resource named "color"+k, so the loop at the later
                    // findViewById step can find this view again; a missing resource name yields
                    // id 0.
                    colorImage.setId(context.getResources().getIdentifier("color"+Integer.toString(k), "id", context.getPackageName()));
                    RelativeLayout.LayoutParams imageParam=new RelativeLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            35, context.getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            35, context.getResources().getDisplayMetrics()));
                    imageParam.setMargins(0,(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            10, context.getResources().getDisplayMetrics()),0,0);
                    imageParam.addRule(RelativeLayout.CENTER_IN_PARENT);
                    colorImage.setLayoutParams(imageParam);
                    colorImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    colorWeight.addView(colorImage);

                    // Unlike the later rows there is no else branch here, so first-row cells
                    // beyond the list stay visible but have no colour or listener.
                    if (k<listOfColors.size()) {
                        colorImage.setBackgroundColor(Color.parseColor(listOfColors.get(k)));
                        colorWeight.setVisibility(View.VISIBLE);

                    }
                    lay1.addView(colorWeight,relativeLayoutParam);
                    k++;
                }
            } else {
                LinearLayout layN = new LinearLayout(context.getApplicationContext());
                layN.setOrientation(LinearLayout.HORIZONTAL);
                for (int j = 0; j < nbOfColumn; j++) {
                    RelativeLayout colorWeight=new RelativeLayout(context.getApplicationContext());
                    LinearLayout.LayoutParams relativeLayoutParam = new LinearLayout.LayoutParams( 0,ViewGroup.LayoutParams.WRAP_CONTENT);
                    relativeLayoutParam.weight=1;

                    ImageView colorImage=new ImageView(context.getApplicationContext());
                    colorImage.setId(context.getResources().getIdentifier("color"+Integer.toString(k), "id", context.getPackageName()));
                    RelativeLayout.LayoutParams imageParam=new RelativeLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            35, context.getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            35, context.getResources().getDisplayMetrics()));
                    imageParam.setMargins(0,(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            10, context.getResources().getDisplayMetrics()),0,0);
                    imageParam.addRule(RelativeLayout.CENTER_IN_PARENT);

                    if (k < listOfColors.size()) {
                        colorImage.setBackgroundColor(Color.parseColor(listOfColors.get(k)));
                        colorWeight.setVisibility(View.VISIBLE);

                    }else {
                        // Cells past the end of the colour list keep their space in the weighted
                        // row but are hidden.
                        colorWeight.setVisibility(View.INVISIBLE);
                    }
                    colorImage.setLayoutParams(imageParam);
                    colorImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    colorWeight.addView(colorImage);
                    layN.addView(colorWeight,relativeLayoutParam);
                    k++;
                }
                llc.addView(layN);

            }

        }




        for (int i = 0; i < nbOfHistoryRows; i++) {
            LinearLayout layN = new LinearLayout(context.getApplicationContext());
            layN.setOrientation(LinearLayout.HORIZONTAL);
            for (int j = 0; j < nbOfColumn; j++) {
                RelativeLayout colorWeight=new RelativeLayout(context.getApplicationContext());
                LinearLayout.LayoutParams relativeLayoutParam = new LinearLayout.LayoutParams( 0,ViewGroup.LayoutParams.WRAP_CONTENT);
                relativeLayoutParam.weight=1;
                ImageView colorImage=new ImageView(context.getApplicationContext());
                ImageView colorImageInside=new ImageView(context.getApplicationContext());
                // Each history cell stacks two views of the same size: "hist"+m shows the saved
                // colour as its background, and "historyInside"+m shows a checkered pattern
                // underneath.
                colorImage.setId(context.getResources().getIdentifier("hist"+Integer.toString(m), "id", context.getPackageName()));
                colorImageInside.setId(context.getResources().getIdentifier("historyInside"+Integer.toString(m), "id", context.getPackageName()));
                RelativeLayout.LayoutParams imageParam=new RelativeLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        35, context.getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        35, context.getResources().getDisplayMetrics()));
                imageParam.setMargins(0,(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        10, context.getResources().getDisplayMetrics()),0,0);
                imageParam.addRule(RelativeLayout.CENTER_IN_PARENT);
                colorImage.setLayoutParams(imageParam);
                // Both images share one LayoutParams object, so they overlap exactly, centred in
                // the cell.
                colorImageInside.setLayoutParams(imageParam);
                colorImage.setScaleType(ImageView.ScaleType.FIT_XY);
                colorImage.setImageResource(R.drawable.image_border);
                colorWeight.addView(colorImage);
                // The checkered view is added last and starts on top; the bringToFront call during
                // binding lifts the colour view above it, so a translucent colour shows the
                // checkers through it.
                colorImageInside.setImageResource(R.drawable.ambilwarna_alphacheckered_tiled);
                colorImageInside.setScaleType(ImageView.ScaleType.FIT_XY);
                colorWeight.addView(colorImageInside);
                layN.addView(colorWeight,relativeLayoutParam);
                m++;
            }
            llc.addView(layN);

        }
        // Confirm the current selection when the dialog is dismissed.
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // OK, an outside tap and dismiss() from EyeDropper all end here, so any of them
                // commits the live selection as long as a colour is chosen.
                if(choosedColor!=0){
                    currentColor=choosedColor;
                    lastPickedCShapeConfirmed=lastPickedShape;
                    lastPickedCShapeConfirmedID=lastPickedShapeID;
                    seekbarValueConfirmed=seekbar.getProgress();
                    lastPickedColorConfirmed=lastPickedColor;
                    // Passes the colour, the shape tag, the width, the brush number and the
                    // drawable of the selected shape view to the host.
                    dismissListener.trigger(currentColor,lastPickedCShapeConfirmed,seekbarValueConfirmed,lastPickedBrush,((ImageView)alertLayout.findViewById(lastPickedShapeID)).getDrawable());
                }
                else{
                    Toast.makeText(context,"you didn't choose any color", Toast.LENGTH_SHORT).show();
                }
            }
        });

        alert.setCancelable(false);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Commits the live selection just as the dismiss listener does.
                if(choosedColor!=0){
                    currentColor=choosedColor;
                    lastPickedCShapeConfirmed=lastPickedShape;
                    lastPickedCShapeConfirmedID=lastPickedShapeID;
                    seekbarValueConfirmed=seekbar.getProgress();
                    lastPickedColorConfirmed=lastPickedColor;
                    dismissListener.trigger(currentColor,lastPickedCShapeConfirmed,seekbarValueConfirmed,lastPickedBrush,((ImageView)alertLayout.findViewById(lastPickedShapeID)).getDrawable());
                }
                else{
                    Toast.makeText(context,"you didn't choose any color", Toast.LENGTH_SHORT).show();
                }

            }
        });

        Pick=(ImageView)alertLayout.findViewById(R.id.moreColors);
        eyeDropper=(ImageView)alertLayout.findViewById(R.id.eyeDropper);

        // The lists still reference views from the previous inflation, so they are emptied before
        // being bound to the new layout.
        colors.clear();
        history.clear();
        shapes.clear();
        brushes.clear();
        seekbar=(SeekBar)alertLayout.findViewById(R.id.frequency_slider);
        // A width of 0 means no size was given, so 50 is used instead.
        if(seekbarValueConfirmed==0)
            seekbarValueConfirmed =50;


        // Only as many cells as there are colours get a listener; extra grid cells stay inert.
        for (int i = 0; i < (listOfColors.size()); i++) {
            colors.add((ImageView)alertLayout.findViewById(context.getResources().getIdentifier("color"+Integer.toString(i), "id", context.getPackageName())));
            colors.get(i).setOnClickListener(ocl);
            colors.get(i).setImageResource(R.drawable.image_border);
        }
        for(int j=0;j< nbOfColumn *nbOfHistoryRows;j++){
            history.add((ImageView)alertLayout.findViewById(context.getResources().getIdentifier("hist"+Integer.toString(j), "id", context.getPackageName())));
            history.get(j).bringToFront();
            history.get(j).setImageResource(R.drawable.image_border);
        }
        // Exactly eight shape views with ids shape0 to shape7; each one's tag must parse as its
        // 1-based number for shapeClick.
        for (int g=0;g<8;g++){
            shapes.add((ImageView)alertLayout.findViewById(context.getResources().getIdentifier("shape"+Integer.toString(g), "id", context.getPackageName())));
            shapes.get(g).setOnClickListener(oclShape);
        }
        // On first use, with nothing confirmed yet, the first palette colour is selected. This
        // calls LinePreview, so the preview listener must already be set.
        if (lastPickedColorConfirmed==0) {
            colorClick(colors.get(0));
            lastPickedColor=colors.get(0).getId();
       }
        // Likewise, on first use the first shape is selected.
        if (lastPickedCShapeConfirmedID==0) {
            shapeClick(shapes.get(0));
        }
        if (lastPickedBrushID==0) {
        }



        // Width below 10 is pushed back to 10. For example, dragging to 4 calls setProgress(10),
        // which re-enters this listener with 10 and redraws the preview at that width.
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                final int MIN=10;
                if(progress<MIN) {
                    seekbar.setProgress(MIN);
                    LinePreview(choosedColor,MIN);

                }
                else {
                    LinePreview(choosedColor,progress);
                }
                }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


        //The colors stored in the shared preferences
        SharedPreferences colorHistory = context.getSharedPreferences("history", Context.MODE_PRIVATE);
        // The editor is kept so that addNewColor can write the shifted history through it.
        colorEditor = colorHistory.edit();
        colorEditor.apply();
        // A saved 0 means an empty slot. Only non-zero entries are counted in nbSavedColors and
        // made clickable, so a saved fully transparent colour looks empty.
        for(int i=0;i<history.size();i++){
            history.get(i).setBackgroundColor(colorHistory.getInt("hist"+Integer.toString(i), 0));
            if(colorHistory.getInt("hist"+Integer.toString(i), 0)!=0){
                nbSavedColors++;
                history.get(i).setOnClickListener(ocl);}
        }

        Pick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialog(true);
            }
        });

        pickDialog=alert.create();
        pickDialog.setCancelable(false);
        // An outside tap closes the dialog, which runs the dismiss listener and so commits the
        // selection just as OK does.
        pickDialog.setCanceledOnTouchOutside(true);
        eyeDropper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eyeDropper(openDrawingOptions,drawingLayout);
                // hide() keeps the dialog and its views alive and does not fire the dismiss
                // listener, so nothing is committed while the eyedropper runs.
                pickDialog.hide();
            }
        });

        // Restores the committed selection by simulating clicks: colour first, then shape (whose
        // non-colourless branch re-clicks the colour), then brush, and finally the width. Setting
        // the width fires the seekbar listener and redraws the preview.
        if(currentColor!=0){
            ((ImageView)alertLayout.findViewById(lastPickedColor)).performClick();
         }
        if(lastPickedCShapeConfirmedID!=0){
            ((ImageView)alertLayout.findViewById(lastPickedCShapeConfirmedID)).performClick();
        }
        Log.i(TAG, ""+lastPickedBrushID);
        if(lastPickedBrushID!=0) {
            ((ImageView) alertLayout.findViewById(lastPickedBrushID)).performClick();

        }
        if(seekbarValueConfirmed !=0)
            seekbar.setProgress(seekbarValueConfirmed);

        // The window size and position are set after show().
        pickDialog.show();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Window window=pickDialog.getWindow();
            if(window!=null) {
                window.setBackgroundDrawableResource(R.drawable.ccdialog_bg);
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.dimAmount=0.0f;
                lp.gravity = Gravity.TOP | Gravity.LEFT;
                int coord[] = {0, 0};
                openDrawingOptions.getLocationOnScreen(coord);
                // The dialog's top edge starts at the vertical middle of the anchor: an anchor at
                // screen y 200 with height 80 gives lp.y = 240. dimAmount 0 keeps the drawing
                // behind fully visible.
                lp.y = coord[1] + (openDrawingOptions.getHeight() / 2);
                // Elevation is cleared only in this branch (LOLLIPOP_MR1 and above); the other
                // branch is otherwise the same.
                window.setElevation(0);
                window.setAttributes(lp);
            }
        }else {
            Window window=pickDialog.getWindow();
            if(window!=null) {
                pickDialog.setCancelable(false);
                window.setBackgroundDrawableResource(R.drawable.ccdialog_bg);
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.gravity = Gravity.TOP | Gravity.LEFT;
                int coord[] = {0, 0};
                openDrawingOptions.getLocationOnScreen(coord);
                lp.y = coord[1] + (openDrawingOptions.getHeight() / 2);
                lp.dimAmount=0.0f;
                window.setAttributes(lp);
            }

        }

        return 0;
    }

    //When user clicks on the more colors button
    private void openDialog( boolean supportsAlpha) {
        // Opens the AmbilWarna picker seeded with the current colour. On OK the colour goes
        // through addNewColor, which re-shows the options dialog; on cancel the options dialog is
        // simply shown again.
        AmbilWarnaDialog dialog = new AmbilWarnaDialog(context, choosedColor, supportsAlpha, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onCancel(AmbilWarnaDialog dialog) {
                pickDialog.show();
            }

            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                addNewColor(color);
                dialog.getDialog().dismiss();

            }
        });
        dialog.show();
        Window window = dialog.getDialog().getWindow();
        assert window != null;
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1){
            window.setElevation(0);
        }
        // Not cancelable and with its negative button hidden, the picker is left through OK.
        dialog.getDialog().setCancelable(false);
        dialog.getDialog().getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.INVISIBLE);



        window.setBackgroundDrawableResource(R.drawable.dialog_bg);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount=0.0f;
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        int coord[] = {0, 0};
        openDrawingOptions.getLocationOnScreen(coord);
        // Same anchoring as the options dialog: the picker's top starts at the middle of the
        // anchor view.
        lp.y = coord[1] + (openDrawingOptions.getHeight() /2 );
        window.setAttributes(lp);
        // Hidden, not dismissed, so the options dialog's dismiss listener does not commit anything
        // while the picker is open.
        pickDialog.hide();}


    //=====================================EYEDROPPER===========================================//
    public void EyeDropper(MotionEvent event, View mainFrame) {
        // Rebuilds the drawing cache on every touch event so that the bitmap matches the current
        // drawing.
        mainFrame.setDrawingCacheEnabled(true);
        mainFrame.buildDrawingCache();
        Bitmap bm = mainFrame.getDrawingCache();
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            x = (int)event.getX();
            y = (int)event.getY();
            // Flag 0 marks a live preview. The pixel sent is the one sampled at the end of the
            // previous event, because sampling happens last in this method.
            coloChanged.trigger(pixel,0);

        }if(event.getAction() == MotionEvent.ACTION_MOVE){
            x = (int)event.getX();
            y = (int)event.getY();
            coloChanged.trigger(pixel,0);

        }
        // On lift, a non-zero sample becomes the newest history colour and the selected colour.
        // dismiss() then runs the dismiss listener, which commits it, and coloChanged is told with
        // flag 1. A zero sample just brings the options dialog back.
        if(event.getAction() == MotionEvent.ACTION_UP){
            if(pixel!=0) {
                currentColor = pixel;
                addNewColor(pixel);
                pickDialog.dismiss();
                coloChanged.trigger(pixel,1);

            } else {
                pickDialog.show();
            }
            mainFrame.destroyDrawingCache();
            bm.recycle();
            eyeDropperActivated=false;
        }
        // Coordinates outside the bitmap make getPixel throw; the exception is swallowed and pixel
        // keeps its previous value.
        try{
            pixel = bm.getPixel(x, y);
        } catch(Exception e){
            Log.v("p","p");
        }



    }
    /**
     * Only sets the flag and notifies the host through eyeDropperPicked; the sampling itself is
     * done by EyeDropper from touch events.
     */
    private void eyeDropper(View chosenColor, RelativeLayout mainFrame){
        eyeDropperActivated=true;
        eyeDropperPicked.trigger();

    }
//==========================================================
    //============================add new Color last
    private void addNewColor(int newColor) {

        choosedColor = newColor;
        currentColor =newColor;
        // The count stops growing once all nbOfColumn history cells are filled.
        if(nbSavedColors!=nbOfColumn)
            nbSavedColors++;
        // Only the cell at index nbSavedColors-1, the slot filled just now, gets the click
        // listener; earlier filled cells already have it.
        for (int i=0;i<history.size();i++) {
            if (nbSavedColors == i+1)
                history.get(i).setOnClickListener(ocl);
        }
        ArrayList<ColorDrawable> imgColors=new ArrayList<>();
        imgColors.clear();
        // Old colours are captured before any cell is changed, so the shift reads the values from
        // before the insertion. Each history cell's background is a ColorDrawable from
        // setBackgroundColor.
        for(int i=0;i<history.size();i++){
            imgColors.add((ColorDrawable) history.get(i).getBackground());
        }
        // Saves entry i as the old entry i-1; commit() writes synchronously before the views are
        // updated.
        for(int i=1;i<history.size();i++){
            colorEditor.putInt("hist"+Integer.toString(i), imgColors.get(i-1).getColor());
        }
        lastPickedColor=history.get(0).getId();
        colorEditor.putInt("hist"+Integer.toString(0), currentColor);
        colorEditor.commit();
        // Shifts the views from the end backwards; the last cell's old colour is discarded.
        for(int y=history.size()-1;y>0;y--){
            history.get(y).setBackgroundColor(imgColors.get(y-1).getColor());
        }
        for(int j=0;j<colors.size();j++){
            colors.get(j).setImageResource(R.drawable.image_border);
        }
        for(int h=0;h<history.size();h++){
            history.get(h).setImageResource(R.drawable.image_border);
        }
        history.get(0).setBackgroundColor(currentColor);
        pickDialog.show();
        // Selects the new front cell, which sets choosedColor from its background, draws its
        // border and refreshes the preview.
        colorClick(history.get(0));
        }
    //when user picks a color from the listofColors
    private void colorClick(View v){

        lastPickedColor=v.getId();
        for(int j=0;j<colors.size();j++){
            colors.get(j).setImageResource(R.drawable.image_border);
        }
        for(int h=0;h<history.size();h++){
            history.get(h).setImageResource(R.drawable.image_border);
        }
        // Every cell passed here must have a ColorDrawable background, which palette and history
        // cells get from setBackgroundColor.
        ColorDrawable clickedColor= (ColorDrawable)v.getBackground();
        choosedColor=clickedColor.getColor();
        ImageView clickedColorView=(ImageView)v;
        clickedColorView.setImageResource(R.drawable.shape_border);

        LinePreview(choosedColor,seekbar.getProgress());
    }

    //when user picks a shape from shapes
    private void shapeClick(View v){
        for(int j = 0; j < shapes.size(); j++){
            shapes.get(j).setImageResource(((context.getResources().getIdentifier("shape" + Integer.toString(j), "drawable", context.getPackageName()))));

        }
        ImageView clickedShapeView=(ImageView)v;
        lastPickedShape=Integer.parseInt(clickedShapeView.getTag().toString());
        Log.i(TAG,"aaa"+lastPickedShape);
        shapes.get(lastPickedShape-1).setImageResource((context.getResources().getIdentifier("shapes"+Integer.toString(lastPickedShape-1), "drawable", context.getPackageName())));

        lastPickedShapeID=clickedShapeView.getId();
        // Shape 8 disables colour choice: palette, history, more-colours and eyedropper become
        // unclickable, borders are cleared and the colour area is dimmed to half alpha.
        if (lastPickedShape==8){
            for(int j=0;j<colors.size();j++){
                colors.get(j).setClickable(false);
                colors.get(j).setImageResource(R.drawable.image_border);

            }for(int h=0;h<history.size();h++){
                history.get(h).setClickable(false);
                history.get(h).setImageResource(R.drawable.image_border);

            }
            llc.setAlpha(0.5f);
            Pick.setClickable(false);
            eyeDropper.setClickable(false);

        }else{
            for(int j=0;j<colors.size();j++){
                colors.get(j).setClickable(true);
            }for(int h=0;h<history.size();h++){
                history.get(h).setClickable(true);
            }
            llc.setAlpha(1f);
            Pick.setClickable(true);
            eyeDropper.setClickable(true);
            // Other shapes re-enable colour choice and re-click the remembered cell, so its border
            // and choosedColor come back.
            alertLayout.findViewById(lastPickedColor).performClick();
        }
        LinePreview(choosedColor, seekbar.getProgress());

    }
    /**
     * Resets every brush image to its "raw"+j drawable and clears its tint, then tints the brush
     * at index tag-1 with colorPrimary. It also re-enables colour choice and re-clicks the
     * remembered colour cell.
     */
    private void brushClick(View v){
        for(int j = 0; j < brushes.size(); j++){
            brushes.get(j).setImageResource(((context.getResources().getIdentifier("raw" + Integer.toString(j), "drawable", context.getPackageName()))));
            brushes.get(j).setColorFilter(null);
        }
        ImageView clickedShapeView=(ImageView)v;
        lastPickedBrush=Integer.parseInt(clickedShapeView.getTag().toString());
        brushes.get(lastPickedBrush-1).setColorFilter(new PorterDuffColorFilter(context.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP));
        lastPickedBrushID=clickedShapeView.getId();
        Log.i(TAG,"aaa"+lastPickedBrushID);

            for(int j=0;j<colors.size();j++){
                colors.get(j).setClickable(true);
            }for(int h=0;h<history.size();h++){
                history.get(h).setClickable(true);
            }
            llc.setAlpha(1f);
            Pick.setClickable(true);
            eyeDropper.setClickable(true);
            alertLayout.findViewById(lastPickedColor).performClick();

        LinePreview(choosedColor, seekbar.getProgress());

    }

    private View.OnClickListener ocl = new View.OnClickListener() {
        public void onClick(View v) {
           colorClick(v);
        }
    };
    private View.OnClickListener oclShape = new View.OnClickListener() {
        public void onClick(View v) {
           shapeClick(v);
        }
    };
    private View.OnClickListener selectBrush= new View.OnClickListener() {
        public void onClick(View v) {
        }
    };

    /**
     * Receives the committed colour, shape, width, brush and shape drawable each time a selection
     * is confirmed.
     */
    public void setOnDismissListener(DismissListener d) {
        dismissListener = d;
    }

    /**
     * Must be set before EyeDropper receives touch events, since every ACTION_DOWN, ACTION_MOVE
     * and committed ACTION_UP calls it.
     */
    public void setOnColorChange(OnColorChange o) {
        coloChanged = o;
    }

    /**
     * The host renders the preview bitmap from the colour, the width, the brush number and whether
     * the colourless shape 8 is selected.
     */
    private void LinePreview(int color, int width){
        Log.i(TAG, color+" "+width);
        Log.i(TAG,lastPickedBrush+" ");
        mImageView.setImageBitmap(requestPreviewListner.onPreviewRequested(color,width,lastPickedBrush,lastPickedShape==8));

    }

    /**
     * Must be set before open(), because the default selections made there already call
     * LinePreview.
     */
    public void setRequestPreviewListner(RequestPreviewListner requestPreviewListner) {
        this.requestPreviewListner = requestPreviewListner;
    }

    /**
     * Must be set before the eyedropper button is tapped, since eyeDropper calls it directly.
     */
    public void isEyeDropperPicked(EyeDropperPicked d) {
        eyeDropperPicked = d;
    }

}
