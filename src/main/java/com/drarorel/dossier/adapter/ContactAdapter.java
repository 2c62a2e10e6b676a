/*
 * Backs a contact list of Friends for a list widget and supports fast-scroll lookup by first
 * letter. The constructor calls sort, which builds one display name per friend into two arrays:
 * one kept in list order and one sorted without regard to case. Section lookup scans the
 * list-order array, so the index it returns is also a position in friends. getView works out the
 * same display name again for each row and fills in department and hospital text.
 */
package com.drarorel.dossier.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.dao.MediacalspecialityDao;
import com.drarorel.dossier.model.Friends;
import com.drarorel.dossier.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class ContactAdapter extends BaseAdapter implements SectionIndexer {
    private String[] nicks;
    private String[] listNicks;
    private Context context;
    private ArrayList<Friends> friends;

    public ContactAdapter(Context context, ArrayList<Friends> friends) {
        super();
        this.context = context;
        this.friends = friends;
        sort();
    }


    /**
     * The display name prefers the remark name, then the true name, then the user name, and skips
     * each one that is null or empty. For example, a remark name of "" and a true name of "Li"
     * give "Li". Call this again whenever friends changes, or the name arrays stop lining up with
     * list positions.
     */
    public void sort() {
        nicks = new String[friends.size()];
        for (int i = 0; i < friends.size(); i++) {
            String temp;
            Friends frie = friends.get(i);
            if (frie.getRemarkName() != null && !frie.getRemarkName().equals("")) {
                temp = frie.getRemarkName();
            } else if (frie.getTruename() != null && !frie.getTruename().equals("")) {
                temp = frie.getTruename();
            } else {
                temp = frie.getUsername();
            }
            nicks[i] = temp;
        }

        // listNicks keeps the names in list order, so an index into it matches a position in friends.
        listNicks = nicks.clone();
        // The sort runs after the clone, so only nicks is reordered and listNicks keeps list
        // order.
        Arrays.sort(nicks, String.CASE_INSENSITIVE_ORDER);
    }


    @Override
    public int getCount() {

        return friends != null ? friends.size() : 0;
    }


    @Override
    public Object getItem(int position) {
        return friends.get(position);
    }


    @Override
    public long getItemId(int position) {

        // The id is the position itself, so it does not stay with a friend if the list is
        // reordered.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated when there is no recycled view or when the recycled view carries
        // no tag.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.contalistelement, null);
        }
        final TextView name = (TextView) convertView.findViewById(R.id.contact_name);
        final TextView hospital = (TextView) convertView.findViewById(R.id.contact_hospital);
        final TextView departMent = (TextView) convertView.findViewById(R.id.contact_department);
        String fName;
        if (friends.get(position).getRemarkName() != null && !friends.get(position).getRemarkName().equals("")) {
            fName = friends.get(position).getRemarkName();
        } else if (friends.get(position).getTruename() != null && !(friends.get(position).getTruename().equals(""))) {
            fName = friends.get(position).getTruename();
        } else {
            fName = friends.get(position).getUsername();
        }

        // The department name comes from the speciality id through the dao singleton, looked up
        // again on every bind.
        String hDepartment = MediacalspecialityDao.getInstance(XSLApplicationLike.getInstance()).getDepartmentNameById(friends.get(position).getMediacalSpeciality());
        name.setText(fName);
        departMent.setText(hDepartment);
        // A blank hospital writes empty text rather than leaving what the view showed before.
        if (StringUtils.isNotBlank(friends.get(position).getHospital())) {
            hospital.setText(friends.get(position).getHospital());
        } else {
            hospital.setText("");
        }

        return convertView;
    }


    /**
     * The section index is compared as a character code, for example 65 for 'A'. Returns the first
     * position in friends whose upper-cased first character matches, or -1 if none does.
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        for (int i = 0; i < listNicks.length; i++) {
            String nick = listNicks[i];
            // The first character is upper-cased and its char code is compared with sectionIndex.
            // For example, "li" yields 'L', which matches 76. Each name must be non-empty, because
            // substring(0, 1) needs one character.
            char firstChar = nick.substring(0, 1).toUpperCase().charAt(0);
            if (firstChar == sectionIndex) {
                return i;
            }
        }
        return -1;
    }


    @Override
    public int getSectionForPosition(int position) {

        return 0;
    }


    @Override
    public Object[] getSections() {

        return null;
    }

}
