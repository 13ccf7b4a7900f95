/*
 * Status fields inherited by the server response beans. Screens go on only when getErrno() is 0
 * and otherwise show getErrmsg().
 */
package com.dorvanex.easternqianyuan.bean;

//通用返回：errno 为 0 表示成功，否则 errmsg 为错误信息
public class TongyongBean {
    private int errno;
    private String errmsg;

    public int getErrno() {
        return errno;
    }

    public String getErrmsg() {
        return errmsg;
    }
}
