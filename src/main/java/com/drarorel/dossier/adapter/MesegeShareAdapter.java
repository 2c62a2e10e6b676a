/*
 * Shows share-circle messages from a list of MessgePartial, each in a recycled row with a title, a
 * short time, the message, the content, an optional picture and a new-message mark. The picture is
 * loaded by one of two async tasks chosen by the message type. Each task gets the row's ImageView
 * after it has been tagged with the picture value.
 */
package com.drarorel.dossier.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.asynctask.ShareFriendPicListHttpTask;
import com.drarorel.dossier.asynctask.ShareListHttpTask;
import com.drarorel.dossier.model.MessgePartial;
import com.drarorel.dossier.util.Util;

import java.util.ArrayList;

/**
 * 消息中心里面分享圈消息的适配器
 */
public class MesegeShareAdapter extends BaseAdapter {

    /**
     * Backing list shared with the caller; positions index straight into it.
     */
    ArrayList<MessgePartial> messgePartials;
    private Context context;
    private static class  ViewHolder{
        TextView name;
        ImageView user_pic;
        TextView sendTime;
        ImageView pic;
        ImageView content_newsign;
        TextView sharetype;
        TextView commentCount;
    }
    public   MesegeShareAdapter(Context context, ArrayList<MessgePartial> messgePartials){
        this.messgePartials = messgePartials;
        this.context = context;
    };

    @Override
    public int getCount() {
        return messgePartials.size();
    }

    @Override
    public Object getItem(int position) {
        return messgePartials.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
       final ViewHolder viewHolder;
        // A row is reused only when the recycled view carries the ViewHolder set below.
        if (convertView == null || convertView.getTag() == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.mesegesharea, null);
           viewHolder.name = (TextView) convertView.findViewById(R.id.name);
           viewHolder.sharetype = (TextView) convertView.findViewById(R.id.sharetype);
            viewHolder.commentCount = (TextView) convertView.findViewById(R.id.commentCount);
            viewHolder.user_pic = (ImageView) convertView.findViewById(R.id.user_pic);
           viewHolder.pic = (ImageView) convertView.findViewById(R.id.pic);
            viewHolder.content_newsign = (ImageView) convertView.findViewById(R.id.content_newsign);
            viewHolder.sendTime = (TextView) convertView.findViewById(R.id.sendTime);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.name.setText(messgePartials.get(position).getTitle());
        viewHolder.sendTime.setText(Util.getShortTime(messgePartials.get(position).getTime()));
        viewHolder.sharetype.setText(messgePartials.get(position).getMessge());
        viewHolder.commentCount.setText(messgePartials.get(position).getContent());
        // The picture is hidden when Util.IsNull's result for it is empty; INVISIBLE keeps its
        // space in the row.
        if(Util.IsNull((messgePartials.get(position).getPic())).isEmpty()){
            viewHolder.pic.setVisibility(View.INVISIBLE);
        }else {
            viewHolder.pic.setVisibility(View.VISIBLE);
            // Type "1" loads through ShareListHttpTask with "c_", 80 and the message's user and
            // share ids; any other type uses ShareFriendPicListHttpTask.
            if(messgePartials.get(position).getType().equals("1")) {
                viewHolder.pic.setTag(messgePartials.get(position).getPic());
                ShareListHttpTask mShareHttpTask = new ShareListHttpTask(context, "c_", 80, messgePartials.get(position).getUiserid(),
                        messgePartials.get(position).getShareuid());
                mShareHttpTask.execute(viewHolder.pic);
            }else{
                viewHolder.pic.setTag(messgePartials.get(position).getPic());
                ShareFriendPicListHttpTask mShareHttpTask = new ShareFriendPicListHttpTask(context);
                mShareHttpTask.execute(viewHolder.pic);

            }
        }
        // Status "2" hides the new mark and any other status shows it; the mark is set on every
        // bind so recycled rows don't keep it.
        if(messgePartials.get(position).getStatus().equals("2")){
            viewHolder.content_newsign.setVisibility(View.GONE);
        }else{
            viewHolder.content_newsign.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}
