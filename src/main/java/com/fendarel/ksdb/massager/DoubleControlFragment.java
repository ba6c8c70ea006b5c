/*
 * Runs a screen that pairs two Bluetooth LE massage devices, connects both, initializes them and
 * then drives their intensity, pause, resume and stop while a shared countdown runs. Control flows
 * from user clicks and sticky EventBus events into startScan and the BLE service, and back through
 * local broadcasts handled by mReceive, which parses each device's notification frames in its
 * NOTIFY case or in onDataRead and updates levels, battery, timer and session flags. Devices live
 * in connectDevices in the order they were picked, so index 0 feeds the first panel and index 1
 * the second, and send writes each command to both. Devices of type 4 use a fixed-layout frame
 * built by getVer1Command, while other types use Command constants, a CountDownService timer and
 * stepwise level ramps on resume. The services must be bound in onCreate before any click or
 * broadcast arrives, because myBleService and countDownService are used as soon as they are
 * needed.
 */
package com.fendarel.ksdb.massager;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fendarel.ksdb.MainActivity;
import com.fendarel.ksdb.MyApplication;
import com.fendarel.ksdb.R;
import com.fendarel.ksdb.bean.PositionBean;
import com.fendarel.ksdb.devices.DevicesSelectActivity;
import com.fendarel.ksdb.massager.command.Command;
import com.fendarel.ksdb.massager.help.MassagerHelpActivity;
import com.fendarel.ksdb.massager.model.DIYProgramBean;
import com.fendarel.ksdb.massager.model.ProgramBean;
import com.fendarel.ksdb.receiver.BleConnectReceiver;
import com.fendarel.ksdb.service.MyBleService;
import com.fendarel.ksdb.service.ServiceUtils;
import com.fendarel.ksdb.usercenter.register.SelectCountryActivity;
import com.fendarel.ksdb.util.BluetoothUtil;
import com.fendarel.ksdb.util.ClientManager;
import com.fendarel.ksdb.util.MyLogUtil;
import com.fendarel.ksdb.util.TimeUtil;
import com.fendarel.ksdb.util.eventbus.EventBusEvent;
import com.fendarel.ksdb.util.eventbus.EventBusUtil;
import com.fendarel.ksdb.util.thread.MassagerUseThread;
import com.fendarel.ksdb.view.CountDownTextView;
import com.fendarel.ksdb.view.MassagerDeviceListPopupWindow;
import com.fendarel.ksdb.view.MassagerDeviceListPopupWindow.Device;
import com.fendarel.ksdb.view.RedBagPopupWindow;

import fenrolix.com.taxilibrary.activitys.BaseFragment;
import fenrolix.com.taxilibrary.bean.ResponseCommonParamsBean;
import fenrolix.com.taxilibrary.network.AppErrorEnums;
import fenrolix.com.taxilibrary.network.biz.NetworkCallback;
import fenrolix.com.taxilibrary.network.http.HttpService;
import fenrolix.com.taxilibrary.utils.basic.LogUtil;
import fenrolix.com.taxilibrary.utils.basic.PreferencesUtils;
import fenrolix.com.taxilibrary.utils.basic.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 双机控制界面
 */
public class DoubleControlFragment extends BaseFragment implements MassagerContract.View {
    /**
     * 双机相关控件
     */
    private View viewDoubleContainer;
    /**
     * Panels for the device at index 0 and index 1 of connectDevices; many of the m-prefixed view
     * fields below are set in initView to the very same child views, so writing to either name
     * updates one view.
     */
    private DoubleDeviceView doubleDeviceView1;
    private DoubleDeviceView doubleDeviceView2;
    /**
     * Control rows holding the minus, plus and start buttons for each device; initView installs
     * one click listener per row that switches on the clicked child's id.
     */
    private DoubleDeviceControlView doubleDeviceControlView1;
    private DoubleDeviceControlView doubleDeviceControlView2;

    private TextView tvTest;

    /**
     * Screen title taken from the "title" argument in onCreate and shown by initView.
     */
    private String titleString;
    /**
     * One-tap disconnect button for both devices; it becomes visible once initialization or a
     * restore completes and is hidden again when a session ends.
     */
    private ImageView mIvDisconnectDouble;
    private final int REQUEST_CODE = 1024 * 4;
    private final int RESULT_CODE = 4097;
    /**
     * Intensity for the first and second device, kept in 0..15 by the click handlers and saved
     * under MASSAGER_LAST_LEVEL1 and MASSAGER_LAST_LEVEL2 so a restore can show them again.
     */
    private int level1 = 0;
    private int level2 = 0;
    /**
     * Selection kind noted by onEvent: 1 for body-position or use-now events, 2 for a DIY program.
     */
    private int category = 0;
    /**
     * Position flag and reference id of the chosen program, passed to the presenter by saveLog.
     */
    private int nameFlag = 0;
    private int refId = 0;
    /**
     * Program length in seconds: -1 lets countDownService.start() use its own length, DIY programs
     * sum their minutes times 60, updateTimer overwrites it with the remaining seconds, and both
     * onEnd variants reset it to 1500.
     */
    private float time = -1;
    /**
     * Electrode-drop warning built once in initView; onDataRead shows it on a drop frame and the
     * continue event and stop dismiss it.
     */
    private AlertDialog powerDialog;

    private String lastDevice;
    private BluetoothAdapter mBluetoothAdapter;//蓝牙适配器
    private LocationManager locationManager;//系统定位管理
    private String connectStr;//连接成功提示
    private String connectErrStr;//连接失败提示
    private String tipsPause;//暂停使用
    private String startUse;//开始使用
    private String continueStr;//继续使用
    /**
     * Last level command written; the WRITE broadcast compares the device echo against it (spaces
     * removed) to switch the level buttons back on.
     */
    private String lastLevelComm;
    /**
     * True while a resume ramp runs; it keeps a continue-mode frame from sending CHECK, and it is
     * cleared by whichever ramp timer has the longer step list.
     */
    private boolean isLevelUp = false;

    /**
     * Restored from preferences in onViewCreated: lastUse is 10001 for a DIY program and 10002 for
     * a default one, and lastId is the default program id to reload.
     */
    private int lastId;
    private int lastUse = 0;

    /**
     * Id of the selected DIY program, reported through mPresenter.diyAdd by saveLog.
     */
    private int diyId;
    private int status;
    private Thread testThread;
    private MassagerUseThread useThread;
    private MassagerContract.Presenter mPresenter;
    /**
     * Created in initPopupWindow only for language 1 or 2, so it stays null otherwise and each
     * caller checks for null.
     */
    private RedBagPopupWindow redBagPopupWindow;

    private int controlNumber = 2;
    /**
     * Device family from the "devices_type" argument: 4 switches every command to getVer1Command
     * frames and relies on device frames for timing, 2 shows the program list, and 5 shows a
     * product picture.
     */
    private int devicesType = 1;
    private Map<Integer, Device> connectDeviceMap = new HashMap<>();
    /**
     * Devices in the order the user picked them; index 0 drives the first panel and index 1 the
     * second. Many paths call get(0) and get(1) directly and rely on a size check or a try block
     * when fewer than two are present.
     */
    private List<Device> connectDevices = new ArrayList<>();
    /**
     * Two-hex-digit program code placed in type-4 frames; "0A" and "07" also shift levels in
     * getVer1Level and getV1powerNumber. startUse and onEnd reset it to "00", and
     * initVersion1Device sets "08".
     */
    private String currentProgram = "08";
    /**
     * Fixed field inserted into every type-4 frame by getVer1Command.
     */
    private String currentTime = "19";
    private String pauseTime = "1900";
    /**
     * Levels captured when a type-4 session pauses, so v1Resume can send them back and resume can
     * tell a zero-level pause apart.
     */
    private int pauseL1 = 0;
    private int pauseL2 = 0;
    /**
     * Binding for CountDownService: when the service is already counting and isConnect is set, it
     * restores the last session's commands, levels, pause state and panel texts from preferences.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            countDownService = ((CountDownService.CountDownBinder) iBinder).getService();
            // Both conditions are needed; otherwise the binding only stores the service reference.
            if (countDownService.isStart() && isConnect) {//是否在计时
                onProgramSelected(true);
                // A DIY session is rebuilt from its saved info JSON, giving both the command list
                // and the length; a default session reloads its commands by the saved id.
                if (lastUse == 10001) {//自定义
                    String json = PreferencesUtils.getString("MASSAGER_LAST_IINFOS");
                    getCommByJson(json);
                    getTimeByJson(json);
                } else if (lastUse == 10002) {//默认
                    getCommById(lastId);
                }
                // isFirst stays true during the restore so setUse2Pause only switches icons and
                // does not send resume or pause commands; it is cleared once the restore is done.
                isFirst = true;
                level1 = PreferencesUtils.getInt("MASSAGER_LAST_LEVEL1", 0);
                level2 = PreferencesUtils.getInt("MASSAGER_LAST_LEVEL2", 0);
                isUse = true;
                setClickEnable(true);
                isPause = countDownService.isPause();
                if (isPause) {
                    // While paused the timer is not ticking, so the saved remaining milliseconds
                    // are shown instead.
                    countDownTextView1.setValue(PreferencesUtils.getLong("MASSAGER_PAUSE_TIME"));//更新时间
                    doubleDeviceView1.countDownTextView.setValue(PreferencesUtils.getLong("MASSAGER_PAUSE_TIME"));//更新时间
                }
                mTvDeviceConnect1.setText(connectStr);//更新连接状态提示
                doubleDeviceView1.mTvDeviceConnect.setText(connectStr);//更新连接状态提示
                mIvDisconnectDouble.setVisibility(View.VISIBLE);//显示一键断开按钮
                isCheckPower = true;
                mIvStartUse1.setVisibility(View.VISIBLE);
                // isInit must be set before setUse2Pause so it takes the initialized branch.
                isInit = true;
                setUse2Pause(!isPause);
                // Shows the restored levels on both panels, saves them again and sends the level
                // command for level2 to the second device.
                onLevelChange();//手动调整强度
                isFirst = false;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };
    /**
     * Filled in asynchronously by bleConn; until binding completes it is null, and every send goes
     * through it.
     */
    private MyBleService myBleService;
    private TextView mTvDeviceConnect1;
    private TextView mTvLevelName1;
    private TextView mTvLevel1;
    private TextView mTvBattery1;
    private TextView mTvDeviceName1;
    private LinearLayout mLlBatteryDeviceState1;
    private LinearLayout mLlTime1;
    private ImageView mIvSub1;
    private ImageView mIvPlus1;
    private ImageView mIvStartUse1;
    private TextView mTvDeviceConnect2;
    private TextView mTvLevelName2;
    private TextView mTvLevel2;
    private TextView mTvBattery2;
    private TextView mTvDeviceName2;
    private LinearLayout mLlBatteryDeviceState2;
    private LinearLayout mLlTime2;
    private ImageView mIvSub2;
    private ImageView mIvPlus2;
    private ImageView mIvStartUse2;
    private ImageView mIvBattery1;
    private ImageView mIvBattery2;
    /**
     * Binding for MyBleService; it only stores the service instance, and onDestroy unbinds it.
     */
    private ServiceConnection bleConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MyLogUtil.e("蓝牙service服务绑定");
            myBleService = ((MyBleService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Keyed by device address; the NOTIFY case puts 0 for any frame whose install byte is not
     * "01".
     */
    private Map<String, Integer> initMap = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is needed before the fragment can receive the sticky events handled in
        // onEvent; onDestroy unregisters it.
        EventBusUtil.register(this);
        Bundle arguments = getArguments();
        // getArguments() must return a bundle, since it is read without a null check; missing keys
        // fall back to the given defaults.
        titleString = arguments.getString("title", "水光熨斗");
        controlNumber = arguments.getInt("controlNumber", 2);
        devicesType = arguments.getInt("devices_type", 1);
        mBluetoothAdapter = ((BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Status and button texts are loaded once here and reused by the connect, error and end
        // paths.
        connectStr = getActivity().getResources().getString(R.string.device_connect_nor);
        connectErrStr = getActivity().getResources().getString(R.string.device_connect_no);
        tipsPause = getActivity().getResources().getString(R.string.tips_pause);
        startUse = getActivity().getResources().getString(R.string.massager_start);
        continueStr = getActivity().getResources().getString(R.string.tips_continue);
        // Binding goes through the application context and BIND_AUTO_CREATE, so the service is
        // created if needed; onDestroy unbinds through the same context.
        MyApplication.getmContext().bindService(new Intent(MyApplication.getmContext(), CountDownService.class), connection, Context.BIND_AUTO_CREATE);
        // A running BLE service is stopped first so the bind below creates a fresh instance for
        // this screen.
        if (ServiceUtils.isServiceWork(MyApplication.getmContext(), "com.fendarel.ksdb.service.MyBleService")) {
            MyApplication.getmContext().stopService(new Intent(MyApplication.getmContext(), MyBleService.class));
        }
        MyApplication.getmContext().bindService(new Intent(MyApplication.getmContext(), MyBleService.class), bleConn, Context.BIND_AUTO_CREATE);
        // The receiver listens for the eight actions from initFilter through the local broadcast
        // manager and is removed in onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceive, initFilter());
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
    }

    private MassagerDeviceListPopupWindow mDeviceListPopupWindow;
    private ImageView iv_use;
    private boolean isDevice2 = false;

    private void initPopupWindow() {
        mDeviceListPopupWindow = new MassagerDeviceListPopupWindow(mContext);
        mDeviceListPopupWindow.setOnDeviceClickListener(new MassagerDeviceListPopupWindow.OnDeviceClickListener() {
            @Override
            public void onDeviceClick(MassagerDeviceListPopupWindow.Device device) {
                // Choosing a device ends both the client search and the LE scan plus the timeout
                // ticks, appends the device to connectDevices (so the order of picks fixes index 0
                // and 1) and starts the connection.
                ClientManager.getClient().stopSearch();
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
                handler.removeCallbacks(scanRunnable);
                scanCount = 0;
                mDevice = device;
                connectDevices.add(device);
                onConnectDevice(device.getAddress());
            }

        });

        // Closing the list by any means stops every scan and resets the timeout count, so no ticks
        // keep running after the popup is gone.
        mDeviceListPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ClientManager.getClient().stopSearch();
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
                myBleService.stopScan();

                handler.removeCallbacks(scanRunnable);
                scanCount = 0;
            }
        });

        // The red-bag entry and its popup exist only for language 1 or 2; for other languages the
        // icon is hidden and redBagPopupWindow stays null.
        if (MyApplication.language == 1 || MyApplication.language == 2) {
            mRootView.findViewById(R.id.iv_red_bag).setVisibility(View.VISIBLE);
            redBagPopupWindow = new RedBagPopupWindow(mContext);
            redBagPopupWindow.initData();
            redBagPopupWindow.registerReceiver(mContext);
        } else {
            mRootView.findViewById(R.id.iv_red_bag).setVisibility(View.GONE);
        }
    }

    private void setClickEnable(boolean clickEnable) {
        // Switches only the minus and plus buttons of both panels plus their control rows; the
        // start buttons are switched separately through setClickable calls elsewhere.
        mIvPlus1.setClickable(clickEnable);
        mIvSub1.setClickable(clickEnable);
        doubleDeviceControlView1.setClickEnable(clickEnable);

        mIvPlus2.setClickable(clickEnable);
        mIvSub2.setClickable(clickEnable);
        doubleDeviceControlView2.setClickEnable(clickEnable);
    }

