/*
 * Checks that SplashActivity shows an image from a set of nine and finishes itself once 500 ms of
 * main-looper time have passed.
 */
package com.lanneren.docomics;

import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void picksAnImageAndClosesItselfAfterHalfASecond() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        ImageView image = splash.findViewById(R.id.image);
        assertNotNull(image.getDrawable());
        assertFalse(splash.isFinishing());
        // The main looper's clock is advanced by 500 ms, so the finish is shown to come from a
        // delayed task rather than from setup.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void everyImageCanBePicked() {
        Set<Integer> picked = new HashSet<>();
        // Up to 120 launches, stopping once nine distinct images have been seen. If each pick is
        // uniform, one image is missed in all 120 launches with probability about 9·(8/9)^120,
        // roughly 7e-6.
        for (int i = 0; i < 120 && picked.size() < 9; i++) {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // The resource id the drawable was created from identifies which image was picked.
            picked.add(shadowOf(((ImageView) splash.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
        }
        assertEquals(9, picked.size());
    }
}
