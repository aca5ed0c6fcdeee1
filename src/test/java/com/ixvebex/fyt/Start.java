/*
 * Starts one activity under Robolectric, lets its main looper run, then prints the showing dialog,
 * the latest toast, the text of the visible views and each activity it asked to open, in that
 * order.
 */
package com.ixvebex.fyt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The start: launches the backend replacement and the launcher activity (or -Dactivity=Name)
 * in Robolectric, then prints what the screen shows. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start extends BackendCase {

    @Test
    @SuppressWarnings("unchecked")
    public void run() throws Exception {
        // -Dactivity=X loads com.ixvebex.fyt.activity.X; an unknown name makes Class.forName throw
        // ClassNotFoundException, which fails the run.
        String name = System.getProperty("activity", "WelcomeActivity");
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName("com.ixvebex.fyt.activity." + name);
        // setup() takes the activity through create, start and resume, so its layout is attached
        // and visible before anything is read.
        Activity activity = Robolectric.buildActivity(cls).setup().get();
        // Each of the 100 rounds runs 30 ms of paused main-looper time and then really sleeps 30
        // ms, about 3 s of each in all, so delayed posts run and work that other threads finish in
        // real time can post results for a later round to run.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
            Thread.sleep(30);
        }
        System.out.println("== " + name + " shows:");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + shadowOf(dialog).getMessage());
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        print(activity.getWindow().getDecorView());
        for (Intent next = nextStarted(); next != null; next = nextStarted()) {
            System.out.println("opens: " + next.getComponent().getShortClassName());
        }
    }

    /**
     * Walks the view tree depth first and skips a hidden view together with all its children;
     * EditText is tested before TextView because it is one, so a field shows its hint, and a
     * TextView with empty text prints nothing.
     */
    private void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            System.out.println("field: " + ((EditText) view).getHint());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