    /**
     * 保存日志
     */
    private void saveLog() {
        // Records one usage log per device, with the MAC address stripped of colons, when a device
        // was picked; this reads index 0 and index 1, so connectDevices must hold two entries. A
        // DIY program is also counted through diyAdd.
        if (mPresenter != null) {
            if (mDevice != null) {
                mPresenter.saveLog(4, nameFlag, refId, connectDevices.get(0).getAddress().replaceAll(":", ""), connectDevices.get(0).getName(), "");
                mPresenter.saveLog(4, nameFlag, refId, connectDevices.get(1).getAddress().replaceAll(":", ""), connectDevices.get(1).getName(), "");
            }
            if (isDiy) {
                mPresenter.diyAdd(diyId);
            }
        }
    }

    /**
     * 强度发生变化
     */
    private void onLevelChange() {
        // Shows both stored levels on the panels and saves them, then sendLevel writes the wave
        // command for level2 to the second device.
        mTvLevel1.setText(level1 + "");
        doubleDeviceView1.mTvLevel.setText(level1 + "");
        PreferencesUtils.putInt("MASSAGER_LAST_LEVEL1", level1);
        mTvLevel2.setText(level2 + "");
        doubleDeviceView2.mTvLevel.setText(level2 + "");
        PreferencesUtils.putInt("MASSAGER_LAST_LEVEL2", level2);
        sendLevel();
    }

    /**
     * 发送强度到蓝牙设备
     */
    private void sendLevel() {
        // The command is also kept in lastLevelComm so the WRITE echo can switch the buttons back
        // on.
        lastLevelComm = Command.getWavePowerCommand(level2);
        myBleService.send(connectDevices.get(1).getAddress(), lastLevelComm);
    }

    private void sendLevel(String address, String command) {
        myBleService.send(address, command);
    }

    private void sendLevel2() {
        // Type 4 needs a whole frame carrying the current program, while other types take a single
        // wave-power command; either way lastLevelComm records it for the WRITE echo check, and it
        // goes only to the device at index 1.
        if (devicesType != 4) {
            lastLevelComm = Command.getWavePowerCommand(level2);
        } else {
            lastLevelComm = getVer1Command(true, level2, currentProgram);
        }

        myBleService.send(connectDevices.get(1).getAddress(), lastLevelComm);
    }

    private void sendLevel1() {
        // Same as sendLevel2 but for level1 and the device at index 0.
        if (devicesType != 4) {
            lastLevelComm = Command.getWavePowerCommand(level1);
        } else {
            lastLevelComm = getVer1Command(true, level1, currentProgram);
        }

        myBleService.send(connectDevices.get(0).getAddress(), lastLevelComm);
    }

    /**
     * 恢复时重置设备为之前强度
     */
    private void v1Resume() {
        // Sends each device an open frame with the level captured at pause, using the current
        // program for both.
        lastLevelComm = getVer1Command(true, pauseL1, currentProgram);
        myBleService.send(connectDevices.get(0).getAddress(), lastLevelComm);

        lastLevelComm = getVer1Command(true, pauseL2, currentProgram);
        myBleService.send(connectDevices.get(1).getAddress(), lastLevelComm);
    }

    /**
     * 暂停时发送关闭指令
     */
    private void v1Pause() {
        // Sends each device a closed frame that still carries its captured level, so the frames
        // differ from v1Resume only in the open flag.
        lastLevelComm = getVer1Command(false, pauseL1, currentProgram);
        myBleService.send(connectDevices.get(0).getAddress(), lastLevelComm);

        lastLevelComm = getVer1Command(false, pauseL2, currentProgram);
        myBleService.send(connectDevices.get(1).getAddress(), lastLevelComm);
    }

    private Device mDevice;

    private void onConnectDevice(String address) {
        // The address is flagged true in preferences before the service connects it with mode 2;
        // the result comes back as a CONNECT_SUCCESS, GATT_SERVICE_DISCOVERED or CONNECT_FAIL
        // broadcast.
        PreferencesUtils.putBoolean(address, true);
        myBleService.connect(address, 2);
    }

    /**
     * 提示设备未激活
     */
    public void showJiHuoDialog() {
        // Builds and shows a one-button dialog each time it is called; nothing in this class calls
        // it.
        new AlertDialog.Builder(mContext)
                .setTitle("提示")
                .setMessage("该设备未激活，请激活后使用！")
                .setPositiveButton(getResources().getString(R.string.tips_sure), null)
                .create().show();
    }

    @Override
    public void setPresenter(MassagerContract.Presenter presenter) {
        // The presenter is also handed to the BleConnectReceiver singleton so that receiver can
        // report through it.
        mPresenter = presenter;
        BleConnectReceiver.getInstance().setPresent(mPresenter);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_double_control;
    }

    @Override
    protected int getTitleStringId() {
        return R.string.massager_title;
    }

    @Override
    protected boolean lightTheme() {
        return false;
    }

    private TextView tvProductPicName;
    private View productPicContainer;
    private View recycleViewContainer;

    @Override
    protected void initView(View rootView) {
        // Order matters here: views are looked up before changeDeviceViewByDevicesType and the
        // field aliases use them, positionAdapter must exist before initData fills the list, and
        // initPopupWindow needs mRootView.
        titleTv.setText(titleString);

        tvTest = rootView.findViewById(R.id.tv_test);

        rootView.findViewById(R.id.iv_title_back).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.tv_help).setVisibility(View.GONE);

        viewDoubleContainer = rootView.findViewById(R.id.ll_double_container_view);
        doubleDeviceView1 = rootView.findViewById(R.id.double_device_1);
        doubleDeviceView2 = rootView.findViewById(R.id.double_device_2);
        doubleDeviceControlView1 = rootView.findViewById(R.id.double_device_control_1);
        doubleDeviceControlView2 = rootView.findViewById(R.id.double_device_control_2);
        recycleViewContainer = rootView.findViewById(R.id.ll_recyclerview);

        productPicContainer = rootView.findViewById(R.id.ll_product_pic);
        tvProductPicName = rootView.findViewById(R.id.tv_product_pic_name);

        mIvDisconnectDouble = rootView.findViewById(R.id.iv_disconnect_double);
        // Needs viewDoubleContainer, recycleViewContainer and the product-picture views found
        // above.
        changeDeviceViewByDevicesType();
        doubleDeviceControlView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.iv_plus:
                        // Intensity tops out at 15; further presses do nothing.
                        if (level1 >= 15) {
                            return;
                        }
                        // When a resume ramp is running, the press cancels it and continues from
                        // the last step it sent. Example: ramping to 8 and currently at 3, plus
                        // sets level1 to 4 and drops the remaining steps.
                        if (powerTimer1 == null) {
                            level1++;
                        } else {
                            level1 = nowLevel1 + 1;
                            powers.clear();
                            powerTimer1.cancel();
                            powerTimer1 = null;
                        }

                        doubleDeviceView1.mTvLevel.setText("" + level1);
                        PreferencesUtils.putInt("MASSAGER_LAST_LEVEL1", level1);
                        sendLevel1();

                        // For non-type-4 devices the level buttons stay disabled until the WRITE
                        // broadcast echoes lastLevelComm; type-4 devices stay clickable.
                        if (devicesType != 4) {
                            setClickEnable(false);
                        }
                        break;
                    // Start or pause; isSelectLeftDevice records which panel was pressed so
                    // sendNext can choose the address.
                    case R.id.iv_start_use:
                        isSelectLeftDevice = true;
                        startUse();
                        break;
                    case R.id.iv_sub:
                        // Intensity never goes below 0 through a plain minus press.
                        if (level1 <= 0) {
                            return;
                        }
                        if (powerTimer1 == null) {
                            level1--;
                        } else {
                            // During a ramp nowLevel1 may be 0, so one below it is clamped.
                            // Example: nowLevel1 0 gives -1, then 0.
                            level1 = nowLevel1 - 1;
                            powers.clear();
                            powerTimer1.cancel();
                            powerTimer1 = null;

                            if (level1 < 0) {
                                level1 = 0;
                            }

                        }
                        doubleDeviceView1.mTvLevel.setText("" + level1);
                        PreferencesUtils.putInt("MASSAGER_LAST_LEVEL1", level1);
                        sendLevel1();

