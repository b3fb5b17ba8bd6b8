/*
 * Exercises the sign-in, register, SMS sign-in and recharge screens, with StandInServer and
 * CmccAccountStandIn answering account and billing calls. setUp fetches the login parameters into
 * CmccBookstore$MCmccTempParam.GLoginParam and waits for them, so every screen built later finds
 * them set. Login fills and submits the sign-in form without waiting. Each test then drives the
 * main looper through idleUntil and checks the latest toast, the finishing state and saved
 * settings. Results between screens pass through Robolectric's record of started intents.
 */
package com.ixlara.book.activityComm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.ixlara.book.R;
import com.ixlara.book.bookstore.CmccBookstore;
import com.ixlara.book.bookstore.CmccBookstore$MCmccTempParam;
import com.ixlara.book.config.Config;
import com.ixlara.book.stub.CmccAccountStandIn;
import com.ixlara.book.stub.StandInServer;
import com.ixlara.book.utils.PluginUtilImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Sign-in, register and recharge screens against the sign-in and billing stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class CmccLoginTest {
    /**
     * Runs the main looper and sleeps 20 ms per round, up to 150 rounds (about 3 s of sleeping),
     * stopping once aDone holds. The final assert fails the test on timeout instead of letting it
     * go on with a false condition.
     */
    static void idleUntil(BooleanSupplier aDone) throws InterruptedException {
        for (int i = 0; i < 150 && !aDone.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(aDone.getAsBoolean());
    }

    /**
     * True when the most recent toast has exactly aText; with no toast yet the latest text is null
     * and the answer is false.
     */
    static boolean toast(String aText) {
        return aText.equals(ShadowToast.getTextOfLatestToast());
    }

    @Before
    public void setUp() throws Exception {
        PluginUtilImpl.getInstance().init(RuntimeEnvironment.getApplication());
        StandInServer.start();
        // the screens that open the login fetch its parameters first
        CmccBookstore$MCmccTempParam.GLoginParam = null;
        // The callback only returns true; the result is read from the static field instead.
        CmccBookstore.GetInstance().Json_GetCmccLoginParam((t, e, d, x) -> true);
        idleUntil(() -> CmccBookstore$MCmccTempParam.GLoginParam != null);
    }

    /**
     * Opens a fresh sign-in screen, types aPhone and aPwd and presses login. It returns at once,
     * so callers wait on the outcome themselves.
     */
    static Cmcc_Login Login(String aPhone, String aPwd) {
        Cmcc_Login login = Robolectric.buildActivity(Cmcc_Login.class).setup().get();
        ((EditText) login.findViewById(R.id.cmcc_login_phone_et)).setText(aPhone);
        ((EditText) login.findViewById(R.id.cmcc_login_pwd_et)).setText(aPwd);
        login.findViewById(R.id.cmcc_login_send_to_login_btn).performClick();
        return login;
    }

    @Test
    public void loginRemembersNumberAndPassword() throws Exception {
        Cmcc_Login login = Login("13800138000", "read2024");
        idleUntil(login::isFinishing);
        assertTrue(toast("登录成功"));
        // The password is saved under cmcc_pwd in an encoded form, not as typed; the next screen
        // must restore the typed text from it.
        assertEquals("cmVhZDIwMjQ=", Config.GetString("cmcc_pwd", ""));

        Cmcc_Login again = Robolectric.buildActivity(Cmcc_Login.class).setup().get();
        assertEquals("13800138000", ((EditText) again.findViewById(R.id.cmcc_login_phone_et)).getText().toString());
        assertEquals("read2024", ((EditText) again.findViewById(R.id.cmcc_login_pwd_et)).getText().toString());
    }

    @Test
    public void wrongPasswordOrEmptyFieldsStay() throws Exception {
        Cmcc_Login login = Login("", "");
        // Empty fields are refused on the spot, so the toast is checked with no waiting.
        assertTrue(toast("手机号和密码不能为空"));
        login = Login("13800138000", "wrong99");
        idleUntil(() -> toast("密码错误，请重新输入"));
        // A wrong password leaves the screen open.
        assertFalse(login.isFinishing());
    }

    @Test
    public void registerReturnsPhoneAndPasswordAndLogsIn() throws Exception {
        Cmcc_Login login = Robolectric.buildActivity(Cmcc_Login.class).setup().get();
        login.findViewById(R.id.serial_sms_register_btn).performClick();
        // The register button starts Cmcc_Register for a result; its intent is reused so the
        // returned result answers that request.
        Intent started = shadowOf(login).getNextStartedActivityForResult().intent;
        Cmcc_Register register = Robolectric.buildActivity(Cmcc_Register.class, started).setup().get();
        ((EditText) register.findViewById(R.id.register_phone_et)).setText("13700001111");
        ((EditText) register.findViewById(R.id.register_pwd_et)).setText("new12345");
        register.findViewById(R.id.register_btn).performClick();
        idleUntil(register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        Intent result = shadowOf(register).getResultIntent();
        // Phone and password come back under the two default intent keys.
        assertEquals("13700001111", result.getStringExtra("default_intent_key"));
        assertEquals("new12345", result.getStringExtra("default_intent_key2"));

        // Feeding the result back makes the sign-in screen log in with the new account by itself.
        shadowOf(login).receiveResult(started, Activity.RESULT_OK, result);
        idleUntil(login::isFinishing);
        assertTrue(toast("登录成功"));
    }

    @Test
    public void smsLoginOfferedForAllowedCarriers() throws Exception {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // the parameters name no Telecom number: no panel
        shadowOf(tm).setSimOperator("46003");
        // With this operator code the screen must show no dialog at all.
        Robolectric.buildActivity(Cmcc_Login.class).setup();
        assertNull(ShadowDialog.getLatestDialog());

        // With this operator code the SMS sign-in panel opens as the screen starts.
        shadowOf(tm).setSimOperator("46000");
        Cmcc_Login login = Robolectric.buildActivity(Cmcc_Login.class).setup().get();
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel.isShowing());
        // the device's SMS service, which divideMessage asks for the subscription
        ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(
                ISms.class.getClassLoader(), new Class[] { ISms.class }, (p, m, a) -> m.getReturnType() == int.class ? 1
                        : m.getReturnType() == boolean.class ? false : m.getReturnType() == IBinder.class ? new Binder() : null));
        // The proxy registered above answers int methods with 1, boolean ones with false, IBinder
        // ones with a new Binder and all others with null. This gives the SmsManager calls made
        // while sending plain values instead of a missing service.
        panel.findViewById(R.id.mobilesms).performClick();
        // The text sent is read back from Robolectric's record of the last SMS.
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("10658080", sms.getDestinationAddress());

        // the SMS reaches the sign-in service and the radio reports it sent: the login listens until it is in
        CmccAccountStandIn.receiveSms("13912345678", sms.getText());
        login.sendOrderedBroadcast(new Intent("SENT_SMS_ACTION"), null, null, null, Activity.RESULT_OK, null, null);
        // Each round moves the looper clock 500 ms, up to 40 rounds (20 s of device time), so the
        // screen's delayed checks run without real waiting.
        for (int i = 0; i < 40 && !login.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
        }
        assertTrue(toast("登录成功"));
    }

    @Test
    public void rechargeOfferThenUnpaid() throws Exception {
        // Signed out first, so the first charge attempt hits the sign-in check.
        CmccBookstore.GetInstance().Json_CmccLoginOff();
        Cmcc_PrepareCharge charge = Robolectric.buildActivity(Cmcc_PrepareCharge.class).setup().get();
        RadioGroup fees = (RadioGroup) charge.findViewById(R.id.charge_fee_group);
        // The fee options load asynchronously; two are expected, with the 1000-point one checked
        // by default.
        idleUntil(() -> fees.getChildCount() == 2);
        assertEquals("阅读点余额不足，请先充值后再订购\n当前余额：0阅读点",
                ((TextView) charge.findViewById(R.id.charge_tip_tv)).getText().toString());
        assertEquals("1000阅读点（10元）", ((RadioButton) charge.findViewById(fees.getCheckedRadioButtonId())).getText());

        // not signed in, then signed in: never paid
        charge.findViewById(R.id.charge_btn).performClick();
        idleUntil(() -> toast("请先登录"));
        // After signing in on a separate screen, the same charge screen no longer asks for
        // sign-in.
        Login("13800138000", "read2024");
        idleUntil(() -> toast("登录成功"));
        charge.findViewById(R.id.charge_btn).performClick();
        // The top-up comes back not credited and the screen stays open.
        idleUntil(() -> toast("充值未到账，账户余额未变"));
        assertFalse(charge.isFinishing());
    }
}
