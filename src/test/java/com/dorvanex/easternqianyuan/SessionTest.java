package com.dorvanex.easternqianyuan;

import static com.dorvanex.easternqianyuan.ShopTestSupport.click;
import static com.dorvanex.easternqianyuan.ShopTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.dorvanex.easternqianyuan.api.APIs;
import com.dorvanex.easternqianyuan.appliction.Constant;
import com.dorvanex.easternqianyuan.presenter.MyPresenter;
import com.dorvanex.easternqianyuan.retrofit.MyInterfaces;
import com.dorvanex.easternqianyuan.ui.PasswordLoginActivity;
import com.dorvanex.easternqianyuan.util.SpUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class SessionTest extends ShopTestSupport {
    @After
    public void forgetAlias() {
        JPushInterface.deleteAlias(null, 0);
    }

    /** What the server answers this token on wx/auth/info. */
    static String infoFor(String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(APIs.debugApi + APIs.info).openConnection();
        connection.setRequestProperty("X-Token", token);
        return new String(connection.getInputStream().readAllBytes(), "UTF-8");
    }

    static class Answers implements MyInterfaces {
        final List<String> got = new ArrayList<>();

        @Override
        public void chenggong(String str) {
            got.add(str);
        }

        @Override
        public void shibai(String str) {
            got.add("failed: " + str);
        }
    }

    @Test
    public void logoutFromMyPageForgetsTheSession() throws Exception {
        AccountTest.logIn();
        String token = SpUtil.getString(Constant.TOKEN);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("islogiut", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        TextView username = main.findViewById(R.id.tv_myfragment_username);
        idleUntil(() -> "乾元用户".equals(username.getText().toString()));
        assertEquals("user13800138000", JPushInterface.getAlias(main));

        click(main, R.id.bt_myfragment_logout);
        idleUntil(() -> !SpUtil.getBoolean(Constant.ISLOGIN, false));
        assertEquals("", SpUtil.getString(Constant.TOKEN));
        assertEquals("立即登录", ((TextView) main.findViewById(R.id.tv_myfragment_shichang)).getText().toString());
        assertEquals("----", username.getText().toString());
        assertNull(JPushInterface.getAlias(main));
        assertTrue(infoFor(token).contains("\"errno\":501"));
    }

    @Test
    public void expiredTokenIsRefreshedAndQueuedRequestsReplayed() throws Exception {
        AccountTest.logIn();
        String oldToken = SpUtil.getString(Constant.TOKEN);
        SpUtil.putLong(Constant.LOGINTIME, System.currentTimeMillis() - 10_000);
        SpUtil.putLong(Constant.TOKENTIME, 1_000);
        MyPresenter<Object> presenter = new MyPresenter<>();
        Answers first = new Answers(), second = new Answers();
        presenter.getPreContent(APIs.info, first);
        presenter.getPreContent(APIs.index, second);
        idleUntil(() -> first.got.size() == 1 && second.got.size() == 1);

        String newToken = SpUtil.getString(Constant.TOKEN);
        assertNotEquals(oldToken, newToken);
        assertEquals(1, ShopTestSupport.server.requestCount(APIs.updateToken));
        assertTrue(first.got.get(0), first.got.get(0).contains("\"nickName\":\"乾元用户\""));
        assertTrue(second.got.get(0), second.got.get(0).contains("\"collectNum\":4"));
        assertTrue(System.currentTimeMillis() - SpUtil.getLong(Constant.LOGINTIME, 0) < 7200000);
        assertTrue(infoFor(oldToken).contains("\"errno\":501"));
    }

    @Test
    public void notLoggedInAnswerToAPostClearsAndOpensLogin() {
        SpUtil.putString(Constant.TOKEN, "unknown-token");
        SpUtil.putBoolean(Constant.ISLOGIN, true);
        Answers answers = new Answers();
        new MyPresenter<Object>().postFlyRoutePreContent(APIs.logout, new HashMap<String, Object>(), answers);
        idleUntil(() -> !SpUtil.getBoolean(Constant.ISLOGIN, false));
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PasswordLoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(answers.got.isEmpty());
    }
}
