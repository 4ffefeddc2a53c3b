// Stand-in for CityPickerView (com.lljjcoder): the picker's confirm colour and the names it
// opens on.
package com.lljjcoder.citywheel;

public class CityConfig {
    final String confirmTextColor;
    final String province;
    final String city;
    final String district;

    private CityConfig(Builder builder) {
        confirmTextColor = builder.confirmTextColor;
        province = builder.province;
        city = builder.city;
        district = builder.district;
    }

    public String getConfirmTextColor() {
        return confirmTextColor;
    }

    public String getDefaultProvinceName() {
        return province;
    }

    public String getDefaultCityName() {
        return city;
    }

    public String getDefaultDistrict() {
        return district;
    }

    public static class Builder {
        private String confirmTextColor = "#0000FF";
        private String province;
        private String city;
        private String district;

        /** A colour string such as "#ff0000". */
        public Builder confirTextColor(String color) {
            confirmTextColor = color;
            return this;
        }

        public Builder province(String name) {
            province = name;
            return this;
        }

        public Builder city(String name) {
            city = name;
            return this;
        }

        public Builder district(String name) {
            district = name;
            return this;
        }

        public CityConfig build() {
            return new CityConfig(this);
        }
    }
}
