/*
 * Shows one image full screen with pinch zoom, taking a parcelled MedclipImageEntity from the
 * intent. The entity's alt text fills the hint label, and its path is loaded through
 * XSLImageLoader. Once loading completes, a PhotoViewAttacher is attached to the image view, and a
 * tap toggles the back button and the hint together. Each loaded bitmap is kept in a list and
 * recycled when the activity is destroyed.
 */
package com.drarorel.dossier.activity.mrlibrary;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.model.MedclipImageEntity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.imageloader.XSLImageDisplayOptions;
import com.welveza.imageloader.XSLImageLoader;
import com.welveza.imageloader.XSLImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class MRLibImageDetailActivity extends BaseActivity
{

    /** ç”¨äºä¼ å…¥çš„è¯¥å›¾ç‰‡çš„å®ä½“ç±»key */
    public static final String ENTITY_KEY = "entity_key";

    // å›¾ç‰‡View
    private ImageView imageView;
    private PhotoViewAttacher photoViewAttacher;

    private ImageView backLayout;
    private TextView imageHint;

    /**
     * Bitmaps delivered by the loader, kept so that onDestroy can recycle them.
     */
    private List<Bitmap> bitmaps = new ArrayList<Bitmap>();

    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initView();
        // initView must come before initListener and initData, since both use the views it binds.
        initListener();
        initData();
    }

    private void initView()
    {
        // Before the layout is set, the window is made fullscreen and allowed to lay out beyond
        // the screen insets, so the image can use the whole display.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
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
            public void onClick(View v)
            {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private void initData()
    {
        MedclipImageEntity imageEntity = (MedclipImageEntity) getIntent().getParcelableExtra(ENTITY_KEY);
        // With no entity extra, the screen keeps the layout's defaults and loads nothing.
        if (imageEntity != null)
        {
            imageHint.setText(imageEntity.getImagealt());
            setImage(imageEntity);
        }
    }

    /**
     * è®¾ç½®å›¾ç‰‡
     * 
     * @param entity
     */
    private void setImage(MedclipImageEntity entity)
    {
        XSLImageDisplayOptions options = initOptions();

        XSLImageLoader.getInstance().displayImage(imageView, entity.getImagePath(), options, new XSLImageLoadingListener()
        {
            @Override
            public void onLoadingStarted(String imageUri, View view)
            {
                // æœªå®ç°

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, Throwable failReason)
            {
                // æœªå®ç°
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
            {
                // The zoom attacher is created only after a bitmap arrives. While loading, or
                // after a failure or cancel (whose callbacks are empty), taps and pinches do
                // nothing.
                bitmaps.add(loadedImage);
                photoViewAttacher = new PhotoViewAttacher(imageView);
                photoViewAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener()
                {

                    @Override
                    public void onPhotoTap(View view, float x, float y)
                    {
                        // The back button and the hint share one visibility state, keyed on the
                        // back button: if it is hidden, both are shown; otherwise both are hidden.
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
            public void onLoadingCancelled(String imageUri, View view)
            {
                // æœªå®ç°
            }
        });
    }

    private XSLImageDisplayOptions initOptions()
    {
        // The same drawable is used as the placeholder, the loading image and the failure image.
        // Results are not cached in memory, since this screen recycles its loaded bitmaps on destroy.
        XSLImageDisplayOptions options = new XSLImageDisplayOptions.Builder().showPlaceHolderImage(R.drawable.pic_page_picture).showImageOnLoading(R.drawable.pic_page_picture).showImageOnFail(R.drawable.pic_page_picture).cacheInMemory(false).build();
        return options;
    }

    /** {@inheritDoc} */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Null bitmaps and ones already recycled are skipped. The list is then cleared, so no
        // reference to a recycled bitmap remains.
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
