/*
 * Runs the home screen: it chooses a layout by build flavor, checks for an app update, wires four
 * fan-shaped buttons to other screens and fills a banner from the network. onCreate sets the
 * layout first and then builds the dialog objects, because initView looks up views and the update
 * callbacks fill the shared builder mAlertDialog. Network callbacks write shared fields that click
 * handlers read later. isNetErr is set by the banner request and chooses where the massage button
 * goes. isForce is set by the update check and decides what the back key does in the update
 * dialog. mydialog holds the latest permission prompt so that onRequestPermissionsResult can close
 * it.
 */
package com.fendarel.ksdb;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fendarel.ksdb.devices.DevicesSelectActivity;
import com.fendarel.ksdb.home.HomeActivity;
import com.fendarel.ksdb.massager.MassagerActivity;
import com.fendarel.ksdb.massager.program.ProgramActivity;
import com.fendarel.ksdb.usercenter.register.SelectCountryActivity;
import com.fendarel.ksdb.util.GlideImageLoader;
import com.fendarel.ksdb.util.MyLogUtil;
import com.fendarel.ksdb.view.FanShapeClickView;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;

import fenrolix.com.taxilibrary.DeviceInfo;
import fenrolix.com.taxilibrary.bean.AppUpdate;
import fenrolix.com.taxilibrary.bean.ResponseCommonParamsBean;
import fenrolix.com.taxilibrary.network.biz.NetworkCallback;
import fenrolix.com.taxilibrary.network.http.HttpService;
import fenrolix.com.taxilibrary.utils.basic.LogUtil;
import fenrolix.com.taxilibrary.utils.basic.PreferencesUtils;
import fenrolix.com.taxilibrary.utils.basic.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also a View.OnClickListener whose onClick routes by view id, while initView attaches fan
 * listeners to the same four views.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Request code for the Bluetooth request in requestLocationPermission; its result only shows a
     * toast.
     */
    private static final int REQUEST_CODE_REQUIRED_PERMISSIONS = 100;
    /* 背景banner 布局*/
    private ImageView mIvBanner;
    /* 轮播图*/
    private Banner banner;

    private static final String TAG = "MainActivity";
    /**
     * The activity itself, kept as the context for dialogs, intents and permission requests.
     */
    private Activity mContext;
    private ProgressDialog progressDialog;

    /**
     * One builder shared by checkVersion, which sets the message and buttons, and showAlertDialog,
     * which shows it; settings stay on the builder between calls.
     */
    protected AlertDialog.Builder mAlertDialog;
    /**
     * Starts as an unshown dialog and is replaced by the one that showAlertDialog shows.
     */
    private Dialog dialog;
    /**
     * True only for a forced update whose lowest allowed version is above the installed version
     * code; then the back key in the update dialog finishes the activity.
     */
    private boolean isForce = false;

    private FanShapeClickView mLlMassage;
    private FanShapeClickView mLlShop;
    private FanShapeClickView mLlFind;
    private FanShapeClickView mLlMine;

    /**
     * Both Bluetooth permissions, requested together under code 10051 from the massage button
     * handlers.
     */
    String[] permission = {
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT
    };


    /**
     * 网络连接状态
     */
    private boolean isNetErr = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flavor flag picks the layout, so both layouts need every id that initView and
        // initBanner look up.
        if (BuildConfig.isGoogle) {
            setContentView(R.layout.activity_main_google);
        } else {
            setContentView(R.layout.activity_main);
        }
        mContext = this;
        progressDialog = new ProgressDialog(this);
        mAlertDialog = new AlertDialog.Builder(this);
        dialog = mAlertDialog.create();

        // 谷歌版本先检查审核状态
        if (!BuildConfig.isGoogle) {
            // Non-store builds check for updates at once with audit flag "0"; store builds call
            // checkVersion("1") only after checkStore reports appflag 1.
            checkVersion("0");
        } else {
            checkStore();
        }

        // Runs after setContentView, since it looks up views in the chosen layout.
        initView();
    }


    /**
     * Checks only BLUETOOTH_SCAN but requests both Bluetooth permissions, and only on API S or
     * higher; on older versions it requests nothing.
     */
    private void requestLocationPermission() {
        int permissionApply = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN);
        if (permissionApply == PackageManager.PERMISSION_DENIED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN},
                        REQUEST_CODE_REQUIRED_PERMISSIONS);
            }
        }
    }

    /**
     * Asks the server for the audit state. Only a JSON object whose int "appflag" equals 1 leads
     * to an update check. Any other value, a missing key, a parse failure or an error callback
     * means no update check runs.
     */
    private void checkStore() {
        HttpService.getInstance().check(new NetworkCallback() {
            @Override
            public void onResponse(Object response, ResponseCommonParamsBean paramsBean) {
                MyLogUtil.e("检查审核" + response.toString());
                try {
                    JSONObject json = new JSONObject(response.toString());
                    int appflag = json.getInt("appflag");
                    if (appflag == 1) {
                        checkVersion("1");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onErrorResponse(ResponseCommonParamsBean paramsBean) {
                MyLogUtil.e("检查审核 onErrorResponse  " + paramsBean.toString());
            }

            @Override
            public void onErrorNetwork(String error) {

            }
        });

    }

    /**
     * If READ_PHONE_STATE is already granted, the device id is created at once. Otherwise it asks
     * under code 10001 and shows an explaining dialog, but only while the "isShowState" preference
     * (default true) allows it.
     */
    private void checkPermission() {
        int check = ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE);
        Log.e("BaseApplication ", "权限READ_PHONE_STATE    " + check);
        if (check == PackageManager.PERMISSION_GRANTED) {
            DeviceInfo.getInstance().initDeviceId();
        } else {
            //申请权限
            boolean isShowState = PreferencesUtils.getBoolean("isShowState", true);
            if (isShowState) {
                ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.READ_PHONE_STATE}, 10001);
                // 第一次申请
                mydialog = new AlertDialog.Builder(mContext)
                        .setTitle("提示")
                        .setMessage("需要读取设备信息来生成用户唯一标识")
                        .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create();
                mydialog.show();
            }
        }
    }

    /**
     * The request codes are tested one after another in separate ifs. For each code, only the
     * first grant result decides the outcome.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_REQUIRED_PERMISSIONS) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ToastUtils.show("同意");
            } else {
                ToastUtils.show("拒绝");
            }
        }

        if (requestCode == 10001) {
            // mydialog is shared by the 10001 and 10051 flows, so this dismisses whichever prompt
            // was created last. After a recreation the new instance has no prompt to dismiss.
            if (mydialog != null) {
                mydialog.dismiss();
            }

            // A grant sets the device id and keeps prompting allowed; a denial stores false so
            // checkPermission stops asking.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                DeviceInfo.getInstance().initDeviceId();
                PreferencesUtils.putBoolean("isShowState", true);

            } else {
                PreferencesUtils.putBoolean("isShowState", false);

            }
        }


        // This code is requested with two permissions, so grantResults[0] refers to
        // BLUETOOTH_SCAN, the first entry of the permission array.
        if (requestCode == 10051) {
            if (mydialog != null) {
                mydialog.dismiss();
            }
            MyLogUtil.e("grantResults.length", String.valueOf(grantResults.length));
            // A cancelled request can return an empty array, so the length is checked before index
            // 0 is read.
            MyLogUtil.e("grantResults[0]", grantResults.length > 0 ? String.valueOf(grantResults[0]) : "");
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // A grant opens device selection whichever click handler made the request.
                startActivity(new Intent(mContext, DevicesSelectActivity.class));
            } else {
                ToastUtils.show("请到设置中开启蓝牙发现附件设备权限");
            }

        }
    }


    /**
     * 提示版本更新的dialog
     */
    public void showAlertDialog() {
        // AlertDialog.Builder.show creates a new dialog from the builder's current settings and
        // shows it.
        dialog = mAlertDialog.show();
        // With outside touches ignored, the dialog closes only by a button or the back key.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // 强制更新时返回键关闭页面
                if (KeyEvent.KEYCODE_BACK == keyCode) {
                    // Example: forced update, lowest version 12, installed version 10, so isForce
                    // is true and back closes the whole screen instead of the dialog.
                    if (isForce) {

                        finish();
                    } else {
                        dialog.dismiss();
                    }
                }
                // Returns true for every key, so the dialog's own key handling never runs while it
                // is open.
                return true;
            }
        });
    }

    /**
     * Holds the most recently created permission prompt, from either the 10001 flow or the 10051
     * flow.
     */
    private AlertDialog mydialog;

    /**
     * 初始化 view
     */
    private void initView() {

        //设置点击事件


        findViewById(R.id.iv_ip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        mLlMassage = findViewById(R.id.ll_massage);
        mLlShop = findViewById(R.id.ll_shop);
        mLlFind = findViewById(R.id.ll_find);
        mLlMine = findViewById(R.id.ll_mine);


        // Decision order for a fan tap: a banner network error opens device selection, no login
        // opens country selection, a running massage opens the massager, and otherwise Bluetooth
        // access is checked. For example, a logged-in user on API S without scan permission gets
        // the request and the prompt, and the intent stays null.
        mLlMassage.setOnClickFanListener(new FanShapeClickView.OnClickFanListener() {
            @Override
            public void clickFan(FanShapeClickView fan) {
                Activity context = MainActivity.this;
                Intent intent = null;
                // False until the banner request fails with a network error, so taps made before
                // any banner reply act as online.
                if (isNetErr) {
                    intent = new Intent(context, DevicesSelectActivity.class);
                } else {
                    if (DeviceInfo.isLogin) {

                        // Checks MyApplication.isMassagaRun here, while onClick checks
                        // MyApplication.isSelected.
                        if (MyApplication.isMassagaRun()) {
                            intent = new Intent(context, MassagerActivity.class);
                        } else {
                            MyLogUtil.e("安卓版本", String.valueOf(Build.VERSION.SDK_INT));
                            MyLogUtil.e("Build.VERSION_CODES.S", String.valueOf(Build.VERSION_CODES.S));
                            // Below API S these Bluetooth permissions are not requested at
                            // runtime, so device selection opens directly.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

                                int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN);
                                // A value other than PERMISSION_GRANTED leaves
                                // intent null, and the permission result under 10051 opens device
                                // selection instead.
                                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                    // The system permission request and this explaining dialog are
                                    // shown together; the result handler for 10051 dismisses the
                                    // dialog.
                                    ActivityCompat.requestPermissions(context, permission, 10051);
                                    mydialog = new AlertDialog.Builder(context)
                                            .setTitle("提示")
                                            .setMessage("需要蓝牙权限开启发现附近设备")
                                            .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                }
                                            }).create();
                                    mydialog.show();

                                } else {
                                    intent = new Intent(context, DevicesSelectActivity.class);
                                }
                            } else {
                                intent = new Intent(context, DevicesSelectActivity.class);
                            }



                        }
                    } else {
                        intent = new Intent(context, SelectCountryActivity.class);
                    }
                }

                if (intent != null) {
                    startActivity(intent);
                }
            }
        });
        mLlShop.setOnClickFanListener(new FanShapeClickView.OnClickFanListener() {

            @Override
            public void clickFan(FanShapeClickView fan) {

                // The "searchTT" preference defaults to true. Agreeing stores false, so later taps
                // skip the question. Declining stores nothing, so the question comes back on the
                // next tap.
                boolean msearchTT = PreferencesUtils.getBoolean("searchTT", true);
                if (msearchTT) {
                    new AlertDialog.Builder(mContext)
                            .setTitle("提示")
                            .setMessage("进入商城页面会检测是否安装了天猫或者淘宝，是否同意?")
                            .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    PreferencesUtils.putBoolean("searchTT", false);
                                    Intent intent = new Intent(mContext, HomeActivity.class);
                                    // The shop, find and mine buttons open the same screen and
                                    // pass Index 0, 1 and 2.
                                    intent.putExtra("Index", 0);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .create()
                            .show();
                } else {
                    Intent intent = new Intent(mContext, HomeActivity.class);
                    intent.putExtra("Index", 0);
                    startActivity(intent);
                }

            }
        });
        mLlFind.setOnClickFanListener(new FanShapeClickView.OnClickFanListener() {

            @Override
            public void clickFan(FanShapeClickView fan) {
                Intent intent = new Intent(mContext, HomeActivity.class);
                intent.putExtra("Index", 1);
                startActivity(intent);
            }
        });
        mLlMine.setOnClickFanListener(new FanShapeClickView.OnClickFanListener() {

            @Override
            public void clickFan(FanShapeClickView fan) {
                Intent intent = new Intent(mContext, HomeActivity.class);
                intent.putExtra("Index", 2);
                startActivity(intent);
            }
        });


        banner = findViewById(R.id.banner);
        initBanner();
    }


    /**
     * 设置banner 网络加载图片资源
     */
    private void initBanner() {
        // One list is kept for the whole callback, which clears it before refilling.
        List<String> imgUrls = new ArrayList<String>();
        //设置大小
        this.banner.getLayoutParams().height = DeviceInfo.width * 39 / 75;
        // 设置图片加载器
        banner.setImageLoader(new GlideImageLoader());
        // 设置指示器位置
        banner.setIndicatorGravity(BannerConfig.CENTER);
        // Banner images are requested for the current MyApplication.language.
        HttpService.getInstance().getBanner(MyApplication.language, new NetworkCallback() {
            @Override
            public void onResponse(Object response, ResponseCommonParamsBean paramsBean) {
                // A reply from the server clears any earlier network error, so the massage button
                // goes back to its online routing.
                isNetErr = false;
                MyLogUtil.e("123456");
                MyLogUtil.e(response.toString());
                imgUrls.clear();
                try {
                    // Expects an array of objects with "imgUrl". The catch is outside the loop, so
                    // a bad element stops parsing but keeps the URLs read before it.
                    JSONArray jsonArray = new JSONArray(response.toString());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String imgUrl = jsonArray.getJSONObject(i).getString("imgUrl");
                        imgUrls.add(imgUrl);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A screen destroyed meanwhile (e.g. recreated on rotation) starts no banner: Glide
                // refuses to load for a destroyed activity.
                if (isDestroyed()) {
                    return;
                }
                banner.setImages(imgUrls);
                //banner设置方法全部调用完毕时最后调用
                banner.start();
            }

            @Override
            public void onErrorResponse(ResponseCommonParamsBean paramsBean) {
                // An error reply still means the server was reached, so it does not count as a
                // network error.
                isNetErr = false;
            }

            @Override
            public void onErrorNetwork(String error) {
                isNetErr = true;
            }
        });

    }


    /**
     * Routes by view id like the fan listeners, except that the massage case checks
     * MyApplication.isSelected and opens ProgramActivity. The intent stays null when a dialog
     * handles navigation instead, either the Bluetooth prompt or the shop consent question.
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;


        switch (v.getId()) {
            case R.id.ll_find:

                intent = new Intent(mContext, HomeActivity.class);
                intent.putExtra("Index", 1);

                break;
            case R.id.ll_massage:
                if (isNetErr) {
                    intent = new Intent(mContext, ProgramActivity.class);
                } else {
                    if (DeviceInfo.isLogin) {
                        if (MyApplication.isSelected()) {
                            intent = new Intent(mContext, MassagerActivity.class);
                        } else {
                            MyLogUtil.e("安卓版本", String.valueOf(Build.VERSION.SDK_INT));
                            MyLogUtil.e("Build.VERSION_CODES.S", String.valueOf(Build.VERSION_CODES.S));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

                                int permissionCheck = ContextCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_SCAN);
                                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                    // Shares code 10051 with the fan listener, so a grant here
                                    // also opens DevicesSelectActivity, not ProgramActivity.
                                    ActivityCompat.requestPermissions(mContext, permission, 10051);
                                    mydialog = new AlertDialog.Builder(mContext)
                                            .setTitle("提示")
                                            .setMessage("需要蓝牙权限开启发现附近设备")
                                            .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                }
                                            }).create();
                                    mydialog.show();

                                } else {
                                    intent = new Intent(mContext, ProgramActivity.class);
                                }
                            } else {
                                intent = new Intent(mContext, ProgramActivity.class);
                            }

                        }

                    } else {
                        intent = new Intent(mContext, SelectCountryActivity.class);
                    }
                }

                break;
            case R.id.ll_mine:


                intent = new Intent(mContext, HomeActivity.class);
                intent.putExtra("Index", 2);

                break;
            case R.id.ll_shop:

                boolean msearchTT = PreferencesUtils.getBoolean("searchTT", true);
                if (msearchTT) {
                    new AlertDialog.Builder(mContext)
                            .setTitle("提示")
                            .setMessage("进入商城页面会检测是否安装了天猫或者淘宝，是否同意?")
                            .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    PreferencesUtils.putBoolean("searchTT", false);
                                    Intent intent = new Intent(mContext, HomeActivity.class);
                                    intent.putExtra("Index", 0);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .create()
                            .show();
                } else {
                    // Only when consent was given earlier does the shared startActivity at the end
                    // open the shop; otherwise the dialog's positive button does it.
                    intent = new Intent(mContext, HomeActivity.class);
                    intent.putExtra("Index", 0);
                }


                break;
            default:
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Time of the last unconsumed back press, used to detect a second press within one second.
     */
    private long startTime = 0;


    /**
     * 检查更新，弹出强制更新
     */
    private void checkVersion(String isAudit) {
        HttpService.getInstance().update(isAudit, new NetworkCallback<AppUpdate>() {
            @Override
            public void onResponse(AppUpdate appUpdateBean, ResponseCommonParamsBean paramsBean) {
                // Every outcome closes the loading dialog, but only if it is showing.
                dismissProgressDialog();
                if (appUpdateBean != null && appUpdateBean.getVersion() > DeviceInfo.vcode) {
                    LogUtil.e(TAG, "版本更新onResponse: " + appUpdateBean.toString());

                    // The message joins the new-version label, the version name, the content label
                    // and the description.
                    mAlertDialog.setMessage(getResources().getString(R.string.new_version) +
                                    appUpdateBean.getVName() +
                                    getResources().getString(R.string.new_version_content) +
                                    appUpdateBean.getDescription())
                            .setPositiveButton(getResources().getString(R.string.update_now), new
                                    DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The same flavor flag that chose the layout decides
                                            // how the store is opened.
                                            if (BuildConfig.isGoogle) {
                                                jumpGoogleStore();
                                            } else {
                                                launchAppDetail();
                                            }
                                        }
                                    });
                    // Example with force flag 1 and installed code 10: lowest version 12 gives a
                    // forced dialog with no "later" button, while lowest version 9 adds the
                    // "later" button.
                    if (appUpdateBean.getUpdateForce() == 1) {
                        if (appUpdateBean.getLowestVersion() > DeviceInfo.vcode) {
                            isForce = true;
                        } else {
                            // A null listener still closes the dialog, because AlertDialog buttons
                            // dismiss it by default.
                            mAlertDialog.setNegativeButton(getResources().getString(R.string.update_next), null);
                            isForce = false;
                        }
                    } else {
                        mAlertDialog.setNegativeButton(getResources().getString(R.string.update_next), null);
                        isForce = false;
                    }
                    showAlertDialog();
                }
            }

            @Override
            public void onErrorResponse(ResponseCommonParamsBean paramsBean) {
                LogUtil.e(TAG, "版本更新:onErrorResponse   " + paramsBean.toString());
                dismissProgressDialog();

            }

            @Override
            public void onErrorNetwork(String error) {
                LogUtil.e(TAG, "版本更新:onErrorNetwork    " + error.toString());
                // A network failure is reported to the user as already being on the latest
                // version.
                ToastUtils.show(getResources().getString(R.string.latest_version));
                dismissProgressDialog();
            }
        });
    }

    private void launchAppDetail() {
        try {
            // The market: URI can be handled by any installed app that accepts it; a failure to
            // start is caught and only printed.
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK opens the store in its own task, not on top of this screen's back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: a press at 0 ms stores the time and shows the toast; a second press at 800
            // ms is under 1000 and sends the app to the background; a second press at 1500 ms only
            // restarts the timer.
            if (System.currentTimeMillis() - startTime < 1000) {
                onback();
                return true;
            } else {
                startTime = System.currentTimeMillis();
                ToastUtils.show("再点一次退出");
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onback() {
        // Moves the task to the background and keeps this activity instead of finishing it.
        super.moveTaskToBack(true);
    }

    /**
     * Chooses the stored push token by whether DeviceInfo.phone is empty. "DEVICE_TOKEN" is used
     * with fromtype 2, otherwise the second stored token with fromtype 3.
     */
    private void sendRegistrationToServer() {
        String deviceToken = "";
        int fromtype;
        if (TextUtils.isEmpty(DeviceInfo.phone)) {
            deviceToken = PreferencesUtils.getString("DEVICE_TOKEN");
            fromtype = 2;
        } else {
            deviceToken = PreferencesUtils.getString("DEVICE_TOKEN_JPUSH");
            fromtype = 3;
        }


        // Nothing is sent when no token has been stored under the chosen key.
        if (TextUtils.isEmpty(deviceToken)) {
            return;
        }

        // The server reply is only logged; no state changes on success or failure.
        HttpService.getInstance().sendDeviceToken(deviceToken, fromtype, new NetworkCallback() {
            @Override
            public void onResponse(Object response, ResponseCommonParamsBean paramsBean) {
                Log.e(TAG, "上传成功" + paramsBean.getCode());
            }

            @Override
            public void onErrorResponse(ResponseCommonParamsBean paramsBean) {
                Log.e(TAG, "上传失败" + paramsBean.getCode());
            }

            @Override
            public void onErrorNetwork(String error) {
                Log.e(TAG, "上传失败" + error);

            }
        });


    }


    /**
     * 跳谷歌商店
     */
    private void jumpGoogleStore() {
        try {
            if (TextUtils.isEmpty(getPackageName())) {
                return;
            }
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.android.vending");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    /**
     * dismiss loading
     */
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            if (mContext != null && !mContext.isFinishing() && !mContext.isDestroyed()) {
                progressDialog.dismiss();
            }
        }
    }



}
