/*
 * Shows one randomly chosen image as a splash screen, logs that it opened, and closes itself 500
 * ms later; on Lollipop and above it also uses a fade enter transition inflated from resources.
 */
package com.lanneren.docomics;

import SOLNERIX.FirebaseLogger;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.transition.Fade;
import android.transition.TransitionInflater;
import android.widget.ImageView;

public class SplashActivity extends AppCompatActivity {

    /**
     * One of these 9 images is picked at random.
     */
    int[] images = {R.mipmap.ic_launcher, R.drawable.mo1,R.drawable.mo2,R.drawable.mo3,R.drawable.mo4,R.drawable.mo5,R.drawable.mo6,R.drawable.mo7,R.drawable.mo8};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        FirebaseLogger.logEditorEvent(this,"splash_opened");
        ImageView imageView = (ImageView)findViewById(R.id.image);
        // Math.random() returns a value in [0,1), so the index runs from 0 to 8; for example, 0.95
        // × 9 = 8.55 truncates to 8, the last image.
        int ran = (int) (Math.random()*images.length);
        imageView.setImageResource(images[ran]);



        // The framework window transition API exists only from Lollipop on, which is why this call
        // is guarded here and annotated below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setupWindowAnimations();
        }
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();

            }
        }, 500);

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void setupWindowAnimations() {
        Fade fade = (Fade) TransitionInflater.from(this).inflateTransition(R.transition.fade_in);
        getWindow().setEnterTransition(fade);
    }
}
