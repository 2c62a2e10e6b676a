/*
 * Renders follow-up patients as list rows, each with a portrait, a name, the last-message time, a
 * last-message preview and an unread count. refresh swaps in a new list and triggers a redraw.
 * getView inflates a row once, keeps its child views in a holder stored as the view's tag, and
 * rebinds that holder for each position. The preview uses a transformed message when present,
 * otherwise the text, then a voice or image label, and finally an empty string.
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
import com.drarorel.dossier.followup.domain.FollowupPatient;
import com.drarorel.dossier.util.ImageUtil;
import com.drarorel.dossier.util.StringUtils;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * 随访病人列表
 * */
public class FollowupPatientListAdapter extends BaseAdapter
{
    /**
     * Starts empty so getCount works before the first refresh; refresh replaces this reference
     * with the caller's list without copying it.
     */
    private List<FollowupPatient> mListData = Lists.newArrayList();
    private LayoutInflater mInflater;
    private Context context;

    public FollowupPatientListAdapter(Context context)
    {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    public void refresh(List<FollowupPatient> mListData)
    {
        // The caller's list object is kept, so later changes to it show up after the next
        // notifyDataSetChanged.
        this.mListData = mListData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return mListData.size();
    }

    @Override
    public FollowupPatient getItem(int position)
    {
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position serves as the ID, so IDs change across refreshes.
        return position;
    }

    private class ViewHolderFollowupMessage
    {
        private ImageView patientIcon;
        private TextView messageTime;
        private TextView patientName;
        private TextView lastMessage;
        private TextView messageCount;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A new holder is made on every call, but on the recycled path it is replaced by the
        // holder stored in the view's tag.
        ViewHolderFollowupMessage viewHolderFollowupMessage = new ViewHolderFollowupMessage();
        View view;
        if (convertView == null)
        {
            view = getFollowupMessageView(viewHolderFollowupMessage);
        }
        else
        {
            view = convertView;
            viewHolderFollowupMessage = (ViewHolderFollowupMessage) view.getTag();
        }
        setViewHolder(viewHolderFollowupMessage, getItem(position));
        return view;
    }

    private View getFollowupMessageView(ViewHolderFollowupMessage viewHolderFollowupMessage)
    {
        // Passing null as the parent means the root's layout parameters from the XML are not
        // applied at inflation.
        View view = mInflater.inflate(R.layout.followup_patient_list_item, null);
        viewHolderFollowupMessage.patientIcon = (ImageView) view.findViewById(R.id.patient_icon);
        viewHolderFollowupMessage.messageTime = (TextView) view.findViewById(R.id.message_time);
        viewHolderFollowupMessage.patientName = (TextView) view.findViewById(R.id.patient_name);
        viewHolderFollowupMessage.lastMessage = (TextView) view.findViewById(R.id.message);
        viewHolderFollowupMessage.messageCount = (TextView) view.findViewById(R.id.patient_no_read_msg_count);
        // Storing the holder as the tag is what lets getView skip findViewById for recycled rows.
        view.setTag(viewHolderFollowupMessage);
        return view;
    }

    private void setViewHolder(ViewHolderFollowupMessage viewHolderFollowupMessage, FollowupPatient followupPatient)
    {
        viewHolderFollowupMessage.patientName.setText(followupPatient.getPatientName());
        viewHolderFollowupMessage.messageTime.setText(followupPatient.getLastDateTimeText());
        // A precomputed transformed message takes priority; otherwise the preview is built from
        // the raw message kind.
        if (followupPatient.getTransformedLastMessage() == null)
        {
            viewHolderFollowupMessage.lastMessage.setText(getLastMessage(followupPatient));
        }
        else
        {
            viewHolderFollowupMessage.lastMessage.setText(followupPatient.getTransformedLastMessage());
        }
        setNoReadMessage(viewHolderFollowupMessage.messageCount, followupPatient);
        ImageUtil.setPortraitView(viewHolderFollowupMessage.patientIcon, followupPatient.getHeadImgUrl(), followupPatient.getPatientName());
    }

    private void setNoReadMessage(TextView textView, FollowupPatient followupPatient)
    {
        // Visibility follows the count string, while the text follows the numeric count. A count
        // of 150 shows the capped label from resources, and a count of 12 shows the count string
        // as it is.
        if (StringUtils.isBlank(followupPatient.getPatientNoReadMessageCount()))
        {
            textView.setVisibility(View.GONE);
        }
        else
        {
            textView.setVisibility(View.VISIBLE);
        }
        if (followupPatient.getNoReadMsgCount() > 99)
        {
            textView.setText(context.getText(R.string.followup_no_read_message_count_max));
        }
        else
        {
            textView.setText(followupPatient.getPatientNoReadMessageCount());
        }
    }

    private String getLastMessage(FollowupPatient followupPatient)
    {
        // The check order decides the label when several kinds apply: text comes before voice, and
        // voice before image.
        if (followupPatient.hasText())
        {
            return followupPatient.getContent();
        }
        if (followupPatient.hasVoice())
        {
            return context.getString(R.string.voice);
        }
        if (followupPatient.hasImage())
        {
            return context.getString(R.string.image);
        }
        return StringUtils.EMPTY_STRING;
    }
}
