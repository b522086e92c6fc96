package com.bluetooth.led.database;

/**
 * A sign the app has connected to, remembered by its MAC address. The id is the primary key.
 */
public class DeviceSqlBean {
    public String id;
    public String name;
    public String mac;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
