/*
 * Full-width popup whose task rows are rebuilt from the server each time initData runs. A host
 * registers and later unregisters it with a context. While registered, an onMassageComplete call
 * on any instance sends a local broadcast that makes it reload. Load failures are only logged and
 * leave the rows already shown.
 */
package com.fendarel.ksdb.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fendarel.ksdb.R;
import com.fendarel.ksdb.bean.TaskBean;
import com.fendarel.ksdb.util.MyLogUtil;
import com.google.gson.Gson;

import fenrolix.com.taxilibrary.bean.ResponseCommonParamsBean;
import fenrolix.com.taxilibrary.network.biz.NetworkCallback;
import fenrolix.com.taxilibrary.network.http.HttpService;

/**
 * 红包任务弹窗：列出服务器的每日任务，每个任务一行 DailyTaskView。
 * 按摩完成（onMassageComplete）时发出本地广播，已注册的弹窗收到后重新加载任务。
 */
public class RedBagPopupWindow extends PopupWindow {
    public static final String ACTION_MASSAGE_COMPLETE = "com.fendarel.ksdb.ACTION_MASSAGE_COMPLETE";

    private Context mContext;
    private LinearLayout mLlTask;

    /**
     * The intent's contents are ignored; receiving the action is the whole signal to reload.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            initData();
        }
    };

    public RedBagPopupWindow(Context context) {
        super(context);
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.popup_red_bag, null);
        mLlTask = view.findViewById(R.id.ll_task);
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focus, outside touch and a non-null background together let a tap outside or the back
        // key dismiss the popup.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void initData() {
        HttpService.getInstance().getRedTaskList(new NetworkCallback() {
            @Override
            public void onResponse(Object response, ResponseCommonParamsBean responseParam) {
                TaskBean taskBean = new Gson().fromJson(response.toString(), TaskBean.class);
                // Clearing inside the success callback, right before rebuilding, keeps repeated
                // reloads from stacking duplicate rows and leaves old rows untouched on failure.
                mLlTask.removeAllViews();
                // Rows follow the server's order, one DailyTaskView per entry; an empty list
                // leaves the popup with no rows.
                for (TaskBean.ReturnListBean bean : taskBean.getReturnList()) {
                    DailyTaskView taskView = new DailyTaskView(mContext);
                    taskView.setData(bean);
                    mLlTask.addView(taskView);
                }
            }

            @Override
            public void onErrorResponse(ResponseCommonParamsBean errorParam) {
                MyLogUtil.e("红包任务加载失败：" + errorParam.getErrorStr());
            }

            @Override
            public void onErrorNetwork(String errorResponse) {
                MyLogUtil.e("红包任务加载失败：" + errorResponse);
            }
        });
    }

    public void registerReceiver(Context context) {
        // Must be undone with unregisterReceiver on a context, or the popup stays registered.
        LocalBroadcastManager.getInstance(context).registerReceiver(mReceiver, new IntentFilter(ACTION_MASSAGE_COMPLETE));
    }

    public void unregisterReceiver(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mReceiver);
    }

    public void onMassageComplete() {
        // LocalBroadcastManager is process-wide, so every registered popup reloads, not only this
        // one.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(ACTION_MASSAGE_COMPLETE));
    }
}
