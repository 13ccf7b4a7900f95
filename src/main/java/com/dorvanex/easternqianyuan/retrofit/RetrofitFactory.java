/*
 * Builds one Retrofit service lazily against APIs.debugApi and exposes GET, form POST, JSON POST
 * and raw-body GET calls. Each call is wrapped to subscribe on the io scheduler and deliver on the
 * Android main thread. Every request first passes an interceptor that adds the saved token as a
 * header, then the app's logging interceptor. Nothing is sent until a caller subscribes.
 */
package com.dorvanex.easternqianyuan.retrofit;

import com.dorvanex.easternqianyuan.api.APIs;
import com.dorvanex.easternqianyuan.appliction.App;
import com.dorvanex.easternqianyuan.appliction.Constant;
import com.dorvanex.easternqianyuan.util.SpUtil;
import com.google.gson.Gson;

import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

//网络请求工具：io线程请求，主线程返回结果，每个请求都带上本地token
public class RetrofitFactory {
    public static final String TOKEN_HEADER = "X-Token";

    /**
     * The scalars converter returns responses as plain strings; getImg returns the undecoded body
     * instead.
     */
    interface Api {
        @GET
        Observable<String> get(@Url String url);

        @FormUrlEncoded
        @POST
        Observable<String> post(@Url String url, @FieldMap Map<String, Object> map);

        @POST
        Observable<String> postJson(@Url String url, @Body RequestBody body);

        @GET
        Observable<ResponseBody> getImg(@Url String url);
    }

    private static Api api;
    /**
     * The base address the cached service was built for, compared on every call to detect a
     * change.
     */
    private static String apiBase;

    //地址以 APIs.debugApi 为准，debugApi 改变时重新创建
    private static synchronized Api api() {
        if (api == null || !APIs.debugApi.equals(apiBase)) {
            // The token is read inside the interceptor, so each request carries the value saved at
            // send time without rebuilding the client. Adding it before the logging interceptor
            // lets the log show the header.
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                            .header(TOKEN_HEADER, SpUtil.getString(Constant.TOKEN)).build()))
                    .addInterceptor(App.loggingInterceptor)
                    .build();
            api = new Retrofit.Builder().baseUrl(APIs.debugApi).client(client)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build().create(Api.class);
            apiBase = APIs.debugApi;
        }
        return api;
    }

    private static <T> Observable<T> onMain(Observable<T> observable) {
        return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<String> get(String url) {
        return onMain(api().get(url));
    }

    public static Observable<String> post(String url, Map<String, Object> map) {
        return onMain(api().post(url, map));
    }

    //请求体为json
    public static Observable<String> postFlyRoute(String url, Map map) {
        // The map is serialized with Gson into a UTF-8 JSON body; a null map becomes the literal
        // null.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(map));
        return onMain(api().postJson(url, body));
    }

    public static Observable<ResponseBody> get_img(String url) {
        return onMain(api().getImg(url));
    }
}
