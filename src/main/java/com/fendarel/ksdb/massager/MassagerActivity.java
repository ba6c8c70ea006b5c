/*
 * Hosts the massager screen and puts either the single or the double control fragment into
 * R.id.content. The choice comes from intent extras or from a ChangeDeviceEvent. onCreate
 * registers for EventBus and for Bluetooth adapter state, starts and binds BleService so its
 * binder reaches LeProxy, and requests location, storage and Bluetooth permissions. When Bluetooth
 * is turned off, the fragment on show is reset and a dialog offers to turn Bluetooth on again or
 * leave. The back key opens MainActivity.
 */
package com.fendarel.ksdb.massager;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ble.ble.BleService;
import com.clj.fastble.BleManager;
import com.fendarel.ksdb.MainActivity;
import com.fendarel.ksdb.MyApplication;
import com.fendarel.ksdb.R;
import com.fendarel.ksdb.service.ServiceUtils;
import com.fendarel.ksdb.util.BluetoothUtil;
import com.fendarel.ksdb.util.ClientManager;
import com.fendarel.ksdb.util.LeProxy;
import com.fendarel.ksdb.util.StatusBarUtil;
import com.fendarel.ksdb.util.eventbus.ChangeDeviceEvent;
import com.fendarel.ksdb.util.eventbus.EventBusUtil;

