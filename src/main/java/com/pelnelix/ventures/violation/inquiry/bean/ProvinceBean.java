/*
 * Province entry with code and name. sortLetters, set through setSortLetters, is the value
 * PinyinComparator.Sortable exposes for sorting.
 */
package com.pelnelix.ventures.violation.inquiry.bean;

import com.pelnelix.ventures.express.utils.PinyinComparator;

public class ProvinceBean implements PinyinComparator.Sortable {

    private String provinceCode;
    private String provinceName;
    private String sortLetters;

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    @Override
    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
