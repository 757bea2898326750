/*
 * Runs a tap-through tutorial over the editor layout. A title animates up and a skip prompt fades
 * in; after that, each tap on the root layout removes the current label and shows the next one
 * beside an editor frame. step1 hands control to step2 directly. From then on, the click listener
 * installed by setTextAndLocation increments current and calls the method named step plus that
 * number through reflection, until current passes LAST_STEP and the activity finishes. Only one
 * view tagged content exists at a time, because each one is removed before the next is added.
 */
package com.lanneren.docomics;

import SOLNERIX.DensityUtil;

import android.animation.Animator;
import android.graphics.PorterDuff;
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MainActivityTutorial extends AppCompatActivity {

    /**
     * Highest step number: the tap after step12 raises current to 13, which exceeds this value and
     * finishes the activity.
     */
    public static final int LAST_STEP = 12;
    /**
     * Number of the step on screen. It starts at 2 because step1 calls step2 directly without
     * touching it, so the first increment happens on the tap after step2 and yields 3.
     */
    int current=2;
    RelativeLayout relativeLayout;
    /**
     * Indexed by step number: stepN puts its label at views[N], and step N+1 resets views[N] to
     * the overlay colour. Slots 0 and 1 are null and are never read.
     */
    View[] views;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tutorial);
        relativeLayout = (RelativeLayout) findViewById(R.id.root_layout);

        // The position of each frame in this array must match the number of the step that
        // describes it, or labels will point at the wrong control.
        views= new View[]{null,null,findViewById(R.id.slides_frame),findViewById(R.id.character_frame),findViewById(R.id.text_frame),findViewById(R.id.draw_frame),findViewById(R.id.camera_frame),findViewById(R.id.share_frame),findViewById(R.id.save_frame),findViewById(R.id.undo_frame),findViewById(R.id.redo_frame),findViewById(R.id.layers_frame),findViewById(R.id.art_bord)};
        settingArtbordSize();
        step1();
    }

    /**
     * Sets both height and width of the art board to the x value from DensityUtil.getWindowSize,
     * making it square. It runs before any step, so step12 points at the board at this size.
     */
    public void settingArtbordSize(){
        findViewById(R.id.art_bord).getLayoutParams().height=DensityUtil.getWindowSize(this).x;
        findViewById(R.id.art_bord).getLayoutParams().width=DensityUtil.getWindowSize(this).x;

    }
    /**
     * Shows the title centred, waits 1000 ms, slides it up over 1000 ms, then fades in a prompt
     * with a Skip button. The root click listener that leads to step2 is installed only when the
     * slide ends, so earlier taps do nothing.
     */
    public void step1(){
        final TextView textView =  new TextView(this);
        Typeface myTypeFace = Typeface.createFromAsset(getAssets(),"fonts/Asmaa1.ttf");
        textView.setTypeface(myTypeFace);
        // The tags title and content are how the root click listener below finds these views in
        // order to remove them.
        textView.setTag("title");
        textView.setGravity(Gravity.CENTER);
        textView.setText("Docomix Editor");
        textView.setTextSize(DensityUtil.dip2px(this,9));
        textView.setTextColor(getResources().getColor(R.color.dark));
        final RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativeLayout.addView(textView,layoutParams);
        final Handler handler=new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // yBy moves the title by the value DensityUtil.dip2px gives for -100; a negative y
                // offset moves it upward.
                textView.animate().yBy(DensityUtil.dip2px(MainActivityTutorial.this,-100)).setDuration(1000).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        LinearLayout linearLayout=new LinearLayout(MainActivityTutorial.this);
                        linearLayout.setTag("content");
                        linearLayout.setOrientation(LinearLayout.VERTICAL);
                        RelativeLayout.LayoutParams layoutParams1=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
                        linearLayout.setLayoutParams(layoutParams1);
                        final TextView textView = new TextView(MainActivityTutorial.this);
                        Typeface myTypeFace = Typeface.createFromAsset(getAssets(),"fonts/Asmaa1.ttf");
                        textView.setTypeface(myTypeFace);
                        textView.setText("If you already know how to use editor press skip or touch anywhere on screen to start");
                        textView.setTextSize(DensityUtil.dip2px(MainActivityTutorial.this,5));
                        textView.setGravity(Gravity.CENTER);
                        linearLayout.addView(textView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                        Button button = new Button(MainActivityTutorial.this);
                        button.setText("Skip");
                        button.setTextColor(getResources().getColor(R.color.white));
                        // SRC_ATOP tints the existing button background, keeping its shape while
                        // its colour becomes colorPrimary.
                        button.getBackground().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
                        // Skip ends the tutorial at once. The button consumes the tap, so it does
                        // not also reach the root listener that starts step2.
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                        LinearLayout.LayoutParams layoutParams2=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams2.gravity=Gravity.CENTER;
                        layoutParams2.topMargin=(int)DensityUtil.dip2px(MainActivityTutorial.this,10);
                        linearLayout.addView(button,layoutParams2);
                        Fade fade=new Fade();
                        fade.setDuration(300);
                        // The delayed transition must begin before addView so that the addition is
                        // animated as a 300 ms fade.
                        TransitionManager.beginDelayedTransition(relativeLayout,fade);
                        relativeLayout.addView(linearLayout);
                        relativeLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                relativeLayout.removeView( relativeLayout.findViewWithTag( "title" ) );
                                relativeLayout.removeView( relativeLayout.findViewWithTag( "content" ) );
                                // Clearing the listener before step2 stops a second tap from
                                // running step2 again. During step2's 300 ms delay no listener is
                                // set, so taps in that gap are ignored.
                                relativeLayout.setOnClickListener( null );
                                step2();
                            }
                        });
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).start();
            }
        },1000);

    }
    /**
     * Points a white label at cur. It makes cur's background transparent, places the label from
     * cur's on-screen position according to Dir, fades it in, and installs a one-shot root click
     * listener that advances to the next step. Dir 0 puts the label below cur and one cur width to
     * the right, 1 puts it below and one width to the left, 2 puts it above, and 3 puts it below
     * and centred on cur. topmargin and leftmarign go through DensityUtil.dip2px, except in case
     * 3, which ignores them.
     */
    public  void  setTextAndLocation(View cur,String s,int Dir, int topmargin,int leftmarign){

        cur.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        final TextView textView = new TextView(MainActivityTutorial.this);
        Typeface myTypeFace = Typeface.createFromAsset(getAssets(),"fonts/Asmaa1.ttf");
        textView.setTypeface(myTypeFace);
        textView.setText(s);
        textView.setTag("content");
        textView.setTextSize(DensityUtil.dip2px(MainActivityTutorial.this,5));
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(getResources().getColor(R.color.white));
        // The label is measured before layout at the same fixed width its layout params use. This
        // lets case 2 subtract its height and case 3 centre it by its width before it is shown.
        int widthSpec = View.MeasureSpec.makeMeasureSpec((int) DensityUtil.dip2px(MainActivityTutorial.this,100), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        textView.measure(widthSpec, heightSpec);
        final RelativeLayout.LayoutParams layoutParams2=new RelativeLayout.LayoutParams((int)DensityUtil.dip2px(MainActivityTutorial.this,100),ViewGroup.LayoutParams.WRAP_CONTENT);
        int[] location = new int[2];
        // The screen coordinates of cur are used directly as margins inside relativeLayout.
        cur.getLocationOnScreen(location);
        // A Dir outside 0 to 3 matches no case and leaves both margins at 0, placing the label at
        // the layout's top-left corner.
        switch (Dir){
            case 0:
                layoutParams2.topMargin=(int)(location[1]+DensityUtil.dip2px(MainActivityTutorial.this,topmargin)+cur.getHeight());
                layoutParams2.leftMargin=(int)(location[0]+DensityUtil.dip2px(MainActivityTutorial.this,leftmarign)+cur.getWidth());
                break;
            case 1:
                layoutParams2.topMargin=(int)(location[1]+DensityUtil.dip2px(MainActivityTutorial.this,topmargin)+cur.getHeight());
                layoutParams2.leftMargin=(int)(location[0]+DensityUtil.dip2px(MainActivityTutorial.this,leftmarign)-cur.getWidth());
                break;
            case 2:
                // The label's bottom edge sits the converted topmargin above cur's top. For cur at
                // y=1500 and a label measured 120 tall, the top margin is 1380 minus dip2px(25).
                layoutParams2.topMargin=(int)(location[1]-textView.getMeasuredHeight()-DensityUtil.dip2px(MainActivityTutorial.this,topmargin));
                layoutParams2.leftMargin=(int)(location[0]+DensityUtil.dip2px(MainActivityTutorial.this,leftmarign));
                break;
            case 3:
                // Example: cur at x=0 and 1080 wide, with a label measured 300 wide, gives
                // leftMargin 0 + 540 - 150 = 390.
                layoutParams2.topMargin=location[1]+cur.getHeight();
                layoutParams2.leftMargin=(location[0]+cur.getWidth()/2-textView.getMeasuredWidth()/2);
        }



        Fade fade=new Fade();
        fade.setDuration(300);
        TransitionManager.beginDelayedTransition(relativeLayout,fade);
        relativeLayout.addView(textView,layoutParams2);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                Fade fade=new Fade();
                fade.setDuration(300);
                TransitionManager.beginDelayedTransition(relativeLayout,fade);
                relativeLayout.removeView( relativeLayout.findViewWithTag( "content" ) );
                // The listener is cleared before the next step runs. That step installs a new one
                // only after its own 300 ms delay, so repeated taps cannot skip steps.
                relativeLayout.setOnClickListener( null );
                // Trace: after step2, a tap makes current 3 and invokes step3. After step12,
                // current becomes 13, exceeds LAST_STEP, and the activity finishes.
                current++;
                try {

                    Log.i("rrr","step"+current);
                    // The lookup needs a public no-argument method named exactly step plus the
                    // number. If it is missing or throws, the exception is only printed and the
                    // screen is left with no click listener.
                    if(current>LAST_STEP) finish();
                    else{
                    // the next step is looked up by name: step2 ... step12
                    MainActivityTutorial.this.getClass().getDeclaredMethod("step"+current).invoke(MainActivityTutorial.this);}
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Labels the slides frame below and right of it after 300 ms, the same length as the fade used
     * when the previous label was removed.
     */
    public void step2(){
        final Handler handler=new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                View cur=views[2];
               setTextAndLocation(cur,"Press on this icon to add slide",0,0,-20);

            }
        },300);
    }
    public void step3(){
        final Handler handler=new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Restores the overlay colour on the previous frame, which setTextAndLocation made
                // transparent while it was highlighted.
                views[2].setBackgroundColor(getResources().getColor(R.color.tut_overlay));
                View cur=views[3];
                setTextAndLocation(cur,"Press on this icon to add image",0, 0,-20);

            }
        },300);
    }public void step4(){
        final Handler handler=new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                views[3].setBackgroundColor(getResources().getColor(R.color.tut_overlay));
                View cur=views[4];
                setTextAndLocation(cur,"Press on this icon to add text",0, 0,-20);

            }
        },300);
    }
    public void step5(){
        final Handler handler=new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                views[4].setBackgroundColor(getResources().getColor(R.color.tut_overlay));
                View cur=views[5];
                // Dir 1 starts the label one frame width left of the draw frame; the 50 offset
                // then moves it back to the right.
                setTextAndLocation(cur,"Press on this icon to start draw",1, 0,50);

            }
        },300);
    }
    public void step6(){
        final Handler handler=new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                views[5].setBackgroundColor(getResources().getColor(R.color.tut_overlay));
                View cur=views[6];
                setTextAndLocation(cur,"Press on this icon toimport image",1, 0,50);

            }
        },300);
    }
    public void step7(){
        final Handler handler=new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                views[6].setBackgroundColor(getResources().getColor(R.color.tut_overlay));
                View cur=views[7];
                setTextAndLocation(cur,"Press on this icon to share",1, 0,0);

            }
        },300);
    }public void step8(){
        final Handler handler=new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                views[7].setBackgroundColor(getResources().getColor(R.color.tut_overlay));
                View cur=views[8];
                // Dir 2 places the label above the save frame, with its bottom the converted 25
                // above the frame's top edge.
                setTextAndLocation(cur,"Press on this icon to save project",2, 25,10);

            }
        },300);


    }public void step9(){
        final Handler handler=new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                views[8].setBackgroundColor(getResources().getColor(R.color.tut_overlay));
                View cur=views[9];
                setTextAndLocation(cur,"Press on this icon to undo",2, 25,10);

            }
        },300);
    }public void step10(){
        final Handler handler=new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                views[9].setBackgroundColor(getResources().getColor(R.color.tut_overlay));
                View cur=views[10];
                setTextAndLocation(cur,"Press on this icon to redo",2, 25,10);

            }
        },300);
    }public void step11(){
        final Handler handler=new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                views[10].setBackgroundColor(getResources().getColor(R.color.tut_overlay));
                View cur=views[11];
                setTextAndLocation(cur,"Press on this icon to open layers",2, 25,0);

            }
        },300);
    }public void step12(){
        final Handler handler=new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                views[11].setBackgroundColor(getResources().getColor(R.color.tut_overlay));
                View cur=views[12];
                // Dir 3 centres the label under the art board and ignores both zero offsets. The
                // tap on this label ends the tutorial.
                setTextAndLocation(cur,"Here is canvas where you put items",3, 0,0);

            }
        },300);

    }
}
