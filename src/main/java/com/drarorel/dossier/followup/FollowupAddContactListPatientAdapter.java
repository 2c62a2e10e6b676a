/*
 * Binds contactHelper's mixed item list for the main ListView: String items become letter headers,
 * and every other item is drawn as a Contacts row with name, phone and a checkbox. Two view types
 * make sure a recycled view is only reused for rows of its own layout. Checkbox changes call back
 * into the hosting activity, so the context must be a FollowupAddContactListPatientActivity.
 */
package com.drarorel.dossier.followup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.followup.domain.Contacts;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.List;

/**
 * Patient contact list adapter
 */
public class FollowupAddContactListPatientAdapter extends BaseAdapter {

    public static final int LETTER_TYPE = 0;
    public static final int CONTACT_TYPE = 1;
    /**
     * The same list instance the activity indexes by position in its click handler.
     */
    private List items;
    private Context context;
    private LayoutInflater layoutInflater;

    /**
     * Followup add contact list
     */
    public FollowupAddContactListPatientAdapter(Context context, List items) {

        this.context = context;
        this.items = items;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The row type is chosen from the item's runtime class.
        if (items.get(position) instanceof String) {
            return LETTER_TYPE;
        } else {
            return CONTACT_TYPE;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        Object itemObject = getItem(position);
        int type = getItemViewType(position);
        switch (type) {
            case LETTER_TYPE: {
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    convertView = layoutInflater.inflate(R.layout.followup_add_contact_list_item_letter, null);
                    viewHolder.textViewName = (TextView) convertView.findViewById(R.id.contact_list_item_letter);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                viewHolder.textViewName.setText(itemObject.toString());
                break;

            }
            case CONTACT_TYPE: {
                Contacts contacts = (Contacts) itemObject;
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    convertView = layoutInflater.inflate(R.layout.followup_add_contact_list_item, null);
                    viewHolder.textViewName = (TextView) convertView.findViewById(R.id.contactsList_Item_name);
                    viewHolder.textViewPhone = (TextView) convertView.findViewById(R.id.contactsList_Item_phone);
                    viewHolder.checkBoxButton = (CheckBox) convertView.findViewById(R.id.contactsList_Item_CheckBox);
                    convertView.setTag(viewHolder);

                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                viewHolder.textViewName.setText(contacts.getPatientName());
                viewHolder.textViewPhone.setText(contacts.getMobile());
                // The contact is tagged on the checkbox so the listener reads the contact
                // currently bound to this row, not one bound before recycling.
                viewHolder.checkBoxButton.setTag(contacts);
                // Set before setChecked below. When setChecked only mirrors the model, isChecked
                // equals contact.isChecked() and nothing toggles. For example, a recycled ticked
                // row showing an unticked contact calls setChecked(false), the listener sees false
                // against false, and the selection stays unchanged.
                viewHolder.checkBoxButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    Contacts contact = (Contacts) buttonView.getTag();
                    if (isChecked != contact.isChecked()) {
                        contact.toggle();
                        ((FollowupAddContactListPatientActivity) context).addOrRemoveContactFromTop(contact);
                        ((FollowupAddContactListPatientActivity) context).initBottomNumber();
                    }
                    // Tracks every checked change, including the ones setChecked causes during
                    // binding.
                    SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
                });

                viewHolder.checkBoxButton.setChecked(contacts.isChecked());
                break;

            }
        }
        return convertView;
    }

    /**
     * textViewName holds either the header letter or the contact name; textViewPhone and
     * checkBoxButton are set only for contact rows.
     */
    public static class ViewHolder {
        TextView textViewName;
        TextView textViewPhone;
        CheckBox checkBoxButton;
    }
}
