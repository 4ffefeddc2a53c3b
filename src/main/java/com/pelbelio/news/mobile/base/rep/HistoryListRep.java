package com.pelbelio.news.mobile.base.rep;

import com.pelbelio.news.mobile.base.entity.History;

import java.util.List;

/**
 * The host's lives, a page at a time (data.data).
 */
public class HistoryListRep {
    private boolean ret;
    private BaseRep<List<History>> data;

    public boolean isRet() {
        return ret;
    }

    public BaseRep<List<History>> getData() {
        return data;
    }
}
