/*
 * Holds one flag under data. When data is absent, getData() is null; when only the flag is absent,
 * it reads false.
 */
package com.dorvanex.easternqianyuan.bean;

//手机号是否已注册
public class UserExistBean extends TongyongBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private boolean exist;

        public boolean isExist() {
            return exist;
        }
    }
}
