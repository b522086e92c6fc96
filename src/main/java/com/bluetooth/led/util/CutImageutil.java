/*
 * Cuts a bitmap into fixed-width strips and saves each strip as a PNG in the temp directory.
 */
package com.bluetooth.led.util;

import android.graphics.Bitmap;

import com.by.world.utils.pics.IMGMAIN;

/**
 * Describe:此类用于切图
 */
public class CutImageutil {
    /**
     * 按128像素宽度切图并保存到临时目录，返回切出的张数
     */
    public static int cutImage(Bitmap bmp,long time){
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        // Integer division drops leftover columns. For example, a width of 300 with a page width
        // of 128 saves 2 strips, and a bitmap narrower than one page saves nothing and returns 0.
        int pageCount=w/IMGMAIN.PAGE_WIDTH;//多少张
        String bmpName="LedTextOK_"+time;

        for (int i = 0; i < pageCount; i++) {
            int now_w = i * IMGMAIN.PAGE_WIDTH;
            Bitmap temp = Bitmap.createBitmap(bmp, now_w, 0, IMGMAIN.PAGE_WIDTH, h);
            BitmapUtils.BitmapToFile(temp, MyConstant.TEMP_DIR, bmpName + i + ".png");
        }
        return pageCount;
    }


}
