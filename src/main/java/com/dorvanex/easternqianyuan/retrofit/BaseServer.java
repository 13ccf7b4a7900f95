/*
 * Turns an RxJava string Observer into two callbacks. Each emitted string reaches onSuccess and an
 * error's message reaches onErroy, while subscribe and complete do nothing.
 */
package com.dorvanex.easternqianyuan.retrofit;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

//统一处理请求结果的观察者
public abstract class BaseServer implements Observer<String> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(String s) {
        onSuccess(s);
    }

    @Override
    public void onError(Throwable e) {
        // getMessage() can be null, so onErroy may receive null.
        onErroy(e.getMessage());
    }

    @Override
    public void onComplete() {
    }

    public abstract void onSuccess(String s);

    public abstract void onErroy(String error);
}
