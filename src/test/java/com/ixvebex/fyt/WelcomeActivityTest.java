/*
 * Checks that WelcomeActivity, once set up, shows a refusal dialog with the given message and has
 * opened no other activity after five seconds of main-looper time.
 */
package com.ixvebex.fyt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.ixvebex.fyt.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void unofficialBuildIsRefusedAndGoesNoFurther() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您的版本不是官方正版，请卸载并重新安装！", shadowOf(dialog).getMessage());
        // Five seconds of paused-looper time lets delayed posts run, so an activity start that the
        // welcome screen posts with a delay of up to 5 s would be recorded before the check below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
