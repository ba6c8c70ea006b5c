/*
 * Runs one timed massager session on its own thread and sends its command data over BLE.
 * getInstance keeps one shared instance until that session ends. init turns the comma-separated
 * decimal data into two-digit hex strings and splits them into chunks of 20 values, which
 * sendCommandData posts as events. start or startSelf resets the remaining time and starts the
 * thread. run then counts down about once a second and publishes the remaining milliseconds;
 * onPause and onResume block and wake that loop through wait/notify. When time runs out or
 * stopSelf sets isComplete, the loop exits and onEnd posts the completion event.
 */
package com.fendarel.ksdb.util.thread;

import android.text.TextUtils;

import com.ble.api.DataUtil;
import com.fendarel.ksdb.util.BleUUIDS;
import com.fendarel.ksdb.util.LeProxy;
import com.fendarel.ksdb.util.MyLogUtil;
import com.fendarel.ksdb.util.eventbus.EventBusEvent;
import com.fendarel.ksdb.util.eventbus.EventBusUtil;

import fenrolix.com.taxilibrary.utils.basic.PreferencesUtils;

//按摩器 使用线程 发送指令
public class MassagerUseThread extends Thread {

    //默认20分钟
    public static final long TIME=20*60;
    /**
     * Remaining session time in seconds. It starts at TIME (1200 s, 20 minutes), run takes 1 off
     * per pass, and start, startSelf and stopSelf set it back to TIME.
     */
    private long time=TIME;
    private MassagerUseThread(String data, LeProxy leProxy) {
        MyLogUtil.e("线程初始化");
        mLeProxy = leProxy;
        this.data = data;
        // With null or empty data, init is skipped, so split stays null and num stays 0.
        // sendCommandData then sends nothing until setData supplies data.
        if (!TextUtils.isEmpty(data)) {
            init();
        }
    }

    private static MassagerUseThread instance=null;
    private boolean isPause = false;
    private boolean isComplete = false;
    private LeProxy mLeProxy;
    private int count = 0;
    private String data;
    private String address;

    /**
     * The data and leProxy arguments are used only by the call that creates the instance. Later
     * calls return the existing instance and ignore their arguments, until its session has ended
     * or been stopped; then a new instance is made for the next session.
     */
    public static MassagerUseThread getInstance(String data, LeProxy leProxy) {
        // The check is repeated inside the lock so that a caller who waited on the lock reuses the
        // instance the first caller made instead of replacing it.
        if (instance == null || instance.isComplete) {
            synchronized (MassagerUseThread.class) {
                if (instance == null || instance.isComplete) {
                    instance = new MassagerUseThread(data, leProxy);
                }
            }
        }
        return instance;
    }

    private int length;
    private int num;
    private String split[];
    private void init() {
        // Each value becomes a lower-case hex string padded to two digits, so "5,255,16" becomes
        // ["05","ff","10"]. A value that is not an integer makes parseInt throw
        // NumberFormatException.
        split = data.split(",");
        length = split.length;
        for (int i = 0; i < length; i++) {
            String a = Integer.toHexString(Integer.parseInt(split[i]));
            if (a.length() < 2) {
                split[i] = "0" + a;
            } else {
                split[i] = a;
            }
        }
        // num is the number of 20-value chunks, rounded up. With 45 values, 45/20 = 2 and the
        // remainder 5 adds one more chunk, giving 3.
        num = length / 20;
        if (length % 20 != 0) {
            num += 1;
        }
    }

    /**
     * Parses again and replaces split, length and num, so the next sendCommandData sends the new
     * data.
     */
    public void setData(String data) {
        this.data = data;
        init();
    }

    @Override
    public void run() {
        super.run();
        // Each pass first blocks while paused, then spends about 1 s publishing the remaining time
        // before it takes one second off.
        while (!isComplete) {
            try {
                synchronized (this) {
                    while (isPause) {
                        wait();
                    }
                }
                // When time reaches 0, this pass still publishes a value of 0 (the check below
                // lets time <= 0 through), and the loop ends afterwards.
                if(time<=0){
                    isComplete=true;
                }
                Thread.sleep(500);
                EventBusEvent event=new EventBusEvent();
                //剩余时间事件
                event.setCode(65540);
                // The event carries milliseconds: 1200 s left is sent as 1200000.
                event.setData(time*1000);
                // stopSelf() resets time to TIME, so a stopped session publishes no remaining time.
                if (!isComplete || time <= 0) {
                    EventBusUtil.sendStickyEvent(event);
                }
                Thread.sleep(500);
                time-=1;

            } catch (InterruptedException e) {
                // An interrupt is only logged. The loop goes on until isComplete is set.
                e.printStackTrace();
            }
        }
        // Reached both when the time runs out and after stopSelf, and it runs on this thread.
        onEnd();
    }

