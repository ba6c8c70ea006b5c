package fenrolix.com.taxilibrary.utils.basic;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import fenrolix.com.taxilibrary.DeviceInfo;

/**
 * 日志：e 打到 logcat；save / savePower 还把蓝牙收发记录追加到应用目录 log/ 下的文件。
 */
public class LogUtil {
    private static final String TAG = "LogUtil";
    public static final String BLE_LOG = "ble_log.txt";
    public static final String POWER_LOG = "power_log.txt";

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void save(String tag, String title, String content) {
        write(BLE_LOG, tag, title, content);
    }

    public static void savePower(String tag, String title, String content) {
        write(POWER_LOG, tag, title, content);
    }

    public static File getLogFile(String name) {
        return new File(new File(DeviceInfo.mContext.getFilesDir(), "log"), name);
    }

    private static synchronized void write(String name, String tag, String title, String content) {
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA).format(new Date())
                + " " + tag + " " + title + "：" + content;
        Log.d(TAG, line);
        if (DeviceInfo.mContext == null) {
            return;
        }
        File file = getLogFile(name);
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(line + "\n");
        } catch (IOException e) {
            Log.e(TAG, "保存日志失败", e);
        }
    }
}
