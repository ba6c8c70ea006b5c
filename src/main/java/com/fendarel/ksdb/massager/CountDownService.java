/*
 * Runs one countdown, 1200 seconds by default, on an Android CountDownTimer and publishes the
 * remaining time on EventBus. Each tick posts a sticky event with code 65540 carrying the
 * remaining milliseconds, and the end posts a non-sticky event with code 65541 through onEnd.
 * pause() saves the remaining seconds to preferences and cancels the timer, and resume() builds a
 * new timer from the last tick's value. Clients bind to the service and reach this instance
 * through CountDownBinder.
 */
package com.fendarel.ksdb.massager;

import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.fendarel.ksdb.util.MyLogUtil;
import com.fendarel.ksdb.util.TimeUtil;
import com.fendarel.ksdb.util.eventbus.EventBusEvent;
import com.fendarel.ksdb.util.eventbus.EventBusUtil;

import fenrolix.com.taxilibrary.utils.basic.PreferencesUtils;

/**
 * 倒计时服务
 */
public class CountDownService extends Service {

    /**
     * Set by start() and resume(), and cleared by pause(), stop() and when it runs out. isStart()
     * reports whether this field is non-null.
     */
    private CountDownTimer countDownTimer;
    private CountDownBinder binder = new CountDownBinder();

    private Runnable runnable;
    /**
     * Remaining whole seconds. start() sets it, and each tick overwrites it with l / 1000, so
     * pause() and resume() carry on from the last tick. For example, a tick with l = 599990 leaves
     * 599.
     */
    private long time = 1200;
    private long lastTime = 0;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 posts the same 65540 code, counts time down by one and calls onEnd once
            // time drops below zero.
            if (msg.what == 0) {
                EventBusEvent event = new EventBusEvent();
                event.setCode(65540);
                event.setData(endTime - System.currentTimeMillis());
                EventBusUtil.sendStickyEvent(event);
                time--;
                if (time < 0) {
                    MyLogUtil.e("发送结束指令1");
                    onEnd();
                }
            }
        }
    };

    private boolean isStart = false;
    private boolean isPause = false;


    private long startTime = 0;
    private long endTime = 0;

    public void setStart(boolean running) {
        isStart = running;
    }

    public boolean isPause() {
        return isPause;
    }

    public void setPause(boolean pause) {
        isPause = pause;
    }

    public void start() {
        // 1200 seconds is a 20-minute session.
        start(1200);
    }

    /**
     * Any running timer is cancelled first, so only one timer ever posts ticks.
     */
    private void initStart() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        // The extra 30 ms keeps the first tick's l at the full count, so l / 1000 starts at time
        // rather than one less. For example, 1200 seconds gives 1200030 ms.
        countDownTimer = new CountDownTimer(time * 1000 + 30, 1000) {

            @Override
            public void onTick(long l) {
                EventBusEvent event = new EventBusEvent();
                event.setCode(65540);
                // The event is sticky, so a subscriber that registers later still gets the latest
                // remaining milliseconds.
                event.setData(l);
                EventBusUtil.sendStickyEvent(event);
                isStart = true;
                CountDownService.this.time = l / 1000;
            }

            @Override
            public void onFinish() {
                MyLogUtil.e("发送结束指令2");
                // The field is cleared before onEnd, so isStart() reports false from then on.
                countDownTimer = null;
                onEnd();
            }
        }.start();
        isStart = true;
    }

    public void start(int second) {
        time = second;
        // Records when the session began under the key from TimeUtil. resume() does not touch it.
        PreferencesUtils.putLong(TimeUtil.getStartTimeKey(), System.currentTimeMillis());
        initStart();
    }

    public void pause() {
        isPause = true;
        // Saved in milliseconds, so time = 600 is stored as 600000.
        PreferencesUtils.putLong("MASSAGER_PAUSE_TIME", time * 1000);
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Restarts from the time value written by the last tick. isStart is set again by the first
     * tick instead of here.
     */
    public void resume() {
        isPause = false;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        countDownTimer = new CountDownTimer(time * 1000 + 30, 1000) {

            @Override
            public void onTick(long l) {
                EventBusEvent event = new EventBusEvent();
                event.setCode(65540);
                event.setData(l);
                EventBusUtil.sendStickyEvent(event);
                isStart = true;
                CountDownService.this.time = l / 1000;
            }

            @Override
            public void onFinish() {
                MyLogUtil.e("发送结束指令3");
                countDownTimer = null;
                onEnd();
            }
        }.start();
    }

    public void stop() {
        MyLogUtil.e("服务停止");
        isStart = false;
        MyLogUtil.e("发送结束指令4");
        // onEnd runs before the cancel, so the 65541 end event is posted even when no timer was
        // running.
        onEnd();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Recomputes the flag from whether a timer exists, overriding anything setStart() wrote.
     */
    public boolean isStart() {
        MyLogUtil.e("发送结束指令5");
        if (countDownTimer != null) {
            MyLogUtil.e("发送结束指令6");
            isStart = true;
        } else {
            MyLogUtil.e("发送结束指令7");
            isStart = false;
        }
        return isStart;
    }

    private void onEnd() {
        isStart = false;
        EventBusUtil.sendEvent(new EventBusEvent(65541));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class CountDownBinder extends Binder {
        /**
         * Package-private, so only classes in this package can get the service instance through
         * the binder.
         */
        CountDownService getService() {
            return CountDownService.this;
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Once posted, the runnable reposts itself every 1000 ms and sends message 0 each time,
        // until it is removed from mHandler.
        runnable = new Runnable() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(0);
                mHandler.postDelayed(this, 1000);
            }
        };
    }

    @Override
    public void onDestroy() {
        // Cancelling here stops ticks and the end event after the service is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        return super.bindService(service, conn, flags);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed. The intent
        // itself is ignored.
        return START_STICKY;
    }
}
