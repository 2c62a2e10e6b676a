/*
 * Shows one remote image in a zoomable photo view, with a placeholder, progress bar and loading
 * text laid over it while it loads. setImage starts the load, and the loader's callbacks switch
 * those overlays and post an EventBus message: code 12 when the image arrives, and code 13 when
 * the load fails or is cancelled. Each loaded bitmap is kept in a list, and onDetachedFromWindow
 * recycles and empties that list, so the view owns those bitmaps once they have loaded.
 */
package com.drarorel.dossier.followup;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.model.EventBusMessage.EventMessage;
import com.google.common.collect.Lists;
import com.welveza.imageloader.XSLImageDisplayOptions;
import com.welveza.imageloader.XSLImageLoader;
import com.welveza.imageloader.XSLImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class HistoryImageView extends FrameLayout {

	private ImageView placeholder;
	private PhotoView photo;
	private ProgressBar progressBar;
	private TextView loadingText;
	
	/**
	 * Holds the bitmaps delivered by completed loads. One is appended per successful setImage, and
	 * they are released only on detach.
	 */
	private List<Bitmap> bitmaps = Lists.newArrayList();

    public HistoryImageView(Context context) {
        super(context);
        iniUi(context);
    }

    public HistoryImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniUi(context);
    }

    public HistoryImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        iniUi(context);
    }
    
    private void iniUi(Context cainCtx) {
    	LayoutInflater inflater = (LayoutInflater) cainCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout to this view and returns this, so the
        // lookups below search the whole view.
        View contentView = inflater.inflate(R.layout.images_pager_item_view, this);
        
        placeholder = (ImageView) contentView.findViewById(R.id.placeholder);
        photo = (PhotoView) contentView.findViewById(R.id.photo);
        progressBar = (ProgressBar) contentView.findViewById(R.id.loading_indicator);
        loadingText = (TextView) contentView.findViewById(R.id.loading_txt);
    }

	public void setImage(String imageUrl, PhotoViewAttacher.OnViewTapListener onViewTapListener) {
		// The tap listener is set before loading starts, so taps also reach the view while the
		// placeholder is showing.
		photo.setOnViewTapListener(onViewTapListener);
		// Memory caching is off and disk caching is on, so a reload reads from disk instead of
		// reusing an in-memory bitmap. The same drawable serves while loading and on failure.
		XSLImageDisplayOptions displayImageOptions = new XSLImageDisplayOptions.Builder()
			.cacheInMemory(false)
			.cacheInDisk(true)
			.showImageOnFail(R.drawable.add_placeholder)
			.showPlaceHolderImage(R.drawable.add_placeholder)
			.build();
		
		XSLImageLoader.getInstance().displayImage(photo, imageUrl, displayImageOptions, new XSLImageLoadingListener() {
			
			public void onLoadingStarted(String imageUri, View view) {
				progressBar.setVisibility(View.VISIBLE);
				loadingText.setVisibility(View.VISIBLE);
				placeholder.setVisibility(View.VISIBLE);
			}
			
			public void onLoadingFailed(String imageUri, View view, Throwable throwable) {
				progressBar.setVisibility(View.GONE);
				loadingText.setVisibility(View.GONE);
				// On failure the progress indicators are hidden but the placeholder overlay stays
				// visible.
				placeholder.setVisibility(View.VISIBLE);
				
				EventBus.getDefault().post(new EventMessage.ViewImageEventMessage(13));
				
			}
			
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				progressBar.setVisibility(View.GONE);
				loadingText.setVisibility(View.GONE);
				placeholder.setVisibility(View.GONE);
				// Kept so that it can be recycled when the view leaves the window.
				bitmaps.add(bitmap);
				
				EventBus.getDefault().post(new EventMessage.ViewImageEventMessage(12));
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				progressBar.setVisibility(View.GONE);
				loadingText.setVisibility(View.GONE);
				placeholder.setVisibility(View.VISIBLE);
				
				EventBus.getDefault().post(new EventMessage.ViewImageEventMessage(13));
			}
		});
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		// The null and isRecycled checks let the loop cope with null entries and with bitmaps
		// already freed elsewhere. Clearing the list afterwards stops a second detach from
		// touching them again.
		for (Bitmap bitmap : bitmaps) {
			if (null != bitmap && !bitmap.isRecycled())
				bitmap.recycle();
		}
		
		bitmaps.clear();
	}
    
    
}
