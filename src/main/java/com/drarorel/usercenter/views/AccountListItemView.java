/*
 * One row of the account list. It inflates the item layout into itself and shows a cached
 * account's name and avatar. The avatar is loaded asynchronously from its path by the shared
 * Universal Image Loader instance, using the options the caller passes in.
 */
package com.drarorel.usercenter.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarorel.usercenter.R;
import com.drarorel.usercenter.models.CachedAccount;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AccountListItemView extends RelativeLayout {

	private Context context;
	private TextView account;
	private ImageView avatar;

	public AccountListItemView(Context context) {
		super(context);
		this.context = context;

		init();
	}

	private void init() {
		View rootView = LayoutInflater.from(context).inflate(R.layout.user_center_account_list_item, this);

		account = (TextView) rootView.findViewById(R.id.account_item_account);
		avatar = (ImageView) rootView.findViewById(R.id.account_item_avatar);
	}

	public void setData(final CachedAccount item, DisplayImageOptions options) {

		// A null item leaves the text and image as they were.
		if (item == null) {
			return;
		}

		// The ImageLoader singleton must have been initialised with a configuration beforehand;
		// otherwise displayImage throws IllegalStateException.
		ImageLoader.getInstance().displayImage(item.getAvatarPath(), avatar, options);

		account.setText(item.getAccount());
	}
}
