/*
 * Shows massager product tiles and, on tap, opens MassagerActivity set up for that product while
 * telling the main page through EventBus which product was chosen. onCreate binds the seven image
 * views and routes all their clicks to onClick, which switches on the view id. For each available
 * tile the Intent carries a display title, a controlNumber of 1 or 2 and a DEVICES_TYPE code, and
 * the same title, count and code go into a ChangeDeviceEvent. The activity then finishes, while
 * the jingwen tile only shows a toast and the back icon just closes the screen.
 */
package com.fendarel.ksdb.devices;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.fendarel.ksdb.R;
import com.fendarel.ksdb.massager.MassagerActivity;
import com.fendarel.ksdb.util.eventbus.ChangeDeviceEvent;

import fenrolix.com.taxilibrary.utils.basic.ToastUtils;

import org.greenrobot.eventbus.EventBus;

public class DevicesSelectActivity extends AppCompatActivity implements View.OnClickListener {


    private ImageView mIvOneKangShuai;
    private ImageView mIvTwoKangShuai;
    private ImageView mIvOneBushui;
    private ImageView mIvTwoBushui;
    private ImageView mIvOneYantie;
    private ImageView mIvOneJingwen;
    private ImageView mIvBack;

    /**
     * The DEVICES_TYPE codes that onClick passes. 6 is never sent, because that
     * tile only shows a toast.
     */
    public static final String DEVICES_TYPE = "devices_type";
    /**
     * Each of codes 1 to 5 belongs to one tile in onClick, and it is sent both as the DEVICES_TYPE
     * extra and as the third ChangeDeviceEvent argument, so both receivers see the same number.
     */
    public static final int ONE_KANGSHUAI = 1;
    public static final int TWO_KANGSHUAI = 2;
    public static final int ONE_BUSHUI = 3;
    public static final int TWO_BUSHUI = 4;
    /**
     * The iv_one_yantie tile sends this code, together with controlNumber 2.
     */
    public static final int TWO_YANTIE = 5;
    public static final int ONE_JINGWEN = 6;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devices);
        mIvBack = findViewById(R.id.iv_back);
        mIvOneKangShuai = findViewById(R.id.iv_one_kangshuai);
        mIvTwoKangShuai = findViewById(R.id.iv_two_kangshuai);
        mIvOneBushui = findViewById(R.id.iv_one_bushui);
        mIvTwoBushui = findViewById(R.id.iv_two_bushui);
        mIvOneYantie = findViewById(R.id.iv_one_yantie);
        mIvOneJingwen = findViewById(R.id.iv_one_jingwen);
        // The back icon and every tile share this one listener, so a new tile needs both a
        // setOnClickListener call here and a case in onClick.
        mIvBack.setOnClickListener(this);
        mIvOneKangShuai.setOnClickListener(this);
        mIvTwoKangShuai.setOnClickListener(this);
        mIvOneBushui.setOnClickListener(this);
        mIvTwoBushui.setOnClickListener(this);
        mIvOneYantie.setOnClickListener(this);
        mIvOneJingwen.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_one_kangshuai:
                Intent oneKangShaui = new Intent(this, MassagerActivity.class);
                oneKangShaui.putExtra("title", "单控抗衰");
                oneKangShaui.putExtra("controlNumber", 1);
                oneKangShaui.putExtra(DEVICES_TYPE, ONE_KANGSHUAI);
                // The activity is started before the event is posted; postSticky keeps the last
                // ChangeDeviceEvent, so a subscriber that registers later, such as a screen
                // created afterwards, still receives it.
                startActivity(oneKangShaui);
                //发送设备到主页面选择
                EventBus.getDefault().postSticky(new ChangeDeviceEvent("单控抗衰", 1, ONE_KANGSHUAI));
                // Finishing removes the picker from the back stack, so leaving MassagerActivity
                // returns to the screen below rather than to this list.
                finish();
                break;
            case R.id.iv_two_kangshuai:
                Intent twoKangShaui = new Intent(this, MassagerActivity.class);
                twoKangShaui.putExtra("title", "双控抗衰");
                twoKangShaui.putExtra("controlNumber", 2);
                twoKangShaui.putExtra(DEVICES_TYPE, TWO_KANGSHUAI);
                startActivity(twoKangShaui);
                //发送设备到主页面选择
                EventBus.getDefault().postSticky(new ChangeDeviceEvent("双控抗衰", 2, TWO_KANGSHUAI));
                finish();
                break;
            case R.id.iv_one_bushui:
                Intent oneBuShui = new Intent(this, MassagerActivity.class);
                oneBuShui.putExtra("title", "单控补水");
                oneBuShui.putExtra("controlNumber", 1);
                oneBuShui.putExtra(DEVICES_TYPE, ONE_BUSHUI);
                startActivity(oneBuShui);
                //发送设备到主页面选择
                EventBus.getDefault().postSticky(new ChangeDeviceEvent("单控补水", 1, ONE_BUSHUI));
                finish();
                break;
            case R.id.iv_two_bushui:
                Intent twoBuShui = new Intent(this, MassagerActivity.class);
                twoBuShui.putExtra("title", "双控补水");
                twoBuShui.putExtra("controlNumber", 2);
                twoBuShui.putExtra(DEVICES_TYPE, TWO_BUSHUI);
                startActivity(twoBuShui);
                //发送设备到主页面选择
                EventBus.getDefault().postSticky(new ChangeDeviceEvent("双控补水", 2, TWO_BUSHUI));
                finish();
                break;
            case R.id.iv_one_yantie:
                Intent yanTie = new Intent(this, MassagerActivity.class);
                yanTie.putExtra("title", "眼贴");
                // controlNumber is 2 here, the same count the two-control tiles send, with
                // DEVICES_TYPE 5.
                yanTie.putExtra("controlNumber", 2);
                yanTie.putExtra(DEVICES_TYPE, TWO_YANTIE);
                startActivity(yanTie);
                //发送设备到主页面选择
                EventBus.getDefault().post(new ChangeDeviceEvent("眼贴", 2, TWO_YANTIE));
                finish();
                break;
            case R.id.iv_one_jingwen:
                // No Intent, event or finish here, so the picker stays open and code 6 is never
                // sent.
                ToastUtils.show("待开放");
                break;
        }

    }
}
