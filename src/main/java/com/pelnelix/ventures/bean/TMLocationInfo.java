/*
 * Mutable holder for a location result: the raw Location, its resolved address, a city code, and
 * the default city and auto-location flag. Callers fill it through setters. defaultCity and
 * autoLocation have setters but no getters here, and AddressComponent's streetNum can be set but
 * not read back.
 */
package com.pelnelix.ventures.bean;

import android.location.Location;

/**
 * 定位结果：errorCode 0 成功；defaultCity/autoLocation 为后台设置的默认城市与是否自动定位
 */
public class TMLocationInfo {
    /**
     * Starts at 0, so an instance whose error code was never set reads as a success.
     */
    private int errorCode;
    /**
     * Null until set.
     */
    private Location location;
    private AddressComponent addressComponent;
    /**
     * Stays 0 until set.
     */
    private int cityCode;
    /**
     * Uses the same AddressComponent type as the resolved address, so default and located cities
     * share one shape.
     */
    private AddressComponent defaultCity;
    private boolean autoLocation;

    /**
     * Address parts from province down to street number; every field starts null.
     */
    public static class AddressComponent {
        private String province;
        private String city;
        private String district;
        private String street;
        private String streetNum;

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getDistrict() {
            return district;
        }

        public void setDistrict(String district) {
            this.district = district;
        }

        public String getStreet() {
            return street;
        }

        public void setStreet(String street) {
            this.street = street;
        }

        public void setStreetNum(String streetNum) {
            this.streetNum = streetNum;
        }
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public AddressComponent getAddressComponent() {
        return addressComponent;
    }

    public void setAddressComponent(AddressComponent addressComponent) {
        this.addressComponent = addressComponent;
    }

    public int getCityCode() {
        return cityCode;
    }

    public void setCityCode(int cityCode) {
        this.cityCode = cityCode;
    }

    public void setDefaultCity(AddressComponent defaultCity) {
        this.defaultCity = defaultCity;
    }

    public void setAutoLocation(boolean autoLocation) {
        this.autoLocation = autoLocation;
    }
}
