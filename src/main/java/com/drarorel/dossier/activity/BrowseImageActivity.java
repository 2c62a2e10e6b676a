/*
 * Shows a list of image URLs in a swipeable full-screen pager with a "current/total" indicator,
 * starting at a given page. The list and start page come either from plain intent extras or from
 * an EditImage. An EditImage also switches on an edit bar and hides the menu. The menu holds one
 * item, which saves the visible image to the album. Tapping an image hides or shows the toolbar,
 * menu button and edit bar. An OK result for request code 1000 swaps the current URL for the
 * returned one, rebuilds the pager, writes the new URL into the EditImage's path list and posts
 * that list on the default EventBus.
 */
package com.drarorel.dossier.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.followup.HistoryImageView;
import com.drarorel.dossier.helpers.DynamicMenuHelper;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.DynamicMenuItem;
import com.drarorel.dossier.model.EventBusMessage.EventMessage;
import com.drarorel.dossier.util.ImageUtil;
import com.drarorel.dossier.util.LogUtil;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.views.HackyViewPager;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.discussioncircle.domain.EditImage;
import com.welveza.imageloader.XSLImageLoader;
import com.welveza.xslimagelib.util.BaseImageUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class BrowseImageActivity extends BaseActivity {

    /**
     * Intent extra key for an EditImage; when present it supplies the URLs and start index and
     * turns on edit mode.
     */
    public static final String EXTRA_KEY_EDIT_IMAGE = "editImage";
    public static final String EVENT_NAME_EDIT_IMAGE_RESULT = "editImageResult";

    private Context context;
    private ViewGroup toolbar;
    private RelativeLayout editBar;
    private TextView indicator;
    private HackyViewPager viewPager;
    private ImageViewPagerAdapter adapter;
    private ArrayList<String> imgUrls = new ArrayList<>();
    /**
     * Current page, kept in step with the pager by onPageSelected; the edit bar and
     * onActivityResult act on this position.
     */
    private int index;
    private ImageView menu;
    private ImageView closeButton;
    /**
     * Tracks whether the dynamic menu is open, so that toggling, page changes and hiding the
     * toolbar each close it only when it is open.
     */
    private boolean isMenuOpen;
    private DynamicMenuHelper menuHelper;
    private EditImage editImage;
    /**
     * Defaults to true, is forced to false in edit mode, and is checked again before the menu
     * button is shown after a tap.
     */
    private boolean shouldShowMenu = true;

    /**
     * Plain browsing launch; the "urls", "index" and "showMenu" keys must match the ones onCreate
     * reads.
     */
    public static void go(Context context, ArrayList<String> imgUrls, int index, boolean showMenu) {
        Intent intent = new Intent(context, BrowseImageActivity.class);
        intent.putStringArrayListExtra("urls", imgUrls);
        intent.putExtra("index", index);
        intent.putExtra("showMenu", showMenu);
        context.startActivity(intent);
    }

    /**
     * Edit-mode launch; the EditImage travels as a Serializable extra and is read back with
     * getSerializableExtra.
     */
    public static void go(Context context, EditImage editImage) {
        Intent intent = new Intent(context, BrowseImageActivity.class);
        intent.putExtra(EXTRA_KEY_EDIT_IMAGE, editImage);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        setContentView(R.layout.browse_image_viewpager);
        // Must be read before getImageUrls and getIndex, which pick their source by whether
        // editImage is null.
        editImage = (EditImage) getIntent().getSerializableExtra(EXTRA_KEY_EDIT_IMAGE);
        imgUrls = getImageUrls();
        index = getIndex();
        shouldShowMenu = getIntent().getBooleanExtra("showMenu", true);
        initView();
        initListener();
    }

    /**
     * Without an EditImage this uses the "index" extra, defaulting to 0.
     */
    private int getIndex() {
        if (editImage == null) {
            return getIntent().getIntExtra("index", 0);
        }
        return editImage.getIndex();
    }

    /**
     * Takes the list from the EditImage when present, otherwise from the "urls" extra.
     */
    private ArrayList<String> getImageUrls() {
        if (editImage == null) {
            return getIntent().getStringArrayListExtra("urls");
        }
        return editImage.getImageUrls();
    }

    private void initView() {
        viewPager = (HackyViewPager) findViewById(R.id.browse_image_viewpager);
        toolbar = (ViewGroup) findViewById(R.id.browse_image_toolbar);
        editBar = (RelativeLayout) findViewById(R.id.browse_image_edit_bar);
        // Edit mode shows the edit bar and hides the menu whatever the "showMenu" extra said.
        if (editImage != null) {
            editBar.setVisibility(View.VISIBLE);
            shouldShowMenu = false;
        }
        menu = (ImageView) findViewById(R.id.menu);
        if (!shouldShowMenu) {
            menu.setVisibility(View.GONE);
        }
        closeButton = (ImageView) findViewById(R.id.close);
        FrameLayout parentLayout = (FrameLayout) findViewById(R.id.parent_layout);
        menuHelper = new DynamicMenuHelper(context, parentLayout);
        adapter = new ImageViewPagerAdapter(imgUrls);
        viewPager.setAdapter(adapter);
        // Called after setAdapter so the requested page exists to jump to.
        viewPager.setCurrentItem(index);
        indicator = (TextView) findViewById(R.id.browse_image_indicator);
        // The indicator is 1-based: index 2 with five URLs shows "3/5".
        indicator.setText((index + 1) + "/" + imgUrls.size());
        refreshMenu();
    }

    private void initListener() {
        closeButton.setOnClickListener(view -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        menu.setOnClickListener(view -> {
            toggleMenu();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Storing the position keeps edits and results on the visible image; closing an
                // open menu stops it staying over a different picture.
                index = position;
                if (isMenuOpen) {
                    menuHelper.endClosedMenuAnimation();
                    isMenuOpen = false;
                }
                indicator.setText((index + 1) + "/" + imgUrls.size());
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        editBar.setOnClickListener(view -> {
            // Opens the drawing screen for the URL of the page currently shown.
            DrawImageActivity.start(this, imgUrls.get(index));
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    /**
     * Keeps isMenuOpen matched to whichever animation was run last.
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
        // Clearing first means repeated calls leave exactly one save item.
        menuHelper.clearItems();
        DynamicMenuItem keepMenuItem = new DynamicMenuItem(getString(R.string.save_to_album), R.drawable.photo_download_btn_nor, false,
                v -> {
                    // Closes the menu, then reads the image from the pager's current item rather
                    // than from index.
                    toggleMenu();
                    String imageSource = adapter.getItem(viewPager.getCurrentItem());
                    if (StringUtils.isNotBlank(imageSource)) {
                        addToAlbum(findRealPath(imageSource));
                    } else {
                        ToastWrapper.showText(getString(R.string.common_save_fail));
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                });
        menuHelper.addItem(keepMenuItem);
    }

    /**
     * Resolves an image source to a file path: an existing local file is used as-is. Otherwise an
     * existing renamed local copy is used, converted to the default extension. Failing both, the
     * image loader's disk-cache file for the source is used.
     */
    private String findRealPath(String source) {
        if (FileUtils.fileExists(source)) {
            return source;
        }
        if (FileUtils.fileExists(ImageUtil.serverToLocalRename(source))) {
            return ImageUtil.convertToDefaultExtensionForXSL(ImageUtil.serverToLocalRename(source)).getPath();
        }
        return XSLImageLoader.getInstance().getCacheFromDisk(source).getAbsolutePath();
    }

    private void addToAlbum(String filePath) {
        // The loading dialog is dismissed on every outcome: a failed decode, the success callback
        // or the fail callback.
        ProgressDialogWrapper.showLoading(this, getString(R.string.on_saving));
        Bitmap bitmap = null;
        // A decode exception is only logged, and the null bitmap then leads to the failure toast.
        try {
            bitmap = ImageUtil.getBitmapFromPath(filePath);
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }
        if (bitmap == null) {
            ProgressDialogWrapper.dismissLoading();
            ToastWrapper.showText(getString(R.string.common_save_fail));
            return;
        }
        BaseImageUtil.saveImageUp29(context, bitmap, new BaseImageUtil.SaveImgCallBack() {
            @Override
            public void success() {
                ProgressDialogWrapper.dismissLoading();
                ToastWrapper.showText(getString(R.string.common_save_success));
            }

            @Override
            public void fail() {
                ProgressDialogWrapper.dismissLoading();
                ToastWrapper.showText(getString(R.string.common_save_fail));
            }
        });
    }

    /**
     * Builds one HistoryImageView per page from the URL list; tapping an image toggles the
     * surrounding controls.
     */
    private class ImageViewPagerAdapter extends PagerAdapter {
        private ArrayList<String> urls;

        public ImageViewPagerAdapter(ArrayList<String> urls) {
            super();
            this.urls = urls;
        }

        @Override
        public int getCount() {
            // A null list gives zero pages instead of throwing.
            return urls == null ? 0 : urls.size();
        }

        public String getItem(int position) {
            return urls.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object returned by instantiateItem is the page view itself, so it can be removed
            // directly.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each call makes a new view; the pager decides which pages stay alive.
            HistoryImageView item = new HistoryImageView(container.getContext());
            item.setImage(getItem(position), (view, mx, my) -> {
                toggleImageDescription();
            });
            container.addView(item, 0);
            return item;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Because each page's key object is its view, identity comparison is enough.
            return arg0 == arg1;
        }

        @Override
        public Parcelable saveState() {
            // Returning null and ignoring restoreState means no adapter state survives recreation.
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void finishUpdate(View container) {
        }
    }

    /**
     * Hides the toolbar, edit bar and menu button together and closes an open menu. On the way
     * back it shows the toolbar, the menu button only if shouldShowMenu, and the edit bar only in
     * edit mode.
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
            if (editImage != null) {
                editBar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only an OK result for request code 1000, reading the new URL from
        // "extra_key_mosaic_image_url".
        if (resultCode == RESULT_OK && requestCode == 1000) {
            String mosaicImageUrl = data.getExtras().getString("extra_key_mosaic_image_url");
            imgUrls.set(index, mosaicImageUrl);
            // A fresh adapter makes the pager drop its page views and redraw the current page with
            // the new URL.
            adapter = new ImageViewPagerAdapter(imgUrls);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(index);

            // Writes the new URL into the EditImage path at the same index, then posts the whole
            // list so listeners receive every path.
            ArrayList<EditImage.ImagePath> imagePathList = editImage.getImagePathList();
            imagePathList.get(index).setImageUrl(mosaicImageUrl);
            EventMessage eventMessage = new EventMessage("EVENT_NAME_EDIT_IMAGE_RESULT");
            eventMessage.setValue(imagePathList);
            EventBus.getDefault().post(eventMessage);
        }
        // The superclass still gets every result, including ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
