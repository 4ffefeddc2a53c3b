/*
 * Wraps the shipping-address list. The outer class only holds the list; UserAddressBean carries
 * each address and joins its parts into one display string through getFullAddress.
 */
package com.pelnelix.ventures.usercenter.server.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 收货地址列表（getShippingaddresslist 的 data）
 */
public class UserAddressList {

    /**
     * Starts as an empty ArrayList, so getList on a freshly constructed instance returns an empty
     * list rather than null.
     */
    private List<UserAddressBean> list = new ArrayList<>();

    public List<UserAddressBean> getList() {
        return list;
    }

    /**
     * 一条收货地址；id 为空表示还没保存到服务器
     */
    public static class UserAddressBean {
        private String id;
        private String real_name;
        private String mobile;
        private String country;
        private String province;
        private String city;
        private String district;
        private String details;
        /**
         * Kept as an int flag rather than a boolean; the setter stores whatever int the caller
         * passes.
         */
        private int is_default;

        public String getId() {
            return id;
        }

        public String getReal_name() {
            return real_name;
        }

        public void setReal_name(String real_name) {
            this.real_name = real_name;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getCountry() {
            return country;
        }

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

        public String getDetails() {
            return details;
        }

        public void setDetails(String details) {
            this.details = details;
        }

        public int getIs_default() {
            return is_default;
        }

        public void setIs_default(int is_default) {
            this.is_default = is_default;
        }

        //省市区加详细地址
        public String getFullAddress() {
            // Each null part becomes an empty string, and the parts are joined with no separator;
            // country is left out. Example: province "P", city null, district "D", details "X"
            // gives "PDX". All four null gives an empty string.
            return (province == null ? "" : province) + (city == null ? "" : city)
                    + (district == null ? "" : district) + (details == null ? "" : details);
        }
    }
}
