/*
 * Holds one cache entry's name and size text, matched by name against rows in the cache selection
 * adapter.
 */
package com.bluetooth.led.bean;

public class CacheDataBean {
    public String name;
    public String size;
}
