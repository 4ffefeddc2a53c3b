// Stand-in for XBanner (com.stx.xhb.xbanner): what one banner page shows.
package com.stx.xhb.xbanner.entity;

public interface BaseBannerInfo {
    Object getXBannerUrl();

    String getXBannerTitle();
}
