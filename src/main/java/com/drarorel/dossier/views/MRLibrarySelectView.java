/*
 * Shows the library categories as a full-screen popup with two lists: first-level categories and
 * the children of the chosen one. The categories come from a JSON cache in MySharedPreferences,
 * which also stores the last chosen parent and child ids. That lets the popup reopen on the same
 * selection and lets getSelectCategory resolve it. Choosing a first-level category without
 * children, or any child, stores the ids, closes the popup and passes the category to the
 * listener.
 */
package com.drarorel.dossier.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.adapter.FirstLevelCategoryAdapter;
import com.drarorel.dossier.adapter.SecondLevelCategoryAdapter;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.model.MRLibCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * 医生书病历库额下拉列表,两级列表
 * 
 * 
 */
public class MRLibrarySelectView extends PopupWindow
{
    /**
     * Receives the final choice: either a first-level category without children or a second-level
     * category.
     */
    public interface OnListItemClickListener
    {
        void onListItemClick(MRLibCategory category);
    }
    
    /**
     * Backing lists shared with the adapters. They are cleared and refilled in place and never
     * reassigned, so the adapters always see the same list objects.
     */
    List<MRLibCategory> firstLevelCategoryList = new ArrayList<>();
    List<MRLibCategory> secondLevelCategoryList = new ArrayList<>();
    
    OnListItemClickListener onListItemClickListener;

    private Context context;
    RecyclerView firstLevelRecycleView;
    RecyclerView secondLevelRecycleView;
    private FirstLevelCategoryAdapter firstLevelCategoryAdapter;
    private SecondLevelCategoryAdapter secondLevelCategoryAdapter;


    /**
     * Order matters. initView creates the adapters that initListener attaches to, and the cached
     * data is loaded last so its notifications reach adapters that are already set up.
     */
    public MRLibrarySelectView(Context context, OnListItemClickListener onListItemClickListener)
    {
        super(context);
        this.onListItemClickListener = onListItemClickListener;
        this.context = context;
        initView();
        initListener();
        setCategoryDataToList();
    }
    
    @SuppressLint("InflateParams")
    public void initView() 
    {
        // Inflated without a parent because the popup holds the content view. MATCH_PARENT below
        // makes the popup fill the width and height.
        View view = LayoutInflater.from(context).inflate(R.layout.mr_database_select_view_layout, null);
        firstLevelRecycleView = view.findViewById(R.id.mr_database_select_view_first_level);
        firstLevelRecycleView.setLayoutManager(new LinearLayoutManager(context));
        firstLevelCategoryAdapter = new FirstLevelCategoryAdapter(context, firstLevelCategoryList);
        firstLevelRecycleView.setAdapter(firstLevelCategoryAdapter);
        firstLevelRecycleView.addItemDecoration(new DividerItemDecoration(context, 1));
        firstLevelCategoryAdapter.notifyDataSetChanged();

        secondLevelRecycleView = view.findViewById(R.id.mr_database_select_view_second_level);
        secondLevelRecycleView.setLayoutManager(new LinearLayoutManager(context));
        secondLevelCategoryAdapter = new SecondLevelCategoryAdapter(context, secondLevelCategoryList);
        secondLevelRecycleView.setAdapter(secondLevelCategoryAdapter);
        // The second list stays hidden until a parent with children is clicked or restored.
        secondLevelRecycleView.setVisibility(View.INVISIBLE);
        secondLevelRecycleView.addItemDecoration(new DividerItemDecoration(context, 1));
        secondLevelCategoryAdapter.notifyDataSetChanged();

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }
    
    /**
     * 注册各个视图监听事件
     */
    private void initListener()
    {
        // The highlight position is set before the null check, so it updates even when the clicked
        // row is null.
        firstLevelCategoryAdapter.setOnItemClickListener((position, category) -> {
            firstLevelCategoryAdapter.setSelectedPosition(position);
            firstLevelCategoryAdapter.notifyDataSetChanged();

            if (category == null) {
                return;
            }

            // For a parent with children, only the second list changes and the popup stays open
            // until a child is chosen.
            if (category.hasChildList()) {
                secondLevelRecycleView.setVisibility(View.VISIBLE);
                secondLevelCategoryList.clear();
                secondLevelCategoryList.addAll(category.getChildCategoryVoList());

                secondLevelCategoryAdapter.setSelectedPosition();
                secondLevelCategoryAdapter.notifyDataSetChanged();
            } else {
                secondLevelCategoryList.clear();

                secondLevelCategoryAdapter.setSelectedPosition();
                secondLevelCategoryAdapter.notifyDataSetChanged();

                // A childless first-level choice is stored as the parent id with -1 as the child
                // id, so no child id from an earlier choice stays stored.
                MySharedPreferences.setLastSelectMRLibParentCategoryId(category.getId());
                MySharedPreferences.setLastSelectMRLibCategoryId(-1);
                dismiss();

                if (onListItemClickListener != null) {
                    onListItemClickListener.onListItemClick(category);
                }
            }
        });

        secondLevelCategoryAdapter.setOnItemClickListener((position, category) -> {
            secondLevelCategoryAdapter.setSelectedPosition();
            secondLevelCategoryAdapter.notifyDataSetChanged();

            // Both ids are stored before the listener runs, so the listener and any later
            // getSelectCategory call see the new selection.
            MySharedPreferences.setLastSelectMRLibCategoryId(category.getId());
            MySharedPreferences.setLastSelectMRLibParentCategoryId(category.getParentId());
            dismiss();

            if (onListItemClickListener != null) {
                onListItemClickListener.onListItemClick(category);
            }
        });
    }
    
