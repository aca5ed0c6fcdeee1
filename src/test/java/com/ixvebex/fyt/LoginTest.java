/*
 * Drives the login screen against the seeded backend. An empty password is refused before any
 * request; good and bad credentials, an incomplete profile, a frozen account and a remembered user
 * each take the path the test expects. Outcomes are read from toasts, started activities, stored
 * preferences and the server's sessions.
 */
package com.ixvebex.fyt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.ixvebex.fyt.activity.IndexActivity;
import com.ixvebex.fyt.activity.LoginActivity;
import com.ixvebex.fyt.activity.PersonalSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends BackendCase {

    private LoginActivity typeAndLogin(String name, String password) {
        // Each call starts a new LoginActivity rather than reusing an earlier one.
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.edt_name, name);
        type(login, R.id.edt_password, password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void passwordLoginOpensHome() {
        typeAndLogin("agent", "");
        // Read at once, without waiting, because this check is expected to happen before any
        // backend call.
        assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());
        LoginActivity login = typeAndLogin("agent", "123456");
        waitForStarted(IndexActivity.class);
        assertTrue(login.isFinishing());
        assertEquals(1, prefs().getInt("userId", 0));
        // The login must also have opened a session for user 1 on the server.
        assertTrue(server.hasSession(1));
        assertEquals("", prefs().getString("password", null)); // the remember box was left unchecked
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        typeAndLogin("agent", "bad");
        waitForToast("用户名或密码错误！");
    }

    @Test
    public void incompleteProfileGoesToSettingsAndFrozenAccountIsTold() {
        typeAndLogin("newbie", "123456");
        waitForStarted(PersonalSettingActivity.class);
        typeAndLogin("frozen", "123456");
        waitForToast("您的账号已被冻结，请联系客服！");
    }

    @Test
    public void rememberedUserLogsInByItself() {
        // These three keys are what a login with the box ticked leaves behind, so starting the
        // screen should go on to home by itself.
        prefs().edit().putString("username", "agent").putString("password", "123456").putBoolean("Login_isChecked", true).commit();
        LoginActivity login = start(LoginActivity.class, null);
        assertTrue(((CheckBox) login.findViewById(R.id.cb_remember)).isChecked());
        waitForStarted(IndexActivity.class);
        assertEquals("123456", prefs().getString("password", null));
    }
}
