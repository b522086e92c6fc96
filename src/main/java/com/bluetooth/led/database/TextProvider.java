/*
 * Static helpers for stored text rows through a DAO taken from the application's session when the
 * class loads. Saving needs a non-empty id and content; findByTextId loads by primary key, while
 * findById queries the Id property and returns the first match or null. getAll keeps query order,
 * unlike the device helper, which reverses it.
 */
package com.bluetooth.led.database;

import android.text.TextUtils;

import com.bluetooth.led.MyApplication;

import java.util.List;

public class TextProvider {


    private static final String TAG = TextProvider.class.getSimpleName();
    private static TextSqlBeanDao mTextSqlBeanDao = MyApplication.applicationContext
            .getDaoSession().getTextSqlBeanDao();

    public static void saveOrUpdate(TextSqlBean info) {
        // 根据主键记录判断： 添加 or 更新

        if (info != null) {
            // Blank text is never stored, and no error is raised for it.
            if (!TextUtils.isEmpty(info.getId()) && !TextUtils.isEmpty(info.getContent())) {
                mTextSqlBeanDao.insertOrReplace(info);
            }
        }
    }

    public static TextSqlBean findByTextId(String TextId) {

        // Returns null when no row has this key.
        return mTextSqlBeanDao.load(TextId);
    }

    public static TextSqlBean findById(String id) {
        List<TextSqlBean> mTextSqlBeanList = mTextSqlBeanDao.queryBuilder().where
                (TextSqlBeanDao.Properties.Id.eq(id)).list();
        return mTextSqlBeanList.size() > 0 ? mTextSqlBeanList.get(0) : null;
    }

    public static List<TextSqlBean> getAll() {

        // Returned in the order the query gives, not reversed.
        List<TextSqlBean> mTextSqlBeanList = mTextSqlBeanDao.queryBuilder().list();
        return mTextSqlBeanList;
    }

    public static void saveOrUpdateAll(List<TextSqlBean> mTextBeanList) {
        for (int i = 0; i < mTextBeanList.size(); i++) {
            // Rows with an empty id are skipped before saveOrUpdate applies its own id and content
            // checks.
            if (!TextUtils.isEmpty(mTextBeanList.get(i).getId())) {
                TextProvider.saveOrUpdate(mTextBeanList.get(i));
            }
        }
    }


    public static void delete(TextSqlBean info) {
        if (info != null) {
            // Called by the text list adapter before it removes the matching list entry.
            mTextSqlBeanDao.delete(info);
        }
    }

    public static void deleteAll() {
        mTextSqlBeanDao.deleteAll();

    }

}
