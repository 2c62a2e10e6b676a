/*
 * Binds a UserInfoResultViewModel as a card with title, tag, author, publisher and cover image.
 * Content is written only when the item's action is "book". An empty action clears the views and
 * removes the click listener, while any other action leaves the views untouched. Whenever the
 * action is non-empty, a tap on the card container passes the item and its bind-time adapter
 * position to UserInfoRoute.route and then reports the click to Sensors Data tracking.
 */
package com.obleren.userinfoconfig.binder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.obleren.userinfoconfig.R;
import com.obleren.userinfoconfig.model.UserInfoResultViewModel;
import com.obleren.userinfoconfig.util.ImageLoaderUtils;
import com.obleren.userinfoconfig.util.TextViewUtils;
import com.obleren.userinfoconfig.util.UserInfoRoute;

import me.drakeet.multitype.ItemViewBinder;

public class UserInfoLeftTextRightBookBinder extends ItemViewBinder<UserInfoResultViewModel, UserInfoLeftTextRightBookBinder.ViewHolder> {

    public UserInfoLeftTextRightBookBinder() {
        super();
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.user_info_left_text_right_book, parent, false);
        return new ViewHolder(root);
    }


    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull UserInfoResultViewModel item) {

        // getPosition(holder) gives the adapter position at bind time, and the click listener set
        // in setValue captures it.
        holder.setValue(item,getPosition(holder));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        TextView title;
        TextView tag;
        TextView author;
        TextView publisher;
        ImageView imageView;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            // All lookups happen once per holder; book_container, not the whole item view, is the
            // view that receives clicks.
            container = itemView.findViewById(R.id.book_container);
            title = itemView.findViewById(R.id.book_title);
            author = itemView.findViewById(R.id.book_author);
            publisher = itemView.findViewById(R.id.book_publisher);
            imageView = itemView.findViewById(R.id.book_imageView);
            tag = itemView.findViewById(R.id.book_text_tag);
        }

        public void setValue(UserInfoResultViewModel userInfoResultBean, int position) {

            // With no action the views are cleared and the click listener removed, so a recycled
            // holder does not keep the previous item's content and click.
            if (TextUtils.isEmpty(userInfoResultBean.getAction())) {
                title.setText(null);
                tag.setText(null);
                author.setText(null);
                publisher.setText(null);
                imageView.setImageDrawable(null);
                container.setOnClickListener(null);
                return;
            }
            // The action is known to be non-empty here, so the String switch below cannot throw on
            // null.
            String action = userInfoResultBean.getAction();
            switch (action) {
                //书籍
                case "book":
                    TextViewUtils.setTextAndVisibility(title, userInfoResultBean.getTitle());
                    TextViewUtils.setTextAndVisibility(tag, userInfoResultBean.getTag());
                    TextViewUtils.setTextAndVisibility(author, userInfoResultBean.getAuthor());
                    TextViewUtils.setTextAndVisibility(publisher, userInfoResultBean.getPublisher());
                    ImageLoaderUtils.displayImageForIv(imageView, userInfoResultBean.getPicUrl());
                    break;
                // Any other non-empty action writes nothing, so the views keep what they held
                // before, but the click listener below is still installed.
                default:
            }
            // A new listener replaces the previous one on each bind, so a tap uses the item and
            // position of the latest bind.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserInfoRoute.route(v.getContext(), userInfoResultBean,position);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }
}
