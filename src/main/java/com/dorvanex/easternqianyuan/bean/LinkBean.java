/*
 * Image address and click target, reused unchanged by the banner and ad types.
 */
package com.dorvanex.easternqianyuan.bean;

//图片地址和点击跳转的链接
public class LinkBean {
    private String url;
    private String link;

    public String getUrl() {
        return url;
    }

    public String getLink() {
        return link;
    }
}
