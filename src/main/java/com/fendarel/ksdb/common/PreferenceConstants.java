/*
 * Keys for values kept in storage: the last connected Bluetooth device's name and address, user
 * info, the last history sync time and battery.
 */
package com.fendarel.ksdb.common;

/**
 * 存储类常量
 **/
public interface PreferenceConstants {

    //蓝牙-地址/名-上次连接的蓝牙设备
    String BLUETOOTH_NAME_LAST = "BLUETOOTH_NAME_LAST";


    //用户信息使用
    String USERINFO = "USERINFO";

    //最后TXT同步时间
    String LAST_MERGE_HISTORY_TIME = "LAST_MERGE_HISTORY_TIME";


    String DEVICE_BATTERY = "DEVICE_BATTERY";

    String BLUETOOTH_MAC_LAST = "BLUETOOTH_MAC_LAST";




}
