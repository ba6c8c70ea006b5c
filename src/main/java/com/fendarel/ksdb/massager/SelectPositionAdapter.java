/*
 * Shows position entries as tiles in a RecyclerView and turns a tap into one selected position.
 * Binding picks a selected or unselected background from the entry's name and its select flag. A
 * tap counts only while MyApplication reports the massager is not running. onclick, and notifyItem
 * when called by the page, flag the entry with the matching id, rebuild the static
 * positionBeanList from all entries, post the chosen entry as a sticky EventBus event, set the
 * application's selected flag and redraw the list.
 */
package com.fendarel.ksdb.massager;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.fendarel.ksdb.MyApplication;
import com.fendarel.ksdb.R;
import com.fendarel.ksdb.bean.PositionBean;
import com.fendarel.ksdb.massager.model.ProgramBean;
import com.fendarel.ksdb.util.eventbus.EventBusEvent;
import com.fendarel.ksdb.util.eventbus.EventBusUtil;

import fenrolix.com.taxilibrary.utils.basic.LogUtil;
import fenrolix.com.taxilibrary.utils.basic.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectPositionAdapter extends RecyclerView.Adapter<SelectPositionAdapter.ViewHolder> {
  /**
   * The caller's entries are mutated in place: their select flags change on every selection.
   */
  private List<ProgramBean.DataBean.BuweiBean> datas;
  private Context context;

  /**
   * Static, and replaced rather than cleared on each selection, so a reader holding the old list
   * keeps the old snapshot; it is null until the first selection.
   */
  public static List<PositionBean> positionBeanList;

  public SelectPositionAdapter(List<ProgramBean.DataBean.BuweiBean> datas, Context context) {
    this.datas = datas;
    this.context = context;
  }

  @Override public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
    return new ViewHolder(
        LayoutInflater.from(context).inflate(R.layout.rv_item_select_position, parent, false));
  }

  @Override public void onBindViewHolder(final ViewHolder holder, final int position) {
    ProgramBean.DataBean.BuweiBean data = datas.get(position);
    // The name picks the artwork: the two names checked here each have their own image pair, and
    // every other name shares a third pair.
    if ("淡斑".equals(data.getName())) {
      holder.tvName.setText(data.getName());
      if (data.isSelect()) {
        holder.viewContainer.setBackgroundResource(R.mipmap.danban_select);
      } else {
        holder.viewContainer.setBackgroundResource(R.mipmap.danban_unselect);
      }
    } else if ("抗衰".equals(datas.get(position).getName())) {
      holder.tvName.setText(data.getName());
      if (data.isSelect()) {
        holder.viewContainer.setBackgroundResource(R.mipmap.kangshuai_select);
      } else {
        holder.viewContainer.setBackgroundResource(R.mipmap.kangshuai_unselect);
      }
    } else {
      // Concatenating with an empty string shows the word null for a missing name.
      holder.tvName.setText("" + data.getName());
      if (data.isSelect()) {
        holder.viewContainer.setBackgroundResource(R.mipmap.kanghzou_select);
      } else {
        holder.viewContainer.setBackgroundResource(R.mipmap.kanghzou_unselect);
      }
    }

    // A new listener is set on every bind; it captures the position at bind time and looks the
    // entry up again when clicked.
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        ProgramBean.DataBean.BuweiBean data = datas.get(position);
        if (!MyApplication.isMassagaRun()) {//不工作状态 方可
          onclick(data);
        } else {
          ToastUtils.show(context.getResources().getString(R.string.tips_select_other));
        }
      }
    });
  }

  /**
   * 根据页面点击更新选择
   */
  public void notifyItem(ProgramBean.DataBean.BuweiBean data) {
    // Builds one PositionBean per entry, in list order. For example, with three entries and the
    // second passed in, only the second entry ends up flagged as selected and positionBeanList
    // holds three items.
    positionBeanList = new ArrayList<>();
    for (ProgramBean.DataBean.BuweiBean bean : datas) {//实时更新adpter 数据
      bean.setSelect(bean.getId() == data.getId());
      String name = bean.getName();

      // nameFlag must be numeric text. Otherwise parseInt throws NumberFormatException part way
      // through, after earlier entries have already had their flags changed.
      int nameFlag = Integer.parseInt(bean.getNameFlag());
      int id = bean.getId();
      PositionBean positionBean = new PositionBean();
      // selectId is written on every pass and then overwritten with the chosen entry's flag below,
      // so its final value is the chosen one.
      MyApplication.selectId = nameFlag;
      positionBean.setId(nameFlag);
      positionBean.setName(name);
      positionBean.setRefId(id);
      positionBean.setPasteimg(bean.getPasteimg());
      positionBean.setPasteimgRes(bean.getPasteimgRes());
      positionBean.setSymptoms(bean.getSymptoms());

      Log.d("打印", "PositionAdapter: " + JSONObject.toJSONString(bean));
      positionBeanList.add(positionBean);
    }

    String name = data.getName();
    int nameFlag = Integer.parseInt(data.getNameFlag());
    int id = data.getId();
    // Only the chosen entry goes into the event; the full list is published through the static
    // field.
    PositionBean positionBean = new PositionBean();

    Log.d("打印", "onclick: " + nameFlag + " -- " + data.getName() + " --- "
        + JSONObject.toJSONString(data));
    MyApplication.selectId = nameFlag;
    positionBean.setId(nameFlag);
    positionBean.setName(name);
    positionBean.setRefId(id);
    positionBean.setPasteimg(data.getPasteimg());
    positionBean.setPasteimgRes(data.getPasteimgRes());
    positionBean.setSymptoms(data.getSymptoms());

    LogUtil.e("处方选择", name + "    " + nameFlag);
    EventBusEvent<PositionBean> eventBusEvent = new EventBusEvent<>();
    eventBusEvent.setData(positionBean);
    // notifyItem tags its event with code 65571, while onclick posts the same payload without
    // setting a code, so subscribers that filter by code can tell the two callers apart.
    eventBusEvent.setCode(65571);
    EventBusUtil.sendStickyEvent(eventBusEvent);

    MyApplication.setIsSelected(true);

    // A full refresh redraws every tile, since the loop rewrote every select flag.
    notifyDataSetChanged();
  }

  /**
   * Tap path: the same as notifyItem except that the event carries no code. The item listener
   * calls it only after the not-running check.
   */
  void onclick(ProgramBean.DataBean.BuweiBean data) {
    positionBeanList = new ArrayList<>();
    for (ProgramBean.DataBean.BuweiBean bean : datas) {//实时更新adpter 数据
      bean.setSelect(bean.getId() == data.getId());
      String name = bean.getName();

      int nameFlag = Integer.parseInt(bean.getNameFlag());
      int id = bean.getId();
      PositionBean positionBean = new PositionBean();
      MyApplication.selectId = nameFlag;
      positionBean.setId(nameFlag);
      positionBean.setName(name);
      positionBean.setRefId(id);
      positionBean.setPasteimg(bean.getPasteimg());
      positionBean.setPasteimgRes(bean.getPasteimgRes());
      positionBean.setSymptoms(bean.getSymptoms());

      Log.d("打印", "PositionAdapter: " + JSONObject.toJSONString(bean));
      positionBeanList.add(positionBean);
    }

    String name = data.getName();
    int nameFlag = Integer.parseInt(data.getNameFlag());
    int id = data.getId();
    PositionBean positionBean = new PositionBean();

    Log.d("打印", "onclick: " + nameFlag + " -- " + data.getName() + " --- "
        + JSONObject.toJSONString(data));
    MyApplication.selectId = nameFlag;
    positionBean.setId(nameFlag);
    positionBean.setName(name);
    positionBean.setRefId(id);
    positionBean.setPasteimg(data.getPasteimg());
    positionBean.setPasteimgRes(data.getPasteimgRes());
    positionBean.setSymptoms(data.getSymptoms());

    LogUtil.e("处方选择", name + "    " + nameFlag);
    EventBusEvent<PositionBean> eventBusEvent = new EventBusEvent<>();
    eventBusEvent.setData(positionBean);
    EventBusUtil.sendStickyEvent(eventBusEvent);

    MyApplication.setIsSelected(true);

    notifyDataSetChanged();
  }

  @Override public int getItemCount() {
    // A null list shows no items instead of throwing.
    return datas == null ? 0 : datas.size();
  }

  /**
   * Holds the tile background and label, looked up once per inflated item, so binding only changes
   * text and background.
   */
  class ViewHolder extends RecyclerView.ViewHolder {
    View viewContainer;
    TextView tvName;

    public ViewHolder(View itemView) {
      super(itemView);
      viewContainer = itemView.findViewById(R.id.view_container);
      tvName = itemView.findViewById(R.id.tv_name);
    }
  }
}
