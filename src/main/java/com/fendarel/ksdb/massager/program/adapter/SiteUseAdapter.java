/*
 * ListView adapter for FfListBean rows. Each row shows a type title, the pinlv and qiangdu texts,
 * and two pictures loaded with Glide. Row views are recycled through a holder kept in each view's
 * tag.
 */
package com.fendarel.ksdb.massager.program.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fendarel.ksdb.MyApplication;
import com.fendarel.ksdb.R;
import com.fendarel.ksdb.bean.SiteUsePosBean;

import java.util.List;

public class SiteUseAdapter extends BaseAdapter {

    private List<SiteUsePosBean.FfListBean> ffList;
    private Context mContext;

    public SiteUseAdapter(Context context, List<SiteUsePosBean.FfListBean> list) {
        this.mContext = context;
        this.ffList = list;
    }

    @Override
    public int getCount() {
        // Null-safe count. A null list shows no rows.
        return ffList == null ? 0 : ffList.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem always returns null and getItemId always returns 0, so callers cannot look up a
        // row's item or id through the adapter.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A row is inflated only when no recycled view exists. Otherwise its holder is read back
        // from the tag, so the five views are not looked up again.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_site_use_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SiteUsePosBean.FfListBean bean = ffList.get(position);
        holder.mTvType.setText(bean.getZzTitle());
        holder.mTvRate.setText(bean.getPinlv());
        holder.mTvPower.setText(bean.getQiangdu());
        // Both pictures are loaded through the application context from MyApplication. The first
        // picture goes to the type image and the second to the power image.
        Glide.with(MyApplication.getmContext()).load(bean.getFirstPic()).into(holder.mIvType);
        Glide.with(MyApplication.getmContext()).load(bean.getSecondPic()).into(holder.mIvPower);
        return convertView;
    }

    class ViewHolder {
        TextView mTvType, mTvRate, mTvPower;
        ImageView mIvType, mIvPower;

        /**
         * Each view is looked up once, when the row is inflated.
         */
        public ViewHolder(View view) {
            mTvType = view.findViewById(R.id.tv_type);
            mIvType = view.findViewById(R.id.iv_type);
            mTvRate = view.findViewById(R.id.tv_rate);
            mTvPower = view.findViewById(R.id.tv_power);
            mIvPower = view.findViewById(R.id.iv_power);

        }
    }
}
