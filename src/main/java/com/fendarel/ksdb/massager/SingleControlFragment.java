/*
 * Runs one massager session over Bluetooth LE: it binds CountDownService and MyBleService, listens
 * to the BLE service's local broadcasts and to EventBus events, and turns them into device
 * commands and screen state. A program is picked through an event (kept as selectEvent and applied
 * by dealEvent), the start button scans, a tapped or remembered device is connected, and onConnect
 * runs checkPower, which sends the power check. Device replies arrive as NOTIFY broadcasts: an
 * electrode-affix reply starts the init command chain (stepped by sendNext), and the init reply
 * starts the countdown. Many boolean fields such as isUse, isInit, isPause, autoDisconn,
 * isAutoConnect and isTimeEnd are shared by these callbacks, so their order of setting matters.
 * The intensity level lives in the level field and is mirrored to preferences so a running session
 * can be rebuilt when the view is recreated.
 */
package com.fendarel.ksdb.massager;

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
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.littlejie.circleprogress.DialProgress2;
import com.fendarel.ksdb.BuildConfig;
import com.fendarel.ksdb.MainActivity;
import com.fendarel.ksdb.MyApplication;
import com.fendarel.ksdb.R;
import com.fendarel.ksdb.bean.ADBean;
import com.fendarel.ksdb.bean.PositionBean;
import com.fendarel.ksdb.devices.DevicesSelectActivity;
import com.fendarel.ksdb.massager.command.Command;
import com.fendarel.ksdb.massager.help.MassagerHelpActivity;
import com.fendarel.ksdb.massager.model.DIYProgramBean;
import com.fendarel.ksdb.massager.model.ProgramBean;
import com.fendarel.ksdb.massager.program.ProgramActivity;
import com.fendarel.ksdb.receiver.BleConnectReceiver;
import com.fendarel.ksdb.service.MyBleService;
import com.fendarel.ksdb.service.ServiceUtils;
import com.fendarel.ksdb.usercenter.register.SelectCountryActivity;
import com.fendarel.ksdb.util.ClientManager;
import com.fendarel.ksdb.util.MyLogUtil;
import com.fendarel.ksdb.util.QQUtils;
import com.fendarel.ksdb.util.TimeUtil;
import com.fendarel.ksdb.util.eventbus.EventBusEvent;
import com.fendarel.ksdb.util.eventbus.EventBusUtil;
import com.fendarel.ksdb.view.CountDownTextView;
import com.fendarel.ksdb.view.MassagerDeviceListPopupWindow;
import com.fendarel.ksdb.view.RedBagPopupWindow;
import com.fendarel.ksdb.view.adview.VerticalADView;

import fenrolix.com.taxilibrary.activitys.BaseFragment;
import fenrolix.com.taxilibrary.bean.ResponseCommonParamsBean;
import fenrolix.com.taxilibrary.network.AppErrorEnums;
import fenrolix.com.taxilibrary.network.biz.NetworkCallback;
import fenrolix.com.taxilibrary.network.http.HttpService;
import fenrolix.com.taxilibrary.utils.basic.LogUtil;
import fenrolix.com.taxilibrary.utils.basic.PreferencesUtils;
import fenrolix.com.taxilibrary.utils.basic.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements MassagerContract.View, so besides its own UI and broadcast handlers it exposes
 * onConnect, onDisconnect, onError, onDataRead, sendNext, showPower, initState and autoConnect to
 * outside callers; setPresenter also hands the presenter to the BleConnectReceiver singleton.
 */
public class SingleControlFragment extends BaseFragment implements MassagerContract.View {
    private MassagerContract.Presenter mPresenter;

    private String titleString;
    private String lastDevice;
    private ImageView mIvSub, mIvPlus, mIvBattery, mIvStartUse, mIvDisconnect, mIvPlay;

    private LinearLayout mLlBatteryDeviceState, mLlLevel, mLlStart, llNoProgram;
    private TextView tvProgram;
    private TextView tv_symptoms;
    private CountDownTextView countDownTextView;

    private MassagerDeviceListPopupWindow.Device mDevice;

    private LinearLayout mLlTime;

    private TextView mTvLevelName, mTvLevel, mTvBattery, mTvDeviceName, mTvDeviceConnect,
            mTvStartUse, tvTest;
    private DialProgress2 mDialProgress;
    private int REQUEST_CODE = 4096;
    private int RESULT_CODE = 4097;
    private AlertDialog powerDialog;

    /**
     * Current intensity, kept in the range 0 to 15 by the plus and minus handlers, shown on the
     * dial and saved under MASSAGER_LAST_LEVEL so a restored session can send it again.
     */
    private int level = 0;

    private ImageView iv_use;

    private String useHelpUrl;

    /**
     * Localized labels read once in onCreate; setUse2Pause and the connection handlers switch the
     * start button and status text between them.
     */
    private String connectStr, connectErrStr, tipsPause, startUse, continueStr;

    /**
     * Holds the fallback position list built by initJson; only initLocal parses it.
     */
    private String json;
    private MassagerDeviceListPopupWindow mDeviceListPopupWindow;

    private int controlNumber = 1;

    /**
     * Chooses the layout in changeDeviceViewByDevicesType; only the values 1 and 3 change
     * visibility, and any other value keeps the layout file's defaults.
     */
    private int devicesType = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Services are bound and the receiver registered here, before any view exists, so the
        // bleConn callback may run startScan as soon as the BLE service is bound.
        super.onCreate(savedInstanceState);

        EventBusUtil.register(this);

        Bundle bundle = getArguments();
        // Each argument has a default, so a bundle without these keys still yields a title,
        // control number 1 and device type 1.
        titleString = bundle.getString("title", "水光熨斗");
        controlNumber = bundle.getInt("controlNumber",1);
        devicesType = bundle.getInt("devices_type", 1);

