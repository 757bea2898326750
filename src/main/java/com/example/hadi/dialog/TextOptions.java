/*
 * Builds and shows a text-style dialog where the user picks a font from the app's font assets, a
 * size on a seek bar, and a color from one of four sources: a fixed palette, a seven-slot history
 * row kept in SharedPreferences, a color-picker dialog, or an eye dropper over a drawing layout.
 * openTextOptions inflates the layout, builds the swatch grid and wires the listeners. colorClick
 * records the chosen swatch in choosedColor, and addNewColor pushes a new color onto the front of
 * the history and reselects it. Pressing OK or dismissing passes the color, font file and size to
 * the dismiss listener, but only when a color is chosen. The eye dropper works in two steps:
 * eyeDropper raises a flag and notifies a listener, then the public EyeDropper method takes touch
 * events and samples the layout's drawing cache. The listeners set through the setters are called
 * without null checks, so they must be set before those paths run.
 */
package com.example.hadi.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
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
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * State survives between openings: the committed color, the last selected swatch id and the font
 * index carry over, while every view and list of views is rebuilt on each openTextOptions call.
 */
public class TextOptions {

    private Context context;
    private View openTextOptions;
    private RelativeLayout drawingLayout;
    AlertDialog.Builder alert;
    /**
     * File names under assets/fonts, indexed in step with the spinner rows.
     */
    private String[] listOfFonts;
    private SharedPreferences.Editor colorEditor;
    private ArrayList<String> listOfColors;
    private ArrayList<ImageView> colors = new ArrayList<>();
    private ArrayList<ImageView> history = new ArrayList<>();
    private ArrayAdapter<String> fontArrayList;
    private String currentFont;
    private SeekBar fontSizeBar;
    private AlertDialog pickFontDialog;
    private View alertLayout;
    /**
     * Last committed color; 0 means nothing committed yet, and a nonzero value makes
     * openTextOptions re-click the last swatch.
     */
    private int currentColor;
    /**
     * Color selected in the open dialog; 0 counts as no choice, so a fully transparent black
     * swatch cannot be confirmed.
     */
    private int choosedColor;
    /**
     * A view id, not a color: the last selected swatch, looked up with findViewById to restore the
     * selection.
     */
    private int lastPickedColor;
    /**
     * Copy of lastPickedColor taken on confirmation; while it is 0, the first palette swatch is
     * preselected on opening.
     */
    private int lastPickedColorConfirmed;
    /**
     * Count of history slots holding a nonzero color; recounted from preferences each time the
     * dialog opens.
     */
    private int nbSavedColors;
    /**
     * The initializer of 30 is replaced by 0 in the constructor; setFontSize supplies the seek
     * bar's starting progress.
     */
    private int fontSize = 30;
    private int nbOfColumn;
    private TextDismissListener dismissListener;
    private int nbOfRows;
    private int nbOfHistoryRows;
    /**
     * Spinner position of the selection, restored with setSelection on the next opening.
     */
    private int lastFont;
    private FontSizeListener fontSizeListener;
    private OnColorChange coloChanged;
    private EyeDropperPicked eyeDropperPicked;
    /**
     * True from the eye dropper button click until EyeDropper handles ACTION_UP.
     */
    public boolean eyeDropperActivated = false;
    /**
     * Color sampled at x,y on the previous EyeDropper call; a 0 here on ACTION_UP means nothing
     * was picked.
     */
    private int pixel;
    private int x, y;

    public TextOptions(Context context, View OpenTextOptions, RelativeLayout RL) {
        this.context = context;
        this.openTextOptions = OpenTextOptions;
        this.drawingLayout = RL;
        this.currentColor = 0;
        this.choosedColor = 0;
        this.lastPickedColor = 0;
        this.nbOfColumn = 7;
        this.fontSize = 0;
        this.nbOfHistoryRows = 1;
        this.lastFont = 0;
        ColorsList colorClass = new ColorsList();
        this.listOfColors = colorClass.ListOfColors();
        // With 20 colors this gives (20+1)/7 + 1 = 4 rows: the first row has 5 cells and the
        // others 7, so 26 cells cover the list and the spare ones are hidden.
        this.nbOfRows = (listOfColors.size()+1)/nbOfColumn + 1;
    }

    /**
     * Only read when openTextOptions sets the seek bar progress, so it must be called before
     * opening to take effect.
     */
    public void setFontSize(int fontSize){
        this.fontSize = fontSize;
    }

