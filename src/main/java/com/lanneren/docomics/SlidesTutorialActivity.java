/*
 * Runs a seven-step guided tour over the slide editor layout: each step tints panels with the
 * tut_overlay color, clears the background of one target view and fades in a caption beside it.
 * onCreate gathers the targets into views so that step N works on views[N], then starts step1.
 * Each stepN posts its work 300 ms later, and setTextAndLocation adds the caption and arms a
 * one-shot click listener on the root layout. That click removes the caption, raises current and
 * calls the next stepN by reflection, finishing the activity after the last step.
 */
package com.lanneren.docomics;

import SOLNERIX.DensityUtil;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.transition.Fade;
import android.support.transition.TransitionManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SlidesTutorialActivity extends AppCompatActivity{
    /**
     * Highest step that has a stepN method; once the click handler pushes current past this value,
     * the activity finishes instead of looking up another method.
     */
    public static final int LAST_STEP = 7;
    RelativeLayout relativeLayout;

    View[] views;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slides_tutorial);
        relativeLayout= (RelativeLayout) findViewById(R.id.root_layout);
        // Slot 0 is null so that views[N] belongs to stepN, giving eight slots for seven steps.
        views = new View[]{null,findViewById(R.id.whole_view),findViewById(R.id.addnew),findViewById(R.id.duplicate),findViewById(R.id.delete ),findViewById(R.id.row),findViewById(R.id.time),findViewById(R.id.reorder_view)};

        step1();

    }

    /**
     * Step whose caption is showing; it starts at 1 to match the step1 call in onCreate and is
     * raised only by the caption click handler, which builds the next method name from it.
     */
    int current=1;


    public void step1() {
        // Every step uses the same 300 ms delay; the Handler is created on the main thread, so the
        // runnable can touch views directly.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Step 1 clears the overlay from every panel, so the whole menu is visible while
                // it is introduced as a whole.
                findViewById(R.id.addnew).setBackgroundColor(getResources().getColor(android.R.color.transparent));
                findViewById(R.id.duplicate).setBackgroundColor(getResources().getColor(android.R.color.transparent));
                findViewById(R.id.delete).setBackgroundColor(getResources().getColor(android.R.color.transparent));
                findViewById(R.id.recycler_view).setBackgroundColor(getResources().getColor(android.R.color.transparent));
                findViewById(R.id.reorder_view).setBackgroundColor(getResources().getColor(android.R.color.transparent));
                findViewById(R.id.time).setBackgroundColor(getResources().getColor(android.R.color.transparent));findViewById(R.id.main_view).setBackgroundColor(getResources().getColor(android.R.color.transparent));
                View cur=views[1];

                // Mode 0 puts the caption halfway down the target and 194 dp plus the left offset
                // to the right of its left edge; every later step uses mode 1, which places it
                // below the target.
                setTextAndLocation(cur,"This is slide Menu",0,0,0);

            }
        }, 300);
    }
    public void step2() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Puts the overlay back on every panel that step1 cleared, so only the target
                // uncovered by setTextAndLocation stands out.
                findViewById(R.id.addnew).setBackgroundColor(getResources().getColor(R.color.tut_overlay));
                findViewById(R.id.duplicate).setBackgroundColor(getResources().getColor(R.color.tut_overlay));
                findViewById(R.id.delete).setBackgroundColor(getResources().getColor(R.color.tut_overlay));
                findViewById(R.id.recycler_view).setBackgroundColor(getResources().getColor(R.color.tut_overlay));
                findViewById(R.id.reorder_view).setBackgroundColor(getResources().getColor(R.color.tut_overlay));
                findViewById(R.id.time).setBackgroundColor(getResources().getColor(R.color.tut_overlay));findViewById(R.id.main_view).setBackgroundColor(getResources().getColor(R.color.tut_overlay));
                View cur=views[2];
                setTextAndLocation(cur,"Press on this icon to add slide",1,0,0);
            }
        }, 300);
    }

    public void step3() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // setTextAndLocation cleared the previous target, so it is covered again before
                // the next one is uncovered; step4 and step7 do the same for the target before
                // them.
                views[2].setBackgroundColor(getResources().getColor(R.color.tut_overlay));

                View cur=views[3];
                setTextAndLocation(cur,"Press on this icon to duplicate slide",1,0,0);

            }
        }, 300);
    }
    public void step4() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                views[3].setBackgroundColor(getResources().getColor(R.color.tut_overlay));

                View cur=views[4];
                setTextAndLocation(cur,"Press on this icon to  delete",1,0,0);

            }
        }, 300);
    }
    public void step5() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // This step also clears reorder_view, time and main_view while the row is shown;
                // step6 covers all three again.
                findViewById(R.id.reorder_view).setBackgroundColor(getResources().getColor(android.R.color.transparent));
                findViewById(R.id.time).setBackgroundColor(getResources().getColor(android.R.color.transparent));findViewById(R.id.main_view).setBackgroundColor(getResources().getColor(android.R.color.transparent));

                views[4].setBackgroundColor(getResources().getColor(R.color.tut_overlay));

                View cur=views[5];
                setTextAndLocation(cur,"Press on a slide to open it",1,0,0);

            }
        }, 300);
    }
    public void step6() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The row from step5 is not covered here and keeps the transparent background it
                // got in step5.
                findViewById(R.id.reorder_view).setBackgroundColor(getResources().getColor(R.color.tut_overlay));
                findViewById(R.id.time).setBackgroundColor(getResources().getColor(R.color.tut_overlay));
                findViewById(R.id.main_view).setBackgroundColor(getResources().getColor(R.color.tut_overlay));

                View cur=views[6];
                setTextAndLocation(cur,"Set how many seconds this slide shows",1,0,0);

            }
        }, 300);
    }
    public void step7() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                views[6].setBackgroundColor(getResources().getColor(R.color.tut_overlay));
                View cur=views[7];
                setTextAndLocation(cur,"Drag this icon to reorder slides",1,0,0);

            }
        }, 300);
    }

    public void setTextAndLocation(View view, String text, int mode, int topmargin, int leftmargin) {
        view.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        TextView textView = new TextView(this);
        Typeface myTypeFace = Typeface.createFromAsset(getAssets(), "fonts/Asmaa1.ttf");
        textView.setTypeface(myTypeFace);

        textView.setText(text);
        // The click handler finds this caption by its tag, and because each click removes the
        // caption before the next step adds one, at most one view carries the tag at a time.
        textView.setTag("content");
        textView.setTextSize(DensityUtil.dip2px(this,5));
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(getResources().getColor(R.color.white));




        // The measure spec fixes the width at exactly 100 dp and leaves the height unspecified,
        // which matches the layout params below.
        int widthPx = (int) DensityUtil.dip2px(this,100);
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(widthPx, View.MeasureSpec.EXACTLY);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        textView.measure(widthMeasureSpec, heightMeasureSpec);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) DensityUtil.dip2px(this,100), ViewGroup.LayoutParams.WRAP_CONTENT);


        int[] location = new int[2];
        // These are screen coordinates, and they are used directly as margins inside the root
        // layout.
        view.getLocationOnScreen(location);
        Log.i("ATG", view.getWidth()+" "+ DensityUtil.dip2px(this,194) +" "+location[0]);
        switch (mode) {
            case 0:

                lp.topMargin = location[1] + view.getHeight() / 2;
                lp.leftMargin = (int) (location[0] + DensityUtil.dip2px(this,leftmargin) +  DensityUtil.dip2px(this,194));
                break;
            case 1:
                // Mode 1 example: a target at screen y 200 that is 48 px tall, with topmargin 0,
                // gives a top margin of 248, so the caption sits flush under the target.
                lp.topMargin = (int) (location[1] + view.getHeight() + DensityUtil.dip2px(this,topmargin));
                lp.leftMargin = (int) (location[0] + DensityUtil.dip2px(this,leftmargin));
                break;
            // Any other mode leaves both margins at 0, which puts the caption in the layout's
            // top-left corner.
            default:
                break;


        }


        Fade fade=new Fade();
        fade.setDuration(300);
        // Starting the delayed transition before addView makes the caption fade in over 300 ms
        // instead of appearing at once.
        TransitionManager.beginDelayedTransition(relativeLayout,fade);
        relativeLayout.addView(textView, lp);
        // The listener is on the whole root layout, so a tap anywhere advances the tour.
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Fade fade=new Fade();
                fade.setDuration(300);
                TransitionManager.beginDelayedTransition(relativeLayout,fade);
                relativeLayout.removeView(relativeLayout.findViewWithTag("content"));
                // Clearing the listener makes it fire once per step; the next step installs a new
                // one only after its 300 ms delay, so taps in between do nothing.
                relativeLayout.setOnClickListener(null);
                current++;
                try {
                    Log.i("rrr","step"+current);
                    // Example: tapping the step7 caption raises current to 8, which is past
                    // LAST_STEP, so the activity finishes; a tap at step3 raises it to 4, and
                    // step4 is looked up by name, so renaming any stepN breaks the chain.
                    if (current>LAST_STEP){
                        finish();
                    }else
                        // invoke the next stepN method by name
                        SlidesTutorialActivity.this.getClass().getDeclaredMethod("step"+current).invoke(SlidesTutorialActivity.this);
                }catch (Exception e){
                    // A reflection failure is only printed; the listener is already cleared, so no
                    // further step starts.
                    e.printStackTrace();
                }
            }
        });




    }

}
