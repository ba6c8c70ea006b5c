/*
 * ListView adapter for ZzlistBean rows. Each row shows a title, a picture and a nested list of
 * description pieces. getView splits the description into the shared types buffer and then builds
 * a MyAdapter, which copies that buffer when it is created. The buffer must be filled before the
 * nested adapter is constructed, because the next getView call clears and reuses it.
 */
package com.fendarel.ksdb.massager.program.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fendarel.ksdb.R;
import com.fendarel.ksdb.massager.model.ProgramBean;
import com.fendarel.ksdb.view.MyListView;

import java.util.ArrayList;
import java.util.List;

public class SiteTypeAdapter extends BaseAdapter {

    /**
     * The constructor replaces this with the caller's list, which must not be null because
     * getCount calls size on it.
     */
    private List<ProgramBean.DataBean.BuweiBean.ZzlistBean> zzlist = new ArrayList<>();
    /**
     * The pieces of the row being bound, emptied and refilled on each getView call. Each nested
     * adapter takes its own copy.
     */
    private List<String> types = new ArrayList<>();
    private Context mContext;

    public SiteTypeAdapter(Context context, List<ProgramBean.DataBean.BuweiBean.ZzlistBean> list) {
        this.mContext = context;
        this.zzlist = list;
    }

    @Override
    public int getCount() {
        return zzlist.size();
    }

    @Override
    public Object getItem(int position) {
        return zzlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // A row's id is its position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_site_info_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ProgramBean.DataBean.BuweiBean.ZzlistBean bean = zzlist.get(position);
        holder.mTvType.setText(bean.getTitle());
        Glide.with(mContext).load(bean.getFirstPic()).into(holder.mIvType);
        types.clear();
        String dec = bean.getDescribe();
        // "[||]" is a character class that holds only the bar, so the text is split at each single
        // '|'. For example, "a||b" yields "a", "", "b". The empty piece is skipped below, leaving
        // "a", "b". getDescribe must not return null here.
        String[] split = dec.split("[||]");
        for (int i = 0; i < split.length; i++) {
            if (!TextUtils.isEmpty(split[i])) {
                types.add(split[i]);
            }
        }
        // A new nested adapter is made on every bind. It copies types, which the next getView call
        // clears and refills.
        holder.mLvType.setAdapter(new MyAdapter());
        return convertView;
    }

    class ViewHolder {
        TextView mTvType;
        ImageView mIvType;
        MyListView mLvType;

        public ViewHolder(View view) {
            mTvType = view.findViewById(R.id.tv_type);
            mIvType = view.findViewById(R.id.iv_type);
            mLvType = view.findViewById(R.id.lv_type);
        }
    }

    /**
     * Nested adapter that shows the pieces of its row, one text row each.
     */
    class MyAdapter extends BaseAdapter {
        /**
         * The copy is taken when the nested adapter is constructed, so later changes to the outer
         * buffer do not reach it.
         */
        private List<String> types = new ArrayList<>(SiteTypeAdapter.this.types);

        @Override
        public int getCount() {
            return types.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem always returns null and getItemId always returns 0, so pieces can be read
            // only through getView.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_site_info_type, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.textView.setText(types.get(position));
            return convertView;
        }

        /**
         * This ViewHolder belongs to the nested adapter and looks up tv_type inside the
         * lv_site_info_type row layout.
         */
        class ViewHolder {
            TextView textView;

            public ViewHolder(View view) {
                textView = view.findViewById(R.id.tv_type);
            }
        }
    }
}
