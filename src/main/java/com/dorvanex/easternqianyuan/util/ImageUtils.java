/*
 * Writes a bitmap as a PNG into the shared Pictures directory under a time-stamped name and
 * returns that file, or logs the IOException and returns null.
 */
package com.dorvanex.easternqianyuan.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

//图片保存到相册目录
public class ImageUtils {
    //返回保存的文件，失败返回 null
    public static File saveImage(Bitmap bitmap) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Creates the folder when missing; if it cannot be created, opening the stream below
        // throws and the method returns null.
        dir.mkdirs();
        File file = new File(dir, "qianyuan_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file;
        } catch (IOException e) {
            LogUtils.e("ImageUtils", "" + e);
            return null;
        }
    }
}
