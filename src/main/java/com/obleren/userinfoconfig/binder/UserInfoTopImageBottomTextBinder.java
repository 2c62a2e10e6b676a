/*
 * Binds a UserInfoResultViewModel into a row with an image above its text. The binder inflates the
 * layout and passes the item with its adapter position to the holder. The holder clears every view
 * and the click listener. Only for the action "searchImage" does it then fill the title, tag and
 * description (the publisher) and load the picture URL into the image view. Any row with a
 * non-empty action gets a click handler that hands the item and position to UserInfoRoute.route
 * and then reports the click to the auto-track helper. No listener is taken; routing goes through
 * the static route call.
 */
package com.obleren.userinfoconfig.binder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.obleren.userinfoconfig.R;
import com.obleren.userinfoconfig.model.UserInfoResultViewModel;
import com.obleren.userinfoconfig.util.ImageLoaderUtils;
import com.obleren.userinfoconfig.util.TextViewUtils;
import com.obleren.userinfoconfig.util.UserInfoRoute;

import me.drakeet.multitype.ItemViewBinder;

public class UserInfoTopImageBottomTextBinder extends ItemViewBinder<UserInfoResultViewModel,
        UserInfoTopImageBottomTextBinder.ViewHolder> {

    @Override
    protected ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // The row is inflated with the parent's layout params but not attached, because the
        // RecyclerView adds it itself.
        View view = inflater.inflate(R.layout.user_info_top_image_bottom_text, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, final UserInfoResultViewModel userInfoResultBean) {
        // The position is captured at bind time and used by the click handler until the row is
        // bound again.
        final int position = getPosition(holder);
        holder.setValue(userInfoResultBean, position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * The views are found once in the constructor and reused on every bind of this holder.
         */
        RelativeLayout container;
        TextView title;
        TextView description;
        ImageView imageView;
        TextView tag;

        ViewHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id.container);
            title = (TextView) itemView.findViewById(R.id.text_title);
            description = (TextView) itemView.findViewById(R.id.text_description);
            imageView = (ImageView) itemView.findViewById(R.id.image_cover);
            tag = (TextView) itemView.findViewById(R.id.text_tag);
        }

        /**
         * Parameters are final so that the click listener below can capture them.
         */
        public void setValue(final UserInfoResultViewModel userInfoResultBean, final int position) {
            // The row is cleared first. An empty or null action then binds nothing, not even the
            // click listener. This also avoids a string switch on null.
            container.setOnClickListener(null);
            title.setText(null);
            tag.setText(null);
            description.setText(null);
            imageView.setImageDrawable(null);
            if (TextUtils.isEmpty(userInfoResultBean.getAction())) return;
            // Only "searchImage" fills the title, tag, description and image. Any other action
            // leaves them cleared but still gets the click listener below.
            switch (userInfoResultBean.getAction()) {
                // "searchImage" is the only action that writes content into the row.
                case "searchImage":
                    TextViewUtils.setTextAndVisibility(title, userInfoResultBean.getTitle());
                    TextViewUtils.setTextAndVisibility(tag, userInfoResultBean.getTag());
                    TextViewUtils.setTextAndVisibility(description, userInfoResultBean.getPublisher());
                    // The image URL goes to ImageLoaderUtils; the drawable was cleared above, so
                    // the old picture does not show while the new one loads.
                    ImageLoaderUtils.displayImageForIv(imageView, userInfoResultBean.getPicUrl());
                    break;
                default:
                    break;
            }
            // The listener is replaced on each bind, so a recycled row routes to its current item.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Routing gets the click view's context, the item and the position from bind
                    // time; the auto-track report follows it.
                    UserInfoRoute.route(view.getContext(), userInfoResultBean, position);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        }
    }
}
