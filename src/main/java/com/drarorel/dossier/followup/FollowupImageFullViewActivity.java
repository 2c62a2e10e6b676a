/*
 * Shows one image full screen in a zoomable PhotoView, loading it from the path passed in the
 * IMAGE_PATH extra, with a close button that ends the screen. onCreate builds the display options
 * first and binds the views next, because the load started in initData reads both and its
 * callbacks touch the views. The loading listener switches the progress bar, loading text and
 * placeholder between states and keeps each delivered bitmap in a list. onDestroy recycles that
 * list.
 */
package com.drarorel.dossier.followup;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.google.common.collect.Lists;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.imageloader.XSLImageDisplayOptions;
import com.welveza.imageloader.XSLImageLoader;
import com.welveza.imageloader.XSLImageLoadingListener;

import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class FollowupImageFullViewActivity extends BaseActivity
{

    /**
     * Callers put the image path under this key. A missing extra makes getStringExtra return null,
     * and that null path goes straight to the loader.
     */
    public static final String IMAGE_PATH = "IMAGE_PATH";
    private ImageView close;
    private PhotoView image;
    private ImageView placeholder;
    private ProgressBar progressBar;
    private TextView loadingText;
    /**
     * Holds the bitmaps delivered to onLoadingComplete only so that onDestroy can recycle them.
     */
    private List<Bitmap> bitmaps = Lists.newArrayList();
    private XSLImageDisplayOptions imageOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.followup_image_full_view);
        initImageLoadOption();
        initView();
        initData();
        initListener();
    }

    private void initListener()
    {
        // The close button only finishes the activity; the click is reported to analytics after
        // finish is called.
        close.setOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    private void initData()
    {
        String imagePath = getIntent().getStringExtra(IMAGE_PATH);
        // The PhotoView is passed to the loader as the target, so the listener below does not set
        // the image itself. It only drives the indicators and records the bitmap.
        XSLImageLoader.getInstance()
                .displayImage(image, imagePath, imageOptions, new XSLImageLoadingListener()
                {
                    @Override
                    public void onLoadingStarted(String imageUri, View view)
                    {
                        progressBar.setVisibility(View.VISIBLE);
                        loadingText.setVisibility(View.VISIBLE);
                        // The placeholder becomes visible when loading starts. Only
                        // onLoadingComplete hides it; failure and cancellation leave it showing.
                        placeholder.setVisibility(View.VISIBLE);

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, Throwable failReason)
                    {
                        progressBar.setVisibility(View.GONE);
                        loadingText.setVisibility(View.GONE);
                        placeholder.setVisibility(View.VISIBLE);

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                    {
                        progressBar.setVisibility(View.GONE);
                        loadingText.setVisibility(View.GONE);
                        placeholder.setVisibility(View.GONE);
                        // The bitmap is kept so it can be recycled later. Memory caching is off,
                        // so no cached copy shares it.
                        bitmaps.add(loadedImage);

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view)
                    {
                        progressBar.setVisibility(View.GONE);
                        loadingText.setVisibility(View.GONE);
                        placeholder.setVisibility(View.VISIBLE);

                    }
                });
    }

    private void initView()
    {
        close = (ImageView)findViewById(R.id.image_full_view_close);
        image = (PhotoView)findViewById(R.id.image_full_view);
        placeholder = (ImageView)findViewById(R.id.image_full_view_placeholder);
        progressBar = (ProgressBar)findViewById(R.id.image_full_view_loading_indicator);
        loadingText = (TextView)findViewById(R.id.image_full_view_loading_txt);
    }

    private void initImageLoadOption()
    {
        // One drawable serves as the loading image, the placeholder and the failure image. Loaded
        // bitmaps stay out of the memory cache, because onDestroy recycles them.
        imageOptions = new XSLImageDisplayOptions.Builder().showImageOnLoading(
                R.drawable.add_placeholder).showPlaceHolderImage(R.drawable.add_placeholder)
                .showImageOnFail(R.drawable.add_placeholder)
                .cacheInMemory(false)
                .build();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Recycling runs after super.onDestroy. The null check skips a callback that delivered no
        // bitmap, and the isRecycled check skips bitmaps already freed. Clearing the list then
        // drops the references.
        for (Bitmap bitmap : bitmaps)
        {
            if (bitmap != null && !bitmap.isRecycled())
            {
                bitmap.recycle();
            }
        }
        bitmaps.clear();
    }
}
