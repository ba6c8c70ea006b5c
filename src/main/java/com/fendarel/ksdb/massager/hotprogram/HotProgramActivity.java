/*
 * Lists the custom programs for the part flag passed in the "POSITION" extra. initData fetches the
 * programs, keeps the full DIYProgramBean objects in mPrograms, and gives the adapter plain title
 * and description rows built from them in the same order, so row positions and mPrograms indices
 * line up. A tap looks up the program at that index, posts it as a sticky event, and then calls
 * finishAll on the app's ActivityManager.
 */
package com.fendarel.ksdb.massager.hotprogram;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fendarel.ksdb.R;
import com.fendarel.ksdb.bean.ProgramBean;
import com.fendarel.ksdb.massager.base.MsgBaseActivity;
import com.fendarel.ksdb.massager.model.DIYProgramBean;
import com.fendarel.ksdb.massager.program.adapter.ProgramAdapter;
import com.fendarel.ksdb.util.ActivityManager;
import com.fendarel.ksdb.util.eventbus.EventBusEvent;
import com.fendarel.ksdb.util.eventbus.EventBusUtil;

import fenrolix.com.taxilibrary.bean.ResponseCommonParamsBean;
import fenrolix.com.taxilibrary.network.biz.NetworkListCallback;
import fenrolix.com.taxilibrary.network.http.HttpService;
import fenrolix.com.taxilibrary.utils.basic.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个部位（extra "POSITION"：部位 nameFlag）的自定义方案列表。点选的方案作为粘性事件发给按摩页面，
 * 选择程序的页面随之关闭。
 */
public class HotProgramActivity extends MsgBaseActivity {

    /**
     * Holds the full program objects behind the rows; onItemClick relies on each row's adapter
     * position equalling its index here.
     */
    private List<DIYProgramBean> mPrograms = new ArrayList<>();
    private ProgramAdapter mAdapter;

    @Override
    protected String setTitle() {
        return getString(R.string.hot_program_title);
    }

    @Override
    protected String setRightTitle() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_hot_program;
    }

    @Override
    protected void onRightClick() {
    }

    @Override
    protected void initView() {
        RecyclerView rvProgram = findViewById(R.id.rv_program);
        rvProgram.setLayoutManager(new LinearLayoutManager(mContext));
        // Starts empty; rows arrive later through refreshData once the request returns.
        mAdapter = new ProgramAdapter(mContext, new ArrayList<ProgramBean>());
        mAdapter.setOnItemClickListener(new ProgramAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                EventBusEvent<DIYProgramBean> event = new EventBusEvent<>();
                // position indexes mPrograms directly, so this list must be filled in the same
                // order as the rows handed to refreshData.
                event.setData(mPrograms.get(position));
                // Sticky, so a subscriber that registers after this point still receives the
                // chosen program.
                EventBusUtil.sendStickyEvent(event);
                ActivityManager.getInstance().finishAll();
            }
        });
        rvProgram.setAdapter(mAdapter);
    }

    @Override
    protected void initData() {
        showProgressDialog();
        // The extra is the part's nameFlag string; if it is absent, getStringExtra yields null,
        // and null is what gets sent.
        HttpService.getInstance().getDiyList(getIntent().getStringExtra("POSITION"), new NetworkListCallback<DIYProgramBean>() {
            @Override
            public void onResponse(List<DIYProgramBean> list, ResponseCommonParamsBean params) {
                dismissProgressDialog();
                // Appends rather than replaces; with one load per screen, this keeps mPrograms and
                // the adapter rows the same length.
                mPrograms.addAll(list);
                List<ProgramBean> rows = new ArrayList<>();
                // Each row carries only the name as title and the symptoms as description; check
                // is left false.
                for (DIYProgramBean program : list) {
                    ProgramBean row = new ProgramBean();
                    row.setTitle(program.getName());
                    row.setDesc(program.getSymptoms());
                    rows.add(row);
                }
                mAdapter.refreshData(rows);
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
