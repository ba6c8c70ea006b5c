/*
 * Shows a countdown as mm:ss that drops by one second per tick. start posts the view itself to its
 * Handler as a Runnable. Each run schedules a tick message and posts itself again a second later,
 * and handleMessage takes 1000 ms off count and shows the new text. pause, stop and restart all
 * clear pending messages and callbacks; setValue sets and shows a new remaining time.
 */
package com.fendarel.ksdb.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CountDownTextView extends AppCompatTextView implements Runnable {




    public  CountDownTextView(Context context) {
        this(context, null);
    }

    public CountDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    /**
     * isStart is only a flag kept for callers; start() and stop() leave it unchanged.
     */
    public boolean isStart() {
        return isStart;
    }

    public void setStart(boolean start) {
        isStart = start;
    }
    /**
     * Remaining time in milliseconds. The default 1200000 shows as "20:00".
     */
    private long count=20*60*1000;
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    count-=1000;
                    setText(getTime(count));
            }
        }
    };

    private void init(){

    }


    public void start(){
        // Clearing pending work first keeps a second start() from running two chains of ticks at
        // once.
        handler.removeCallbacksAndMessages(null);
        handler.post(this);
    }

    public void pause(){
        handler.removeCallbacksAndMessages(null);
    }
    public void stop(){
        handler.removeCallbacksAndMessages(null);
    }

    public void restart(){
        handler.removeCallbacksAndMessages(null);
        start();
    }

    @Override
    public void run() {
        // The first second comes off a second after start(), then one a second.
        handler.sendEmptyMessageDelayed(0, 1000);
        handler.postDelayed(this, 1000);
    }
    public void setValue(long time){
        count=time;
        setText(getTime(time));
    }
    private boolean isStart=false;

    /**
     * For 75000 ms: c = 75, m = 1, s = 15, giving "01:15". Minutes are not folded into hours, so
     * 6000000 ms shows as "100:00".
     */
    private String getTime(long time){
        StringBuffer sb=new StringBuffer();
        long c=time/1000;
        long s=c%60;
        long m=c/60;
        if(m<10){
            sb.append("0"+m);
        }else{
            sb.append(m);
        }
        sb.append(":");
        if(s<10){
            sb.append("0"+s);
        }else{
            sb.append(s);
        }
        return sb.toString();

    }
}
