/*
 * Shows a checkable list of Friends, with each row a FriendItemView that inflates its own layout
 * once and is reused as the convert view. getView only picks or creates the row, and updateData
 * fills the name, department, hospital and check state from the Friends object at that position.
 */
package com.drarorel.dossier.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.dao.MediacalspecialityDao;
import com.drarorel.dossier.model.Friends;
import com.drarorel.dossier.util.StringUtils;

import java.util.ArrayList;

public class SelectFriendListAdapter extends BaseAdapter
{
    private ArrayList<Friends> friends;
    private Context context;
    
    public SelectFriendListAdapter(Context context,
                                   ArrayList<Friends> friends)
    {
        this.friends = friends;
        this.context = context;
    }
    
    @Override
    public int getCount()
    {
        // The list must be non-null, since size is called without a guard.
        return friends.size();
    }
    
    @Override
    public Friends getItem (int position)
    {
        return friends.get(position);
    }
    
    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    @Override
    public View getView (int position, View convertView, ViewGroup parent)
    {
        Friends friend = getItem(position);
        FriendItemView view;
        if (convertView == null)
        {
            view = new FriendItemView(context);
        }
        else
        {
            // The cast holds because getView only ever returns FriendItemView rows.
            view = (FriendItemView) convertView;
        }
        view.updateData(friend);
        return view;
    }
    
    /**
     * Inflates select_friend_item into itself, so the row view is this RelativeLayout with the
     * layout's children inside it.
     */
    class FriendItemView extends RelativeLayout
    {
        private CheckBox checkedTextView;
        private TextView name;
        private TextView department;
        private TextView hospital;
        
        public FriendItemView(Context context)
        {
            super(context);
            initUI(context);
        }
        
        private void initUI(Context context)
        {
            LayoutInflater.from(context).inflate(R.layout.select_friend_item, this);
            checkedTextView = (CheckBox) findViewById(R.id.select_friend_checked_view);
            name = (TextView) findViewById(R.id.select_friend_name);
            department = (TextView) findViewById(R.id.select_friend_department);
            hospital = (TextView) findViewById(R.id.select_friend_hospital);
        }
        
        public void updateData(Friends friend)
        {   
            // The name is the first of remark name, true name and username that passes
            // StringUtils.isNotBlank, with username used unchecked as the fallback.
            if(StringUtils.isNotBlank(friend.getRemarkName()))
            {
                name.setText(friend.getRemarkName());
            }
            else  if (StringUtils.isNotBlank(friend.getTruename()))
            {
                name.setText(friend.getTruename());
            }
            else 
            {
                name.setText(friend.getUsername());
            }
            
            // The department name is looked up from the speciality id through the DAO singleton on
            // every bind.
            department.setText(MediacalspecialityDao.getInstance(XSLApplicationLike.getInstance()).getDepartmentNameById(friend.getMediacalSpeciality())); 
            hospital.setText(friend.getHospital());
            
            // The checkbox is set in both branches so that a recycled row never keeps the previous
            // friend's check state.
            if(friend.isChecked())
            {
                checkedTextView.setChecked(true);
            }
            else
            {
                checkedTextView.setChecked(false);
            }
        }
    }
    
}
