/*
 * Supplies cells for a grid of workstation entries, each showing a title and a background image
 * resource. An item whose title is the empty string becomes a blank cell: getView hides its image
 * and isEnabled reports it as not clickable, so the two methods must keep the same test.
 */
package com.drarorel.dossier.medicalrecord.usercenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.medicalrecord.usercenter.domain.WorkstationItem;

import java.util.List;

public class DoctorWorkstationGridAdapter extends BaseAdapter {
    private Context context;
    private List<WorkstationItem> workstationItems;

    public DoctorWorkstationGridAdapter(Context context, List<WorkstationItem> workstationItems){
        this.context = context;
        this.workstationItems = workstationItems;
    }

    @Override
    public int getCount() {
        return workstationItems.size();
    }

    @Override
    public Object getItem(int position) {
        return workstationItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are just positions, so they do not follow an item if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled view is reused only when it carries a ViewHolder tag; otherwise a fresh cell
        // is inflated and tagged.
        if(convertView == null || convertView.getTag() == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.doctor_workstaion_item, null);

            viewHolder.title = (TextView) convertView.findViewById(R.id.doctor_workstation_item_title);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.doctor_workstation_item_image);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.title.setText(workstationItems.get(position).getTitle());
        // getImage is used as a drawable resource id.
        viewHolder.image.setBackgroundResource(workstationItems.get(position).getImage());

        // Visibility is set in both branches because a recycled cell may have been hidden for a
        // blank item. INVISIBLE keeps the cell's space, so the grid does not shift. A null title
        // is not equal to the empty string, so its image still shows.
        if( "".equals(workstationItems.get(position).getTitle()) ){
            viewHolder.image.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.image.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    private static class ViewHolder {
        public TextView title;
        public ImageView image;

    }

    @Override
    public boolean isEnabled(int position) {
        // Blank cells cannot be clicked; all other positions defer to BaseAdapter.
        if( "".equals(workstationItems.get(position).getTitle()) ){
            return false;
        }
        return super.isEnabled(position);
    }
}
