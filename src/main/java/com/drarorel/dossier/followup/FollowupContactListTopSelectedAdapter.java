package com.drarorel.dossier.followup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarorel.dossier.followup.domain.Contacts;

import java.util.List;

/**
 * The names of the contacts picked so far, shown in the row above the contact list; tapping one
 * takes it off again (the activity's item click listener).
 */
public class FollowupContactListTopSelectedAdapter extends BaseAdapter {

    private final Context context;
    private final List<Contacts> selectedContacts;

    public FollowupContactListTopSelectedAdapter(Context context, List<Contacts> selectedContacts) {
        this.context = context;
        this.selectedContacts = selectedContacts;
    }

    @Override
    public int getCount() {
        return selectedContacts == null ? 0 : selectedContacts.size();
    }

    @Override
    public Object getItem(int position) {
        return selectedContacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView name = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        name.setPadding(padding, padding, padding, padding);
        name.setText(selectedContacts.get(position).getPatientName());
        return name;
    }
}
