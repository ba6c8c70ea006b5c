/*
 * Program picker with two lists: a three-column grid of body parts and a linear list of custom
 * program categories. initView creates both adapters over the empty mPositions and mFangAns lists;
 * initData then requests the site data for the current language, appends the results into those
 * same lists, and calls notifyDataSetChanged. The code relies on the adapters reading these very
 * list objects, since it never hands them new lists; replacing the fields instead of adding into
 * them would leave the adapters showing the old, empty lists.
 */
package com.fendarel.ksdb.massager.program;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fendarel.ksdb.MyApplication;
import com.fendarel.ksdb.R;
import com.fendarel.ksdb.massager.base.MsgBaseActivity;
import com.fendarel.ksdb.massager.model.ProgramBean;
import com.fendarel.ksdb.massager.program.adapter.DIYProgramAdapter;
import com.fendarel.ksdb.massager.program.adapter.PositionAdapter;

import fenrolix.com.taxilibrary.bean.ResponseCommonParamsBean;
import fenrolix.com.taxilibrary.network.biz.NetworkCallback;
import fenrolix.com.taxilibrary.network.http.HttpService;
import fenrolix.com.taxilibrary.utils.basic.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择程序：getSite 的部位（PositionAdapter，点选即发出部位事件并回到按摩页面）与热门方案
 * （DIYProgramAdapter，点选进入该部位的方案列表 HotProgramActivity）。
 */
public class ProgramActivity extends MsgBaseActivity {

    /**
     * Created once with the activity and passed to the adapters in initView; they are only ever
     * appended to.
     */
    private List<ProgramBean.DataBean.BuweiBean> mPositions = new ArrayList<>();
    private List<ProgramBean.DataBean.FangAnBean> mFangAns = new ArrayList<>();
    private PositionAdapter mPositionAdapter;
    private DIYProgramAdapter mDiyAdapter;

    @Override
    protected String setTitle() {
        return getString(R.string.program_title);
    }

    @Override
    protected String setRightTitle() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_program;
    }

    @Override
    protected void onRightClick() {
    }

    @Override
    protected void initView() {
        RecyclerView rvPosition = findViewById(R.id.rv_position);
        // Three columns, so for example seven parts fill two full rows and one cell of a third.
        rvPosition.setLayoutManager(new GridLayoutManager(mContext, 3));
        mPositionAdapter = new PositionAdapter(mPositions, mContext);
        rvPosition.setAdapter(mPositionAdapter);

        RecyclerView rvDiy = findViewById(R.id.rv_diy);
        rvDiy.setLayoutManager(new LinearLayoutManager(mContext));
        mDiyAdapter = new DIYProgramAdapter(mContext, mFangAns);
        rvDiy.setAdapter(mDiyAdapter);
    }

    @Override
    protected void initData() {
        // The dialog is dismissed on every callback path: success, server error and network error.
        showProgressDialog();
        HttpService.getInstance().getSite(String.valueOf(MyApplication.language), new NetworkCallback<ProgramBean.DataBean>() {
            @Override
            public void onResponse(ProgramBean.DataBean data, ResponseCommonParamsBean params) {
                dismissProgressDialog();
                // Either list may be absent; a null list is skipped, and its adapter just shows
                // nothing new.
                if (data.getBuwei() != null) {
                    mPositions.addAll(data.getBuwei());
                }
                if (data.getFangAn() != null) {
                    mFangAns.addAll(data.getFangAn());
                }
                // Both adapters are refreshed even when only one list received data, and each
                // redraws its whole list.
                mPositionAdapter.notifyDataSetChanged();
                mDiyAdapter.notifyDataSetChanged();
            }

            @Override
            public void onErrorResponse(ResponseCommonParamsBean params) {
                dismissProgressDialog();
                ToastUtils.show(params.getErrorStr());
            }

            @Override
            public void onErrorNetwork(String errorMsg) {
                dismissProgressDialog();
                ToastUtils.show(R.string.text_err_net);
            }
        });
    }
}
