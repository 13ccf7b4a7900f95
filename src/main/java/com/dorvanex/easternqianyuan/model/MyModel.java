/*
 * Sends HTTP requests through RetrofitFactory and hands each response string or error to a
 * MyInterfaces callback. Before a GET or a flyroute POST, it compares now minus the saved login
 * time against the saved token lifetime. Once that lifetime is exceeded, one token refresh is
 * sent, and while isUpdatingToken is set each request is parked in list. A successful refresh
 * saves the new token, lifetime and login time, then replayQueued resends the parked requests; a
 * failed one hands the error to parked callers through failQueued. postModContent and the image
 * request skip this check.
 */
package com.dorvanex.easternqianyuan.model;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.Gson;
import com.dorvanex.easternqianyuan.api.APIs;
import com.dorvanex.easternqianyuan.appliction.App;
import com.dorvanex.easternqianyuan.appliction.Constant;
import com.dorvanex.easternqianyuan.bean.LoginBean;
import com.dorvanex.easternqianyuan.bean.TongyongBean;
import com.dorvanex.easternqianyuan.retrofit.BaseServer;
import com.dorvanex.easternqianyuan.retrofit.MyInterfaces;
import com.dorvanex.easternqianyuan.retrofit.MyJieKou;
import com.dorvanex.easternqianyuan.retrofit.RetrofitFactory;
import com.dorvanex.easternqianyuan.ui.PasswordLoginActivity;
import com.dorvanex.easternqianyuan.util.MyUtils;
import com.dorvanex.easternqianyuan.util.SpUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

//获取数据的工具类--作为Model层----M层
public class MyModel {

    //是否正在更新token
    private boolean isUpdatingToken = false;
    //更新token期间保存的待请求的接口
    List<Map> list = new ArrayList<>();

