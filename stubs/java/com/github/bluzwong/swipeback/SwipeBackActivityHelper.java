/*
 * Stand-in for com.github.bluzwong:swipeback (no registry serves it). It keeps the calls the app
 * makes: the builder starts the activity, and finish() closes the activity given to init. The
 * parallax and shadow settings only shape the real library's swipe animation, which this lacks.
 */
package com.github.bluzwong.swipeback;

import android.app.Activity;
import android.content.Intent;

public class SwipeBackActivityHelper {

    private Activity activity;

    public SwipeBackActivityHelper setEdgeMode(boolean edgeMode) {
        return this;
    }

    public SwipeBackActivityHelper setParallaxMode(boolean parallaxMode) {
        return this;
    }

    public SwipeBackActivityHelper setParallaxRatio(int parallaxRatio) {
        return this;
    }

    public SwipeBackActivityHelper setNeedBackgroundShadow(boolean needBackgroundShadow) {
        return this;
    }

    public void init(Activity activity) {
        this.activity = activity;
    }

    public void finish() {
        activity.finish();
    }

    public static ActivityBuilder activityBuilder(Activity activity) {
        return new ActivityBuilder(activity);
    }

    public static class ActivityBuilder {
        private final Activity activity;
        private Intent intent;

        ActivityBuilder(Activity activity) {
            this.activity = activity;
        }

        public ActivityBuilder intent(Intent intent) {
            this.intent = intent;
            return this;
        }

        public ActivityBuilder needParallax(boolean needParallax) {
            return this;
        }

        public ActivityBuilder needBackgroundShadow(boolean needBackgroundShadow) {
            return this;
        }

        public void startActivity() {
            activity.startActivity(intent);
        }
    }
}