    /**
     * 拼装需要显示的数据到一级list和二级list中
     */
    private void setCategoryDataToList()
    {

        List<MRLibCategory> allCategoryList = getCategoryListFromCache();
        if (firstLevelCategoryList == null)
        {
            return;
        }
        firstLevelCategoryList.clear();
        // Each call replaces the whole first list from the cache, which is why notifyDataChange
        // can simply rerun this method.
        firstLevelCategoryList.addAll(allCategoryList);
        firstLevelCategoryAdapter.notifyDataSetChanged();

        //获取首次进入时需要先显示的父类Id。没记录不请求二级列表
        int parentId = MySharedPreferences.getLastSelectMRLibParentCategoryId();
        // The stored parent id is turned into its list position, as the click handler passes.
        int selectedPosition = 0;
        // Example: a stored parent 7 with first-level ids 3, 7 and 9 gives position 1. An id that
        // is not found, including 0, leaves the position at 0.
        for (int i = 0; i < firstLevelCategoryList.size(); i++)
        {
            if (firstLevelCategoryList.get(i) != null && parentId == firstLevelCategoryList.get(i).getId())
            {
                selectedPosition = i;
                break;
            }
        }
        firstLevelCategoryAdapter.setSelectedPosition(selectedPosition);
        // A stored parent id of 0 means none was recorded, so the second list is left untouched.
        if (0 == parentId)
        {
            return;
        }
        // Only a restored parent with children fills and shows the second list; this method does
        // not set the selected row in it.
        MRLibCategory parent = getFirstLevelCategoryById(parentId);
        if (parent != null && parent.hasChildList())
        {

            secondLevelCategoryList.clear();
            secondLevelCategoryList.addAll(parent.getChildCategoryVoList());
            secondLevelCategoryAdapter.notifyDataSetChanged();
            secondLevelRecycleView.setVisibility(View.VISIBLE);

        }
    }
    
    /**
     * Scans the list in order and returns the first entry with a matching id, or null when none
     * matches.
     */
    public MRLibCategory getFirstLevelCategoryById(int id)
    {
        for (int i = 0; i < firstLevelCategoryList.size(); i++)
        {
            if (id == firstLevelCategoryList.get(i).getId())
            {
                return firstLevelCategoryList.get(i);
            }
        }
        
        return null;
    }
    
    private List<MRLibCategory> getCategoryListFromCache()
    {
        
        String cateCache = MySharedPreferences.getMRLibCategoryCache();
        return MRLibCategory.parseJsonToCategoryList(cateCache);
    }
    
    /**
     * Reloads both lists from the cache and restores the stored selection.
     */
    public void notifyDataChange()
    {
        setCategoryDataToList();
    }
    
    /**
     * 根据存储的类别，获得当前选中的类别
     * 
     * @return MRLibCategory
     */
    public MRLibCategory getSelectCategory()
    {
        // Resolves the stored parent first, falling back to the first first-level entry. If that
        // parent has children, it returns the stored child or else the first child; a parent
        // without children is returned itself.
        int parentId = MySharedPreferences.getLastSelectMRLibParentCategoryId();
        int categoryId = MySharedPreferences.getLastSelectMRLibCategoryId();

        MRLibCategory parent = getFirstLevelCategoryById(parentId);
        if (parent == null)
        {
            if (firstLevelCategoryList.isEmpty() || firstLevelCategoryList.get(0) == null) {
                return null;
            }
            parent = firstLevelCategoryList.get(0);
            // The fallback parent is written back, so later calls and the popup's restore use it.
            MySharedPreferences.setLastSelectMRLibParentCategoryId(parent.getId());
        }

        if (parent.hasChildList())
        {
            List<MRLibCategory> categoryList = parent.getChildCategoryVoList();
            // Example: for parent 7 with children 11 and 12 and a stored child id of -1, nothing
            // matches, so 11 is stored and returned. With a stored child id of 12, the loop
            // returns 12.
            for (int i = 0; i < categoryList.size(); i++)
            {
                int localId = categoryList.get(i).getId();
                if (categoryId == localId)
                {
                    MySharedPreferences.setLastSelectMRLibCategoryId(categoryList.get(i).getId());
                    return categoryList.get(i);
                }
            }
            MySharedPreferences.setLastSelectMRLibCategoryId(parent.getChildCategoryVoList().get(0).getId());
            return parent.getChildCategoryVoList().get(0);

        } else
        {
            return parent;
        }
    }
}
