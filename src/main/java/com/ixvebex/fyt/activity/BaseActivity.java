/*
 * Base for the app's screens. It keeps a static registry of open activities, hooks page statistics
 * into the lifecycle, and offers shared helpers for navigation, intent extras, sharing and session
 * handling. onCreate registers each screen and finish or onDestroy unregisters it, so
 * finishAllActivity, retainThisActivity and finishAppointedActivity can act on screens other than
 * the current one. Subclasses pass each server response to login() to detect an expired session,
 * and route their back buttons through OnViewClick.
 */
package com.ixvebex.fyt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.baidu.mobstat.StatService;
import com.ixvebex.fyt.R;
import com.ixvebex.fyt.core.JsonMap;
import com.ixvebex.fyt.util.AppUtils;
import com.ixvebex.fyt.util.DialogUtils;
import com.ixvebex.fyt.util.LogUtils;
import com.ixvebex.fyt.util.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BaseActivity extends Activity {

    /**
     * Static, so it spans every screen; entries are added in onCreate and removed in finish() or
     * onDestroy().
     */
    private static List<Activity> activityList = new ArrayList<Activity>();
    /**
     * Time in milliseconds of the last first press in exit(); 0 means there has been none yet.
     */
    private long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityList.add(this);
        // Also called again in onResume, so the activity last resumed is the one passed to
        // AppUtils.
        AppUtils.setActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing here covers screens the system destroys without finish() being called.
        activityList.remove(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.setActivity(this);
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    public void onEventPage(String name) {
        // The event label is userId and page name joined by "|", e.g. userId 42 and 关于我们 give
        // "42|关于我们", counted once.
        StatService.onEvent(this, "Page",
                SharedPreferencesUtils.getInt("userId") + "|" + name, 1);
    }

    public void handler(Handler handler, int what) {
        // obtainMessage takes a pooled Message with the given what. The message is then handled on
        // the handler's own thread, which lets network callbacks pass UI work back to it.
        handler.sendMessage(handler.obtainMessage(what));
    }

    /**
     * Handles only btn_back. Subclasses override this method, call super first, and then handle
     * their own ids.
     */
    public void OnViewClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            default:
        }
    }

    // 结束所有Activity（finish()会从列表中移除自身，故遍历副本）
    public void finishAllActivity() {
        for (Activity act : new ArrayList<Activity>(activityList))
            act.finish();
        // Clearing afterwards leaves the registry empty even if some entry's finish() did not
        // remove it.
        activityList.clear();
    }

    // 查询Activity是否存在
    public boolean isExistActivity(Class<? extends Activity> cls) {
        boolean isTag = false;
        for (Activity act : activityList)
            if (act.getClass() == cls) {
                isTag = true;
                break;
            }
        return isTag;
    }

    // 只保留指定的Activity，结束其他Activity
    public static void retainThisActivity(Activity activity) {
        for (Activity act : new ArrayList<Activity>(activityList)) {
            if (act != activity)
                act.finish();
        }
        activityList.clear();
        activityList.add(activity);
    }

    // 关闭Activity
    public void finishAppointedActivity(Class<? extends Activity> cls) {
        // Finishes only the first registered screen of that exact class. The break stops the loop
        // straight after the list changes.
        for (Activity act : activityList)
            if (act.getClass() == cls) {
                act.finish();
                activityList.remove(act);
                break;
            }
    }

    // 打开Activity并关闭当前Activity
    public void startActivityWithFinish(Class<? extends Activity> cls,
                                        Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null)
            intent.putExtras(bundle);
        startActivity(intent);
        // Passing 0, 0 turns off the window animation. It has to follow startActivity to apply to
        // this transition.
        overridePendingTransition(0, 0);
        finish();
    }

    // 打开Activity
    public void startActivity(Class<? extends Activity> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null)
            intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Returns the launching intent's extras, which are null when the intent carries none. The four
     * getters below need extras to be present.
     */
    public Bundle getExtras() {
        return getIntent().getExtras();
    }

    public boolean getBoolean(String b) {
        return getExtras().getBoolean(b);
    }

    public double getDouble(String d) {
        return getExtras().getDouble(d);
    }

    public int getInt(String i) {
        return getExtras().getInt(i);
    }

    public String getString(String s) {
        return getExtras().getString(s);
    }

    public void showShare(final String title, final String text,
                          final String url) {
        OnekeyShare oks = new OnekeyShare();
        // An empty title falls back to the body text, so the share card still gets a heading.
        if (TextUtils.isEmpty(title)) {
            oks.setTitle(text);
        } else {
            oks.setTitle(title);
        }
        oks.setTitleUrl(url);
        oks.setUrl(url);
        oks.setSite("示例网");
        oks.setSiteUrl("http://www.site.example");
        oks.setText(text);
        oks.setSilent(true);// 跳过编辑页面
        oks.setDialogMode();// 以对话框的形式弹出
        oks.setImageUrl("http://m.site.example/images/app/logo.jpg");
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                // Failures are sorted by exception class name. The three names for a missing or
                // unsupported WeChat client give one message, and anything else gives a generic
                // one.
                String express = throwable.getClass().getSimpleName();
                if ("WechatClientNotExistException".equals(express)
                        || "WechatTimelineNotSupportedException".equals(express)
                        || "WechatFavoriteNotSupportedException".equals(express)) {
                    DialogUtils.showToast("未安装微信客户端");
                } else {
                    DialogUtils.showToast("分享失败，请联系客服");
                }
            }

            @Override
            public void onComplete(Platform platform, int i,
                                   HashMap<String, Object> hashMap) {
                DialogUtils.showToast("分享成功");
            }

            @Override
            public void onCancel(Platform platform, int i) {
                DialogUtils.showToast("取消分享");
            }
        });
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform,
                                Platform.ShareParams shareParams) {
                // WechatMoments gets title and text joined by a full-width colon in its title, and
                // SinaWeibo gets the same string in its text; e.g. title A and text B give A：B.
                // Other platforms keep the values set above.
                if (WechatMoments.NAME.equals(platform.getName())) {
                    shareParams.setTitle(title + "：" + text);
                } else if (SinaWeibo.NAME.equals(platform.getName())) {
                    shareParams.setText(title + "：" + text);
                }
            }
        });
        oks.show(this);
    }

    public void login(JsonMap jsonMap) {
        // On an expired session it clears the remembered-login flag and the cached profile keys,
        // closes every registered screen, and opens the login screen.
        if (!jsonMap.isLogin()) {
            LogUtils.d("Login", "失效");
            SharedPreferencesUtils.put("Login_isChecked", false);
            SharedPreferencesUtils.remove("name");
            SharedPreferencesUtils.remove("userType");
            SharedPreferencesUtils.remove("sitePhone");
            SharedPreferencesUtils.remove("procedureUrl");
            SharedPreferencesUtils.remove("mobile");
            finishAllActivity();
            startActivityWithFinish(LoginActivity.class, null);
        }
    }

    public void exit() {
        // Quitting needs a double press. A press more than 2000 ms after the last prompt shows the
        // prompt again, while presses at 10000 and 11500 ms exit. Because exitTime starts at 0,
        // the first press always prompts.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            DialogUtils.showToast("再按一次退出程序");
            exitTime = System.currentTimeMillis();
        } else {
            finish();
            SharedPreferencesUtils.remove("name");
            SharedPreferencesUtils.remove("sitePhone");
            SharedPreferencesUtils.remove("procedureUrl");
            SharedPreferencesUtils.remove("userType");
            SharedPreferencesUtils.remove("mobile");
            // Clears the cached profile keys before ending the process. Unlike login(), it leaves
            // Login_isChecked as it is.
            System.exit(0);
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default behaviour with finish(), so the registry and dialog cleanup there
        // still run.
        finish();
    }

    @Override
    public void finish() {
        // Unregisters the screen and closes any open dialog before the base finish, so a progress
        // dialog does not stay up after its screen closes.
        activityList.remove(this);
        DialogUtils.closeDialog();
        super.finish();
        overridePendingTransition(0, 0);
    }
}
