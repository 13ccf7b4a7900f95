/*
 * Builds WeChat share messages for an image or a web page and sends them through the open SDK.
 * Each public method wraps its content in a WXMediaMessage with a JPEG thumbnail from thumb. send
 * then creates an API object for APIs.wxappid, registers it and submits the request to the chosen
 * scene. The boolean returned is sendReq's result.
 */
package com.dorvanex.easternqianyuan.util;

import android.app.Activity;
import android.graphics.Bitmap;

import com.dorvanex.easternqianyuan.api.APIs;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

//微信分享：图片、网页到好友或朋友圈
public class WxShareUtils {

    //type 为 "0" 分享给好友，其他分享到朋友圈（与 appShareLink 相同）
    public static boolean shareImage(Activity activity, Bitmap bitmap, String type) {
        WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bitmap));
        msg.thumbData = thumb(bitmap);
        // A null type also goes to the timeline, since only the exact string "0" selects the
        // friend chat.
        return send(activity, msg, "img", "0".equals(type) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline);
    }

    //网页分享给好友
    public static boolean shareWeb(Activity activity, String link, String title, String desc, Bitmap thumb) {
        return send(activity, webMessage(link, title, desc, thumb), "webpage", SendMessageToWX.Req.WXSceneSession);
    }

    //网页分享到朋友圈
    public static boolean sharepyq(Activity activity, String link, String title, String desc, Bitmap thumb) {
        return send(activity, webMessage(link, title, desc, thumb), "webpage", SendMessageToWX.Req.WXSceneTimeline);
    }

    private static WXMediaMessage webMessage(String link, String title, String desc, Bitmap thumb) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = link;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;
        msg.thumbData = thumb(thumb);
        return msg;
    }

    private static boolean send(Activity activity, WXMediaMessage msg, String type, int scene) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, APIs.wxappid, false);
        api.registerApp(APIs.wxappid);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction tag is the content type followed by the current millisecond, so separate
        // requests get different ids.
        req.transaction = type + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        return api.sendReq(req);
    }

    //缩略图不超过 32K：缩到 120 像素宽的 jpg
    private static byte[] thumb(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // Width is fixed at 120 and height keeps the aspect ratio, so 600x900 gives 120x180. A
        // 1000x5 strip computes 0 and is lifted to 1, and the inner max avoids dividing by zero.
        int w = 120, h = Math.max(1, bitmap.getHeight() * w / Math.max(1, bitmap.getWidth()));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createScaledBitmap(bitmap, w, h, true).compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }
}
