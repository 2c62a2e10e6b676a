/*
 * Full-screen pager for browsing a list of image URLs, with an optional save-to-album menu and an
 * optional edit bar for mosaic editing. onCreate reads the intent extras, then initView builds the
 * pager, indicator and menu before initListener wires clicks to them. The index field tracks the
 * visible page; the edit bar reads it, and onActivityResult uses it to replace the edited URL and
 * set hasModified, which makes quitting broadcast the new list. Saving runs on the io scheduler:
 * it waits, under the shared sync monitor, for the image loader to cache the image, then decodes
 * the file and hands the bitmap to BaseImageUtil.
 */
package com.welveza.xslimagelib.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.imageloader.XSLImageLoader;
import com.welveza.xslimagelib.HackyViewPager;
import com.welveza.xslimagelib.R;
import com.welveza.xslimagelib.XSLImageConstants;
import com.welveza.xslimagelib.domain.DynamicMenuItem;
import com.welveza.xslimagelib.util.BaseImageUtil;
import com.welveza.xslimagelib.util.DynamicMenuHelper;
import com.welveza.xslimagelib.util.ProgressDialogWrapper;
import com.welveza.xslimagelib.view.ViewPagerImageView;
import com.obleren.xDesign.permission.XPermissionUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import uk.co.senab.photoview.PhotoViewAttacher;

public class BrowseImageActivity extends FragmentActivity {
    private Context context;
    private HackyViewPager viewPager;
    private ViewGroup toolbar;
    private RelativeLayout editBar;
    private ImageView menu;
    private ImageViewPagerAdapter adapter;
    /**
     * Replaced in onCreate by the intent list; the adapter holds this same instance, so
     * onActivityResult's set is visible to the list broadcast on quit.
     */
    private ArrayList<String> imgUrls = new ArrayList<String>();
    private ImageView closeButton;
    private TextView indicator;
    private String callbackId;


    /**
     * Key for the list in the outgoing modified broadcast; incoming URLs arrive under URLS
     * instead.
     */
    public static final String IMAGE_URLS = "image_urls";
    public static final String INDEX = "index";

    public static final String CALLBACK_ID = "callbackId";

    public static final String SHOW_MENU = "showMenu";
    public static final String SHOW_MOSAIC = "showMosaic";
    public static final String URLS = "urls";
    public static final String UPLOAD_SCENE = "uploadScene";


    private boolean shouldShowMenu;
    private boolean shouldShowMosaic;
    /**
     * Zero-based current page, kept in step by onPageSelected and used by the edit bar and
     * onActivityResult.
     */
    private int index = 0;

    /**
     * Set only after a successful edit result; decides whether quitting broadcasts.
     */
    private boolean hasModified = false;

