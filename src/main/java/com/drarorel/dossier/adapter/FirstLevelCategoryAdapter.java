/*
 * RecyclerView adapter for a column of top-level categories. Each row shows a logo, a name, and an
 * arrow that appears only when the category has child categories. One row gets a white background
 * and the others use a drawable. While selectedPosition is -1, the white row is the category whose
 * id equals the parent id saved in MySharedPreferences. After setSelectedPosition gives a real
 * position, the white row follows that position instead. Clicks go to an OnItemClickListener with
 * both the position and the category.
 */
package com.drarorel.dossier.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.model.MRLibCategory;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.imageloader.XSLImageDisplayOptions;
import com.welveza.imageloader.XSLImageLoader;

import java.util.List;

public class FirstLevelCategoryAdapter extends RecyclerView.Adapter<FirstLevelCategoryAdapter.FirstLevelCategoryAdapterViewHolder> {
    private Context context;
    private List<MRLibCategory> categoryList;
    private OnItemClickListener onItemClickListener;
    /**
     * -1 means no row has been chosen yet, so the stored preference decides the highlight.
     */
    private int selectedPosition = -1;

    public FirstLevelCategoryAdapter(Context context, List<MRLibCategory> categoryList) {
        this.context = context;
        this.categoryList = categoryList;
    }
    @Override
    public FirstLevelCategoryAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FirstLevelCategoryAdapterViewHolder(LayoutInflater.from(context).inflate(R.layout.first_level_category_item, parent, false));
    }

    @Override
    public void onBindViewHolder(FirstLevelCategoryAdapterViewHolder holder, int position) {
        // Runs on every bind: data first, then the click listener.
        initData(holder, position);
        initListener(holder);
    }

    private void initListener(final FirstLevelCategoryAdapterViewHolder holder) {
        // A listener is attached only if one is set at bind time. One set later reaches a row only
        // after that row binds again.
        if(onItemClickListener != null){
            holder.itemView.setOnClickListener(view -> {
                // The position is read when the click happens, not captured at bind, so it matches
                // the holder's current place in the list.
                int position = holder.getPosition();
                onItemClickListener.onItemClick(position, categoryList.get(position));
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            });
        }
    }

    private void initData(FirstLevelCategoryAdapterViewHolder holder, int pos){

        // A position past the end of the list hides the whole row instead of reading the list.
        if(pos < categoryList.size()){
            MRLibCategory category = categoryList.get(pos);
            if(selectedPosition == -1){
                if(MySharedPreferences.getLastSelectMRLibParentCategoryId() == category.getId()){
                    holder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
                }else{
                    holder.rootLayout.setBackgroundResource(R.drawable.category_item_bg);
                }
            }else{
                if(pos == selectedPosition){
                    holder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
                }else{
                    holder.rootLayout.setBackgroundResource(R.drawable.category_item_bg);
                }
            }
            // The logo is loaded with in-memory caching, so scrolling back reuses it.
            XSLImageLoader.getInstance().displayImage(holder.logo,category.getCategoryImage(),
                    new XSLImageDisplayOptions.Builder().cacheInMemory(true).build(),null);
            holder.content.setText(category.getName());
            // The arrow shows only when the child list is non-null and has at least one entry.
            holder.rightView.setVisibility(category.getChildCategoryVoList() != null && category.getChildCategoryVoList().size() > 0? View.VISIBLE : View.GONE);
        }else{
            holder.rootLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }
    public void setOnItemClickListener(OnItemClickListener l){
        this.onItemClickListener = l;
    }

    /**
     * This only stores the position. Rows change on their next bind, for example after
     * notifyDataSetChanged.
     */
    public void setSelectedPosition(int position){
        this.selectedPosition = position;
    }
    public interface OnItemClickListener{
        void onItemClick(int position, MRLibCategory category);
    }

    class FirstLevelCategoryAdapterViewHolder extends RecyclerView.ViewHolder{
        private RelativeLayout rootLayout;
        private TextView content;
        private ImageView logo;
        private ImageView rightView;
        public FirstLevelCategoryAdapterViewHolder(View view) {
            super(view);
            content = (TextView) view.findViewById(R.id.first_level_category_text);

            rightView = (ImageView) view.findViewById(R.id.first_level_category_right_view);

            logo = (ImageView) view.findViewById(R.id.first_level_category_logo);
            rootLayout = (RelativeLayout) view.findViewById(R.id.first_level_category_root_layout);
        }

    }
}
