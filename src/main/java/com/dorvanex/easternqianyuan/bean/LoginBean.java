/*
 * Shape of the login and token-refresh response, which a subclass reuses unchanged for
 * registration. Its data carries the token, the token's lifetime and the user name.
 */
package com.dorvanex.easternqianyuan.bean;

//登录、刷新token的返回
public class LoginBean extends TongyongBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String token;
        private long tokentime; //token 有效时长（毫秒）
        private UserInfoBean userInfo;

        public String getToken() {
            return token;
        }

        public long getTokentime() {
            return tokentime;
        }

        public UserInfoBean getUserInfo() {
            return userInfo;
        }

        /**
         * Only userName is mapped; any other user fields in the JSON are ignored.
         */
        public static class UserInfoBean {
            private String userName;

            public String getUserName() {
                return userName;
            }
        }
    }
}
