/*
 * Binds program entries into RecyclerView rows that show a use count, a name and a picture.
 * Tapping a row opens HotProgramActivity and passes the entry's name flag under the "POSITION"
 * extra.
 */
package com.fendarel.ksdb.massager.program.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fendarel.ksdb.MyApplication;
import com.fendarel.ksdb.R;
import com.fendarel.ksdb.massager.hotprogram.HotProgramActivity;
import com.fendarel.ksdb.massager.model.ProgramBean;

import java.util.ArrayList;
import java.util.List;

public class DIYProgramAdapter extends RecyclerView.Adapter<DIYProgramAdapter.MyViewHolder> {
    private Context mContext;
    /**
     * The empty list from the initializer is replaced by the constructor argument, so the adapter
     * reads the caller's own list. That list must not be null, because getItemCount calls size on
     * it.
     */
    private List<ProgramBean.DataBean.FangAnBean> datas = new ArrayList<>();

    public DIYProgramAdapter(Context context, List<ProgramBean.DataBean.FangAnBean> list) {
        this.mContext = context;
        this.datas = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.rv_diy_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final ProgramBean.DataBean.FangAnBean bean = datas.get(position);
        // The count is joined with the localized suffix from resources. A count of 12 gives "12"
        // followed by that suffix text.
        holder.mTvCategoryNum.setText(bean.getCount() + mContext.getResources().getString(R.string.text_use_num));
        holder.mTvCategory.setText(bean.getName());
        // Glide is given the application-wide context from MyApplication, not mContext, so the
        // load follows the application's lifecycle rather than the screen's.
        Glide.with(MyApplication.getmContext()).load(bean.getPicUrl()).into(holder.mIvCategory);
        // The listener captures the final bean, so a tap acts on the item bound here.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, HotProgramActivity.class);
                // The receiving activity must read the same "POSITION" key, and the value is the
                // name flag string.
                intent.putExtra("POSITION", bean.getNameFlag());
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView mIvCategory;
        TextView mTvCategory, mTvCategoryNum;

        public MyViewHolder(View itemView) {
            super(itemView);
            // Views are looked up once per inflated row and kept for reuse when the row is
            // rebound.
            mIvCategory = itemView.findViewById(R.id.iv_category);
            mIvCategory = itemView.findViewById(R.id.iv_category);
            mTvCategory = itemView.findViewById(R.id.tv_category);
            mTvCategoryNum = itemView.findViewById(R.id.tv_category_num);
        }
    }
}
