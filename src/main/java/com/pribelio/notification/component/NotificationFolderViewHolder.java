package com.pribelio.notification.component;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.obleren.base.utils.ScreenUtil;
import com.pribelio.notification.R;
import com.pribelio.notification.bean.NotificationFolderBean;
import com.pribelio.notification.utils.PushUtils;
import com.pribelio.notification.utils.XSLGlideUrls;

import java.io.File;
import java.io.FileInputStream;

public class NotificationFolderViewHolder extends RecyclerView.ViewHolder {

    private final TextView title;
    private final ImageView icon;
    private final TextView description;
    private final ImageView point;
    private final TextView dot;
    private final TextView date;
    private final DisplayImageOptions options;

    public NotificationFolderViewHolder(View view) {
        super(view);
        title = (TextView) view.findViewById(R.id.title);
        icon = (ImageView) view.findViewById(R.id.icon);
        description = (TextView) view.findViewById(R.id.description);
        point = (ImageView) view.findViewById(R.id.point);
        dot = (TextView) view.findViewById(R.id.dot);
        date = (TextView) view.findViewById(R.id.date);
        // These options apply only when the loader fetches the image itself. They give 3 dp
        // rounded corners, and RGB_565 uses half the memory per pixel of ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(ScreenUtil.dip2px(view.getContext(), 3.0F)))
                .build();
    }

    public void setNotification(NotificationFolderBean notificationFolderBean) {
        showLogo(notificationFolderBean.getIcon(), icon);
        title.setText(notificationFolderBean.getName());

        // A zero count hides both badges. Counts above 99 show "99+", so 150 shows "99+" and 5
        // shows "5".
        if (notificationFolderBean.getUnreadTotal() == 0) {
            dot.setVisibility(View.GONE);
            point.setVisibility(View.GONE);
        } else {
            if (notificationFolderBean.getUnreadTotal() > 99) {
                dot.setText("99+");
            } else {
                dot.setText("" + notificationFolderBean.getUnreadTotal());
            }

            // Inside the non-zero branch, only a negative count shows the point instead of the
            // number.
            if (notificationFolderBean.getUnreadTotal() > 0) {
                point.setVisibility(View.GONE);
                dot.setVisibility(View.VISIBLE);
            } else {
                dot.setVisibility(View.GONE);
                point.setVisibility(View.VISIBLE);
            }
        }

        // Without a summary, the date and description are not updated.
        if (notificationFolderBean.getLastMessageSummary() == null) {
            return;
        }

        date.setText(PushUtils.getDate(notificationFolderBean.getLastMessageSummary().getCreatedTimestamp()));
        description.setText(notificationFolderBean.getLastMessageSummary().getText());
    }

    private void showLogo(String fileUrl, ImageView view) {
        // Memory and disk caches are checked by the redirected url before asking the loader to
        // display the image.
        final String url = XSLGlideUrls.getImgRedirectUrl(view.getContext(), fileUrl);
        Bitmap bitmap = ImageLoader.getInstance().getMemoryCache().get(url);
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
            return;
        }

        // A cached file is decoded directly on the calling thread without the rounded displayer.
        // The loader is used only when no file is cached.
        File file = ImageLoader.getInstance().getDiskCache().get(url);
        if (file == null) {
            ImageLoader.getInstance().displayImage(fileUrl, view, options);
        } else {
            try (FileInputStream fileInputStream = new FileInputStream(file.getAbsoluteFile())) {
                view.setImageBitmap(BitmapFactory.decodeStream(fileInputStream));
            } catch (Throwable e) {
                e.printStackTrace();
                ImageLoader.getInstance().displayImage(fileUrl, view, options);
            }
        }
    }
}
