package com.example.jdy_type;

/**
 * Device kinds that DeviceListAdapter.dv_type reads from a 62-byte scan record. JDY and its
 * variants come from byte 14 of a record carrying the module's VID; the iBeacon and sensor kinds
 * from byte 57 of an iBeacon record; UNKW when nothing matches.
 */
public enum JDY_type {
    JDY,
    JDY_AMQ,
    JDY_LED1,
    JDY_LED2,
    JDY_KG,
    JDY_KG1,
    sensor_temp,
    JDY_iBeacon,
    sensor_humid,
    sensor_temp_humid,
    sensor_fanxiangji,
    sensor_zhilanshuibiao,
    sensor_dianyabiao,
    sensor_dianliu,
    sensor_zhonglian,
    sensor_pm2_5,
    UNKW
}
