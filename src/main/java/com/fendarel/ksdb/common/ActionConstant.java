/*
 * String action names shared as interface constants, so every referencing class compares the same
 * values.
 */
package com.fendarel.ksdb.common;

/**
 * 事件名-常量
 */
public interface ActionConstant {

    String ACTION_RECEIVE_DEVICE_MESSAGE = "receiveMessage";
    String ACTION_SEARCH_DEVICE= "searchDevice";
    String ACTION_SEND_MESSAGE = "connectBlueDevice";


}
