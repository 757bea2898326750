/*
 * Loads an animation resource, attaches a listener whose only work is to run the given callback
 * when the animation ends, and starts the animation on the view.
 */
package SOLNERIX;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.concurrent.Callable;

/**
 * Runs an animation resource on a view and calls onEnd once it has ended.
 */
public class MyAnimationHelper {

    public static void Animate(Context context, int animRes, View view, final Callable onEnd) {
        Animation animation = AnimationUtils.loadAnimation(context, animRes);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                try {
                    // This runs when the animation ends, not when Animate returns. Any exception
                    // from the callback is logged rather than passed on, including the one raised
                    // by a null onEnd.
                    onEnd.call();
                } catch (Exception e) {
                    Log.e("MyAnimationHelper", "onEnd failed", e);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }
}