        // This adapter drives the platform LE scan with mLeScanCallback, which is used only for
        // reconnecting; the normal device search runs inside MyBleService instead.
        mBluetoothAdapter = ((BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();

        connectStr = getActivity().getResources().getString(R.string.device_connect_nor);
        connectErrStr = getActivity().getResources().getString(R.string.device_connect_no);
        tipsPause = getActivity().getResources().getString(R.string.tips_pause);
        startUse = getActivity().getResources().getString(R.string.massager_start);
        continueStr = getActivity().getResources().getString(R.string.tips_continue);
        // Bindings are made on the application context and undone in onDestroy, so they do not
        // depend on the host activity.
        MyApplication.getmContext().bindService(new Intent(MyApplication.getmContext(), CountDownService.class), connection, Context.BIND_AUTO_CREATE);

        // A MyBleService instance that is already running is stopped before this fragment binds,
        // and BIND_AUTO_CREATE creates the service again when the bind is made.
        if (ServiceUtils.isServiceWork(MyApplication.getmContext(), "com.fendarel.ksdb.service.MyBleService")) {
            MyApplication.getmContext().stopService(new Intent(MyApplication.getmContext(), MyBleService.class));
        }
        MyApplication.getmContext().bindService(new Intent(MyApplication.getmContext(), MyBleService.class), bleConn, Context.BIND_AUTO_CREATE);
        // The receiver handles the actions from initFilter; it is removed again in onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceive, initFilter());

    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_single_control;
    }

    @Override
    protected boolean lightTheme() {
        return false;
    }


    @Override
    protected int getTitleStringId() {
        return R.string.massager_title;
    }

    /**
     * The adapter holds this same list, so every clear or addAll is followed by
     * notifyDataSetChanged.
     */
    private List<ProgramBean.DataBean.BuweiBean> buweiBeanList = new ArrayList<>();
    private SelectPositionAdapter positionAdapter;
    private RecyclerView recyclerView;

    private View viewSingleContainer,recycleViewContainer, productPicContainer;
    private TextView tvProductPicName;
    /**
     * Fills the position grid from the server for the current language; a network error, or any
     * error response other than an invalid token, falls back to the three built-in entries in
     * initLocal, while an invalid token opens SelectCountryActivity instead of filling the list.
     */
    private void initData() {
        // The list is emptied and the grid redrawn before the request, so an old list is not shown
        // while the reply is pending.
        buweiBeanList.clear();
        positionAdapter.notifyDataSetChanged();
        HttpService.getInstance().getSite(String.valueOf(MyApplication.language), new NetworkCallback() {
            @Override
            public void onResponse(Object response, ResponseCommonParamsBean responseParam) {
                dismissProgressDialog();
                String result = response.toString();
                MyLogUtil.e(result);
                // Turns each literal backslash-backslash-r backslash-backslash-n sequence in the
                // reply text into a real line break before Gson parses it.
                result = result.replace("\\\\r\\\\n", "\r\n");
                ProgramBean.DataBean dataBean = new Gson().fromJson(result, ProgramBean.DataBean.class);
                buweiBeanList.addAll(dataBean.getBuwei());
                positionAdapter.notifyDataSetChanged();
                // When the reply has at least one position, the first one is passed to the
                // adapter's onclick.
                if (buweiBeanList.size() > 0) {
                    positionAdapter.onclick(buweiBeanList.get(0));
                }
                useHelpUrl = dataBean.getDetail();
            }

            @Override
            public void onErrorNetwork(String errorResponse) {
                dismissProgressDialog();
                ToastUtils.show(getResources().getString(R.string.text_err_net));
                initLocal();
            }

            @Override
            public void onErrorResponse(ResponseCommonParamsBean errorParam) {
                MyLogUtil.e(errorParam.getCode() + "   " + errorParam.getErrorStr());
                dismissProgressDialog();
                if (errorParam.getCode() == AppErrorEnums.APP_TOKEN_INVALID.getCode()) {
                    startActivity(new Intent(mContext, SelectCountryActivity.class));
                } else {
                    initLocal();
                }

            }
        });
    }

    /**
     * Offline path: rebuilds the fallback JSON with the current language's strings, parses it as a
     * list of BuweiBean and then handles the first entry as initData does.
     */
    private void initLocal() {
        initJson();
        buweiBeanList.clear();
        Gson gson = new Gson();
        List<ProgramBean.DataBean.BuweiBean> fromJson = gson.fromJson(json, new TypeToken<List<ProgramBean.DataBean.BuweiBean>>() {
        }.getType());

        buweiBeanList.addAll(fromJson);
        positionAdapter.notifyDataSetChanged();
        if (buweiBeanList.size() > 0) {
            positionAdapter.onclick(buweiBeanList.get(0));
        }
    }

    /**
     * Builds three entries (ids 91, 92 and 93, with nameFlag "1", "10" and "8") whose names and
     * symptoms come from string resources, so the fallback follows the device language.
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


    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Last intensity command sent; a WRITE echo equal to it (ignoring spaces) re-enables the plus
     * and minus buttons.
     */
    private String lastLevelComm;
    /**
     * True until the user presses start; while it holds, bleConn starts a scan on bind and a scan
     * result matching the last used device brings up a reconnect prompt instead of the device
     * list.
     */
    private boolean isFirstOpen = true;

    /**
     * Set from the CONNECT_SUCCESS broadcast and used for disconnects and for matching the
     * remembered device during an automatic reconnect.
     */
    private String address;
    private MyBleService myBleService;
    /**
     * Until this callback runs myBleService is null, and every scan, send and disconnect in this
     * class goes through it.
     */
    private ServiceConnection bleConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            MyLogUtil.e("蓝牙service服务绑定");
            myBleService = ((MyBleService.LocalBinder) iBinder).getService();
            if (isFirstOpen) {
                startScan();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };

    /**
     * With no link, clears the device list and starts the service's scan, whose results come back
     * as DEVICE_SCAN broadcasts; with a link already up it goes straight to onConnect using the
     * stored address.
     */
    private void startScan() {

        if (!myBleService.isConnect()) {

            devices.clear();
            myBleService.startLeScan();
        } else {
            onConnect(address); //直接连接
        }
    }

    private CountDownService countDownService;
    /**
     * Rebuilds a running session once the countdown service is bound: if the countdown has started
     * and isConnect holds, the program name, its command list, its duration, the level and the
     * pause state are restored from preferences.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            countDownService = ((CountDownService.CountDownBinder) service).getService();
            if (countDownService.isStart() && isConnect) {
                onProgramSelected(true);
                tvProgram.setText(lastProgram);
                // MASSAGER_LAST_USE 10001 is written by selectDiyProgram (steps saved as JSON) and
                // 10002 by setData (built-in program looked up by id).
                if (lastUse == 10001) {
                    String json = PreferencesUtils.getString("MASSAGER_LAST_IINFOS");
                    getCommByJson(json);
                    getTimeByJson(json);
                } else if (lastUse == 10002) {
                    getCommById(lastId);
                }
                // While isFirst is true, setUse2Pause skips its resume and pause branches, so
                // redrawing the buttons here sends no command and does not touch the countdown;
                // isFirst is cleared again at the end.
                isFirst = true;
                level = PreferencesUtils.getInt("MASSAGER_LAST_LEVEL", 0);
                isUse = true;
                setClickEnable(true);
                isPause = countDownService.isPause();
                if (isPause) {
                    countDownTextView.setValue(PreferencesUtils.getLong("MASSAGER_PAUSE_TIME"));
                }
                mTvDeviceConnect.setText(connectStr);
                mIvDisconnect.setVisibility(View.VISIBLE);
                isCheckPower = true;
                mLlLevel.setVisibility(View.VISIBLE);
                mIvStartUse.setVisibility(View.VISIBLE);
                isInit = true;
                // Passes the opposite of isPause: a running session (isPause false) gets the pause
                // label, a paused one gets the continue label.
                setUse2Pause(!isPause);
                // Sends the restored level to the device and saves it again.
                onLevelChange();
                isFirst = false;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    private boolean isSelectProgram = true;

    /**
     * Binds the views, sets up the three-column position grid, the heat switch and the program
     * picker, prepares the shared electrode-drop dialog and the device popup, and ends by loading
     * the positions with initData.
     */
    @Override
    protected void initView(View view) {
        titleTv.setText(titleString);
        tvTest = view.findViewById(R.id.tv_test);
        view.findViewById(R.id.iv_title_back).setVisibility(View.VISIBLE);
        view.findViewById(R.id.tv_help).setVisibility(View.GONE);
        viewSingleContainer = view.findViewById(R.id.ll_single_container_view);
        recycleViewContainer = view.findViewById(R.id.ll_recyclerview);
        productPicContainer = view.findViewById(R.id.ll_product_pic);
        tvProductPicName = view.findViewById(R.id.tv_product_pic_name);

        changeDeviceViewByDevicesType();

        recyclerView = view.findViewById(R.id.recyclerview);
        int spanCount = 3;
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, spanCount));
        positionAdapter = new SelectPositionAdapter(buweiBeanList, mContext);
        recyclerView.setAdapter(positionAdapter);

