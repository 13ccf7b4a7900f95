/*
 * Walks one phone number through a password reset under Robolectric. Each screen is built from the
 * intent the previous one started: the login page, then UpdatePasswordActivity,
 * InputYznzhengmaActivity and SetingPasswordActivity, and back to the login page. The test then
 * logs in twice with the shared AccountTest phone. The old password must be rejected, and the new
 * one must set the ISLOGIN flag. It relies on the shared server from ShopTestSupport, which
 * supplies the verification code and takes the new password.
 */
package com.dorvanex.easternqianyuan;

import static com.dorvanex.easternqianyuan.ShopTestSupport.click;
import static com.dorvanex.easternqianyuan.ShopTestSupport.idleUntil;
import static com.dorvanex.easternqianyuan.ShopTestSupport.nextStarted;
import static com.dorvanex.easternqianyuan.ShopTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;

import com.dorvanex.easternqianyuan.appliction.Constant;
import com.dorvanex.easternqianyuan.ui.InputYznzhengmaActivity;
import com.dorvanex.easternqianyuan.ui.PasswordLoginActivity;
import com.dorvanex.easternqianyuan.ui.SetingPasswordActivity;
import com.dorvanex.easternqianyuan.ui.UpdatePasswordActivity;
import com.dorvanex.easternqianyuan.util.SpUtil;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest extends ShopTestSupport {
    @AfterClass
    public static void forgetAlias() {
        JPushInterface.deleteAlias(null, 0);
    }

    @Test
    public void resetByCodeThenOnlyTheNewPasswordLogsIn() {
        PasswordLoginActivity login = Robolectric.buildActivity(PasswordLoginActivity.class).setup().get();
        click(login, R.id.tv_password_login_wangjimima);
        Intent toUpdate = nextStarted(login);
        assertEquals(UpdatePasswordActivity.class.getName(), toUpdate.getComponent().getClassName());

        UpdatePasswordActivity update = Robolectric.buildActivity(UpdatePasswordActivity.class, toUpdate).setup().get();
        type(update, R.id.et_updatepassword_phone, AccountTest.PHONE);
        click(update, R.id.bt_updatepassword_huoquyanzhengma);
        // The code request goes through the server, so the test idles until the next activity has
        // been queued instead of reading it at once.
        idleUntil(() -> shadowOf(update).peekNextStartedActivity() != null);
        Intent toCode = nextStarted(update);
        assertEquals(InputYznzhengmaActivity.class.getName(), toCode.getComponent().getClassName());

        InputYznzhengmaActivity codePage = Robolectric.buildActivity(InputYznzhengmaActivity.class, toCode).setup().get();
        // Typing the code is all that is needed; no button is clicked before the next screen is
        // expected.
        type(codePage, R.id.et_verify_code, ShopTestSupport.server.smsCode(AccountTest.PHONE));
        Intent toSet = nextStarted(codePage);
        assertEquals(SetingPasswordActivity.class.getName(), toSet.getComponent().getClassName());

        SetingPasswordActivity set = Robolectric.buildActivity(SetingPasswordActivity.class, toSet).setup().get();
        // "short" is 5 characters in both fields. Even though the two fields match, the confirm
        // button must stay disabled, while the 12-character "changed12345" below is accepted.
        type(set, R.id.et_setingpassword_mima, "short");
        type(set, R.id.et_setingpassword_querenmima, "short");
        assertFalse(set.findViewById(R.id.bt_setingpassword_queding).isEnabled());
        type(set, R.id.et_setingpassword_mima, "changed12345");
        type(set, R.id.et_setingpassword_querenmima, "changed12345");
        click(set, R.id.bt_setingpassword_queding);
        // Saving goes through the server; the page finishes once the server answers, and only then
        // has it queued the login page.
        idleUntil(set::isFinishing);
        assertEquals(PasswordLoginActivity.class.getName(), nextStarted(set).getComponent().getClassName());

        // The same phone with the old AccountTest.PASSWORD must now fail, which shows as the toast
        // text awaited below.
        PasswordLoginActivity old = AccountTest.loginPage(AccountTest.PHONE, AccountTest.PASSWORD, true);
        click(old, R.id.bt_password_login_denglu);
        idleUntil(() -> "账号或密码不正确".equals(ShadowToast.getTextOfLatestToast()));
        PasswordLoginActivity fresh = AccountTest.loginPage(AccountTest.PHONE, "changed12345", true);
        // Robolectric's SystemClock.sleep moves the emulated clock 600 ms forward between the
        // rejected tap and this one.
        SystemClock.sleep(600);
        click(fresh, R.id.bt_password_login_denglu);
        // Success is seen through SpUtil: the login stores ISLOGIN as true, and the page is then
        // finishing.
        idleUntil(() -> SpUtil.getBoolean(Constant.ISLOGIN, false));
        assertTrue(fresh.isFinishing());
    }
}
