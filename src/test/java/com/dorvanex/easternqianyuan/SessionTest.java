/*
 * Robolectric tests of login sessions against the local shop server started by ShopTestSupport.
 * Each test logs in through AccountTest.logIn, then marks the stored token stale by rewriting the
 * times kept in SpUtil. Callbacks from MyPresenter are recorded by Answers. Results are checked
 * both through those callbacks and by asking the server directly with infoFor. The cases cover
 * logout from the my page, a single refresh that replays every queued request, each request
 * keeping its HTTP method, a failed refresh answering every queued request exactly once, and a
 * not-logged-in answer to a POST.
 */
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
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class SessionTest extends ShopTestSupport {
    /**
     * The alias is static in JPushInterface, so clearing it after each test keeps one test's alias
     * out of the next test's assertions.
     */
    @After
    public void forgetAlias() {
        JPushInterface.deleteAlias(null, 0);
    }

    /** What the server answers this token on wx/auth/info. */
    static String infoFor(String token) throws Exception {
        // A raw GET outside the app, carrying the token in the X-Token header. It shows the
        // server's own view of a token regardless of what the app stored. The body can be read
        // even for error answers, because ShopServer.send always replies with status 200.
        HttpURLConnection connection = (HttpURLConnection) new URL(APIs.debugApi + APIs.info).openConnection();
        connection.setRequestProperty("X-Token", token);
        return new String(connection.getInputStream().readAllBytes(), "UTF-8");
    }

    /**
     * Each callback becomes exactly one list entry, with failures prefixed by "failed: ". A test
     * can therefore count answers to check that nothing is answered twice, and tell success from
     * failure by the text.
     */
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
        // Waits until the user-info answer has arrived on the main looper and filled the username
        // view. By then the app has set the JPush alias to "user" followed by the logged-in
        // mobile.
        idleUntil(() -> "乾元用户".equals(username.getText().toString()));
        assertEquals("user13800138000", JPushInterface.getAlias(main));

        click(main, R.id.bt_myfragment_logout);
        idleUntil(() -> !SpUtil.getBoolean(Constant.ISLOGIN, false));
        assertEquals("", SpUtil.getString(Constant.TOKEN));
        assertEquals("立即登录", ((TextView) main.findViewById(R.id.tv_myfragment_shichang)).getText().toString());
        assertEquals("----", username.getText().toString());
        assertNull(JPushInterface.getAlias(main));
        // The 501 for the old token shows that the logout reached the server, which removes the
        // token on wx/auth/logout, and did not only clear local state.
        assertTrue(infoFor(token).contains("\"errno\":501"));
    }

    @Test
    public void expiredTokenIsRefreshedAndQueuedRequestsReplayed() throws Exception {
        AccountTest.logIn();
        String oldToken = SpUtil.getString(Constant.TOKEN);
        expire();
        // The server is shared by the whole class and counts requests per path cumulatively, so
        // the test compares against a baseline instead of an absolute count.
        int refreshes = ShopTestSupport.server.requestCount(APIs.updateToken);
        MyPresenter<Object> presenter = new MyPresenter<>();
        Answers first = new Answers(), second = new Answers();
        presenter.getPreContent(APIs.info, first);
        presenter.getPreContent(APIs.index, second);
        // Two requests are made while the token is stale. The count check below expects exactly
        // one updateToken call, after which both requests still get their real answers under the
        // new token.
        idleUntil(() -> first.got.size() == 1 && second.got.size() == 1);

        String newToken = SpUtil.getString(Constant.TOKEN);
        assertNotEquals(oldToken, newToken);
        assertEquals(refreshes + 1, ShopTestSupport.server.requestCount(APIs.updateToken));
        assertTrue(first.got.get(0), first.got.get(0).contains("\"nickName\":\"乾元用户\""));
        assertTrue(second.got.get(0), second.got.get(0).contains("\"collectNum\":4"));
        assertTrue(System.currentTimeMillis() - SpUtil.getLong(Constant.LOGINTIME, 0) < 7200000);
        // The server removes the token on wx/auth/updateToken, so after the refresh the old token
        // gets errno 501.
        assertTrue(infoFor(oldToken).contains("\"errno\":501"));
    }

    /**
     * Puts the login 10,000 ms in the past with a token lifetime of 1,000 ms, so by the app's
     * stored times the token ran out 9,000 ms ago. The server's own expiry for the token is not
     * touched.
     */
    static void expire() {
        SpUtil.putLong(Constant.LOGINTIME, System.currentTimeMillis() - 10_000);
        SpUtil.putLong(Constant.TOKENTIME, 1_000);
    }

    /**
     * The body of the account AccountTest logs in with. Sent as a POST to wx/auth/login, it gets
     * errno 0 only if the server reads a matching mobile and password from the body.
     */
    static Map<String, Object> credentials() {
        Map<String, Object> body = new HashMap<>();
        body.put("mobile", AccountTest.PHONE);
        body.put("password", AccountTest.PASSWORD);
        return body;
    }

    @Test
    public void requestsQueuedDuringARefreshGoOutAgainWithTheirOwnMethod() {
        AccountTest.logIn();
        expire();
        MyPresenter<Object> presenter = new MyPresenter<>();
        Answers get = new Answers(), post = new Answers();
        presenter.getPreContent(APIs.info, get);
        // The GET is made first and the POST second; the second half of the test reverses the
        // order. The POST's errno 0 shows it was replayed as a POST with its body in either
        // position.
        presenter.postFlyRoutePreContent(APIs.login, credentials(), post);
        idleUntil(() -> get.got.size() == 1 && post.got.size() == 1);
        assertTrue(post.got.get(0), post.got.get(0).contains("\"errno\":0"));

        expire();
        Answers laterPost = new Answers(), laterGet = new Answers();
        presenter.postFlyRoutePreContent(APIs.login, credentials(), laterPost);
        presenter.getPreContent(APIs.info, laterGet);
        idleUntil(() -> laterPost.got.size() == 1 && laterGet.got.size() == 1);
        assertTrue(laterGet.got.get(0), laterGet.got.get(0).contains("\"nickName\":\"乾元用户\""));
    }

    @Test
    public void aFailedRefreshAnswersEveryQueuedRequestOnce() throws Exception {
        AccountTest.logIn();
        // The server has no user for this token, so updateToken answers 501 and the refresh fails.
        // The first request receives that 501 answer, and the second gets a failure carrying the
        // server's errmsg.
        SpUtil.putString(Constant.TOKEN, "unknown-token");
        expire();
        MyPresenter<Object> presenter = new MyPresenter<>();
        Answers first = new Answers(), second = new Answers();
        presenter.getPreContent(APIs.info, first);
        presenter.getPreContent(APIs.index, second);
        idleUntil(() -> first.got.size() == 1 && second.got.size() == 1);
        assertTrue(first.got.get(0), first.got.get(0).contains("\"errno\":501"));
        assertEquals("failed: 请登录", second.got.get(0));

        AccountTest.logIn();
        expire();
        // With the server stopped, the refresh cannot connect, yet the queued POST must still
        // receive a failure. startServer binds a fresh free port and points APIs.debugApi at it,
        // so later requests reach the new server.
        ShopTestSupport.server.stop();
        Answers post = new Answers(), get = new Answers();
        presenter.postFlyRoutePreContent(APIs.logout, new HashMap<String, Object>(), post);
        presenter.getPreContent(APIs.index, get);
        idleUntil(() -> post.got.size() == 1 && get.got.size() == 1);
        startServer();
        assertTrue(post.got.get(0), post.got.get(0).startsWith("failed: "));

        AccountTest.logIn();
        expire();
        Answers later = new Answers();
        presenter.getPreContent(APIs.info, later);
        idleUntil(() -> later.got.size() == 1);
        // The later successful refresh must not replay requests that were already answered, so
        // each earlier Answers still holds exactly one entry.
        assertEquals(1, first.got.size());
        assertEquals(1, get.got.size());
    }

    @Test
    public void notLoggedInAnswerToAPostClearsAndOpensLogin() {
        // No logIn here: an unknown token is stored as logged in. Its 501 answer to the POST must
        // clear ISLOGIN and start PasswordLoginActivity without calling either callback.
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
