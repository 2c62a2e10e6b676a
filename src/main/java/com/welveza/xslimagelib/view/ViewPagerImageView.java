/*
 * Pager page view that loads one image from a URL into a zoomable PhotoView, while a progress bar,
 * a loading text and a placeholder image show the load state. Every constructor inflates the same
 * layout into this frame and keeps the four child views. setImage attaches a tap listener and
 * starts the load, and the loader callback toggles the indicators as the load starts, completes,
 * fails or is cancelled.
 */
package com.welveza.xslimagelib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welveza.imageloader.XSLImageDisplayOptions;
import com.welveza.imageloader.XSLImageLoader;
import com.welveza.imageloader.XSLImageLoadingListener;
import com.welveza.xslimagelib.R;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * The class for items of a ViewPager showing images
 */
public class ViewPagerImageView extends FrameLayout{
    private ProgressBar progressBar;
    private TextView loadingText;
    private ImageView placeholder;
    private PhotoView photo;

    public ViewPagerImageView(Context context) {
        super(context);
        iniUi(context);
    }

    public ViewPagerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniUi(context);
    }

    public ViewPagerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        iniUi(context);
    }

    private void iniUi(Context context){
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated layout to the frame, so the returned view
        // is the frame itself and the lookups search its children.
        View view = inflater.inflate(R.layout.xsl_image_lib_pager_item_view, this);
        placeholder = ((ImageView) view.findViewById(R.id.placeholder));
        photo = ((PhotoView) view.findViewById(R.id.photo));
        progressBar = ((ProgressBar) view.findViewById(R.id.loading_indicator));
        loadingText = ((TextView) view.findViewById(R.id.loading_txt));
    }

    public void setImage(String url,final PhotoViewAttacher.OnViewTapListener onViewTapListener){
        // The tap listener is set before the load starts, so it is in place while loading and
        // after a failure.
        photo.setOnViewTapListener(onViewTapListener);

        // Memory caching is off and disk caching is on, and the same placeholder drawable is used
        // while loading and on failure.
        XSLImageDisplayOptions options = new XSLImageDisplayOptions.Builder()
            .cacheInMemory(false)
            .cacheInDisk(true)
            .showImageOnFail(R.drawable.image_place_holder)
            .showPlaceHolderImage(R.drawable.image_place_holder)
            .build();

        XSLImageLoader.getInstance().displayImage(photo, url, options, new XSLImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progressBar.setVisibility(View.VISIBLE);
                loadingText.setVisibility(View.VISIBLE);
                // All three indicators are shown at the start, so reusing the view for a new URL
                // resets the display even after an earlier load hid them.
                placeholder.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, Throwable failReason) {
                progressBar.setVisibility(View.GONE);
                loadingText.setVisibility(View.GONE);
                // On failure only the spinner and the text go away, and the placeholder stays
                // visible.
                placeholder.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                progressBar.setVisibility(View.GONE);
                loadingText.setVisibility(View.GONE);
                // Only a completed load hides the placeholder too.
                placeholder.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                progressBar.setVisibility(View.GONE);
                loadingText.setVisibility(View.GONE);
                // Cancellation is handled like failure: the spinner and text are hidden and the
                // placeholder is kept.
                placeholder.setVisibility(View.VISIBLE);
            }
        });
    }
}
