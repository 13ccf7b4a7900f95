package com.dorvanex.easternqianyuan.bean;

//注册的返回，与登录相同
public class ZhuceBean extends LoginBean {
}