    /**
     * 请求无请求体的get请求
     *
     * @param url
     * @param myInterfaces 返回结果的接口
     */
    public void getModContent(String url, MyInterfaces myInterfaces) {
        //判断当前的时间  和 登录的时间   类比上  token配置的生存期
        // 假如 当前时间 - 登录的时间 > token配置时间   token 就过期了
        //那么需要重新获取一个新的token   才能调用后面的方法
        long currentTimeMillis = System.currentTimeMillis();
        // Both values default to 0 when absent, so a missing login time sends the request straight
        // out through the outer else branch.
        long logintime = SpUtil.getLong(Constant.LOGINTIME, 0);
        long tokentime = SpUtil.getLong(Constant.TOKENTIME, 0);
        if (logintime != 0) {
            // Elapsed time and token lifetime are compared as raw numbers, so the lifetime is
            // taken in the same milliseconds as currentTimeMillis; for example a login at 1,000, a
            // lifetime of 500 and now at 1,600 give 600 > 500, which counts as expired.
            if (currentTimeMillis - logintime > tokentime) {
                //没有正在进行的更新时，请求更新token的接口
                if (!isUpdatingToken) {
                    // Set before the refresh is subscribed, so calls arriving while it is in
                    // flight skip this block and are only queued.
                    isUpdatingToken = true;
                    RetrofitFactory.get(APIs.updateToken).subscribe(new BaseServer() {
                        @Override
                        public void onSuccess(String s) {
                            // The refresh outcome hangs on errno in the parsed body; only a zero
                            // value leads to reading the new token and lifetime from data.
                            LoginBean loginBean = new Gson().fromJson(s, LoginBean.class);
                            if (loginBean.getErrno() == 0) {
                                //保存新的token和时间
                                String token = loginBean.getData().getToken();
                                SpUtil.putString(Constant.TOKEN, token);
                                long tokentime = loginBean.getData().getTokentime();
                                SpUtil.putLong(Constant.TOKENTIME, tokentime);
                                long currentTimeMillis = System.currentTimeMillis();
                                // Saving the current time as the login time restarts the expiry
                                // window from the moment of the refresh, not from the original
                                // login.
                                SpUtil.putLong(Constant.LOGINTIME, currentTimeMillis);

                                // Runs before isUpdatingToken is cleared at the end of this
                                // callback; replayQueued calls RetrofitFactory directly, so
                                // replayed requests are not queued again.
                                replayQueued();


                            } else {//错误码不是0
                                // The current request is sent again on 501; every other queued
                                // request gets the server's message through shibai below.
                                if (501 == loginBean.getErrno()) {
//                                清空本地数据
                                    SpUtil.getEdit().clear().commit();
//               重新请求当前的接口
                                    RetrofitFactory.get(url).subscribe(new BaseServer() {
                                        @Override
                                        public void onSuccess(String s) {
                                            // The resent request's result goes to this caller
                                            // directly, which is why failQueued below is told to
                                            // skip this callback.
                                            myInterfaces.chenggong(s);
                                        }

                                        @Override
                                        public void onErroy(String error) {
                                            myInterfaces.shibai(error);
                                        }
                                    });


                                }
                                // The server message is toasted for every nonzero errno, 501
                                // included.
                                MyUtils.setToast(loginBean.getErrmsg() + "");
                                // Callbacks are matched by reference, so on 501 every queued entry
                                // holding this same callback object is skipped, not only the entry
                                // from this call.
                                failQueued(501 == loginBean.getErrno() ? myInterfaces : null, loginBean.getErrmsg());
                            }

                            // Cleared after both the success and the error branch, so the next
                            // expired call starts a fresh refresh.
                            isUpdatingToken = false;
                        }

                        @Override
                        public void onErroy(String error) {
//                                失败了  清空本地数据
                            SpUtil.getEdit().clear().commit();
                            // After prefs are cleared, the login time reads 0, so later calls skip
                            // the expiry check. Queued requests get the error and are dropped.
                            failQueued(null, error);
                            isUpdatingToken = false;
                        }
                    });
                }
                // Because the flag was set above before the refresh was subscribed, the call that
                // started the refresh is queued here as well and is replayed or failed with the
                // others, unless the refresh had already finished and reset the flag.
                if (isUpdatingToken) {
//            正在更新token时，保存url 和myInterfaces，更新成功后再请求
                    Map<String, Object> map = new HashMap<>();
//            key是一个标志位   value  是内容
                    map.put("url", url);
                    // replayQueued and failQueued read entries by the keys "url" and
                    // "myInterfaces"; having no "map" key is what makes replayQueued resend this
                    // one as a GET.
                    map.put("myInterfaces", myInterfaces);
                    list.add(map);
                }

            } else {
//                直接去请求接口
                RetrofitFactory.get(url).subscribe(new BaseServer() {
                    @Override
                    public void onSuccess(String s) {
                        myInterfaces.chenggong(s);
                    }

                    @Override
                    public void onErroy(String error) {
                        myInterfaces.shibai(error);
                    }
                });
            }
        } else {
            // No saved login time, so no refresh is attempted and the request goes out as is.
            RetrofitFactory.get(url).subscribe(new BaseServer() {
                @Override
                public void onSuccess(String s) {
                    myInterfaces.chenggong(s);
                }

                @Override
                public void onErroy(String error) {
                    myInterfaces.shibai(error);
                }
            });

        }
    }

    /**
     * 请求有请求体的post请求
     *
     * @param url
     * @param myInterfaces
     */
    public void postModContent(String url, Map<String, Object> map, MyInterfaces myInterfaces) {

        // No expiry check, queueing or errno inspection here; every response body is passed to
        // chenggong as received.
        RetrofitFactory.post(url, map).subscribe(new BaseServer() {
            @Override
            public void onSuccess(String s) {
                myInterfaces.chenggong(s);
            }

            @Override
            public void onErroy(String error) {
                myInterfaces.shibai(error);
            }
        });
    }


