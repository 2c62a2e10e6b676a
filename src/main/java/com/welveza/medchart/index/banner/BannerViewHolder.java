package com.welveza.medchart.index.banner;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.welveza.ad.model.BannerInfo;
import com.welveza.imageloader.XSLImageLoader;
import com.welveza.medchart.index.MedicalRecordsEventBus;

/**
 * 病历夹顶部广告条的一页：显示广告图片，点击时发出 BannerClicked 事件
 */
public class BannerViewHolder implements Holder<BannerInfo> {

    public static final CBViewHolderCreator<BannerViewHolder> creator = BannerViewHolder::new;

    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, BannerInfo data) {
        XSLImageLoader.getInstance().displayImage(imageView, data.getPicUrl(), null, null);
        imageView.setOnClickListener(v -> MedicalRecordsEventBus.notifyBannerClicked(position, data));
    }
}
