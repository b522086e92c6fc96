/*
 * Loads a Typeface from an asset path, such as a file under fonts/, and applies it to a TextView
 * or an EditText, with one method for each doing the same steps. Any exception, such as a path
 * that is not in assets, is printed and logged, and the widget keeps the typeface it already had.
 */
package com.bluetooth.led.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.widget.EditText;
import android.widget.TextView;

public class SetFontUtil {
    /**
     * 给TextView设置字体
     * @param tv TextView控件
     * @param fontsPath 字体库下的字体路径，如fonts/FSElliotPro_Regular.ttf
     */
    public static void setTextFont(Context context, TextView tv, String fontsPath){

        // Typeface.createFromAsset throws at runtime when the asset cannot be loaded, and the
        // catch below stops that from reaching the caller.
        try{
            // 获得AssetManager 对象
            AssetManager mgr = context.getAssets();
            // 根据路径得到Typeface
            Typeface tf = Typeface.createFromAsset(mgr, fontsPath);
            // 设置字体
            tv.setTypeface(tf);
        }
        catch(Exception e){
            e.printStackTrace();
            LogUtil.e("字体库路径出错");
        }
    }

    /**
     * 给EditText设置Font
     */
    public static void setEditFont(Context context, EditText editText, String fontsPath){
        try{
            // 获得AssetManager 对象
            AssetManager mgr = context.getAssets();
            // 根据路径得到Typeface
            Typeface tf = Typeface.createFromAsset(mgr, fontsPath);
            // 设置字体
            editText.setTypeface(tf);
        }
        catch(Exception e){
            e.printStackTrace();
            LogUtil.e("字体库路径出错");
        }
    }
}