    /**
     * 发送post请求，返回501时清空本地数据并跳入登录界面
     */
    public void postFlyRouteModContent(String url, Map<String, Object> map, MyInterfaces myInterfaces) {


        long currentTimeMillis = System.currentTimeMillis();
        long logintime = SpUtil.getLong(Constant.LOGINTIME, 0);
        long tokentime = SpUtil.getLong(Constant.TOKENTIME, 0);


        // Same expiry test as getModContent, sharing its isUpdatingToken flag and list, so GET and
        // POST calls wait on one refresh together.
        if (logintime != 0) {

            if ((currentTimeMillis - logintime) > tokentime) {
//            token过期，需要先更新token
                if (!isUpdatingToken) {
                    isUpdatingToken = true;
                    RetrofitFactory.get(APIs.updateToken).subscribe(new BaseServer() {
                        @Override
                        public void onSuccess(String s) {
                            LoginBean loginBean = new Gson().fromJson(s, LoginBean.class);
                            if (loginBean.getErrno() == 0) {
                                //保存新的token和时间
                                String token = loginBean.getData().getToken();
                                SpUtil.putString(Constant.TOKEN, token);
                                long tokentime = loginBean.getData().getTokentime();
                                SpUtil.putLong(Constant.TOKENTIME, tokentime);
                                long currentTimeMillis = System.currentTimeMillis();
                                SpUtil.putLong(Constant.LOGINTIME, currentTimeMillis);

                                replayQueued();


                            } else {//错误码不是0
                                if (501 == loginBean.getErrno()) {
//                                清空本地数据
                                    SpUtil.getEdit().clear().commit();
//               重新请求当前的接口
                                    RetrofitFactory.postFlyRoute(url, map).subscribe(new BaseServer() {
                                        @Override
                                        public void onSuccess(String s) {
                                            Gson gson = new Gson();
                                            TongyongBean tongyongBean = gson.fromJson(s, TongyongBean.class);
                                            // Even the resent request can come back with 501; then
                                            // the caller gets no callback and the login screen
                                            // opens instead.
                                            if (501 == tongyongBean.getErrno()) {
//                                跳入到登录界面
//                                清空本地数据
                                                SpUtil.getEdit().clear().commit();
                                                Intent intent = new Intent(App.getAppContext(), PasswordLoginActivity.class);
                                                // The activity is started from the application
                                                // context rather than from an activity, and Android
                                                // requires FLAG_ACTIVITY_NEW_TASK for that.
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                App.getAppContext().startActivity(intent);
                                            } else {
                                                myInterfaces.chenggong(s);
                                            }
                                        }

                                        @Override
                                        public void onErroy(String error) {
                                            myInterfaces.shibai(error);
                                        }
                                    });


                                }
                                MyUtils.setToast(loginBean.getErrmsg() + "");
                                // As in getModContent, on 501 the current callback, already resent
                                // above, is left out of the failure notice.
                                failQueued(501 == loginBean.getErrno() ? myInterfaces : null, loginBean.getErrmsg());
                            }

                            isUpdatingToken = false;
                        }

                        @Override
                        public void onErroy(String error) {
//                                失败了  清空本地数据
                            SpUtil.getEdit().clear().commit();
                            failQueued(null, error);
                            isUpdatingToken = false;
                        }
                    });
                }
                // The triggering call is queued here too; its "map" entry makes replayQueued
                // resend it through postFlyRoute with the same body.
                if (isUpdatingToken) {
//            正在更新token时，保存url、请求体和myInterfaces，更新成功后再请求
                    Map<String, Object> tempmap = new HashMap<>();
//            key是一个标志位   value  是内容
                    tempmap.put("url", url);
                    tempmap.put("map", map);
                    tempmap.put("myInterfaces", myInterfaces);
                    list.add(tempmap);
                }


            } else {//token没有过期，直接请求接口
                RetrofitFactory.postFlyRoute(url, map).subscribe(new BaseServer() {
                    @Override
                    public void onSuccess(String s) {
                        Gson gson = new Gson();
                        TongyongBean tongyongBean = gson.fromJson(s, TongyongBean.class);
                        // errno 501 inside a successful response clears prefs and opens login;
                        // chenggong is not called, so the caller gets nothing back for this
                        // request.
                        if (501 == tongyongBean.getErrno()) {
//                                跳入到登录界面
//                                清空本地数据
                            SpUtil.getEdit().clear().commit();
                            Intent intent = new Intent(App.getAppContext(), PasswordLoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            App.getAppContext().startActivity(intent);
                        } else {
                            myInterfaces.chenggong(s);
                        }

                    }

                    @Override
                    public void onErroy(String error) {
                        myInterfaces.shibai(error);

                    }
                });

            }
        } else {
//            没有登录，直接请求接口
            RetrofitFactory.postFlyRoute(url, map).subscribe(new BaseServer() {
                @Override
                public void onSuccess(String s) {
                    Gson gson = new Gson();
                    TongyongBean tongyongBean = gson.fromJson(s, TongyongBean.class);
                    if (501 == tongyongBean.getErrno()) {
//                                跳入到登录界面
//                                清空本地数据
                        SpUtil.getEdit().clear().commit();
                        Intent intent = new Intent(App.getAppContext(), PasswordLoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        App.getAppContext().startActivity(intent);
                    } else {
                        myInterfaces.chenggong(s);
                    }

                }

                @Override
                public void onErroy(String error) {
                    myInterfaces.shibai(error);
                }
            });
        }
    }


    /**
     * 更新token成功：逐一重新发起保存的请求，然后清空队列
     */
    private void replayQueued() {
        //循环集合  逐一重新发起保存的请求
        for (int i = 0; i < list.size(); i++) {
            //获取其中的每个元素，从中取出里面的map
            Map queued = list.get(i);
            // Entries are read in the order they were queued, and each is sent at once without
            // waiting for the previous one to answer.
            String url = (String) queued.get("url");
            // Each queued request is sent again with its own callback, so every caller gets its own
            // result. A post keeps its body under "map" (postFlyRouteModContent's queueing branch);
            // a GET queued by getModContent has none and goes out again as a GET.
            Map dataMap = (Map) queued.get("map");
            MyInterfaces myInterfaces = (MyInterfaces) queued.get("myInterfaces");
            (dataMap == null ? RetrofitFactory.get(url) : RetrofitFactory.postFlyRoute(url, dataMap)).subscribe(new BaseServer() {
                @Override
                public void onSuccess(String s) {
                    // On errno 501 to a post, prefs are cleared and the login screen opens. chenggong
                    // is not called, so the caller gets no callback for this response. A GET's answer
                    // goes to chenggong unread, as on getModContent's direct path.
                    if (dataMap != null && 501 == new Gson().fromJson(s, TongyongBean.class).getErrno()) {
//                                跳入到登录界面
//                                清空本地数据
                        SpUtil.getEdit().clear().commit();
                        Intent intent = new Intent(App.getAppContext(), PasswordLoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        App.getAppContext().startActivity(intent);
                    } else {
                        myInterfaces.chenggong(s);
                    }

                }

                @Override
                public void onErroy(String error) {
                    myInterfaces.shibai(error);

                }
            });
        }
//                            清空集合  清空刚才保存的数据  集合里面的所有元素
        list.clear();
    }

    /**
     * 更新token失败：除已重新请求的 sent 外，队列里的每个请求都收到 error，然后清空队列
     */
    private void failQueued(MyInterfaces sent, String error) {
        // The queue is copied and cleared before any callback runs, so a request queued from
        // inside shibai lands in the emptied list and is neither notified nor dropped here.
        List<Map> queued = new ArrayList<>(list);
        list.clear();
        for (Map map : queued) {
            // With sent null every entry is notified; the comparison is by identity, not equals.
            if (map.get("myInterfaces") != sent) {
                ((MyInterfaces) map.get("myInterfaces")).shibai(error);
            }
        }
    }

    //请求图形验证码图片
    public void getMod_TuXingYanZheng(String baseUrl, MyJieKou myJieKou) {
        // Uses a plain Observer instead of BaseServer, so the raw response body is handled here
        // rather than as a string.
        RetrofitFactory.get_img(baseUrl).subscribe(new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResponseBody responseBody) {
                //            把bitmap直接返回出去
                InputStream is = responseBody.byteStream();
                // decodeStream returns null when the bytes are not a decodable image, and that
                // null is passed on to chenggong.
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                myJieKou.chenggong(bitmap);
            }

            @Override
            public void onError(Throwable e) {
                // The throwable is discarded and the caller always gets this fixed message.
                myJieKou.shibai("请求失败！");
            }

            @Override
            public void onComplete() {

            }
        });
    }

    public void postFile(String url, MultipartBody.Part file, Map map, MyInterfaces myInterfaces) {

    }
}
