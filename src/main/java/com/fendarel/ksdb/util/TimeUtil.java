/*
 * Builds the preference keys used to time massage sessions.
 */
package com.fendarel.ksdb.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 按摩计时的存储 key：CountDownService 开始时写入开始时间，控制页在结束前把本次用时累加到当天的使用时长。
 */
public class TimeUtil {

    //本次按摩开始时间
    public static String getStartTimeKey() {
        return "MASSAGER_START_TIME";
    }

    //当天累计使用时长（毫秒），每天一个 key
    public static String getUseTimeKey() {
        // Locale.US keeps the digits ASCII on any device locale. The key changes at local
        // midnight, so each day sums separately.
        return "MASSAGER_USE_TIME_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
