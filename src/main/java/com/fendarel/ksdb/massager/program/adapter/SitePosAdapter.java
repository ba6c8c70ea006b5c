/*
 * ListView adapter for DwListBean rows. Each row shows a type title, an acupoint title, a
 * description and a picture. Escaped "\r\n" sequences in the description become real line breaks.
 * Row views are recycled through a tagged holder.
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

public class SitePosAdapter extends BaseAdapter {

    private Context mContext;
    private List<SiteUsePosBean.DwListBean> dwList;

    public SitePosAdapter(Context context, List<SiteUsePosBean.DwListBean> list) {
        this.dwList = list;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        // Null-safe count. A null list shows no rows.
        return dwList == null ? 0 : dwList.size();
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
        // A new row is inflated only when no recycled view exists. Its holder is kept in the
        // view's tag and read back on reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_site_pos_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SiteUsePosBean.DwListBean bean = dwList.get(position);
        holder.mTvType.setText(bean.getZzTitle());
        holder.mTvAcupoint.setText(bean.getTitle());
        // The Java literal "\\r\\n" is the four characters backslash, r, backslash, n. A
        // description stored as A\r\nB is shown on two lines, A and B. getDescribe must not return
        // null here.
        String find = bean.getDescribe().replace("\\r\\n", "\r\n");
        holder.mTvFindAcupoint.setText(find);
        // The picture is loaded through the application context from MyApplication.
        Glide.with(MyApplication.getmContext()).load(bean.getFirstPic()).into(holder.mIvAcupoint);
        return convertView;
    }

    class ViewHolder {
        TextView mTvType, mTvAcupoint, mTvFindAcupoint;
        ImageView mIvAcupoint;
        public ViewHolder(View view) {
            mTvType = view.findViewById(R.id.tv_type);
            mIvAcupoint = view.findViewById(R.id.iv_acupoint);
            mTvAcupoint = view.findViewById(R.id.tv_acupoint);
            mTvFindAcupoint = view.findViewById(R.id.tv_find_acupoint);
        }
    }
}
