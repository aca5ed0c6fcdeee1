/*
 * Robolectric tests that drive the account and settings screens against the test backend from
 * BackendCase. Each test sets up login state in preferences or on the server, starts an activity,
 * types and clicks, then waits for toasts or started intents. It checks both the screens and the
 * backend's stored state: SMS login and account choice, the home page, the web-view pages, app
 * update, settings and logout, profile and avatar upload, bank card, feedback, share and page
 * statistics. The dialog, press and near helpers read the latest AlertDialog, click its buttons
 * and compare colours within a tolerance.
 */
package com.ixvebex.fyt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvebex.fyt.activity.AboutUsActivity;
import com.ixvebex.fyt.activity.BankInfoActivity;
import com.ixvebex.fyt.activity.FeedbackActivity;
import com.ixvebex.fyt.activity.FloorListActivity;
import com.ixvebex.fyt.activity.IndexActivity;
import com.ixvebex.fyt.activity.LoginActivity;
import com.ixvebex.fyt.activity.MyCustomerListActivity;
import com.ixvebex.fyt.activity.NewsDetailActivity;
import com.ixvebex.fyt.activity.PersonalSettingActivity;
import com.ixvebex.fyt.activity.RegisterActivity;
import com.ixvebex.fyt.activity.ReportflowActivity;
import com.ixvebex.fyt.activity.SMSLoginActivity;
import com.ixvebex.fyt.activity.SettingActivity;
import com.ixvebex.fyt.activity.ShareActivity;
import com.ixvebex.fyt.activity.SubmitReportActivity;
import com.ixvebex.fyt.util.ConstantUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends BackendCase {

    /**
     * Tests call this right after the click that should open a dialog, so the latest recorded
     * AlertDialog is that dialog.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Idling the main looper after the click runs the handlers it posted, such as toasts and
     * activity starts, before the next assertion.
     */
    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A 5-digit number is rejected locally, a valid one starts the countdown and disables the
     * button, and a wrong code is rejected after submit.
     */
    @Test
    public void smsLoginChecksThePhoneAndCountsDown() {
        SMSLoginActivity sms = start(SMSLoginActivity.class, null);
        type(sms, R.id.edt_mobile, "12345");
        sms.findViewById(R.id.txt_code).performClick();
        assertEquals("请输入正确的手机号！", ShadowToast.getTextOfLatestToast());
        type(sms, R.id.edt_mobile, "13800000001");
        sms.findViewById(R.id.txt_code).performClick();
        // Waits on the suffix only, because the seconds count keeps changing.
        waitFor(() -> text(sms, R.id.txt_code).endsWith("秒后重新发送"));
        assertEquals("短信发送成功，请注意查收！", ShadowToast.getTextOfLatestToast());
        assertFalse(sms.findViewById(R.id.txt_code).isClickable());
        // Picks a code that cannot match: "111111" if the server's code is "000000", otherwise
        // "000000", so the submit must fail.
        type(sms, R.id.edt_code, "000000".equals(server.smsCode("13800000001")) ? "111111" : "000000");
        sms.findViewById(R.id.btn_submit).performClick();
        waitForToast("验证码错误！");
    }

    /**
     * With the server stopped, the send fails with the network toast and the code button must be
     * clickable again, not stuck in a countdown.
     */
    @Test
    public void failedCodeSendLetsTheButtonBeTappedAgain() {
        SMSLoginActivity sms = start(SMSLoginActivity.class, null);
        server.stop();
        type(sms, R.id.edt_mobile, "13800000001");
        sms.findViewById(R.id.txt_code).performClick();
        waitForToast("您的网络有问题，请检查！");
        assertTrue(sms.findViewById(R.id.txt_code).isClickable());
    }

    @Test
    public void smsLoginPicksOneOfSeveralAccounts() {
        start(AboutUsActivity.class, null).finishAllActivity(); // only this test's screens are open
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().recreate().get(); // as on rotation
        SMSLoginActivity sms = start(SMSLoginActivity.class, null);
        type(sms, R.id.edt_mobile, "13800000003");
        sms.findViewById(R.id.txt_code).performClick();
        AlertDialog accounts = alert();
        LinearLayout rows = (LinearLayout) accounts.findViewById(R.id.llay_accounts);
        // The number used here is linked to three accounts; row 1 shows the name followed by its
        // status text.
        assertEquals(3, rows.getChildCount());
        assertEquals("frozen(1) 异常账号", ((TextView) rows.getChildAt(1).findViewById(R.id.txt_name)).getText().toString());
        // Confirming before choosing a row keeps the dialog open and shows a toast.
        accounts.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("请选择一个账号绑定此号码！", ShadowToast.getTextOfLatestToast());
        assertTrue(accounts.isShowing());
        rows.getChildAt(2).performClick();
        // Choosing row 2 marks only that row, so row 0 keeps the unchosen image.
        assertEquals(R.drawable.choose_in, shadowOf(rows.getChildAt(2).findViewById(R.id.img_chose).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.choose_out, shadowOf(rows.getChildAt(0).findViewById(R.id.img_chose).getBackground()).getCreatedFromResId());
        accounts.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(accounts.isShowing());
        type(sms, R.id.edt_code, server.smsCode("13800000003"));
        sms.findViewById(R.id.btn_submit).performClick();
        waitForStarted(IndexActivity.class);
        // Login stores userId 5 for the account chosen in the dialog.
        assertEquals(5, prefs().getInt("userId", 0));
        assertTrue(login.isFinishing());
    }

    /**
     * The home page stores the user's name, site phone and site id, lists two messages, and opens
     * a screen from each tile.
     */
    @Test
    public void homeStoresTheSiteListsMessagesAndOpensTiles() throws Exception {
        loggedInAs(1, 1);
        IndexActivity index = start(IndexActivity.class, null);
        ListView news = (ListView) index.findViewById(R.id.lv_news);
        // The list adapter is set only after the asynchronous load, so counting before this would
        // fail.
        waitFor(() -> news.getAdapter() != null);
        assertEquals(2, news.getAdapter().getCount());
        assertEquals("张三", prefs().getString("name", null));
        assertEquals("0571-88886666", prefs().getString("sitePhone", null));
        assertEquals(1, prefs().getInt("siteId", 0));
        index.findViewById(R.id.rlay_wybb).performClick();
        Intent report = waitForStarted(SubmitReportActivity.class);
        // The report screen gets the site's city name and id as extras.
        assertEquals("杭州", report.getStringExtra("cityName"));
        assertEquals(1, report.getIntExtra("city", 0));
        index.findViewById(R.id.rlay_sz).performClick();
        waitForStarted(SettingActivity.class);
        index.findViewById(R.id.rlay_fxlp).performClick();
        waitForStarted(FloorListActivity.class);
        index.findViewById(R.id.rlay_wdkh).performClick();
        waitForStarted(MyCustomerListActivity.class);

        View row = news.getAdapter().getView(0, null, news);
        row.performClick();
        Intent detail = waitForStarted(NewsDetailActivity.class);
        // The started intent is only recorded, so the detail activity is built from it to check
        // which URL its WebView loaded.
        NewsDetailActivity newsDetail = Robolectric.buildActivity(NewsDetailActivity.class, detail).setup().get();
        String url = shadowOf((WebView) newsDetail.findViewById(R.id.wv_news)).getLastLoadedUrl();
        assertEquals(detail.getStringExtra("url"), url);
        // The page fetched from that URL must contain the first message's title, date and body
        // start.
        assertTrue(page(url, null).contains("<h3>钱江府认购立减2万元</h3><p>2026-12-01</p><p>即日起至一月底"));

        // The first back press only shows the toast; the second must exit the app.
        index.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertExits(index::onBackPressed);
    }

    /**
     * Preferences say logged in, but no server session is set up for user 1, so the home screen
     * must send the user to login and clear the remember flag and name.
     */
    @Test
    public void expiredSessionReturnsToLogin() {
        prefs().edit().putInt("userId", 1).putBoolean("Login_isChecked", true).putString("name", "张三").commit();
        IndexActivity index = start(IndexActivity.class, null);
        waitForStarted(LoginActivity.class);
        assertTrue(index.isFinishing());
        assertFalse(prefs().getBoolean("Login_isChecked", true));
        assertNull(prefs().getString("name", null));
    }

    @Test
    public void webViewsShowRegistrationReportFlowAndAbout() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        login.findViewById(R.id.btn_register).performClick();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, waitForStarted(RegisterActivity.class)).setup().get();
        String registerPage = shadowOf((WebView) register.findViewById(R.id.wv_register)).getLastLoadedUrl();
        assertTrue(page(registerPage, null).contains("<form method=\"post\""));
        assertTrue(page(registerPage, "username=lisi&mobile=13800000009&password=abc123").contains("注册成功"));
        type(login, R.id.edt_name, "lisi");
        type(login, R.id.edt_password, "abc123");
        login.findViewById(R.id.btn_login).performClick();
        waitForStarted(PersonalSettingActivity.class);

        loggedInAs(1, 1);
        IndexActivity index = start(IndexActivity.class, null);
        // ReportflowActivity reads procedureUrl at creation, so this waits until the home load has
        // stored it.
        waitFor(() -> prefs().getString("procedureUrl", null) != null);
        SettingActivity setting = start(SettingActivity.class, null);
        setting.findViewById(R.id.rlay_setting3).performClick();
        ReportflowActivity flow = Robolectric.buildActivity(ReportflowActivity.class, waitForStarted(ReportflowActivity.class)).setup().get();
        assertEquals(prefs().getString("procedureUrl", null), shadowOf((WebView) flow.findViewById(R.id.wv_flow)).getLastLoadedUrl());
        assertTrue(page(prefs().getString("procedureUrl", null), null).contains("报备后15天内带看"));

        AboutUsActivity about = start(AboutUsActivity.class, null);
        // The About page loads a bundled asset, and the asset must exist.
        assertEquals("file:///android_asset/aboutUs.html", shadowOf((WebView) about.findViewById(R.id.wv_aboutUs)).getLastLoadedUrl());
        assertNotNull(about.getAssets().open("aboutUs.html"));
    }

    /**
     * With the same version the check only shows a toast; raising versionCode to 101 offers an
     * update whose download replaces the APK file.
     */
    @Test
    public void updateCheckSaysCurrentOrDownloadsAndInstalls() throws Exception {
        loggedInAs(1, 1);
        SettingActivity setting = start(SettingActivity.class, null);
        setting.findViewById(R.id.rlay_setting5).performClick();
        waitForToast("当前已是最新版本！");

        server.state().getJSONObject("version").put("versionCode", 101);
        File apk = new File(ConstantUtils.FYT_PATH + "fyt.apk");
        apk.getParentFile().mkdirs();
        try (FileOutputStream old = new FileOutputStream(apk)) {
            old.write(new byte[300000]);
        }
        setting.findViewById(R.id.rlay_setting5).performClick();
        assertEquals("修复已知问题，提升稳定性。", shadowOf(alert()).getMessage().toString());
        AlertDialog update = dialog();
        // BUTTON_NEGATIVE accepts the update here; the never-true wait keeps the looper running,
        // so the block ends only by the app exiting.
        assertExits(() -> {
            press(update, DialogInterface.BUTTON_NEGATIVE);
            waitFor(() -> false);
        });
        // The install intent opens the downloaded file as an Android package archive.
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getPath(), install.getData().getPath());
        assertTrue(apk.length() > 200000 && apk.length() < 300000);
    }

    /**
     * Cancelling the download, or failing it because the server is down, leaves the settings
     * screen open and closes the progress dialog.
     */
    @Test
    public void updateCancelledEarlyOrFailedStaysInTheApp() {
        loggedInAs(1, 1);
        server.state().getJSONObject("version").put("versionCode", 101);
        SettingActivity setting = start(SettingActivity.class, null);
        setting.findViewById(R.id.rlay_setting5).performClick();
        AlertDialog update = alert();
        synchronized (server) { // the download is cancelled before any progress arrives
            press(update, DialogInterface.BUTTON_NEGATIVE);
            ShadowDialog.getLatestDialog().cancel();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(setting.isFinishing());

        setting.findViewById(R.id.rlay_setting5).performClick();
        AlertDialog again = alert();
        // Stopping the server makes the next download fail, which must close the progress dialog
        // and show the network toast.
        server.stop();
        press(again, DialogInterface.BUTTON_NEGATIVE);
        Dialog progress = ShadowDialog.getLatestDialog();
        waitForToast("您的网络有问题，请检查！");
        assertFalse(progress.isShowing());
    }

    @Test
    public void settingsShowVersionCallAndLogout() {
        loggedInAs(1, 1);
        prefs().edit().putString("sitePhone", "0571-88886666").commit();
        SettingActivity setting = start(SettingActivity.class, null);
        assertEquals("当前版本：v1.0", text(setting, R.id.txt_v));
        assertEquals("客服电话：0571-88886666", text(setting, R.id.txt_phone));
        setting.findViewById(R.id.rlay_setting8).performClick();
        // The call row asks for confirmation first, and BUTTON_NEGATIVE is the button that places
        // the call.
        assertEquals("您确定要拨打0571-88886666吗？", shadowOf(dialog()).getMessage().toString());
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0571-88886666", call.getDataString());

        // Logout must end the server session and clear the stored site phone.
        setting.findViewById(R.id.btn_logout).performClick();
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitForStarted(LoginActivity.class);
        assertFalse(server.hasSession(1));
        assertNull(prefs().getString("sitePhone", null));

        // Without a stored site phone the call row is hidden.
        SettingActivity noPhone = start(SettingActivity.class, null);
        assertEquals(View.GONE, noPhone.findViewById(R.id.rlay_setting8).getVisibility());
    }

    @Test
    public void personalSettingsCheckInOrderAndSave() {
        loggedInAs(1, 1);
        PersonalSettingActivity personal = start(PersonalSettingActivity.class, null);
        waitFor(() -> personal.findViewById(R.id.sv).getVisibility() == View.VISIBLE);
        assertEquals("agent", text(personal, R.id.txt_userName));
        assertEquals("张三", text(personal, R.id.edt_name));
        assertEquals("杭州", text(personal, R.id.txt_city));
        personal.findViewById(R.id.txt_city).performClick();
        shadowOf(dialog()).clickOnItem(1);
        assertEquals("宁波", text(personal, R.id.txt_city));

        // Each row gives the name, phone and code to type and the toast expected. The rows are in
        // order, so each check is reached only after the earlier fields pass: "abc" fails the
        // Chinese-only name check and "1380" fails the phone pattern.
        String[][] steps = {{"", "13800000001", "", "请输入姓名！"}, {"abc", "13800000001", "", "请输入正确的姓名！"},
                {"张三", "", "", "请输入手机号！"}, {"张三", "1380", "", "请输入正确的手机号！"},
                {"张三", "13800000001", "", "请输入验证码！"}, {"张三", "13800000001", "123", "请输入正确的验证码！"}};
        for (String[] step : steps) {
            type(personal, R.id.edt_name, step[0]);
            type(personal, R.id.edt_phone, step[1]);
            type(personal, R.id.edt_yzm, step[2]);
            personal.findViewById(R.id.btn_next).performClick();
            assertEquals(step[3], ShadowToast.getTextOfLatestToast());
        }
        // A valid name plus the code the server sent lets the update go through and close the
        // screen.
        type(personal, R.id.edt_name, "张三丰");
        personal.findViewById(R.id.txt_hq).performClick();
        waitForToast("验证码发送成功，请注意查收！");
        type(personal, R.id.edt_yzm, server.smsCode("13800000001"));
        personal.findViewById(R.id.btn_next).performClick();
        waitForToast("更新成功！");
        assertTrue(personal.isFinishing());
        assertEquals("张三丰", server.state().getJSONArray("users").getJSONObject(0).getString("name"));
        assertEquals(2, server.state().getJSONArray("users").getJSONObject(0).getIntValue("siteId"));
    }

    @Test
    public void avatarFromAlbumIsUploadedAndAProfileNeedsOne() throws Exception {
        // User 3 has no avatar and no city, so saving first asks for an avatar; after the upload
        // it asks for a city.
        loggedInAs(3, 1);
        PersonalSettingActivity personal = start(PersonalSettingActivity.class, null);
        waitFor(() -> personal.findViewById(R.id.sv).getVisibility() == View.VISIBLE);
        personal.findViewById(R.id.btn_next).performClick();
        assertEquals("请上传头像！", ShadowToast.getTextOfLatestToast());
        personal.findViewById(R.id.rlay_tx).performClick();
        // Item 1 picks from the album; the result carries the cropped bitmap in the "data" extra.
        shadowOf(dialog()).clickOnItem(1);
        Intent pick = nextStarted();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Bitmap crop = Bitmap.createBitmap(200, 260, Bitmap.Config.ARGB_8888);
        crop.eraseColor(0xFFC83048);
        shadowOf(personal).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", crop));
        assertAvatarIs(personal, 0xFFC83048);
        type(personal, R.id.edt_name, "新人");
        personal.findViewById(R.id.btn_next).performClick();
        assertEquals("请选择城市！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void avatarByCameraIsCroppedAndUploaded() throws Exception {
        loggedInAs(1, 1);
        PersonalSettingActivity personal = start(PersonalSettingActivity.class, null);
        waitFor(() -> personal.findViewById(R.id.sv).getVisibility() == View.VISIBLE);
        // The camera path writes into this folder, so it has to exist first.
        new File(ConstantUtils.FYT_IMAGE_PATH).mkdirs(); // as after any image has loaded
        personal.findViewById(R.id.rlay_tx).performClick();
        shadowOf(dialog()).clickOnItem(0);
        Intent camera = nextStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(400, 520, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF3068C8);
        // Writes a JPEG to the EXTRA_OUTPUT URI that the camera intent asked for, as a camera app
        // would.
        try (OutputStream out = app().getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(personal).receiveResult(camera, Activity.RESULT_OK, null);
        // The camera result must lead to a crop of the saved file; the test returns a 100x130
        // bitmap as the crop result.
        Intent crop = nextStarted();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bitmap cropped = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(crop.getData().getPath()), 100, 130, true);
        shadowOf(personal).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        assertAvatarIs(personal, 0xFF3068C8);
    }

    /** The backend holds a 100x130 JPEG of the colour, and the avatar view shows it. */
    private void assertAvatarIs(PersonalSettingActivity personal, int colour) throws Exception {
        waitForToast("头像上传成功！");
        ImageView avatar = (ImageView) personal.findViewById(R.id.img_tx);
        byte[] jpeg;
        // The avatar view's tag holds the URL of the uploaded image on the backend.
        try (InputStream in = new URL((String) avatar.getTag()).openStream()) {
            jpeg = in.readAllBytes();
        }
        // 0xFFD8 is the JPEG start-of-image marker, so the server holds a JPEG and not some other
        // format.
        assertEquals(0xFFD8, (jpeg[0] & 0xFF) << 8 | jpeg[1] & 0xFF);
        Bitmap uploaded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(100, uploaded.getWidth());
        assertEquals(130, uploaded.getHeight());
        // (50, 65) is the centre pixel of a 100x130 image.
        assertTrue(near(colour, uploaded.getPixel(50, 65)));
        // The image is loaded into the view asynchronously, so this waits until the shown bitmap
        // has the colour.
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable
                && near(colour, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(50, 65)));
    }

    /**
     * Compares the low three bytes (blue, green and red) within 10 each and ignores alpha to allow
     * for JPEG loss: 0xFFC83048 against 0xFFCA2E4A differs by 2 per channel and passes.
     */
    private static boolean near(int expected, int actual) {
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((expected >> shift & 0xFF) - (actual >> shift & 0xFF)) > 10) {
                return false;
            }
        }
        return true;
    }

    /**
     * User 2 with role 2 sees the profile read-only: name disabled, save hidden, avatar row not
     * clickable.
     */
    @Test
    public void managerSeesReadOnlyProfile() {
        loggedInAs(2, 2);
        PersonalSettingActivity personal = start(PersonalSettingActivity.class, null);
        assertFalse(personal.findViewById(R.id.edt_name).isEnabled());
        assertEquals(View.GONE, personal.findViewById(R.id.btn_next).getVisibility());
        assertFalse(personal.findViewById(R.id.rlay_tx).isClickable());
    }

    @Test
    public void bankCardShowsLabelsEditsAndSaves() {
        loggedInAs(1, 1);
        BankInfoActivity bank = start(BankInfoActivity.class, null);
        waitFor(() -> bank.findViewById(R.id.sv).getVisibility() == View.VISIBLE);
        assertEquals("6222020200001234567", text(bank, R.id.txt_bankNo));
        assertEquals(View.GONE, bank.findViewById(R.id.edt_khh).getVisibility());
        // Tapping the bank label swaps it for an edit field; the edited name is saved to the
        // server.
        bank.findViewById(R.id.txt_khh).performClick();
        assertEquals(View.VISIBLE, bank.findViewById(R.id.edt_khh).getVisibility());
        assertEquals(View.GONE, bank.findViewById(R.id.txt_khh).getVisibility());
        type(bank, R.id.edt_khh, "建设银行");
        bank.findViewById(R.id.btn_submit).performClick();
        waitForToast("银行卡信息更新成功！");
        assertEquals("建设银行", server.state().getJSONArray("users").getJSONObject(0).getJSONObject("bank").getString("bankName"));
    }

    @Test
    public void feedbackNeedsTextAndIsStored() {
        loggedInAs(1, 1);
        FeedbackActivity feedback = start(FeedbackActivity.class, null);
        feedback.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入您的意见或建议！", ShadowToast.getTextOfLatestToast());
        // The text holds &, = and %, which must reach the server unchanged, so the request has to
        // encode them.
        type(feedback, R.id.edt_opinion, "希望增加地图找房&比价=100%");
        feedback.findViewById(R.id.btn_submit).performClick();
        waitForToast("谢谢您的反馈！");
        assertEquals("希望增加地图找房&比价=100%", server.feedbacks().get(0).get("feedback"));
    }

    @Test
    public void shareEndsInSuccess() {
        ShareActivity share = start(ShareActivity.class, null);
        share.findViewById(R.id.txt_share).performClick();
        shadowOf(dialog()).clickOnItem(0);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Log lines under the "StatService" tag are joined with newlines, so the check needs the page
     * event, resume and pause to appear in that order with nothing between them.
     */
    @Test
    public void pageEventsReachStatistics() {
        prefs().edit().putInt("userId", 7).commit();
        ActivityController<AboutUsActivity> about = Robolectric.buildActivity(AboutUsActivity.class).setup();
        about.pause();
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StatService")) {
            log.append(item.msg).append('\n');
        }
        assertTrue(log.toString(), log.toString().contains("onEvent Page 7|关于我们 1\nonResume AboutUsActivity\nonPause AboutUsActivity"));
    }
}