    /**
     * Each call rebuilds the views, adapter, swatch lists and listeners; colors and history are
     * cleared first so they hold only this dialog's views. It always returns 0.
     */
    public int openTextOptions(){
        // Reset because it is recounted from the stored history below.
        this.nbSavedColors = 0;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        alert = new AlertDialog.Builder(context);
        alertLayout = inflater.inflate(R.layout.text_style, null);
        TextView title = new TextView(context);
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        title.setTextSize(18);
        title.setTextColor(Color.BLACK);
        alert.setCustomTitle(title);
        alert.setView(alertLayout);
        fontSizeBar = (SeekBar) alertLayout.findViewById(R.id.frequency_slider);
        fontSizeBar.setProgress(fontSize);
        Spinner fontSpinner = (Spinner) alertLayout.findViewById(R.id.fonts_spinner);
        AssetManager am = context.getAssets();
        listOfFonts = new String[0];
        try {
            // On failure the array stays empty.
            listOfFonts = am.list("fonts");
        } catch (IOException e) {
            e.printStackTrace();
        }
        ArrayList<String> fontNames = new ArrayList<>();
        for (String listOfFont : listOfFonts) {
            // Strips the last four characters, so "Serif.ttf" shows as "Serif"; a name shorter
            // than four characters throws.
            fontNames.add(listOfFont.substring(0,listOfFont.length()-4));
        }
        // At least one font file is required; with none, index 0 of the empty array throws
        // ArrayIndexOutOfBoundsException.
        currentFont = listOfFonts[0];
        fontArrayList = new ArrayAdapter<String>(context, R.layout.row_spinner,fontNames) {
            Typeface myTypeface;
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(18);
                ((TextView) v).setTextColor(Color.parseColor("#bb000000"));
                myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + listOfFonts[position]);
                // Rendering the collapsed spinner row is what records the selected font.
                // currentFont and lastFont follow the spinner's selection, whichever row is
                // drawn, and colorClick calls notifyDataSetChanged to redraw it.
                currentFont = listOfFonts[fontSpinner.getSelectedItemPosition()];
                lastFont = fontSpinner.getSelectedItemPosition();
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                // Each dropdown row is drawn in its own font, with the typeface loaded from assets
                // on every call.
                TextView v = (TextView) super.getView(position, convertView, parent);
                myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + listOfFonts[position]);
                v.setTextSize(18);
                v.setTypeface(myTypeface);
                v.setTextColor(Color.parseColor("#bb000000"));
                return v;
            }
        };
        fontArrayList.setDropDownViewResource(R.layout.row_spinners_dropdown);
        fontSpinner.setAdapter(fontArrayList);
        // Restores the font that was selected when the dialog was last shown.
        fontSpinner.setSelection(lastFont);

        fontSpinner.setBackgroundColor(Color.TRANSPARENT);
        int colorNumber = 0;
        int historyNumber = 0;
        LinearLayout llc = (LinearLayout) alertLayout.findViewById(R.id.layC);
        LinearLayout lay1 = (LinearLayout) alertLayout.findViewById(R.id.lay_1);
        // Row 0 goes into lay1 with two fewer cells than nbOfColumn, and later rows go into layC.
        // Cell ids come from the resource names "color"+n, which findViewById relies on later.
        for (int i = 0; i < nbOfRows; i++){
            if (i == 0){
                for (int j = 0; j < nbOfColumn - 2; j++){
                    RelativeLayout colorWeight = new RelativeLayout(context.getApplicationContext());
                    LinearLayout.LayoutParams relativeLayoutParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    relativeLayoutParam.weight = 1;
                    ImageView colorImage = new ImageView(context.getApplicationContext());
                    // getIdentifier returns 0 when no id resource has that name.
                    colorImage.setId(context.getResources().getIdentifier("color"+Integer.toString(colorNumber) , "id", context.getPackageName()));
                    RelativeLayout.LayoutParams imageParam = new RelativeLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35f, context.getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35f, context.getResources().getDisplayMetrics()));
                    imageParam.setMargins(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, context.getResources().getDisplayMetrics()), 0, 0);
                    imageParam.addRule(RelativeLayout.CENTER_IN_PARENT);
                    colorImage.setLayoutParams(imageParam);
                    colorImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    colorWeight.addView(colorImage);
                    // In the first row, cells past the end of the list keep their default
                    // visibility and get no background color.
                    if(colorNumber < listOfColors.size()){
                        colorImage.setBackgroundColor(Color.parseColor(listOfColors.get(colorNumber)));
                        colorWeight.setVisibility(View.VISIBLE);
                    }
                    lay1.addView(colorWeight, relativeLayoutParam);
                    colorNumber ++;
                }
            }
            else {
                LinearLayout colorRow = new LinearLayout(context.getApplicationContext());
                colorRow.setOrientation(LinearLayout.HORIZONTAL);
                for (int j = 0; j < nbOfColumn; j++){
                    RelativeLayout colorWeight = new RelativeLayout(context.getApplicationContext());
                    LinearLayout.LayoutParams relativeLayoutParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    relativeLayoutParam.weight = 1;
                    ImageView colorImage = new ImageView(context.getApplicationContext());
                    colorImage.setId(context.getResources().getIdentifier("color"+Integer.toString(colorNumber) , "id", context.getPackageName()));
                    RelativeLayout.LayoutParams imageParam = new RelativeLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35f, context.getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35f, context.getResources().getDisplayMetrics()));
                    imageParam.setMargins(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, context.getResources().getDisplayMetrics()), 0, 0);
                    imageParam.addRule(RelativeLayout.CENTER_IN_PARENT);
                    if(colorNumber < listOfColors.size()){
                        colorImage.setBackgroundColor(Color.parseColor(listOfColors.get(colorNumber)));
                        colorWeight.setVisibility(View.VISIBLE);
                    }
                    else {
                        // INVISIBLE keeps the cell's weight, so the columns stay aligned with the
                        // rows above.
                        colorWeight.setVisibility(View.INVISIBLE);
                    }
                    colorImage.setLayoutParams(imageParam);
                    colorImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    colorWeight.addView(colorImage);
                    colorRow.addView(colorWeight, relativeLayoutParam);
                    colorNumber ++;
                }
                llc.addView(colorRow);
            }
        }
        // Each history cell stacks a bordered image ("hist"+n) and a checkered image
        // ("historyInside"+n). The bordered one is raised later, so a slot holding 0 is
        // transparent and shows the checkers.
        for (int i = 0; i < nbOfHistoryRows; i++){
            LinearLayout colorRow = new LinearLayout(context.getApplicationContext());
            colorRow.setOrientation(LinearLayout.HORIZONTAL);
            for (int j = 0; j < nbOfColumn; j++){
                RelativeLayout colorWeight = new RelativeLayout(context.getApplicationContext());
                LinearLayout.LayoutParams relativeLayoutParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                relativeLayoutParam.weight = 1;
                ImageView colorImage = new ImageView(context.getApplicationContext());
                ImageView colorImageInside = new ImageView(context.getApplicationContext());
                colorImage.setId(context.getResources().getIdentifier("hist"+Integer.toString(historyNumber) , "id", context.getPackageName()));
                colorImageInside.setId(context.getResources().getIdentifier("historyInside"+Integer.toString(historyNumber) , "id", context.getPackageName()));
                RelativeLayout.LayoutParams imageParam = new RelativeLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35f, context.getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35f, context.getResources().getDisplayMetrics()));
                imageParam.setMargins(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, context.getResources().getDisplayMetrics()), 0, 0);
                imageParam.addRule(RelativeLayout.CENTER_IN_PARENT);
                colorImage.setLayoutParams(imageParam);
                // Both images share one params object, so both are 35dp squares centered in the
                // cell.
                colorImageInside.setLayoutParams(imageParam);
                colorImage.setImageResource(R.drawable.image_border);
                colorImage.setScaleType(ImageView.ScaleType.FIT_XY);
                colorWeight.addView(colorImage);
                colorImageInside.setImageResource(R.drawable.ambilwarna_alphacheckered_tiled);
                colorImageInside.setScaleType(ImageView.ScaleType.FIT_XY);
                colorWeight.addView(colorImageInside);
                colorRow.addView(colorWeight, relativeLayoutParam);
                historyNumber++;
            }
            llc.addView(colorRow);
        }
        // Commits only when choosedColor is nonzero: it stores the color, size and confirmed
        // swatch, then passes the color, the font file name and the seek bar progress to the
        // listener.
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (choosedColor != 0){
                    currentColor = choosedColor;
                    fontSize = fontSizeBar.getProgress();
                    lastPickedColorConfirmed = lastPickedColor;
                    dismissListener.trigger(currentColor, currentFont, fontSizeBar.getProgress());
                }
                else
                    Toast.makeText(context, "you didn't choose any color", Toast.LENGTH_SHORT).show();
            }
        });
        alert.setCancelable(false);
        // OK runs the same commit steps as the dismiss listener.
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (choosedColor != 0){
                    currentColor = choosedColor;
                    fontSize = fontSizeBar.getProgress();
                    lastPickedColorConfirmed = lastPickedColor;
                    dismissListener.trigger(currentColor, currentFont, fontSizeBar.getProgress());
                }
                else
                    Toast.makeText(context, "you didn't choose any color", Toast.LENGTH_SHORT).show();
            }
        });
        ImageView pick = (ImageView) alertLayout.findViewById(R.id.moreColors);
        ImageView eyeDropper = (ImageView) alertLayout.findViewById(R.id.eyeDropper);
        colors.clear();
        history.clear();
        // Collects one palette view per listed color by the same generated ids, so the grid must
        // have created a cell for each.
        for (int i = 0; i < listOfColors.size(); i++){
            colors.add((ImageView) alertLayout.findViewById(context.getResources().getIdentifier("color"+Integer.toString(i), "id", context.getPackageName())));
            colors.get(i).setOnClickListener(ocl);
            colors.get(i).setImageResource(R.drawable.image_border);
        }
        for (int i = 0; i < (nbOfColumn * nbOfHistoryRows); i++) {
            history.add((ImageView) alertLayout.findViewById(context.getResources().getIdentifier("hist"+Integer.toString(i) , "id", context.getPackageName())));
            // Puts the bordered image above the checkered one in its cell.
            history.get(i).bringToFront();
            history.get(i).setImageResource(R.drawable.image_border);
        }
        // On first opening, or when nothing has been confirmed, palette swatch 0 is preselected;
        // this sets choosedColor, so OK works without a click.
        if (lastPickedColorConfirmed == 0){
            colorClick(colors.get(0));
            lastPickedColor = colors.get(0).getId();
        }
        SharedPreferences colorHistory = context.getSharedPreferences("textHistory", Context.MODE_PRIVATE);
        // The editor is kept for addNewColor; this apply has no pending changes.
        colorEditor = colorHistory.edit();
        colorEditor.apply();
        // Slots stored as 0 stay transparent and have no click listener; nonzero ones are counted
        // and made clickable. With hist0 to hist2 stored, nbSavedColors becomes 3.
        for (int i = 0; i < history.size(); i++){
            history.get(i).setBackgroundColor(colorHistory.getInt("hist" + Integer.toString(i), 0));
            if (colorHistory.getInt("hist" + Integer.toString(i), 0) != 0){
                nbSavedColors++;
                history.get(i).setOnClickListener(ocl);
            }
        }
        pick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDialog(true);
            }
        });
        // The eye dropper, color picker and seek bar handlers all use pickFontDialog, so it is
        // created before any of them can fire.
        pickFontDialog = alert.create();
        eyeDropper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hide rather than dismiss, so onDismiss does not commit and EyeDropper can show
                // the same dialog again.
                eyeDropper(openTextOptions, drawingLayout);
                pickFontDialog.hide();
            }
        });
        // Re-clicks the view with id lastPickedColor to restore its highlight and choosedColor;
        // this only has an effect when that view carries ocl.
        if (currentColor != 0){
            ((ImageView) alertLayout.findViewById(lastPickedColor)).performClick();
        }
        pickFontDialog.setCanceledOnTouchOutside(true);
        pickFontDialog.onWindowFocusChanged(true);
        pickFontDialog.show();
        // Both branches place the window the same way; only the LOLLIPOP_MR1+ branch also zeroes
        // the elevation. With gravity top-left and y as the anchor's screen top plus half its
        // height, an anchor at y 400 that is 100 tall gives a dialog top of 450.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            Window window = pickFontDialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(R.drawable.ccdialog_bg);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.dimAmount = 0.0f;
                lp.gravity = Gravity.LEFT | Gravity.TOP;
                int[] coord = new int[2];
                openTextOptions.getLocationOnScreen(coord);
                lp.y = coord[1] + openTextOptions.getHeight() / 2;
                window.setElevation(0f);
                window.setAttributes(lp);
            }
        }
        else {
            Window window = pickFontDialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(R.drawable.ccdialog_bg);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.dimAmount = 0.0f;
                lp.gravity = Gravity.LEFT | Gravity.TOP;
                int[] coord = new int[2];
                openTextOptions.getLocationOnScreen(coord);
                lp.y = coord[1] + openTextOptions.getHeight() / 2;
                window.setAttributes(lp);
            }
        }
        // Limit the height of the spinner's dropdown through its private popup field
        try
        {
            // Reads the spinner's private popup field; any of the caught failures leaves the
            // default height. The 720 is in pixels.
            Field popup = Spinner.class.getDeclaredField("mPopup");
            popup.setAccessible(true);
            ListPopupWindow popupWindow = (ListPopupWindow) popup.get(fontSpinner);
            popupWindow.setHeight(720);
        }
        catch (NoClassDefFoundError | ClassCastException | NoSuchFieldException | IllegalAccessException e)
        {
        }
        final LinearLayout spinnerLayer = (LinearLayout) alertLayout.findViewById(R.id.spinner_layout);
        final LinearLayout colorsLayer = (LinearLayout) alertLayout.findViewById(R.id.layC);
        // Reports mode 0 on each progress change, 2 when a drag starts and 1 when it ends. During
        // a drag the other sections fade to zero alpha, OK is hidden and the background switches
        // to its transparent variant.
        fontSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // The window is captured once, when the listener is created after the dialog is shown.
            Window window = pickFontDialog.getWindow();
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // lasProgress holds the last value seen by onProgressChanged.
                fontSizeListener.trigger(lasProgress, 1);
                spinnerLayer.setAlpha(1f);
                colorsLayer.setAlpha(1f);
                fontSpinner.setAlpha(1f);
                pickFontDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                window.setBackgroundDrawableResource(R.drawable.ccdialog_bg);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                spinnerLayer.setAlpha(0f);
                colorsLayer.setAlpha(0f);
                fontSizeListener.trigger(lasProgress, 2);
                window.setBackgroundDrawableResource(R.drawable.ccdialog_bg_tr);
                pickFontDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                lasProgress = progress;
                fontSizeListener.trigger(progress, 0);
            }
        });
        return 0;
    }

    /**
     * Declared after the method but set at construction like any field initializer; it is 50 until
     * the seek bar first changes.
     */
    private int lasProgress = 50;

    /**
     * The picker opens at choosedColor with an alpha slider. onOk adds the color to the history
     * through addNewColor, which shows the main dialog again, and onCancel shows the main dialog
     * again directly.
     */
    private void openDialog(boolean supportsAlpha) {
        AmbilWarnaDialog dialog = new AmbilWarnaDialog(context, choosedColor, supportsAlpha, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                addNewColor(color);
                dialog.getDialog().dismiss();
            }

            @Override
            public void onCancel(AmbilWarnaDialog dialog) {
                pickFontDialog.show();
                Toast.makeText(context.getApplicationContext(), "Action canceled!", Toast.LENGTH_SHORT).show();
            }
        });
        dialog.show();
        Window window = dialog.getDialog().getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawableResource(R.drawable.dialog_bg);
            // The negative button is hidden and the picker cannot be cancelled, so it is closed
            // through OK.
            dialog.getDialog().getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.INVISIBLE);
            dialog.getDialog().setCancelable(false);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.dimAmount = 0.0f;
            lp.gravity = Gravity.LEFT | Gravity.TOP;
            int[] coord = new int[2];
            openTextOptions.getLocationOnScreen(coord);
            lp.y = coord[1] + openTextOptions.getHeight() / 2;
            window.setAttributes(lp);
            // The main dialog is hidden only when the picker's window is non-null.
            pickFontDialog.hide();
        }

    }

    /**
     * Every call rebuilds mainFrame's drawing cache. The pixel is read at the end of the call, so
     * DOWN and MOVE report the color from the previous event's point: a DOWN at (10,20) reports
     * the old pixel and then samples (10,20), and a MOVE at (12,22) then reports the color at
     * (10,20).
     */
    public void EyeDropper(MotionEvent event, RelativeLayout mainFrame) {
        mainFrame.setDrawingCacheEnabled(true);
        mainFrame.buildDrawingCache();
        final Bitmap bm = mainFrame.getDrawingCache();
        if (event.getAction() == MotionEvent.ACTION_DOWN){
            x = (int) event.getX();
            y = (int) event.getY();
            coloChanged.trigger(pixel, 0);
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE){
            x = (int) event.getX();
            y = (int) event.getY();
            coloChanged.trigger(pixel, 0);
        }
        // A nonzero sample is pushed to the history by addNewColor, which shows the dialog and
        // sets choosedColor. The dismiss then fires onDismiss, which commits that color, and
        // coloChanged receives mode 1. A 0 sample just shows the dialog again.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (pixel != 0){
                currentColor = pixel;
                addNewColor(pixel);
                pickFontDialog.dismiss();
                coloChanged.trigger(pixel, 1);
            } else {
                pickFontDialog.show();
            }
            mainFrame.destroyDrawingCache();bm.recycle();
            eyeDropperActivated = false;
        }
        // Any exception, such as a point outside the bitmap or a read after the UP branch recycled
        // it, leaves pixel at its previous value.
        try{pixel = bm.getPixel(x, y);}catch (Exception e){Log.v("p", "p");}
    }

    /**
     * The parameters are not used; the method only raises the flag and notifies the listener, and
     * the picking itself happens in EyeDropper.
     */
    private void eyeDropper(View chosenColor, RelativeLayout mainFrame) {
        eyeDropperActivated = true;
        eyeDropperPicked.trigger();
    }

    /**
     * v's background must be a ColorDrawable; palette and history cells get theirs from
     * setBackgroundColor. It clears the highlight on every swatch, then marks v and reads its
     * color into choosedColor.
     */
    private void colorClick(View v){
        lastPickedColor = v.getId();
        for (int i = 0; i < colors.size(); i++){
            colors.get(i).setImageResource(R.drawable.image_border);
        }
        for (int i = 0; i < history.size(); i++){
            history.get(i).setImageResource(R.drawable.image_border);
        }
        ColorDrawable clickedColor = (ColorDrawable) v.getBackground();
        choosedColor = clickedColor.getColor();
        ImageView clickedColorView = (ImageView) v;
        clickedColorView.setImageResource(R.drawable.shape_border);
        fontArrayList.notifyDataSetChanged();
    }

    private void addNewColor(final int newColor){
        choosedColor = newColor;
        currentColor = newColor;
        // The count of filled slots stops at the number of slots, and only the slot matching that
        // count gets a click listener here.
        if (nbSavedColors != history.size())
            nbSavedColors = nbSavedColors + 1;
        for (int i = 0; i < history.size(); i++){
            if (nbSavedColors == i + 1)
                history.get(i).setOnClickListener(ocl);
        }
        // Holds each slot's background drawable; the preference writes read them before slot 0 is
        // repainted. For slots [A,B,C,0,0,0,0] the stored values become hist0=new, hist1=A,
        // hist2=B, hist3=C and the rest 0; when all seven slots are full, the seventh color drops
        // off.
        ArrayList<ColorDrawable> imgColors = new ArrayList<>();
        imgColors.clear();
        for (int i = 0; i < history.size(); i++){
            imgColors.add((ColorDrawable) history.get(i).getBackground());
        }
        for (int i = 1; i < history.size(); i++){
            colorEditor.putInt("hist"+Integer.toString(i), imgColors.get(i-1).getColor());
        }
        history.get(0).setBackgroundColor(currentColor);
        lastPickedColor = history.get(0).getId();
        colorEditor.putInt("hist"+Integer.toString(0), currentColor);
        // commit writes the shifted history synchronously.
        colorEditor.commit();
        for (int i = history.size()-1; i > 0; i--){
            history.get(i).setBackgroundColor(imgColors.get(i-1).getColor());
        }
        // Clears every border image; colorClick below puts the borders back and highlights slot 0,
        // which sets choosedColor to the new color.
        for (int i = 0; i < colors.size(); i++){
            colors.get(i).setImageDrawable(null);
        }
        for (int i = 0; i < history.size(); i++){
            history.get(i).setImageDrawable(null);
        }
        pickFontDialog.show();
        colorClick(history.get(0));
    }

    /**
     * Required: both dialog commit paths call this listener directly.
     */
    public void setOnDismissListener(TextDismissListener d){
        this.dismissListener = d;
    }

    /**
     * Required before the seek bar is touched, since each progress change calls it.
     */
    public void setOnFontSizeChange(FontSizeListener f){
        this.fontSizeListener = f;
    }

    /**
     * Required before EyeDropper handles any event.
     */
    public void setOnColorChange(OnColorChange o){
        this.coloChanged = o;
    }

    /**
     * Despite the name, this stores the listener that eyeDropper notifies.
     */
    public void isEyeDropperPicked(EyeDropperPicked d){this.eyeDropperPicked = d;}

    /**
     * One shared listener for the palette cells and for each history slot that holds a color.
     */
    private View.OnClickListener ocl = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            colorClick(v);
        }
    };
}
