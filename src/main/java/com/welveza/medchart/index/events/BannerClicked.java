/*
 * Immutable event carrying a clicked banner together with its position.
 */
package com.welveza.medchart.index.events;

import com.welveza.ad.model.BannerInfo;

public class BannerClicked {
    public final int position;
    public final BannerInfo banner;

    public BannerClicked(int position, BannerInfo banner) {
        this.position = position;
        this.banner = banner;
    }
}