import fenrolix.com.taxilibrary.utils.basic.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MassagerActivity extends AppCompatActivity {
    public static final String TAG = "MassagerActivity";

    private SingleControlFragment mSingleControlFragment;
    private DoubleControlFragment mDoubleControlFragment;
    private MassagerContract.Presenter mMassagerPresenter;
    private MyApplication.MyLocationListener mMyLocationListener;
    private Context mContext;
    /**
     * Read from the devices_type extra, with 1 as the default, and passed to whichever fragment is
     * shown.
     */
    private int devicesType;

    private BleManager bleManager;

    private Intent service;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent() in initFrag return the new extras and not the ones the
        // activity was created with.
        setIntent(intent);
        initFrag();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusUtil.register(this);
        setContentView(R.layout.activity_massager);
        // initFrag runs before the service and permission steps because it assigns mContext, which
        // they read.
        initFrag();

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Unregistered in onDestroy.
        registerReceiver(mBleReceiver, filter);

        // If Bluetooth is off, initBle runs later from onActivityResult once the user answers
        // RESULT_OK to REQUEST_ENABLE_BT.
        if (BluetoothUtil.checkBtEnable(this)) {
            initBle();
        }


        service = new Intent(MyApplication.getmContext(), BleService.class);
        // The service is started only when no running instance is found by that class name.
        // Starting it through the application context ties its lifetime to the app and not to this
        // activity.
        if (!ServiceUtils.isServiceWork(mContext, "com.ble.ble.BleService")) {
            MyApplication.getmContext().startService(service);
        }
        // The service is bound only when LeProxy holds no service yet. mConnection passes the
        // binder to LeProxy.
        if (LeProxy.getInstance().getmBleService() == null) {
            MyApplication.getmContext().bindService(service, mConnection, Context.BIND_AUTO_CREATE);
        }

        initMap();
        // Only the two location permissions are checked. If either is missing, the dialog opens
        // and the request for all five goes out at once, answered under code 30000.
        if (ContextCompat.checkSelfPermission(mContext, permission[0]) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(mContext, permission[1]) != PackageManager.PERMISSION_GRANTED) {
            new AlertDialog.Builder(mContext).setTitle("提示").setMessage("链接蓝牙设备需开启蓝牙和位置权限，记录蓝牙使用日志需要开启存储权限").setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).create().show();
            ActivityCompat.requestPermissions(this, permission, 30000);
        } else {
            startLocation();
        }
    }

    /**
     * All five entries are requested together. Only the first two decide whether to ask, and only
     * the first result is examined in onRequestPermissionsResult.
     */
    String[] permission = new String[]{
                                       Manifest.permission.ACCESS_FINE_LOCATION,
                                       android.Manifest.permission.ACCESS_COARSE_LOCATION,

                                       Manifest.permission.WRITE_EXTERNAL_STORAGE,

                                       Manifest.permission.BLUETOOTH_SCAN,
                                       Manifest.permission.BLUETOOTH_CONNECT
    };

    private void initFrag() {
        String title = getIntent().getStringExtra("title");
        // A missing or empty title returns at once, before any fragment or mContext is set.
        if (TextUtils.isEmpty(title)) {
            return;
        }
        // 1 selects the single control fragment and 2 the double one. Any other value adds no
        // fragment.
        int controlNumber = getIntent().getIntExtra("controlNumber", 1);
        devicesType = getIntent().getIntExtra("devices_type", 1);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bg_massage_title));

        mContext = this;
        Log.e("----------------", "controlNumber=" + controlNumber);
        // Both fragments are created again on every call. The presenter is built around the double
        // fragment only.
        mSingleControlFragment = new SingleControlFragment();
        mDoubleControlFragment = new DoubleControlFragment();
        mMassagerPresenter = new MassagerPresenter(mDoubleControlFragment);
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putInt("controlNumber", controlNumber);
        bundle.putInt("devices_type", devicesType);

        if (controlNumber == 1) {
            mSingleControlFragment.setArguments(bundle);
            getFragmentManager().beginTransaction().replace(R.id.content, mSingleControlFragment).commit();
        } else if (controlNumber == 2) {
            mDoubleControlFragment.setArguments(bundle);
            getFragmentManager().beginTransaction().replace(R.id.content, mDoubleControlFragment).commit();
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(ChangeDeviceEvent event) {
        Log.e("ChangeDeviceEvent", "onEvent," + "title=" + event.getTitle());

        Bundle bundle = new Bundle();
        bundle.putString("title", event.getTitle());
        bundle.putInt("controlNumber", event.getControlNumber());
        bundle.putInt("devices_type", event.getDevicesType());

        if (event.getControlNumber() == 1) {
            mSingleControlFragment.setArguments(bundle);
            getFragmentManager().beginTransaction().replace(R.id.content, mSingleControlFragment).commitAllowingStateLoss();
        } else if (event.getControlNumber() == 2) {
            mDoubleControlFragment.setArguments(bundle);
            getFragmentManager().beginTransaction().replace(R.id.content, mDoubleControlFragment).commitAllowingStateLoss();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 30000) {
            // Only the first result, fine location, decides whether BLE and location are started.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initBle();
                startLocation();
            }
            return;
        }
        // Codes 40000, 50000 and 60000 have no effect.
        if (requestCode == 40000) {
            if (grantResults.length > 0) {
            }
        }

        if (requestCode == 50000) {
            if (grantResults.length > 0) {
            }
        }

        if (requestCode == 60000) {
            if (grantResults.length > 0) {
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registrations in onCreate, so no events or broadcasts arrive after
        // destruction.
        EventBusUtil.unRegister(this);
        unregisterReceiver(mBleReceiver);
        // Clears the application-wide selection flag when the screen goes away.
        MyApplication.setIsSelected(false);
    }

    public void startLocation() {

    }

    public void initMap() {

    }

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // A disconnect is only logged, and LeProxy keeps the binder it was given.
            Log.w(TAG, "onServiceDisconnected()");
        }
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Storing the binder in LeProxy lets other code reach BleService without binding to it
            // again.
            LeProxy.getInstance().setBleService(service);
        }
    };

    private BroadcastReceiver mBleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            switch (intent.getAction()) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:

                    // A missing extra defaults to 0, which matches none of the cases below.
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (state) {
                        case BluetoothAdapter.STATE_OFF:
                            Log.e("----------------", "STATE_OFF");
                            // The fragment on show is reset; the other one was never added and
                            // has no views.
                            if (mSingleControlFragment.isAdded()) mSingleControlFragment.initState();
                            if (mDoubleControlFragment.isAdded()) mDoubleControlFragment.initState();

                            // The dialog cannot be cancelled, so the user has to choose. The
                            // positive button asks again to turn Bluetooth on, and the negative
                            // button closes the screen.
                            new AlertDialog.Builder(mContext).setCancelable(false).setTitle(getResources().getString(R.string.tips_title)).setMessage(getResources().getString(R.string.ble_close_tip)).setPositiveButton(getResources().getString(R.string.tips_sure), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    BluetoothUtil.checkBtEnable((Activity) mContext);
                                }
                            }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).create().show();
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            Log.e("---------------", "STATE_TURNING_OFF");
                            break;
                        case BluetoothAdapter.STATE_ON:
                            Log.e("--------------", "STATE_ON");
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:
                            Log.e("------------", "TURNING_ON");
                            break;
                    }
                    break;
            }
        }
    };

    public void onback() {
        // Starts MainActivity without finishing this activity.
        startActivity(new Intent(mContext, MainActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Declining to turn Bluetooth on closes the screen. Accepting sets up BLE.
        if (requestCode == BluetoothUtil.REQUEST_ENABLE_BT) {
            if (resultCode == RESULT_CANCELED) {
                finish();
            } else if (resultCode == RESULT_OK) {
                initBle();
            }
        }
    }

    private void initBle() {
        bleManager = new BleManager(mContext);

        // A phone without BLE gets a toast and the activity is finished.
        if (!bleManager.isSupportBle()) {
            ToastUtils.showLong("您的手机不支持蓝牙4.0");
            finish();
        }
        bleManager.enableBluetooth();
        ClientManager.init(mContext);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so the normal back behaviour never runs for it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//击返回键

            onback();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
