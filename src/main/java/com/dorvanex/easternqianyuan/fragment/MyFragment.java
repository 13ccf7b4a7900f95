/*
 * Shows the user's profile page inside MainActivity: avatar, nickname, registration date, the
 * collection, footprint and coupon counts, badges for the pending order groups, and an advertising
 * banner. Views are looked up once in initview. After that, onResume reads the stored login flag,
 * calls initData and binds every click listener again. onHiddenChanged refreshes the data each
 * time the fragment is shown after being hidden, and the first such show runs checkForUpdates. All
 * network calls go through the host activity's myPresenter with MyInterfaces callbacks, which
 * parse JSON with Gson and treat errno 0 as success. Most rows send a signed-out user to
 * PasswordLoginActivity and a signed-in user to HFiveActivity on an address from APIs.
 */
package com.dorvanex.easternqianyuan.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.google.gson.Gson;
import com.dorvanex.easternqianyuan.MainActivity;
import com.dorvanex.easternqianyuan.R;
import com.dorvanex.easternqianyuan.api.APIs;
import com.dorvanex.easternqianyuan.appliction.App;
import com.dorvanex.easternqianyuan.appliction.Constant;
import com.dorvanex.easternqianyuan.base.BaseMVPActivity;
import com.dorvanex.easternqianyuan.bean.GerenyemianBean;
import com.dorvanex.easternqianyuan.bean.LoginBean;
import com.dorvanex.easternqianyuan.bean.UserMessageBean;
import com.dorvanex.easternqianyuan.bean.VersionNameBean;
import com.dorvanex.easternqianyuan.retrofit.MyInterfaces;
import com.dorvanex.easternqianyuan.ui.HFiveActivity;
import com.dorvanex.easternqianyuan.ui.PasswordLoginActivity;
import com.dorvanex.easternqianyuan.ui.ShareActivity;
import com.dorvanex.easternqianyuan.util.GlideRoundTransform;
import com.dorvanex.easternqianyuan.util.GlideRoundTransformGuanggao;
import com.dorvanex.easternqianyuan.util.MyUtils;
import com.dorvanex.easternqianyuan.util.SpUtil;
import com.dorvanex.easternqianyuan.view.ForbidClickListener;
import com.dorvanex.easternqianyuan.view.myview.RadiuImageView;

import java.util.HashMap;

/**
 * @describe：我的Fragment
 */

public class MyFragment extends Fragment {

    /**
     * Root view, inflated once and kept on the fragment, so later onCreateView calls return the
     * same tree and initview does not run again.
     */
    private View view;
    /**
     * Host activity, cast once in initview; its myPresenter carries every request made here and it
     * is the context for intents, Glide and dialogs.
     */
    private MainActivity activity;
    //头像
    private RadiuImageView iv_myfragment_icon;
    //用户名
    private TextView tv_myfragment_username;
    //入驻时间
    private TextView tv_myfragment_shichang;
    //我的收藏数量
    private TextView tv_myfragment_shoucangnum;
    //我的足迹数量
    private TextView tv_myfragment_zujinum;
    //我的优惠券数量
    private TextView tv_myfragment_youhuinum;
    //查看所有订单
    private TextView tv_myfragment_selectall;
    //待付款
    private RelativeLayout layout_myfragment_daifukuan;
    //待发货
    private RelativeLayout layout_myfragment_daifahuo;
    //待收货
    private RelativeLayout layout_myfragment_daishouhuo;
    //待评价
    private RelativeLayout layout_myfragment_daipingjia;
    //售后管理
    private RelativeLayout layout_myfragment_shouhou;
    //广告图
    private ImageView iv_myfragment_guanggao_img;
    //联系客服
    private RelativeLayout layout_myfragment_kefuzhongxin;
    //地址管理
    private RelativeLayout layout_myfragment_dizhiguanli;
    //版本信息
    private RelativeLayout layout_myfragment_banbenxinxi;
    //设置
    private RelativeLayout layout_myfragment_shezhi;
    //待付款数量
    private TextView tv_myfragment_daifukuan_num;
    //待发货数量
    private TextView tv_myfragment_daifahuo_num;
    // 待收货数量
    private TextView tv_myfragment_daishouhuo_num;
    //待评价数量
    private TextView tv_myfragment_daipingjia_num;
    //收藏
    private RelativeLayout layout_myfragment_shoucang;
    //足迹
    private RelativeLayout layout_myfragment_zuji;
    //优惠券
    private RelativeLayout layout_myfragment_youhuiquan;
    //退出登录
    private Button bt_myfragment_logout;
    /**
     * Latest parsed response from the index request, kept so the banner click handler can read the
     * advertising link. It stays null until that first response arrives.
     */
    private GerenyemianBean gerenyemianBean;

