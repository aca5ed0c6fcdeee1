/*
 * Static helpers that read screen, package and telephony facts through one shared activity
 * reference. setActivity must run before any method that reads currentActivity, or those calls
 * throw NullPointerException. getModel and getRelease read only Build fields and need no activity.
 * Package queries go through getPackageName, which also reads the stored activity, and the version
 * getters fall back to fixed defaults when the lookup throws. getSignature and getIMEI return
 * strings passed through StringUtils.md5 rather than raw values, and getIMEI returns an empty
 * string when there is no id.
 */
package com.ixvebex.fyt.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.ixvebex.fyt.activity.BaseActivity;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class AppUtils {
    /**
     * Read by the screen, package and telephony helpers below; holds the last activity passed to
     * setActivity until another call replaces it.
     */
    private static BaseActivity currentActivity;

    public static void setActivity(BaseActivity activity){
        AppUtils.currentActivity = activity;
    }

    public static BaseActivity getActivity(){
        return currentActivity;
    }

    public static String getPackageName(){
        return currentActivity.getPackageName();
    }

    public static void updateUI(Runnable runnable){
        // Posts the runnable to the stored activity's UI thread, so callers on background threads
        // can touch views through it.
        currentActivity.runOnUiThread(runnable);
    }

    /**
     获取手机屏幕宽度
     */
    public static int getScreenWidth(){
        // Each screen getter fills a fresh DisplayMetrics from the default display, so every call
        // reads the display's current metrics rather than a cached value.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager manager = (WindowManager)(currentActivity.getSystemService(
                Context.WINDOW_SERVICE));
        Display display = manager.getDefaultDisplay();
        display.getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     获取手机屏幕高度
     */
    public static int getScreenHeight(){
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager manager = (WindowManager)(currentActivity.getSystemService(
                Context.WINDOW_SERVICE));
        Display display = manager.getDefaultDisplay();
        display.getMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     获取手机屏幕密度
     */
    public static float getScreenDensity(){
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager manager = (WindowManager)(currentActivity.getSystemService(
                Context.WINDOW_SERVICE));
        Display display = manager.getDefaultDisplay();
        display.getMetrics(metrics);
        // Density is the dp-to-pixel scale factor; for example, 2.0 means 16dp spans 32 pixels.
        return metrics.density;
    }

    /**
     * 获取软件版本名称
     *
     * @return
     */
    public static String getVersionName() {
        // Fallback returned when the package lookup throws; the catch only logs.
        String version = "1.0";
        try {
            PackageManager packageManager = currentActivity.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(
                    getPackageName(), 0);
            version = packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 获取软件版本号
     *
     * @return
     */
    public static int getVersionCode() {
        // Fallback of 100 is returned if getPackageInfo throws.
        int versionCode = 100;
        try {
            PackageManager packageManager = currentActivity.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(
                    getPackageName(), 0);
            versionCode = packInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获取签名，发布的时候需要重新获取release签名
     * @return
     */
    public static String getSignature() {
        try {
            // 获取包管理器
            PackageManager pm = currentActivity.getPackageManager();
            // 当前应用的包名
            String packageName = getPackageName();
            // 返回包括在包中的签名信息
            int flags = PackageManager.GET_SIGNATURES;
            PackageInfo packageInfo = null;
            packageInfo = pm.getPackageInfo(packageName, flags);
            // 获得包的所有签名
            Signature[] signatures = packageInfo.signatures;

            // Uses only the first signature; a null or empty array throws and falls through to the
            // catch branch.
            Signature signature = signatures[0];

            // 解析为 X.509 证书
            CertificateFactory certFactory = CertificateFactory
                    .getInstance("X.509");
            X509Certificate cert = (X509Certificate) certFactory
                    .generateCertificate(new ByteArrayInputStream(signature
                            .toByteArray()));
            // The digest input is the issuer name, then the serial number, then the first nine
            // characters of the package name, joined without separators.
            StringBuffer sb = new StringBuffer();
            sb.append(cert.getIssuerDN().toString());
            sb.append(cert.getSerialNumber().toString());
            // Precondition: the package name has at least nine characters, or substring throws
            // StringIndexOutOfBoundsException.
            sb.append(getPackageName().substring(0, 9));
            return StringUtils.md5(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure, the digest input is only the package-name prefix, with no
            // certificate data.
            return StringUtils.md5(getPackageName().substring(0, 9));
        }
    }

    /**
     * 获取AndroidManifest中String类型的参数
     *
     * @param name
     * @return
     */
    public static String getMetaData(String name) {
        // Stays null when the package is not found, when metadata is absent, or when the key is
        // missing or not a string.
        String value = null;
        ApplicationInfo info;
        try {
            PackageManager pm = currentActivity.getPackageManager();
            // GET_META_DATA is required; without it, ApplicationInfo.metaData is left null.
            info = pm.getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info != null) {
                Bundle bundle = info.metaData;
                if (bundle != null)
                    value = bundle.getString(name);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    /*
	 * 获取IMEI号做为手机唯一id
	 */
    public static String getIMEI() {
        TelephonyManager tm = (TelephonyManager) currentActivity.getSystemService(
                Context.TELEPHONY_SERVICE);
        // A null or empty id gives an empty string; otherwise the id is hashed before it is
        // returned.
        String imei = tm.getDeviceId();
        return !StringUtils.isEmpty(imei) ? StringUtils.md5(imei) : "";
    }

    public static String getModel() {
        String model = Build.MODEL;
        // Spaces are stripped; for example, "AB 12" becomes "AB12".
        return !StringUtils.isEmpty(model) ? model.replace(" ", "") : "";
    }

    public static String getRelease() {
        String release = Build.VERSION.RELEASE;
        return !StringUtils.isEmpty(release) ? release : "";
    }
}
