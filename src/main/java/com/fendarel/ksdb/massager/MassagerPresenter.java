/*
 * Turns Bluetooth LE proxy broadcast intents into calls on the massager view, and sends two HTTP
 * requests whose results are ignored. The constructor registers itself through setPresenter, so
 * the view must accept that call during construction. onBlueToothConnect dispatches on the intent
 * action string. Device data is either a battery reply, passed to showPower as an integer, or any
 * other payload, passed to onDataRead as hex text.
 */
package com.fendarel.ksdb.massager;

import android.content.Intent;

import com.ble.api.DataUtil;
import com.fendarel.ksdb.massager.command.Command;
import com.fendarel.ksdb.util.MyLogUtil;

import fenrolix.com.taxilibrary.bean.ResponseCommonParamsBean;
import fenrolix.com.taxilibrary.network.biz.NetworkCallback;
import fenrolix.com.taxilibrary.network.http.HttpService;
import fenrolix.com.taxilibrary.utils.basic.LogUtil;

public class MassagerPresenter implements MassagerContract.Presenter {
  /**
   * View that receives every result; it is never replaced after construction.
   */
  private MassagerContract.View mView;

  public MassagerPresenter(MassagerContract.View mView) {
    this.mView = mView;
    mView.setPresenter(this);
  }

  @Override
  public void start() {

  }

  //蓝牙连接监听
  @Override
  public void onBlueToothConnect(final Intent intent) {
    // Read before the switch because the services-discovered and write-data branches both pass it
    // to the view; getStringExtra gives null when the intent carries no address.
    final String mDeviceAddress = intent.getStringExtra(".LeProxy.EXTRA_ADDRESS");
    // Actions not listed here have no effect, while a null action throws, since a switch on a
    // String calls hashCode.
    switch (intent.getAction()) {
      case ".LeProxy.ACTION_GATT_CONNECTED":
        MyLogUtil.e("ACTION_GATT_CONNECTED");
        break;
      case ".LeProxy.ACTION_GATT_DISCONNECTED":
        MyLogUtil.e("ACTION_GATT_DISCONNECTED");
        mView.onDisconnect();
        break;
      case ".LeProxy.ACTION_GATT_SERVICES_DISCOVERED":
        MyLogUtil.e("ACTION_GATT_SERVICES_DISCOVERED");
        //发送蓝牙连接
        mView.onConnect(mDeviceAddress);
        break;
      case ".LeProxy.ACTION_CONNECT_TIMEOUT":
        MyLogUtil.e("ACTION_CONNECT_TIMEOUT");
        mView.onError("连接超时");
        break;
      case ".LeProxy.ACTION_DATA_AVAILABLE":
        String hex = DataUtil.byteArrayToHex(intent.getByteArrayExtra(".LeProxy.EXTRA_DATA"));
        // Any payload whose hex text contains Command.POWER anywhere is treated as a battery
        // reply, not only one that starts with it.
        if (hex.contains(Command.POWER)) {
          LogUtil.save("", "返回—电量", hex);
          MyLogUtil.e("返回的电量---->>>     " + hex);
          // the last hex byte carries the battery level
          String str = hex.substring((hex.length() - 2), hex.length());
          // Parsed as base 16, so a reply ending in 5A gives a level of 90.
          int num = Integer.valueOf(str, 16);
          mView.showPower(num);
        } else {
          MyLogUtil.e("返回的数据---->>>     " + hex);
          mView.onDataRead(hex);
        }

        break;

      case ".LeProxy.ACTION_WRITE_DATA":
        // Each write acknowledgement asks the view to send its next data to the same device
        // address.
        mView.sendNext(mDeviceAddress);
        break;

      case ".LeProxy.ACTION_CONNECT_ERROR":
        MyLogUtil.e("ACTION_CONNECT_ERROR");
        mView.onError("连接失败");
        break;
    }
  }

  @Override
  public void saveLog(int logtype, int status, int number, String brand, String comefrom,
      String machine) {
    // The result and both error paths are ignored, so the caller gets no signal whether the log
    // was stored.
    HttpService.getInstance()
        .saveLog(logtype, status, number, brand, comefrom, machine, new NetworkCallback() {
          @Override
          public void onResponse(Object response, ResponseCommonParamsBean params) {

          }

          @Override
          public void onErrorResponse(ResponseCommonParamsBean error) {

          }

          @Override
          public void onErrorNetwork(String error) {

          }
        });
  }

  @Override
  public void diyAdd(int id) {
    // Same pattern as saveLog: the diyUseAdd request is sent and every outcome is discarded.
    HttpService.getInstance().diyUseAdd(id, new NetworkCallback() {
      @Override
      public void onResponse(Object response, ResponseCommonParamsBean params) {

      }

      @Override
      public void onErrorResponse(ResponseCommonParamsBean error) {

      }

      @Override
      public void onErrorNetwork(String error) {

      }
    });
  }
}
