/*
 * Checks the first-run guide: it holds four pages, and the button on the last page opens login,
 * marks the first run as over, stores version code 100 and finishes the guide.
 */
package com.ixvebex.fyt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.ixvebex.fyt.activity.GuideActivity;
import com.ixvebex.fyt.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideTest extends BackendCase {

    @Test
    public void fourPagesAndTheLastLeadsToLogin() {
        GuideActivity guide = start(GuideActivity.class, null);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_guide);
        assertEquals(4, pager.getAdapter().getCount());
        // Index 3 is the fourth page, where the test expects the button to show.
        pager.setCurrentItem(3);
        // The test treats the pager's last child as that fourth page.
        View last = pager.getChildAt(pager.getChildCount() - 1);
        assertEquals(4, ((LinearLayout) last.findViewById(R.id.llay_dots)).getChildCount());
        View button = last.findViewById(R.id.btn_experience);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        waitForStarted(LoginActivity.class);
        assertFalse(prefs().getBoolean("firstTime", true));
        assertEquals(100, prefs().getInt("versionCode", 0));
        assertTrue(guide.isFinishing());
    }
}
