/*
 * Static helpers for stored device rows, all going through one DAO taken from the application's
 * session when the class first loads, so that session must exist before any call. Saves need a
 * non-empty id and MAC, lookups by id or MAC return the first match or null, and getAll returns
 * every row in reversed query order.
 */
package com.bluetooth.led.database;

import android.text.TextUtils;

import com.bluetooth.led.MyApplication;

import java.util.Collections;
import java.util.List;

public class DeviceProvider {


    private static final String TAG = DeviceProvider.class.getSimpleName();
    private static DeviceSqlBeanDao mDeviceSqlBeanDao = MyApplication.applicationContext
            .getDaoSession().getDeviceSqlBeanDao();

    public static void saveOrUpdate(DeviceSqlBean info) {
        // A row missing its id or MAC is dropped without any error; insertOrReplace overwrites a
        // stored row with the same key.
        if (info != null && !TextUtils.isEmpty(info.getId()) && !TextUtils.isEmpty(info.getMac())) {
            mDeviceSqlBeanDao.insertOrReplace(info);
        }
    }

    public static DeviceSqlBean findById(String id) {
        List<DeviceSqlBean> mDeviceSqlBeanList = mDeviceSqlBeanDao.queryBuilder().where
                (DeviceSqlBeanDao.Properties.Id.eq(id)).list();
        // No match gives null rather than an empty result.
        return mDeviceSqlBeanList.size() > 0 ? mDeviceSqlBeanList.get(0) : null;
    }

    public static DeviceSqlBean findByMac(String mac) {
        List<DeviceSqlBean> mDeviceSqlBeanList = mDeviceSqlBeanDao.queryBuilder().where
                (DeviceSqlBeanDao.Properties.Mac.eq(mac)).list();
        return mDeviceSqlBeanList.size() > 0 ? mDeviceSqlBeanList.get(0) : null;
    }

    public static List<DeviceSqlBean> getAll() {

        List<DeviceSqlBean> mDeviceSqlBeanList = mDeviceSqlBeanDao.queryBuilder().list();
        // 倒序返回
        if (mDeviceSqlBeanList != null) {
            // Reverses in place; a query returning A, B, C is handed back as C, B, A.
            Collections.reverse(mDeviceSqlBeanList);
        }
        return mDeviceSqlBeanList;
    }

    public static void saveOrUpdateAll(List<DeviceSqlBean> mTextBeanList) {
        for (int i = 0; i < mTextBeanList.size(); i++) {
            // This only pre-filters empty ids; saveOrUpdate still drops rows with an empty MAC,
            // and a null list throws.
            if (!TextUtils.isEmpty(mTextBeanList.get(i).getId())) {
                DeviceProvider.saveOrUpdate(mTextBeanList.get(i));
            }
        }
    }


    public static void delete(DeviceSqlBean info) {
        if (info != null) {
            mDeviceSqlBeanDao.delete(info);

        }
    }

    public static void deleteAll() {
        mDeviceSqlBeanDao.deleteAll();
    }

}
