/*
 * A value holder for a destination. It has no setters, so the four-argument constructor is the
 * only way to fill it here; the no-arg one leaves the strings null and the coordinates 0.0.
 */
package com.ellaza.wedrive.launcher.view.aitalkpage.model;

/**
 * 导航目的地：名称、地址和经纬度
 */
public class Poi {
    private String name;
    private String address;
    private double lat;
    private double lon;

    public Poi() {
    }

    public Poi(String name, String address, double lat, double lon) {
        this.name = name;
        this.address = address;
        this.lat = lat;
        this.lon = lon;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    /** 纬度 */
    public double getLat() {
        return lat;
    }

    /** 经度 */
    public double getLon() {
        return lon;
    }
}
