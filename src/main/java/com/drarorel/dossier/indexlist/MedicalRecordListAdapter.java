/*
 * Feeds a ListView with medical records grouped under category headers. updateItems flattens the
 * categories and records into one list, inserting a category just before the first record whose
 * sort column value matches it, and stores each header's index in categoryPositions.
 * getItemViewType tells headers from records by their class. getView reuses or builds a
 * MedicalRecordCategoryView or MedicalRecordItemView and fills it using the stored sortColumnName.
 * Categories are marked displayed as they are inserted, so this adapter adds each category object
 * at most once.
 */
package com.drarorel.dossier.indexlist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.drarorel.dossier.indexlist.model.MedicalRecordCategory;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

public class MedicalRecordListAdapter extends BaseAdapter
{
    // store the items for the list (categories and medical records)
    private ArrayList<Object> items = new ArrayList<Object>();

    // store the positions of the categories in the list
    private ArrayList<Integer> categoryPositions = new ArrayList<Integer>();

    /**
     * Used only to create new row views in getView.
     */
    private Context context;


    // view type of a medical record item
    public static final int TYPE_ITEM = 1;

    // view type of a category item
    public static final int TYPE_CATEGORY_ITEM = 0;

    /**
     * Passed to each MedicalRecordCategoryView when it is filled.
     */
    private MedicalRecordFragment fragment;

    /**
     * Set by updateItems while it processes records, and passed to every row in getView.
     */
    private String sortColumnName;
    /**
     * Instantiates a new medical record list adapter.
     * 
     * @param fragment
     *            the fragment
     * @param context
     *            the context
     * @param categories
     *            the categories
     * @param dataItems
     *            the data items
     * @param sortColumnName 
     */
    public MedicalRecordListAdapter(MedicalRecordFragment fragment, Context context, 
            ArrayList<MedicalRecordCategory> categories, ArrayList<MedicalRecord> dataItems, String sortColumnName)
    {
        super();
        this.context = context;
        this.fragment = fragment;
        // Passing false starts from empty item and position lists.
        updateItems(categories, dataItems, sortColumnName, false);
    }

    /**
     * @Description: 更新MedicalRecordListAdapter的items
     * @param categories
     * @param dataItems
     * @param sortColumnName
     * @param isFromLongClick false：先清空已有内容，true：在已有内容后追加
     */
    public void updateItems(ArrayList<MedicalRecordCategory> categories, ArrayList<MedicalRecord> dataItems, String sortColumnName, boolean isFromLongClick)
    {
        // Passing true appends to the existing items and positions, and categories already marked
        // displayed are not inserted again.
        if(!isFromLongClick)
        {
            //清空所有内容
            this.items.clear();
            this.categoryPositions.clear();
        }
        
        
        // 先取出所有dataItem对应的分类
        String currentSortColumnValue = UUID.randomUUID().toString();
        // A fresh random UUID as the starting value differs from any record's sort value, so the
        // first record triggers a category lookup.
        for(MedicalRecord item : dataItems)
        {
            this.sortColumnName = sortColumnName;
            // A category is sought only when the sort value differs from the previous record's, so
            // consecutive records with the same value share one header.
            if(currentSortColumnValue != IndexListUtil.getSortColumnValue(this.sortColumnName, item))
            {
                currentSortColumnValue = IndexListUtil.getSortColumnValue(sortColumnName, item);
                
                // 添加第一个尚未显示且与当前排序值相符的分类
                for(MedicalRecordCategory category : categories)
                {
                    // A category is skipped if it is already shown or does not match: a null sort
                    // value matches only a blank category value, and a non-null one only an equal
                    // value. The first match is inserted and its index recorded; for example,
                    // records sorted A, A, B give items [catA, r1, r2, catB, r3] and positions [0,
                    // 3].
                    if(category.isDisplayed() || (currentSortColumnValue == null 
                        && !StringUtils.isBlank(category.getValue()))
                        || (currentSortColumnValue != null && !currentSortColumnValue.equals(category.getValue())))
                    {
                        continue;
                    }
                    else
                    {
                        category.setDisplayed(true);
                        this.items.add(category);
                        categoryPositions.add(this.items.size() - 1);
                        break;
                    }
                }
            }
            // Every record is added whether or not a matching category was found, so a record
            // without one sits under the previous header.
            this.items.add(item);
        }
    }

    /**
     * @return the categoryPositions
     */
    public ArrayList<Integer> getCategoryPositions()
    {
        return categoryPositions;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getViewTypeCount()
     */
    @Override
    public int getViewTypeCount()
    {
        // ITEM + CATEGORY_ITEM
        return 2;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItemViewType(int)
     */
    @Override
    public int getItemViewType(int position)
    {
        // check if the Object is a MedicalRecordCategory
        return ((items.get(position) instanceof MedicalRecordCategory) ? TYPE_CATEGORY_ITEM : TYPE_ITEM);
    }

    @Override
    public Object getItem(int position)
    {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids shift whenever the items are rebuilt.
        return position;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int groupPosition, View convertView, ViewGroup parent)
    {
        RelativeLayout row = null;
        // ListView hands back a convertView only from rows of the same view type, so each cast
        // below matches its branch.
        int type = getItemViewType(groupPosition);

        switch (type)
        {
            case MedicalRecordListAdapter.TYPE_CATEGORY_ITEM:
                if (convertView != null)
                {
                    row = (MedicalRecordCategoryView)convertView;
                } 
                else
                {
                    row = new MedicalRecordCategoryView(context);
                }
                // set the value
                MedicalRecordCategory category = (MedicalRecordCategory)getItem(groupPosition);
                ((MedicalRecordCategoryView)row).updateCategoryValues(fragment, category, groupPosition, sortColumnName);
                
                // Returning true consumes the long press, so a long press on a header row has no
                // further effect.
                row.setOnLongClickListener(new View.OnLongClickListener()
                {
                    
                    @Override
                    public boolean onLongClick(View v)
                    {
                        return true;
                    }
                });
                break;
            case MedicalRecordListAdapter.TYPE_ITEM:
                if (convertView != null)
                {
                    row = (MedicalRecordItemView)convertView;
                } 
                else
                {
                    row = new MedicalRecordItemView(context);
                }
                MedicalRecord dataItem = (MedicalRecord)getItem(groupPosition);
                ((MedicalRecordItemView)row).updateMedicalRecordItemValues(dataItem, sortColumnName);
                break;
        }
        return row;
    }
}
