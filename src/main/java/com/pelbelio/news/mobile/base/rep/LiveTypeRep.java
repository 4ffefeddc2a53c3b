package com.pelbelio.news.mobile.base.rep;

import com.pelbelio.news.mobile.base.entity.LiveType;

import java.util.List;

/**
 * The kinds of live a host can create.
 */
public class LiveTypeRep {
    private boolean ret;
    private List<LiveType> data;

    public boolean isRet() {
        return ret;
    }

    public List<LiveType> getData() {
        return data;
    }
}