    public void sendCommandData() {
        StringBuilder sb = new StringBuilder();

        // Chunk j joins the entries at indices 20j up to min(20j+19, length-1) into one hex
        // string. With 45 values, the third chunk holds indices 40 to 44, which is 10 hex
        // characters.
        for (int j = 0; j < num; j++) {
            for (int i = j * 20; i < (j + 1) * 20 && i <= length - 1; i++) {
                sb.append(split[i]);
            }
            //发送数据事件
            EventBusEvent event = new EventBusEvent<>(65542);
            event.setData(sb.toString());
            EventBusUtil.sendEvent(event);
            sb.setLength(0);
            // After every third chunk the calling thread sleeps 150 ms, so the chunks go out in
            // groups of three.
            if ((j + 1) % 3 == 0) {
                try {
                    Thread.sleep(150);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    private void onEnd() {
        //完成事件
        EventBusEvent event = new EventBusEvent(65541);
        EventBusUtil.sendEvent(event);
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void send(String address, String com) {
        mLeProxy.setDecode(false);
        // count numbers the sends for the log line. start and startSelf reset it to 0.
        count++;
        // An empty command is skipped. Any other command is converted from hex to bytes and
        // written to the first SM_CHARACTERS characteristic of SM_PRIMARY_SERVICE.
        if (com.length() > 0) {
            byte[] value = DataUtil.hexToByteArray(com);
            mLeProxy.send(address, BleUUIDS.SM_PRIMARY_SERVICE, BleUUIDS.SM_CHARACTERS[0], value, false);
            MyLogUtil.e("线程发送指令  " + count);
        }
    }

    public boolean isPause() {
        return isPause;
    }



    /**
     * If isReConnect is false, it resets the time, starts the thread, clears the flags and stores
     * 0 for both level preferences. Thread.start may be called only once per thread object, so
     * this path needs an instance that has not yet been started. If isReConnect is true, it only
     * sends the commands again.
     */
    public synchronized void startSelf(boolean isReConnect) {
        if (!isReConnect) {
            if(time<TIME){
                time=TIME;
            }
            super.start();
            isComplete = false;
            isPause = false;
            count = 0;
            PreferencesUtils.putInt("MASSAGER_LAST_LEVEL1",0);
            PreferencesUtils.putInt("MASSAGER_LAST_LEVEL2",0);
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // address must already be set through setAddress. The fixed header command goes
                // first, and the data chunks follow 50 ms later on this helper thread.
                send(address, "0F0F000500");
                try {
                    Thread.sleep(50);
                    sendCommandData();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }
    private boolean isContinue = false;

    public void setContinue(boolean aContinue) {
        isContinue = aContinue;
    }

    @Override
    public synchronized void start() {
        // The first call resets the session and starts the thread; a call while it runs sends the
        // command data again.
        if(!isAlive()){
            if(time<TIME){
                time=TIME;
            }
            isComplete=false;
            isPause=false;
            count=0;
            PreferencesUtils.putInt("MASSAGER_LAST_LEVEL1",1);
            PreferencesUtils.putInt("MASSAGER_LAST_LEVEL2",1);
            super.start();
        }else{
            // When the thread is already running, the data is sent on the caller's thread,
            // including the 150 ms pauses.
            sendCommandData();
        }
    }

    public void onPause() {
        isPause = true;
        // Stores the remaining time in milliseconds, so 600 s left is stored as 600000. run stops
        // only at the wait at the start of its next pass.
        PreferencesUtils.putLong("MASSAGER_PAUSE_TIME",time*1000);
    }

    public synchronized void onResume() {
        isPause = false;
        // Both this method and run's wait lock on this object, as wait/notify require. notify
        // wakes the waiting run loop.
        notify();
    }


    /**
     * Resumes first so that a paused run loop can leave its wait and see isComplete. After that,
     * getInstance builds a new instance for the next session.
     */
    public void stopSelf() {
        if (isPause) {
            onResume();
        }
        isComplete = true;
        time=TIME;
        onConnectError();
    }

    public void onConnectError() {

    }

    public interface CallBack {
        void sendData();
    }
}
