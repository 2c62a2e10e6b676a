package com.drarorel.dossier.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import androidx.viewpager.widget.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drarorel.dossier.medicalrecord.activity.listener.ViewChangeListener;
import com.drarorel.dossier.model.ShareInfoDetail;
import com.drarorel.dossier.service.HttpSetShare;
import com.drarorel.dossier.util.IOUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * The pictures of a share, one page each: the file in the record folder, fetched from the share
 * service (HttpSetShare.SynchronizationDownload) when it isn't there yet. A tap on a page tells the
 * screen (a ViewChangeListener) to show or hide its bars.
 */
public class SharePagerAdapter extends PagerAdapter {

	private final Context context;
	private final String userID;
	private final String shareUID;
	private final ArrayList<String> fileNames = new ArrayList<String>();

	public SharePagerAdapter(Context context, String userID, ArrayList<ShareInfoDetail> shareInfoDetails, String shareUID) {
		this(context, userID, shareUID);
		for (ShareInfoDetail detail : shareInfoDetails) {
			fileNames.add(detail.getFilePath());
		}
	}

	protected SharePagerAdapter(Context context, String userID, String shareUID) {
		this.context = context;
		this.userID = userID;
		this.shareUID = shareUID;
	}

	protected void addFile(String fileName) {
		fileNames.add(fileName);
	}

	@Override
	public int getCount() {
		return fileNames.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final ImageView page = new ImageView(context);
		page.setScaleType(ImageView.ScaleType.FIT_CENTER);
		page.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (context instanceof ViewChangeListener) {
					((ViewChangeListener) context).viewChanged();
				}
			}
		});
		container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		final String fileName = fileNames.get(position);
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				File file = new File(IOUtils.getExternalDirForRecord(), fileName);
				return file.exists() ? file.getPath() : HttpSetShare.SynchronizationDownload(context, userID, shareUID, fileName);
			}

			@Override
			protected void onPostExecute(String path) {
				if (path != null) {
					page.setImageBitmap(BitmapFactory.decodeFile(path));
				}
			}
		}.execute();
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
