/*
 * Defines the presenter and view contract for the massager screen. The presenter handles Bluetooth
 * connect intents, DIY additions and log saving. The view receives connection, battery, error and
 * BLE data callbacks, can send the next command, and can reset itself through initState.
 */
package com.fendarel.ksdb.massager;

import android.content.Intent;

import fenrolix.com.taxilibrary.BasePresenter;
import fenrolix.com.taxilibrary.BaseView;

public interface MassagerContract {
    interface Presenter extends BasePresenter {

        void onBlueToothConnect(Intent mIntent);

        void diyAdd(int id);

        //存储日志
        void saveLog(int logType, int nameFlag, int refId, String macAddress, String deviceName, String cityCode);
    }

    interface View extends BaseView<Presenter> {

        void onDisconnect();

        void onConnect(String address);

        void showPower(int power);

        void onError(String error);

        void onDataRead(String bleResponse);

        /**
         * Takes one command string to be sent next over the connected device.
         */
        void sendNext(String command);

        void autoConnect();

        void initState();
    }
}
