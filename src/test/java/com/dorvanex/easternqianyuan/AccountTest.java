/*
 * Robolectric tests that drive the login, WeChat-login and SMS registration pages through their
 * views, using the test server's responses and the SharedPreferences flags written by SpUtil.
 * Helpers build a password login page and log in as a user would, waiting until Constant.ISLOGIN
 * turns true. Other tests walk activity chains by turning each started Intent into the next
 * activity.
 */
package com.dorvanex.easternqianyuan;

import static com.dorvanex.easternqianyuan.ShopTestSupport.click;
import static com.dorvanex.easternqianyuan.ShopTestSupport.idleUntil;
import static com.dorvanex.easternqianyuan.ShopTestSupport.nextStarted;
import static com.dorvanex.easternqianyuan.ShopTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.dorvanex.easternqianyuan.appliction.Constant;
import com.dorvanex.easternqianyuan.ui.FirstSetingPasswordActivity;
import com.dorvanex.easternqianyuan.ui.InputYznzhengmaActivity;
import com.dorvanex.easternqianyuan.ui.PasswordLoginActivity;
import com.dorvanex.easternqianyuan.ui.YanzhengmaLoginActivity;
import com.dorvanex.easternqianyuan.util.SpUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ShopTestSupport {
    /**
     * PHONE and PASSWORD form an account the server already knows; the registration tests use
     * other numbers.
     */
    static final String PHONE = "13800138000", PASSWORD = "qianyuan123";

    @After
    public void forgetAlias() {
        JPushInterface.deleteAlias(null, 0);
    }

    static PasswordLoginActivity loginPage(String phone, String password, boolean agree) {
        // setup runs create, start and resume, so the page's listeners are live before typing.
        PasswordLoginActivity page = Robolectric.buildActivity(PasswordLoginActivity.class).setup().get();
        type(page, R.id.et_password_login_phone, phone);
        type(page, R.id.et_password_login_password, password);
        if (agree) {
            click(page, R.id.iv_denglu_gouxuan);
        }
        return page;
    }

    /** Logs in through the password page as a user does; returns the page. */
    static PasswordLoginActivity logIn() {
        return logIn(PHONE, PASSWORD);
    }

    static PasswordLoginActivity logIn(String phone, String password) {
        PasswordLoginActivity page = loginPage(phone, password, true);
        // Robolectric's SystemClock.sleep advances simulated uptime by 600 ms, past the 500 ms a
        // repeat-click guard such as ForbidClickListener needs, so the login tap cannot be dropped
        // after the agreement tap.
        SystemClock.sleep(600);
        click(page, R.id.bt_password_login_denglu);
        // Login finishes asynchronously; the helper returns only once the stored login flag is
        // true.
        idleUntil(() -> SpUtil.getBoolean(Constant.ISLOGIN, false));
        return page;
    }

    @Test
    public void passwordLoginStoresTheSessionAndOpensMain() {
        PasswordLoginActivity page = loginPage(PHONE, "", false);
        // The button tracks the input: disabled with an empty password, still disabled with a
        // ten-digit phone, and enabled at eleven digits.
        assertFalse(page.findViewById(R.id.bt_password_login_denglu).isEnabled());
        type(page, R.id.et_password_login_password, PASSWORD);
        type(page, R.id.et_password_login_phone, "1380013800");
        assertFalse(page.findViewById(R.id.bt_password_login_denglu).isEnabled());
        type(page, R.id.et_password_login_phone, PHONE);
        assertTrue(page.findViewById(R.id.bt_password_login_denglu).isEnabled());

        click(page, R.id.bt_password_login_denglu);
        // Tapping login before ticking the agreement only shows the agreement toast, and nothing
        // is stored.
        assertEquals("请同意《东方乾元服务协议》", ShadowToast.getTextOfLatestToast());
        assertFalse(SpUtil.getBoolean(Constant.ISLOGIN, false));

        page = logIn();
        assertFalse(SpUtil.getString(Constant.TOKEN).isEmpty());
        assertTrue(SpUtil.getLong(Constant.LOGINTIME, 0) > 0);
        // Token lifetime is stored in milliseconds: 7200000 is two hours.
        assertEquals(7200000, SpUtil.getLong(Constant.TOKENTIME, 0));
        // The push alias is "user" followed by the phone number.
        assertEquals("user13800138000", JPushInterface.getAlias(page));
        assertEquals(MainActivity.class.getName(), nextStarted(page).getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        PasswordLoginActivity page = loginPage(PHONE, "wrong-password", true);
        click(page, R.id.bt_password_login_denglu);
        // Waits for whichever toast comes first, then checks that it carries the server's
        // rejection text.
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("账号或密码不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(SpUtil.getBoolean(Constant.ISLOGIN, false));
    }

    @Test
    public void weChatLoginNeedsTheAgreementThenSendsAuth() {
        PasswordLoginActivity page = loginPage("", "", false);
        click(page, R.id.iv_password_login_weixin);
        assertEquals("请同意《东方乾元服务协议》", ShadowToast.getTextOfLatestToast());
        // No activity may start while the agreement is unticked.
        assertNull(shadowOf(page.getApplication()).getNextStartedActivity());
        click(page, R.id.iv_denglu_gouxuan);
        SystemClock.sleep(600);
        click(page, R.id.iv_password_login_weixin);
        // The count stays at one, because the successful tap adds no toast of its own.
        assertEquals(1, ShadowToast.shownToastCount());
        Intent toWeChat = shadowOf(page.getApplication()).getNextStartedActivity();
        // The auth request leaves as an Intent to the WeChat package, carrying the user-info
        // scope.
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        assertEquals("snsapi_userinfo", toWeChat.getStringExtra("_wxapi_sendauth_req_scope"));
    }

    /** YanzhengmaLogin -> regCaptcha -> code entry -> new phone -> set password -> logged in. */
    @Test
    public void registrationBySmsCode() {
        String phone = "13900001111";
        YanzhengmaLoginActivity start = Robolectric.buildActivity(YanzhengmaLoginActivity.class).setup().get();
        type(start, R.id.et_yanzhengma_login_yanzhengma, phone);
        click(start, R.id.iv_zhuce_gouxuan);
        SystemClock.sleep(600);
        click(start, R.id.bt_yanzhengma_login_huoquyanzhengma);
        // There are two waits: first until the server has issued a code for this phone, then until
        // the page has queued the code-entry activity.
        idleUntil(() -> ShopTestSupport.server.smsCode(phone) != null);
        idleUntil(() -> shadowOf(start).peekNextStartedActivity() != null);
        Intent toCode = nextStarted(start);
        // The registration flow passes type 2 to the code page.
        assertEquals(2, toCode.getIntExtra("type", 0));

        InputYznzhengmaActivity codePage = Robolectric.buildActivity(InputYznzhengmaActivity.class, toCode).setup().get();
        // Typing the full code is enough; no button is pressed, so the page reacts to the sixth
        // character.
        type(codePage, R.id.et_verify_code, ShopTestSupport.server.smsCode(phone));
        idleUntil(() -> shadowOf(codePage).peekNextStartedActivity() != null);
        Intent toPassword = nextStarted(codePage);
        assertEquals(FirstSetingPasswordActivity.class.getName(), toPassword.getComponent().getClassName());

        FirstSetingPasswordActivity setPassword = Robolectric.buildActivity(FirstSetingPasswordActivity.class, toPassword).setup().get();
        type(setPassword, R.id.et_firstsettingpassword_mima, "newpass123");
        type(setPassword, R.id.et_firstsettingpassword_querenmima, "newpass124");
        click(setPassword, R.id.bt_firstsettingpassword_zhuce);
        // Mismatched passwords only raise a toast; the matching retry after the 600 ms pause
        // completes registration and logs in.
        idleUntil(() -> "两次密码输入不一致".equals(ShadowToast.getTextOfLatestToast()));
        type(setPassword, R.id.et_firstsettingpassword_querenmima, "newpass123");
        SystemClock.sleep(600);
        click(setPassword, R.id.bt_firstsettingpassword_zhuce);
        idleUntil(() -> SpUtil.getBoolean(Constant.ISLOGIN, false));
        assertEquals(MainActivity.class.getName(), nextStarted(setPassword).getComponent().getClassName());
        assertEquals("user" + phone, JPushInterface.getAlias(setPassword));
    }

    @Test
    public void codePageCountsDownThenResends() {
        Intent intent = new Intent().putExtra("phone", "13900002222").putExtra("type", 2);
        InputYznzhengmaActivity codePage = Robolectric.buildActivity(InputYznzhengmaActivity.class, intent).setup().get();
        TextView countdown = codePage.findViewById(R.id.tv_input_yanzhengma_daojishi);
        // The countdown shows 119 right after setup; idling 125 simulated seconds lets it finish
        // and offer a resend.
        assertEquals("119", countdown.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(125));
        assertEquals("再次发送验证码", countdown.getText().toString());
        click(codePage, R.id.tv_input_yanzhengma_daojishi);
        // Tapping the resend label requests a new code and restarts the count at 119; the server's
        // code has six characters.
        idleUntil(() -> "119".equals(countdown.getText().toString()));
        assertEquals(6, ShopTestSupport.server.smsCode("13900002222").length());
    }

    @Test
    public void knownPhoneGetsTheAlreadyExistsDialog() {
        Intent intent = new Intent().putExtra("phone", PHONE).putExtra("type", 2);
        InputYznzhengmaActivity codePage = Robolectric.buildActivity(InputYznzhengmaActivity.class, intent).setup().get();
        type(codePage, R.id.et_verify_code, "123456");
        // An already registered phone with the registration type produces an alert dialog and no
        // further activity, whatever code is typed.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertNull(nextStarted(codePage));
    }
}
