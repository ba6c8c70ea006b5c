/*
 * Static store for screen, app and logged-in user data. init must run first, with any context: it
 * sets the application context and loads every saved user field. initDeviceId then reads the
 * Android ID through that context. Each setter, reached through the singleton, updates its static
 * field and writes the same value to preferences under a fixed key, so memory and storage stay
 * matched and init restores them on the next launch.
 */
package fenrolix.com.taxilibrary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import fenrolix.com.taxilibrary.utils.basic.PreferencesUtils;

/**
 * 设备与登录用户的信息。界面直接读这些静态字段，setter 写的也是这些字段，并存入偏好设置，
 * 下次启动由 init 读回。token 由 HttpService 随每次请求发出。
 */
public class DeviceInfo {
    /**
     * Renaming any of these keys loses the values saved under the old name.
     */
    private static final String KEY_TOKEN = "USER_TOKEN";
    private static final String KEY_UID = "USER_UID";
    private static final String KEY_PHONE = "USER_PHONE";
    private static final String KEY_IS_LOGIN = "USER_IS_LOGIN";
    private static final String KEY_SEX = "USER_SEX";
    private static final String KEY_IMG = "USER_IMG_LINK";
    private static final String KEY_NICK = "USER_NICK_NAME";
    private static final String KEY_TYPE = "USER_TYPE";
    private static final String KEY_BIRTH = "USER_BIRTH";

    /** 应用 Context，由 Application 通过 init 设置 */
    public static Context mContext;
    /** 屏幕宽度 px */
    public static int width;
    /** 已安装版本的 versionCode */
    public static int vcode;
    /**
     * Not saved to preferences; it stays null until initDeviceId runs.
     */
    public static String deviceId;

    /**
     * False both before init and when nothing was saved, through the default passed to getBoolean.
     */
    public static boolean isLogin;
    public static String token;
    public static String uid;
    public static String phone;
    public static String sex;
    public static String imgLink;
    public static String nickName;
    public static String userType;
    public static String birth;

    /**
     * The instance holds no state of its own; it only gives callers access to the setters.
     */
    private static DeviceInfo mInstance;

    private DeviceInfo() {
    }

    public static synchronized DeviceInfo getInstance() {
        if (mInstance == null) {
            mInstance = new DeviceInfo();
        }
        return mInstance;
    }

    /**
     * 设置应用 Context，读出屏幕宽度、版本号和保存的登录信息。
     */
    public static void init(Context context) {
        // Storing the application context keeps a passed Activity from being held by this static
        // field.
        mContext = context.getApplicationContext();
        width = mContext.getResources().getDisplayMetrics().widthPixels;
        try {
            vcode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Zero marks that the package info could not be read.
            vcode = 0;
        }
        token = PreferencesUtils.getString(KEY_TOKEN);
        uid = PreferencesUtils.getString(KEY_UID);
        phone = PreferencesUtils.getString(KEY_PHONE);
        isLogin = PreferencesUtils.getBoolean(KEY_IS_LOGIN, false);
        sex = PreferencesUtils.getString(KEY_SEX);
        imgLink = PreferencesUtils.getString(KEY_IMG);
        nickName = PreferencesUtils.getString(KEY_NICK);
        userType = PreferencesUtils.getString(KEY_TYPE);
        birth = PreferencesUtils.getString(KEY_BIRTH);
    }

    @SuppressLint("HardwareIds")
    public void initDeviceId() {
        // Uses mContext, so init has to have run first.
        deviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public void setToken(String token) {
        DeviceInfo.token = token;
        PreferencesUtils.putString(KEY_TOKEN, token);
    }

    public void setUid(String uid) {
        DeviceInfo.uid = uid;
        PreferencesUtils.putString(KEY_UID, uid);
    }

    public void setPhoneNumber(String phone) {
        DeviceInfo.phone = phone;
        PreferencesUtils.putString(KEY_PHONE, phone);
    }

    public void setIsLogin(boolean isLogin) {
        DeviceInfo.isLogin = isLogin;
        PreferencesUtils.putBoolean(KEY_IS_LOGIN, isLogin);
    }

    public void setSex(String sex) {
        DeviceInfo.sex = sex;
        PreferencesUtils.putString(KEY_SEX, sex);
    }

    public void setImgLink(String imgLink) {
        DeviceInfo.imgLink = imgLink;
        PreferencesUtils.putString(KEY_IMG, imgLink);
    }

    public void setNickName(String nickName) {
        DeviceInfo.nickName = nickName;
        PreferencesUtils.putString(KEY_NICK, nickName);
    }

    public void setUserType(String userType) {
        DeviceInfo.userType = userType;
        PreferencesUtils.putString(KEY_TYPE, userType);
    }

    /** yyyy-MM-dd */
    public void setBirth(String birth) {
        DeviceInfo.birth = birth;
        PreferencesUtils.putString(KEY_BIRTH, birth);
    }
}
