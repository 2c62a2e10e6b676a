/*
 * Shows one library image full screen, taken from the entity passed under ENTITY_KEY together with
 * its alt text as a caption. The image is loaded through Universal Image Loader with a placeholder
 * for empty, loading and failed states. Only after the bitmap arrives does a PhotoViewAttacher add
 * zoom gestures, and a tap then toggles the back button and caption together. onCreate calls
 * initView first because initListener and initData use the views it looks up.
 */
package com.drarorel.dossier.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.model.MedclipImageEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 文库大图展示
 */
public class MRLibImageDetailActivity extends BaseActivity
{

    public static final String ENTITY_KEY = "entity_key";

    private ImageView imageView;
    private ImageView backLayout;
    private TextView imageHint;
    private PhotoViewAttacher photoViewAttacher;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        initView();
        initListener();
        initData();

    }

    /**
     * 初始化view layout
     */
    private void initView()
    {
        // The window flags are set before setContentView so the layout extends under the hidden
        // status bar.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_mr_database_image_detail_layout);

        imageView = (ImageView) findViewById(R.id.image);
        backLayout = (ImageView) findViewById(R.id.activity_mr_database_image_detail_back);
        imageHint = (TextView) findViewById(R.id.activity_mr_database_image_detail_hint);

    }

    private void initListener()
    {
        backLayout.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(final View v)
            {
                finish();
            }
        });

    }

    private void initData()
    {
        final MedclipImageEntity entity = (MedclipImageEntity) getIntent().getSerializableExtra(ENTITY_KEY);
        // Without an entity the caption and image keep their layout defaults, and only the back
        // button works.
        if (entity != null)
        {
            imageHint.setText(entity.getImagealt());
            setImage(entity);
        }
    }

    /**
     * Passes a listener that replaces the default display. On completion it sets the bitmap itself
     * and attaches the zoom handling; on failure it shows the placeholder.
     */
    private void setImage(final MedclipImageEntity entity)
    {
        final String imageUrl = entity.getImagePath();
        final ImageLoader imageLoader = ImageLoader.getInstance();
        final DisplayImageOptions options = initOptions();
        imageLoader.displayImage(imageUrl, imageView, options, new ImageLoadingListener()
        {
            @Override
            public void onLoadingStarted(final String imageUri, final View view)
            {

            }

            @Override
            public void onLoadingFailed(final String imageUri, final View view, final FailReason failReason)
            {
                imageView.setImageResource(R.drawable.pic_page_picture);
            }

            @Override
            public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage)
            {
                imageView.setImageBitmap(loadedImage);
                //设置手势拦截
                photoViewAttacher = new PhotoViewAttacher(imageView);
                photoViewAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener()
                {

                    @Override
                    public void onPhotoTap(final View view, final float x, final float y)
                    {
                        // The back button's visibility decides the toggle, and the caption always
                        // follows it, so both show or hide together.
                        if (backLayout.getVisibility() == View.GONE)
                        {
                            backLayout.setVisibility(View.VISIBLE);
                            imageHint.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            backLayout.setVisibility(View.GONE);
                            imageHint.setVisibility(View.GONE);
                        }
                    }
                });
            }

            @Override
            public void onLoadingCancelled(final String imageUri, final View view)
            {
            }
        });
    }

    private DisplayImageOptions initOptions()
    {
        // The same placeholder covers empty URIs, loading and failures. EXIF orientation is
        // honoured, the view is cleared before each load, and images are cached in memory and on
        // disk.
        return new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.pic_page_picture)
                .showImageOnLoading(R.drawable.pic_page_picture).considerExifParams(true)
                .resetViewBeforeLoading(true).showImageOnFail(R.drawable.pic_page_picture).cacheOnDisk(true)
                .cacheInMemory(true).build();
    }

}
