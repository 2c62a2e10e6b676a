/*
 * Binds a UserInfoPublishItem as a year header row. The holder inflates
 * user_info_publish_year_item once and finds tv_publish_year. Each bind writes the item's year
 * through TextViewUtils.setTextAndVisibility.
 */
package com.obleren.userinfoconfig.binder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obleren.userinfoconfig.R;
import com.obleren.userinfoconfig.model.UserInfoPublishItem;
import com.obleren.userinfoconfig.util.TextViewUtils;

import me.drakeet.multitype.ItemViewBinder;

public class UserInfoPublishYearBinder extends ItemViewBinder<UserInfoPublishItem, UserInfoPublishYearBinder.ViewHolder> {

    public UserInfoPublishYearBinder() {
        super();
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.user_info_publish_year_item, parent, false);
        return new ViewHolder(root);
    }


    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull UserInfoPublishItem item) {

        // The bind-time adapter position is passed along, but the row shows only the year.
        holder.setValue(item,getPosition(holder));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        TextView publishYear;

        ViewHolder(@NonNull View root) {
            super(root);
            // The public itemView field shadows RecyclerView.ViewHolder.itemView; assigning root
            // here makes both point to the same view.
            this.itemView = root;
            publishYear = itemView.findViewById(R.id.tv_publish_year);
        }

        public void setValue(UserInfoPublishItem userInfoPublishItem, int position) {

            TextViewUtils.setTextAndVisibility(publishYear, userInfoPublishItem.getYear());

        }
    }
}
