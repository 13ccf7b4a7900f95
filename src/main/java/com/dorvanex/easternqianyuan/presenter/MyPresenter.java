/*
 * Stores the attached screen and forwards each request unchanged to one MyModel, which answers
 * through the MyInterfaces callback passed in.
 */
package com.dorvanex.easternqianyuan.presenter;

import com.dorvanex.easternqianyuan.model.MyModel;
import com.dorvanex.easternqianyuan.retrofit.MyInterfaces;

import java.util.Map;

//P层：持有页面，把请求交给 MyModel
public class MyPresenter<V> {
    private V view;
    private final MyModel myModel = new MyModel();

    //BaseMVPActivity 以自身调用，即 V 类型的页面
    @SuppressWarnings("unchecked")
    public void attach(Object view) {
        this.view = (V) view;
    }

    //页面销毁时解除绑定，可重复调用
    public void setonDestroy() {
        view = null;
    }

    public void getPreContent(String url, MyInterfaces myInterfaces) {
        myModel.getModContent(url, myInterfaces);
    }

    @SuppressWarnings("unchecked")
    public void postFlyRoutePreContent(String url, Map<String, ?> map, MyInterfaces myInterfaces) {
        // The unchecked cast lets screens pass either Map<String, String> or Map<String, Object>;
        // the same map object is handed on.
        myModel.postFlyRouteModContent(url, (Map<String, Object>) map, myInterfaces);
    }
}
