/*
 * Display strings for a device's connection state: connecting, connected, disconnected.
 */
package com.fendarel.ksdb.common;

public interface DeviceStatusConstant {
    //正在连接
    String DEVICE_CONNECTING = "连接中";
    //已连接
    String DEVICE_CONNECTED = "已连接";
    //未连接
    String DEVICE_DISCONECTED = "未连接";
}
