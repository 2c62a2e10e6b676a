/*
 * List adapter that renders each quick reply as a title row whose delete icon shows only in
 * editing mode. It reads the caller's list directly, so the caller changes that list and calls
 * notifyDataSetChanged. Taps on a row's delete icon are forwarded to the listener with the row's
 * adapter position.
 */
package com.drarorel.dossier.followup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.followup.domain.QuickReplyItem;
import com.drarorel.dossier.util.StringUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.List;

/**
 * 快速回复列表适配器
 */
public class QuickReplyAdapter extends BaseAdapter
{
    /**
     * Caller-owned list, stored by reference and read directly.
     */
    private List<QuickReplyItem> quickReplyItems;
    private OnRemoveItemClickListener onRemoveItemClickListener;
    private LayoutInflater mInflater;
    
    /**
     * Toggled from the activity's top bar; it decides delete-icon visibility on each bind.
     */
    private boolean isEditing;
    
    public QuickReplyAdapter(Context context, List<QuickReplyItem> quickReplyItems,
            OnRemoveItemClickListener onRemoveItemClickListener)
    {
        this.quickReplyItems = quickReplyItems;
        this.onRemoveItemClickListener = onRemoveItemClickListener;
        mInflater = LayoutInflater.from(context);
    }
    
    public void setIsEditing(boolean isEdit)
    {
        // Redraws only when the mode actually changes.
        if (isEdit != isEditing)
        {
            isEditing = isEdit;
            notifyDataSetChanged();
        }
    }
    
    @Override
    public int getCount()
    {
        return quickReplyItems.size();
    }
    
    @Override
    public QuickReplyItem getItem(int position)
    {
        return quickReplyItems.get(position);
    }
    
    @Override
    public long getItemId(int position)
    {
        // Row ids are plain positions, so they do not stay stable when the list changes.
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A fresh holder is filled when a row is inflated; for a recycled row it is replaced by
        // the one stored in the view's tag.
        SpeedyReplyViewHolder holder = new SpeedyReplyViewHolder();
        if (convertView == null)
        {
            convertView = getSpeedyReplyView(holder);
        }
        else
        {
            holder = (SpeedyReplyViewHolder) convertView.getTag();
        }
        
        setViewHolder(holder, quickReplyItems.get(position));
        // 设置移除事件
        setOnRemoveClickListener(holder.delete, onRemoveItemClickListener, position);
        return convertView;
    }
    
    private void setViewHolder(SpeedyReplyViewHolder holder, QuickReplyItem speedyReply)
    {
        // A row with a blank title falls back to showing the reply content.
        if (StringUtils.isBlank(speedyReply.getTitle()))
        {
            holder.title.setText(speedyReply.getContent());
        }
        else
        {
            holder.title.setText(speedyReply.getTitle());
        }
        if (isEditing)
        {
            holder.delete.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.delete.setVisibility(View.GONE);
        }
    }
    
    private View getSpeedyReplyView(SpeedyReplyViewHolder holder)
    {
        View convertView;
        convertView = mInflater.inflate(R.layout.quick_reply_item, null);
        holder.delete = (ImageView) convertView.findViewById(R.id.speedy_reply_item_delete);
        holder.title = (TextView) convertView.findViewById(R.id.speedy_reply_item_title);
        
        convertView.setTag(holder);
        return convertView;
    }
    
    /**
     * 设置移除快速回复相关数据响应事件
     * 
     * @param deleteView
     * @param onListener
     * @param position
     */
    public void setOnRemoveClickListener(ImageView deleteView, final OnRemoveItemClickListener onListener,
            final int position)
    {
        deleteView.setOnClickListener((v) ->
        {
            // With a null listener the click is still tracked but triggers no removal.
            if (onListener != null)
            {
                onListener.OnRemoveSpeedReplyClick(position);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }
    
    /**
     * 移除快速回复项监听接口
     */
    public interface OnRemoveItemClickListener
    {
        /**
         * 回调方法
         * @param position 
         */
        public void OnRemoveSpeedReplyClick(int position);
    }
    
    /**
     * Stored as the row view's tag so recycled rows skip findViewById.
     */
    class SpeedyReplyViewHolder
    {
        private ImageView delete;
        private TextView title;
    }
}
