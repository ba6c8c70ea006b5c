/*
 * Process-wide singleton receiver that forwards LeProxy's connection, timeout, error and data
 * broadcasts to whichever presenter was set last. setPresent must be called before any of these
 * broadcasts arrive, because onReceive calls mPresenter directly.
 */
package com.fendarel.ksdb.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fendarel.ksdb.MyApplication;
import com.fendarel.ksdb.massager.MassagerContract;
import com.fendarel.ksdb.util.LeProxy;

/**
 * 接收 LeProxy 的蓝牙广播，交给按摩页的 presenter
 */
public class BleConnectReceiver extends BroadcastReceiver {
    /**
     * Created lazily in getInstance; the method is synchronized, so concurrent first calls still
     * yield one instance.
     */
    private static BleConnectReceiver instance;
    private MassagerContract.Presenter mPresenter;

    public static synchronized BleConnectReceiver getInstance() {
        if (instance == null) {
            instance = new BleConnectReceiver();
        }
        return instance;
    }

    //设置 presenter 并注册广播（重复设置只保留一次注册）
    public void setPresent(MassagerContract.Presenter presenter) {
        // Replaces any earlier presenter; only the newest one receives later broadcasts.
        mPresenter = presenter;
        IntentFilter filter = new IntentFilter();
        filter.addAction(LeProxy.ACTION_GATT_CONNECTED);
        filter.addAction(LeProxy.ACTION_GATT_DISCONNECTED);
        filter.addAction(LeProxy.ACTION_GATT_SERVICES_DISCOVERED);
        filter.addAction(LeProxy.ACTION_CONNECT_TIMEOUT);
        filter.addAction(LeProxy.ACTION_CONNECT_ERROR);
        filter.addAction(LeProxy.ACTION_DATA_AVAILABLE);
        filter.addAction(LeProxy.ACTION_WRITE_DATA);
        // Uses the context stored by MyApplication, so this works only after
        // MyApplication.onCreate has run.
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(MyApplication.getmContext());
        // Unregistering first means repeated calls leave exactly one registration;
        // LocalBroadcastManager ignores unregistering a receiver that was never registered.
        manager.unregisterReceiver(this);
        manager.registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every action in the filter goes to the same presenter method, which must branch on
        // intent.getAction() itself.
        mPresenter.onBlueToothConnect(intent);
    }
}