                        if (devicesType != 4) {
                            setClickEnable(false);
                        }
                        break;
                }
            }
        });
        // Mirrors the first panel's handler for the second device, using level2, powerTimer2,
        // powers2 and nowLevel2.
        doubleDeviceControlView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.iv_plus:
                        if (level2 >= 15) {
                            return;
                        }
                        if (powerTimer2 == null) {
                            level2++;
                        } else {
                            level2 = nowLevel2 + 1;
                            powers2.clear();
                            powerTimer2.cancel();
                            powerTimer2 = null;
                        }

                        doubleDeviceView2.mTvLevel.setText("" + level2);
                        PreferencesUtils.putInt("MASSAGER_LAST_LEVEL2", level2);
                        sendLevel2();

                        if (devicesType != 4) {
                            setClickEnable(false);
                        }
                        break;
                    case R.id.iv_start_use:
                        isSelectLeftDevice = false;
                        startUse();
                        break;
                    case R.id.iv_sub:
                        if (level2 <= 0) {
                            return;
                        }
                        if (powerTimer2 == null) {
                            level2--;
                        } else {
                            level2 = nowLevel2 - 1;
                            powers2.clear();
                            powerTimer2.cancel();
                            powerTimer2 = null;

                            if (level2 < 0) {
                                level2 = 0;
                            }

                        }
                        doubleDeviceView2.mTvLevel.setText("" + level2);
                        PreferencesUtils.putInt("MASSAGER_LAST_LEVEL2", level2);
                        sendLevel2();

                        if (devicesType != 4) {
                            setClickEnable(false);
                        }
                        break;
                }
            }
        });

        // A three-column grid of body positions; the adapter shares buweiBeanList, so later clear
        // or add calls followed by notifyDataSetChanged refresh it.
        recyclerView = rootView.findViewById(R.id.recyclerview);
        GridLayoutManager manager = new GridLayoutManager(mContext, 3);
        recyclerView.setLayoutManager(manager);
        positionAdapter = new SelectPositionAdapter(buweiBeanList, mContext);
        recyclerView.setAdapter(positionAdapter);

        // These fields are the same view objects as the panel children, so mTvLevel1 and
        // doubleDeviceView1.mTvLevel name one view and repeated writes to both set the same text.
        countDownTextView1 = doubleDeviceView1.countDownTextView;
        mTvLevelName1 = doubleDeviceView1.mTvLevelName;
        mTvLevel1 = doubleDeviceView1.mTvLevel;
        mIvBattery1 = doubleDeviceView1.mIvBattery;
        mTvBattery1 = doubleDeviceView1.mTvBattery;
        mTvDeviceName1 = doubleDeviceView1.mTvDeviceName;
        mLlBatteryDeviceState1 = doubleDeviceView1.mLlBatteryDeviceState;
        mLlTime1 = doubleDeviceView1.mLlTime;
        mIvSub1 = doubleDeviceControlView1.mIvSub;
        mIvPlus1 = doubleDeviceControlView1.mIvPlus;
        mIvStartUse1 = doubleDeviceControlView1.mIvStartUse;
        mTvDeviceConnect1 = doubleDeviceView1.mTvDeviceConnect;

        countDownTextView2 = doubleDeviceView2.countDownTextView;
        mTvLevelName2 = doubleDeviceView2.mTvLevelName;
        mTvLevel2 = doubleDeviceView2.mTvLevel;
        mIvBattery2 = doubleDeviceView2.mIvBattery;
        mTvBattery2 = doubleDeviceView2.mTvBattery;
        mTvDeviceName2 = doubleDeviceView2.mTvDeviceName;
        mLlBatteryDeviceState2 = doubleDeviceView2.mLlBatteryDeviceState;
        mLlTime2 = doubleDeviceView2.mLlTime;
        mIvSub2 = doubleDeviceControlView2.mIvSub;
        mIvPlus2 = doubleDeviceControlView2.mIvPlus;
        mIvStartUse2 = doubleDeviceControlView2.mIvStartUse;
        mTvDeviceConnect2 = doubleDeviceView2.mTvDeviceConnect;

        iv_use = rootView.findViewById(R.id.iv_use);

        // Level, battery and time controls of the first panel stay hidden until a program is
        // marked selected.
        onProgramSelected(false);

        // Built once and reused so the drop warning can be checked with isShowing and not stacked.
        powerDialog = new AlertDialog.Builder(mContext)
                .setTitle(getResources().getString(R.string.tips_title))
                .setMessage(getResources().getString(R.string.massge_device_drop))
                .setPositiveButton(getResources().getString(R.string.ok), null)
                .create();

        initPopupWindow();
        initData();
    }

    /**
     * 根据设备类型切换界面样式
     */
    private void changeDeviceViewByDevicesType() {
        // Types 4 and 5 hide the program list and show a product picture with its caption; type 2
        // shows the list and the mode selector; any other type keeps the layout defaults.
        if (devicesType == 4) {//一代主机
            viewDoubleContainer.setVisibility(View.VISIBLE);
            recycleViewContainer.setVisibility(View.GONE);
            recycleViewContainer.setBackgroundColor(Color.parseColor("#FFFFFF"));

            productPicContainer.setVisibility(View.VISIBLE);
            tvProductPicName.setText("一代主机（兰花图）");
        } else if (devicesType == 5) {
            viewDoubleContainer.setVisibility(View.VISIBLE);
            recycleViewContainer.setVisibility(View.GONE);
            recycleViewContainer.setBackgroundColor(Color.parseColor("#FFFFFF"));

            productPicContainer.setVisibility(View.VISIBLE);
            tvProductPicName.setText("二代主机（芙蓉花图）");
        } else if (devicesType == 2) {
            viewDoubleContainer.setVisibility(View.VISIBLE);
            recycleViewContainer.setVisibility(View.VISIBLE);
            recycleViewContainer.setBackgroundColor(Color.parseColor("#FFFFFF"));

            productPicContainer.setVisibility(View.GONE);

            mRootView.findViewById(R.id.tv_select_mode_double).setVisibility(View.VISIBLE);
        }
    }

    private void onProgramSelected(boolean selected) {
        // Only the first panel's battery row, minus, plus and time row are toggled; hidden battery
        // stays INVISIBLE so its space is kept.
        if (selected) {
            mLlBatteryDeviceState1.setVisibility(View.VISIBLE);
            mIvSub1.setVisibility(View.VISIBLE);
            mIvPlus1.setVisibility(View.VISIBLE);
            mLlTime1.setVisibility(View.VISIBLE);
        } else {
            mLlBatteryDeviceState1.setVisibility(View.INVISIBLE);
            mIvSub1.setVisibility(View.GONE);
            mIvPlus1.setVisibility(View.GONE);
            mLlTime1.setVisibility(View.GONE);
        }
    }

    private void initData() {

        // The list is emptied and redrawn before the request so old entries do not show while it
        // is pending.
        buweiBeanList.clear();
        positionAdapter.notifyDataSetChanged();
        HttpService.getInstance().getSite(String.valueOf(MyApplication.language), new NetworkCallback() {
            @Override
            public void onResponse(Object response, ResponseCommonParamsBean responseCommonParamsBean) {
                dismissProgressDialog();
                String result = response.toString();
                MyLogUtil.e(result);

                // Double-escaped line-break sequences in the response text become real CR LF
                // characters before Gson parses it.
                String json = result.replace("\\\\r\\\\n", "\r\n");
                Gson gson = new Gson();
                ProgramBean.DataBean dataBean = gson.fromJson(json, ProgramBean.DataBean.class);

                // The first entry is clicked through the adapter so a position is selected by
                // default; the detail text is kept in useHelpUrl.
                buweiBeanList.addAll(dataBean.getBuwei());
                positionAdapter.notifyDataSetChanged();
                if (buweiBeanList.size() > 0) {
                    positionAdapter.onclick(buweiBeanList.get(0));
                }
                useHelpUrl = dataBean.getDetail();
            }

            @Override
            public void onErrorResponse(ResponseCommonParamsBean responseCommonParamsBean) {
                MyLogUtil.e(responseCommonParamsBean.getCode() + "   " + responseCommonParamsBean.getErrorStr());
                dismissProgressDialog();
                // An invalid token sends the user to country selection; any other server error
                // falls back to the built-in list.
                if (responseCommonParamsBean.getCode() == AppErrorEnums.APP_TOKEN_INVALID.getCode()) {
                    startActivity(new Intent(mContext, SelectCountryActivity.class));
                } else {
                    initLocal();
                }
            }

            @Override
            public void onErrorNetwork(String errorMsg) {
                // With no network a toast is shown and the built-in list is used.
                dismissProgressDialog();
                ToastUtils.show(getResources().getString(R.string.text_err_net));
                initLocal();
            }
        });
    }

    private String useHelpUrl;

    private void initLocal() {

        // initJson must run first because the built-in list is assembled from string resources at
        // call time.
        initJson();

        buweiBeanList.clear();
        Gson gson = new Gson();
        // Parses the built-in JSON into entries and, as with the server data, preselects the first
        // one.
        List<ProgramBean.DataBean.BuweiBean> array = gson.fromJson(json, new TypeToken<List<ProgramBean.DataBean.BuweiBean>>() {
        }.getType());
        buweiBeanList.addAll(array);
        positionAdapter.notifyDataSetChanged();
        if (buweiBeanList.size() > 0) {
            positionAdapter.onclick(buweiBeanList.get(0));
        }
    }

    private String json;

    /**
     * Three fixed entries, ids 91 to 93, whose nameFlag values 1, 10 and 8 match the position
     * flags onDataRead derives from byte 7 of a status frame.
     */
    private void initJson() {
        json = "[{\n" +
                "\t\t\"id\": 91,\n" +
                "\t\t\"language\": \"1\",\n" +
                "\t\t\"name\": \"" + getResources().getString(R.string.position_kangzhou) + "\",\n" +
                "\t\t\"nameFlag\": \"1\",\n" +
                "\t\t\"imgRes\": 2131230966,\n" +
                "\t\t\"symptoms\": \"" + getResources().getString(R.string.symptoms_jing) + "\",\n" +
                "\t\t\"pasteimgRes\": 2131624021\n" +
                "\t}, {\n" +
                "\t\t\"id\": 92,\n" +
                "\t\t\"language\": \"1\",\n" +
                "\t\t\"name\": \"" + getResources().getString(R.string.position_danban) + "\",\n" +
                "\t\t\"nameFlag\": \"10\",\n" +
                "\t\t\"imgRes\": 2131230862,\n" +
                "\t\t\"symptoms\": \"" + getResources().getString(R.string.symptoms_huai) + "\",\n" +
                "\t\t\"pasteimgRes\": 2131623946\n" +
                "\t}, {\n" +
                "\t\t\"id\": 93,\n" +
                "\t\t\"language\": \"1\",\n" +
                "\t\t\"name\": \"" + getResources().getString(R.string.position_kangshuai) + "\",\n" +
                "\t\t\"nameFlag\": \"8\",\n" +
                "\t\t\"imgRes\": 2131230965,\n" +
                "\t\t\"symptoms\": \"" + getResources().getString(R.string.symptoms_xiaotui) + "\",\n" +
                "\t\t\"pasteimgRes\": 2131624018\n" +
                "\t}]";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Levels start at 0; when the countdown service is already bound and counting with a
        // connection, the last program, levels, pause display and texts are restored, otherwise
        // the screen is reset to the ready state with controls off.
        lastId = PreferencesUtils.getInt("MASSAGER_LAST_ID");
        lastUse = PreferencesUtils.getInt("MASSAGER_LAST_USE");
        level1 = 0;
        level2 = 0;
        if (countDownService != null) {
            if (countDownService.isStart() && isConnect) {//在使用中
                if (lastUse == 10001) {//自定义
                    // getTimeByJson sets time to 0 itself, so this is overwritten by the call
                    // below.
                    time = 0;
                    String json = PreferencesUtils.getString("MASSAGER_LAST_IINFOS");
                    getCommByJson(json);
                    getTimeByJson(json);
                } else if (lastUse == 10002) {//默认
                    getCommById(lastId);
                }
                level1 = PreferencesUtils.getInt("MASSAGER_LAST_LEVEL1", 0);
                level2 = PreferencesUtils.getInt("MASSAGER_LAST_LEVEL2", 0);
                isUse = true;
                setClickEnable(true);
                isPause = countDownService.isPause();
                if (isPause) {
                    countDownTextView1.setValue(PreferencesUtils.getLong("MASSAGER_PAUSE_TIME"));
                    doubleDeviceView1.countDownTextView.setValue(PreferencesUtils.getLong("MASSAGER_PAUSE_TIME"));
                    // Unlike the service-connection restore, this path also fills in the second
                    // panel's time and connection text.
                    countDownTextView2.setValue(PreferencesUtils.getLong("MASSAGER_PAUSE_TIME"));
                    doubleDeviceView2.countDownTextView.setValue(PreferencesUtils.getLong("MASSAGER_PAUSE_TIME"));
                }
                mTvDeviceConnect1.setText(connectStr);
                doubleDeviceView1.mTvDeviceConnect.setText(connectStr);
                mTvDeviceConnect2.setText(connectStr);
                doubleDeviceView2.mTvDeviceConnect.setText(connectStr);
                mIvDisconnectDouble.setVisibility(View.VISIBLE);
                isCheckPower = true;
                mIvStartUse1.setVisibility(View.VISIBLE);
                isInit = true;
                setUse2Pause(!isPause);
            } else {//准备使用
                isUse = false;
                isCheckPower = false;
                setClickEnable(false);
            }
        } else {//准备使用
            isUse = false;
            isCheckPower = false;
            setClickEnable(false);
        }
        // Cleared here so later setUse2Pause calls send resume and pause commands again.
        isFirst = false;
        mTvLevel1.setText(level1 + "");
        doubleDeviceView1.mTvLevel.setText(level1 + "");
        mTvLevel2.setText(level2 + "");
        doubleDeviceView2.mTvLevel.setText(level2 + "");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every onEvent call sets isSelectProgram to true, so this redirect only happens while the
        // flag is false.
        if (!isSelectProgram) {
            startActivity(new Intent(mContext, MainActivity.class));
            getActivity().finish();
        }

        onProgramSelected(isSelectProgram);

        // When no massage is running, the last stored selection event is applied again so commands
        // and length match it.
        if (!MyApplication.isMassagaRun() && isSelectProgram) {
            dealEvent();
        }
    }


    private void dealEvent() {
        // Dispatches the saved event on its payload type; a use-now event (code 65558) skips the
        // PositionBean branch but still lands in selectDefaultProgram through the last branch.
        if (selectEvent != null && selectEvent.getData() != null) {
            if (selectEvent.getData() instanceof DIYProgramBean) {
                //选择的自定义方案
                selectDiyProgram(selectEvent);
            } else if (selectEvent.getData() instanceof PositionBean && selectEvent.getCode() != 65558) {
                //选择的默频方案
                selectDefaultProgram(selectEvent);
            } else if (selectEvent.getData() instanceof ProgramBean.DataBean.BuweiBean) {
                //选择的默频方案
                selectDefaultProgram(selectEvent);
            } else if (selectEvent.getCode() == 65558) {
                //开始使用
                selectDefaultProgram(selectEvent);
            }
        }
    }

    /**
     * Last selection or use-now event, kept so dealEvent can apply it again on resume.
     */
    private EventBusEvent selectEvent = null;

    private RecyclerView recyclerView;
    private SelectPositionAdapter positionAdapter;
    private List<ProgramBean.DataBean.BuweiBean> buweiBeanList = new ArrayList<>();

    private int scanCount = 0;
    /**
     * Message 0 comes from scanRunnable once per run; reaching SCAN_TIME ends the search.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                scanCount++;
                // scanCount goes up once per second, so the limit of 15 ticks is reached after 15
                // seconds.
                if (scanCount >= SCAN_TIME) {
                    scanTimeOut();
                }
            }
        }
    };
    /**
     * Set by scanTimeOut; onError checks it so a failed connection after a timed-out search does
     * not restart scanning.
     */
    private boolean isScanTimeOut = false;
    private int SCAN_TIME = 15;

    /**
     * Ends the search: stops ticks, classic discovery and the LE scan, closes the device list and
     * progress dialog, and shows a not-found toast.
     */
    private void scanTimeOut() {
        isScanTimeOut = true;
        handler.removeCallbacks(scanRunnable);
        scanCount = 0;
        mBluetoothAdapter.cancelDiscovery();//停止蓝牙扫描
        mBluetoothAdapter.stopLeScan(mLeScanCallback);//停止扫描
        mDeviceListPopupWindow.dismiss();
        dismissProgressDialog();
        ToastUtils.show(MyApplication.getmContext().getResources().getString(R.string.not_found_massager));
    }

    /**
     * Reposts itself every 1000 ms, so it keeps ticking until a removeCallbacks call for it.
     */
    private Runnable scanRunnable = new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(0);
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Posted with a 20000 ms delay when electrodes attach before initialization; init frames
     * remove it, and if it fires the session is ended.
     */
    private Runnable initRunnable = new Runnable() {
        @Override
        public void run() {
            MyLogUtil.e("结束1");
            onEnd();
        }
    };

    private void selectDiyProgram(EventBusEvent event) {
        // Program length in seconds is the sum of the info minutes times 60. Example: infos of 5
        // and 10 minutes give 15, then 900.
        time = 0;
        isDiy = true;
        DIYProgramBean data = (DIYProgramBean) event.getData();
        diyId = data.getId();
        // The position string must be numeric; anything else throws NumberFormatException from
        // parseInt.
        nameFlag = Integer.parseInt(data.getBuwei());
        refId = data.getId();

        Log.d("打印", "selectDiyProgram: " + data.getName() + " -- " + data.getSymptoms());
        Glide.with(mContext).load(data.getPasteimg()).into(iv_use);

        commands.clear();
        commands.addAll(Command.getDiyComm(data.getInfos()));
        for (DIYProgramBean.Info info : data.getInfos()) {
            time = time + info.getMin();
        }
        time = time * 60;

        // Name, info JSON and marker 10001 are saved so a later restore can rebuild the commands
        // and length.
        PreferencesUtils.putString("MASSAGER_LAST_PROGRAM", data.getName());
        PreferencesUtils.putString("MASSAGER_LAST_IINFOS", new Gson().toJson(data.getInfos()));
        PreferencesUtils.putInt("MASSAGER_LAST_USE", 10001);
    }


    private void selectDefaultProgram(EventBusEvent event) {
        // The payload is cast to PositionBean, so only events carrying that type can pass through
        // here.
        PositionBean positionBean = (PositionBean) event.getData();
        setData(positionBean);
    }

    private void setData(PositionBean positionBean) {
        // time is -1 so checkInit starts the countdown with the service's default length.
        time = -1;
        isDiy = false;
        nameFlag = positionBean.getId();
        refId = positionBean.getRefId();

        Log.d("打印", "selectDefaultProgram: " + positionBean.getName() + " -- " + positionBean.getSymptoms());

        commands.clear();
        commands.addAll(Command.getLocalComm(mContext, positionBean.getId()));

        // Name, id and marker 10002 are saved so a restore can reload the commands by id.
        PreferencesUtils.putString("MASSAGER_LAST_PROGRAM", positionBean.getName());
        PreferencesUtils.putInt("MASSAGER_LAST_ID", positionBean.getId());
        PreferencesUtils.putInt("MASSAGER_LAST_USE", 10002);
    }

    private void getCommByJson(String json) {
        // Replaces the command list with the one rebuilt from saved DIY info JSON.
        List<String> list = Command.getDiyCommByJson(json);
        commands.clear();
        commands.addAll(list);
    }

    private void getTimeByJson(String json) {
        // Same arithmetic as selectDiyProgram: minutes summed, then times 60. If the stored text
        // is null or empty, Gson returns null and the loop throws NullPointerException.
        time = 0;
        Gson gson = new Gson();
        List<DIYProgramBean.Info> infos = gson.fromJson(json, new TypeToken<List<DIYProgramBean.Info>>() {
        }.getType());
        for (DIYProgramBean.Info info : infos) {
            time = time + info.getMin();
        }
        time = time * 60;
    }

    private void getCommById(int id) {
        // Replaces the command list with the local commands for the given program id.
        List<String> list = Command.getLocalComm(mContext, id);
        commands.clear();
        commands.addAll(list);
    }

    private void enableClick(boolean enable) {
        setClickEnable(enable);
    }

    @OnClick({R.id.tv_select_mode_double, R.id.iv_red_bag, R.id.iv_disconnect_double, R.id.iv_title_back, R.id.tv_help})
    public void onClick(View view) {
        // Any of these clicks first marks MASSAGE_USE_4 in preferences.
        PreferencesUtils.putBoolean("MASSAGE_USE_4", true);
        switch (view.getId()) {
            case R.id.iv_title_back:
                ((MassagerActivity) mContext).onback();
                break;
            case R.id.tv_help:
                startActivity(new Intent(mContext, MassagerHelpActivity.class));
                break;
            case R.id.iv_red_bag: {
                initRedBagData();
            }
            break;
            case R.id.iv_disconnect_double:
                // Disconnecting asks for confirmation first; only the positive button calls stop.
                new AlertDialog.Builder(mContext).setCancelable(true)
                        .setTitle(getResources().getString(R.string.tips_title))
                        .setMessage(getResources().getString(R.string.disconnect_massage))
                        .setPositiveButton(getResources().getString(R.string.tips_sure), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                stop();
                            }
                        }).setNegativeButton(getResources().getString(R.string.cancel), null).create().show();
                break;
            case R.id.tv_select_mode_double:
                //判断是否有其它方案在使用
                if (MyApplication.isMassagaRun()) {
                    ToastUtils.show("请结束后再切换");
                } else {
                    startActivity(new Intent(mContext, DevicesSelectActivity.class));
                }
                break;
        }
    }

    private void initRedBagData() {
        // A success response and error code -43 both show the red-bag popup centred on the main
        // view; code -45 shows a login toast; other errors and network failures are ignored.
        HttpService.getInstance().getRedTaskList(new NetworkCallback() {
            @Override
            public void onResponse(Object response, ResponseCommonParamsBean responseCommonParamsBean) {
                MyLogUtil.e(response.toString());
                if (redBagPopupWindow != null) {
                    redBagPopupWindow.initData();
                    redBagPopupWindow.showAtLocation((View) mRootView.findViewById(R.id.main), Gravity.CENTER, 0, 0);
                }
            }

            @Override
            public void onErrorResponse(ResponseCommonParamsBean responseCommonParamsBean) {
                if (responseCommonParamsBean.getCode() == -43) {
                    if (redBagPopupWindow != null) {
                        redBagPopupWindow.initData();
                        redBagPopupWindow.showAtLocation((View) mRootView.findViewById(R.id.main), Gravity.CENTER, 0, 0);
                    }
                } else if (responseCommonParamsBean.getCode() == -45) {
                    ToastUtils.show("当前非微信登录，请使用微信登录才能使用红包功能");
                }
            }

            @Override
            public void onErrorNetwork(String errorMsg) {

            }
        });
    }

    private void startUse() {

        // Three gates run in order: the GPS provider, then Bluetooth, then the start or toggle
        // logic; each failed gate shows a dialog and returns, so the user has to press start
        // again.
        boolean isOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!isOpen) {

            new androidx.appcompat.app.AlertDialog.Builder(mContext).setCancelable(false)
                    .setTitle("手机位置未开启，是否去开启？")
                    .setMessage("")
                    .setPositiveButton(getResources().getString(R.string.tips_sure), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent); // 打开系统定位设置

                        }
                    }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).create().show();
            return;
        }

        // A local default adapter is used here for the enabled check, separate from the field used
        // for scanning.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean BTisOpen = mBluetoothAdapter.isEnabled();//判断蓝牙是否打开
        if (!BTisOpen) {//如果蓝牙没有打开
            new androidx.appcompat.app.AlertDialog.Builder(mContext).setCancelable(false)
                    .setTitle(getResources().getString(R.string.tips_title))
                    .setMessage("手机蓝牙未开启，是否去开启？")
                    .setPositiveButton(getResources().getString(R.string.tips_sure), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            mContext.startActivityForResult(intent, BluetoothUtil.REQUEST_ENABLE_BT);//打开系统蓝牙设置
                        }
                    }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).create().show();
            return;
        }

        Log.d("打印", "startUse: " + isConnect + " -- " + isUse);
        // Program and scan state are reset before deciding whether to toggle or start.
        currentProgram = "00";
        myBleService.stopScan();
        isFirstOpen = false;
        PreferencesUtils.putBoolean("MASSAGE_USE_4", true);
        isScanTimeOut = false;
        count = 0;
        isEnd = false;
        // During a session the button toggles: setUse2Pause receives the current pause flag as its
        // running argument, then the flag flips. Example: running with isPause false calls
        // setUse2Pause(false), which pauses, and isPause becomes true.
        if (isUse) {
            setUse2Pause(isPause);
            isPause = !isPause;
        } else {//第一次连接
            if (isSelectProgram) {
                //使用新方案
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mIvStartUse2.setClickable(true);
                                mIvStartUse1.setClickable(true);
                            }
                        });
                    }
                }, 300);
                // With the user-click flag set, DEVICE_SCAN results are listed in the popup
                // instead of being connected straight away.
                MyApplication.setIsClickForUser(true);
                isTimeEnd = false;
                startScan();
            } else {
                ToastUtils.show(getResources().getString(R.string.program_no_select));
            }
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusEvent event) {
        // Every event marks a program as selected; control codes are checked before payload types,
        // so a pause, continue or end code wins whatever its payload.
        isSelectProgram = true;
        if (event.getCode() == 65561) {//使用暂停
            if (!isPause) {
                // Pause is applied only when not already paused, so repeated pause events send
                // nothing.
                setUse2Pause(false);
                isPause = true;
            }
        } else if (event.getCode() == 65568) {//使用继续
            if (getActivity() != null && !getActivity().isDestroyed()) {
                if (!getActivity().isDestroyed() && powerDialog.isShowing()) {
                    powerDialog.dismiss();
                }
            }
            // Continue closes the drop dialog and resumes only when paused.
            if (isPause) {
                setUse2Pause(true);
                isPause = false;
            }
        } else if (event.getCode() == 65569) {//使用结束
            stop();
        } else if (event.getData() instanceof DIYProgramBean) {//自定义方案
            if (!MyApplication.isMassagaRun()) {
                category = 2;
                Log.d("打印", "onEvent: 1111");
                selectEvent = event;
            } else {
                ToastUtils.show(getResources().getString(R.string.tips_select_other));
            }
        } else if (event.getData() instanceof PositionBean && event.getCode() != 65558) {
            //选择部位
            if (!MyApplication.isMassagaRun() || event.getCode() == 65571) {
                category = 1;
                Log.d("打印", "onEvent167: 2222");
                selectEvent = event;
                selectDefaultProgram(event);
            } else {
                ToastUtils.show(getResources().getString(R.string.tips_select_other));
            }
        } else if (event.getData() instanceof ProgramBean.DataBean.BuweiBean) {
            //选择部位
            if (!MyApplication.isMassagaRun()) {
                category = 1;
                Log.d("打印", "onEvent: 3333");
                selectEvent = event;
            } else {
                ToastUtils.show(getResources().getString(R.string.tips_select_other));
            }
        } else if (event.getCode() == 65558) {//立即使用
            // Use-now blocks both start buttons, closes any open device list, shows the searching
            // dialog, applies the selection and starts scanning.
            if (!MyApplication.isMassagaRun()) {
                mIvStartUse1.setClickable(false);
                mIvStartUse2.setClickable(false);
                category = 1;
                isScanTimeOut = false;
                isTimeEnd = false;
                selectEvent = event;
                if (mDeviceListPopupWindow.isShowing()) {
                    mDeviceListPopupWindow.dismiss();
                    ClientManager.getClient().stopSearch();
                }
                showProgressDialog(getResources().getString(R.string.seach_bluetooth));
                isUseVoice = true;
                dealEvent();
                startScan();
            } else {
                ToastUtils.show(getResources().getString(R.string.tips_select_other));
            }
        } else if (event.getCode() == 65540) {//时间变化
            // The payload is the remaining time in milliseconds.
            updateTimer((long) event.getData());
        } else if (event.getCode() == 65541) {//结束
            // End: scanning stops, isTimeEnd blocks further scan results and reconnects, then stop
            // sends the stop command and disconnects.
            dismissProgressDialog();
            mBluetoothAdapter.stopLeScan(mLeScanCallback);//停止扫描
            handler.removeCallbacks(scanRunnable);
            scanCount = 0;
            mDeviceListPopupWindow.dismiss();
            isTimeEnd = true;
            stop();
        }
    }

    private void updateTimer(long value) {//时间变化
        // value is in milliseconds and time becomes whole seconds. Example: 300000 gives 300,
        // which triggers saveLog for type 2.
        countDownTextView1.setValue(value);
        countDownTextView2.setValue(value);
        time = value / 1000;
        if (time == 300 && devicesType == 2) {
            MyLogUtil.e("进入发送日志");
            saveLog();
        }

        // Two seconds before the end, the time since the stored start is added to the usage total;
        // reaching 950000 ms resets the total and notifies the red-bag popup. Example: 900000
        // stored plus 60000 elapsed gives 960000, so the total goes back to 0.
        if (time == 2) {
            long startTime = PreferencesUtils.getLong(TimeUtil.getStartTimeKey());
            long elapsed = System.currentTimeMillis() - startTime;
            long timeUse = PreferencesUtils.getLong(TimeUtil.getUseTimeKey(), 0) + elapsed;
            if (timeUse >= 950000) {
                PreferencesUtils.putLong(TimeUtil.getUseTimeKey(), 0);
                if (redBagPopupWindow != null) {
                    redBagPopupWindow.onMassageComplete();
                }
            } else {
                PreferencesUtils.putLong(TimeUtil.getUseTimeKey(), timeUse);
            }
        }
    }

    private void stop() {//结束使用
        // autoDisconn is cleared before the stop command so the disconnect that follows counts as
        // deliberate and no reconnect starts; type 4 gets a closed frame at level 0 with program
        // "08", others get STOP.
        if (getActivity() != null && !getActivity().isDestroyed()) {
            if (!getActivity().isDestroyed() && powerDialog.isShowing()) {
                powerDialog.dismiss();
            }
        }
        autoDisconn = false;
        if (devicesType == 4) {
            send("", getVer1Command(false, 0, "08"), false);
        } else {
            send(address1, Command.STOP, false);
        }
        onDisconnect("");
    }

    /**
     * Set true on the first successful connect so an unexpected link loss triggers reconnection;
     * stop and a shutdown frame clear it.
     */
    private boolean autoDisconn = false;

    /**
     * Position in commands of the last command sent; sendNext advances it and initialization paths
     * reset it to 0.
     */
    private int lastIndex = 0;
    private int powerIndex = 0;

    /**
     * Session flags: isUse means a session is active, isInit that both devices are initialized,
     * isPause that output is paused, and isEnd that no session timing is running.
     */
    private boolean isUse = false;
    private boolean isInit = false;
    private boolean isPause = false;
    private boolean isEnd = true;

    /**
     * Set by checkPower; the restore paths and the non-auto disconnect branch check it.
     */
    private boolean isConnect = false;

    private boolean isSelectProgram = true;

    private boolean isUseVoice = false;//开始使用语音

    public void showPower(int power, String address) {
        // Returns at once with no devices, and falls back to index 0 when the address matches none
        // of them.
        if (connectDevices.size() == 0) {
            return;
        }
        int deviceIndex = 0;
        Device connectDevice = connectDevices.get(0);
        for (int i = 0; i < connectDevices.size(); i++) {
            Device connectDevice1 = connectDevices.get(i);
            if (connectDevice1.getAddress().equals(address)) {
                deviceIndex = i;
                connectDevice = connectDevice1;
                isLowPower = connectDevice.isLowPower();
                lastPower = connectDevice.getPower();
            }
        }

        // The battery label and icon are shown only while the fragment is attached, because
        // getResources needs an activity.
        if (getActivity() != null) {
            if (deviceIndex == 0) {
                mTvBattery1.setText(getResources().getString(R.string.battery_power));
                mIvBattery1.setVisibility(View.VISIBLE);
            } else {
                mTvBattery2.setText(getResources().getString(R.string.battery_power));
                mIvBattery2.setVisibility(View.VISIBLE);
            }
        }
        if (isLowPower) {
            if (deviceIndex == 0) {
                mIvBattery1.setImageResource(R.mipmap.icon_battery_0);
            } else {
                mIvBattery2.setImageResource(R.mipmap.icon_battery_0);
            }
        } else {
            // The per-panel previous reading replaces lastPower, and a higher new reading is
            // clamped to it so the gauge does not rise. Example: previous 70 and reading 75 shows
            // 70; reading 50 is stored and shown.
            if (deviceIndex == 0) {
                lastPower = lastPower1;
            } else {
                lastPower = lastPower2;
            }
            if (lastPower != 0 && lastPower < power) {
                power = lastPower;
            } else {
                lastPower = power;
                connectDevice.setPower(power);
            }
            // Bands: 80 or more shows three bars, 60 to 79 two, 31 to 59 one, and 30 or less the
            // empty icon and sets isLowPower.
            if (deviceIndex == 0) {
                lastPower1 = power;
                if (power >= 80) {
                    mIvBattery1.setImageResource(R.mipmap.dianliang3);
                } else if (power >= 60) {
                    mIvBattery1.setImageResource(R.mipmap.dianliang2);
                } else if (power > 30) {
                    mIvBattery1.setImageResource(R.mipmap.dianliang1);
                } else {
                    isLowPower = true;
                    mIvBattery1.setImageResource(R.mipmap.dianliang0);
                }
            } else {
                if (lastPower != 0 && lastPower < power) {
                    power = lastPower;
                } else {
                    lastPower = power;
                }
                lastPower2 = power;
                if (power >= 80) {
                    mIvBattery2.setImageResource(R.mipmap.dianliang3);
                } else if (power >= 60) {
                    mIvBattery2.setImageResource(R.mipmap.dianliang2);
                } else if (power > 30) {
                    mIvBattery2.setImageResource(R.mipmap.dianliang1);
                } else {
                    isLowPower = true;
                    mIvBattery2.setImageResource(R.mipmap.dianliang0);
                }
            }
        }
        // For non-type-4 devices, a reading that arrives in use but before initialization moves
        // the session on through checkPower.
        if (devicesType != 4) {
            if (!isInit && isUse) {
                checkPower();
            }
        }
    }

    /**
     * Commands of the current program; sendNext walks it with lastIndex, and onDataRead treats an
     * echo of its last entry like an init frame.
     */
    private List<String> commands = new ArrayList<>();
    /**
     * Resume ramp steps for each device, consumed one per tick by powerTimer1 and powerTimer2.
     */
    private List<String> powers = new ArrayList<>();
    private List<String> powers2 = new ArrayList<>();
    private boolean isDiy = false;
    /**
     * Set after the first CHECK is sent on electrode attach so repeated attach frames do not send
     * it again; onEnd clears it.
     */
    private boolean isSendData = false;

    private void onDataRead(String result, String address) {
        try {
            // The frame is matched on its space-free form, but fields are read from the split
            // tokens. Example: bytes[4] is the fifth byte.
            String[] bytes = result.split(" ");
            Device device = connectDevices.get(0);
            int index = 0;
            for (int i = 0; i < connectDevices.size(); i++) {
                Device device1 = connectDevices.get(i);
                if (device1.getAddress().equals(address)) {
                    index = i;
                    device = device1;
                }
            }

            Log.d("打印", "onDataRead: " + result);

            String frame = result.replace(" ", "");
            frame = frame.trim();
            // Any frame from a device makes both start buttons clickable again.
            mIvStartUse1.setClickable(true);
            mIvStartUse2.setClickable(true);
            // Init reply, echo of the final program command, or a status frame.
            if (frame.contains("0F0F000B") ||
                    (commands.size() > 0 && frame.equals(commands.get(commands.size() - 1).replace(" ", ""))) || frame.startsWith("0F0F000D")) {
                if (frame.startsWith("0F0F000D") && frame.startsWith("0F0F000D")) {
                    // In that case the program command for MyApplication.selectId is sent to both
                    // devices again and nothing else is updated.
                    if (bytes[7].equals("00")) {//安装失败，重发安装指令
                        send("", Command.getCommand(MyApplication.selectId), false);
                    } else {
                        // Bytes 4 and 5 joined with a space are turned into a level by
                        // Command.getGear and shown on the sender's panel.
                        String gear = bytes[4] + " " + bytes[5];
                        MyLogUtil.e("获取到强度数据" + gear);
                        if (index == 0) {
                            level1 = Command.getGear(gear);
                            mTvLevel1.setText(level1 + "");
                            doubleDeviceView1.mTvLevel.setText(level1 + "");
                        } else {
                            level2 = Command.getGear(gear);
                            mTvLevel2.setText(level2 + "");
                            doubleDeviceView2.mTvLevel.setText(level2 + "");
                        }
                        dismissProgressDialog();
                        enableClick(true);
                        mIvDisconnectDouble.setVisibility(View.VISIBLE);
                        isInit = true;
                        String status = bytes[6];
                        // Bytes 8 to 11 joined form one hex count of seconds. Example: "00" "00"
                        // "05" "DC" gives 1500 seconds, shown as 1500000 ms on both panels.
                        String timeStr = bytes[8] + bytes[9] + bytes[10] + bytes[11];
                        handler.removeCallbacks(initRunnable);
                        Log.d("打印", "onDataRead:初始化时间 " + status + " -- " + PreferencesUtils.getLong("MASSAGER_PAUSE_TIME") + " --- " + Integer.parseInt(timeStr, 16) * 1000);
                        countDownTextView1.setValue(Integer.parseInt(timeStr, 16) * 1000);
                        doubleDeviceView1.countDownTextView.setValue(Integer.parseInt(timeStr, 16) * 1000);
                        countDownTextView2.setValue(Integer.parseInt(timeStr, 16) * 1000);
                        doubleDeviceView2.countDownTextView.setValue(Integer.parseInt(timeStr, 16) * 1000);
                        mTvDeviceName1.setText("设备名称:" + connectDevices.get(0).getName());
                        mTvDeviceName2.setText("设备名称:" + connectDevices.get(1).getName());
                        // Status "00" starts the countdown from the device's remaining seconds;
                        // any other status pauses it.
                        if ("00".equals(status)) {
                            countDownService.start(Integer.parseInt(timeStr, 16));
                        } else {
                            countDownService.pause();
                        }

                        // Byte 7 selects a position flag: "01" gives 1, "08" gives 10, anything
                        // else 8. The matching list entry is highlighted, and the matching
                        // PositionBean from the adapter's static list becomes the current program
                        // through setData.
                        String position;
                        if (bytes[7].equals("01")) {
                            position = "1";
                        } else if (bytes[7].equals("08")) {
                            position = "10";
                        } else {
                            position = "8";
                        }
                        LogUtil.e("处方选择", position);
                        for (int i = 0; i < buweiBeanList.size(); i++) {
                            LogUtil.e("处方选择", buweiBeanList.get(i).getNameFlag());
                            if (Integer.parseInt(buweiBeanList.get(i).getNameFlag()) == Integer.parseInt(position)) {
                                LogUtil.e("处方选择", buweiBeanList.get(i).getName());
                                positionAdapter.notifyItem(buweiBeanList.get(i));
                                break;
                            }
                        }

                        if (SelectPositionAdapter.positionBeanList != null) {
                            for (PositionBean bean : SelectPositionAdapter.positionBeanList) {
                                Log.d("打印", "onDataRead: " + position + " -- " + bean.getId());
                                if ("1".equals(position)) {
                                    if (bean.getId() == 1) {
                                        setData(bean);
                                        break;
                                    }
                                } else if ("10".equals(position)) {
                                    if (bean.getId() == 10) {
                                        setData(bean);
                                        break;
                                    }
                                } else if ("8".equals(position)) {
                                    if (bean.getId() == 8) {
                                        setData(bean);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                // Install success marks only the sending device; RESUME then goes to both, and
                // checkInit completes the setup once both devices are marked.
                if (frame.startsWith("0F0F000B")) {//安装成功
                    device.setInit(true);
                    setClickEnable(true);
                    handler.removeCallbacks(initRunnable);
                    MyLogUtil.e("初始化完成");
                    mTvDeviceName1.setText("设备名称:" + connectDevices.get(0).getName());
                    mTvDeviceName2.setText("设备名称:" + connectDevices.get(1).getName());
                    send(address1, Command.RESUME, false);
                    checkInit(frame);
                }
            } else if (frame.equals(Command.DROP) || frame.contains(Command.DROP2)) {//电极脱落
                MyLogUtil.e("电极脱落");
                if (!MyApplication.isMassagaRun()) {
                    return;
                }
                dismissProgressDialog();
                isDrop = true;
                if (getActivity() != null && !getActivity().isDestroyed()) {
                    if (!getActivity().isDestroyed() && !powerDialog.isShowing()) {
                        powerDialog.show();
                    }
                }
                if (!isPause) {
                    MyLogUtil.e("电极脱落11111");
                    setUse2Pause(false);
                    isPause = true;
                }
            } else if (frame.equals(Command.AFFIX) || frame.contains(Command.AFFIX2)) {//电极贴上
                MyLogUtil.e("电极贴上");
                isDrop = false;
                // Before initialization, the first attach shows the init dialog, notes whether the
                // frame was the second form, sends CHECK and arms the 20 second timeout.
                if (!isInit) {//还未初始化
                    if (!isSendData) {
                        MyLogUtil.e("电极贴上1111");
                        showProgressDialog(getResources().getString(R.string.massge_device_init));
                        if (!frame.equals(Command.AFFIX)) {
                            isDevice2 = true;
                        }
                        send("", Command.CHECK, false);
                        handler.postDelayed(initRunnable, 20000);
                        isSendData = true;
                    }
                } else {
                    // After initialization, reattaching resumes both devices and the timer unless
                    // the session ended or a restore is in progress.
                    if (countDownService != null && !isEnd && !isFirst) {
                        MyLogUtil.e("电极贴上22222");
                        send(address, Command.RESUME, false);
                        countDownService.resume();
                    }
                }
            } else if (frame.equals(Command.LOW_POWER)) {//低电量
                // Only the sender's panel switches to the empty battery icon.
                isLowPower = true;
                for (int i = 0; i < connectDevices.size(); i++) {
                    if (connectDevices.get(i).getAddress().equals(address)) {
                        if (i == 0) {
                            mIvBattery1.setImageResource(R.mipmap.icon_battery_0);
                        } else {
                            mIvBattery2.setImageResource(R.mipmap.icon_battery_0);
                        }
                    }
                }
            } else if (frame.equals(Command.ERROR)) {//初始化失败
                // The timeout is cancelled and the command index reset; the program command is
                // sent to both devices, or through the service's single-argument send when the
                // attach frame was the second form.
                handler.removeCallbacks(initRunnable);
                MyLogUtil.e("初始化失败");
                dismissProgressDialog();
                lastIndex = 0;
                showProgressDialog(getResources().getString(R.string.massge_device_init));
                ToastUtils.show(getResources().getString(R.string.massge_device_init_fail));
                if (!isDevice2) {
                    send("", Command.getCommand(MyApplication.selectId), false);
                } else {
                    myBleService.send(Command.getCommand(MyApplication.selectId));
                }
            } else if (frame.equals(Command.SHUTDOWN)) {//蓝牙设备关机
                // One device switched off. The other gets STOP now and is disconnected 500 ms
                // later on the main thread, where the list is then cleared. The session ends now.
                dismissProgressDialog();
                if (connectDevices.size() == 0) {
                    return;
                }
                if (getActivity() != null && !getActivity().isDestroyed()) {
                    if (!getActivity().isDestroyed()) {
                        showTipDialog(getResources().getString(R.string.massge_shutdown));
                    }
                    showTipDialog(getResources().getString(R.string.massge_shutdown));
                }
                autoDisconn = false;
                if (myBleService.isConnect()) {
                    myBleService.send(connectDevices.get(index == 0 ? 1 : 0).getAddress(), Command.STOP);
                    // A copy of index is taken because the runnable below may only capture
                    // effectively final locals.
                    int finalIndex = index;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                MyLogUtil.e("断开1");
                                MyLogUtil.e("断开2");
                                myBleService.disconnect(connectDevices.get(finalIndex == 0 ? 1 : 0).getAddress());
                                connectDevices.clear();
                            } catch (Exception e) {
                                MyLogUtil.e("断开3");
                            }
                        }
                    }, 500);
                }

                // Both panels show disconnected and no battery before onEnd resets the session.
                mTvDeviceConnect1.setText(connectErrStr);
                doubleDeviceView1.mTvDeviceConnect.setText(connectErrStr);
                mIvBattery1.setVisibility(View.GONE);
                mTvBattery1.setText(getResources().getString(R.string.nopower));

                mTvDeviceConnect2.setText(connectErrStr);
                doubleDeviceView2.mTvDeviceConnect.setText(connectErrStr);
                mIvBattery2.setVisibility(View.GONE);
                mTvBattery2.setText(getResources().getString(R.string.nopower));

                isUse = false;
                MyLogUtil.e("结束2");
                onEnd();
            } else if (frame.equals(Command.OPEN_WARM.replaceAll(" ", ""))) {
                //加热功能打开
                ToastUtils.show("加热功能打开");
            } else if (frame.equals(Command.CLOSE_WARM.replaceAll(" ", ""))) {
                //加热功能关闭
                ToastUtils.show("加热功能关闭");
            }
            // Checked after the branches above, so a mode reply is handled whatever else matched:
            // byte 4 "00" resumes the timer and sends CHECK unless a ramp is running; any other
            // value pauses it.
            if (frame.startsWith("0F0F0005")) {//获取蓝牙设备的工作模式
                if ("00".equals(bytes[4])) {//继续模式
                    countDownService.resume();
                    if (!isLevelUp) {
                        send("", Command.CHECK, false);
                    }
                } else {//暂停模式
                    countDownService.pause();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkInit(String result) {
        // Runs only when two devices are connected and both are marked initialized; earlier calls
        // do nothing.
        if (connectDevices.size() == 2 && connectDevices.get(0).isInit() && connectDevices.get(1).isInit()) {
            ToastUtils.show(getResources().getString(R.string.massge_device_init_success));
            mIvDisconnectDouble.setVisibility(View.VISIBLE);
            isInit = true;
            dismissProgressDialog();

            Intent intent = new Intent();
            // Other components listening through the local broadcast manager are told that the
            // devices are initialized.
            intent.setAction(".LeProxy.ACTION_DEVICE_INITED");
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

            mIvDisconnectDouble.setVisibility(View.VISIBLE);
            // A session paused by an electrode drop during setup is resumed once setup completes.
            if (isPause) {
                MyLogUtil.e("电极脱落11111");
                setUse2Pause(true);
                isPause = false;
            }

            // Type 4 skips the countdown service: session flags are set directly, countDownService
            // is nulled so later guarded calls skip it, and timing comes from device frames
            // through updateTimer. isFirst wraps setUse2Pause so it changes icons without sending
            // resume.
            if (devicesType == 4) {
                //直接设置为默认时间，去掉界面直接使用
                result.split(" ");
                time = 1500;
                isEnd = false;
                isPhoneBleClose = false;
                isConnect = true;
                isUse = true;
                countDownService = null;
                isFirst = true;
                mIvDisconnectDouble.setVisibility(View.GONE);
                initVersion1Device();
                setUse2Pause(true);
                isFirst = false;
            } else {
                // Non-type-4 devices start the service with the program length in seconds, or with
                // its default when time is -1. Example: a DIY program of 900 seconds starts with
                // 900.
                if (time != -1) {
                    countDownService.start((int) time);
                } else {
                    countDownService.start();
                }
            }
            mTvDeviceName1.setText("设备名称:" + connectDevices.get(0).getName());
            mTvDeviceName2.setText("设备名称:" + connectDevices.get(1).getName());
        }
    }

    private int count = 0;

    @Override
    public void onError(String error) {
        MyLogUtil.e(TAG, "连接失败");
        // Before initialization and without a search timeout, a failure keeps the search ticking
        // and starts an LE scan for automatic reconnection.
        if (!isInit && !isScanTimeOut) {
            handler.post(scanRunnable);
            mTvDeviceConnect1.setTextColor(getResources().getColor(R.color.red));
            doubleDeviceView1.mTvDeviceConnect.setTextColor(getResources().getColor(R.color.red));
            isAutoConnect = true;
            mBluetoothAdapter.startLeScan(mLeScanCallback);
            return;
        }
        // Once time has ended, no scan is left running.
        if (isTimeEnd) {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);//停止扫描
        }
        // During use with auto-reconnect enabled, the first panel shows the error and scanning
        // restarts to find the lost device.
        if (isUse && autoDisconn && !isTimeEnd) {
            handler.post(scanRunnable);
            mTvDeviceConnect1.setTextColor(getResources().getColor(R.color.red));
            mTvDeviceConnect1.setText(connectErrStr);
            doubleDeviceView1.mTvDeviceConnect.setTextColor(getResources().getColor(R.color.red));
            doubleDeviceView1.mTvDeviceConnect.setText(connectErrStr);
            isAutoConnect = true;
            mBluetoothAdapter.startLeScan(mLeScanCallback);
            return;
        }
        dismissProgressDialog();
        // An automatic disconnect while the phone's Bluetooth is still on only turns the level
        // controls off.
        if (autoDisconn && !isPhoneBleClose) {
            enableClick(false);
            return;
        }
        // Otherwise the first panel shows the error text, or the default failure text when it is
        // empty, and its level and battery are reset.
        if (mTvDeviceConnect1 != null) {
            mTvDeviceConnect1.setTextColor(getResources().getColor(R.color.red));
            if (TextUtils.isEmpty(error)) {
                mTvDeviceConnect1.setText(connectErrStr);
            } else {
                mTvDeviceConnect1.setText(error);
            }

            mTvLevel1.setText("0");
            mTvBattery1.setText(getResources().getString(R.string.nopower));
        }
        if (doubleDeviceView1 != null && doubleDeviceView1.mTvDeviceConnect != null) {
            doubleDeviceView1.mTvDeviceConnect.setTextColor(getResources().getColor(R.color.red));
            if (TextUtils.isEmpty(error)) {
                doubleDeviceView1.mTvDeviceConnect.setText(connectErrStr);
            } else {
                doubleDeviceView1.mTvDeviceConnect.setText(error);
            }
            doubleDeviceView1.mTvLevel.setText("0");
            mTvBattery1.setText(getResources().getString(R.string.nopower));
        }
        // The session is reset: flags cleared, play icon shown, countdown stopped, disconnect
        // button hidden and level controls off.
        isConnect = false;
        isAutoConnect = false;
        isInit = false;
        isUse = false;
        setUse2Pause(false);
        countDownService.stop();
        mIvDisconnectDouble.setVisibility(View.GONE);
        mIvStartUse1.setVisibility(View.VISIBLE);
        setClickEnable(false);
    }

    private IntentFilter initFilter() {
        // These action names match the cases handled by mReceive.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DEVICE_SCAN");
        intentFilter.addAction("CONNECT_SUCCESS");
        intentFilter.addAction("GATT_SERVICE_DISCOVERED");
        intentFilter.addAction("WRITE");
        intentFilter.addAction("SCAN_FAIL");
        intentFilter.addAction("NOTIFY");
        intentFilter.addAction("TIME");
        intentFilter.addAction("CONNECT_FAIL");
        return intentFilter;
    }

    /**
     * Addresses lost during use and awaiting reconnection; onConnect removes each address as it
     * returns.
     */
    private List<String> disconnects = new ArrayList<>();
    private boolean isAutoConnect = false;
    private boolean isSelectLeftDevice = true;
    /**
     * Only names containing "IM", "FM" or "DMK" are considered, and only while isAutoConnect is
     * set; the first scanned address found in disconnects is connected and the scan stops.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            String name = device.getName();
            if (null != name && (name.contains("IM") || name.contains("FM") || name.contains("DMK"))) {
                Log.e("onLeScan------", "  name " + name + "  getAddress  " + device.getAddress());
                // After the session time ends, any matching result just stops the scan.
                if (isTimeEnd) {
                    MyLogUtil.e("时间到");
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);//停止扫描
                    return;
                }
                if (isAutoConnect) {//需要自动重连设备
                    MyLogUtil.e("自动连接设备        " + isAutoConnect + "        " + disconnects.toString());
                    for (int i = 0; i < disconnects.size(); i++) {//循环待重连的设备
                        if (device.getAddress().equals(disconnects.get(i))) {//找到了
                            MyLogUtil.e("开始自动连接设备");
                            Device device1 = new Device();
                            device1.setAddress(device.getAddress());
                            device1.setName(name);
                            onConnectDevice(device1.getAddress());
                            mBluetoothAdapter.stopLeScan(mLeScanCallback);//停止扫描
                            break;
                        }
                    }
                    return;
                }
            }
        }
    };
    /**
     * Set by the end event; it stops scanning, blocks reconnection and makes onConnect drop any
     * new connection at once.
     */
    private boolean isTimeEnd = false;

    /**
     * Set by initState when the phone's Bluetooth turns off; checkPower and the type-4 branch of
     * checkInit clear it.
     */
    private boolean isPhoneBleClose = false;//手机蓝牙关闭，需要重连

    @Override
    public void onConnect(String address) {
        // Reconnect bookkeeping runs first: if other lost devices are still pending, scanning
        // continues and the rest of this method waits for the last one.
        MyApplication.setIsMassagaRun(true);
        MyLogUtil.e("连接成功1---disconnects.size()    " + disconnects.size());
        if (disconnects.size() > 0) {
            disconnects.remove(address);
            MyLogUtil.e("连接成功---disconnects.size()   " + disconnects.size());
            if (disconnects.size() > 0) {
                MyLogUtil.e("连接成功----3");
                isAutoConnect = true;
                mBluetoothAdapter.startLeScan(mLeScanCallback);
                return;
            }
        }
        // Type-4 devices count as in use as soon as they connect.
        if (devicesType == 4) {
            isUse = true;
        }
        MyLogUtil.e("连接成功----4");
        mIvStartUse1.setClickable(true);
        mIvStartUse2.setClickable(true);
        dismissProgressDialog();
        // A connection that completes after the session time ended is dropped straight away.
        if (isTimeEnd) {
            autoDisconn = false;
            myBleService.disconnect(address);
            return;
        }
        // The first connection turns on auto-reconnect; a later one is a reconnect and only
        // refreshes the device names.
        if (!autoDisconn) {
            MyLogUtil.e("连接成功----5");
            autoDisconn = true;
        } else {//重连
            try {
                MyLogUtil.e("连接成功----6");

                mTvDeviceName1.setText("设备名称:" + connectDevices.get(0).getName());
                mTvDeviceName2.setText("设备名称:" + connectDevices.get(1).getName());
            } catch (Exception e) {
                MyLogUtil.e("连接成功----7");
                e.printStackTrace();
            }
        }
        mTvDeviceConnect1.setText(connectStr);
        doubleDeviceView1.mTvDeviceConnect.setTextColor(getActivity().getResources().getColor(R.color.black));
        doubleDeviceView1.mTvDeviceConnect.setText(connectStr);

        mTvDeviceConnect2.setText(connectStr);
        doubleDeviceView2.mTvDeviceConnect.setTextColor(getActivity().getResources().getColor(R.color.black));
        doubleDeviceView2.mTvDeviceConnect.setText(connectStr);

        if (isInit) {
            mIvDisconnectDouble.setVisibility(View.VISIBLE);
        }
        MyLogUtil.e(TAG, "连接成功");
        mTvDeviceConnect1.setTextColor(getActivity().getResources().getColor(R.color.black));
        mTvDeviceConnect2.setTextColor(getActivity().getResources().getColor(R.color.black));
        dismissProgressDialog();
        // Before initialization, levels are zeroed and the init dialog is shown; a last reading
        // between 1 and 14 stops the session with a low-power tip, otherwise non-type-4 devices
        // continue through checkPower, while type 4 waits for device frames.
        if (!isInit) {
            level1 = 0;
            level2 = 0;
            showProgressDialog(getResources().getString(R.string.massge_device_init));
            MyLogUtil.e(TAG, "连接成功1");
            if (lastPower != 0 && lastPower < 15) {//电量小于15
                MyLogUtil.e(TAG, "连接成功3");
                dismissProgressDialog();
                showTipDialog(getResources().getString(R.string.massge_power_little));
                stop();
            } else {
                MyLogUtil.e(TAG, "连接成功2");
                if (devicesType != 4) {
                    checkPower();
                }
            }
        }
    }

    private void initVersion1Device(){
        // The local level1 shadows the field, so the install frame always carries level 0 with
        // program "08", sent to both devices with both the open and init flags set.
        int level1 = 0;
        currentProgram = "08";
        String command = getVer1Command(true, true, level1, currentProgram);
        send("", command, false);
    }

    private String getVer1Command(boolean isOpen, boolean isInit, int level, String program) {
        // Frame layout: ten zero characters, open flag, init flag, currentTime, level code,
        // program, then a fixed tail. Example: open, not init, level 0, program "08" gives
        // "0000000000" + "01" + "00" + "19" + "00" + "08" + tail.
        String command = "0000000000";
        if (isOpen) {
            command = command + "01";
        } else {
            command = command + "00";
        }
        if (isInit) {
            command = command + "01";
        }else{
            command = command + "00";
        }

        command = command + currentTime + getVer1Level(level) + program + "000100000000000000";
        return command;
    }

    /**
     * Same frame with the init flag cleared.
     */
    private String getVer1Command(boolean isOpen, int level, String program) {
        return getVer1Command(isOpen, false, level, program);
    }

    private String getVer1Level(int level) {
        // The shift depends on currentProgram, not on the program argument: "0A" adds 4 and "07"
        // adds 2, then the result is capped at 15. Example: level 14 under "0A" becomes 18, then
        // 15, and takes the case-15 code; levels of 0 or below fall through to "00".
        if (currentProgram.equals("0A")) {//搓捏
            level = level + 4;
        } else if (currentProgram.equals("07")) {//腰部
            level = level + 2;
        }

        if (level > 15) {
            level = 15;
        }
        String s = "00";
        switch (level) {//0-15
            case 1:
                s = "14";
                break;
            case 2:
                s = "23";
                break;
            case 3:
                s = "32";
                break;
            case 4:
                s = "41";
                break;
            case 5:
                s = "50";
                break;
            case 6:
                s = "5f";
                break;
            case 7:
                s = "6e";
                break;
            case 8:
                s = "7d";
                break;
            case 9:
                s = "8c";
                break;
            case 10:
                s = "a0";
                break;
            case 11:
                s = "b4";
                break;
            case 12:
                s = "c8";
                break;
            case 13:
                s = "d7";
                break;
            case 14:
                s = "e6";
                break;
            case 15:
                s = "f5";
                break;
        }

        MyLogUtil.e("强度指令----", level + "    " + s);
        return s;
    }

    private int getV1powerNumber(String levelHex) {
        // Reverses getVer1Level: the code is lowercased and looked up, the same program shift is
        // subtracted, and the result is floored at 0. Example: "5F" becomes "5f", gives 6, and
        // under "0A" returns 2. Unknown codes give 0.
        MyLogUtil.e("处方->"+currentProgram+"    档位->"+levelHex);
        levelHex = levelHex.toLowerCase();
        int level = 0;
        switch (levelHex) {
            case "00":
                level = 0;
                break;
            case "14":
                level = 1;
                break;
            case "23":
                level = 2;
                break;
            case "32":
                level = 3;
                break;
            case "41":
                level = 4;
                break;
            case "50":
                level = 5;
                break;
            case "5f":
                level = 6;
                break;
            case "6e":
                level = 7;
                break;
            case "7d":
                level = 8;
                break;
            case "8c":
                level = 9;
                break;
            case "a0":
                level = 10;
                break;
            case "b4":
                level = 11;
                break;
            case "c8":
                level = 12;
                break;
            case "d7":
                level = 13;
                break;
            case "e6":
                level = 14;
                break;
            case "f5":
                level = 15;
                break;
            default:
                level = 0;
                break;
        }

        if (currentProgram.equals("0A")) {//搓捏
            level = level - 4;
        } else if (currentProgram.equals("07")) {//腰部
            level = level - 2;
        }

        return Math.max(level, 0);
    }

    private void initDevice(String address) {//初始化设备
        // Resets the command index and sends CHECK_POWER to both devices.
        lastIndex = 0;
        send(address, Command.CHECK_POWER, false);
    }

    /**
     * isCheckPower is true once checkPower has run for the session, so later calls only dismiss
     * progress and send CHECK_POWER again.
     */
    private boolean isLowPower = false;
    private boolean isCheckPower = false;

    /**
     * True while a restore or initial state is applied, so setUse2Pause and the attach handler do
     * not send commands; it starts true until onViewCreated clears it.
     */
    private boolean isFirst = true;

    private void onDisconnect(String address) {//断开连接
        MyLogUtil.e("-----连接失败--------1");
        // Type 4 with an address means a link was lost, so both panels show disconnected and a
        // warning appears; an empty address comes from stop, so a closed frame is sent instead.
        // onEnd(address) then follows in both cases.
        if (devicesType == 4) {
            isUse = false;
            MyLogUtil.e("结束3");

            if (!TextUtils.isEmpty(address)) {
                mTvDeviceName1.setText("设备未连接");
                mTvDeviceConnect1.setTextColor(getResources().getColor(R.color.red));
                mTvDeviceConnect1.setText(connectErrStr);
                doubleDeviceView1.mTvDeviceConnect.setTextColor(getResources().getColor(R.color.red));
                doubleDeviceView1.mTvDeviceConnect.setText(connectErrStr);

                mTvDeviceName2.setText("设备未连接");
                mTvDeviceConnect2.setTextColor(getResources().getColor(R.color.red));
                mTvDeviceConnect2.setText(connectErrStr);
                doubleDeviceView2.mTvDeviceConnect.setTextColor(getResources().getColor(R.color.red));
                doubleDeviceView2.mTvDeviceConnect.setText(connectErrStr);

                mIvBattery1.setVisibility(View.GONE);
                mTvBattery1.setText(getResources().getString(R.string.nopower));

                mIvBattery2.setVisibility(View.GONE);
                mTvBattery2.setText(getResources().getString(R.string.nopower));

                new AlertDialog.Builder(mContext).setTitle(getResources().getString(R.string.tips_title))
                        .setMessage(getResources().getString(R.string.bluetoothdisconnectalarm))
                        .setPositiveButton("确定", null)
                        .setNegativeButton("取消", null).create().show();

            } else {
                send("", getVer1Command(false, 0, currentProgram), false);
            }
            onEnd(address);
        } else {
            // For other types, a deliberate disconnect with no devices or no pending reconnects
            // ends the session.
            if ((!autoDisconn && (connectDevices.size() == 0 || disconnects.isEmpty()))) {
                isUse = false;
                MyLogUtil.e("结束3");
                onEnd();
            } else {
                MyLogUtil.e("-----连接失败--------2");
                // Connected but not auto-reconnecting: the countdown stops and the session ends.
                if (!autoDisconn && isConnect) {
                    MyLogUtil.e("-----连接失败--------3");
                    countDownService.stop();
                    isUse = false;
                    MyLogUtil.e("结束5");
                    onEnd();
                } else if (autoDisconn) {//在使用中
                    MyLogUtil.e("-----连接失败--------4" + disconnects.toString());
                    if (!disconnects.contains(address) & !TextUtils.isEmpty(address)) {
                        disconnects.add(address);
                    }
                    Device device = connectDevices.get(0);
                    int index = 0;
                    for (int i = 0; i < connectDevices.size(); i++) {
                        if (connectDevices.get(i).getAddress().equals(address)) {
                            index = i;
                        }
                    }
                    if (index == 0) {
                        mTvDeviceName1.setText("设备未连接");
                        mTvDeviceConnect1.setTextColor(getResources().getColor(R.color.red));
                        mTvDeviceConnect1.setText(connectErrStr);
                        doubleDeviceView1.mTvDeviceConnect.setTextColor(getResources().getColor(R.color.red));
                        doubleDeviceView1.mTvDeviceConnect.setText(connectErrStr);
                    } else {
                        mTvDeviceName2.setText("设备未连接");
                        mTvDeviceConnect2.setTextColor(getResources().getColor(R.color.red));
                        mTvDeviceConnect2.setText(connectErrStr);
                        doubleDeviceView2.mTvDeviceConnect.setTextColor(getResources().getColor(R.color.red));
                        doubleDeviceView2.mTvDeviceConnect.setText(connectErrStr);
                    }

                    if (devicesType != 4) {
                        // Scanning for the lost device restarts only after initialization and
                        // before the time has ended.
                        if (isInit && !isTimeEnd) {
                            MyLogUtil.e("-----连接失败--------5");
                            isAutoConnect = true;
                            mBluetoothAdapter.startLeScan(mLeScanCallback);
                        }
                    }

                }
            }
        }
    }

    /**
     * Scan results listed in the device popup, kept free of duplicate addresses by DEVICE_SCAN and
     * cleared by startScan.
     */
    private List<Device> devices = new ArrayList<>();

    @Override
    public void initState() {
        //手机蓝牙关闭
        isPhoneBleClose = true;
        // The phone's Bluetooth was turned off: the flag is set, the start buttons work again and
        // the session ends.
        mIvStartUse1.setClickable(true);
        mIvStartUse2.setClickable(true);
        MyLogUtil.e("结束4");
        onEnd();
    }

    @Override
    public void sendNext(String macAddress) {
        // The address follows the last panel whose start button was pressed.
        String address = "";
        if (isSelectLeftDevice) {
            address = address1;
        } else {
            address = address2;
        }
        //已经同步
        if (commands.size() > 0 && macAddress.equals(commands.get(lastIndex).replace(" ", ""))) {
            // When the reported value equals the current command with spaces removed, the next
            // command is sent, until the last one. Example: with three commands, an echo of the
            // first sends the second and sets lastIndex to 1; an echo of the third sends nothing.
            if (lastIndex < commands.size() - 1) {//发送下一条指令
                send(address, commands.get(++lastIndex), false);
            }
        }
    }

    @Override
    public void autoConnect() {
    }

    private boolean isFirstOpen = true;

    /**
     * Level last sent by each resume ramp, so the plus and minus buttons and pause can carry on
     * from it.
     */
    private int nowLevel1;
    private int nowLevel2;

    @Override
    public void showPower(int power) {
        // Single-device form for the first panel: the same clamp against lastPower and the same
        // bands, but with the icon_battery set.
        if (getActivity() != null) {
            mTvBattery1.setText(getResources().getString(R.string.battery_power));
            mIvBattery1.setVisibility(View.VISIBLE);
        }
        if (isLowPower) {
            mIvBattery1.setImageResource(R.mipmap.icon_battery_0);
        } else {
            if (lastPower != 0) {
                if (lastPower < power) {
                    power = lastPower;
                } else {
                    lastPower = power;
                }
            } else {
                lastPower = power;
            }
            if (power >= 80) {
                mIvBattery1.setImageResource(R.mipmap.icon_battery_3);
            } else if (power >= 60) {
                mIvBattery1.setImageResource(R.mipmap.icon_battery_2);
            } else if (power > 30) {
                mIvBattery1.setImageResource(R.mipmap.icon_battery_1);
            } else {
                isLowPower = true;
                mIvBattery1.setImageResource(R.mipmap.icon_battery_0);
            }
        }
        if (!isInit && isUse) {
            checkPower();
        }
    }

    /**
     * Last accepted battery reading; onConnect and checkPower compare it against their low-power
     * limits, and 0 means no reading yet.
     */
    private int lastPower = 0;

    /**
     * Previous reading for each panel, used by the two-argument showPower for its clamp.
     */
    private int lastPower1 = 0;
    private int lastPower2 = 0;

    private void checkPower() {
        // On the first call of a session, a nonzero last reading of 15 or less stops everything
        // with a tip; otherwise the session is marked connected and running, and isCheckPower
        // blocks this setup on later calls.
        if (!isCheckPower) {
            if (lastPower != 0 && lastPower <= 15) {
                dismissProgressDialog();
                showTipDialog(getResources().getString(R.string.massge_power_little));
                stop();
                return;
            }
            isEnd = false;
            isPhoneBleClose = false;
            isConnect = true;
            isUse = true;
            setUse2Pause(true);
            isCheckPower = true;
        } else {
            dismissProgress();
        }
        // Both first and later calls end by sending CHECK_POWER to both devices.
        initDevice("");
    }

    /**
     * Set by a drop frame and cleared by an attach frame; setUse2Pause sends CHECK_POWER when
     * resuming before initialization while it is set.
     */
    private boolean isDrop = false;

    private void onEnd() {
        // Clears saved levels, the running and user-click flags, and the program; then stops the
        // devices, and either stops a running countdown or, if none runs, resets every panel and
        // flag directly.
        MyLogUtil.e("结束");
        PreferencesUtils.putInt("MASSAGER_LAST_LEVEL1", 0);
        PreferencesUtils.putInt("MASSAGER_LAST_LEVEL2", 0);
        MyApplication.setIsMassagaRun(false);
        MyApplication.setIsClickForUser(false);
        mIvStartUse1.setClickable(true);
        mIvStartUse2.setClickable(true);
        level1 = 0;
        level2 = 0;
        currentProgram = "00";
        time = 1500;
        PreferencesUtils.putInt("MASSAGER_LAST_LEVEL1", 0);
        PreferencesUtils.putInt("MASSAGER_LAST_LEVEL2", level2);
        if (devicesType == 4) {
            isEnd = true;
            send("", getVer1Command(false, 0, currentProgram), false);
            // The 200 ms wait runs on a background thread so the closed frame can go out first; an
            // exception, such as fewer than two devices, is printed and the list is cleared
            // anyway.
            new Thread(() -> {
                try {
                    Thread.sleep(200);
                    myBleService.disconnect(connectDevices.get(0).getAddress());
                    myBleService.disconnect(connectDevices.get(1).getAddress());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                connectDevices.clear();

            }).start();
        } else {
            send(address1, Command.STOP, false);
        }

        // When the countdown is running, only the service is stopped here and the panels are not
        // reset.
        if (countDownService != null && countDownService.isStart()) {
            MyLogUtil.e("结束End1");
            countDownService.stop();
        } else {
            MyLogUtil.e("结束End212121");
            isCheckPower = false;
            isEnd = true;
            isUseVoice = false;
            isLowPower = false;
            // Disconnected texts and hidden battery icons are applied only when the service
            // reports no connection.
            if (!myBleService.isConnect()) {
                mIvBattery1.setVisibility(View.GONE);
                mIvBattery2.setVisibility(View.GONE);
            }
            if (powerTimer1 != null) {
                powerTimer1.cancel();
                powerTimer1 = null;
            }
            if (powerTimer2 != null) {
                powerTimer2.cancel();
                powerTimer2 = null;
            }
            if (mTvDeviceConnect1 != null) {
                if (!myBleService.isConnect()) {
                    mTvDeviceConnect1.setText(connectErrStr);
                    mTvDeviceConnect2.setText(connectErrStr);
                }
                mTvLevel1.setText("0");
                countDownTextView1.setText("--:--");//更新时间
            }
            if (doubleDeviceView1 != null && doubleDeviceView1.mTvDeviceConnect != null) {
                if (!myBleService.isConnect()) {
                    doubleDeviceView1.mTvDeviceConnect.setText(connectErrStr);
                }
                doubleDeviceView1.mTvLevel.setText("0");
                doubleDeviceView1.countDownTextView.setText("--:--");//更新时间
            }

            if (mTvDeviceConnect2 != null) {
                if (!myBleService.isConnect()) {
                    mTvDeviceConnect2.setText(connectErrStr);
                }
                mTvLevel2.setText("0");
                countDownTextView2.setText("--:--");//更新时间
            }
            if (doubleDeviceView2 != null && doubleDeviceView2.mTvDeviceConnect != null) {
                if (!myBleService.isConnect()) {
                    doubleDeviceView2.mTvDeviceConnect.setText(connectErrStr);
                }
                doubleDeviceView2.mTvLevel.setText("0");
                doubleDeviceView2.countDownTextView.setText("--:--");//更新时间
            }


            if (!myBleService.isConnect()) {
                mTvBattery1.setText(getResources().getString(R.string.nopower));
                mTvBattery2.setText(getResources().getString(R.string.nopower));
            }
            mIvDisconnectDouble.setVisibility(View.GONE);
            isInit = false;
            isConnect = false;
            setUse2Pause(false);
            setClickEnable(false);
            isSendData = false;
        }
    }

    private void onEnd(String address) {
        // Same reset as onEnd(), but for type 4 the devices are disconnected only when an address
        // is given, each after its own 500 ms wait and in its own try so one failure does not skip
        // the other.
        MyLogUtil.e("结束");
        PreferencesUtils.putInt("MASSAGER_LAST_LEVEL1", 0);
        PreferencesUtils.putInt("MASSAGER_LAST_LEVEL2", 0);
        MyApplication.setIsMassagaRun(false);
        MyApplication.setIsClickForUser(false);
        mIvStartUse1.setClickable(true);
        mIvStartUse2.setClickable(true);
        level1 = 0;
        level2 = 0;
        currentProgram = "00";
        time = 1500;
        PreferencesUtils.putInt("MASSAGER_LAST_LEVEL1", 0);
        PreferencesUtils.putInt("MASSAGER_LAST_LEVEL2", level2);
        if (devicesType == 4) {
            isEnd = true;
            send("", getVer1Command(false, 0, currentProgram), false);
            if (!TextUtils.isEmpty(address)) {
                new Thread(() -> {
                    try {
                        Thread.sleep(500);
                        myBleService.disconnect(connectDevices.get(0).getAddress());
                    } catch (Exception e) {
                    }
                    try {
                        Thread.sleep(500);
                        myBleService.disconnect(connectDevices.get(1).getAddress());
                    } catch (Exception e) {
                    }
                    connectDevices.clear();
                }).start();
            }
        } else {
            send(address1, Command.STOP, false);
        }

        if (countDownService != null && countDownService.isStart()) {
            MyLogUtil.e("结束End1");
            countDownService.stop();
        } else {
            MyLogUtil.e("结束End222112233");
            isCheckPower = false;
            isEnd = true;
            isUseVoice = false;
            isLowPower = false;
            if (!myBleService.isConnect()) {
                mIvBattery1.setVisibility(View.GONE);
                mIvBattery2.setVisibility(View.GONE);
            }
            if (powerTimer1 != null) {
                powerTimer1.cancel();
                powerTimer1 = null;
            }
            if (powerTimer2 != null) {
                powerTimer2.cancel();
                powerTimer2 = null;
            }
            if (mTvDeviceConnect1 != null) {
                MyLogUtil.e("重置End 1");
                if (!myBleService.isConnect()) {
                    mTvDeviceConnect1.setText(connectErrStr);
                    mTvDeviceConnect2.setText(connectErrStr);
                }
                mTvLevel1.setText("0");
                countDownTextView1.setText("--:--");//更新时间
            }
            if (doubleDeviceView1 != null && doubleDeviceView1.mTvDeviceConnect != null) {
                MyLogUtil.e("重置End 2");
                if (!myBleService.isConnect()) {
                    doubleDeviceView1.mTvDeviceConnect.setText(connectErrStr);
                }
                doubleDeviceView1.mTvLevel.setText("0");
                doubleDeviceView1.countDownTextView.setText("--:--");//更新时间
            }

            if (mTvDeviceConnect2 != null) {
                MyLogUtil.e("重置End 3");
                if (!myBleService.isConnect()) {
                    mTvDeviceConnect2.setText(connectErrStr);
                }
                mTvLevel2.setText("0");
                countDownTextView2.setText("--:--");//更新时间
            }
            if (doubleDeviceView2 != null && doubleDeviceView2.mTvDeviceConnect != null) {
                MyLogUtil.e("重置End 4");
                if (!myBleService.isConnect()) {
                    doubleDeviceView2.mTvDeviceConnect.setText(connectErrStr);
                }
                doubleDeviceView2.mTvLevel.setText("0");
                doubleDeviceView2.countDownTextView.setText("--:--");//更新时间
            }


            if (!myBleService.isConnect()) {
                mTvBattery1.setText(getResources().getString(R.string.nopower));
                mTvBattery2.setText(getResources().getString(R.string.nopower));
            }
            mIvDisconnectDouble.setVisibility(View.GONE);
            isInit = false;
            isConnect = false;
            setUse2Pause(false);
            setClickEnable(false);
            isSendData = false;
            isEnd = true;
        }
    }

    /**
     * 设置是否暂停
     *
     * @param isRunning
     */
    private void setUse2Pause(boolean isRunning) {
        // Running shows the pause icon and resumes output; not running shows the play icon and
        // pauses. Outside a session only the play icon is shown.
        if (isUse) {
            if (isRunning) {
                mIvStartUse1.setImageResource(R.mipmap.icon_pause);
                mIvStartUse2.setImageResource(R.mipmap.icon_pause);
                // Resuming after an electrode drop before initialization asks both devices for
                // CHECK_POWER.
                if (!isInit && isDrop) {
                    if (devicesType != 4) {
                        send("", Command.CHECK_POWER, false);
                    }
                }
                // Actual resume needs an initialized, non-ended, non-restoring session; type 4
                // passes even with countDownService nulled, and the countdown is resumed only for
                // other types.
                if (isInit && (countDownService != null || devicesType == 4) && !isEnd && !isFirst) {//继续
                    resume();
                    if (devicesType != 4) {
                        if (countDownService != null) {
                            countDownService.resume();
                        }
                    }
                }
            } else {
                mIvStartUse1.setImageResource(R.mipmap.icon_play);
                mIvStartUse2.setImageResource(R.mipmap.icon_play);
                // Type 4 captures both levels for v1Resume and sends closed frames.
                if (devicesType == 4) {
                    pauseL1 = level1;
                    pauseL2 = level2;

                    v1Pause();
                } else {
                    if (countDownService != null && !isEnd && !isFirst) {//暂停
                        // The pause sequence runs off the UI thread so its one-second wait does
                        // not block the screen: level 0, then PAUSE, with the start buttons
                        // disabled in between.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                mContext.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mIvStartUse1.setClickable(false);
                                        mIvStartUse2.setClickable(false);
                                    }
                                });

                                send("", Command.getWavePowerCommand(0), false);
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                send("", Command.PAUSE, false);
                                mContext.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mIvStartUse1.setClickable(true);
                                        mIvStartUse2.setClickable(true);
                                    }
                                });
                            }
                        }).start();

                        // A pause during a ramp keeps the step already reached as the stored
                        // level. Example: ramping to 8 and at 3 when paused, level1 becomes 3.
                        if (powerTimer1 != null) {
                            powerTimer1.cancel();
                            powerTimer1 = null;
                            level1 = nowLevel1;
                            PreferencesUtils.putInt("MASSAGER_LAST_LEVEL1", level1);
                        }
                        if (powerTimer2 != null) {
                            powerTimer2.cancel();
                            powerTimer2 = null;
                            level2 = nowLevel2;
                            PreferencesUtils.putInt("MASSAGER_LAST_LEVEL2", level2);
                        }
                        // The panels show 0 while paused, but level1 and level2 keep their values
                        // for the next resume.
                        mTvLevel1.setText("0");
                        doubleDeviceView1.mTvLevel.setText("0");
                        setClickEnable(false);

                        mTvLevel2.setText("0");
                        doubleDeviceView2.mTvLevel.setText("0");
                        setClickEnable(false);
                    }
                }

            }
        } else {
            mIvStartUse1.setImageResource(R.mipmap.icon_play);
            mIvStartUse2.setImageResource(R.mipmap.icon_play);
        }
    }

    /**
     * Each is non-null only while its ramp runs; the plus and minus buttons, pause and onEnd
     * cancel them.
     */
    private CountDownTimer powerTimer1;
    private CountDownTimer powerTimer2;

    /**
     * 继续
     */
    private void resume() {
        // isLevelUp stays set until a ramp timer clears it in onFinish; both step lists are
        // emptied first.
        isLevelUp = true;
        powers.clear();
        powers2.clear();
        String command = "";
        String address = address1;
        MyLogUtil.e("发送继续指令");
        // At level 0 on both sides, non-type-4 devices just get RESUME and no ramp is built.
        if (devicesType != 4 && level1 == 0 && level2 == 0) {
            command = Command.RESUME;
            send(address, command, false);
            setClickEnable(true);
        } else if (devicesType == 4 && pauseL1 == 0 && pauseL2 == 0) {
            command = getVer1Command(true, level1, currentProgram);
            send(address, command, false);
            setClickEnable(true);
        } else {
            if (devicesType == 4) {
                // Type 4 sends the captured levels directly and builds no steps, so both lists
                // stay empty and each timer only lasts 30 ms before onFinish resends the current
                // level.
                v1Resume();
            } else {
                // Steps are level 0, RESUME, then each level from 1 up to the target, so the
                // output climbs one level per second. Example: level1 3 gives five steps.
                powers.add(Command.getWavePowerCommand(0));
                powers.add(Command.RESUME);
                for (int i = 1; i <= level1; i++) {
                    powers.add(Command.getWavePowerCommand(i));
                }

                powers2.add(Command.getWavePowerCommand(0));
                powers2.add(Command.RESUME);
                for (int i = 1; i <= level2; i++) {
                    powers2.add(Command.getWavePowerCommand(i));
                }
            }

            // Length is one second per step plus 30 ms, with a tick every second; the index check
            // ignores any tick past the end of the list.
            powerTimer1 = new CountDownTimer((powers.size() * 1000) + 30 ,1000) {
                 int index = 0;

                @Override
                public void onTick(long millisUntilFinished) {
                    MyLogUtil.e("强度    "+index+"      "+level1+"       "+millisUntilFinished);
                    if (index >= powers.size()) {
                        return;
                    }
                    sendLevel(connectDevices.get(0).getAddress(), powers.get(index));
                    // The first two steps show 0, and step k shows k-1, which equals the wave
                    // level just sent; the buttons come back on from the second step.
                    if (index <= 0) {
                        if (devicesType != 4) {
                            mTvLevel1.setText("" + index);
                            doubleDeviceView1.mTvLevel.setText("" + index);
                        }
                        nowLevel1 = index;
                    } else {
                        if (index == 1) {
                            setClickEnable(true);
                        }
                        if (devicesType != 4) {
                            mTvLevel1.setText("" + (index - 1));
                            doubleDeviceView1.mTvLevel.setText("" + (index - 1));
                        }
                        nowLevel1 = index - 1;
                    }
                    index++;
                }

                @Override
                public void onFinish() {
                    MyLogUtil.e("powerTimer结束");
                    // Two steps means a target of 0, so RESUME is sent again; otherwise the target
                    // level is sent again and shown.
                    if (powers.size() == 2) {
                        send(address, Command.RESUME, false);
                        setClickEnable(true);
                    } else {
                        sendLevel1();
                        mTvLevel1.setText("" + level1);
                        doubleDeviceView1.mTvLevel.setText("" + level1);
                    }
                    // The timer with the longer list finishes last, so it clears isLevelUp; on
                    // equal lengths the first timer does.
                    if (powers.size() >= powers2.size()) {
                        isLevelUp = false;
                    }
                    powers.clear();
                    powerTimer1 = null;
                }
            };
            powerTimer1.start();

            // Same ramp for the second device, using powers2, nowLevel2 and sendLevel2.
            powerTimer2 = new CountDownTimer((powers2.size() * 1000) + 30,1000 ) {
                int index = 0;

                @Override
                public void onTick(long millisUntilFinished) {
                    MyLogUtil.e("强度    "+index+"      "+level1+"       "+millisUntilFinished);
                    if (index >= powers2.size()) {
                        return;
                    }
                    sendLevel(connectDevices.get(1).getAddress(), powers2.get(index) );
                    if (index <= 0) {
                        nowLevel2 = index;
                        if (devicesType != 4) {
                            mTvLevel2.setText("" + index);
                            doubleDeviceView2.mTvLevel.setText("" + index);
                        }
                    } else {
                        if (index == 1) {
                            setClickEnable(true);
                        }
                        if (devicesType != 4) {
                            mTvLevel2.setText("" + (index - 1));
                            doubleDeviceView2.mTvLevel.setText("" + (index - 1));
                        }
                        nowLevel2 = index - 1;
                    }
                    index++;

                }

                @Override
                public void onFinish() {
                    MyLogUtil.e("powerTimer结束");
                    if (powers2.size() == 2) {
                        send(address, Command.RESUME, false);
                        setClickEnable(true);
                    } else {
                        sendLevel2();
                        mTvLevel2.setText("" + level2);
                        doubleDeviceView2.mTvLevel.setText("" + level2);
                    }

                    // Cleared here only when the second list is strictly longer.
                    if (powers.size() < powers2.size()) {
                        isLevelUp = false;
                    }
                    powers2.clear();
                    powerTimer2 = null;
                }
            };
            powerTimer2.start();

        }
    }

    /**
     * 发送指令到两台已连接的设备
     */
    private boolean send(String address, String s, boolean resume) {
        // Writes the command to the first and then the second connected device, each in its own
        // try so a failure or a missing entry does not stop the other write.
        boolean isSuc = true;
        try {
            myBleService.send(connectDevices.get(0).getAddress(), s);
        } catch (Exception e) {
        }
        try {
            myBleService.send(connectDevices.get(1).getAddress(),  s);
        } catch (Exception e) {
        }
        return isSuc;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Releases what onCreate and initPopupWindow set up: the red-bag receiver, scan ticks, the
        // LE scan, the local receiver, EventBus and both service bindings.
        super.onDestroy();
        if (redBagPopupWindow != null) {
            redBagPopupWindow.unregisterReceiver(mContext);
        }
        handler.removeCallbacks(scanRunnable);
        scanCount = 0;
        mBluetoothAdapter.stopLeScan(mLeScanCallback);//停止扫描
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceive);
        EventBusUtil.unRegister(this);
        MyApplication.getmContext().unbindService(bleConn);
        MyApplication.getmContext().unbindService(connection);
    }

    @Override
    public void onDataRead(String bleResponse) {

    }

    @Override
    public void onDisconnect() {

    }

    private String address1;
    private String address2;
    /**
     * Handles the BLE service's local broadcasts; most cases need mDeviceListPopupWindow and
     * connectDevices to be set up already.
     */
    BroadcastReceiver mReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "DEVICE_SCAN":
                    BluetoothDevice device = intent.getParcelableExtra("DEVICE_SCAN");
                    boolean isExists = false;
                    String deviceName = device.getName();
                    String address = "";
                    address = device.getAddress();
                    // Names containing "DMK" are shown as the MAC address without colons.
                    String macNoColons = address;
                    macNoColons = macNoColons.replaceAll(":", "");
                    if (deviceName.contains("DMK")) {
                        deviceName = macNoColons;
                    }
                    //连接指定设备
                    if (MyApplication.isUseXiaomei() && !MyApplication.isClickForUser()) {
                        onConnectDevice(device.getAddress());
                    } else {
                        for (Device device1 : devices) {
                            if (address.equals(device1.getAddress())) {
                                isExists = true;
                                break;
                            }
                        }
                        if (isExists) {
                            return;
                        }
                        Device scannedDevice = new Device();
                        scannedDevice.setAddress(address);
                        scannedDevice.setName(deviceName);
                        devices.add(scannedDevice);
                        mDeviceListPopupWindow.setDeviceList(devices);

                        if (!mDeviceListPopupWindow.isShowing()) {
                            dismissProgressDialog();
                            mDeviceListPopupWindow.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
                        }

                    }
                    break;
                case "CONNECT_SUCCESS":
                    MyLogUtil.e("-----连接成功--------");
                    break;
                case "GATT_SERVICE_DISCOVERED": {
                    // Marks the most recently added device as connected, in connect order. A list
                    // already cleared by an end marks nothing.
                    if (connectDevices.size() > 0) {
                        connectDevices.get(connectDevices.size() - 1).setConnected(true);
                    }
                    // With pending reconnects the returning address is handled by onConnect;
                    // otherwise fewer than two devices means scanning continues for the next one,
                    // and two means the pair is complete.
                    if (connectDevices.size() > 0 && disconnects.size() > 0) {//需要重连
                        onConnect(intent.getStringExtra("address"));
                    } else {
                        LogUtil.e("链接数量", connectDevices.size() + "");
                        if (connectDevices.size() < 2) {
                            startScan();
                        } else {
                            disconnects.clear();
                            onConnect("");
                        }
                    }
                    break;
                }
                case "CONNECT_FAIL": {
                    MyLogUtil.e("-----连接失败--------");
                    dismissProgressDialog();
                    String address_disconnect = intent.getStringExtra("address");
                    // After initialization, or with two devices, a failure is treated as a
                    // disconnect; earlier, it shows a toast and drops the failed device from the
                    // list.
                    if (isInit || connectDevices.size() >= 2) {
                        onDisconnect(address_disconnect);
                    } else {
                        ToastUtils.show("连接失败，请重试");
                        for (int i = 0; i < connectDevices.size(); i++) {
                            Device deviceDis = connectDevices.get(i);
                            if (deviceDis.getAddress().equals(address_disconnect)) {
                                connectDevices.remove(deviceDis);
                            }
                        }
                    }
                    break;
                }
                case "NOTIFY": {
                    String notify = intent.getStringExtra("NOTIFY");
                    String senderMac = intent.getStringExtra("address");
                    MyLogUtil.e(senderMac);
                    senderMac = senderMac.replaceAll(":", "");
                    String[] split = notify.split(" ");
                    // Frames whose bytes 0 to 5, read in reverse order and joined, equal the
                    // sender's MAC without colons are handled as type-4 status frames; all others
                    // go to the power or generic parser below.
                    if (split.length > 5 && senderMac.equals(split[5] + split[4] + split[3] + split[2] + split[1] + split[0])) {
                        int index = 0;
                        for (int i = 0; i < connectDevices.size(); i++) {
                            Device cDevice = connectDevices.get(i);
                            if (cDevice.getAddress().equals(intent.getStringExtra("address"))) {
                                index = i;
                                cDevice.setReceive(true);
                                // Byte 12 "01" marks the device as installed; each matching frame
                                // also marks it as having reported.
                                if (split[12].equals("01")) {
                                    cDevice.setInit(true);
                                }
                            }
                        }

                        if (!split[12].equals("01")) {
                            initMap.put(intent.getStringExtra("address"), 0);
                        }

                        // Install-state frames are processed only when two devices have both
                        // reported; if either is not installed yet, the install frame is sent
                        // again.
                        if (split[12].equals("01")) {//安装
                            if (connectDevices.size() != 2) {
                                return;
                            }

                            if (!connectDevices.get(0).isReceive() || !connectDevices.get(1).isReceive()) {
                                return;
                            }

                            if (!connectDevices.get(0).isInit() || !connectDevices.get(1).isInit()) {
                                initVersion1Device();
                                return;
                            }

                            setClickEnable(true);
                            // Program comes from byte 13 and the device level from byte 18 through
                            // getV1powerNumber.
                            currentProgram = split[13];
                            int nowPower = getV1powerNumber(split[18]);//获取到的强度

                            if (!isEnd) {//不是结束
                                // Byte 8 equal to 19 or 16 while the program is not yet "0A" or
                                // "07" switches currentProgram to that code and resends both
                                // levels with its shift; otherwise the reported level is shown on
                                // the sender's panel.
                                if (Integer.parseInt(split[8], 16) == 19 && !split[13].equals("0A")) {//搓捏程序
                                    currentProgram = "0A";
                                    sendLevel1();
                                    sendLevel2();
                                } else if (Integer.parseInt(split[8], 16) == 16 && !split[13].equals("07")) {//腰部
                                    currentProgram = "07";
                                    sendLevel1();
                                    sendLevel2();
                                } else if (index == 0) {
                                    MyLogUtil.e("重置  5");
                                    level1 = nowPower;
                                    mTvLevel1.setText(level1 + "");
                                } else {
                                    MyLogUtil.e("重置  6");
                                    level2 = nowPower;
                                    mTvLevel2.setText(level2 + "");
                                }

                                // Only the first device's frames drive the timer: byte 8 is
                                // minutes and byte 9 seconds. Example: "0A" and "1E" give (10 × 60
                                // + 30) × 1000 = 630000 ms. One second or less ends the massage
                                // and posts event 65541, which onEvent turns into stop.
                                if (index == 0) {
                                    int nowTime = (Integer.parseInt(split[8], 16) * 60 + Integer.parseInt(split[9], 16))*1000;
                                    if (nowTime > 1000) {
                                        updateTimer(nowTime);
                                    } else {
                                        isEnd = true;
                                        AlertDialog dialog = new AlertDialog.Builder(mContext)
                                                .setTitle(getResources().getString(R.string.tips_title))
                                                .setMessage("按摩结束")
                                                .setPositiveButton("确定", null)
                                                .setNegativeButton("取消", null).create();
                                        dialog.show();

                                        level1 = 0;
                                        level2 = 0;
                                        mTvLevel1.setText(level1 + "");
                                        mTvLevel2.setText(level2 + "");
                                        EventBusEvent stop = new EventBusEvent<>(65541);
                                        EventBusUtil.sendEvent(stop);
                                    }
                                }
                            } else {
                                MyLogUtil.e("重置  7");
                                level1 = 0;
                                level2 = 0;
                                mTvLevel1.setText(level1 + "");
                                mTvLevel2.setText(level2 + "");
                            }


                            // The first install frame in use before initialization finishes setup:
                            // program "00" switches to "08" and goes through checkInit; a running
                            // program has its level adopted and the session marked initialized,
                            // with isFirst keeping setUse2Pause from sending.
                            if (!isInit && isUse) {//显示安装成功并显示倒计时
                                handler.removeCallbacks(initRunnable);
                                MyLogUtil.e("初始化完成");
                                if (split[13].equals("00")) {
                                    currentProgram = "08";
                                    checkInit(notify);
                                } else {
                                    dismissProgressDialog();

                                    mTvDeviceName1.setText("设备名称:" + connectDevices.get(0).getName());
                                    mTvDeviceName2.setText("设备名称:" + connectDevices.get(1).getName());
                                    if (index == 0) {
                                        level1 = nowPower;
                                        mTvLevel1.setText(level1 + "");
                                    } else {
                                        level2 = nowPower;
                                        mTvLevel2.setText(level2 + "");
                                    }
                                    isEnd = false;
                                    isInit = true;
                                    isFirst = true;
                                    setUse2Pause(true);
                                    isFirst = false;
                                }
                            }
                        } else {

                            // For frames without the install flag, once both devices have reported
                            // and the session is live, the first device's frame under program "00"
                            // triggers the install frame.
                            if (connectDevices.size() == 2 && connectDevices.get(0).isReceive() && connectDevices.get(1).isReceive()) {
                                if (!isEnd) {
                                    if (index == 0) {
                                        if (currentProgram.equals("00") && connectDevices.size() == 2) {
                                            MyLogUtil.e("-----------------------22222222");
                                            initVersion1Device();
                                        }
                                    }
                                }
                            }
                        }
                        // Battery comes from byte 15 as hex times 10 minus 330. Example: "24" is
                        // 36, giving 30, which shows the empty icon.
                        String v = split[15];
                        showPower(Integer.valueOf(v, 16) * 10 - 330, intent.getStringExtra("address"));
                    } else {
                        if (notify.contains(Command.POWER)) {
                            MyLogUtil.e("返回的电量---->>>     " + notify);
                            // Frames containing Command.POWER carry the battery value in their
                            // last two hex characters; any other frame goes to onDataRead.
                            String powerHex = notify.substring(notify.length() - 2, notify.length());
                            showPower(Integer.valueOf(powerHex, 16), intent.getStringExtra("address"));
                        } else {
                            MyLogUtil.e("返回的数据---->>>     " + notify);
                            onDataRead(notify, intent.getStringExtra("address"));
                        }
                    }
                    break;
                }
                case "WRITE":
                    // The device echo of the last level command switches the level buttons back
                    // on.
                    String stringExtra = intent.getStringExtra("WRITE");
                    stringExtra = stringExtra.replace(" ", "");
                    MyLogUtil.e("-------------->>>>>  " + stringExtra);
                    if (lastLevelComm != null) {
                        String lastStr = lastLevelComm.replace(" ", "");
                        if (stringExtra.equals(lastStr)) {
                            setClickEnable(true);
                        }
                    }
                    break;
                case "SCAN_FAIL":
                    // A failed scan closes the progress dialog and lets the first start button be
                    // pressed again.
                    dismissProgressDialog();
                    isFirstOpen = false;
                    mIvStartUse1.setClickable(true);
                    break;
            }
        }
    };

    private void startScan() {
        // The popup list is cleared each time; with both devices connected the flow goes straight
        // to onConnect, and otherwise the service scans, with a special message when only the
        // second device is missing.
        devices.clear();
        if (connectDevices.size() == 2 && connectDevices.get(0).isConnected() && connectDevices.get(1).isConnected()) {
            onConnect("");
        } else {
            if (connectDevices.size() == 1 && connectDevices.get(0).isConnected()) {
                showProgressDialog("正在搜索第二台设备...");
                ToastUtils.show("设备已连接");
            } else {
                showProgressDialog("正在搜索...");
            }
            myBleService.startLeScan();
        }
    }

    /**
     * Time displays of the two panels; updateTimer and the init and restore paths set them, and
     * onEnd shows "--:--".
     */
    private CountDownTextView countDownTextView1;
    private CountDownTextView countDownTextView2;
    /**
     * Set when the CountDownService binding completes; type 4 sets it to null in checkInit, so
     * code that uses it either checks for null or runs only for other types.
     */
    private CountDownService countDownService;


}
