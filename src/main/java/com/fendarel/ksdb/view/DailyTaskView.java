/*
 * Shows one daily task row from a TaskBean.ReturnListBean and reports taps on its action button.
 * init inflates view_daily_task into this layout and tags the button 0. setData fills in the texts
 * and the icon, and setComplete or setHave moves the tag to 2 or 1. The click listener passes the
 * tag and the bean to OnClickCallBack, so the callback's position argument carries the button
 * state.
 */
package com.fendarel.ksdb.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fendarel.ksdb.R;
import com.fendarel.ksdb.bean.TaskBean;

public class DailyTaskView extends LinearLayout {
    private Context mContext;
    private View mRootView;
    private ImageView mIvIcon;
    private TextView mTvTitle;
    private TextView mTvTitle2;
    private TextView mTvCount;
    private TextView mTvTotal;
    private TextView mTvDesc;
    private TextView mTvGo;

    private OnClickCallBack clickCallBack;

    public void setClickCallBack(OnClickCallBack clickCallBack) {
        this.clickCallBack = clickCallBack;
    }

    public DailyTaskView(Context context) {
        this(context,null);
    }

    public DailyTaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    private void init(){
        // Inflating with this view as the root attaches the layout's children directly, so the
        // findViewById calls below find them.
        mRootView= LayoutInflater.from(mContext).inflate(R.layout.view_daily_task,this);
        mIvIcon=findViewById(R.id.iv_icon);
        mTvTitle=findViewById(R.id.tv_title);
        mTvTitle2=findViewById(R.id.tv_title2);
        mTvCount=findViewById(R.id.tv_count);
        mTvTotal=findViewById(R.id.tv_total);
        mTvDesc=findViewById(R.id.tv_desc);
        mTvGo=findViewById(R.id.tv_go);
        mTvGo.setTag(0);    //初始状态
    }
    public void setmTvCount(String s) {
        mTvCount.setText(s);
    }

    public void setmTvTotal(String s) {
        mTvTotal.setText(s);
    }

    public void setmIvIcon(String url) {
        // Glide loads the image from url into the icon, bound to mContext.
        Glide.with(mContext).load(url).into(mIvIcon);
    }

    public void setmTvTitle(String s) {
        mTvTitle.setText(s);
    }

    public void setmTvTitle2(String s) {
        mTvTitle2.setText(s);
    }

    public void setmTvDesc(String s) {
        mTvDesc.setText(s);
    }

    public void setmTvGo(String s) {
        mTvGo.setText(s);
    }

    public void setComplete(){
        mTvGo.setTextColor (Color.parseColor("#FFFFFF"));
        mTvGo.setBackgroundResource(R.drawable.btn_red_task_complete_bg);
        mTvGo.setText("已完成");
        mTvGo.setTag(2);    //完成状态
    }

    public void setHave(){
        // Unlike setComplete, this keeps the button's current background.
        mTvGo.setTextColor (Color.parseColor("#FFFFFF"));
        mTvGo.setText("领取");   //未完成但可以领取
        mTvGo.setTag(1);    //可领取状态
    }

    public void setOnClick(OnClickListener onClickListener){
        mTvGo.setOnClickListener(onClickListener);
    }

    public void setData(TaskBean.ReturnListBean bean){
        setmIvIcon(bean.getImage());
        setmTvCount(bean.getTaskCount()+"");
        setmTvTotal("/"+bean.getCount());
        setmTvDesc(bean.getDescribe());
        setmTvTitle(bean.getTitle());
        setmTvTitle2("");

        //设置是否为可领取或已完成状态
        if(bean.getCount() == bean.getLiqucount()){
            setComplete();
        }else{
            if(bean.getLiqucount() < bean.getTaskCount()){
                setHave();
            }
        }

        //不限次数的
        if (bean.getTitle().contains("推荐新人")) {
            mTvCount.setVisibility(GONE);
            mTvTotal.setVisibility(GONE);
            mTvTitle2.setText("不限次数");
        }

        // Replaces any listener set through setOnClick. The tag is read at click time, so a later
        // setComplete or setHave is what gets reported.
        mTvGo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickCallBack!=null){
                    clickCallBack.onClick((Integer) v.getTag(), bean);
                }
            }
        });
    }

    /**
     * position receives the button tag: 0 initial, 1 can be claimed, 2 complete.
     */
    public interface OnClickCallBack{
        void onClick(int position,TaskBean.ReturnListBean bean);
    }
}
