/*
 * Covers the my tab of MainActivity for a logged-in and a logged-out user, plus the version dialog
 * and the share page. myPageOf logs in through AccountTest.logIn, opens MainActivity with islogiut
 * set to true so the my tab shows, and waits until the server's counts and the nickname are on
 * screen. The version test shares the static field main with versionDialogOnFirstShow, which fills
 * it with a fresh activity on each call. Between calls the test changes forceUpdate on the
 * server's version object, to see how the neutral button treats the login flag.
 */
package com.dorvanex.easternqianyuan;

import static com.dorvanex.easternqianyuan.ShopTestSupport.click;
import static com.dorvanex.easternqianyuan.ShopTestSupport.idleUntil;
import static com.dorvanex.easternqianyuan.ShopTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dorvanex.easternqianyuan.api.APIs;
import com.dorvanex.easternqianyuan.appliction.Constant;
import com.dorvanex.easternqianyuan.ui.PasswordLoginActivity;
import com.dorvanex.easternqianyuan.ui.ShareActivity;
import com.dorvanex.easternqianyuan.util.SpUtil;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class MyPageTest extends ShopTestSupport {
    @AfterClass
    public static void forgetAlias() {
        JPushInterface.deleteAlias(null, 0);
    }

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    static MainActivity myPageOf(String phone, String password, String nickName) {
        AccountTest.logIn(phone, password);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("islogiut", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The collect count shows - until the answer arrives. Waiting for a real value and the
        // expected nickname means the user's data has replaced the placeholders.
        idleUntil(() -> !"-".equals(text(main, R.id.tv_myfragment_shoucangnum)) && nickName.equals(text(main, R.id.tv_myfragment_username)));
        return main;
    }

    @Test
    public void aUserWithoutOrdersGetsNoBadges() {
        MainActivity main = myPageOf("13800138001", "qianyuan456", "新用户");
        assertEquals("0", text(main, R.id.tv_myfragment_shoucangnum));
        // All four order badges stay hidden for a user whose order counts are zero.
        for (int badge : new int[]{R.id.tv_myfragment_daifukuan_num, R.id.tv_myfragment_daifahuo_num,
                R.id.tv_myfragment_daishouhuo_num, R.id.tv_myfragment_daipingjia_num}) {
            assertEquals(View.GONE, main.findViewById(badge).getVisibility());
        }
    }

    @Test
    public void myPageShowsTheUsersCountsAndRowsOpenTheirPages() {
        MainActivity main = myPageOf(AccountTest.PHONE, AccountTest.PASSWORD, "乾元用户");
        assertEquals("4", text(main, R.id.tv_myfragment_shoucangnum));
        assertEquals("注册时间：2025-03-01", text(main, R.id.tv_myfragment_shichang));
        assertEquals("7", text(main, R.id.tv_myfragment_zujinum));
        assertEquals("2", text(main, R.id.tv_myfragment_youhuinum));
        assertEquals("2", text(main, R.id.tv_myfragment_daifukuan_num));
        assertEquals("1", text(main, R.id.tv_myfragment_daifahuo_num));
        assertEquals("3", text(main, R.id.tv_myfragment_daishouhuo_num));
        assertEquals("1", text(main, R.id.tv_myfragment_daipingjia_num));
        // A non-zero count, such as 1 here, makes its badge visible.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_myfragment_daipingjia_num).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_myfragment_guanggao_img).getVisibility());

        // Each row pairs a view id with the loadUrl its tap must hand to the started page;
        // APIs.order takes the order status, 0 through 4.
        Object[][] rows = {{R.id.layout_myfragment_shoucang, APIs.collect}, {R.id.layout_myfragment_zuji, APIs.footprint},
                {R.id.layout_myfragment_youhuiquan, APIs.coupon}, {R.id.tv_myfragment_selectall, APIs.order(0)},
                {R.id.layout_myfragment_daifukuan, APIs.order(1)}, {R.id.layout_myfragment_daifahuo, APIs.order(2)},
                {R.id.layout_myfragment_daishouhuo, APIs.order(3)}, {R.id.layout_myfragment_daipingjia, APIs.order(4)},
                {R.id.layout_myfragment_shouhou, APIs.afterSale}, {R.id.layout_myfragment_kefuzhongxin, APIs.server},
                {R.id.layout_myfragment_dizhiguanli, APIs.address}, {R.id.layout_myfragment_shezhi, APIs.information},
                {R.id.iv_myfragment_guanggao_img, "https://shop.example/#/my/ad"}};
        // Discards one queued intent, so each loop step reads only what its own click started.
        nextStarted(main);
        for (Object[] row : rows) {
            click(main, (Integer) row[0]);
            assertEquals(row[1], nextStarted(main).getStringExtra("loadUrl"));
        }
        click(main, R.id.layout_myfragment_banbenxinxi);
        // The banbenxinxi row opens ShareActivity rather than a web page.
        assertEquals(ShareActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void loggedOutRowsOpenOnlyTheLoginAndTheBannerWaitsForItsLink() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("islogiut", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The ad image is tapped before the page has its link; the loop then drains everything
        // queued, permission requests included.
        click(main, R.id.iv_myfragment_guanggao_img);
        while (nextStarted(main) != null) {
            // permission requests
        }
        click(main, R.id.layout_myfragment_shoucang);
        assertEquals(PasswordLoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        // A row tap while logged out starts the login page and nothing else.
        assertNull(nextStarted(main));
    }

    /**
     * Set by versionDialogOnFirstShow and read by the version test for the intents its buttons
     * start; each call replaces it with a new activity.
     */
    static MainActivity main;

    static AlertDialog versionDialogOnFirstShow() {
        // Clearing the shadow's record of alert dialogs keeps the wait below from finding a dialog
        // left over from an earlier call.
        ShadowAlertDialog.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The dialog appears only after the my tab is tapped and the version answer arrives, hence
        // the wait.
        click(main, R.id.layout_main_my);
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("修复已知问题", shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling the main looper runs whatever the click posted, before the test checks its
        // effects.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void newerVersionDialogDownloadsAndOnlyAForcedUpdateExits() {
        // latestVersion() is the server's version object; setting forceUpdate here changes what
        // the next dialog is built from.
        ShopTestSupport.server.latestVersion().addProperty("forceUpdate", false);
        AlertDialog dialog = versionDialogOnFirstShow();
        // The positive button starts an ACTION_VIEW intent on the download address.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent download = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://shop.example/download/app.apk", download.getDataString());

        SpUtil.putBoolean(Constant.ISLOGIN, true);
        // With forceUpdate false, the neutral button leaves the stored login flag as it was.
        press(versionDialogOnFirstShow(), DialogInterface.BUTTON_NEUTRAL);
        assertTrue(SpUtil.getBoolean(Constant.ISLOGIN, false));

        ShopTestSupport.server.latestVersion().addProperty("forceUpdate", true);
        // With forceUpdate true, the same button clears ISLOGIN.
        press(versionDialogOnFirstShow(), DialogInterface.BUTTON_NEUTRAL);
        assertFalse(SpUtil.getBoolean(Constant.ISLOGIN, false));
    }

    @Test
    public void shareSendsTheAppLinkToWeChat() {
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        click(share, R.id.bt_share_pyq);
        Intent toWeChat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // bt_share_pyq sends the APIs.extension link to the com.tencent.mm package with scene 1,
        // where appShareLink in H5TabsTest used scene 0.
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        assertEquals(APIs.extension, toWeChat.getStringExtra("_wxwebpageobject_webpageUrl"));
        assertEquals(1, toWeChat.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
    }
}
