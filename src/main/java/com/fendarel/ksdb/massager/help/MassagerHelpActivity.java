/*
 * Help screen that starts two independent requests in initData and fills three list views from
 * them. The site request returns every body part for the current language, and its callback looks
 * for the part whose nameFlag equals MyApplication.selectId and gives that part's zzlist to the
 * first list. The second request fetches location and usage data for the same flag and fills the
 * other two lists. The responses may arrive in either order, since each one touches only its own
 * views.
 */
package com.fendarel.ksdb.massager.help;

import android.widget.ListView;

import com.fendarel.ksdb.MyApplication;
import com.fendarel.ksdb.R;
import com.fendarel.ksdb.bean.SiteUsePosBean;
import com.fendarel.ksdb.massager.base.MsgBaseActivity;
import com.fendarel.ksdb.massager.model.ProgramBean;
import com.fendarel.ksdb.massager.program.adapter.SitePosAdapter;
import com.fendarel.ksdb.massager.program.adapter.SiteTypeAdapter;
import com.fendarel.ksdb.massager.program.adapter.SiteUseAdapter;

import fenrolix.com.taxilibrary.bean.ResponseCommonParamsBean;
import fenrolix.com.taxilibrary.network.biz.NetworkCallback;
import fenrolix.com.taxilibrary.network.http.HttpService;
import fenrolix.com.taxilibrary.utils.basic.ToastUtils;

/**
 * 当前部位（MyApplication.selectId，即部位 nameFlag）的使用帮助：症状说明（getSite 中该部位的 zzlist）、
 * 穴位位置与使用方法（getSiteUsePos）。
 */
public class MassagerHelpActivity extends MsgBaseActivity {

    private ListView mLvType, mLvPos, mLvUse;

    @Override
    protected String setTitle() {
        return getString(R.string.help_title);
    }

    @Override
    protected String setRightTitle() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_massager_help;
    }

    @Override
    protected void onRightClick() {
    }

    @Override
    protected void initView() {
        mLvType = findViewById(R.id.lv_site_type);
        mLvPos = findViewById(R.id.lv_site_pos);
        mLvUse = findViewById(R.id.lv_site_use);
    }

    @Override
    protected void initData() {
        // selectId is turned into its decimal string so it can be compared with the string
        // nameFlag values; for example, 12 becomes "12".
        final String nameFlag = String.valueOf(MyApplication.selectId);
        // Sends MyApplication's language code (1, 2 or 3) as a string, so the parts come back in
        // the matching language.
        HttpService.getInstance().getSite(String.valueOf(MyApplication.language), new NetworkCallback<ProgramBean.DataBean>() {
            @Override
            public void onResponse(ProgramBean.DataBean data, ResponseCommonParamsBean params) {
                // Every part is checked: if several share the flag, the last match's zzlist wins,
                // because each match sets a new adapter; a match with a null zzlist is skipped,
                // leaving the list empty.
                for (ProgramBean.DataBean.BuweiBean bean : data.getBuwei()) {
                    if (nameFlag.equals(bean.getNameFlag()) && bean.getZzlist() != null) {
                        mLvType.setAdapter(new SiteTypeAdapter(mContext, bean.getZzlist()));
                    }
                }
            }

            @Override
            public void onErrorResponse(ResponseCommonParamsBean params) {
                ToastUtils.show(params.getErrorStr());
            }

            @Override
            public void onErrorNetwork(String errorMsg) {
                ToastUtils.show(R.string.text_err_net);
            }
        });
        HttpService.getInstance().getSiteUsePos(nameFlag, new NetworkCallback<SiteUsePosBean>() {
            @Override
            public void onResponse(SiteUsePosBean data, ResponseCommonParamsBean params) {
                // Both lists come from one response but are bound to separate views, so their
                // lengths are independent.
                mLvPos.setAdapter(new SitePosAdapter(mContext, data.getDwList()));
                mLvUse.setAdapter(new SiteUseAdapter(mContext, data.getFfList()));
            }

            @Override
            public void onErrorResponse(ResponseCommonParamsBean params) {
                ToastUtils.show(params.getErrorStr());
            }

            @Override
            public void onErrorNetwork(String errorMsg) {
            }
        });
    }
}