    /**
     * Monitor that savePicture's io thread waits on until an image loader callback notifies it.
     */
    final Object sync = new Object();
    private String uploadScene = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.xsl_image_lib_browse_image_viewpager);
        // go() passes only URLS, INDEX and SHOW_MENU, so callbackId and uploadScene come back null
        // and showMosaic false when started through it.
        imgUrls = getIntent().getStringArrayListExtra(URLS);
        index = getIntent().getIntExtra(INDEX, 0);
        callbackId = getIntent().getStringExtra(CALLBACK_ID);
        shouldShowMenu = getIntent().getBooleanExtra(SHOW_MENU, false);
        shouldShowMosaic = getIntent().getBooleanExtra(SHOW_MOSAIC, false);
        uploadScene = getIntent().getStringExtra(UPLOAD_SCENE);
        // initView must run first: the listeners attach to views it finds, and refreshMenu needs
        // the menuHelper it creates.
        initView();
        initListener();

    }

    private void initView() {
        viewPager = findViewById(R.id.browse_image_viewpager);
        toolbar = findViewById(R.id.browse_image_toolbar);
        editBar = findViewById(R.id.browse_image_edit_bar);
        menu = findViewById(R.id.menu);
        if (!shouldShowMenu) {
            menu.setVisibility(View.GONE);
        }
        if (shouldShowMosaic) {
            editBar.setVisibility(View.VISIBLE);
        }

        closeButton = findViewById(R.id.close);

        FrameLayout parentLayout = findViewById(R.id.parent_layout);

        // Created before refreshMenu at the end of this method, which fills it.
        menuHelper = new DynamicMenuHelper(context, parentLayout);

        adapter = new ImageViewPagerAdapter(imgUrls);
        viewPager.setAdapter(adapter);
        // The adapter must be set before setCurrentItem, or the position has no pages to select.
        viewPager.setCurrentItem(index);

        indicator = findViewById(R.id.browse_image_indicator);
        // Shows a one-based position, e.g. index 0 of three URLs reads "1/3".
        indicator.setText((index + 1) + "/" + imgUrls.size());

        refreshMenu();
    }

    private void initListener() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                quitAndNotifyDataChange(view.getContext());
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleMenu();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                index = position;

                // Swiping away closes an open menu so it does not stay over the new page.
                if (isMenuOpen) {
                    menuHelper.endClosedMenuAnimation();
                    isMenuOpen = false;
                }


                indicator.setText((index + 1) + "/" + imgUrls.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        editBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edits the page at index; onActivityResult accepts only results with request code
                // 300.
                String url = imgUrls.get(index);
                DrawPhotoActivity.startByImageUri(BrowseImageActivity.this, url, uploadScene);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Broadcasts the full URL list and callbackId only when an edit was applied; the activity
     * finishes in both cases.
     */
    private void quitAndNotifyDataChange(Context context) {
        if (hasModified) {
            Intent intent = new Intent(XSLImageConstants.XSL_IMAGE_MODIFIED_ACTION);
            intent.putStringArrayListExtra(IMAGE_URLS, imgUrls);
            intent.putExtra(CALLBACK_ID, callbackId);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
        BrowseImageActivity.this.finish();
    }

    private DynamicMenuHelper menuHelper;
    private boolean isMenuOpen;

    /**
     * isMenuOpen mirrors the animation state; every path that closes the menu also resets it.
     */
    private void toggleMenu() {
        if (isMenuOpen) {
            menuHelper.endClosedMenuAnimation();
            isMenuOpen = false;
        } else {
            menuHelper.startOpenMenuAnimator();
            isMenuOpen = true;
        }
    }

    private void refreshMenu() {
        // Clearing first keeps repeated calls from adding a duplicate save item.
        menuHelper.clearItems();
        menuHelper.addItem(new DynamicMenuItem(
                getString(R.string.save_to_album),
                R.drawable.photo_download_btn_nor,
                false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleMenu();
                        // Reads the pager's current item rather than index; both are updated on
                        // page selection.
                        final String imageUrl = adapter.getItem(viewPager.getCurrentItem());

                        // An empty URL fails straight away with a toast, without asking for
                        // storage permission.
                        if (!TextUtils.isEmpty(imageUrl)) {
                            XPermissionUtils.checkAndRequestStoragePermission(BrowseImageActivity.this,
                                    new XPermissionUtils.XPermissionCallback() {
                                        @Override
                                        public void onGranted() {
                                            savePicture(imageUrl);
                                        }

                                        @Override
                                        public void onDenied() {

                                        }
                                    });
                        } else {
                            Toast.makeText(context, getString(R.string.common_save_fail), Toast.LENGTH_SHORT).show();
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                }));
    }

    /**
     * Finds the disk-cache file for the URL and, if it is absent, loads the image with disk
     * caching and blocks until the load ends. It then saves the file to the album and emits one
     * Boolean, which update shows on the main thread.
     */
    private void savePicture(final String imageUrl) {
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                // The path is computed before loading, so after the loader writes its disk cache
                // the same path is read back.
                String filePath = XSLImageLoader.getInstance().getCacheFromDisk(imageUrl).getAbsolutePath();
                File picFile = new File(filePath);
                if (!picFile.exists()) {
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .cacheOnDisk(true)
                            .considerExifParams(true)
                            .imageScaleType(ImageScaleType.EXACTLY).build();
                    // A one-element array lets the anonymous listener set a flag that the
                    // enclosing code reads after waiting.
                    final boolean[] loaded = new boolean[1];
                    ImageLoader.getInstance().loadImage(imageUrl, options, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            // Failure, completion and cancellation all set the flag and notify, so
                            // the waiting thread wakes whatever the outcome; after a failure the
                            // file may still be missing, and saveToAlbum then reports failure.
                            synchronized (sync) {
                                loaded[0] = true;
                                try {
                                    sync.notify();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            synchronized (sync) {
                                loaded[0] = true;
                                try {
                                    sync.notify();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {
                            synchronized (sync) {
                                loaded[0] = true;
                                try {
                                    sync.notify();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    // Block until the image loader has finished caching the image on disk.
                    synchronized (sync) {
                        try {
                            // The loop guards against spurious wakeups and against a callback that
                            // fires before wait is reached, since the flag is then already true.
                            while (!loaded[0]) {
                                sync.wait();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Reached also after an interrupt, in which case the file may not exist yet and
                // decoding yields failure.
                saveToAlbum(filePath, new BaseImageUtil.SaveImgCallBack() {
                    @Override
                    public void success() {
                        // Emits only while subscribed; onCompleted is never called, so the single
                        // value is the whole result.
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(true);
                        }
                    }

                    @Override
                    public void fail() {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(false);
                        }
                    }
                });
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(b -> update(b), e -> Toast.makeText(context, getString(R.string.common_save_fail), Toast.LENGTH_SHORT).show());
    }

    /**
     * Decodes the whole file into a bitmap and passes it to BaseImageUtil.saveImageUp29. A null
     * bitmap (missing or undecodable file) or any exception reports fail().
     */
    private void saveToAlbum(String filePath, final BaseImageUtil.SaveImgCallBack callBack) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
            if (null != bitmap) {
                BaseImageUtil.saveImageUp29(this, bitmap, new BaseImageUtil.SaveImgCallBack() {
                    @Override
                    public void success() {
                        callBack.success();
                    }

                    @Override
                    public void fail() {
                        callBack.fail();
                    }
                });
            } else {
                callBack.fail();
            }
        } catch (Exception e) {
            callBack.fail();
        }
    }

    /**
     * Dismisses the loading dialog from this library's ProgressDialogWrapper and toasts success or
     * failure.
     */
    private void update(boolean isSave) {
        ProgressDialogWrapper.dismissLoading();
        Toast.makeText(context, isSave ? getString(R.string.common_save_success) : getString(R.string.common_save_fail), Toast.LENGTH_SHORT).show();
    }

    /**
     * Starts the browser with only the URL list, start index and menu flag; mosaic editing,
     * callbackId and uploadScene are left unset.
     */
    public static void go(Context context, ArrayList<String> urls, int index, boolean shouldShowMenu) {
        Intent intent = new Intent(context, BrowseImageActivity.class);
        intent.putStringArrayListExtra(URLS, urls);
        intent.putExtra(INDEX, index);
        intent.putExtra(SHOW_MENU, shouldShowMenu);
        context.startActivity(intent);
    }

    /**
     * Tapping an image hides the toolbar, edit bar, menu button and any open menu; tapping again
     * restores the toolbar and only the controls whose flags enable them.
     */
    private void toggleImageDescription() {
        if (toolbar.getVisibility() == View.VISIBLE) {
            toolbar.setVisibility(View.GONE);
            editBar.setVisibility(View.GONE);
            menu.setVisibility(View.GONE);
            if (isMenuOpen) {
                menuHelper.endClosedMenuAnimation();
                isMenuOpen = false;
            }
        } else {
            toolbar.setVisibility(View.VISIBLE);
            if (shouldShowMenu) {
                menu.setVisibility(View.VISIBLE);
            }
            if (shouldShowMosaic) {
                editBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Holds the activity's URL list by reference; saveState returns null and restoreState does
     * nothing, so no pager state survives recreation.
     */
    private class ImageViewPagerAdapter extends PagerAdapter {
        private ArrayList<String> urls;

        public ImageViewPagerAdapter(ArrayList<String> objects) {
            urls = objects;
        }

        @Override
        public int getCount() {
            if (urls == null) {
                return 0;
            }
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public String getItem(int position) {
            return urls.get(position);
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are plain views, so the view itself is the key object, matching
            // isViewFromObject.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // A new zoomable view is built for each page; a tap anywhere on it toggles the
            // surrounding controls.
            ViewPagerImageView imageView = new ViewPagerImageView(container.getContext());
            imageView.setImage(getItem(position), new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float v, float v1) {
                    toggleImageDescription();
                }
            });
            container.addView(imageView, 0);
            return imageView;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void finishUpdate(View container) {
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through quitAndNotifyDataChange and is consumed, so the modified
        // broadcast is sent; other keys return false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            quitAndNotifyDataChange(context);
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 300 with RESULT_OK carries the edited URL under "mosaic_image_url", which
        // replaces the current entry and marks the list as modified.
        if (resultCode == RESULT_OK && requestCode == 300) {
            String url = data.getStringExtra("mosaic_image_url");
            hasModified = true;
            imgUrls.set(index, url);
            // A new adapter is set because PagerAdapter's default getItemPosition keeps existing
            // pages, so notifyDataSetChanged alone would not redraw the edited page.
            adapter = new ImageViewPagerAdapter(imgUrls);
            viewPager.setAdapter(adapter);
            // setAdapter resets the pager, so the position is restored to the edited page.
            viewPager.setCurrentItem(index);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy so the activity is fully torn down before the static
        // reference is cleared.
        fixHuaWeiGestureBoostManagerMemoryLeak();
    }

    /**
     * Through reflection, reads the static sGestureBoostManager of
     * android.gestureboost.GestureBoostManager and nulls its mContext field when it points at this
     * activity. Any failure, including the class not existing on the device, is printed and
     * ignored.
     */
    public void fixHuaWeiGestureBoostManagerMemoryLeak() {
        try {
            Class<?> HUAWEI_GESTURE_BOOST_MANAGER_CLS = Class.forName("android.gestureboost.GestureBoostManager");
            Field sGestureBoostManagerField = HUAWEI_GESTURE_BOOST_MANAGER_CLS.getDeclaredField("sGestureBoostManager");
            sGestureBoostManagerField.setAccessible(true);
            // The field is static, so the argument passed to get is ignored.
            Object sGestureBoostManager = sGestureBoostManagerField.get(HUAWEI_GESTURE_BOOST_MANAGER_CLS);
            Field mContextField = HUAWEI_GESTURE_BOOST_MANAGER_CLS.getDeclaredField("mContext");
            mContextField.setAccessible(true);
            if (mContextField.get(sGestureBoostManager) == this) {
                mContextField.set(sGestureBoostManager, null);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
