/*
 * Runs a seven-step overlay tutorial that uncovers one target view at a time and shows a caption
 * beside it. Starting and destroying the activity broadcast "intent.action.tutorial" with flag 0
 * and 1 inside the app. Each step waits 300 ms, sets tut_overlay or transparent backgrounds on the frames, and
 * then calls setTextAndLocation. That method clears the target, adds a fading caption and installs
 * a root click listener. A tap removes the caption, increments current and calls the next stepN by
 * name, finishing after LAST_STEP.
 */
package com.lanneren.docomics;

import SOLNERIX.DensityUtil;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class LayerTutourial extends AppCompatActivity {

    /**
     * Must equal both the highest stepN method and the last index of views; a tap on this step
     * finishes the activity.
     */
    public static final int LAST_STEP = 7;
    /**
     * Slot 0 is null so that views[n] is the target of stepN.
     */
    View[] views;
    /**
     * Number of the step on screen; only the click handler in setTextAndLocation advances it.
     */
    int current = 1;
    RelativeLayout relativeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layer_tutourial);
        Intent intent = new Intent("intent.action.tutorial");
        intent.putExtra("flag", 0);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        relativeLayout = findViewById(R.id.root_layout);
        views = new View[]{null, findViewById(R.id.whole_view), findViewById(R.id.select_frame), findViewById(R.id.merge_frame), findViewById(R.id.duplicate_frame), findViewById(R.id.delete_frame), findViewById(R.id.row), findViewById(R.id.reorder_view)};
        // Only the first step is started here; every later step is chained from a tap.
        step1();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Intent intent = new Intent("intent.action.tutorial");
        intent.putExtra("flag", 1);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public void step1() {
        Handler handler = new Handler();
        // The delay lets the layout pass finish, since setTextAndLocation reads the target's
        // screen position and height.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // The first step removes every overlay so the whole screen is visible.
                findViewById(R.id.select_frame).setBackgroundColor(getResources().getColor(android.R.color.transparent));
                findViewById(R.id.merge_frame).setBackgroundColor(getResources().getColor(android.R.color.transparent));
                findViewById(R.id.duplicate_frame).setBackgroundColor(getResources().getColor(android.R.color.transparent));
                findViewById(R.id.delete_frame).setBackgroundColor(getResources().getColor(android.R.color.transparent));
                findViewById(R.id.recycler_view).setBackgroundColor(getResources().getColor(android.R.color.transparent));
                findViewById(R.id.reorder_view).setBackgroundColor(getResources().getColor(android.R.color.transparent));
                findViewById(R.id.main_view).setBackgroundColor(getResources().getColor(android.R.color.transparent));
                View cur = views[1];
                setTextAndLocation(cur, "This is layers Menu", 0, 0, 0);
            }
        }, 300);
    }


    public void step2() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Overlays are restored on all frames; setTextAndLocation then clears only
                // views[2].
                findViewById(R.id.select_frame).setBackgroundColor(getResources().getColor(R.color.tut_overlay));
                findViewById(R.id.merge_frame).setBackgroundColor(getResources().getColor(R.color.tut_overlay));
                findViewById(R.id.duplicate_frame).setBackgroundColor(getResources().getColor(R.color.tut_overlay));
                findViewById(R.id.delete_frame).setBackgroundColor(getResources().getColor(R.color.tut_overlay));
                findViewById(R.id.recycler_view).setBackgroundColor(getResources().getColor(R.color.tut_overlay));
                findViewById(R.id.reorder_view).setBackgroundColor(getResources().getColor(R.color.tut_overlay));
                findViewById(R.id.main_view).setBackgroundColor(getResources().getColor(R.color.tut_overlay));
                View cur = views[2];
                setTextAndLocation(cur, "Press on this icon to select layer", 1, 0, 0);
            }
        }, 300);
    }

    public void step3() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Each later step re-covers the previous target before uncovering the next one.
                views[2].setBackgroundColor(getResources().getColor(R.color.tut_overlay));
                View cur = views[3];
                setTextAndLocation(cur, "Press on this icon to merge layers", 1, 0, 0);
            }
        }, 300);
    }

    public void step4() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                views[3].setBackgroundColor(getResources().getColor(R.color.tut_overlay));
                View cur = views[4];
                setTextAndLocation(cur, "Press on this icon to duplicate layer", 1, 0, 0);
            }
        }, 300);
    }

    public void step5() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                views[4].setBackgroundColor(getResources().getColor(R.color.tut_overlay));
                View cur = views[5];
                // Mode 2 with leftmargin 20 places the caption below the target and shifts it 20
                // dp to the left.
                setTextAndLocation(cur, "Press on this icon to  delete", 2, 0, 20);
            }
        }, 300);
    }


    public void step6() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                views[5].setBackgroundColor(getResources().getColor(R.color.tut_overlay));
                // reorder_view and main_view are uncovered along with views[6]; step7 covers them
                // again.
                findViewById(R.id.reorder_view).setBackgroundColor(getResources().getColor(android.R.color.transparent));
                findViewById(R.id.main_view).setBackgroundColor(getResources().getColor(android.R.color.transparent));
                View cur = views[6];
                setTextAndLocation(cur, "Press on a layer to choose it", 2, 0, 20);
            }
        }, 300);
    }

    public void step7() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                views[6].setBackgroundColor(getResources().getColor(R.color.tut_overlay));
                findViewById(R.id.reorder_view).setBackgroundColor(getResources().getColor(R.color.tut_overlay));
                findViewById(R.id.main_view).setBackgroundColor(getResources().getColor(R.color.tut_overlay));
                View cur = views[7];
                setTextAndLocation(cur, "Drag this icon to reorder layers", 2, 0, 20);
            }
        }, 300);
    }

    /**
     * Places a caption next to cur. mode chooses the anchor, while topmargin and leftmargin are dp
     * offsets added to or subtracted from the target's screen position.
     */
    public void setTextAndLocation(View cur, String text, final int mode, int topmargin, int leftmargin) {
        // Uncovering the target is what visually highlights it against the overlay.
        cur.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        TextView textView = new TextView(this);
        Typeface myTypeFace = Typeface.createFromAsset(getAssets(), "fonts/Asmaa1.ttf");
        textView.setTypeface(myTypeFace);
        textView.setText(text);
        // The tag lets the click handler find and remove this caption later.
        textView.setTag("content");
        textView.setTextSize(DensityUtil.dip2px(this, 5));
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(getResources().getColor(R.color.white));
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec((int) DensityUtil.dip2px(this, 100), View.MeasureSpec.EXACTLY);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        textView.measure(widthMeasureSpec, heightMeasureSpec);

        // The caption is fixed at 100 dp wide and wraps its height.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) DensityUtil.dip2px(this, 100), RelativeLayout.LayoutParams.WRAP_CONTENT);
        int[] locationOnScreen = new int[2];
        // Screen coordinates are used directly as margins inside relativeLayout.
        cur.getLocationOnScreen(locationOnScreen);
        Log.i("ATG", cur.getWidth() + " " + DensityUtil.dip2px(this, (194)) + " " + locationOnScreen[0]);

        // Mode 0 centres vertically on the target and shifts left; mode 1 sits below and shifts
        // right; mode 2 sits below and shifts left. For example, a target at (40, 200), 60 px
        // tall, in mode 1 with zero offsets gives topMargin 260 and leftMargin 40. Any other mode
        // leaves both margins at 0.
        switch (mode) {
            case 0:
                params.topMargin = locationOnScreen[1] + cur.getHeight() / 2;
                params.leftMargin = (int) (locationOnScreen[0] - DensityUtil.dip2px(this, leftmargin));
                break;
            case 1:
                params.topMargin = (int) (locationOnScreen[1] + cur.getHeight() + DensityUtil.dip2px(this, topmargin));
                params.leftMargin = (int) (locationOnScreen[0] + DensityUtil.dip2px(this, leftmargin));
                break;
            case 2:
                params.topMargin = (int) (locationOnScreen[1] + cur.getHeight() + DensityUtil.dip2px(this, topmargin));
                params.leftMargin = (int) (locationOnScreen[0] - DensityUtil.dip2px(this, leftmargin));
                break;
        }


        android.support.transition.Fade fade = new android.support.transition.Fade();
        fade.setDuration(300);
        // The transition must begin before addView so that the addition fades in over 300 ms.
        android.support.transition.TransitionManager.beginDelayedTransition(relativeLayout, fade);
        relativeLayout.addView(textView, params);
        // The listener sits on the whole root, so a tap anywhere advances the tutorial.
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                android.support.transition.Fade fade = new android.support.transition.Fade();
                fade.setDuration(300);
                android.support.transition.TransitionManager.beginDelayedTransition(relativeLayout, fade);
                relativeLayout.removeView(relativeLayout.findViewWithTag("content"));
                // Clearing the listener stops extra taps during the next step's 300 ms delay from
                // advancing twice.
                relativeLayout.setOnClickListener(null);
                current++;
                // getDeclaredMethod needs a no-argument method named exactly "step" plus the
                // number; renaming a step breaks the chain.
                try {
                    Log.i("rrr", "step" + current);
                    // After step 7 the counter reaches 8 and the activity finishes.
                    if (current > LAST_STEP)
                        finish();
                    else
                        // steps are invoked by name: step1() .. step7()
                        LayerTutourial.this.getClass().getDeclaredMethod("step" + current).invoke(LayerTutourial.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });

    }
}
