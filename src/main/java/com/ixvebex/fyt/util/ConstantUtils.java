/*
 * Shared constants: storage paths under the external storage root, plus string keys. The storage
 * fields are evaluated once, when the class first loads, so ISEXISTS_SD reflects the mount state
 * at that moment only.
 */
package com.ixvebex.fyt.util;

import android.os.Environment;

public class ConstantUtils {
    public static final String BD_PUSH_API_KEY = "YOUR_BD_PUSH_API_KEY";

    public static final boolean ISEXISTS_SD = Environment.getExternalStorageState().equals(
            Environment.MEDIA_MOUNTED);
    public static final String SD_PATH = Environment.getExternalStorageDirectory().toString();
    /**
     * FYT_PATH ends with a slash but FYT_IMAGE_PATH does not, so appending file names to the
     * latter needs a separator.
     */
    public static final String FYT_PATH = SD_PATH + "/fccs/fyt/";
    public static final String FYT_IMAGE_PATH = SD_PATH + "/fccs/fyt/img";

    public static final String USER_ID = "userId";
    public static final String USER_NAME = "username";
    public static final String USER_TYPE = "userType";
    public static final String MOBILE = "mobile";
    public static final String PASSWORD = "password";

    public static final String ISFIRST_TIME = "firstTime";
    public static final String PROCEDURE_URL = "procedureUrl";

    public static final String VERSION_CODE = "versionCode";
    public static final String SITE_ID = "siteId";
    public static final String SITE_PHONE = "sitePhone";
    public static final String NAME = "name";
}