        Switch swWarm = view.findViewById(R.id.sw_warm);
        // The heat switch writes straight to the BLE service; the device's echo of either command
        // reaches onDataRead, which shows a toast.
        swWarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    myBleService.send(Command.OPEN_WARM);
                } else {
                    myBleService.send(Command.CLOSE_WARM);
                }
            }
        });
        tvProgram = view.findViewById(R.id.tv_program);
        tv_symptoms = view.findViewById(R.id.tv_symptoms);
        tvProgram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferencesUtils.putBoolean("MASSAGE_USE_4", true);
                Intent it = new Intent(mContext, ProgramActivity.class);
                // Started through the host activity, so the result with REQUEST_CODE 4096 goes to
                // that activity and not to this fragment.
                mContext.startActivityForResult(it, REQUEST_CODE);
            }
        });

        countDownTextView = view.findViewById(R.id.tv_countdown);

        mDialProgress = view.findViewById(R.id.dial_progress);
        mDialProgress.setDial(true);
        mTvLevelName = view.findViewById(R.id.tv_level_name);
        mTvLevel = view.findViewById(R.id.tv_level);
        mIvSub = view.findViewById(R.id.iv_sub);
        mIvPlus = view.findViewById(R.id.iv_plus);
        mIvBattery = view.findViewById(R.id.iv_battery);
        mTvBattery = view.findViewById(R.id.tv_power);

        mTvDeviceName = view.findViewById(R.id.tv_device_name);
        mIvDisconnect = view.findViewById(R.id.iv_disconnect);
        iv_use = view.findViewById(R.id.iv_use);
        mIvStartUse = view.findViewById(R.id.iv_start_use);
        mLlBatteryDeviceState = view.findViewById(R.id.ll_battery_device_state);
        mLlTime = view.findViewById(R.id.ll_time);
        mLlLevel = view.findViewById(R.id.ll_level);
        llNoProgram = view.findViewById(R.id.ll_no_program);
        mLlStart = view.findViewById(R.id.ll_start);

        mIvPlay = view.findViewById(R.id.iv_play);
        mTvStartUse = view.findViewById(R.id.tv_start_use);
        mTvDeviceConnect = view.findViewById(R.id.tv_device_connect);

        onProgramSelected(false);

        // One dialog instance is reused: onDataRead shows it when an electrode drops, and the
        // 65568 event and stop dismiss it.
        powerDialog = new AlertDialog.Builder(mContext).setTitle(getResources().getString(R.string.tips_title))
                .setMessage(getResources().getString(R.string.massge_device_drop))
                .setPositiveButton(getResources().getString(R.string.ok), null).create();
        initPopupWindow();
        View contactView = view.findViewById(R.id.iv_kefu);
        contactView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QQUtils.jumpQQ(mContext, "100000000");
            }
        });
        // In this build variant the contact button and the ad row stay hidden whatever
        // initPopupWindow decides.
        if (BuildConfig.isGoogle) {
            contactView.setVisibility(View.GONE);
            view.findViewById(R.id.ll_ad).setVisibility(View.GONE);
        }


        initData();

    }

    /**
     * Type 1 shows the position grid with a transparent background and hides the product picture;
     * type 3 hides the grid and shows the product picture with a fixed label.
     */
    private void changeDeviceViewByDevicesType() {
        switch (devicesType){
            case 1:

                viewSingleContainer.setVisibility(View.VISIBLE);
                recycleViewContainer.setVisibility(View.VISIBLE);
                recycleViewContainer.setBackgroundColor(Color.TRANSPARENT);
                productPicContainer.setVisibility(View.GONE);

                break;
            case 3:

                viewSingleContainer.setVisibility(View.VISIBLE);
                recycleViewContainer.setVisibility(View.GONE);
                recycleViewContainer.setBackgroundColor(Color.TRANSPARENT);
                productPicContainer.setVisibility(View.VISIBLE);
                tvProductPicName.setText("一代主机（兰花图）");

                break;
        }
    }

    /**
     * Switches between the control set and the no-program placeholder; the battery row turns
     * INVISIBLE rather than GONE, so it keeps its space in the layout.
     */
    private void onProgramSelected(boolean isSelected) {
        if (isSelected) {
            mLlBatteryDeviceState.setVisibility(View.VISIBLE);
            mIvSub.setVisibility(View.VISIBLE);
            mIvPlus.setVisibility(View.VISIBLE);
            mLlTime.setVisibility(View.VISIBLE);
            llNoProgram.setVisibility(View.GONE);
        } else {
            mLlBatteryDeviceState.setVisibility(View.INVISIBLE);
            mIvSub.setVisibility(View.GONE);
            mIvPlus.setVisibility(View.GONE);
            mLlTime.setVisibility(View.GONE);
            llNoProgram.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Filled from preferences in onViewCreated and read when the countdown service binds to
     * rebuild a running session.
     */
    private String lastProgram;
    private int lastId;

    private int lastUse = 0;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRootView.findViewById(R.id.ll_guide).setVisibility(View.GONE);

        lastProgram = PreferencesUtils.getString("MASSAGER_LAST_PROGRAM");
        lastId = PreferencesUtils.getInt("MASSAGER_LAST_ID");
        lastUse = PreferencesUtils.getInt("MASSAGER_LAST_USE");
        // Level starts at 0 and is only replaced by the saved value when a running session is
        // restored.
        level = 0;
        if (countDownService != null && countDownService.isStart() && isConnect) {
            Log.d("打印", "onViewCreated: " + lastProgram);
            tvProgram.setText(lastProgram);
            if (lastUse == 10001) {
                time = 0;
                String json = PreferencesUtils.getString("MASSAGER_LAST_IINFOS");
                getCommByJson(json);
                getTimeByJson(json);
            } else if (lastUse == 10002) {
                getCommById(lastId);
            }
            level = PreferencesUtils.getInt("MASSAGER_LAST_LEVEL", 0);
            isUse = true;
            setClickEnable(true);
            isPause = countDownService.isPause();
            if (isPause) {
                countDownTextView.setValue(PreferencesUtils.getLong("MASSAGER_PAUSE_TIME"));
            }
            mTvDeviceConnect.setText(connectStr);
            mIvDisconnect.setVisibility(View.VISIBLE);
            isCheckPower = true;
            mLlLevel.setVisibility(View.VISIBLE);
            mIvStartUse.setVisibility(View.VISIBLE);
            isInit = true;
            setUse2Pause(!isPause);
        } else {
            isUse = false;
            isCheckPower = false;
            setClickEnable(false);
            mLlLevel.setVisibility(View.GONE);
            mIvStartUse.setVisibility(View.VISIBLE);
        }
        // Cleared here so later pause and resume presses go on to send commands.
        isFirst = false;
        mTvLevel.setText("" + level);
        mDialProgress.setProgress(level);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Leaves for MainActivity and finishes the host when no program is selected; every
        // EventBus event sets isSelectProgram to true.
        if (isSelectProgram == false) {
            startActivity(new Intent(mContext, MainActivity.class));
            getActivity().finish();
        }
        onProgramSelected(isSelectProgram);

        // A selection stored by onEvent while this screen was hidden is applied here, but only
        // while no massage is running.
        if (!MyApplication.isMassagaRun() && isSelectProgram) {
            dealEvent();
        }
        initRolling();
    }

    /**
     * Asks the server for the rolling text and hands the parsed ADBean list to the vertical ad
     * view; both error callbacks are empty, so a failure leaves the view as it was.
     */
    private void initRolling() {
        VerticalADView adView = mRootView.findViewById(R.id.adview);

        HttpService.getInstance().getRollingWords(new NetworkCallback() {
            @Override
            public void onResponse(Object response, ResponseCommonParamsBean responseParam) {
                MyLogUtil.e("initRolling\r\n" + response.toString());
                List<ADBean> fromJson = new Gson().fromJson(response.toString(), new TypeToken<List<ADBean>>() {
                }.getType());
                adView.setList(fromJson);
            }

            @Override
            public void onErrorNetwork(String errorResponse) {

            }

            @Override
            public void onErrorResponse(ResponseCommonParamsBean errorParam) {

            }
        });
    }

    /**
     * Routes the stored selection by its data: a DIYProgramBean goes to selectDiyProgram, and the
     * other three branches all go to selectDefaultProgram; with no stored event, or an event with
     * null data, nothing happens.
     */
    private void dealEvent() {
        if (selectEvent != null && selectEvent.getData() != null) {
            if (selectEvent.getData() instanceof DIYProgramBean) {
                selectDiyProgram(selectEvent);
            } else if (selectEvent.getData() instanceof PositionBean && selectEvent.getCode() != 65558) {
                selectDefaultProgram(selectEvent);
            } else if (selectEvent.getData() instanceof ProgramBean.DataBean.BuweiBean) {
                selectDefaultProgram(selectEvent);
            } else if (selectEvent.getCode() == 65558) {
                selectDefaultProgram(selectEvent);
            }

        }
    }

    /**
     * Both popup callbacks stop every running search (the client's, the platform LE scan and the
     * one-second tick counter) and reset the tick count, so a pick or a dismissal cannot be
     * followed by a late scan timeout.
     */
    private void initPopupWindow() {
        mDeviceListPopupWindow = new MassagerDeviceListPopupWindow(mContext);
        mDeviceListPopupWindow.setOnDeviceClickListener(new MassagerDeviceListPopupWindow.OnDeviceClickListener() {
            @Override
            public void onDeviceClick(MassagerDeviceListPopupWindow.Device device) {
                ClientManager.getClient().stopSearch();
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
                handler.removeCallbacks(scanRunnable);
                scanCount = 0;
                // The picked device is remembered so init can show its name and saveLog can report
                // it.
                mDevice = device;
                onConnectDevice(device.getAddress());
            }
        });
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
        // For languages 1 and 2 the red bag window is built and its receiver registered (its icon
        // stays hidden); for any other language the red bag, contact and ad views are hidden.
        if (MyApplication.language == 1 || MyApplication.language == 2) {
            mRootView.findViewById(R.id.iv_red_bag).setVisibility(View.GONE);
            redBagPopupWindow = new RedBagPopupWindow(mContext);
            redBagPopupWindow.initData();
            redBagPopupWindow.registerReceiver(mContext);
        } else {
            mRootView.findViewById(R.id.iv_red_bag).setVisibility(View.GONE);
            mRootView.findViewById(R.id.iv_kefu).setVisibility(View.GONE);
            mRootView.findViewById(R.id.ll_ad).setVisibility(View.GONE);
        }
    }

    /**
     * Single path for any intensity change: redraws the dial and number, saves the level and sends
     * it to the device.
     */
    private void onLevelChange() {
        mDialProgress.setProgress(level);
        mTvLevel.setText(level + "");
        PreferencesUtils.putInt("MASSAGER_LAST_LEVEL", level);
        sendLevel();
    }

    private void sendLevel() {
        // The command is kept so the WRITE echo handler can tell when this exact intensity write
        // has gone out.
        lastLevelComm = Command.getWavePowerCommand(level);
        send(address, lastLevelComm, false);
        LogUtil.save("", "发送强度指令", lastLevelComm);
    }


    /**
     * Only the plus and minus buttons; they are disabled after each level change and re-enabled
     * when the matching WRITE echo arrives, which keeps intensity writes one at a time.
     */
    private void setClickEnable(boolean enable) {
        mIvPlus.setClickable(enable);
        mIvSub.setClickable(enable);
    }

    @OnClick({R.id.iv_plus, R.id.iv_sub, R.id.iv_disconnect, R.id.ll_start,
            R.id.iv_start_use, R.id.iv_title_back, R.id.tv_help, R.id.iv_red_bag, R.id.tv_start_use,
            R.id.tv_select_mode})
    public void onClick(View v) {
        // Each handled tap first sets the MASSAGE_USE_4 preference, before the switch on the view
        // id.
        PreferencesUtils.putBoolean("MASSAGE_USE_4", true);
        switch (v.getId()) {
            case R.id.iv_disconnect:
                new AlertDialog.Builder(mContext).setCancelable(true).setTitle(getResources().getString(R.string.tips_title))
                        .setMessage(getResources().getString(R.string.disconnect_massage))
                        .setPositiveButton(getResources().getString(R.string.tips_sure), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                stop();
                            }
                        }).setNegativeButton(getResources().getString(R.string.cancel), null).create().show();
                break;
            case R.id.iv_red_bag:
                initRedBagData();
                break;
            case R.id.ll_start:
            case R.id.iv_start_use:
            case R.id.tv_start_use:
                startUse();
                break;
            case R.id.iv_plus:
                // Upper bound is 15. While the resume ramp runs, the step is taken from the level
                // the ramp has reached and the ramp is cancelled; for example a ramp heading to 8
                // that has reached nowLevel 3 gives level 4 and no further ramp steps.
                if (level >= 15) {
                    return;
                }
                if (powerTimer == null) {
                    level++;
                } else {
                    level = nowLevel + 1;
                    powers.clear();
                    powerTimer.cancel();
                    powerTimer = null;
                }
                mDialProgress.setProgress(level);
                mTvLevel.setText(level + "");
                PreferencesUtils.putInt("MASSAGER_LAST_LEVEL", level);
                onLevelChange();
                // Further presses stay disabled until the device echoes this level write.
                setClickEnable(false);
                break;
            case R.id.iv_sub:
                // Lower bound is 0; during a ramp the step is taken from nowLevel and clamped, so
                // a ramp still at 0 gives -1, which becomes 0.
                if (level <= 0) {
                    return;
                }
                if (powerTimer == null) {
                    level--;
                } else {
                    level = nowLevel - 1;
                    powers.clear();
                    powerTimer.cancel();
                    powerTimer = null;
                    if (level < 0) {
                        level = 0;
                    }
                }
                mDialProgress.setProgress(level);
                mTvLevel.setText(level + "");
                PreferencesUtils.putInt("MASSAGER_LAST_LEVEL", level);
                onLevelChange();
                setClickEnable(false);
                break;
            case R.id.iv_title_back:
                ((MassagerActivity) mContext).onback();
                break;
            case R.id.tv_help:
                startActivity(new Intent(mContext, MassagerHelpActivity.class));
                break;
            case R.id.tv_select_mode:
                // The mode screen cannot be opened while a massage is running.
                if (MyApplication.isMassagaRun()) {
                    ToastUtils.show("请结束后再切换");
                } else {
                    startActivity(new Intent(mContext, DevicesSelectActivity.class));
                }
                break;
        }
    }

    /**
     * Shows the red bag popup when the task list request succeeds, or when it fails with error
     * code -43; a network error shows nothing.
     */
    private void initRedBagData() {
        HttpService.getInstance().getRedTaskList(new NetworkCallback() {
            @Override
            public void onResponse(Object response, ResponseCommonParamsBean responseParam) {
                MyLogUtil.e(response.toString());
                if (redBagPopupWindow != null) {
                    redBagPopupWindow.initData();
                    redBagPopupWindow.showAtLocation((View) mRootView.findViewById(R.id.main), Gravity.CENTER, 0, 0);
                }
            }

            @Override
            public void onErrorNetwork(String errorResponse) {

            }

            @Override
            public void onErrorResponse(ResponseCommonParamsBean errorParam) {
                if (errorParam.getCode() == -43) {
                    if (redBagPopupWindow != null) {
                        redBagPopupWindow.initData();
                        redBagPopupWindow.showAtLocation((View) mRootView.findViewById(R.id.main), Gravity.CENTER, 0, 0);
                    }
                }
            }
        });
    }

    private int count = 0;

    /**
     * The start button has three outcomes: during a session it toggles pause, with a program
     * chosen it begins a device search, and without one it shows a toast.
     */
    private void startUse() {
        Log.d("打印", "startUse: " + isConnect + " -- " + isUse);
        // Any running service scan is stopped first, and isFirstOpen is cleared, so later scan
        // results fill the device list instead of bringing up the last-device prompt.
        myBleService.stopScan();
        isFirstOpen = false;
        PreferencesUtils.putBoolean("MASSAGE_USE_4", true);
        mRootView.findViewById(R.id.ll_guide).setVisibility(View.GONE);

        isScanTimeOut = false;
        count = 0;
        if (isUse) {//暂停
            // Passes the current pause state before flipping it: a paused session gets true and
            // resumes, a running one gets false and pauses. For example, running with isPause
            // false sends level 0 and then PAUSE, and isPause becomes true.
            setUse2Pause(isPause);
            countDownTextView.pause();
            isPause = !isPause;
        } else if (isSelectProgram) {
            mLlStart.setClickable(false);
            mTvStartUse.setClickable(false);
            // The start controls stay unclickable for 300 ms, so a second tap in that window does
            // nothing.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mLlStart.setClickable(true);
                            mTvStartUse.setClickable(true);
                        }
                    });
                }
            }, 300);
            // Marks the search as started by the user; DEVICE_SCAN only connects the first device
            // found without a list when this flag is false.
            MyApplication.setIsClickForUser(true);

            isTimeEnd = false;
            // An automatic reconnect searches without the progress dialog; the flag is cleared so
            // the next press shows it.
            if (!isAutoConnect) {
                showProgressDialog(getResources().getString(R.string.seach_bluetooth));
            }
            isAutoConnect = false;
            startScan();
        } else {
            ToastUtils.show(getResources().getString(R.string.program_no_select));
        }
    }


    private boolean isAutoConnect = false;

    private EventBusEvent selectEvent = null;
    private boolean isUseVoice = false;

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusEvent eventBusEvent) {
        // Every event counts as a selection, so onResume never leaves for MainActivity after any
        // event has arrived.
        isSelectProgram = true;
        if (eventBusEvent.getCode() == 65561) {
            // Only pauses a running session; a session that is already paused is left as it is.
            if (!isPause) {
                setUse2Pause(false);
                isPause = true;
            }
        } else if (eventBusEvent.getCode() == 65568) {
            // The dialog is only touched while the host activity exists and is not destroyed.
            if (getActivity() != null && !getActivity().isDestroyed() && !getActivity().isDestroyed()){
                if (powerDialog.isShowing()) {
                    powerDialog.dismiss();
                }
            }
            if (isPause) {
                setUse2Pause(true);
                isPause = false;
            }
        } else if (eventBusEvent.getCode() == 65569) {
            stop();
        } else if (eventBusEvent.getData() instanceof DIYProgramBean) {
          //自定义程序
            if (!MyApplication.isMassagaRun()) {
                // A DIY pick is only stored here; dealEvent applies it when the screen resumes.
                category = 2;
                Log.d("打印", "onEvent: 1111");
                selectEvent = eventBusEvent;
            } else {
                ToastUtils.show(getResources().getString(R.string.tips_select_other));
            }
        } else if (eventBusEvent.getData() instanceof PositionBean
                && eventBusEvent.getCode() != 65558) {

            if (!MyApplication.isMassagaRun()) {
                category = 1;
                Log.d("打印", "onEvent: 2222");
                selectEvent = eventBusEvent;
                // A pick on the shown screen applies at once; onResume applies one made elsewhere.
                if (isResumed()) {
                    selectDefaultProgram(eventBusEvent);
                }
            } else {
                ToastUtils.show(getResources().getString(R.string.tips_select_other));
            }
        } else if (eventBusEvent.getData() instanceof ProgramBean.DataBean.BuweiBean) {
            if (!MyApplication.isMassagaRun()) {
                category = 1;
                Log.d("打印", "onEvent: 3333");
                selectEvent = eventBusEvent;
            } else {
                ToastUtils.show(getResources().getString(R.string.tips_select_other));
            }
        } else if (eventBusEvent.getCode() == 65558) {
            // This code selects and connects in one step: the start controls are locked, the
            // timeout flags cleared, the device popup closed, the selection applied through
            // dealEvent, and then a scan begins.
            if (!MyApplication.isMassagaRun()) {

                mLlStart.setClickable(false);
                mTvStartUse.setClickable(false);
                mIvStartUse.setClickable(false);
                category = 1;
                isScanTimeOut = false;
                isTimeEnd = false;
                selectEvent = eventBusEvent;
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
        } else if (eventBusEvent.getCode() == 65540) {
            // Usage is counted once, at two seconds left (the event carries the remaining
            // milliseconds). Elapsed time since the stored start is added to the stored total.
            if ((long) eventBusEvent.getData() / 1000 == 2) {
                // The event carries the remaining milliseconds, and integer division makes the
                // test hold for 2000 to 2999 ms, for example 2500 / 1000 is 2.
                long startTime = PreferencesUtils.getLong(TimeUtil.getStartTimeKey());
                long elapsed = System.currentTimeMillis() - startTime;

                long useTime = elapsed + PreferencesUtils.getLong(TimeUtil.getUseTimeKey(), 0);
                // Threshold 950 seconds: a stored 900000 ms plus 60000 ms elapsed gives 960000, so
                // the total is set to zero and the red bag is told a massage is complete; a stored
                // 500000 plus 60000 is saved as 560000.
                if (useTime >= 950 * 1000) {
                    PreferencesUtils.putLong(TimeUtil.getUseTimeKey(), 0);//只是清空
                    if (redBagPopupWindow != null) {
                        redBagPopupWindow.onMassageComplete();
                    }
                } else {
                    PreferencesUtils.putLong(TimeUtil.getUseTimeKey(), useTime);
                }
            }

        } else if (eventBusEvent.getCode() == 65541) {
            // End of program time: the reconnect scan and tick counter stop and the popup closes;
            // isTimeEnd makes a later onConnect disconnect at once and stops the reconnect scan
            // callback, and then the session is stopped.
            dismissProgressDialog();
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            handler.removeCallbacks(scanRunnable);
            scanCount = 0;
            mDeviceListPopupWindow.dismiss();
            isTimeEnd = true;
            stop();
        } else if (eventBusEvent.getCode() == 65542) {
            // The event data must be a String; it is written to the device unchanged.
            send(address, (String) eventBusEvent.getData(), true);
        } else if (eventBusEvent.getCode() == 65559) {
            // Ignored while paused. Otherwise the sent level is taken as it is and any ramp is
            // cancelled before onLevelChange sends it.
            if (isPause) {
                return;
            }
            level = (Integer) eventBusEvent.getData();
            if (powerTimer != null) {
                powers.clear();
                powerTimer.cancel();
                powerTimer = null;
            }
            onLevelChange();
            MyLogUtil.e("收到强度：" + level);
        } else if (eventBusEvent.getCode() == 1048945) {
            if (isPause) {
                return;
            }
            // Outside a ramp the event's value is used as sent; during a ramp the step is two up
            // from nowLevel and is clamped, so nowLevel 14 gives 16, which becomes 15.
            level = (Integer) eventBusEvent.getData();
            if (powerTimer != null) {
                level = nowLevel + 2;
                powers.clear();
                powerTimer.cancel();
                powerTimer = null;
                if (level > 15) {
                    level = 15;
                }
            }
            onLevelChange();
            MyLogUtil.e("收到强度：" + level);
        }else if (eventBusEvent.getCode() == 1048946) {
            if (isPause) {
                return;
            }
            // Outside a ramp the event's value is used as sent; only the ramp case below derives
            // the level itself.
            level = (Integer) eventBusEvent.getData();
            if (powerTimer != null) {
                // Step down by two from the ramp's current level, clamped at 0 as the minus button
                // does.
                level = nowLevel - 2;
                powers.clear();
                powerTimer.cancel();
                powerTimer = null;
                if (level < 0) {
                    level = 0;
                }
            }
            onLevelChange();
            MyLogUtil.e("收到强度：" + level);
        }
    }

    private int category = 0;//分类 0程序  1部位 2自定义
    /**
     * nameFlag and refId are sent with the category by saveLog once init completes.
     */
    private int nameFlag = 0;
    private int refId = 0;

    /**
     * User-requested end: autoDisconn is cleared before onDisconnect so the link loss is treated
     * as final and not reconnected, and STOP is sent first; onDisconnect then ends the session
     * through onEnd when isConnect holds.
     */
    private void stop() {
        if (getActivity() != null && !getActivity().isDestroyed() && !getActivity().isDestroyed()){
            if (powerDialog.isShowing()) {
                powerDialog.dismiss();
            }
        }
        autoDisconn = false;
        send(address, Command.STOP, false);
        onDisconnect();

    }

    /**
     * Set only for DIY programs, so saveLog also reports the program's use through diyAdd.
     */
    private boolean isDiy = false;

    /**
     * Program length in seconds for the countdown, or -1 for built-in programs, whose countdown
     * uses the service's default length.
     */
    private float time = -1;

    private int diyId;

    /**
     * Takes a DIY program: its steps become the init commands and its length is the sum of the
     * step minutes times 60; steps of 5 and 10 minutes give 900 seconds. Name, steps and use type
     * 10001 are saved so a running session can be rebuilt. Integer.parseInt throws
     * NumberFormatException if the position field is not a number.
     */
    private void selectDiyProgram(EventBusEvent eventBusEvent) {
        time = 0;
        isDiy = true;
        DIYProgramBean diyProgramBean = (DIYProgramBean) eventBusEvent.getData();
        diyId = diyProgramBean.getId();
        nameFlag = Integer.parseInt(diyProgramBean.getBuwei());
        refId = diyProgramBean.getId();
        Log.d("打印", "selectDiyProgram: " + diyProgramBean.getName() + " -- " + diyProgramBean.getSymptoms());
        tvProgram.setText(diyProgramBean.getName());
        tv_symptoms.setText(diyProgramBean.getSymptoms());
        // Shows the program's paste image, loaded with Glide, in the use area.
        Glide.with(mContext).load(diyProgramBean.getPasteimg()).into(iv_use);
        commands.clear();
        commands.addAll(Command.getDiyComm(diyProgramBean.getInfos()));

        for (DIYProgramBean.Info info : diyProgramBean.getInfos()) {
            time += info.getMin();
        }

        time = time * 60;
        PreferencesUtils.putString("MASSAGER_LAST_PROGRAM", diyProgramBean.getName());
        PreferencesUtils.putString("MASSAGER_LAST_IINFOS", new Gson().toJson(diyProgramBean.getInfos()));
        PreferencesUtils.putInt("MASSAGER_LAST_USE", 10001);
    }

    /**
     * The event data is cast to PositionBean, so every route into this method has to carry one.
     */
    private void selectDefaultProgram(EventBusEvent eventBusEvent) {
        PositionBean positionBean = (PositionBean) eventBusEvent.getData();
        setData(positionBean);
    }

    /**
     * Takes a built-in program: its commands come from Command.getLocalComm by position id, time
     * becomes -1 and the name, id and use type 10002 are saved for restoring. onDataRead also
     * calls this when the device reports its running program.
     */
    private void setData(PositionBean positionBean) {
        time = -1;
        isDiy = false;
        nameFlag = positionBean.getId();
        refId = positionBean.getRefId();
        Log.d("打印", "selectDefaultProgram: " + positionBean.getName() + " -- " + positionBean.getSymptoms());
        tvProgram.setText(positionBean.getName());
        tv_symptoms.setText(positionBean.getSymptoms());

        commands.clear();
        commands.addAll(Command.getLocalComm(mContext, positionBean.getId()));
        PreferencesUtils.putString("MASSAGER_LAST_PROGRAM", positionBean.getName());
        PreferencesUtils.putInt("MASSAGER_LAST_ID", positionBean.getId());
        PreferencesUtils.putInt("MASSAGER_LAST_USE", 10002);
    }

    /**
     * Rebuilds the DIY command list from the saved JSON steps.
     */
    private void getCommByJson(String json) {
        List<String> diyComm = Command.getDiyCommByJson(json);
        commands.clear();
        commands.addAll(diyComm);
    }

    /**
     * Same minute sum as selectDiyProgram, read from the saved JSON; steps of 3 and 7 minutes give
     * 600 seconds.
     */
    private void getTimeByJson(String json) {
        time = 0;
        List<DIYProgramBean.Info> fromJson = new Gson().fromJson(json, new TypeToken<List<DIYProgramBean.Info>>() {
        }.getType());
        for (DIYProgramBean.Info info : fromJson) {
            time += info.getMin();
        }

        time = time * 60;
    }

    private void getCommById(int id) {
        List<String> command = Command.getLocalComm(mContext, id);
        commands.clear();
        commands.addAll(command);
    }

    private void enableClick(boolean enable) {
        setClickEnable(enable);
    }

    /**
     * isUse marks a session in progress, isInit a finished device init, isScanTimeOut a search
     * that ended without a device, and isPause a paused session.
     */
    private boolean isUse = false;
    private boolean isInit = false;
    private boolean isScanTimeOut = false;
    private boolean isPause = false;

    /**
     * isEnd blocks resume commands after a session ends; autoDisconn is true once a link is up, so
     * an unexpected drop starts a reconnect, and stop, shutdown and time end clear it.
     */
    private boolean isEnd = false;
    private boolean isConnect = false;
    private boolean autoDisconn = false;


    @Override
    public void onError(String error) {
        // Two cases: once init is done or a search has timed out, the session is either
        // reconnected or reset; before that, an error starts the reconnect scan.
        MyLogUtil.e(TAG, "连接失败");
        if (isInit || isScanTimeOut) {
            if (isTimeEnd) {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            }
            // An active session that dropped on its own, with time not over, is reconnected with
            // the tick counter and the platform scan, which connects only to the remembered
            // address.
            if (isUse && autoDisconn && !isTimeEnd) {
                handler.post(scanRunnable);
                mTvDeviceConnect.setTextColor(getResources().getColor(R.color.red));
                mTvDeviceConnect.setText(connectErrStr);
                isAutoConnect = true;
                mBluetoothAdapter.startLeScan(mLeScanCallback);
                return;
            }
            dismissProgressDialog();
            // When the phone's Bluetooth is still on and autoDisconn holds, only the level buttons
            // are disabled; otherwise the status shows the error text (or the default one when the
            // text is empty) and the whole session is reset.
            if (autoDisconn && !isPhoneBleClose) {
                enableClick(false);
            } else {
                if (mTvDeviceConnect != null) {
                    mTvDeviceConnect.setTextColor(getResources().getColor(R.color.red));
                    if (TextUtils.isEmpty(error)) {
                        mTvDeviceConnect.setText(connectErrStr);
                    } else {
                        mTvDeviceConnect.setText(error);
                    }
                    mTvLevel.setText("0");
                    mDialProgress.setProgress(0);
                    mTvBattery.setText(getResources().getString(R.string.nopower));

                }
                isConnect = false;
                isAutoConnect = false;
                isInit = false;
                isUse = false;
                setUse2Pause(false);
                countDownService.stop();
                mIvDisconnect.setVisibility(View.GONE);
                mIvStartUse.setVisibility(View.VISIBLE);
                mLlLevel.setVisibility(View.GONE);
                setClickEnable(false);
            }
        } else {
            handler.post(scanRunnable);
            mTvDeviceConnect.setTextColor(getResources().getColor(R.color.red));
            isAutoConnect = true;
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        }

    }

    /**
     * Set by initState when the phone's Bluetooth goes off and cleared by checkPower at the next
     * session start.
     */
    private boolean isPhoneBleClose = false;

    /**
     * The level the resume ramp has reached, which the level handlers start from while the ramp
     * runs.
     */
    private int nowLevel;

    /**
     * Init sequence for the chosen program: sendNext writes the items one by one as each is
     * echoed, and the echo of the last one is treated by onDataRead as init complete.
     */
    private List<String> commands = new ArrayList<>();
    /**
     * Queue for the resume ramp; resume fills it and the timer sends one entry each second.
     */
    private List<String> powers = new ArrayList<>();

    //扫描结束
    private int SCAN_TIME = 15;
    /**
     * Counts one-second ticks posted by scanRunnable; on the fifteenth tick scanTimeOut runs, so a
     * search lasts about 15 seconds.
     */
    private int scanCount = 0;
    /**
     * Message 0 is the only one handled; each message is one tick of the search timer.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                scanCount++;
                if (scanCount >= SCAN_TIME) {
                    scanTimeOut();
                }
            }
        }
    };

    /**
     * Ends a search that found nothing: every scan stops and a toast is shown. If it was an
     * automatic reconnect, the session is also marked ended and the screen reset to the
     * disconnected state.
     */
    private void scanTimeOut() {
        isScanTimeOut = true;
        handler.removeCallbacks(scanRunnable);
        scanCount = 0;
        mBluetoothAdapter.cancelDiscovery();
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
        mDeviceListPopupWindow.dismiss();
        dismissProgressDialog();
        ToastUtils.show(MyApplication.getmContext().getResources().getString(R.string.not_found_massager));
        if (isAutoConnect) {
            MyLogUtil.e("未扫描到设备---> " + isAutoConnect);
            isEnd = true;
            isPause = false;
            isAutoConnect = false;
            if (mTvDeviceConnect != null) {
                mTvDeviceConnect.setText(connectErrStr);
                mTvLevel.setText("0");
                mDialProgress.setProgress(0);
                countDownTextView.setText("--:--");
            }
            mIvDisconnect.setVisibility(View.GONE);
            isConnect = false;
            setUse2Pause(false);
            mIvStartUse.setVisibility(View.VISIBLE);
            mLlLevel.setVisibility(View.GONE);
            setClickEnable(false);

        }
    }

    /**
     * Set when the affix reply is not exactly Command.AFFIX; init and its retries then send the
     * single command from Command.getCommand for the selected id instead of the command list.
     */
    private boolean isDevice2 = false;

    /**
     * Handles the BLE service's broadcasts; the filter also includes TIME, which no case here
     * handles, so it is ignored.
     */
    BroadcastReceiver mReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            switch (action) {
                // A failed search gives the start controls back and stops later results from
                // bringing up the last-device prompt.
                case "SCAN_FAIL":
                    dismissProgressDialog();
                    isFirstOpen = false;
                    mLlStart.setClickable(true);
                    mTvStartUse.setClickable(true);
                    mIvStartUse.setClickable(true);
                    break;
                case "CONNECT_SUCCESS":
                    MyLogUtil.e("-----连接成功--------");
                    // Only the address is stored here; onConnect waits for
                    // GATT_SERVICE_DISCOVERED, so writes start after the device's services are
                    // known.
                    address = intent.getStringExtra("CONNECT_SUCCESS");
                    break;
                case "CONNECT_FAIL":
                    MyLogUtil.e("-----连接失败--------");
                    dismissProgressDialog();
                    onDisconnect();
                    break;
                case "GATT_SERVICE_DISCOVERED":
                    onConnect(address);

                    break;
                case "DEVICE_SCAN":
                    BluetoothDevice device = intent.getParcelableExtra("DEVICE_SCAN");
                    String name = device.getName();
                    // When MyApplication.isUseXiaomei() holds and the search was not started by
                    // the user, the first device reported is connected without a list.
                    if (MyApplication.isUseXiaomei() && !MyApplication.isClickForUser()) {
                        onConnectDevice(device.getAddress());
                        return;
                    }
                    // Results are matched by name, so a second device with a name already in the
                    // list is skipped even if its address differs.
                    for (MassagerDeviceListPopupWindow.Device de : devices) {
                        if (name.equals(de.getName())) {
                            return;
                        }
                    }
                    String address = device.getAddress();
                    // On first open only the device whose address equals the saved
                    // MASSAGER_LAST_DEVICE is acted on, by asking whether to reconnect; other
                    // devices are dropped, and a match stops the scan and ends the first-open
                    // state.
                    if (isFirstOpen) {
                        if (PreferencesUtils.getString("MASSAGER_LAST_DEVICE", "").equals(address)) {
                            new AlertDialog.Builder(mContext).setMessage("是否连接上次使用的设备" + name)
                                    .setTitle("提示").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (mDeviceListPopupWindow.isShowing()) {
                                        mDeviceListPopupWindow.dismiss();
                                    }
                                    mDevice = new MassagerDeviceListPopupWindow.Device();
                                    mDevice.setAddress(address);
                                    mDevice.setName(name);
                                    onConnectDevice(mDevice.getAddress());
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (mDeviceListPopupWindow.isShowing()) {
                                        mDeviceListPopupWindow.dismiss();
                                    }
                                }
                            }).create().show();

                            myBleService.stopScan();
                            isFirstOpen = false;
                        }

                    } else {
                        // Later results are added to the list; the popup is shown at the bottom
                        // with the first one, replacing the progress dialog.
                        MassagerDeviceListPopupWindow.Device d = new MassagerDeviceListPopupWindow.Device();
                        d.setAddress(address);
                        d.setName(name);
                        devices.add(d);
                        mDeviceListPopupWindow.setDeviceList(devices);
                        if (!mDeviceListPopupWindow.isShowing()) {
                            dismissProgressDialog();
                            mDeviceListPopupWindow.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
                        }
                    }
                    break;
                case "WRITE":

                    // Spaces are removed before comparing, since the stored command is written
                    // with them.
                    String comm = intent.getStringExtra("WRITE");
                    comm = comm.replace(" ", "");
                    MyLogUtil.e("-------------->>>>>  " + comm);
                    if (lastLevelComm != null && comm.equals(lastLevelComm.replace(" ", ""))) {//发送强度后恢复
                        setClickEnable(true);
                    }
                    break;
                case "NOTIFY":

                    String v = intent.getStringExtra("NOTIFY");
                    // For a power reply the last two characters are read as hex, so a reply ending
                    // in 3C gives 60 and a reply ending in 5A gives 90.
                    if (v.contains(Command.POWER)) {
                        LogUtil.save("", "返回—电量", v);

                        MyLogUtil.e("返回的电量---->>>     " + v);
                        v = v.substring(v.length() - 2, v.length());
                        showPower(Integer.valueOf(v, 16));
                    } else {
                        MyLogUtil.e("返回的数据---->>>     " + v);
                        onDataRead(v);
                    }
                    break;
            }
        }
    };

    private boolean isDrop = false;
    private List<MassagerDeviceListPopupWindow.Device> devices = new ArrayList<>();
    private boolean isFirst = true;

    /**
     * Actions posted by MyBleService through LocalBroadcastManager; mReceive handles all but TIME.
     */
    private IntentFilter initFilter() {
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

    @Override
    public void onConnect(String deviceAddress) {
        MyApplication.setIsMassagaRun(true);
        mLlStart.setClickable(true);
        mTvStartUse.setClickable(true);

        dismissProgressDialog();
        // If the program time has ended, the new link is closed at once with autoDisconn cleared,
        // so it is not reconnected.
        if (isTimeEnd) {
            autoDisconn = false;
            myBleService.disconnect(deviceAddress);
        } else {

            if (!autoDisconn) {
                autoDisconn = true;
            }
            // A reconnect into an initialized session only restores the connected look; level,
            // countdown and init state are kept.
            if (isAutoConnect && isInit) {
                mTvDeviceConnect.setTextColor(getResources().getColor(R.color.black));
                mTvDeviceConnect.setText(connectStr);
                mTvBattery.setText(getResources().getString(R.string.battery_power));
                enableClick(true);
                mIvDisconnect.setVisibility(View.VISIBLE);
                isAutoConnect = false;
            } else {
                if (!isAutoConnect) {
                    mTvLevel.setText("0");
                    mDialProgress.setProgress(0);
                }
                // A new link starts at level 0 and saves this address as the last device, which
                // DEVICE_SCAN checks on the next first open.
                level = 0;
                PreferencesUtils.putInt("MASSAGER_LAST_LEVEL", 0);
                PreferencesUtils.putString("MASSAGER_LAST_DEVICE", deviceAddress);
                if (isInit) {
                    mIvStartUse.setVisibility(View.VISIBLE);
                    mLlLevel.setVisibility(View.VISIBLE);
                    mIvDisconnect.setVisibility(View.VISIBLE);
                }
                MyLogUtil.e(TAG, "连接成功");
                mTvDeviceConnect.setTextColor(getActivity().getResources().getColor(R.color.black));
                mTvDeviceConnect.setText(connectStr);
                dismissProgressDialog();
                showProgressDialog(getResources().getString(R.string.massge_device_init));
                // A charge of 1 to 14 from earlier in this link ends the session; onConnectDevice
                // resets lastPower to 0, so a fresh link goes to checkPower.
                if (lastPower != 0 && lastPower < 15) {
                    dismissProgressDialog();
                    showTipDialog(getResources().getString(R.string.massge_power_little));
                    stop();
                } else {
                    checkPower();
                }
            }
        }
    }

    /**
     * Index in commands of the init command last written; sendNext advances it.
     */
    private int lastIndex = 0;

    /**
     * Starts a device check by resetting the init index and sending CHECK_POWER; the replies come
     * back as NOTIFY broadcasts.
     */
    private void initDevice(String address) {
        lastIndex = 0;
        send(address, Command.CHECK_POWER, false);
        LogUtil.save("", "发送电极检测指令", Command.CHECK_POWER);
    }


    private int powerIndex = 0;

    @Override
    public void onDataRead(String mes) {
        Log.d("打印", "onDataRead: " + mes);
        String[] data = mes.split(" ");
        mes = mes.replace(" ", "");
        mes = mes.trim();

        mLlStart.setClickable(true);
        mTvStartUse.setClickable(true);

        // 初始化反馈（0F0F000B、最后一条初始化指令的回显或 0F0F000D）走初始化流程，其余按状态指令处理
        if (!mes.contains("0F0F000B")
                && !(commands.size() > 0 && mes.equals(commands.get(commands.size() - 1).replace(" ", "")))
                && !mes.startsWith("0F0F000D")) {
            // Electrode off: ignored when no massage is running; otherwise the drop dialog is
            // shown while the host activity exists, and a running session is paused.
            if (mes.equals(Command.DROP) || mes.contains(Command.DROP2)) { //电极脱落
                LogUtil.save("", "返回—电极脱落", mes);
                MyLogUtil.e("电极脱落");
                if (!MyApplication.isMassagaRun()) {
                    return;
                }
                dismissProgressDialog();
                isDrop = true;
                if (getActivity() != null && !getActivity().isDestroyed() && !getActivity().isDestroyed()){
                    if (!powerDialog.isShowing()) {
                        powerDialog.show();
                    }
                }
                if (!isPause) {
                    MyLogUtil.e("电极脱落11111");
                    setUse2Pause(false);
                    isPause = true;
                }
            } else if (mes.equals(Command.AFFIX) || mes.contains(Command.AFFIX2)) { //电极贴上
                LogUtil.save("", "返回—电极贴上", mes);
                MyLogUtil.e("电极贴上");
                isDrop = false;
                if (!isInit) {
                    if (!isSendData) {
                        MyLogUtil.e("电极贴上1111");
                        showProgressDialog(getResources().getString(R.string.massge_device_init));
                        if (!mes.equals(Command.AFFIX)) {
                            isDevice2 = true;
                        }
                        myBleService.send(Command.CHECK);
                        handler.postDelayed(initRunnable, 20000);
                        isSendData = true;
                    }
                } else {
                    if (countDownService != null && !isEnd && !isFirst) {
                        MyLogUtil.e("电极贴上22222");
                        send(address, Command.RESUME, false);
                        LogUtil.save("", "发送继续指令", Command.RESUME);
                        countDownService.resume();
                    }
                }
            } else if (mes.equals(Command.LOW_POWER)) { //电池电量低
                isLowPower = true;
                mIvBattery.setImageResource(R.mipmap.icon_battery_0);

            } else if (mes.equals(Command.ERROR)) {
                handler.removeCallbacks(initRunnable);
                LogUtil.save("", "返回—初始化失败", mes);
                MyLogUtil.e("初始化失败");
                dismissProgressDialog();
                lastIndex = 0;
                showProgressDialog(getResources().getString(R.string.massge_device_init));
                ToastUtils.show(getResources().getString(R.string.massge_device_init_fail));
                if (!isDevice2) {
                    boolean send = myBleService.sendComm(commands);
                    LogUtil.save("", "发送初始化指令", commands.get(0) + "      " + send);
                } else {
                    myBleService.send(Command.getCommand(MyApplication.selectId));
                }
            } else if (mes.equals(Command.SHUTDOWN)) { //关机
                LogUtil.save("", "返回—关机", mes);
                dismissProgressDialog();
                if (getActivity() != null && !getActivity().isDestroyed() && !getActivity().isDestroyed()){
                    showTipDialog(getResources().getString(R.string.massge_shutdown));
                }
                autoDisconn = false;
                if (myBleService.isConnect()) {
                    myBleService.disconnect(address);
                    myBleService.setConnect(false);
                }
                mTvDeviceConnect.setText(connectErrStr);
                mIvBattery.setVisibility(View.GONE);
                mTvBattery.setText(getResources().getString(R.string.nopower));
                isUse = false;
                onEnd();
            } else if (mes.equals(Command.OPEN_WARM.replaceAll(" ", ""))) {
                ToastUtils.show("加热功能打开");
            } else if (mes.equals(Command.CLOSE_WARM.replaceAll(" ", ""))) {
                ToastUtils.show("加热功能关闭");
            }
        } else {

            // A status reply whose bytes 6 and 7 are both "00" makes the init sequence be written
            // again; level comes from bytes 4 and 5, and the remaining time from bytes 8 to 11
            // read as one hex number of seconds, so 00 00 03 84 gives 900 seconds, shown as 900000
            // ms.
            if (mes.startsWith("0F0F000D")) {
                String flag = data[6];
                if ("00".equals(data[7]) && "00".equals(flag)) {
                    if (!isDevice2) {
                        myBleService.sendComm(commands);
                    } else {
                        myBleService.send(Command.getCommand(MyApplication.selectId));
                    }
                }

                if (mes.startsWith("0F0F000D")) {
                    level = Command.getGear(data[4] + " " + data[5]);
                    mDialProgress.setProgress(level);
                    mTvLevel.setText(String.valueOf(level));

                    String status = data[6];
                    String time = data[8] + data[9] + data[10] + data[11];

                    Log.d("打印", "onDataRead:初始化时间 " + status + " -- " + PreferencesUtils.getLong("MASSAGER_PAUSE_TIME") + " --- " + Integer.parseInt(time, 16) * 1000);
                    countDownTextView.setValue(Integer.parseInt(time, 16) * 1000);
                    if ("00".equals(status)) {//0运行1暂停
                        countDownTextView.start();
                    } else {
                        countDownTextView.pause();
                    }

                    // Byte 7 picks the running program from the adapter's list: 01 selects
                    // position id 1, 08 selects id 10 and 07 selects id 8, and setData applies it.
                    String type = data[7];
                    if (SelectPositionAdapter.positionBeanList != null) {
                        for (PositionBean positionBean : SelectPositionAdapter.positionBeanList) {
                            Log.d("打印", "onDataRead: " + type + " -- " + positionBean.getId());
                            if ("01".equals(type)) {
                                if (positionBean.getId() == 1) {
                                    setData(positionBean);
                                    break;
                                }
                            } else if ("08".equals(type)) {
                                if (positionBean.getId() == 10) {
                                    setData(positionBean);
                                    break;
                                }
                            } else if ("07".equals(type)) {
                                if (positionBean.getId() == 8) {
                                    setData(positionBean);
                                    break;
                                }
                            }
                        }
                    }

                }
            }

            // Init is done for this reply: a device-initialized broadcast is sent, the watchdog
            // removed, RESUME written, a paused session resumed, and the countdown started with
            // the program length or the service default; saveLog then reports the session.
            Intent intent = new Intent();
            intent.setAction(".LeProxy.ACTION_DEVICE_INITED");
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            setClickEnable(true);
            handler.removeCallbacks(initRunnable);
            LogUtil.save("", "返回—初始化指令", mes);
            MyLogUtil.e("初始化完成");
            isInit = true;
            mIvStartUse.setVisibility(View.VISIBLE);
            mLlLevel.setVisibility(View.VISIBLE);
            mIvDisconnect.setVisibility(View.VISIBLE);
            if (mDevice != null) {
                mTvDeviceName.setText("设备名称:" + mDevice.getName());
            }
            ToastUtils.show(getResources().getString(R.string.massge_device_init_success));
            send(address, Command.RESUME, false);
            dismissProgressDialog();
            if (isPause) {
                MyLogUtil.e("电极脱落11111");
                setUse2Pause(true);
                isPause = false;
            }
            mLlLevel.setVisibility(View.VISIBLE);
            mIvStartUse.setVisibility(View.VISIBLE);

            if (time != -1) {
                countDownService.start((int) time);
            } else {
                countDownService.start();
            }
            saveLog();
        }
        // The first byte after the 0F0F0005 prefix is data[4]; it drives the on-screen countdown
        // only, not the countdown service.
        if (mes.startsWith("0F0F0005")) {
            if ("00".equals(data[4])) {//00运行,其余暂停
                countDownTextView.start();
            } else {
                countDownTextView.pause();
            }
        }

    }

    /**
     * Reports the session through the presenter only when a device was picked; the address is sent
     * without colons, and the city is -1 when no location is known.
     */
    private void saveLog() {
        if (mPresenter != null) {
            if (mDevice != null) {
                String cityId = "-1";
                if (MyApplication.myLocation != null) {
                    cityId = MyApplication.myLocation.getCitycode();
                }
                mPresenter.saveLog(category, nameFlag, refId,
                        mDevice.getAddress().replaceAll(":",""), mDevice.getName(), cityId);
            }

            if (isDiy) {
                mPresenter.diyAdd(diyId);
            }
        }
    }


    @Override
    public void onDisconnect() {
        mTvDeviceName.setText("设备未连接");
        if (!autoDisconn && isConnect) {
            countDownService.stop();
            isUse = false;
            onEnd();
        } else {
            if (autoDisconn) {
                if (isInit && !isTimeEnd) {
                    mTvDeviceConnect.setTextColor(getResources().getColor(R.color.red));
                    mTvDeviceConnect.setText(connectErrStr);
                    isAutoConnect = true;
                    mBluetoothAdapter.startLeScan(mLeScanCallback);
                    setClickEnable(false);
                    mLlStart.setClickable(false);
                    mTvStartUse.setClickable(false);
                }
            }
        }
    }

    /**
     * Set by the 65541 event; onConnect, onError, onDisconnect and the scan callback check it so
     * nothing reconnects after the program time is over.
     */
    private boolean isTimeEnd = false;
    /**
     * 停止使用
     */
    private Runnable initRunnable = new Runnable() {
        // Init watchdog: posted 20 seconds after CHECK and removed by init completion, by an ERROR
        // reply and in onDestroy; if it fires, the session ends.
        @Override
        public void run() {
            onEnd();

        }
    };

    @Override
    public void initState() {
        isPhoneBleClose = true;
        mLlStart.setClickable(true);
        mTvStartUse.setClickable(true);
        onEnd();
    }

    @Override
    public void autoConnect() {
        lastDevice = PreferencesUtils.getString("MASSAGER_LAST_DEVICE");
        myBleService.disconnect(address);
        isAutoConnect = true;
        startScan();
    }


    /**
     * 数据返回，发送下一条指令
     */
    @Override
    public void sendNext(String mes) {
        // Advances only when the reply equals the command at lastIndex, spaces removed: with
        // commands A, B and C, the echo of A writes B and lastIndex becomes 1, the echo of C
        // writes nothing, and any other reply is ignored.
        if (commands.size() > 0 && mes.equals(commands.get(lastIndex).replace(" ", ""))) {
            if (lastIndex < commands.size() - 1) {
                boolean send = send(address, commands.get(++lastIndex), false);
                LogUtil.save("", "发送初始化指令", commands.get(lastIndex) + "       " + send);
            }
        }
    }

    private boolean isLowPower = false;

    /**
     * The charge shown never goes up during a link: with lastPower 70 a reading of 85 is shown as
     * 70, while a reading of 50 lowers lastPower to 50. Readings of 80 and up, 60 to 79, and 31 to
     * 59 pick the three icons; 30 or less shows empty and sets isLowPower. An active session that
     * has not finished init then goes on to checkPower.
     */
    @Override
    public void showPower(int power) {
        if (getActivity() != null) {
            mTvBattery.setText(getResources().getString(R.string.battery_power));
            mIvBattery.setVisibility(View.VISIBLE);
        }
        if (isLowPower) {
            mIvBattery.setImageResource(R.mipmap.icon_battery_0);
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
                mIvBattery.setImageResource(R.mipmap.icon_battery_3);
            } else if (power >= 60) {
                mIvBattery.setImageResource(R.mipmap.icon_battery_2);
            } else if (power > 30) {
                mIvBattery.setImageResource(R.mipmap.icon_battery_1);
            } else {
                isLowPower = true;
                mIvBattery.setImageResource(R.mipmap.icon_battery_0);
            }
        }
        if (!isInit && isUse) {
            checkPower();
        }
    }

    /**
     * Lowest charge read on the current link; 0 means no reading yet, and onConnectDevice resets
     * it.
     */
    private int lastPower = 0;

    /**
     * Makes checkPower act once per session; onEnd clears it.
     */
    private boolean isCheckPower = false;

    /**
     * A known charge of 15 or less ends the session with a warning; otherwise the session is
     * marked connected and in use, the button shows pause, and the power check is sent to start
     * device init.
     */
    private void checkPower() {
        if (!isCheckPower) {
            if (lastPower != 0 && lastPower <= 15) {
                dismissProgressDialog();
                showTipDialog(getResources().getString(R.string.massge_power_little));
                stop();
            } else {
                isEnd = false;
                isPhoneBleClose = false;
                isConnect = true;
                isUse = true;
                setUse2Pause(true);
                initDevice(address);
                isCheckPower = true;
            }
        }
    }

    /**
     * Ends the session: the running flags are cleared and STOP sent. If the countdown service is
     * running, only the countdown is stopped here; otherwise every flag, the ramp, the battery and
     * status views and the level controls are reset.
     */
    private void onEnd() {
        MyLogUtil.e("结束");

        PreferencesUtils.putInt("MASSAGER_LAST_LEVEL", 0);
        MyApplication.setIsMassagaRun(false);
        MyApplication.setIsClickForUser(false);
        mLlStart.setClickable(true);
        mIvStartUse.setClickable(true);
        level = 0;
        PreferencesUtils.putInt("MASSAGER_LAST_LEVEL", 0);
        isAutoConnect = false;
        send(address, Command.STOP, false);
        if (countDownService != null && countDownService.isStart()) {
            countDownService.stop();
        } else {
            isCheckPower = false;
            isEnd = true;
            isPause = false;
            isAutoConnect = false;
            isUseVoice = false;
            isLowPower = false;
            if (!myBleService.isConnect()) {
                mIvBattery.setVisibility(View.GONE);
            }
            if (powerTimer != null) {
                powerTimer.cancel();
                powerTimer = null;
            }
            if (mTvDeviceConnect != null) {
                if (!myBleService.isConnect()) {
                    mTvDeviceConnect.setText(connectErrStr);
                }
                mTvLevel.setText("0");
                mDialProgress.setProgress(0);
                countDownTextView.setText("--:--");
                countDownTextView.stop();
            }
            if (!myBleService.isConnect()) {
                mTvBattery.setText(getResources().getString(R.string.nopower));
            }
            mIvDisconnect.setVisibility(View.GONE);
            isInit = false;
            isConnect = false;
            setUse2Pause(false);
            mIvStartUse.setVisibility(View.VISIBLE);
            mLlLevel.setVisibility(View.GONE);
            setClickEnable(false);
            isSendData = false;
        }
    }

    /**
     * Set when the affix reply starts init, so repeated affix replies before init do not start it
     * again; onEnd clears it.
     */
    private boolean isSendData = false;


    /**
     * The parameter shadows the isUse field, which here means a session exists. True shows the
     * pause look and, once initialized and not ended or restoring, ramps the intensity back up;
     * false shows the continue look and pauses the device and countdown. Without a session only
     * the start label is shown.
     */
    private void setUse2Pause(boolean isUse) {
        if (this.isUse) {
            if (isUse) {
                mTvStartUse.setText(tipsPause);
                mIvPlay.setImageResource(R.mipmap.ic_pause);
                mIvStartUse.setImageResource(R.mipmap.icon_pause);
                // After an electrode drop before init, the power check is sent again so init can
                // restart.
                if (!isInit && isDrop) {
                    send(address, Command.CHECK_POWER, false);
                }
                if (isInit && countDownService != null && !isEnd && !isFirst) {
                    resume();
                    countDownService.resume();
                    mLlLevel.setVisibility(View.VISIBLE);
                }
            } else {
                mTvStartUse.setText(continueStr);
                mIvPlay.setImageResource(R.mipmap.icon_start_use);
                mIvStartUse.setImageResource(R.mipmap.icon_play);
                if (countDownService != null && !isEnd && !isFirst) {
                    // The pause sequence runs on its own thread so the one-second wait between the
                    // level 0 write and the PAUSE write does not block the UI; the start controls
                    // are locked on the UI thread during that time.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mLlStart.setClickable(false);
                                    mIvStartUse.setClickable(false);
                                }
                            });
                            boolean send = send(address, Command.getWavePowerCommand(0), false);
                            LogUtil.save("", "发送暂停指令 --- 强度0",
                                    Command.getWavePowerCommand(0) + "       " + send);
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            send = send(address, Command.PAUSE, false);
                            LogUtil.save("", "发送暂停指令 --- 暂停", Command.PAUSE + "       " + send);
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mIvStartUse.setClickable(true);
                                    mLlStart.setClickable(true);
                                }
                            });
                        }
                    }).start();
                    // A ramp cut short keeps the level it had reached as the level to restore
                    // later.
                    if (powerTimer != null) {
                        powerTimer.cancel();
                        powerTimer = null;
                        level = nowLevel;
                        PreferencesUtils.putInt("MASSAGER_LAST_LEVEL", level);
                    }
                    countDownService.pause();
                    mDialProgress.setProgress(0);
                    mTvLevel.setText("0");
                    setClickEnable(false);
                    mLlLevel.setVisibility(View.GONE);
                    mIvStartUse.setVisibility(View.VISIBLE);
                }
            }
        } else {
            mTvStartUse.setText(startUse);
            mIvPlay.setImageResource(R.mipmap.icon_start_use);
            mIvStartUse.setImageResource(R.mipmap.icon_play);
        }
    }


    /**
     * Posts one tick and schedules itself again a second later; removing it from the handler is
     * the only way it stops.
     */
    private Runnable scanRunnable = new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(0);
            handler.postDelayed(this, 1000);
        }
    };
    /**
     * Non-null only while a resume ramp runs; the level handlers test it and cancel the ramp to
     * take over.
     */
    private CountDownTimer powerTimer;

    /**
     * Brings the intensity back up one step per second instead of jumping. Level 3 queues level 0,
     * RESUME, level 1, level 2 and level 3 (five entries) on a timer of 5030 ms. The first two
     * ticks show 0, and tick i shows i - 1 from then on; the plus and minus buttons come back at
     * tick 1. onFinish writes the target level again and clears the ramp.
     */
    private void resume() {
        powers.clear();
        if (level == 0) {
            send(address, Command.RESUME, false);
            setClickEnable(true);
        } else {
            powers.add(Command.getWavePowerCommand(0));
            powers.add(Command.RESUME);
            for (int i = 1; i <= level; i++) {
                powers.add(Command.getWavePowerCommand(i));
            }
            powerTimer = new CountDownTimer((powers.size() * 1000) + 30, 1000) {
                int i = 0;

                @Override
                public void onTick(long millisUntilFinished) {
                    MyLogUtil.e("强度    " + i + "      " + level + "       " + millisUntilFinished);
                    // Guards against a tick arriving after the queue is used up.
                    if (i >= powers.size()) {
                        return;
                    }
                    boolean send = send(address, powers.get(i), false);
                    LogUtil.save("", "继续指令---" + i, powers.get(i) + "       " + send);
                    LogUtil.savePower("强度", "强度", powers.get(i) + "       发送状态：" + send);
                    if (i <= 0) {
                        mDialProgress.setProgress(i);
                        mTvLevel.setText(i + "");
                        nowLevel = i;
                    } else {
                        if (i == 1) {
                            setClickEnable(true);
                        }
                        mDialProgress.setProgress(i - 1);
                        mTvLevel.setText((i - 1) + "");
                        nowLevel = i - 1;
                    }
                    i++;
                }

                @Override
                public void onFinish() {
                    MyLogUtil.e("powerTimer结束");
                    if (powers.size() == 2) {
                        send(address, Command.RESUME, false);
                        setClickEnable(true);
                    } else {
                        send(address, Command.getWavePowerCommand(level), false);
                        mDialProgress.setProgress(level);
                        mTvLevel.setText(level + "");
                    }
                    powers.clear();
                    powerTimer = null;
                }
            };
            powerTimer.start();
        }
    }

    /**
     * The address and flag are ignored; every write goes through the BLE service, and its result
     * is returned.
     */
    private boolean send(String address, String comm, boolean b) {
        return myBleService.send(comm);
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The red bag window registered its own receiver in initPopupWindow and must remove it
        // here.
        if (redBagPopupWindow != null) {
            redBagPopupWindow.unregisterReceiver(mContext);
        }

        // Stops the scan ticks, the init watchdog and the resume ramp, and unregisters and unbinds
        // everything set up in onCreate, so nothing calls back into the destroyed fragment.
        handler.removeCallbacks(scanRunnable);
        scanCount = 0;
        handler.removeCallbacks(initRunnable);
        if (powerTimer != null) {
            powerTimer.cancel();
            powerTimer = null;
        }
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceive);
        EventBusUtil.unRegister(this);
        MyApplication.getmContext().unbindService(bleConn);
        MyApplication.getmContext().unbindService(connection);
    }

    @Override
    public void setPresenter(MassagerContract.Presenter presenter) {
        // The presenter is also given to the BleConnectReceiver singleton.
        mPresenter = presenter;
        BleConnectReceiver.getInstance().setPresent(mPresenter);
    }

    private RedBagPopupWindow redBagPopupWindow;

    /**
     * Used only for reconnecting: names without "IM" are skipped, a match after the program time
     * stops the scan, and while isAutoConnect holds only the remembered address is connected.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {

            String name = device.getName();
            Log.e("onLeScan------", "  name " + name + "  getAddress  " + device.getAddress() + "    " + rssi + "    " + scanRecord);
            if (name != null && name.contains("IM")) {
                if (isTimeEnd) {
                    MyLogUtil.e("时间到");
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    return;
                }
                if (isAutoConnect) {
                    MyLogUtil.e("自动连接设备        " + isAutoConnect);
                    if (device.getAddress().equals(address)) {
                        MyLogUtil.e("开始自动连接设备");
                        onConnectDevice(device.getAddress());
                    }
                }
            }

        }
    };

    private void onConnectDevice(String address) {
        // A new link: the charge read from an earlier device no longer holds.
        lastPower = 0;
        // Marks the address true under its own preference key, the same key checkJihuo falls back
        // on when offline.
        PreferencesUtils.putBoolean(address, true);
        myBleService.connect(address);
    }

    /**
     * Asks the server whether the device is activated (address without colons): reply code 1
     * connects, other codes show the not-activated dialog, error -49 marks the address and shows
     * that dialog, and with no network it connects if the address's saved flag is true, which is
     * also the default.
     */
    private void checkJihuo(String address) {
        showProgressDialog("正在检测设备...");
        HttpService.getInstance().checkActivate(address.replaceAll(":", ""), new NetworkCallback() {
            @Override
            public void onResponse(Object response, ResponseCommonParamsBean responseParam) {
                dismissProgress();
                if (responseParam.getCode() == 1) {
                    PreferencesUtils.putBoolean(address, true);
                    showProgressDialog(getResources().getString(R.string.connecting));
                    myBleService.connect(address);
                } else {
                    showJiHuoDialog();
                }
            }

            @Override
            public void onErrorNetwork(String errorResponse) {
                dismissProgress();
                if (PreferencesUtils.getBoolean(address, true)) {
                    showProgressDialog(getResources().getString(R.string.connecting));
                    myBleService.connect(address);
                } else {
                    new AlertDialog.Builder(mContext).setTitle("提示")
                            .setMessage("该设备未激活或网络连接失败，请稍后使用！")
                            .setPositiveButton(getResources().getString(R.string.tips_sure), null).create().show();
                }
            }

            @Override
            public void onErrorResponse(ResponseCommonParamsBean errorParam) {
                dismissProgress();
                if (errorParam.getCode() == -49) {
                    PreferencesUtils.putBoolean(address, true);
                    showJiHuoDialog();
                } else {
                    ToastUtils.show(errorParam.getErrorStr());
                }
            }
        });
    }

    /**
     * Informational dialog with only a confirm button; it does not retry the connection.
     */
    public void showJiHuoDialog() {
        new AlertDialog.Builder(mContext).setTitle("提示")
                .setMessage("该设备未激活，请激活后使用！")
                .setPositiveButton(getResources().getString(R.string.tips_sure), null).create().show();
    }

}
