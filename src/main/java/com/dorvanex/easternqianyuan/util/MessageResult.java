/*
 * Translates numeric result codes into the Chinese message strings shown to users, through one
 * static lookup with no fields or shared state. Callers pass the code their operation produced and
 * get back a fixed text. The codes loosely group by feature: login and registration, watchlists,
 * price alerts, comments, articles, questions and answers, red-coin rewards and circles. Any code
 * without its own case yields the generic system error text, so a new message needs a new case
 * here.
 */
package com.dorvanex.easternqianyuan.util;

/**
 * Holds no fields, so the static method's result depends only on its argument.
 */
public class MessageResult {
    /**
     * Returns the message for resultcode, and the same code always maps to the same literal text;
     * for example 35 gives the password-changed message and 20 the alert upper-limit error.
     */
    public static String RequestMessage(int resultcode) {
        // Starts with the incomplete-comment message rather than null. Only codes 40 and 50 leave
        // it unchanged, because every other path, the default included, overwrites it; removing
        // those two cases would make them return the system error text instead.
        String result = "添加评论信息不完整";
        // The cases are not contiguous: 57, 81 to 119, 126 to 140, 155, anything above 158 and
        // anything below 1, including 0 and negatives, all fall to the default.
        switch (resultcode) {
            // Code 1 is the generic success and 2 the generic failure; the later codes carry more
            // specific outcomes.
            case 1:
                result = "操作成功";
                break;
            case 2:
                result = "操作失败";
                break;
            case 3:
                result = "自选数量达到上限";
                break;
            // Code 4 is a bare duplicate message, while 25 is the duplicate case for alerts in
            // particular.
            case 4:
                result = "重复";
                break;
            case 5:
                result = "请先登录";
                break;
            case 6:
                result = "账户冻结";
                break;
            case 7:
                result = "信息错误";
                break;
            case 8:
                result = "用户名已存在";
                break;
            case 9:
                result = "手机号已注册";
                break;
            // Codes 10, 11, 14 and 36 all concern the verification code: wrong, expired, failed to
            // send, and invalid so that it must be requested again.
            case 10:
                result = "验证码错误";
                break;
            case 11:
                result = "验证码超时";
                break;
            case 12:
                result = "用户名或者密码错误";
                break;
            case 13:
                result = "手机号格式错误";
                break;
            case 14:
                result = "验证码发送失败";
                break;
            case 15:
                result = "文章不存在";
                break;
            case 16:
                result = "没有抓取到数据";
                break;
            case 17:
                result = "当前有条件不符合，需要更新";
                break;
            // Codes 18 to 27 cover price alerts: adding and cancelling, upper and lower limit
            // errors, rise and fall errors, a missing item, a repeated alert and a wrong add or
            // delete type.
            case 18:
                result = "添加预警成功";
                break;
            case 19:
                result = "取消预警成功";
                break;
            case 20:
                result = "预警上限错误";
                break;
            case 21:
                result = "预警下限错误";
                break;
            case 22:
                result = "涨幅错误";
                break;
            case 23:
                result = "跌幅错误";
                break;
            case 24:
                result = "该藏品不存在";
                break;
            case 25:
                result = "预警重复添加";
                break;
            case 26:
                result = "系统数据错误，请联系管理员";
                break;
            case 27:
                result = "添加或删除预警类型错误";
                break;
            case 28:
                result = "信息缺失";
                break;
            case 29:
                result = "添加自选成功";
                break;
            case 30:
                result = "删除自选成功";
                break;
            case 31:
                result = "反馈意见未填写";
                break;
            // Codes 32 to 35 form the password reset path: phone not registered, verification
            // passed, passwords not matching, password changed.
            case 32:
                result = "手机号未注册";
                break;
            case 33:
                result = "验证正确";
                break;
            case 34:
                result = "密码不一致";
                break;
            case 35:
                result = "修改密码成功";
                break;
            case 36:
                result = "验证码信息有误，请重新获取";
                break;
            case 37:
                result = "收藏或取消收藏操作失败";
                break;
            case 38:
                result = "收藏或取消收藏操作成功";
                break;
            case 39:
                result = "添加评论成功";
                break;
            // These codes keep the initial message
            case 40:
            case 50:
                break;
            case 41:
                result = "删除评论成功";
                break;
            case 42:
                result = "排名数据正在计算，请稍等";
                break;
            case 43:
                result = "收藏成功";
                break;
            case 44:
                result = "取消收藏成功";
                break;
            case 45:
                result = "密码包含非法字符";
                break;
            case 46:
                result = "大v发布文章必须填写完整文章信息";
                break;
            case 47:
                result = "没有权限";
                break;
            case 48:
                result = "添加大v文章成功";
                break;
            case 49:
                result = "添加大v文章评论成功";
                break;
            // Code 50 is handled above together with 40, so the numbering here jumps from 49 to
            // 51.
            case 51:
                result = "删除大v文章评论成功";
                break;
            case 52:
                result = "不可以删除其他人评论";
                break;
            case 53:
                result = "照片筛选成功";
                break;
            case 54:
                result = "反馈填写成功";
                break;
            case 55:
                result = "收藏大v文章成功";
                break;
            case 56:
                result = "取消收藏大v文章成功";
                break;
            case 58:
                result = "没有满足条件的指数活动信息";
                break;
            case 59:
                result = "添加一条动态";
                break;
            case 60:
                result = "该用户不存在";
                break;
            case 61:
                result = "添加关注成功";
                break;
            case 62:
                result = "取消关注成功";
                break;
            case 63:
                result = "搜索异常";
                break;
            case 64:
                result = "没有备忘信息";
                break;
            case 65:
                result = "内容不能为空";
                break;
            // Code 66 reports too few red coins; 75, 76, 78 and 79 cover exchanging and claiming.
            case 66:
                result = "红币不足";
                break;
            case 67:
                result = "添加问题成功";
                break;
            case 68:
                result = "签到成功";
                break;
            case 69:
                result = "没有回答权限";
                break;
            case 70:
                result = "问题关闭";
                break;
            case 71:
                result = "回答成功";
                break;
            case 72:
                result = "不可以回复自己";
                break;
            case 73:
                result = "没有回复权限";
                break;
            case 74:
                result = "回复成功";
                break;
            case 75:
                result = "允许兑换";
                break;
            case 76:
                result = "兑换成功";
                break;
            case 77:
                result = "不可以在回答了，超时了";
                break;
            case 78:
                result = "已领取过了";
                break;
            case 79:
                result = "领取成功";
                break;
            case 80:
                result = "回答错误";
                break;

            // A separate block starting at 120 covers betting, ended activities and tipping with
            // red coins; 120 reports a resubmission made too soon after the last one.
            case 120:
                result = "提交间隔时间短";
                break;
            case 121:
                result = "下注成功";
                break;
            case 122:
                result = "活动已结束";
                break;
            case 123:
                result = "暂时还不能对该文交所公告打赏";
                break;
            case 124:
                result = "不可以重复打赏红币";
                break;
            case 125:
                result = "打赏成功";
                break;

            // Codes 141 to 154 cover addresses, stock status, watchlist comments, circles,
            // speaking restrictions, speakers, votes and share links.
            case 141:
                result = "删除地址成功";
                break;
            case 142:
                result = "零库存";
                break;
            case 143:
                result = "下架";
                break;
            case 144:
                result = "暂无自选";
                break;
            case 145:
                result = "自选暂无评论";
                break;
            case 146:
                result = "没有圈子";
                break;
            case 147:
                result = "近期有圈子";
                break;
            case 148:
                result = "正常可发言";
                break;
            case 149:
                result = "禁言5分钟";
                break;
            case 150:
                result = "被禁言此期";
                break;
            case 151:
                result = "没有在线dav";
                break;
            case 152:
                result = "无主讲人";
                break;
            case 153:
                result = "本期无投票";
                break;
            case 154:
                result = "分享注册路径";
                break;

            // Codes 156 to 158 handle the referrer account, account binding and renaming; 155 has
            // no case and returns the system error.
            case 156:
                result = "推荐人账号错误";
                break;
            case 157:
                result = "该账号已经绑定";
                break;
            case 158:
                result = "改名成功";
                break;
            // Unmapped codes get the generic system error text rather than an exception, and since
            // every branch assigns a literal, callers never receive null.
            default:
                result = "系统错误";
                break;
        }
        return result;
    }
}
