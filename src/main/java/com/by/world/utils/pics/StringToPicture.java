/*
 * Renders text as black, upper-cased, vertically centred lettering on a white bitmap whose width
 * is a whole number of pages. It writes the bitmap to a temporary PNG, reads it back, passes it to
 * CutImageutil.cutImage, then deletes the file. The returned JSON holds the cut result, the file
 * path and the number used in the file name. Text size, page height and background colour are
 * statics shared by every call.
 */
package com.by.world.utils.pics;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.alibaba.fastjson.JSONObject;
import com.bluetooth.led.MyApplication;
import com.bluetooth.led.util.BitmapUtils;
import com.bluetooth.led.util.CutImageutil;
import com.bluetooth.led.util.LogUtil;
import com.bluetooth.led.util.MyConstant;
import com.bluetooth.led.util.Tools;

import java.io.File;

public class StringToPicture {
    private final static String TAG = StringToPicture.class.getSimpleName();
    private static int textSize = 36;
    private static int imageH = IMGMAIN.PAGE_HEIGHT;
    private static int bgColor = Color.rgb(255, 255, 255);

    public static JSONObject createTextImage(String text) {
        int textLength = text.length();
        LogUtil.d(TAG, "文本长度：" + textLength + "   字体大小：" + textSize);
        // Width is estimated at textSize pixels per character, counted before upper-casing, then
        // rounded up to whole pages; ten characters give 360 pixels, and an empty string still
        // gets one page because a zero count is raised to one.
        int pageCount = textSize * textLength / IMGMAIN.PAGE_WIDTH;
        if (pageCount == 0 || (textSize * textLength % IMGMAIN.PAGE_WIDTH) > 0) {
            pageCount += 1;
        }
        text = text.toUpperCase();
        int imageW = pageCount * IMGMAIN.PAGE_WIDTH;
        LogUtil.d(TAG, "图片宽度：" + imageW + "   图片高度：" + imageH);
        Bitmap bitmap = Bitmap.createBitmap(imageW, imageH, Bitmap.Config.ARGB_4444);
        bitmap.setHasAlpha(false);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(bgColor);
        AssetManager mgr = MyApplication.applicationContext.getAssets();
        Typeface tf = Typeface.createFromAsset(mgr, Tools.getAppDefaultFont(text));
        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(tf);
        textPaint.setColor(Color.rgb(0, 0, 0));
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float textH = fontMetrics.bottom - fontMetrics.top;
        // Centres the font's full top-to-bottom box within the image height, then raises the
        // baseline by the descent so descenders stay inside the bitmap.
        float baseline = imageH - (imageH - textH) / 2 - fontMetrics.bottom;
        canvas.drawText(text, 0, baseline, textPaint);
        long time_num = System.currentTimeMillis();
        // Adds 1000 to 9999 milliseconds to the clock reading; the result names the file and is
        // also passed to cutImage.
        time_num += (long) ((Math.random() * 9 + 1) * 1000);
        String name = "LedText" + time_num + ".png";
        String savePath = MyConstant.TEMP_DIR + name;
        if (new File(savePath).exists()) {
            Tools.RecursionDeleteFile(new File(savePath));
            LogUtil.d(TAG, "删除已存在的图片：" + savePath);
        }
        BitmapUtils.BitmapToFile(bitmap, MyConstant.TEMP_DIR, name);
        Bitmap target_bitmap = BitmapFactory.decodeFile(savePath);
        JSONObject ret_json = new JSONObject();
        ret_json.put("page", CutImageutil.cutImage(target_bitmap, time_num));
        ret_json.put("savePath", savePath);
        ret_json.put("time_num", time_num);
        if (new File(savePath).exists()) {
            Tools.RecursionDeleteFile(new File(savePath));
            LogUtil.d(TAG, "删除已存在的图片：" + savePath);
        }
        return ret_json;
    }
}