    /**
     * Login flag copied from SpUtil in onResume. The click handlers read this field when they run,
     * so they act on the value from the most recent resume.
     */
    private boolean isLogin;

    /**
     * True until the first show through onHiddenChanged has started the update check. onDestroy
     * sets it back to true.
     */
    private boolean isfirst = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Because the inflated view is kept and reused, findViewById and the initial badge hiding
        // happen only on the first call.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_my, container, false);
            initview();
        }
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initData();
            // Limits the version check to the first show; later shows only reload the profile and
            // counts.
            if (isfirst) {
                checkForUpdates();
                isfirst = false;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the flag so that a new view lifecycle repeats the version check on its first
        // show.
        isfirst = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
        isLogin = SpUtil.getBoolean(Constant.ISLOGIN, false);
        // The logout button only shows while signed in. A signed-out user also gets the default
        // avatar, replacing any image a previous load left in the view.
        if (isLogin) {
            bt_myfragment_logout.setVisibility(View.VISIBLE);
        } else {
            bt_myfragment_logout.setVisibility(View.GONE);
            iv_myfragment_icon.setImageResource(R.mipmap.touxiang);
        }
        //头像
        iv_myfragment_icon.setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                if (!isLogin) {
                    startActivity(new Intent(activity, PasswordLoginActivity.class));
                }
            }
        });
        //点击 未登录 立即登录
        tv_myfragment_shichang.setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                if (!isLogin) {
                    startActivity(new Intent(activity, PasswordLoginActivity.class));
                }
            }
        });
        //收藏
        layout_myfragment_shoucang.setOnClickListener(new ForbidClickListener() {
            // This row and the ones below share one pattern: a signed-out tap opens the login
            // screen and returns, and a signed-in tap opens HFiveActivity with the target address
            // in the loadUrl extra.
            @Override
            public void forbidClick(View v) {
                if (!isLogin) {
                    startActivity(new Intent(activity, PasswordLoginActivity.class));
                    return;
                }
                Intent intent = new Intent(activity, HFiveActivity.class);
                intent.putExtra("loadUrl", APIs.collect);
                startActivity(intent);
            }
        });
        //足迹
        layout_myfragment_zuji.setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                if (!isLogin) {
                    startActivity(new Intent(activity, PasswordLoginActivity.class));
                    return;
                }
                Intent intent = new Intent(activity, HFiveActivity.class);
                intent.putExtra("loadUrl", APIs.footprint);
                startActivity(intent);
            }
        });
        //优惠券
        layout_myfragment_youhuiquan.setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                if (!isLogin) {
                    startActivity(new Intent(activity, PasswordLoginActivity.class));
                    return;
                }
                Intent intent = new Intent(activity, HFiveActivity.class);
                intent.putExtra("loadUrl", APIs.coupon);
                startActivity(intent);
            }
        });
        //查看全部订单
        tv_myfragment_selectall.setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                if (!isLogin) {
                    startActivity(new Intent(activity, PasswordLoginActivity.class));
                    return;
                }
                Intent intent = new Intent(activity, HFiveActivity.class);
                // The integer passed to APIs.order picks which order list the address points to.
                // This view-all link passes 0, and the four status rows below each pass their own
                // value from 1 to 4.
                intent.putExtra("loadUrl", APIs.order(0));
                startActivity(intent);
            }
        });
        //代付款
        layout_myfragment_daifukuan.setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                if (!isLogin) {
                    startActivity(new Intent(activity, PasswordLoginActivity.class));
                    return;
                }
                Intent intent = new Intent(activity, HFiveActivity.class);
                intent.putExtra("loadUrl", APIs.order(1));
                startActivity(intent);
            }
        });
        //待发货
        layout_myfragment_daifahuo.setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                if (!isLogin) {
                    startActivity(new Intent(activity, PasswordLoginActivity.class));
                    return;
                }
                Intent intent = new Intent(activity, HFiveActivity.class);
                intent.putExtra("loadUrl", APIs.order(2));
                startActivity(intent);
            }
        });
        //待收货
        layout_myfragment_daishouhuo.setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                if (!isLogin) {
                    startActivity(new Intent(activity, PasswordLoginActivity.class));
                    return;
                }
                Intent intent = new Intent(activity, HFiveActivity.class);
                intent.putExtra("loadUrl", APIs.order(3));
                startActivity(intent);
            }
        });
        //代评价
        layout_myfragment_daipingjia.setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                if (!isLogin) {
                    startActivity(new Intent(activity, PasswordLoginActivity.class));
                    return;
                }
                Intent intent = new Intent(activity, HFiveActivity.class);
                intent.putExtra("loadUrl", APIs.order(4));
                startActivity(intent);
            }
        });
        //售后管理
        layout_myfragment_shouhou.setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                if (!isLogin) {
                    startActivity(new Intent(activity, PasswordLoginActivity.class));
                    return;
                }
                Intent intent = new Intent(activity, HFiveActivity.class);
                // After-sale, customer service, address and settings rows use fixed addresses from
                // APIs with the same login gate as the order rows.
                intent.putExtra("loadUrl", APIs.afterSale);
                startActivity(intent);
            }
        });
        //联系客服
        layout_myfragment_kefuzhongxin.setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                if (!isLogin) {
                    startActivity(new Intent(activity, PasswordLoginActivity.class));
                    return;
                }
                Intent intent = new Intent(activity, HFiveActivity.class);
                intent.putExtra("loadUrl", APIs.server);
                startActivity(intent);
            }
        });
        //地址管理
        layout_myfragment_dizhiguanli.setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                if (!isLogin) {
                    startActivity(new Intent(activity, PasswordLoginActivity.class));
                    return;
                }
                Intent intent = new Intent(activity, HFiveActivity.class);
                intent.putExtra("loadUrl", APIs.address);
                startActivity(intent);
            }
        });
        //版本信息
        layout_myfragment_banbenxinxi.setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
            }
        });
        //设置
        layout_myfragment_shezhi.setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                if (!isLogin) {
                    startActivity(new Intent(activity, PasswordLoginActivity.class));
                    return;
                }
                Intent intent = new Intent(activity, HFiveActivity.class);
                intent.putExtra("loadUrl", APIs.information);
                startActivity(intent);
            }
        });
        //推出登录
        bt_myfragment_logout.setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                // The button is hidden while signed out, and this check also keeps a tap from
                // calling logOut when the flag is false.
                if (isLogin) {
                    logOut();
                }
            }
        });
        //广告图片点击跳转链接
        iv_myfragment_guanggao_img.setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                // Reads the first advertising entry from the most recent index response stored in
                // gerenyemianBean; with no such entry yet, or a link of "#" or an empty string, the
                // banner has no target and the tap does nothing.
                if (gerenyemianBean == null || gerenyemianBean.getData() == null
                        || gerenyemianBean.getData().getAdvertising() == null
                        || gerenyemianBean.getData().getAdvertising().isEmpty()) {
                    return;
                }
                String link = gerenyemianBean.getData().getAdvertising().get(0).getLink();
                // Both the placeholder "#" and an empty link leave the tap with no action. Any
                // other value is loaded as given, whether or not it looks like a full address.
                if ("#".equals(link) || "".equals(link)) {

                } else {
                    Intent intent = new Intent(activity, HFiveActivity.class);
                    intent.putExtra("loadUrl", link);
                    startActivity(intent);
                }
            }
        });
        //分享app
        layout_myfragment_banbenxinxi.setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                // No login check here, so sharing opens for signed-out users too. This listener is
                // set on the version-info row.
                startActivity(new Intent(activity, ShareActivity.class));
            }
        });
    }

    /**
     * Sends the logout request with an empty parameter map. Only a response with errno 0 changes
     * local state; any other errno, or a failed request, just shows a toast and leaves the user
     * signed in.
     */
    private void logOut() {
        HashMap<String, Object> parms = new HashMap<>();
        activity.myPresenter.postFlyRoutePreContent(APIs.logout, parms, new MyInterfaces() {
            @Override
            public void chenggong(String result) {
                LoginBean loginBean = new Gson().fromJson(result, LoginBean.class);
                if (loginBean.getErrno() == 0) {
                    // The login screen is started before the local reset. startActivity only
                    // queues the launch, so the preference and view updates below still run in
                    // this callback.
                    startActivity(new Intent(activity, PasswordLoginActivity.class));
                    //网络请求 退出登录 成功，清空所有 用户信息，重置本地ISLOGIN=false
                    SpUtil.putBoolean(Constant.ISLOGIN, false);
                    SpUtil.putString(Constant.TOKEN, "");
                    // clear() removes every stored key, including the two values written just
                    // above. commit() writes the change at once, so a resume that follows reads
                    // empty preferences.
                    SpUtil.getEdit().clear().commit();//清空所有
                    // 用户信息
                    tv_myfragment_zujinum.setText("-");
                    tv_myfragment_shoucangnum.setText("-");
                    tv_myfragment_youhuinum.setText("-");
                    tv_myfragment_shichang.setText("立即登录");
                    tv_myfragment_username.setText("----");
                    iv_myfragment_icon.setImageResource(R.mipmap.touxiang);
                    //待XX
                    tv_myfragment_daifukuan_num.setVisibility(View.GONE);
                    tv_myfragment_daifahuo_num.setVisibility(View.GONE);
                    tv_myfragment_daishouhuo_num.setVisibility(View.GONE);
                    tv_myfragment_daipingjia_num.setVisibility(View.GONE);
                    //广告图片
                    iv_myfragment_guanggao_img.setVisibility(View.GONE);
                    //退出登录按钮
                    bt_myfragment_logout.setVisibility(View.GONE);
                    //解绑极光推送别名
                    JPushInterface.deleteAlias(activity, 0);
                } else {
                    // Concatenating with an empty string turns a null error message into the text
                    // "null" instead of passing null to the toast.
                    MyUtils.setToast("" + loginBean.getErrmsg());
                }

            }

            @Override
            public void shibai(String error) {
                MyUtils.setToast("" + error);
            }
        });
    }

    /**
     * Starts two independent requests, user info and the index summary. Their callbacks can arrive
     * in either order, and each updates only its own views.
     */
    private void initData() {
        //获取用户信息 头像、昵称、注册时间
        activity.myPresenter.getPreContent(APIs.info, new MyInterfaces() {
            @Override
            public void chenggong(String result) {
                UserMessageBean userMessageBean = new Gson().fromJson(result, UserMessageBean.class);
                // On a non-zero errno the views and stored values are left as they were, with no
                // message. The error toast below appears only when the request itself fails.
                if (userMessageBean.getErrno() == 0) {
                    // Transformations apply in argument order, so the image is center-cropped first
                    // and the rounding is then applied to the cropped bitmap.
                    Glide.with(activity).load(userMessageBean.getData().getAvatar())
                            .transform(new CenterCrop(App.getAppContext()),
                                    new GlideRoundTransform(App.getAppContext(), R.dimen.dp_27))
                            .into(iv_myfragment_icon);
                    //用户注册日期
                    String zhuceshijian = userMessageBean.getData().getAddTime().substring(0, 10);
                    tv_myfragment_shichang.setText("注册时间：" + zhuceshijian);
                    String username = userMessageBean.getData().getNickName();
                    tv_myfragment_username.setText("" + username);
                    //存储至本地
                    SpUtil.putString(Constant.ICONURL, userMessageBean.getData().getAvatar());
                    SpUtil.putString(Constant.USERNAME, username);
                    SpUtil.putString(Constant.ZHUCETIME, zhuceshijian);
                }
            }

            @Override
            public void shibai(String error) {
                MyUtils.setToast("" + error);
            }
        });
        //获取我的信息
        activity.myPresenter.getPreContent(APIs.index, new MyInterfaces() {
            @Override
            public void chenggong(String result) {
                // Stored before errno is checked, so the banner handler may see a failed response.
                // Its null and empty checks cover that case.
                gerenyemianBean = new Gson().fromJson(result, GerenyemianBean.class);
                if (gerenyemianBean.getErrno() == 0) {
                    GerenyemianBean.DataBean data = gerenyemianBean.getData();
                    //收藏。足迹、优惠券
                    tv_myfragment_zujinum.setText("" + data.getFootprintNum());
                    tv_myfragment_shoucangnum.setText("" + data.getCollectNum());
                    tv_myfragment_youhuinum.setText("" + data.getCouponNum());
                    //待付款/待发货/待收货/待评价
                    if (data.getOrder().getUnpaid() > 0) {
                        tv_myfragment_daifukuan_num.setVisibility(View.VISIBLE);
                        tv_myfragment_daifukuan_num.setText("" + data.getOrder().getUnpaid());
                    } else {
                        tv_myfragment_daifukuan_num.setVisibility(View.GONE);
                    }
                    if (data.getOrder().getUnship() > 0) {
                        tv_myfragment_daifahuo_num.setVisibility(View.VISIBLE);
                        tv_myfragment_daifahuo_num.setText("" + data.getOrder().getUnship());
                    } else {
                        tv_myfragment_daifahuo_num.setVisibility(View.GONE);
                    }
                    if (data.getOrder().getUnrecv() > 0) {
                        tv_myfragment_daishouhuo_num.setVisibility(View.VISIBLE);
                        tv_myfragment_daishouhuo_num.setText("" + data.getOrder().getUnrecv());
                    } else {
                        tv_myfragment_daishouhuo_num.setVisibility(View.GONE);
                    }
                    if (data.getOrder().getUncomment() > 0) {
                        tv_myfragment_daipingjia_num.setVisibility(View.VISIBLE);
                        tv_myfragment_daipingjia_num.setText("" + data.getOrder().getUncomment());
                    } else {
                        tv_myfragment_daipingjia_num.setVisibility(View.GONE);
                    }
                    //广告 这里是list，单做 index=0
                    if (gerenyemianBean.getData().getAdvertising() != null) {

                        if (gerenyemianBean.getData().getAdvertising().size() > 0) {
                            iv_myfragment_guanggao_img.setVisibility(View.VISIBLE);
                            // Center-cropped first, then rounded by GlideRoundTransformGuanggao.
                            // Its number argument is passed as given, unlike the avatar's
                            // transform, which takes a dimension resource.
                            Glide.with(activity)
                                    .load(gerenyemianBean.getData().getAdvertising().get(0).getUrl())
                                    .transform(new CenterCrop(App.getAppContext()),
                                            new GlideRoundTransformGuanggao(App.getAppContext(), 10))
                                    .into(iv_myfragment_guanggao_img);
                        } else {
                            iv_myfragment_guanggao_img.setVisibility(View.GONE);
                        }
                    }

                }
            }

            @Override
            public void shibai(String error) {
                MyUtils.setToast("" + error);
            }
        });
    }

    //初始检查 更新
    private void checkForUpdates() {
        // The installed version string goes into the version address, and the server's reply says
        // whether a newer build exists.
        String localVersion = BaseMVPActivity.getLocalVersion();
        //获取版本信息
        activity.myPresenter.getPreContent(APIs.version(localVersion), new MyInterfaces() {
            @Override
            public void chenggong(String result) {
                VersionNameBean versionNameBean = new Gson().fromJson(result, VersionNameBean.class);
                // Nothing appears when errno is non-zero or isNewVersion is false, and the failure
                // callback below is empty, so an update check that fails is silent.
                if (versionNameBean.getErrno() == 0) {
                    if (versionNameBean.getData().isNewVersion()) {
                        //新版本
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                        alertDialog.setTitle("发现新版本");
                        alertDialog.setMessage(versionNameBean.getData().getVersion().getUpdateDescribe() + "");
                        alertDialog.setPositiveButton("立即下载", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // A plain ACTION_VIEW intent hands the download address to
                                // whatever app handles it, usually a browser. A null address
                                // becomes the text "null" through the string concatenation.
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                Uri content_url = Uri.parse(versionNameBean.getData().getVersion().getDownloadAddress() + "");
                                intent.setData(content_url);
                                startActivity(intent);
                            }
                        });
                        alertDialog.setNeutralButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // Cancelling only matters for a forced update. In that case the
                                // whole app exits through App.exitAPP; otherwise the dialog just
                                // closes.
                                boolean forceUpdate = versionNameBean.getData().getVersion().isForceUpdate();
                                if (forceUpdate) {
                                    App.exitAPP();
                                }
                            }
                        });
                        // Not cancelable, so the back key and taps outside cannot dismiss it. The
                        // user has to press one of the two buttons, which is what lets a forced
                        // update take effect.
                        alertDialog.setCancelable(false);
                        alertDialog.show();
                    }
                }
            }

            @Override
            public void shibai(String error) {

            }
        });
    }

    private void initview() {
        // Assumes the host is MainActivity; any other host throws ClassCastException here. Every
        // request made later needs this cast to have worked.
        activity = (MainActivity) getActivity();

        iv_myfragment_icon = view.findViewById(R.id.iv_myfragment_icon);
        tv_myfragment_username = view.findViewById(R.id.tv_myfragment_username);
        tv_myfragment_shichang = view.findViewById(R.id.tv_myfragment_shichang);
        tv_myfragment_shoucangnum = view.findViewById(R.id.tv_myfragment_shoucangnum);
        tv_myfragment_zujinum = view.findViewById(R.id.tv_myfragment_zujinum);
        tv_myfragment_youhuinum = view.findViewById(R.id.tv_myfragment_youhuinum);
        tv_myfragment_selectall = view.findViewById(R.id.tv_myfragment_selectall);
        layout_myfragment_daifukuan = view.findViewById(R.id.layout_myfragment_daifukuan);
        layout_myfragment_daifahuo = view.findViewById(R.id.layout_myfragment_daifahuo);
        layout_myfragment_daishouhuo = view.findViewById(R.id.layout_myfragment_daishouhuo);
        layout_myfragment_daipingjia = view.findViewById(R.id.layout_myfragment_daipingjia);
        layout_myfragment_shouhou = view.findViewById(R.id.layout_myfragment_shouhou);
        iv_myfragment_guanggao_img = view.findViewById(R.id.iv_myfragment_guanggao_img);
        layout_myfragment_kefuzhongxin = view.findViewById(R.id.layout_myfragment_kefuzhongxin);
        layout_myfragment_dizhiguanli = view.findViewById(R.id.layout_myfragment_dizhiguanli);
        layout_myfragment_banbenxinxi = view.findViewById(R.id.layout_myfragment_banbenxinxi);
        layout_myfragment_shezhi = view.findViewById(R.id.layout_myfragment_shezhi);
        tv_myfragment_daifukuan_num = view.findViewById(R.id.tv_myfragment_daifukuan_num);
        tv_myfragment_daifahuo_num = view.findViewById(R.id.tv_myfragment_daifahuo_num);
        tv_myfragment_daishouhuo_num = view.findViewById(R.id.tv_myfragment_daishouhuo_num);
        tv_myfragment_daipingjia_num = view.findViewById(R.id.tv_myfragment_daipingjia_num);
        layout_myfragment_shoucang = view.findViewById(R.id.layout_myfragment_shoucang);
        layout_myfragment_zuji = view.findViewById(R.id.layout_myfragment_zuji);
        layout_myfragment_youhuiquan = view.findViewById(R.id.layout_myfragment_youhuiquan);
        bt_myfragment_logout = view.findViewById(R.id.bt_myfragment_logout);

        // Badges start hidden and appear only when the index response reports a positive count.
        tv_myfragment_daifukuan_num.setVisibility(View.GONE);
        tv_myfragment_daifahuo_num.setVisibility(View.GONE);
        tv_myfragment_daishouhuo_num.setVisibility(View.GONE);
        tv_myfragment_daipingjia_num.setVisibility(View.GONE);

        // Shows the default avatar until the user-info response loads the real one.
        iv_myfragment_icon.setImageResource(R.mipmap.touxiang);

    }
}
