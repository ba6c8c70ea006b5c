/*
 * Drives a Bluetooth massager screen: it scans for devices, connects through a bound MyBleService,
 * runs a device handshake, then sends a chosen program's command list and strength levels while a
 * bound CountDownService times the session. Device traffic arrives as local broadcasts handled by
 * mReceive, which routes replies to onDataRead, connection results to onConnect and onDisconnect,
 * and battery reports to showPower; presenter callbacks such as onError, autoConnect and sendNext,
 * and EventBus events, also feed in. Shared boolean flags (isConnect, isInit, isUse, isPause,
 * autoDisconn, isAutoConnect, isTimeEnd and others) record the session phase and are read and
 * changed by many handlers, so the order of calls matters. Program choice, last level, last device
 * and timing are kept in preferences so a running session can be redrawn when the view or the
 * countdown service comes back. The single layout and the first double panel are updated side by
 * side from the same state.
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
import com.fendarel.ksdb.util.eventbus.ChangeDeviceEvent;
import com.fendarel.ksdb.util.eventbus.EventBusEvent;
import com.fendarel.ksdb.util.eventbus.EventBusUtil;
import com.fendarel.ksdb.util.thread.MassagerUseThread;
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

public class MassagerFragment5 extends BaseFragment implements MassagerContract.View {
    /**
     * Request code used when the program label opens ProgramActivity.
     */
    private int REQUEST_CODE=0x00001000;
    private int RESULT_CODE=0x00001001;
    private MassagerContract.Presenter mPresenter;

    private ImageView mIvDisconnectDouble;
    private View viewSingleContainer;
    private View viewDoubleContainer;
    private DoubleDeviceView doubleDeviceView1;
    private DoubleDeviceView doubleDeviceView2;
    private DoubleDeviceControlView doubleDeviceControlView1;
    private DoubleDeviceControlView doubleDeviceControlView2;
    private View recycleViewContainer;
    private View productPicContainer;
    private TextView tvTest;
    private Thread testThread;
    private RecyclerView recyclerView;
    private TextView tvProductPicName;
    private MassagerUseThread useThread;
    private int status;


    /**
     * Current strength, kept between 0 and 15 by the plus and minus handlers and the level events;
     * each change is saved as MASSAGER_LAST_LEVEL so a restored session can resend it.
     */
    private int level = 0;
    /**
     * 1 for a preset program and 2 for a DIY one, as set in onEvent; saveLog reports it together
     * with nameFlag and refId.
     */
    private int category = 0;
    private int nameFlag = 0;
    private int refId = 0;
    /**
     * Session length in seconds for CountDownService.start: -1 for presets, which makes the
     * service use its own default, otherwise the DIY segment minutes summed and multiplied by 60.
     */
    private float time = -1;

    private BluetoothAdapter mBluetoothAdapter;
    private List<ProgramBean.DataBean.BuweiBean> buweiBeanList=new ArrayList<>();
    private SelectPositionAdapter positionAdapter;
    /**
     * Labels read once from resources in onCreate; connectStr and connectErrStr mark the connected
     * and disconnected state in both the single layout and the first double panel.
     */
    private String connectStr;
    private String connectErrStr;
    private String tipsPause;
    private String startUse;
    private String continueStr;
    private String titleString;
    /**
     * MAC address of the linked device, taken from the CONNECT_SUCCESS broadcast; sends,
     * disconnects and the address match during automatic reconnect all use it.
     */
    private String address;
    private String useHelpUrl;
    /**
     * JSON text built by initJson for the offline fallback list.
     */
    private String json;

    private int controlNumber = 1;
    /**
     * Layout selector read by changeDeviceViewByDevicesType, which recognises the values 1 to 6.
     */
    private int devicesType = 1;



    /**
     * Device picked from the list or confirmed in the last-device dialog; its name is shown after
     * init and its address is reported by saveLog.
     */
    private MassagerDeviceListPopupWindow.Device mDevice;
    private RedBagPopupWindow redBagPopupWindow;

    private DialProgress2 mDialProgress;
    private ImageView mIvSub;
    private ImageView mIvPlus;
    private TextView mTvLevelName;
    private TextView mTvLevel;
    private ImageView mIvBattery;
    private TextView mTvBattery;
    private TextView mTvDeviceName;
    private ImageView mIvDisconnect;
    private MyBleService myBleService;
    private ImageView iv_use;
    private ImageView mIvStartUse;
    private TextView tv_symptoms;
    private LinearLayout mLlBatteryDeviceState;
    private LinearLayout mLlTime;
    private LinearLayout mLlLevel;
    private LinearLayout llNoProgram;
    private CountDownTextView countDownTextView;
    private LinearLayout mLlStart;
    private ImageView mIvPlay;
    private TextView mTvStartUse;
    private TextView tvProgram;
    private TextView mTvDeviceConnect;

    /**
     * Null until the CountDownService binding completes, since bindService delivers it
     * asynchronously; several callers check it for null for that reason.
     */
    private CountDownService countDownService;

    /**
     * Timeout counted in scanRunnable ticks, which are one second apart, so a scan is abandoned
     * after about 15 seconds.
     */
    private int SCAN_TIME=15;
    private int scanCount=0;

    /**
     * Message 0 is one scan tick; after SCAN_TIME ticks the scan is given up through scanTimeOut.
     * Example: the fifteenth tick brings scanCount to 15 and triggers the timeout.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==0){
                scanCount++;
                if(scanCount>=SCAN_TIME){
                    scanTimeOut();
                }
            }

        }
    };

    /**
     * Set when the attach reply matched only the Command.AFFIX2 form; it makes the init path send
     * Command.getCommand(MyApplication.selectId) instead of the program command list.
     */
    private boolean isDevice2=false;

    /**
     * Ends a scan that found nothing in time: stops the tick loop, both scan APIs and the device
     * list, then tells the user. Only when the scan was an automatic reconnect does it also drop
     * the session and return both layouts to the disconnected look.
     */
    private void scanTimeOut(){
        // Read by onError so a failed link after a timeout takes the reconnect-or-reset branch
        // even though init never completed.
        isScanTimeOut=true;
        handler.removeCallbacks(scanRunnable);
        scanCount=0;
        mBluetoothAdapter.cancelDiscovery();
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
        mDeviceListPopupWindow.dismiss();
        dismissProgressDialog();
        ToastUtils.show(MyApplication.getmContext().getResources().getString(R.string.not_found_massager));
        if(isAutoConnect) {
            MyLogUtil.e("未扫描到设备---> "+ isAutoConnect);
            isEnd=true;
            isPause=false;
            isAutoConnect=false;
            if(mTvDeviceConnect!=null){
                mTvDeviceConnect.setText(connectErrStr);
                mTvLevel.setText("0");
                mDialProgress.setProgress(0);
                countDownTextView.setText("--:--");
            }

            if(doubleDeviceView1.mTvDeviceConnect!=null){
                doubleDeviceView1.mTvDeviceConnect.setText(connectErrStr);
                doubleDeviceView1.mTvLevel.setText("0");
                doubleDeviceView1.countDownTextView.setText("--:--");
            }
            mIvDisconnect.setVisibility(View.GONE);
            mIvDisconnectDouble.setVisibility(View.GONE);
            isConnect=false;
            // isEnd was set just above, so even when isUse is still true this call only switches
            // the labels to continue and skips the pause commands.
            setUse2Pause(false);
            mIvStartUse.setVisibility(View.VISIBLE);
            mLlLevel.setVisibility(View.GONE);
            setClickEnable(false);
        }
    }


    /**
     * 扫描计时
     */
    private Runnable scanRunnable=new Runnable() {
        @Override
        public void run() {
            // Posts a tick and reschedules itself every second until removeCallbacks is called by
            // the timeout, a device pick, a list dismissal, event 65541 or onDestroy.
            handler.sendEmptyMessage(0);
            handler.postDelayed(this,1000);
        }
    };

    /**
     * Posted for 20 seconds when the handshake starts; unless the init reply or the error reply
     * cancels it first, the session is ended through onEnd.
     */
    private Runnable initRunnable=new Runnable() {
        @Override
        public void run() {
            onEnd();
        }
    };


    /**
     * 上一次使用过的方案
     */
    private String lastProgram;
    /**
     * 10001 when the saved program was DIY and 10002 when it was a preset, matching what
     * selectDiyProgram and setData store; restoring uses it to choose how to rebuild the command
     * list.
     */
    private int lastUse=0;
    private int lastId;
    /**
     * True until the first scan result prompt or the first start; while true, scan results are
     * only used to offer the previously used device.
     */
    private boolean isFirstOpen=true;

    /**
     * 上一次使用的设备
     */
    private String lastDevice;


    // 服务连接桥
    private ServiceConnection connection=new ServiceConnection() {
        // Restores a session that is still counting down when the fragment gets the service back:
        // it rebuilds commands and time from the saved program, reloads the level, copies the
        // pause state and saved remaining time, and redraws both layouts as connected. Nothing
        // happens unless the service has started and isConnect is already true.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            CountDownService.CountDownBinder countDownBinder= (CountDownService.CountDownBinder) service;

            countDownService=countDownBinder.getService();

            if(countDownService.isStart()){
                if(isConnect){
                    onProgramSelected(true);
                    tvProgram.setText(lastProgram);
                    //判断上一次的方案类型
                    if(lastUse==10001){
                        // DIY programs are rebuilt from the saved segment JSON, which also yields
                        // the total time; presets are rebuilt from their saved id.
                        String json=PreferencesUtils.getString("MASSAGER_LAST_IINFOS");
                        getCommByJson(json);
                        getTimeByJson(json);
                    }else if(lastUse==10002){
                        getCommById(lastId);
                    }

                    // isFirst stays true during the redraw so setUse2Pause below changes labels
                    // only and sends no resume or pause commands; it is cleared at the end.
                    isFirst=true;

                    level=PreferencesUtils.getInt("MASSAGER_LAST_LEVEL", 0);
                    isUse=true;
                    setClickEnable(true);
                    isPause=countDownService.isPause();

                    if(isPause){
                        countDownTextView.setValue(PreferencesUtils.getLong("MASSAGER_PAUSE_TIME"));
                        doubleDeviceView1.countDownTextView.setValue(PreferencesUtils.getLong("MASSAGER_PAUSE_TIME"));
                    }

                    mTvDeviceConnect.setText(connectStr);
                    doubleDeviceView1.mTvDeviceConnect.setText(connectStr);
                    mIvDisconnect.setVisibility(View.VISIBLE);
                    mIvDisconnectDouble.setVisibility(View.VISIBLE);
                    // Setting isCheckPower keeps the next battery report from rerunning the power
                    // check and handshake.
                    isCheckPower=true;
                    mLlLevel.setVisibility(View.VISIBLE);
                    mIvStartUse.setVisibility(View.VISIBLE);
                    isInit=true;
                    setUse2Pause(!isPause);

                    // Sends the restored level to the device and redraws the dial and labels.
                    onLevelChange();

                    isFirst=false;
                }

            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    private AlertDialog powerDialog;

    /**
     * Keeps the MyBleService reference; on the first opening it starts scanning at once so
     * mReceive can offer to reconnect the last used device.
     */
    private ServiceConnection bleConn = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            MyLogUtil.e("蓝牙service服务绑定");
            // 返回一个MyBleService对象
            myBleService = ((MyBleService.LocalBinder) service).getService();
            if(isFirstOpen) {
                startScan();
            }
        }
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Dispatches the local broadcasts registered in initFilter. CONNECT_SUCCESS has to arrive
     * before GATT_SERVICE_DISCOVERED, because only the former stores address, which onConnect then
     * uses.
     */
    BroadcastReceiver mReceive=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            switch (action){
                case "WRITE":
                    // A write echo equal to the last level command, spaces ignored, re-enables the
                    // plus and minus buttons that each level change disabled; any other echo
                    // leaves them disabled.
                    String result = intent.getStringExtra("WRITE");
                    result=result.replace(" ","");
                    MyLogUtil.e("-------------->>>>>  "+result);
                    if(lastLevelComm!=null){
                        if(result.equals(lastLevelComm.replace(" ",""))){
                            setClickEnable(true);
                        }
                    }
                    break;
                case "CONNECT_FAIL":
                    MyLogUtil.e("-----连接失败--------");
                    dismissProgressDialog();
                    onDisconnect();
                    break;
                case "CONNECT_SUCCESS":
                    MyLogUtil.e("-----连接成功--------");
                     address = intent.getStringExtra("CONNECT_SUCCESS");
                    break;
                case "TIME":
                    String time = intent.getStringExtra("TIME");
                    break;
                case "GATT_SERVICE_DISCOVERED":
                    onConnect(address);
                    break;
                case "DEVICE_SCAN":
                    // Devices are deduplicated by name rather than address, so two units with the
                    // same name appear once.
                    BluetoothDevice device = intent.getParcelableExtra("DEVICE_SCAN");
                    String name=device.getName();
                    // With these two application flags in this state, a scanned device is
                    // connected directly with no list or prompt.
                    if(MyApplication.isUseXiaomei()&&!MyApplication.isClickForUser()){
                        onConnectDevice(device.getAddress());
                        return;
                    }
                    for (MassagerDeviceListPopupWindow.Device d:devices) {
                        if(name.equals(d.getName())){
                            return;
                        }
                    }
                    String deviceAddress = device.getAddress();
                    // On the first open only the device whose address matches MASSAGER_LAST_DEVICE
                    // is acted on: the user is asked whether to reconnect, scanning stops and
                    // first-open mode ends. Any other device is ignored while isFirstOpen stays
                    // true.
                    if(isFirstOpen) {
                        String lastAddress = PreferencesUtils.getString("MASSAGER_LAST_DEVICE","");
                        if(lastAddress.equals(deviceAddress)){
                            AlertDialog dialog=new AlertDialog.Builder(mContext).setMessage("是否连接上次使用的设备"+name).setTitle("提示").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if(mDeviceListPopupWindow.isShowing()){
                                        mDeviceListPopupWindow.dismiss();
                                    }
                                    mDevice=new MassagerDeviceListPopupWindow.Device();
                                    mDevice.setAddress(deviceAddress);
                                    mDevice.setName(name);
                                    onConnectDevice(deviceAddress);
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    if(mDeviceListPopupWindow.isShowing()){
                                        mDeviceListPopupWindow.dismiss();
                                    }
                                }
                            }).create();
                            dialog.show();
                            myBleService.stopScan();
                            isFirstOpen=false;
                        }
                        return;
                    }
                    // Outside first-open mode the device joins the list, and the first result
                    // replaces the search progress dialog with the popup.
                    MassagerDeviceListPopupWindow.Device dev=new MassagerDeviceListPopupWindow.Device();
                    dev.setAddress(deviceAddress);
                    dev.setName(name);
                    devices.add(dev);
                    mDeviceListPopupWindow.setDeviceList(devices);
                    if(!mDeviceListPopupWindow.isShowing()){
                        dismissProgressDialog();
                        mDeviceListPopupWindow.showAtLocation(mRootView, Gravity.BOTTOM,0,0);
                    }
                    break;
                // Ends first-open mode and re-enables the three start controls so the user can try
                // again.
                case "SCAN_FAIL":
                    dismissProgressDialog();
                    isFirstOpen=false;
                    mLlStart.setClickable(true);
                    mTvStartUse.setClickable(true);
                    mIvStartUse.setClickable(true);
                    break;
                // Replies containing Command.POWER carry the charge in their last two hex digits,
                // for example a reply ending in 4B gives 75; all other replies go to onDataRead.
                case "NOTIFY":
                    String notify = intent.getStringExtra("NOTIFY");
                    if(notify.contains(Command.POWER)){
                        LogUtil.save("","返回—电量",notify);
                        MyLogUtil.e("返回的电量---->>>     "+notify);
                        String power=notify.substring(notify.length()-2,notify.length());
                        showPower(Integer.valueOf(power,16));
                    }else{
                        MyLogUtil.e("返回的数据---->>>     "+notify);
                        onDataRead(notify);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private List<MassagerDeviceListPopupWindow.Device> devices=new ArrayList<>();

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_massager_new;

    }

    @Override
    protected int getTitleStringId() {
        return R.string.massager_title;
    }


    @Override
    protected boolean lightTheme() {
        return false;
    }

    /**
     * Reads the title, control count and layout type from the arguments, caches labels, binds both
     * services and registers mReceive. The services are bound through the application context, so
     * onDestroy unbinds through that same context.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusUtil.register(MassagerFragment5.this);

        Bundle bundle = getArguments();
        titleString = bundle.getString("title", "水光熨斗");
        controlNumber = bundle.getInt("controlNumber", 1);
        devicesType = bundle.getInt("devices_type", 1);

        mBluetoothAdapter = ((BluetoothManager)  getActivity().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        connectStr= getActivity().getResources().getString(R.string.device_connect_nor);
        connectErrStr= getActivity().getResources().getString(R.string.device_connect_no);
        tipsPause = getActivity().getResources().getString(R.string.tips_pause);
        startUse = getActivity().getResources().getString(R.string.massager_start);
        continueStr=getActivity().getResources().getString(R.string.tips_continue);

        MyApplication.getmContext().bindService(new Intent(MyApplication.getmContext(), CountDownService.class), connection, Context.BIND_AUTO_CREATE);

        //绑定蓝牙service
        if( ServiceUtils.isServiceWork(MyApplication.getmContext(),"com.fendarel.ksdb.service.MyBleService")){
            MyApplication.getmContext().stopService(new Intent(MyApplication.getmContext(),MyBleService.class));
        }
        MyApplication.getmContext().bindService(new Intent(MyApplication.getmContext(),MyBleService.class), bleConn, Context.BIND_AUTO_CREATE);

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceive,initFilter());
    }

    /**
     * Loads the area list from the server, clearing the adapter first so stale entries don't show
     * during the request. On success the first entry is selected and the help URL kept; a token
     * error opens the country selection screen, and any other failure falls back to initLocal.
     */
    private void initData() {
        buweiBeanList.clear();
        positionAdapter.notifyDataSetChanged();
        HttpService.getInstance().getSite(String.valueOf(MyApplication.language),new NetworkCallback() {
            @Override
            public void onResponse(Object response, ResponseCommonParamsBean responseCommonParams) {
                dismissProgressDialog();
                String json=response.toString();
                MyLogUtil.e(json);
                // Each literal run of backslash-backslash-r-backslash-backslash-n in the raw text
                // becomes a real CRLF before Gson parses it.
                json=json.replace("\\\\r\\\\n","\r\n");
                ProgramBean.DataBean bean=new Gson().fromJson(json,ProgramBean.DataBean.class);


                buweiBeanList.addAll(bean.getBuwei());
                positionAdapter.notifyDataSetChanged();
                if(buweiBeanList.size()>0){
                    positionAdapter.onclick(buweiBeanList.get(0));
                }

                useHelpUrl=bean.getDetail();

            }

            @Override
            public void onErrorResponse(ResponseCommonParamsBean responseCommonParams) {
                MyLogUtil.e(responseCommonParams.getCode()+"   "+responseCommonParams.getErrorStr());
                dismissProgressDialog();
                if(responseCommonParams.getCode()==AppErrorEnums.APP_TOKEN_INVALID.getCode()){
                    Intent intent = new Intent(mContext, SelectCountryActivity.class);
                    startActivity(intent);
                }else {
                    initLocal();
                }
            }

            @Override
            public void onErrorNetwork(String error) {
                dismissProgressDialog();
                ToastUtils.show(getResources().getString(R.string.text_err_net));
                initLocal();
            }
        });
    }

    /**
     * Offline fallback: parses the three entries built by initJson and selects the first, the same
     * end state the server path reaches.
     */
    private void initLocal(){
        initJson();

        buweiBeanList.clear();
        Gson gson=new Gson();
        List<ProgramBean.DataBean.BuweiBean> list= gson.fromJson(json,new TypeToken<List<ProgramBean.DataBean.BuweiBean>>(){}.getType());
        buweiBeanList.addAll(list);

        positionAdapter.notifyDataSetChanged();
        if(buweiBeanList.size()>0){
            positionAdapter.onclick(buweiBeanList.get(0));
        }
    }

    /**
     * Names and symptom texts come from string resources, so the fallback list follows the app's
     * current locale; the other fields are fixed values.
     */
    private void initJson(){
        json="[{\n" +
                "\t\t\"id\": 91,\n" +
                "\t\t\"language\": \"1\",\n" +
                "\t\t\"name\": \""+getResources().getString(R.string.position_kangzhou)+"\",\n" +
                "\t\t\"nameFlag\": \"1\",\n" +
                "\t\t\"imgRes\": 2131230966,\n" +
                "\t\t\"symptoms\": \""+getResources().getString(R.string.symptoms_jing)+"\",\n" +
                "\t\t\"pasteimgRes\": 2131624021\n" +
                "\t}, {\n" +
                "\t\t\"id\": 92,\n" +
                "\t\t\"language\": \"1\",\n" +
                "\t\t\"name\": \""+getResources().getString(R.string.position_danban)+"\",\n" +
                "\t\t\"nameFlag\": \"10\",\n" +
                "\t\t\"imgRes\": 2131230862,\n" +
                "\t\t\"symptoms\": \""+getResources().getString(R.string.symptoms_huai)+"\",\n" +
                "\t\t\"pasteimgRes\": 2131623946\n" +
                "\t}, {\n" +
                "\t\t\"id\": 93,\n" +
                "\t\t\"language\": \"1\",\n" +
                "\t\t\"name\": \""+getResources().getString(R.string.position_kangshuai)+"\",\n" +
                "\t\t\"nameFlag\": \"8\",\n" +
                "\t\t\"imgRes\": 2131230965,\n" +
                "\t\t\"symptoms\": \""+getResources().getString(R.string.symptoms_xiaotui)+"\",\n" +
                "\t\t\"pasteimgRes\": 2131624018\n" +
                "\t}]";
    }
    /**
     * Starts a fresh BLE scan with an empty device list when nothing is linked; if the service
     * already reports a link, scanning is skipped and onConnect runs with the stored address.
     */
    private void startScan(){
        if(!myBleService.isConnect()) {
            devices.clear();
            myBleService.startLeScan();
        }else{
            onConnect(address);
        }
    }


    /**
     * Reports the program use after a completed init: address without colons, device name and city
     * code, or -1 when no location is known. The use record needs mDevice; DIY programs are also
     * reported by id. Nothing is sent without a presenter.
     */
    private void saveLog(){
        if(mPresenter!=null){
            if(mDevice!=null) {
                String city="-1";
                if(MyApplication.myLocation!=null){
                    city=MyApplication.myLocation.getCitycode();
                }
                mPresenter.saveLog(category, nameFlag, refId,mDevice.getAddress().replaceAll(":",""),mDevice.getName(), city);
            }

            if(isDiy){
                mPresenter.diyAdd(diyId);
            }


        }
    }

    /**
     * 检测设备是否已激活
     */
    private void checkJihuo(String address){
        // Asks the server about the address without colons. Code 1 stores true under the address
        // and connects; any other success code shows the dialog. Error -49 stores true and shows
        // the dialog; other errors show their text. On a network failure the stored flag decides,
        // and an address never stored counts as true, so it connects.
        showProgressDialog("正在检测设备...");
        HttpService.getInstance().checkActivate(address.replaceAll(":",""),new NetworkCallback() {
            @Override
            public void onResponse(Object response, ResponseCommonParamsBean responseCommonParams) {
                dismissProgress();
                if(responseCommonParams.getCode()==1){
                    PreferencesUtils.putBoolean(address,true);
                    showProgressDialog(getResources().getString(R.string.connecting));
                    myBleService.connect(address);
                }else{
                    showJiHuoDialog();
                }
            }

            @Override
            public void onErrorResponse(ResponseCommonParamsBean responseCommonParams) {
                dismissProgress();
                if(responseCommonParams.getCode()==-49){
                    PreferencesUtils.putBoolean(address,true);
                    showJiHuoDialog();
                }else{
                    ToastUtils.show(responseCommonParams.getErrorStr());
                }
            }

            @Override
            public void onErrorNetwork(String error) {
                dismissProgress();
                if(PreferencesUtils.getBoolean(address,true)){
                    showProgressDialog(getResources().getString(R.string.connecting));
                    myBleService.connect(address);
                }else{
                    new AlertDialog.Builder(mContext).setTitle("提示").setMessage("该设备未激活或网络连接失败，请稍后使用！").setPositiveButton(getResources().getString(R.string.tips_sure),null).create().show();
                }
            }
        });
    }

    public void showJiHuoDialog(){
        new AlertDialog.Builder(mContext).setTitle("提示").setMessage("该设备未激活，请激活后使用！").setPositiveButton(getResources().getString(R.string.tips_sure),null).create().show();
    }


    /**
     * Also hands the presenter to the shared BleConnectReceiver instance.
     */
    @Override
    public void setPresenter(MassagerContract.Presenter presenter) {
        mPresenter = presenter;

        BleConnectReceiver.getInstance().setPresent(mPresenter);

    }


    /**
     * Called through the view contract; setting isPhoneBleClose makes a later onError take the
     * full reset branch instead of only disabling the controls.
     */
    @Override
    public void initState() {
        isPhoneBleClose=true;

        mLlStart.setClickable(true);
        mTvStartUse.setClickable(true);

        onEnd();
    }

    /**
     * Binds views and installs click handling for both double panels, the area grid, the warm
     * switch and the program label, then builds the drop dialog and device popup before loading
     * the area list. changeDeviceViewByDevicesType runs before the other views are looked up, so
     * it may only touch the containers found above it.
     */
    @Override
    protected void initView(View rootView) {
        titleTv.setText(titleString);
        tvTest = rootView.findViewById(R.id.tv_test);
        rootView.findViewById(R.id.iv_title_back).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.tv_help).setVisibility(View.GONE);

        viewSingleContainer = rootView.findViewById(R.id.ll_single_container_view);
        viewDoubleContainer = rootView.findViewById(R.id.ll_double_container_view);
        doubleDeviceView1 = rootView.findViewById(R.id.double_device_1);
        doubleDeviceView2 = rootView.findViewById(R.id.double_device_2);
        doubleDeviceControlView1 = rootView.findViewById(R.id.double_device_control_1);
        doubleDeviceControlView2 = rootView.findViewById(R.id.double_device_control_2);
        recycleViewContainer = rootView.findViewById(R.id.ll_recyclerview);
        productPicContainer = rootView.findViewById(R.id.ll_product_pic);
        tvProductPicName = rootView.findViewById(R.id.tv_product_pic_name);
        mIvDisconnectDouble = rootView.findViewById(R.id.iv_disconnect_double);
        changeDeviceViewByDevicesType();
        // Both double panels share one level: minus stops at 0 and plus at 15. While the resume
        // ramp runs, the change starts from the level shown so far (nowLevel) and the ramp is
        // cancelled. Example: ramping toward 6 with 3 shown, minus gives 2.
        doubleDeviceControlView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //进行点击事件的判断
                switch (v.getId()) {
                    case R.id.iv_sub:
                        if (level <= 0) {
                            break;
                        }
                        if(powerTimer==null) {
                            level--;
                        }else{
                            level=nowLevel-1;
                            powers.clear();
                            powerTimer.cancel();
                            powerTimer=null;

                            if(level<0){
                                level=0;
                            }
                        }

                        // Only this panel's label is redrawn; the level is saved and sent, and the
                        // controls stay disabled until the WRITE echo of that command comes back.
                        doubleDeviceView1.mTvLevel.setText(level + "");
                        PreferencesUtils.putInt("MASSAGER_LAST_LEVEL", level);
                        sendLevel();
                        setClickEnable(false);
                        break;
                    case R.id.iv_plus:
                        if (level >= 15) {
                            break;
                        }
                        if(powerTimer==null) {
                            level++;
                        }else{
                            level=nowLevel+1;
                            powers.clear();
                            powerTimer.cancel();
                            powerTimer=null;
                        }


                        doubleDeviceView1.mTvLevel.setText(level + "");
                        PreferencesUtils.putInt("MASSAGER_LAST_LEVEL", level);
                        sendLevel();
                        setClickEnable(false);
                        break;
                    case R.id.iv_start_use:
                        startUse();
                        break;
                    default:
                        break;
                }
            }
        });

        // Same rules as the first panel, but the second panel's level label is the one redrawn.
        doubleDeviceControlView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //进行点击事件的判断
                switch (v.getId()) {
                    case R.id.iv_sub:
                        if (level <= 0) {
                            break;
                        }
                        if(powerTimer==null) {
                            level--;
                        }else{
                            level=nowLevel-1;
                            powers.clear();
                            powerTimer.cancel();
                            powerTimer=null;

                            if(level<0){
                                level=0;
                            }
                        }

                        doubleDeviceView2.mTvLevel.setText(level + "");
                        PreferencesUtils.putInt("MASSAGER_LAST_LEVEL", level);
                        sendLevel();
                        setClickEnable(false);
                        break;
                    case R.id.iv_plus:
                        if (level >= 15) {
                            break;
                        }
                        if(powerTimer==null) {
                            level++;
                        }else{
                            level=nowLevel+1;
                            powers.clear();
                            powerTimer.cancel();
                            powerTimer=null;
                        }


                        doubleDeviceView2.mTvLevel.setText(level + "");
                        PreferencesUtils.putInt("MASSAGER_LAST_LEVEL", level);
                        sendLevel();
                        setClickEnable(false);
                        break;
                    case R.id.iv_start_use:
                        startUse();
                        break;
                    default:
                        break;
                }
            }
        });

        recyclerView = rootView.findViewById(R.id.recyclerview);

        GridLayoutManager layoutManager1 = new GridLayoutManager(mContext, 3);
        recyclerView.setLayoutManager(layoutManager1);
        positionAdapter = new SelectPositionAdapter(buweiBeanList, mContext);
        recyclerView.setAdapter(positionAdapter);

        // Writes directly to the service; the device's echo of either command is turned into a
        // toast by onDataRead.
        Switch sw = rootView.findViewById(R.id.sw_warm);
        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    myBleService.send(Command.OPEN_WARM);
                } else {
                    myBleService.send(Command.CLOSE_WARM);
                }
            }
        });



        tvProgram = rootView.findViewById(R.id.tv_program);
        tv_symptoms = rootView.findViewById(R.id.tv_symptoms);

        // Sets MASSAGE_USE_4 before opening the program picker, as onClick does for each of its
        // views.
        tvProgram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PreferencesUtils.putBoolean("MASSAGE_USE_4",true);
                Intent intent=new Intent(mContext, ProgramActivity.class);
                mContext.startActivityForResult(intent,REQUEST_CODE);
            }
        });
        countDownTextView = rootView.findViewById(R.id.tv_countdown);
        mDialProgress = rootView.findViewById(R.id.dial_progress);
        mDialProgress.setDial(true);
        mTvLevelName = rootView.findViewById(R.id.tv_level_name);
        mTvLevel = rootView.findViewById(R.id.tv_level);
        mIvSub = rootView.findViewById(R.id.iv_sub);
        mIvPlus = rootView.findViewById(R.id.iv_plus);
        mIvBattery = rootView.findViewById(R.id.iv_battery);
        mTvBattery = rootView.findViewById(R.id.tv_power);
        mTvDeviceName = rootView.findViewById(R.id.tv_device_name);
        mIvDisconnect = rootView.findViewById(R.id.iv_disconnect);
        iv_use = rootView.findViewById(R.id.iv_use);
        mIvStartUse=rootView.findViewById(R.id.iv_start_use);
        mLlBatteryDeviceState = rootView.findViewById(R.id.ll_battery_device_state);
        mLlTime = rootView.findViewById(R.id.ll_time);
        mLlLevel = rootView.findViewById(R.id.ll_level);
        llNoProgram = rootView.findViewById(R.id.ll_no_program);
        mLlStart = rootView.findViewById(R.id.ll_start);
        mIvPlay = rootView.findViewById(R.id.iv_play);
        mTvStartUse = rootView.findViewById(R.id.tv_start_use);
        mTvDeviceConnect = rootView.findViewById(R.id.tv_device_connect);
        onProgramSelected(false);
        // Built once here and shown by onDataRead on a drop reply; stop and event 65568 dismiss
        // it.
        powerDialog=new AlertDialog.Builder(mContext).setTitle(getResources().getString(R.string.tips_title)).setMessage(getResources().getString(R.string.massge_device_drop)).setPositiveButton(getResources().getString(R.string.ok),null).create();


        initPopupWindow();


        View contactView = rootView.findViewById(R.id.iv_kefu);
        contactView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QQUtils.jumpQQ(mContext,"123456789");
            }
        });
        if(BuildConfig.isGoogle){
            contactView.setVisibility(View.GONE);
            rootView.findViewById(R.id.ll_ad).setVisibility(View.GONE);
        }


        // Runs last so positionAdapter exists before initData clears and fills the list.
        initData();
    }

    /**
     * Types 2, 4 and 5 show the double layout and 1, 3 and 6 the single one; 1, 2 and 6 show the
     * area grid, while 3, 4 and 5 show a product picture with its caption. Any other value leaves
     * the current visibility unchanged.
     */
    private void changeDeviceViewByDevicesType() {
        switch (devicesType) {
            case 1:
                viewDoubleContainer.setVisibility(View.GONE);
                viewSingleContainer.setVisibility(View.VISIBLE);
                recycleViewContainer.setVisibility(View.VISIBLE);
                recycleViewContainer.setBackgroundColor(Color.TRANSPARENT);
                productPicContainer.setVisibility(View.GONE);
                break;
            case 2:
                viewDoubleContainer.setVisibility(View.VISIBLE);
                viewSingleContainer.setVisibility(View.GONE);
                recycleViewContainer.setVisibility(View.VISIBLE);
                recycleViewContainer.setBackgroundColor(Color.parseColor("#FFFFFF"));

                productPicContainer.setVisibility(View.GONE);
                break;
            case 3:
                viewDoubleContainer.setVisibility(View.GONE);
                viewSingleContainer.setVisibility(View.VISIBLE);
                recycleViewContainer.setVisibility(View.GONE);
                recycleViewContainer.setBackgroundColor(Color.TRANSPARENT);
                productPicContainer.setVisibility(View.VISIBLE);
                tvProductPicName.setText("一代主机（兰花图）");
                break;
            case 4:
                viewDoubleContainer.setVisibility(View.VISIBLE);
                viewSingleContainer.setVisibility(View.GONE);
                recycleViewContainer.setVisibility(View.GONE);
                recycleViewContainer.setBackgroundColor(Color.parseColor("#FFFFFF"));

                productPicContainer.setVisibility(View.VISIBLE);
                tvProductPicName.setText("一代主机（兰花图）");
                break;
            case 5:
                viewDoubleContainer.setVisibility(View.VISIBLE);
                viewSingleContainer.setVisibility(View.GONE);
                recycleViewContainer.setVisibility(View.GONE);
                recycleViewContainer.setBackgroundColor(Color.parseColor("#FFFFFF"));
                productPicContainer.setVisibility(View.VISIBLE);
                tvProductPicName.setText("二代主机（芙蓉图）");
                break;
            case 6:
                viewDoubleContainer.setVisibility(View.GONE);
                viewSingleContainer.setVisibility(View.VISIBLE);
                recycleViewContainer.setVisibility(View.VISIBLE);
                recycleViewContainer.setBackgroundColor(Color.parseColor("#FFFFFF"));

                productPicContainer.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * With a program chosen, the battery row, level buttons and timer show and the no-program hint
     * hides; otherwise the reverse. The battery row is made INVISIBLE rather than GONE, so it
     * keeps its space in the layout.
     */
    private void onProgramSelected(boolean isSelected){

        if(isSelected){
            mLlBatteryDeviceState.setVisibility(View.VISIBLE);
            mIvSub.setVisibility(View.VISIBLE);
            mIvPlus.setVisibility(View.VISIBLE);
            mLlTime.setVisibility(View.VISIBLE);
            llNoProgram.setVisibility(View.GONE);

        }else{
            mLlBatteryDeviceState.setVisibility(View.INVISIBLE);
            mIvSub.setVisibility(View.GONE);
            mIvPlus.setVisibility(View.GONE);
            mLlTime.setVisibility(View.GONE);
            llNoProgram.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reloads the saved program; when the countdown service is bound and running and the device is
     * marked connected, the session is redrawn the way the service callback does it. Otherwise the
     * screen looks idle, with level controls hidden and start visible. The labels and dial are
     * drawn from level last, which is 0 unless the saved level was restored.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRootView.findViewById(R.id.ll_guide).setVisibility(View.GONE);
        lastProgram=PreferencesUtils.getString("MASSAGER_LAST_PROGRAM");
        lastId=PreferencesUtils.getInt("MASSAGER_LAST_ID");

        lastUse=PreferencesUtils.getInt("MASSAGER_LAST_USE");
        level=0;
        if(countDownService!=null&&countDownService.isStart()) {
            if(isConnect){
                Log.d("打印", "onViewCreated: "+lastProgram);
                tvProgram.setText(lastProgram);

                //判断上一次的方案类型
                if(lastUse==10001){
                     time=0;

                    String json=PreferencesUtils.getString("MASSAGER_LAST_IINFOS");
                    getCommByJson(json);
                    getTimeByJson(json);
                }else if(lastUse==10002){
                    getCommById(lastId);
                }

                level=PreferencesUtils.getInt("MASSAGER_LAST_LEVEL", 0);
                isUse=true;
                setClickEnable(true);
                isPause=countDownService.isPause();

                if(isPause){
                    countDownTextView.setValue(PreferencesUtils.getLong("MASSAGER_PAUSE_TIME"));
                    doubleDeviceView1.countDownTextView.setValue(PreferencesUtils.getLong("MASSAGER_PAUSE_TIME"));
                }

                mTvDeviceConnect.setText(connectStr);
                doubleDeviceView1.mTvDeviceConnect.setText(connectStr);
                mIvDisconnect.setVisibility(View.VISIBLE);
                mIvDisconnectDouble.setVisibility(View.VISIBLE);
                isCheckPower=true;
                mLlLevel.setVisibility(View.VISIBLE);
                mIvStartUse.setVisibility(View.VISIBLE);

                isInit=true;
                setUse2Pause(!isPause);
            }else{
                isUse=false;
                isCheckPower=false;
                setClickEnable(false);
                mLlLevel.setVisibility(View.GONE);
                mIvStartUse.setVisibility(View.VISIBLE);
            }
        }else{
            isUse=false;
            isCheckPower=false;
            setClickEnable(false);
            mLlLevel.setVisibility(View.GONE);
            mIvStartUse.setVisibility(View.VISIBLE);
        }


        // Cleared after the restore so later resume and pause calls send commands again.
        isFirst=false;
        mTvLevel.setText(level+"");
        doubleDeviceView1.mTvLevel.setText(level+"");
        mDialProgress.setProgress(level);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Without a program selection the host is finished and MainActivity opened.
        if(!isSelectProgram){
            startActivity(new Intent(mContext,MainActivity.class));
            getActivity().finish();
        }
        onProgramSelected(isSelectProgram);


        // A stored selection is applied only while no massage runs, so a pick cannot replace the
        // commands of a running session.
        if(!MyApplication.isMassagaRun()&&isSelectProgram){
            dealEvent();

        }

        initRolling();


    }

    /**
     * Fetches the rolling words list and hands it to the vertical ad view; failures leave the view
     * as it was.
     */
    private void initRolling() {
        VerticalADView rollingTextView = mRootView.findViewById(R.id.adview);


        HttpService.getInstance().getRollingWords(new NetworkCallback() {
            @Override
            public void onResponse(Object response, ResponseCommonParamsBean responseCommonParams) {
                MyLogUtil.e("initRolling\r\n"+response.toString());
                List<ADBean> list=new Gson().fromJson(response.toString(),new TypeToken<List<ADBean>>(){}.getType());

                rollingTextView.setList(list);
            }

            @Override
            public void onErrorResponse(ResponseCommonParamsBean responseCommonParams) {

            }

            @Override
            public void onErrorNetwork(String error) {

            }
        });
    }

    /**
     * Applies the selection stored by onEvent: DIY data goes to selectDiyProgram, while position
     * data, area data and event 65558 all go to selectDefaultProgram. The event stays stored, so
     * each later resume applies it again while no massage runs.
     */
    private void dealEvent(){
        if(selectEvent!=null){
            if(selectEvent.getData()!=null) {

                if(selectEvent.getData() instanceof DIYProgramBean) {
                    selectDiyProgram(selectEvent);
                }else if(selectEvent.getData() instanceof PositionBean&&selectEvent.getCode()!=65558) {
                    selectDefaultProgram(selectEvent);
                }
                else if(selectEvent.getData() instanceof ProgramBean.DataBean.BuweiBean) {
                    selectDefaultProgram(selectEvent);
                }
                else if(selectEvent.getCode()==65558){
                    selectDefaultProgram(selectEvent);
                }

            }

        }

    }

    private MassagerDeviceListPopupWindow mDeviceListPopupWindow;


    /**
     * Picking a device stops the searches, clears the scan timer and connects; dismissing the list
     * stops the searches as well.
     */
    private void initPopupWindow() {
        mDeviceListPopupWindow = new MassagerDeviceListPopupWindow(mContext);
        mDeviceListPopupWindow.setOnDeviceClickListener(new MassagerDeviceListPopupWindow.OnDeviceClickListener() {
            @Override
            public void onDeviceClick(MassagerDeviceListPopupWindow.Device device) {
                ClientManager.getClient().stopSearch();
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
                handler.removeCallbacks(scanRunnable);
                scanCount=0;
                mDevice=device;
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
                scanCount=0;
            }
        });




        // The red-bag popup is created only for languages 1 and 2; for other languages the contact
        // button and ad strip are hidden too.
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
     * 蓝牙连接监听
     */
    private IntentFilter initFilter() {
        // Only actions added here reach mReceive.
        IntentFilter filter = new IntentFilter();
        filter.addAction("DEVICE_SCAN");
        filter.addAction("CONNECT_SUCCESS");
        filter.addAction("GATT_SERVICE_DISCOVERED");
        filter.addAction("WRITE");
        filter.addAction("SCAN_FAIL");
        filter.addAction("NOTIFY");
        filter.addAction("TIME");

        filter.addAction("CONNECT_FAIL");

        return filter;
    }


    /**
     * 存放方案指令
     */
    private List<String> commands =new ArrayList<>();
    /**
     * Set once a link is up; while true, a lost link counts as a drop to reconnect rather than the
     * end of the session. stop, the shutdown reply and the time-end path clear it first.
     */
    private boolean autoDisconn=false;
    private boolean isSelectProgram=true;
    /**
     * Last program selection received through EventBus, applied by dealEvent.
     */
    private EventBusEvent selectEvent=null;
    private boolean isScanTimeOut=false;
    /**
     * Makes saveLog also report the DIY program id.
     */
    private boolean isDiy=false;


    /**
     * Toggles the single layout's plus and minus together with the first double panel.
     */
    private void setClickEnable(boolean isClickable){
        mIvPlus.setClickable(isClickable);
        mIvSub.setClickable(isClickable);
        doubleDeviceControlView1.setClickEnable(isClickable);
    }

    /**
     * ButterKnife-bound handler for the title bar, start, disconnect, level, help and red-bag
     * views; each click first sets MASSAGE_USE_4.
     */
    @OnClick({
            R.id.iv_title_back,
            R.id.ll_start,
            R.id.tv_select_mode,
            R.id.iv_disconnect_double,
            R.id.iv_sub,
            R.id.tv_help,
            R.id.iv_plus,
            R.id.tv_select_mode_double,
            R.id.iv_disconnect,
            R.id.iv_red_bag,
            R.id.tv_start_use,
            R.id.iv_start_use,
    })

    public void onClick(View view) {
        PreferencesUtils.putBoolean("MASSAGE_USE_4",true);
        switch (view.getId()) {
            case R.id.iv_title_back:
                ((MassagerActivity)mContext).onback();
                break;
            case R.id.tv_select_mode:
            case R.id.tv_select_mode_double:
                // Changing the device type is refused while a massage runs.
                if(MyApplication.isMassagaRun()) {
                    ToastUtils.show("请结束后再切换");
                }else{
                    Intent intent=new Intent(mContext, DevicesSelectActivity.class);
                    startActivity(intent);

                }

                break;
            // Both disconnect buttons ask first; confirming runs stop, which sends STOP and ends
            // the session.
            case R.id.iv_disconnect_double:
                AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                        .setCancelable(true)
                        .setTitle(getResources().getString(R.string.tips_title))
                        .setMessage(getResources().getString(R.string.disconnect_massage))
                        .setPositiveButton(getResources().getString(R.string.tips_sure), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                stop();

                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.cancel), null)
                        .create();
                alertDialog.show();
                break;
            case R.id.iv_disconnect:
                AlertDialog alertDialog2 = new AlertDialog.Builder(mContext)
                        .setCancelable(true)
                        .setTitle(getResources().getString(R.string.tips_title))
                        .setMessage(getResources().getString(R.string.disconnect_massage))
                        .setPositiveButton(getResources().getString(R.string.tips_sure), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                stop();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.cancel), null)
                        .create();
                alertDialog2.show();
                break;
            case R.id.ll_start:
                startUse();
                break;
            case R.id.tv_start_use:
                startUse();
                break;
            case R.id.iv_start_use:
                startUse();
                break;
            // Same level rules as the double panels, but the single layout goes through
            // onLevelChange, which also redraws the first double panel and sends the level.
            case R.id.iv_sub:
                if (level <= 0) {
                    break;
                }

                if(powerTimer==null) {
                    level--;
                }else{
                    level=nowLevel-1;
                    powers.clear();
                    powerTimer.cancel();
                    powerTimer=null;

                    if(level<0){
                        level=0;
                    }
                }

                mDialProgress.setProgress(level);
                mTvLevel.setText(level + "");
                PreferencesUtils.putInt("MASSAGER_LAST_LEVEL", level);
                onLevelChange();
                setClickEnable(false);
                break;
            case R.id.tv_help:
            {
                Intent intent=new Intent(mContext, MassagerHelpActivity.class);
                startActivity(intent);
            }

                break;
            case R.id.iv_plus:
                if (level >= 15) {
                    break;
                }
                if(powerTimer==null) {
                    level++;
                }else{
                    level=nowLevel+1;
                    powers.clear();
                    powerTimer.cancel();
                    powerTimer=null;
                }

                mDialProgress.setProgress(level);
                mTvLevel.setText(level + "");
                PreferencesUtils.putInt("MASSAGER_LAST_LEVEL", level);
                onLevelChange();
                setClickEnable(false);
                break;
            case R.id.iv_red_bag:
                initRedBagData();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the red-bag popup after the task list loads, and also on error code -43; other
     * failures show nothing.
     */
    private void initRedBagData() {
        HttpService.getInstance().getRedTaskList(new NetworkCallback() {
            @Override
            public void onResponse(Object response, ResponseCommonParamsBean responseCommonParams) {
                MyLogUtil.e(response.toString());
                if(redBagPopupWindow!=null){
                    redBagPopupWindow.initData();
                    redBagPopupWindow.showAtLocation((View) mRootView.findViewById(R.id.main), Gravity.CENTER,0,0);
                }
            }

            @Override
            public void onErrorResponse(ResponseCommonParamsBean responseCommonParams) {
                if(responseCommonParams.getCode()==-43){
                    if(redBagPopupWindow!=null){
                        redBagPopupWindow.initData();
                        redBagPopupWindow.showAtLocation((View) mRootView.findViewById(R.id.main), Gravity.CENTER,0,0);
                    }
                }else {
                    responseCommonParams.getCode();
                }
            }

            @Override
            public void onErrorNetwork(String error) {

            }
        });
    }

    /**
     * 开始使用或暂停/继续
     */
    private void startUse(){
        // While a session is in use this toggles pause: isPause still holds the old state when
        // passed, so a paused session resumes and a running one pauses. The text countdowns are
        // paused either way, and a 0F0F0005 reply with a running flag restarts them. Otherwise,
        // with a program chosen, it starts a device scan.
        Log.d("打印", "startUse: "+isConnect+" -- "+isUse);
        // Starting or toggling stops any running scan and ends first-open mode, so the last-device
        // prompt cannot appear afterwards.
        myBleService.stopScan();
        isFirstOpen=false;
        PreferencesUtils.putBoolean("MASSAGE_USE_4",true);
        mRootView.findViewById(R.id.ll_guide).setVisibility(View.GONE);
        isScanTimeOut=false;
        count=0;
        if(isUse){
            setUse2Pause(isPause);
            countDownTextView.pause();
            doubleDeviceView1.countDownTextView.pause();

            isPause=!isPause;
        }else{
            if(isSelectProgram){
                // The start controls are blocked for 300 ms to absorb repeated taps.
                mLlStart.setClickable(false);
                mTvStartUse.setClickable(false);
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
                },300);


                MyApplication.setIsClickForUser(true);
                        isTimeEnd=false;
                // A reconnect in progress skips the progress dialog; the flag is then cleared so
                // this scan counts as a manual one.
                if(!isAutoConnect) {
                    showProgressDialog(getResources().getString(R.string.seach_bluetooth));
                }
                isAutoConnect=false;
                startScan();

            }else{

                ToastUtils.show(getResources().getString(R.string.program_no_select));
            }
        }


    }

    /**
     * Sticky handler for program selections and session events. Selections are stored only while
     * no massage runs and applied later by dealEvent, except 65558, which applies at once and
     * starts the scan. 65561 pauses, 65568 resumes, 65569 and 65541 stop, 65542 sends raw data,
     * and 65559, 1048945 and 1048946 set the level.
     */
    @Subscribe(sticky = true,threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusEvent event) {


        // Any event, including level and stop events, marks a program as selected.
        isSelectProgram = true;

            if (event.getCode() == 65561) {
                if (!isPause) {
                    setUse2Pause(false);
                    isPause = true;
                }
            } else if (event.getCode() == 65568) {
                if(getActivity()!=null&&!getActivity().isDestroyed()&&!getActivity().isDestroyed()){
                    if(powerDialog.isShowing())
                    powerDialog.dismiss();
                }

                if (isPause) {
                    setUse2Pause(true);
                    isPause = false;
                }
            } else if (event.getCode() == 65569) {
                stop();
            } else if (event.getData() instanceof DIYProgramBean) {
                if(!MyApplication.isMassagaRun()){
                    category = 2;
                    Log.d("打印", "onEvent: 1111");
                    selectEvent=event;
                }else{
                    ToastUtils.show(getResources().getString(R.string.tips_select_other));
                }
            }else if (event.getData() instanceof PositionBean&&event.getCode()!=65558) {
                if(!MyApplication.isMassagaRun()) {
                    category = 1;
                    Log.d("打印", "onEvent1111: 2222");
                    selectEvent=event;
                }else{
                    ToastUtils.show(getResources().getString(R.string.tips_select_other));
                }
            }else if (event.getData() instanceof ProgramBean.DataBean.BuweiBean) {
            if(!MyApplication.isMassagaRun()) {
                category = 1;
                Log.d("打印", "onEvent: 3333");
                selectEvent=event;
            }else{
                ToastUtils.show(getResources().getString(R.string.tips_select_other));
            }
        }
        else if (event.getCode() == 65558) {
                if(!MyApplication.isMassagaRun()) {
                    mLlStart.setClickable(false);
                    mTvStartUse.setClickable(false);
                    mIvStartUse.setClickable(false);
                category = 1;
                    isScanTimeOut=false;
                    isTimeEnd=false;
                selectEvent=event;

                if(mDeviceListPopupWindow.isShowing()){
                    mDeviceListPopupWindow.dismiss();
                    ClientManager.getClient().stopSearch();
                }
                showProgressDialog(getResources().getString(R.string.seach_bluetooth));
                isUseVoice = true;
                    dealEvent();
                    startScan();

            }else{
                ToastUtils.show(getResources().getString(R.string.tips_select_other));
            }
        } else if (event.getCode() == 65540) {
            // Usage time accumulates across sessions. When the total reaches 950000 ms (about 15.8
            // minutes), it resets to 0 and the red-bag popup is notified. Counted once, at two
            // seconds left; the event carries the remaining milliseconds.
            if ((long) event.getData() / 1000 == 2) {
                long startTime = PreferencesUtils.getLong(TimeUtil.getStartTimeKey());
                long now = System.currentTimeMillis();
                // Example: a start stamp 600000 ms ago plus 400000 ms already stored gives
                // 1000000, past the limit, so the stored total restarts at 0.
                long usedTime = now - startTime + PreferencesUtils.getLong(TimeUtil.getUseTimeKey(), 0);
                if (usedTime >= 950000) {
                    PreferencesUtils.putLong(TimeUtil.getUseTimeKey(), 0);
                    if (redBagPopupWindow != null) {
                        redBagPopupWindow.onMassageComplete();
                    }
                } else {
                    PreferencesUtils.putLong(TimeUtil.getUseTimeKey(), usedTime);

                }
            }
        } else if (event.getCode() == 65541) {
            // Called when the session time runs out: scanning and the list end, isTimeEnd blocks
            // any reconnect, then the session stops.
            dismissProgressDialog();
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            handler.removeCallbacks(scanRunnable);
            scanCount=0;
            mDeviceListPopupWindow.dismiss();
            isTimeEnd=true;
            stop();
        } else if (event.getCode() == 65542) {
            // Forwards the event's string as a raw command.
            send(address,(String)event.getData(),true);
        } else if (event.getCode() == 65559) {
            // Level events are ignored while paused, so the pause state keeps control of the
            // level.
            if(isPause){
                return;
            }
            level=(int)event.getData();
            if(powerTimer!=null) {
                powers.clear();
                powerTimer.cancel();
                powerTimer=null;
            }
            onLevelChange();
            MyLogUtil.e("收到强度："+level);
        } else if (event.getCode() == 1048945) {
            if(isPause){
                return;
            }
            level=(int)event.getData();
            if(powerTimer!=null) {
                // With the ramp running, the step starts from the shown level instead of the event
                // value. Example: nowLevel 14 gives 16, capped to 15.
                level=nowLevel+2;

                powers.clear();
                powerTimer.cancel();
                powerTimer=null;
                if(level>15){
                    level=15;
                }

            }

            onLevelChange();
            MyLogUtil.e("收到强度："+level);
        } else if (event.getCode() == 1048946) {
            if(isPause){
                return;
            }
            level=(int)event.getData();
            if(powerTimer!=null) {
                // Example: nowLevel 1 gives -1, raised to 0.
                level=nowLevel-2;
                powers.clear();
                powerTimer.cancel();
                powerTimer=null;
                if(level<0){
                    level=0;
                }
            }
            onLevelChange();
            MyLogUtil.e("收到强度："+level);
        }

    }

    /**
     * Switches title and layout to another device type and reloads the area list for it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final ChangeDeviceEvent event) {
        titleTv.setText("" + event.getTitle());
        controlNumber = event.getControlNumber();
        devicesType = event.getDevicesType();
        changeDeviceViewByDevicesType();
        initData();


    }

    /**
     * Clearing autoDisconn before onDisconnect makes it take the ending branch instead of the
     * reconnect branch, provided isConnect is set.
     */
    private void stop(){
        if(getActivity()!=null&&!getActivity().isDestroyed()&&!getActivity().isDestroyed()) {
            if(powerDialog.isShowing())
                powerDialog.dismiss();
        }
        autoDisconn=false;
        send(address, Command.STOP,false);
        onDisconnect();
    }

    private int count=0;

    private int diyId;

    /**
     * Loads a DIY program: nameFlag from the bean's buwei value, commands from its segments, and
     * time as total minutes times 60. Example: segments of 5 and 10 minutes give 900 seconds.
     * Name, segments and type 10001 are saved so a restored session can rebuild it.
     */
    private void selectDiyProgram(EventBusEvent event){
        time=0;
        isDiy=true;
        DIYProgramBean bean=(DIYProgramBean)event.getData();
                diyId =bean.getId();
                nameFlag = Integer.parseInt(bean.getBuwei());
                refId=bean.getId();

            Log.d("打印", "selectDiyProgram: "+bean.getName()+" -- "+bean.getSymptoms());
            tvProgram.setText(bean.getName());
            tv_symptoms.setText(bean.getSymptoms());
            Glide.with(mContext).load(bean.getPasteimg()).into(iv_use);
            commands.clear();
            commands.addAll(Command.getDiyComm(bean.getInfos()));
            for (int i = 0; i < bean.getInfos().size(); i++) {
                time += bean.getInfos().get(i).getMin();
            }

            time = time * 60;
            PreferencesUtils.putString("MASSAGER_LAST_PROGRAM",bean.getName());
            PreferencesUtils.putString("MASSAGER_LAST_IINFOS",new Gson().toJson(bean.getInfos()));
            PreferencesUtils.putInt("MASSAGER_LAST_USE",10001);
    }

    /**
     * 选择默认方案
     * @param event
     */
    private void selectDefaultProgram(EventBusEvent event){
        setData((PositionBean)event.getData());
    }

    /**
     * Loads a preset: time -1 lets CountDownService use its default length, the commands come from
     * Command.getLocalComm for the bean id, and name, id and type 10002 are saved for restoring.
     */
    private void setData(PositionBean bean){
        time=-1;

        isDiy=false;
        nameFlag = bean.getId();
        refId=bean.getRefId();

        Log.d("打印", "selectDefaultProgram: "+bean.getName()+" -- "+bean.getSymptoms());
        tvProgram.setText(bean.getName());
        tv_symptoms.setText(bean.getSymptoms());
        commands.clear();
        commands.addAll(Command.getLocalComm( mContext, bean.getId()));

        PreferencesUtils.putString("MASSAGER_LAST_PROGRAM",bean.getName());
        PreferencesUtils.putInt("MASSAGER_LAST_ID",bean.getId());
        PreferencesUtils.putInt("MASSAGER_LAST_USE",10002);
    }

    /**
     * Rebuilds the DIY command list from saved segment JSON, replacing whatever list was loaded.
     */
    private void getCommByJson(String json){
       List<String> list= Command.getDiyCommByJson(json);
        commands.clear();
        commands.addAll(list);
    }

    /**
     * Same sum as selectDiyProgram, taken from the saved JSON; an empty list gives 0.
     */
    private void getTimeByJson(String json){
        time=0;
        Gson gson=new Gson();
        List<DIYProgramBean.Info> list=gson.fromJson(json,new TypeToken<List<DIYProgramBean.Info>>(){}.getType());

        for (int i = 0; i < list.size(); i++) {
            time += list.get(i).getMin();
        }

        time = time * 60;
    }

    private void getCommById(int id){
        commands.clear();
        List<String> lists=Command.getLocalComm( mContext, id);
        commands.addAll(lists);

    }

    private void enableClick(boolean isClickable){
        setClickEnable(isClickable);

    }

    /**
     * True while a reconnect is in progress; the scan callback only connects then, and onConnect
     * uses it to skip the handshake for an already initialised session.
     */
    private boolean isAutoConnect=false;
    /**
     * Handles a failed link. After init or a scan timeout, a session in use that dropped on its
     * own starts a reconnect scan limited to about 15 seconds; otherwise the session is reset,
     * unless autoDisconn is set and the phone's Bluetooth is not marked closed, where only the
     * controls are disabled. Before init and without a timeout a reconnect scan starts too.
     */
    @Override
    public void onError(String error) {
        MyLogUtil.e(TAG,"连接失败");


        if (isInit||isScanTimeOut) {
            if(isTimeEnd){
                // Once the session time has ended, no LE scan may keep running.
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            }
            if (isUse&&autoDisconn&&!isTimeEnd) {
              handler.post(scanRunnable);
              mTvDeviceConnect.setTextColor(getResources().getColor(R.color.red));
              mTvDeviceConnect.setText(connectErrStr);
              doubleDeviceView1.mTvDeviceConnect.setTextColor(getResources().getColor(R.color.red));
              doubleDeviceView1.mTvDeviceConnect.setText(connectErrStr);
              isAutoConnect=true;
              mBluetoothAdapter.startLeScan(mLeScanCallback);
            } else {
                dismissProgressDialog();
                if(autoDisconn&&!isPhoneBleClose){
                    enableClick(false);
                }else{
                    if(mTvDeviceConnect!=null) {
                        mTvDeviceConnect.setTextColor(getResources().getColor(R.color.red));

                        // An empty message falls back to the generic disconnected label.
                        if(TextUtils.isEmpty(error)){
                            mTvDeviceConnect.setText(connectErrStr);
                        }else{
                            mTvDeviceConnect.setText(error);
                        }
                        mTvLevel.setText("0");
                        mDialProgress.setProgress(0);
                        mTvBattery.setText(getResources().getString(R.string.nopower));
                    }
                    if(doubleDeviceView1!=null&&doubleDeviceView1.mTvDeviceConnect!=null){
                        doubleDeviceView1.mTvDeviceConnect.setTextColor(getResources().getColor(R.color.red));
                        if(TextUtils.isEmpty(error)){
                            doubleDeviceView1.mTvDeviceConnect.setText(connectErrStr);
                        }else{
                            doubleDeviceView1.mTvDeviceConnect.setText(error);
                        }

                        doubleDeviceView1.mTvLevel.setText("0");
                        mTvBattery.setText(getResources().getString(R.string.nopower));
                    }
                    isConnect=false;
                    isAutoConnect=false;
                    isInit = false;
                    isUse = false;
                    setUse2Pause(false);
                    countDownService.stop();

                    mIvDisconnect.setVisibility(View.GONE);
                    mIvDisconnectDouble.setVisibility(View.GONE);
                    mIvStartUse.setVisibility(View.VISIBLE);
                    mLlLevel.setVisibility(View.GONE);
                    setClickEnable(false);
                }

            }
        }else{
            handler.post(scanRunnable);
            mTvDeviceConnect.setTextColor(getResources().getColor(R.color.red));
            doubleDeviceView1.mTvDeviceConnect.setTextColor(getResources().getColor(R.color.red));
        isAutoConnect=true;
        mBluetoothAdapter.startLeScan(mLeScanCallback);}
    }




    /**
     * Drops the current link and rescans with isAutoConnect set; startScan then either scans or,
     * if the service still reports a link, goes straight to onConnect.
     */
    @Override
    public void autoConnect() {

        lastDevice=PreferencesUtils.getString("MASSAGER_LAST_DEVICE");

        myBleService.disconnect(address);
        isAutoConnect=true;

        startScan();



    }

    /**
     * Steps through the program commands one echo at a time: when code matches commands[lastIndex]
     * without spaces, the next one is sent. Example: with A, B, C and lastIndex 0, the echo of A
     * sends B and moves to 1; the echo of C sends nothing. initDevice and the error reply reset
     * lastIndex to 0.
     */
    @Override
    public void sendNext(String code){
        if(commands.size()>0) {
            if (code.equals(commands.get(lastIndex).replace(" ", ""))) {
                if(lastIndex<commands.size()-1) {
                    boolean flag = send(address, commands.get(++lastIndex),false);
                    LogUtil.save("", "发送初始化指令", commands.get(lastIndex)+"       "+flag);
                }
            }
        }
    }

    private int lastIndex=0;

    /**
     * Shows a charge that can only fall: a report above the last value is replaced by it. Example:
     * after 70, a report of 75 shows as 70, while 50 becomes the new last value. 80 or more is
     * three bars, 60 to 79 two, 31 to 59 one, 30 or less empty and sets isLowPower, which keeps
     * the icon empty until onEnd clears it.
     */
    @Override
    public void showPower(int power) {
        if(getActivity()!=null) {
            mTvBattery.setText(getResources().getString(R.string.battery_power));
            mIvBattery.setVisibility(View.VISIBLE);
        }

        if(isLowPower){
            mIvBattery.setImageResource(R.mipmap.icon_battery_0);
        }else {
            if (lastPower != 0) {
                if (lastPower < power) {
                    power=lastPower;
                }else{
                    lastPower=power;
                }
            }else{
                lastPower=power;
            }

            if (power >= 80) {
                mIvBattery.setImageResource(R.mipmap.icon_battery_3);

            } else if (power >= 60) {
                mIvBattery.setImageResource(R.mipmap.icon_battery_2);

            } else if (power <= 30) {
                isLowPower=true;
                mIvBattery.setImageResource(R.mipmap.icon_battery_0);


            } else {
                mIvBattery.setImageResource(R.mipmap.icon_battery_1);

            }
        }

        // A charge report for a session in use but not yet initialised runs the power check and
        // handshake.
        if(!isInit&&isUse){
            checkPower();
        }




    }

    private boolean isLowPower=false;
    private int powerIndex=0;
    /**
     * Lowest charge seen on this link, 0 meaning none yet; onConnect and checkPower refuse to
     * start when it is low.
     */
    private int lastPower=0;

    /**
     * Set once the power check has passed, so later battery reports don't restart the handshake;
     * onEnd clears it.
     */
    private boolean isCheckPower=false;
    /**
     * True while a session is being restored, so setUse2Pause changes labels only and sends no
     * commands.
     */
    private boolean isFirst=true;
    private boolean isUseVoice=false;

    /**
     * Runs once per connection: a known charge of 15 or less shows a tip and stops; otherwise the
     * session is marked connected and in use, the running label is shown, and initDevice sends
     * CHECK_POWER to begin the handshake.
     */
    private void checkPower() {
        if(!isCheckPower){
            if(lastPower!=0&&lastPower<=15){
                dismissProgressDialog();
                showTipDialog(getResources().getString(R.string.massge_power_little));
                stop();
            }else{
                isEnd=false;
                isPhoneBleClose=false;
                isConnect=true;
                isUse=true;
                setUse2Pause(true);
                initDevice(address);
                isCheckPower=true;
            }
        }

    }

    private boolean isPause=false;
    /**
     * Ends the session: level 0 saved, the massage-running and user-click flags cleared, STOP
     * sent. If the countdown service is still running, only the service is stopped here and the
     * flag and view reset in the else branch is skipped.
     */
    private void onEnd() {
        MyLogUtil.e("结束");
        PreferencesUtils.putInt("MASSAGER_LAST_LEVEL", 0);
        MyApplication.setIsMassagaRun(false);
        MyApplication.setIsClickForUser(false);
        mLlStart.setClickable(true);
        mIvStartUse.setClickable(true);
        level=0;
        PreferencesUtils.putInt("MASSAGER_LAST_LEVEL", 0);

        isAutoConnect=false;

        send(address,Command.STOP,false);
        if(countDownService!=null&&countDownService.isStart()) {
            countDownService.stop();
        }else{
            isCheckPower=false;
            isEnd = true;
            isPause = false;
            isAutoConnect=false;
            isUseVoice=false;
            isLowPower=false;
            // Battery and connection labels are cleared only when the BLE link is really gone, so
            // a linked but idle device keeps showing its state.
            if(!myBleService.isConnect()){
                mIvBattery.setVisibility(View.GONE);
            }
            if(powerTimer!=null) {
                powerTimer.cancel();
                powerTimer=null;
            }
            if (mTvDeviceConnect != null) {
                if(!myBleService.isConnect()) {
                    mTvDeviceConnect.setText(connectErrStr);
                }
                mTvLevel.setText("0");
                mDialProgress.setProgress(0);
                countDownTextView.setText("--:--");
                countDownTextView.stop();
                doubleDeviceView1.countDownTextView.stop();
            }
            if(doubleDeviceView1!=null&&doubleDeviceView1.mTvDeviceConnect!=null){
                if(!myBleService.isConnect()) {
                    doubleDeviceView1.mTvDeviceConnect.setText(connectErrStr);
                }
                doubleDeviceView1.mTvLevel.setText("0");
                doubleDeviceView1.countDownTextView.setText("--:--");
                doubleDeviceView1.countDownTextView.stop();
            }

            if(!myBleService.isConnect()){
                mTvBattery.setText(getResources().getString(R.string.nopower));
            }


            mIvDisconnect.setVisibility(View.GONE);
            mIvDisconnectDouble.setVisibility(View.GONE);

            isInit = false;
            isConnect=false;
            setUse2Pause(false);
            mIvStartUse.setVisibility(View.VISIBLE);
            mLlLevel.setVisibility(View.GONE);
            setClickEnable(false);
            // Lets the next attach reply start a new handshake.
            isSendData=false;
        }


    }



    /**
     * Set when the handshake completes; many branches use it to tell a running session from a
     * fresh connection.
     */
    private boolean isInit =false;
    /**
     * True from the power check until the session ends; setUse2Pause only shows pause or continue
     * while it is set.
     */
    private boolean isUse=false;
    private boolean isConnect=false;
    private boolean isEnd=false;



    /**
     * The parameter shadows the field: it asks for the running look (true) or the paused look
     * (false), while this.isUse decides whether a session exists at all. Without a session only
     * the start label shows. Going to running sends CHECK_POWER after a drop in an uninitialised
     * session, or, for an initialised one, starts the resume ramp and resumes the countdown.
     */
    private void setUse2Pause(boolean isUse) {
        if(this.isUse){
            if(isUse){
                mTvStartUse.setText(tipsPause);
                mIvPlay.setImageResource(R.mipmap.ic_pause);
                mIvStartUse.setImageResource(R.mipmap.icon_pause);
                if(!isInit&&isDrop){
                    send(address,Command.CHECK_POWER,false);
                }else if(isInit&&countDownService!=null&&!isEnd&&!isFirst){

                    resume();

                    countDownService.resume();
                    mLlLevel.setVisibility(View.VISIBLE);
                }
            }else{
                mTvStartUse.setText(continueStr);
                mIvPlay.setImageResource(R.mipmap.icon_start_use);
                mIvStartUse.setImageResource(R.mipmap.icon_play);
                // The pause commands are skipped while the session is ending or being restored;
                // they run on a worker thread so the one-second wait doesn't block the UI thread.
                if(countDownService!=null&&!isEnd&&!isFirst){
                    // 先把强度降到0，一秒后再发送暂停指令
                    new Thread(){
                        @Override
                        public void run() {
                            // View changes are posted to the UI thread because this code runs on
                            // the worker thread.
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mLlStart.setClickable(false);
                                    mIvStartUse.setClickable(false);
                                }
                            });
                            boolean flag=send(address,Command.getWavePowerCommand(0),false);
                            LogUtil.save("", "发送暂停指令 --- 强度0",  Command.getWavePowerCommand(0)+"       "+flag);

                            try {
                                sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }


                            boolean flag2=send(address,Command.PAUSE,false);
                            LogUtil.save("", "发送暂停指令 --- 暂停",  Command.PAUSE+"       "+flag2);
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mIvStartUse.setClickable(true);
                                    mLlStart.setClickable(true);
                                }
                            });
                        }
                    }.start();

                    // A ramp cut short keeps the level reached so far as the saved level, so the
                    // next resume climbs back only that far. Example: ramping to 6 and pausing at
                    // 3 saves 3.
                    if(powerTimer!=null){
                        powerTimer.cancel();
                        powerTimer=null;
                        level=nowLevel;
                        PreferencesUtils.putInt("MASSAGER_LAST_LEVEL",level);
                    }
                    countDownService.pause();

                    mDialProgress.setProgress(0);
                    mTvLevel.setText("0");
                    doubleDeviceView1.mTvLevel.setText("0");
                    setClickEnable(false);
                    mLlLevel.setVisibility(View.GONE);
                    mIvStartUse.setVisibility(View.VISIBLE);
                }
            }

        }else{
            mTvStartUse.setText(startUse);
            mIvPlay.setImageResource(R.mipmap.icon_start_use);
            mIvStartUse.setImageResource(R.mipmap.icon_play);
        }
    }

    /**
     * Non-null only while a resume ramp runs; the level buttons and level events check it to
     * cancel the ramp and continue from nowLevel.
     */
    private CountDownTimer powerTimer;
    /**
     * Level the ramp has shown so far.
     */
    private int nowLevel =0;
    private List<String> powers =new ArrayList<>();

    /**
     * 继续时每秒发送一条指令，把强度从0逐级升回原来的强度
     */
    private void resume(){
        // At level 0 only RESUME is sent. Otherwise the queue is strength 0, RESUME, then
        // strengths 1 up to level, one per timer tick. Example: level 3 queues five commands and a
        // 5030 ms timer.
        powers.clear();
        if(level ==0){
            send(address,Command.RESUME,false);
            setClickEnable(true);
        }else {
            powers.add(Command.getWavePowerCommand(0));
            powers.add(Command.RESUME);
            for (int i = 1; i <= level; i++) {
                powers.add(Command.getWavePowerCommand(i));
            }


            // Sized at one second per queued command plus 30 ms; a tick past the end of the queue
            // returns without sending.
            long time=powers.size() * 1000+30;

            powerTimer=new CountDownTimer(time, 1000) {

                int index = 0;
                @Override
                public void onTick(long millisUntilFinished) {
                    MyLogUtil.e("强度    "+index+"      "+ level +"       "+millisUntilFinished);
                    if(index>= powers.size()){
                        return;
                    }
                    boolean flag = send(address, powers.get(index), false);
                    LogUtil.save("", "继续指令---"+index,  powers.get(index)+"       "+flag);
                    LogUtil.savePower("强度","强度",  powers.get(index)+"       发送状态："+flag);

                    // The shown level lags the index by one because RESUME takes slot 1: index 0
                    // shows 0, index 1 shows 0 and re-enables the buttons, index 2 shows 1.
                    // Example: for level 3, index 4 shows 3.
                    if(index<=0){
                        mDialProgress.setProgress(index);
                        mTvLevel.setText(""+index);
                        doubleDeviceView1.mTvLevel.setText(""+index);
                        nowLevel =index;
                    }else{
                        if(index==1){
                            setClickEnable(true);
                        }
                        mDialProgress.setProgress(index-1);
                        mTvLevel.setText(""+(index-1));
                        doubleDeviceView1.mTvLevel.setText(""+(index-1));
                        nowLevel =index-1;
                    }
                    index++;
                }

                @Override
                public void onFinish() {
                    MyLogUtil.e("powerTimer结束");
                    // Otherwise the final strength is sent once more and drawn, so the device and
                    // labels end on the saved level.
                    if( powers.size()==2){
                        send(address,Command.RESUME,false);
                        setClickEnable(true);
                    }else {
                        send(address, Command.getWavePowerCommand(level), false);
                        mDialProgress.setProgress(level);
                        mTvLevel.setText("" + level);
                        doubleDeviceView1.mTvLevel.setText("" +  level);
                    }
                    powers.clear();
                    powerTimer=null;
                }
            }.start();
        }

    }

    /**
     * Restarts the command index and sends CHECK_POWER; the device's replies then drive the
     * handshake in onDataRead.
     */
    private void initDevice(String address) {
        lastIndex=0;
        send(address,Command.CHECK_POWER,false);

        LogUtil.save("", "发送电极检测指令", Command.CHECK_POWER);
    }

    /**
     * Returns what myBleService.send reports for the data, which callers log next to the command.
     */
    private boolean send(String address, String data, boolean flag){
        return myBleService.send(data);
    }


    /**
     * Last strength command sent; its WRITE echo re-enables the level buttons.
     */
    private String lastLevelComm;

    private void sendLevel(){
        lastLevelComm=Command.getWavePowerCommand(level);
        send(address,lastLevelComm,false);

        LogUtil.save("", "发送强度指令", lastLevelComm);
    }

    /**
     * Redraws the dial and both level labels, saves the level and sends it.
     */
    private void onLevelChange(){
        mDialProgress.setProgress(level);
        mTvLevel.setText(""+level);
            doubleDeviceView1.mTvLevel.setText("" +  level);

        PreferencesUtils.putInt("MASSAGER_LAST_LEVEL",level);
        sendLevel();
    }

    /**
     * Set when an attach reply has started the handshake, so further attach replies before init
     * don't restart it.
     */
    private boolean isSendData=false;

    private void onConnectDevice(String address){
        // A new link: the charge read from an earlier device no longer holds.
        lastPower=0;
        // Marks the address the same way checkJihuo does on success.
        PreferencesUtils.putBoolean(address,true);
        myBleService.connect(address);
    }

    /**
     * Called once the GATT services are found. A time-ended session disconnects at once. An
     * automatic reconnect to an initialised session only restores the connected look and controls,
     * with no new handshake. Otherwise the level resets, the address is saved as the last device,
     * and a known charge under 15 stops the session while anything else goes on to checkPower.
     */
    @Override
    public void onConnect(String address) {
        MyApplication.setIsMassagaRun(true);
        mLlStart.setClickable(true);
        mTvStartUse.setClickable(true);
        dismissProgressDialog();

        if(isTimeEnd){
            autoDisconn=false;
            myBleService.disconnect(address);
            return;
        }

        // From here on a lost link counts as a drop to reconnect.
        if(!autoDisconn) {
            autoDisconn = true;
        }

        if(isAutoConnect){
            if(isInit){
                mTvDeviceConnect.setTextColor(getResources().getColor(R.color.black));
                mTvDeviceConnect.setText(connectStr);
                doubleDeviceView1.mTvDeviceConnect.setTextColor(getResources().getColor(R.color.black));
                doubleDeviceView1.mTvDeviceConnect.setText(connectStr);

                mTvBattery.setText(getResources().getString(R.string.battery_power));
                enableClick(true);

                mIvDisconnect.setVisibility(View.VISIBLE);
                mIvDisconnectDouble.setVisibility(View.VISIBLE);
                isAutoConnect=false;
                return;
            }
        }


        if(!isAutoConnect) {
            mTvLevel.setText("0");
            doubleDeviceView1.mTvLevel.setText("0");
            mDialProgress.setProgress(0);
        }

        level=0;
        PreferencesUtils.putInt("MASSAGER_LAST_LEVEL", 0);
        PreferencesUtils.putString("MASSAGER_LAST_DEVICE",address);
        if(isInit) {
            mIvStartUse.setVisibility(View.VISIBLE);
            mLlLevel.setVisibility(View.VISIBLE);
            mIvDisconnect.setVisibility(View.VISIBLE);
            mIvDisconnectDouble.setVisibility(View.VISIBLE);
        }
        MyLogUtil.e(TAG,"连接成功");
        mTvDeviceConnect.setTextColor(getActivity().getResources().getColor(R.color.black));
        mTvDeviceConnect.setText(connectStr);
        doubleDeviceView1.mTvDeviceConnect.setTextColor(getActivity().getResources().getColor(R.color.black));
        doubleDeviceView1.mTvDeviceConnect.setText(connectStr);

        dismissProgressDialog();
        showProgressDialog(getResources().getString(R.string.massge_device_init));

        // lastPower is 0 after onConnectDevice, so this only applies when a charge is already
        // known for the link, such as when startScan found the device still linked.
        if(lastPower!=0&&lastPower<15) {
            dismissProgressDialog();
            showTipDialog(getResources().getString(R.string.massge_power_little));
            stop();
        }else{
            checkPower();
        }
    }

    private boolean isDrop = false;

    /**
     * Interprets device replies, matching on the text without spaces but reading fields from the
     * space-separated tokens. The init reply (containing 0F0F000B, equal to the last program
     * command, or starting with 0F0F000D) completes the handshake; other branches handle drop,
     * attach, low power, error, shutdown and warm echoes.
     */
    @Override
    public void onDataRead(final String cmd) {

        Log.d("打印","onDataRead: "+cmd);

        String data=cmd;
        String[] cmds=data.split(" ");

        data=data.replace(" ","").trim();


        mLlStart.setClickable(true);
        mTvStartUse.setClickable(true);

        if(data.contains("0F0F000B")||(commands.size()>0&&data.equals(commands.get(commands.size()-1).replace(" ","")))||data.startsWith("0F0F000D")){

            if(data.startsWith("0F0F000D")){

                // When tokens 6 and 7 are both 00, the program is sent: the whole command list, or
                // the single selectId command for the second device form.
                if("00".equals(cmds[7])&&"00".equals(cmds[6])){
                    //设置完毕后
                    if(!isDevice2) {
                        myBleService.sendComm(commands);
                    }else{
                        myBleService.send(Command.getCommand(MyApplication.selectId));
                    }
                }

                // Tokens 4 and 5 give the level, token 6 the pause state (00 means running) and
                // tokens 8 to 11 the remaining time as one hex number of seconds. Example: 00 00
                // 01 2C is 300 seconds, set as 300000 ms.
                level=Command.getGear(cmds[4]+" "+cmds[5]);

                mDialProgress.setProgress(level);
                mTvLevel.setText(""+level);

                doubleDeviceView1.mTvLevel.setText(""+level);

                String pause = cmds[6];

                String leftTime = cmds[8] + cmds[9] + cmds[10] + cmds[11];

                Log.d("打印", "onDataRead:初始化时间 "+pause+" -- "+PreferencesUtils.getLong("MASSAGER_PAUSE_TIME")+" --- "+Integer.parseInt(leftTime, 16)*1000);
                countDownTextView.setValue(Integer.parseInt(leftTime, 16) * 1000);
                doubleDeviceView1.countDownTextView.setValue(Integer.parseInt(leftTime, 16) * 1000);

                if ("00".equals(pause)) {
                    countDownTextView.start();
                    doubleDeviceView1.countDownTextView.start();
                }else{
                    countDownTextView.pause();
                    doubleDeviceView1.countDownTextView.pause();
                }

                // Token 7 picks the preset to show: 01 selects position id 1, 08 id 10, 07 id 8;
                // other values leave the program unchanged.
                String type = cmds[7];
                if (SelectPositionAdapter.positionBeanList != null) {
                    for (PositionBean bean : SelectPositionAdapter.positionBeanList) {
                        Log.d("打印", "onDataRead: "+type+" -- "+bean.getId());
                        if ("01".equals(type)) {
                            if(bean.getId()==1) {
                                setData(bean);
                                break;
                            }
                        } else if ("08".equals(type)) {
                            if(bean.getId()==10) {
                                setData(bean);
                                break;
                            }
                        } else if ("07".equals(type)) {
                            if(bean.getId()==8) {
                                setData(bean);
                                break;
                            }
                        }
                    }
                }
            }

            // Announces the finished init to other local receivers, then cancels the 20 second
            // timeout and shows the session as running.
            Intent intent=new Intent();
            intent.setAction(".LeProxy.ACTION_DEVICE_INITED");
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            setClickEnable(true);
            handler.removeCallbacks(initRunnable);
            LogUtil.save("","返回—初始化指令",data);
            MyLogUtil.e("初始化完成");
            isInit = true;
            mIvStartUse.setVisibility(View.VISIBLE);
            mLlLevel.setVisibility(View.VISIBLE);
            mIvDisconnect.setVisibility(View.VISIBLE);
            mIvDisconnectDouble.setVisibility(View.VISIBLE);
            if(mDevice!=null) {
                mTvDeviceName.setText("设备名称:" + mDevice.getName());
            }
            ToastUtils.show(getResources().getString(R.string.massge_device_init_success));
            // RESUME is sent on each init reply.
            send(address, Command.RESUME, false);
            dismissProgressDialog();
            // A drop during init left isPause set; now that the handshake is done the session is
            // resumed.
            if(isPause){
                MyLogUtil.e("电极脱落11111");
                setUse2Pause(true);
                isPause = false;
            }
            mLlLevel.setVisibility(View.VISIBLE);
            mIvStartUse.setVisibility(View.VISIBLE);

            // DIY programs start the service with their total seconds, presets with its default
            // length.
            if(time!=-1){
                countDownService.start((int)time);
            }else {
                countDownService.start();

            }
            saveLog();
        }
        else if(data.equals(Command.DROP)||data.contains(Command.DROP2)){
            LogUtil.save("","返回—电极脱落",data);
            MyLogUtil.e("电极脱落");

            // Drop replies outside a running massage are ignored.
            if(!MyApplication.isMassagaRun()){
                return;
            }
            dismissProgressDialog();

            isDrop=true;


            if(getActivity()!=null&&!getActivity().isDestroyed()&&!getActivity().isDestroyed()) {
                if(!powerDialog.isShowing())
                powerDialog.show();
            }

            // The session pauses once; repeated drop replies don't resend the pause sequence.
            if(!isPause){
                MyLogUtil.e("电极脱落11111");
                setUse2Pause(false);
                isPause = true;
            }
        }
        else if (data.equals(Command.AFFIX)||data.contains(Command.AFFIX2)) {
            LogUtil.save("","返回—电极贴上",data);

            MyLogUtil.e("电极贴上");
            isDrop=false;


            // Before init, the first attach reply starts the handshake with CHECK and arms
            // initRunnable, and a reply other than exactly Command.AFFIX marks the second device
            // form. After init, an attach resumes the device and countdown unless the session is
            // ending or being restored.
            if(!isInit){
                if(!isSendData){
                    MyLogUtil.e("电极贴上1111");
                    showProgressDialog(getResources().getString(R.string.massge_device_init));

                    if(!data.equals(Command.AFFIX)){
                        isDevice2=true;
                    }
                    myBleService.send(Command.CHECK);
                    handler.postDelayed(initRunnable,20000);

                    isSendData=true;
                }

            }else{
                if(countDownService!=null&&!isEnd&&!isFirst) {
                    MyLogUtil.e("电极贴上22222");
                    send(address, Command.RESUME, false);
                    LogUtil.save("", "发送继续指令", Command.RESUME);

                    countDownService.resume();
                }
            }

        }
        else if (data.equals(Command.LOW_POWER)) {
            isLowPower=true;
            mIvBattery.setImageResource(R.mipmap.icon_battery_0);
        }
        else if (data.equals(Command.ERROR)) {
            // Init failed: the timeout is cancelled, the command index restarted and the program
            // sent again.
            handler.removeCallbacks(initRunnable);
            LogUtil.save("", "返回—初始化失败", data);
            MyLogUtil.e("初始化失败");
            dismissProgressDialog();
            lastIndex=0;
            showProgressDialog(getResources().getString(R.string.massge_device_init));
            ToastUtils.show(getResources().getString(R.string.massge_device_init_fail));

            if(!isDevice2) {
                boolean flag=myBleService.sendComm(commands);
                LogUtil.save("", "发送初始化指令", commands.get(0)+"      "+flag);
            }else{
                myBleService.send(Command.getCommand(MyApplication.selectId));
            }
        } else if (data.equals(Command.SHUTDOWN)) {
            // The device turned itself off: autoDisconn is cleared before disconnecting so the
            // loss is not retried, then the session ends.
            LogUtil.save("","返回—关机",data);
            dismissProgressDialog();
            if(getActivity()!=null&&!getActivity().isDestroyed()&&!getActivity().isDestroyed()) {
                showTipDialog(getResources().getString(R.string.massge_shutdown));
            }
            autoDisconn = false;
            if(myBleService.isConnect()) {
                myBleService.disconnect(address);
                myBleService.setConnect(false);
            }

            mTvDeviceConnect.setText(connectErrStr);
            doubleDeviceView1.mTvDeviceConnect.setText(connectErrStr);

            mIvBattery.setVisibility(View.GONE);
            mTvBattery.setText(getResources().getString(R.string.nopower));
            isUse=false;
            onEnd();
        }else if(data.equals(Command.OPEN_WARM.replaceAll(" ", ""))){
            ToastUtils.show("加热功能打开");
        }else if(data.equals(Command.CLOSE_WARM.replaceAll(" ", ""))){
            ToastUtils.show("加热功能关闭");
        }

        // Token 4 of 00 runs the text countdowns and any other value pauses them; this check runs
        // after every branch above.
        if (data.startsWith("0F0F0005")) {
            if ("00".equals(cmds[4])) {
                countDownTextView.start();
                doubleDeviceView1.countDownTextView.start();
            } else {
                countDownTextView.pause();
                doubleDeviceView1.countDownTextView.pause();
            }

        }


    }

    /**
     * A disconnect with autoDisconn clear ends a connected session. An unexpected loss of an
     * initialised, unfinished session shows the disconnected label and starts an LE scan that
     * reconnects to the same address, with the controls disabled meanwhile.
     */
    @Override
    public void onDisconnect() {
        mTvDeviceName.setText("设备未连接");
        if(!autoDisconn&&isConnect){
            countDownService.stop();
            isUse=false;
            onEnd();
        }else if(autoDisconn&&isInit&&!isTimeEnd){
            mTvDeviceConnect.setTextColor(getResources().getColor(R.color.red));
            mTvDeviceConnect.setText(connectErrStr);
            doubleDeviceView1.mTvDeviceConnect.setTextColor(getResources().getColor(R.color.red));
            doubleDeviceView1.mTvDeviceConnect.setText(connectErrStr);
            isAutoConnect=true;
            mBluetoothAdapter.startLeScan(mLeScanCallback);
            setClickEnable(false);
            mLlStart.setClickable(false);
            mTvStartUse.setClickable(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Stops the scan timer, the init timeout, the ramp and the LE scan, then unregisters the
     * receivers and EventBus and unbinds both services from the application context they were
     * bound through.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if(redBagPopupWindow!=null){
            redBagPopupWindow.unregisterReceiver(mContext);
        }
        handler.removeCallbacks(scanRunnable);
        scanCount=0;
        handler.removeCallbacks(initRunnable);
        if(powerTimer!=null){
            powerTimer.cancel();
            powerTimer=null;
        }
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceive);
        EventBusUtil.unRegister(this);
        MyApplication.getmContext().unbindService(bleConn);
        MyApplication.getmContext().unbindService(connection);
    }

    /**
     * Set by initState and cleared by checkPower; in onError it decides whether a dropped link
     * only disables the controls or resets the session.
     */
    private boolean isPhoneBleClose=false;

    /**
     * 扫描设备回调
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        // Used only for reconnecting: devices whose name contains IM are considered, scanning
        // stops once the session time has ended, and during an automatic reconnect only the lost
        // device's address is connected.
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            String name = device.getName();
            Log.e("onLeScan------", "  name " + name + "  getAddress  " + device.getAddress() + "    " + rssi+"    "+scanRecord);
            if(name!=null&&name.contains("IM")){
                if(isTimeEnd){
                    MyLogUtil.e("时间到");
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                }else if(isAutoConnect){
                    MyLogUtil.e("自动连接设备        "+ isAutoConnect);
                    if(device.getAddress().equals(address)) {
                        MyLogUtil.e("开始自动连接设备");
                        onConnectDevice(device.getAddress());
                    }
                }
            }
        }
    };

    /**
     * Set by event 65541 when the session time runs out; while true, new links are dropped at once
     * and reconnect scans stop. startUse and event 65558 clear it.
     */
    private boolean isTimeEnd=false;

}
