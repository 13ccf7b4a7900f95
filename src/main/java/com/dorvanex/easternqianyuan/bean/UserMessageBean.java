/*
 * Three string fields under data, all passed through unparsed. addTime stays text, so turning it
 * into a date is left to the caller, using the pattern noted on the field.
 */
package com.dorvanex.easternqianyuan.bean;

//用户信息：头像、注册时间、昵称
public class UserMessageBean extends TongyongBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String avatar;
        private String addTime; //yyyy-MM-dd HH:mm:ss
        private String nickName;

        public String getAvatar() {
            return avatar;
        }

        public String getAddTime() {
            return addTime;
        }

        public String getNickName() {
            return nickName;
        }
    }
}
