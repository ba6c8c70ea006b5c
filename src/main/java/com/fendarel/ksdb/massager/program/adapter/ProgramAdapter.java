/*
 * Lists ProgramBean rows with a title, a description, the title repeated in the position text, and
 * a check mark shown when isCheck is true. A tap only reports the row position to an optional
 * listener. refreshData replaces the contents in place and redraws every row.
 */
package com.fendarel.ksdb.massager.program.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fendarel.ksdb.R;
import com.fendarel.ksdb.bean.ProgramBean;

import java.util.List;

public class ProgramAdapter extends RecyclerView.Adapter<ProgramAdapter.ViewHolder> {
    private Context context;
    /**
     * The caller's list is held by reference. refreshData changes it in place, so the caller sees
     * the new contents.
     */
    private List<ProgramBean> datas;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * When no listener is set, taps do nothing.
     */
    private OnItemClickListener onItemClickListener;

    public ProgramAdapter(Context context, List<ProgramBean> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public ProgramAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.rv_item_program, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        ProgramBean bean = datas.get(position);
        holder.tvTitle.setText(bean.getTitle());
        holder.tvDesc.setText(bean.getDesc());
        holder.tvPos.setText(bean.getTitle());
        // INVISIBLE keeps the mark's space in the layout, so the row text does not shift between
        // checked and unchecked rows.
        holder.ivSelect.setVisibility(bean.isCheck() ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position is the one captured at bind time. It stays correct because
                    // refreshData rebinds every row.
                    onItemClickListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle, tvDesc, tvPos;
        ImageView img,ivSelect;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvDesc = itemView.findViewById(R.id.tv_desc);
            img = itemView.findViewById(R.id.iv_program);
            ivSelect = itemView.findViewById(R.id.iv_select);
            tvPos = itemView.findViewById(R.id.tv_program_pos);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * clear runs before addAll. If the argument is the adapter's own list, it is emptied first and
     * the adapter ends with no rows. Neither list may be null.
     */
    public void refreshData(List<ProgramBean> datas){
        this.datas.clear();
        this.datas.addAll(datas);
        // notifyDataSetChanged rebinds every visible row, so each click listener captures a fresh
        // position.
        notifyDataSetChanged();
    }
}
