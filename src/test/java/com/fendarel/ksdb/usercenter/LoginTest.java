/*
 * Tests signing in with a phone code, a voice code and QQ or "wx" accounts, against the server
 * held by the AppHost rule. The tests read issued codes back with codeFor. Each test types into
 * the real activity views and clicks. Because replies arrive asynchronously, each then waits with
 * AppHost.idleUntil for a toast, for DeviceInfo.isLogin or for a started activity. Success is
 * judged by DeviceInfo.isLogin and DeviceInfo.phone together with the activity finishing. Refusals
 * are judged by the latest toast or by text shown in the window.
 */
package com.fendarel.ksdb.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fendarel.ksdb.AppHost;
import com.fendarel.ksdb.R;
import com.fendarel.ksdb.usercenter.bindPhone.BindPhoneActivity;
import com.fendarel.ksdb.usercenter.login.LoginPresenter;
import com.fendarel.ksdb.usercenter.register.SelectCountryActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import fenrolix.com.taxilibrary.DeviceInfo;

/** 登录页与绑定手机号页：验证码来自服务器替身 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Holds the server that issues codes. codeFor returns the last code issued for a phone, or
     * null if none has been issued.
     */
    @Rule
    public final AppHost mHost = new AppHost();

    @Test
    public void loginWithTheSmsCodeLogsInAndCloses_aWrongCodeIsRefused() {
        SelectCountryActivity activity = Robolectric.setupActivity(SelectCountryActivity.class);
        String phone = "13800000011";
        String code = sendCode(activity, phone);

        EditText etCode = activity.findViewById(R.id.et_code);
        // A code with a changed first digit, which the server must refuse.
        etCode.setText(otherCode(code));
        activity.findViewById(R.id.btn_login).performClick();
        AppHost.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.code_error), ShadowToast.getTextOfLatestToast());
        assertFalse(DeviceInfo.isLogin);
        // A refused code leaves the user signed out and the page still open for another try.
        assertFalse(activity.isFinishing());

        etCode.setText(code);
        activity.findViewById(R.id.btn_login).performClick();
        AppHost.idleUntil(() -> DeviceInfo.isLogin);
        assertEquals(phone, DeviceInfo.phone);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void voiceCodeButtonShowsAfterTheDelay_aRefusalIsShown_itsCodeLogsIn() {
        SelectCountryActivity activity = Robolectric.setupActivity(SelectCountryActivity.class);
        String phone = "13800000013";
        String smsCode = sendCode(activity, phone);
        View voice = activity.findViewById(R.id.btn_voice_code);
        // The voice-code button is still hidden at 29 seconds and appears at 30.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals(View.GONE, voice.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, voice.getVisibility());

        EditText etPhone = activity.findViewById(R.id.et_phone);
        etPhone.setText("1380000001"); // a digit short: the server refuses it
        voice.performClick();
        AppHost.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        etPhone.setText(phone);
        voice.performClick();
        // Waits until the code the server holds for the phone differs from the SMS one, which
        // shows the voice request issued a new code.
        AppHost.idleUntil(() -> !smsCode.equals(mHost.server.codeFor(phone)));
        ((EditText) activity.findViewById(R.id.et_code)).setText(mHost.server.codeFor(phone));
        activity.findViewById(R.id.btn_login).performClick();
        AppHost.idleUntil(() -> DeviceInfo.isLogin);
        assertEquals(phone, DeviceInfo.phone);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void qqAccountWithoutPhoneIsSentToBind_itsNextQQSignInLogsStraightIn() {
        SelectCountryActivity activity = Robolectric.setupActivity(SelectCountryActivity.class);
        activity.findViewById(R.id.btn_qq).performClick();
        // Peeking does not consume the started intent, so getNextStartedActivity below can still
        // take it.
        AppHost.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BindPhoneActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("qq", intent.getStringExtra("type"));
        // Only checks that an openid is present, not its value.
        assertFalse(intent.getStringExtra("openid").isEmpty());
        assertFalse(DeviceInfo.isLogin);

        // Built from the captured intent, so the bind page receives the same type and openid.
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, intent).setup().get();
        String phone = "13644445555";
        ((EditText) bind.findViewById(R.id.et_code)).setText(sendCode(bind, phone));
        bind.findViewById(R.id.btn_bind_phone).performClick();
        AppHost.idleUntil(() -> DeviceInfo.isLogin);
        // Binding finishes the sign-in page that sent the user here.
        assertTrue(activity.isFinishing());

        // signed out, as on another phone: the QQ sign-in alone logs in, with the bound phone
        DeviceInfo.getInstance().setIsLogin(false);
        DeviceInfo.getInstance().setPhoneNumber("");
        SelectCountryActivity again = Robolectric.setupActivity(SelectCountryActivity.class);
        again.findViewById(R.id.btn_qq).performClick();
        AppHost.idleUntil(() -> DeviceInfo.isLogin);
        assertEquals(phone, DeviceInfo.phone);
        assertTrue(again.isFinishing());
        // This time no bind page is started, because the account already has a phone.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void qqSignInTheServerRefusesIsShown() {
        SelectCountryActivity activity = Robolectric.setupActivity(SelectCountryActivity.class);
        // Empty arguments go straight to the presenter. The server's refusal text is shown as the
        // toast.
        new LoginPresenter(activity, activity).loginWithQQorWX("qq", "", "", "", "", "");
        AppHost.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("缺少 type 或 openid", ShadowToast.getTextOfLatestToast());
        assertFalse(DeviceInfo.isLogin);
    }

    @Test
    public void bindingAPhoneLogsInWithIt_aBadNumberOrCodeIsRefused() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindPhoneActivity.class)
                .putExtra("type", "wx").putExtra("openid", "wx-openid-1");
        BindPhoneActivity activity = Robolectric.buildActivity(BindPhoneActivity.class, intent).setup().get();
        EditText etPhone = activity.findViewById(R.id.et_phone);
        TimeButton send = activity.findViewById(R.id.btn_send);

        // A number the page rejects itself: the send button stays enabled, an error text appears
        // in the window, and the server never issues a code.
        etPhone.setText("12345678901");
        send.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(send.isEnabled());
        // The error is searched for in the view tree because it is shown in the layout, not as a
        // toast.
        assertTrue(hasText(activity.getWindow().getDecorView(), activity.getString(R.string.phone_number_correct)));
        assertNull(mHost.server.codeFor("12345678901"));

        String phone = "13900000012";
        etPhone.setText(phone);
        send.performClick();
        // The send button is disabled as soon as it is clicked, before the reply arrives.
        assertFalse(send.isEnabled());
        AppHost.idleUntil(() -> mHost.server.codeFor(phone) != null);
        View bind = activity.findViewById(R.id.btn_bind_phone);
        // Bind stays disabled until the code field holds text, whether or not the code is right.
        assertFalse(bind.isEnabled());
        String code = mHost.server.codeFor(phone);
        EditText etCode = activity.findViewById(R.id.et_code);
        etCode.setText(otherCode(code));
        assertTrue(bind.isEnabled());
        bind.performClick();
        AppHost.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(DeviceInfo.isLogin);
        etCode.setText(code);
        bind.performClick();
        AppHost.idleUntil(() -> DeviceInfo.isLogin);
        assertEquals(phone, DeviceInfo.phone);
        assertTrue(activity.isFinishing());
    }

    /** Types the phone and taps 获取验证码: the code the server sent it. */
    private String sendCode(Activity activity, String phone) {
        ((EditText) activity.findViewById(R.id.et_phone)).setText(phone);
        activity.findViewById(R.id.btn_send).performClick();
        // Waits for the server to record a code for this phone, then returns it.
        AppHost.idleUntil(() -> mHost.server.codeFor(phone) != null);
        return mHost.server.codeFor(phone);
    }

    /** the code with its first digit changed */
    private static String otherCode(String code) {
        // The first digit is raised by one modulo 10, so "4821" becomes "5821" and "9821" becomes
        // "0821". The digit always differs, provided it is 0 to 9.
        return (char) ('0' + (code.charAt(0) - '0' + 1) % 10) + code.substring(1);
    }

    private static boolean hasText(View view, String text) {
        // contentEquals compares characters, so a styled or spanned text still matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        // Searches depth first through every child and stops at the first match.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
