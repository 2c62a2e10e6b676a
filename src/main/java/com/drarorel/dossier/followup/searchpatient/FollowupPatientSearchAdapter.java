/*
 * Turns the flat list of search rows into list views. Header rows (types 1000, 6000 and 2000) show
 * a group title and a count. Rows of type 4000 show one follow-up patient with a portrait, name,
 * time, last message and unread badge. refresh keeps the caller's list by reference and notifies,
 * so the caller's later edits to that list show up on the next notify. getView reuses a recycled
 * view only when its tag holder matches the row kind; otherwise it inflates a fresh one.
 */
package com.drarorel.dossier.followup.searchpatient;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.followup.domain.FollowupPatient;
import com.drarorel.dossier.model.SearchItem;
import com.drarorel.dossier.util.ImageUtil;
import com.drarorel.dossier.util.StringUtils;
import com.google.common.collect.Lists;

import java.util.List;

public class FollowupPatientSearchAdapter extends BaseAdapter
{
    private LayoutInflater mInflater;
    private List<SearchItem> searchItems = Lists.newArrayList();
    private Context context;

    public FollowupPatientSearchAdapter(Context context)
    {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    public void refresh(List<SearchItem> dataList)
    {
        // The reference is stored, not copied. getCount, getItem and getView all read the caller's
        // list directly.
        this.searchItems = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return searchItems.size();
    }

    @Override
    public Object getItem(int postion)
    {
        return searchItems.get(postion);
    }

    @Override
    public long getItemId(int position)
    {
        // The row id is just its position, so ids change whenever the list changes.
        return position;
    }

    /**
     * The adapter reports BaseAdapter's single view type, so a recycled convertView may belong to
     * either row kind. The holder tag decides whether it can be rebound or must be replaced.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        SearchItem item = searchItems.get(position);
        int type = item.getType();
        switch (type)
        {
            case 1000:
            case 6000:
            case 2000:
            {
                if (convertView == null)
                {
                    convertView = getFollowupPatientGroupView(item);
                }
                else
                {
                    if (convertView.getTag() instanceof ViewHolderFollowupPatientGroup)
                    {
                        setPatientGroupViewHolder((ViewHolderFollowupPatientGroup) convertView.getTag(), item);
                    }
                    else
                    {
                        convertView = getFollowupPatientGroupView(item);
                    }
                }
                break;
            }
            case 4000:
            {
                if (convertView == null)
                {
                    convertView = getFollowupPatientView(item.getFollowupPatient());
                }
                else
                {
                    if (convertView.getTag() instanceof ViewHolderFollowupPatient)
                    {
                        setPatientViewHolder((ViewHolderFollowupPatient) convertView.getTag(), item.getFollowupPatient());
                    }
                    else
                    {
                        convertView = getFollowupPatientView(item.getFollowupPatient());
                    }
                }
                break;
            }
        }
        return convertView;
    }

    private View getFollowupPatientView(FollowupPatient followupPatient)
    {
        // Inflated with no parent. The holder is attached as the tag so setPatientViewHolder can
        // rebind this view when it is recycled.
        View convertView = mInflater.inflate(R.layout.followup_patient_list_item, null);
        ViewHolderFollowupPatient viewHolderPatient = new ViewHolderFollowupPatient();
        viewHolderPatient.patient_icon = (ImageView)convertView.findViewById(R.id.patient_icon);
        viewHolderPatient.message_time = (TextView)convertView.findViewById(R.id.message_time);
        viewHolderPatient.patient_name = (TextView)convertView.findViewById(R.id.patient_name);
        viewHolderPatient.lastMessage = (TextView)convertView.findViewById(R.id.message);
        viewHolderPatient.no_read_message_count = (TextView)convertView.findViewById(R.id.patient_no_read_msg_count);
        setPatientViewHolder(viewHolderPatient, followupPatient);
        convertView.setTag(viewHolderPatient);
        return convertView;
    }

    private void setPatientViewHolder(ViewHolderFollowupPatient viewHolderPatient, FollowupPatient followupPatient)
    {
        viewHolderPatient.patient_name.setText(followupPatient.getPatientName());
        viewHolderPatient.message_time.setText(followupPatient.getLastDateTimeText());
        // The transformed message is preferred when present. Otherwise getLastMessage builds the
        // preview from the raw message.
        if (followupPatient.getTransformedLastMessage() == null)
        {
            viewHolderPatient.lastMessage.setText(getLastMessage(followupPatient));
        }
        else
        {
            viewHolderPatient.lastMessage.setText(followupPatient.getTransformedLastMessage());
        }
        setNoReadMessage(viewHolderPatient.no_read_message_count, followupPatient);
        ImageUtil.setPortraitView(viewHolderPatient.patient_icon,
                                  followupPatient.getHeadImgUrl(),
                                  followupPatient.getPatientName());
    }

    private void setNoReadMessage(TextView no_read_message_count, FollowupPatient followupPatient)
    {
        // Visibility follows the string count, while the text follows the numeric count. For
        // example, 120 shows "99+" and 5 shows the string count as given.
        if(StringUtils.isBlank(followupPatient.getPatientNoReadMessageCount()))
        {
            no_read_message_count.setVisibility(View.GONE);
        }
        else
        {
            no_read_message_count.setVisibility(View.VISIBLE);
        }

        if(followupPatient.getNoReadMsgCount() > 99)
        {
            no_read_message_count.setText("99+");
        }
        else
        {
            no_read_message_count.setText(followupPatient.getPatientNoReadMessageCount());
        }

    }

    private View getFollowupPatientGroupView(SearchItem searchItem)
    {
        View convertView = mInflater.inflate(R.layout.followup_search_patient_group_layout, null);
        ViewHolderFollowupPatientGroup viewHolderFollowupPatientGroup = new ViewHolderFollowupPatientGroup();
        viewHolderFollowupPatientGroup.title = (TextView)convertView.findViewById(R.id.search_patient_group_content);
        viewHolderFollowupPatientGroup.count = (TextView)convertView.findViewById(R.id.search_patient_count);
        setPatientGroupViewHolder(viewHolderFollowupPatientGroup, searchItem);
        convertView.setTag(viewHolderFollowupPatientGroup);
        return convertView;
    }

    private void setPatientGroupViewHolder(ViewHolderFollowupPatientGroup viewHolderFollowupPatientGroup,
            SearchItem item)
    {
        // Types 1000 and 6000 format their title with the query stored in the item, and type 2000
        // uses a fixed label. The count line is set for every header type.
        int type = item.getType();
        String title;
        String count;
        switch (type)
        {
            case 1000:
            {
                title = String.format(context.getResources().getString(R.string.followup_search_patient_name),
                                      item.getSearchText());
                viewHolderFollowupPatientGroup.title.setText(title);
                break;
            }
            case 2000:
            {
                title = context.getResources().getString(R.string.common_more);
                viewHolderFollowupPatientGroup.title.setText(title);
                break;
            }
            case 6000:
            {
                title = String.format(context.getResources().getString(R.string.followup_search_patient_diagnose),
                                      item.getSearchText());
                viewHolderFollowupPatientGroup.title.setText(title);
                break;
            }
        }
        // The count comes from the header item, which equals the number of patient rows that
        // follow it in its group.
        count = String.format(context.getResources().getString(R.string.followup_search_patient_count),
                              item.getCount());
        viewHolderFollowupPatientGroup.count.setText(count);

    }

    private String getLastMessage(FollowupPatient followupPatient)
    {
        // The preview is chosen in the order text, then voice label, then image label. A message
        // with none of these shows the empty string.
        if (followupPatient.hasText())
        {
            return followupPatient.getContent();
        }
        else if (followupPatient.hasVoice())
        {
            return context.getString(R.string.voice);
        }
        else if (followupPatient.hasImage())
        {
            return context.getString(R.string.image);
        }
        return StringUtils.EMPTY_STRING;
    }

    /**
     * Attached as the tag of header views. The tag type is what getView checks before reusing a
     * view for a header row.
     */
    private class ViewHolderFollowupPatientGroup
    {
        private TextView title;
        private TextView count;
    }

    /**
     * Attached as the tag of patient rows. It caches the five child views so rebinding skips
     * findViewById.
     */
    private class ViewHolderFollowupPatient
    {
        private TextView patient_name;
        private TextView message_time;
        private ImageView patient_icon;
        private TextView lastMessage;
        private TextView no_read_message_count;
    }
}
