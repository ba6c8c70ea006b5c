/*
 * Shows one image per position item and turns a tap into a selection. A tap builds a shared static
 * list of all positions, posts the tapped one as a sticky event and opens MassagerActivity. Until
 * the "MASSAGE_USE_1" preference is set, only the first item responds. The first selection,
 * tracked through MyApplication, also finishes every activity that ActivityManager tracks.
 */
package com.fendarel.ksdb.massager.program.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fendarel.ksdb.MyApplication;
import com.fendarel.ksdb.R;
import com.fendarel.ksdb.bean.PositionBean;
import com.fendarel.ksdb.massager.MassagerActivity;
import com.fendarel.ksdb.massager.SelectPositionAdapter;
import com.fendarel.ksdb.massager.model.ProgramBean;
import com.fendarel.ksdb.util.ActivityManager;
import com.fendarel.ksdb.util.eventbus.EventBusEvent;
import com.fendarel.ksdb.util.eventbus.EventBusUtil;

import fenrolix.com.taxilibrary.DeviceInfo;
import fenrolix.com.taxilibrary.utils.basic.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class PositionAdapter extends RecyclerView.Adapter<PositionAdapter.ViewHolder> {

    /**
     * This is the caller's list, kept as is. It may be null, and getItemCount then reports 0 rows.
     */
    private List<ProgramBean.DataBean.BuweiBean> datas;
    private Context context;

    public PositionAdapter(List<ProgramBean.DataBean.BuweiBean> datas, Context context) {
        this.datas = datas;
        this.context = context;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.rv_item_position, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        String path = datas.get(position).getFirstPic();

        // TextUtils.isEmpty is true for both null and "", so either case falls back to the item's
        // image resource. That value is boxed as an Integer, which makes Glide load it as a
        // resource id.
        if (TextUtils.isEmpty(path)) {
            // dontAnimate skips Glide's fade-in. DiskCacheStrategy.SOURCE caches the original
            // source data on disk.
            Glide.with(context).load(Integer.valueOf(datas.get(position).getImgRes())).dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.iv);
        } else {
            Glide.with(context).load(path).dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.iv);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is read from datas at tap time, using the position captured when the
                // row was bound.
                ProgramBean.DataBean.BuweiBean bean = datas.get(position);
                // Until first use, only the first position can be selected
                if(!PreferencesUtils.getBoolean("MASSAGE_USE_1",false)){
                    if(position ==0)
                    {
                        // The flag is stored before onclick runs, so it stays set even if onclick
                        // throws. After that, taps on any item go through.
                        PreferencesUtils.putBoolean("MASSAGE_USE_1",true);
                        onclick(bean);
                    }
                }else{
                    onclick(bean);
                }
            }
        });
    }

    /**
     * Rebuilds the static positionBeanList from every item in adapter order, then publishes the
     * tapped item. The list is also SelectPositionAdapter's, which the control screens read. Every
     * item's name flag must parse as an integer; otherwise parseInt throws NumberFormatException
     * before anything is sent.
     */
    private void onclick(ProgramBean.DataBean.BuweiBean bean) {
        // The chained assignment makes both static fields point to the same new list.
        positionBeanList = SelectPositionAdapter.positionBeanList = new ArrayList<>();
        for(ProgramBean.DataBean.BuweiBean bean1 : datas){
            String name = bean1.getName();
            // In the loop, selectId is overwritten for every item. Only the tapped item's value,
            // set again below, remains after onclick.
            int nameFlag = Integer.parseInt(bean1.getNameFlag());
            int refId = bean1.getId();
            PositionBean positionBean = new PositionBean();
            MyApplication.selectId = nameFlag;
            positionBean.setId(nameFlag);
            positionBean.setName(name);
            positionBean.setRefId(refId);
            positionBean.setPasteimg(bean1.getPasteimg());
            positionBean.setPasteimgRes(bean1.getPasteimgRes());
            positionBean.setSymptoms(bean1.getSymptoms());
            Log.d("打印", "PositionAdapter: "+JSONObject.toJSONString(bean1));
            positionBeanList.add(positionBean);
        }
        // The tapped item gets a separate PositionBean, so the object in the event is not the same
        // instance as its entry in positionBeanList.
        String name = bean.getName();
        int nameFlag = Integer.parseInt(bean.getNameFlag());
        int refId = bean.getId();
        PositionBean positionBean = new PositionBean();
        Log.d("打印", "onclick: "+nameFlag+" -- "+bean.getName() +" --- "+JSONObject.toJSONString(bean));
        MyApplication.selectId = nameFlag;
        positionBean.setId(nameFlag);
        positionBean.setName(name);
        positionBean.setRefId(refId);
        positionBean.setPasteimg(bean.getPasteimg());
        positionBean.setPasteimgRes(bean.getPasteimgRes());
        positionBean.setSymptoms(bean.getSymptoms());
        EventBusEvent event = new EventBusEvent();
        event.setData(positionBean);
        // The event is sent before MassagerActivity is started below.
        EventBusUtil.sendStickyEvent(event);

        // Until isSelected is true, every activity ActivityManager reports is finished.
        // setIsSelected(true) at the end means later selections skip this step.
        if(!MyApplication.isSelected()){
            List<Activity> activities = ActivityManager.getInstance().getActivitys();
            for(int i=0;i<activities.size();i++){
                activities.get(i).finish();
            }
        }
        // The intent is built with DeviceInfo.mContext but started from the adapter's own context.
        context.startActivity(new Intent(DeviceInfo.mContext, MassagerActivity.class));
        MyApplication.setIsSelected(true);
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView iv;

        public ViewHolder(View itemView) {
            super(itemView);
            iv = itemView.findViewById(R.id.iv_pos);
        }
    }
    /**
     * This field is null until the first accepted tap, and every instance of the adapter shares
     * it.
     */
    public static List<PositionBean> positionBeanList = null;
}
