/*
 * A popup listing massager devices by name and address, with a mark on connected ones. init
 * inflates the content and makes the popup full width, focusable and closed by an outside touch.
 * initView attaches a DeviceAdapter that reads deviceList. setDeviceList replaces deviceList with
 * the caller's entries and refreshes the list. Tapping a row marks that Device connected, hands it
 * to OnDeviceClickListener and dismisses the popup.
 */
package com.fendarel.ksdb.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fendarel.ksdb.R;

import java.util.ArrayList;
import java.util.List;

public class MassagerDeviceListPopupWindow extends PopupWindow {
    private Context mContext;
    private List<Device> deviceList = new ArrayList<>();
    private DeviceAdapter adapter;
    public MassagerDeviceListPopupWindow(Context context) {
        super(context);
        mContext = context;
        init();
    }
    private void init(){
        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_massager_device_list, null);

        setAnimationStyle(android.R.style.Animation_Dialog);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());

        setContentView(view);

        initView(view);
    }
    class DeviceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count follows deviceList, and each row is read from it by index.
            return deviceList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row view is inflated only when none is recycled. Its ViewHolder is stored in the
            // tag, so recycled rows skip the findViewById lookups.
            if(convertView==null){
                convertView=LayoutInflater.from(mContext).inflate(R.layout.lv_massager_list_item,parent,false);
                holder=new ViewHolder(convertView);
                convertView.setTag(holder);
            }else{
                holder= (ViewHolder) convertView.getTag();
            }
            holder.tvName.setText(deviceList.get(position).getName());
            holder.tvAddress.setText(deviceList.get(position).getAddress());
            // INVISIBLE keeps the mark's space, so the text lines up the same whether or not the
            // mark shows.
            holder.ivSelect.setVisibility(deviceList.get(position).isConnected()?View.VISIBLE:View.INVISIBLE);
            return convertView;
        }

        class ViewHolder{
            TextView tvName;
            TextView tvAddress;
            ImageView ivSelect;
            public ViewHolder(View itemView){
                tvName=itemView.findViewById(R.id.tv_device_name);
                tvAddress=itemView.findViewById(R.id.tv_address);
                ivSelect=itemView.findViewById(R.id.iv_select);
            }
        }
    }

    private void initView(View view){
        ListView listView=view.findViewById(R.id.listview);
        adapter=new DeviceAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no listener set, a tap does nothing: the device is not marked and the popup
                // stays open.
                if(onDeviceClickListener!=null){
                    // The device is read straight from deviceList, because getItem always returns
                    // null.
                    Device device=deviceList.get(position);
                    // Only the tapped device is flagged here; other entries keep their flags. The
                    // caller's list shares these Device objects, so the caller sees the change as
                    // well.
                    device.setConnected(true);
                    onDeviceClickListener.onDeviceClick(device);
                    dismiss();
                }
            }
        });
    }

    public void setDeviceList(List<Device> list){
        // Clearing first replaces the contents rather than appending. addAll copies references, so
        // both lists hold the same Device objects.
        deviceList.clear();
        deviceList.addAll(list);
        adapter.notifyDataSetChanged();
    }

    private OnDeviceClickListener onDeviceClickListener;

    public void setOnDeviceClickListener(OnDeviceClickListener onDeviceClickListener) {
        this.onDeviceClickListener = onDeviceClickListener;
    }

    public interface OnDeviceClickListener{
        void onDeviceClick(Device device);
    }

    /**
     * Holds one device's state. The popup reads only name, address and isConnected; the other
     * fields are kept for callers.
     */
    public static class Device{

        private String name;
        private String address;
        private int power;
        private boolean isLowPower;
        private boolean isConnected;
        private boolean isInit;//是否是初始化过

        public boolean isReceive() {
            return isReceive;
        }

        public void setReceive(boolean receive) {
            isReceive = receive;
        }

        private boolean isReceive;//当次连接按摩器有无返回初始数据包


        public int getPower() {
            return power;
        }

        public void setPower(int power) {
            this.power = power;
        }

        public boolean isLowPower() {
            return isLowPower;
        }

        public void setLowPower(boolean lowPower) {
            isLowPower = lowPower;
        }

        public boolean isInit() {
            return isInit;
        }

        public void setInit(boolean init) {
            isInit = init;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public boolean isConnected() {
            return isConnected;
        }

        public void setConnected(boolean connected) {
            isConnected = connected;
        }

        @Override
        public String toString() {
            return "Device{" +
                    "name='" + name + '\'' +
                    ", address='" + address + '\'' +
                    ", power=" + power +
                    ", isLowPower=" + isLowPower +
                    ", isConnected=" + isConnected +
                    ", isInit=" + isInit +
                    ", isReceive=" + isReceive +
                    '}';
        }
    }
}
