/*
 * Bluetooth names for each device type, and hex command strings written to the glucose and
 * pressure meters after connecting.
 */
package com.fendarel.ksdb.common;

/**
 * description: 蓝牙常量
 **/
public interface BleConstants {

    //蓝牙名称-血压仪
    String PRESSURE_NAME = "Bioland-BPM";
    //蓝牙名称-血糖仪
    String GLUCOSE_NAME = "Bioland-BGM";
    //蓝牙名称-智能按摩器
    String MASSAGER_NAME = "IM";

    //连接成功后发送
    String INFO_GLUCOSE = "5A0A00";
    //连接成功后发送
    String CONFIRM_GLUCOSE = "5A0A05";
    //开始数据监听
    String DATA_GLUCOSE = "5A0A03";

    int JUMP_TIME = 1000;

    /**
     * These three hold the same strings as INFO_GLUCOSE and CONFIRM_GLUCOSE; the pressure meter
     * gets START_PRESSURE where the glucose meter gets DATA_GLUCOSE.
     */
    String INFO_PRESSURE = "5A0A00";
    String CONFIRM_PRESSURE = "5A0A05";
    String START_PRESSURE = "5A0A01";





}
