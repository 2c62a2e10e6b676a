/*
 * Lists medical record library items with a title, author unit, optional picture and a "new"
 * badge. The badge needs two things: the item was created fewer than VALID_DAYS days ago (and more
 * than zero days), and MySharedPreferences does not report data for its id. Selected items get a
 * different title color. Rows with a picture give the title and content a wider left padding.
 * Click and long-click events go to an optional listener that is attached when the row binds.
 */
package com.drarorel.dossier.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.model.MRLibraryItem;
import com.drarorel.dossier.util.DensityUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.imageloader.XSLImageDisplayOptions;
import com.welveza.imageloader.XSLImageLoader;

import java.util.Date;
import java.util.List;

public class MRLibraryAdapter extends RecyclerView.Adapter<MRLibraryAdapter.ViewHolder> {
    /**
     * Works as an exclusive upper bound on the day count in isItemCreatedRecently.
     */
    private static final int VALID_DAYS = 14;
    private Context context;
    private List<MRLibraryItem> mRLibraryItemList;
    private OnItemClickListener onItemClickListener;
    XSLImageDisplayOptions displayOptions = new XSLImageDisplayOptions.Builder()
            .showImageOnLoading(R.drawable.placeholder_pic)
            .showImageOnFail(R.drawable.placeholder_pic)
            .cacheInMemory(true)
            .build();


    public MRLibraryAdapter(Context context, List<MRLibraryItem> datas) {
        this.context = context;
        this.mRLibraryItemList = datas;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.mr_database_list_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        initData(holder, position);
        initListener(holder);
    }

    private void initListener(final ViewHolder holder) {
        // Both listeners are attached only if a listener is set at bind time.
        if(onItemClickListener != null){
            holder.itemView.setOnClickListener(view -> {
                // The position is read when the click happens, so it matches the holder's current
                // place in the list.
                int adapterPosition = holder.getPosition();
                onItemClickListener.onItemClick(adapterPosition);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            });
            holder.itemView.setOnLongClickListener(view -> {
                holder.getPosition();
                onItemClickListener.onItemLongClick();
                // Returning false leaves the long press not marked as consumed.
                return false;
            });
        }
    }


    private void initData(final ViewHolder holder, int pos){
        // Converts dp to pixels: a 5dp left padding when a picture is shown, and 2dp for every
        // other side.
        int imageLeftPadding = DensityUtil.dip2px(context,5);
        int normalLeftPadding = DensityUtil.dip2px(context,2);
        final MRLibraryItem item = mRLibraryItemList.get(pos);
        holder.title.setText(item.getMedicalName());
        // The title color depends on the selected flag and is set in both branches, so a recycled
        // row doesn't keep the old color.
        if(item.isSelected()){
            holder.title.setTextColor(context.getResources().getColor(R.color._9));
        }else{
            holder.title.setTextColor(context.getResources().getColor(R.color._333333));
        }
        holder.content.setText(item.getAuthorUnit());

        if(isNewTextIconNeeded(item)){
            holder.newIcon.setVisibility(View.VISIBLE);
        }else{
            holder.newIcon.setVisibility(View.GONE);
        }
        // TextUtils.isEmpty treats both null and "" as no picture.
        if(TextUtils.isEmpty(item.getPicUrl())){
            holder.image.setVisibility(View.GONE);
            // Padding is reset in both branches, because a recycled holder may still carry the
            // other layout's padding.
            holder.title.setPadding(normalLeftPadding,normalLeftPadding,normalLeftPadding,normalLeftPadding);
            holder.content.setPadding(normalLeftPadding,normalLeftPadding,normalLeftPadding,normalLeftPadding);
        }else{
            holder.image.setVisibility(View.VISIBLE);
            holder.title.setPadding(imageLeftPadding,normalLeftPadding,normalLeftPadding,normalLeftPadding);
            holder.content.setPadding(imageLeftPadding,normalLeftPadding,normalLeftPadding,normalLeftPadding);
            XSLImageLoader.getInstance().displayImage(holder.image,item.getPicUrl(),displayOptions,null);
        }
    }

    /**
     * The badge needs both a recent creation date and no data recorded for this item id.
     */
    private boolean isNewTextIconNeeded(MRLibraryItem item){
        return isItemCreatedRecently(item) && !MySharedPreferences.isSelectedMRLibItemHasData(item.getID());
    }

    private boolean isItemCreatedRecently(MRLibraryItem item){
        // The day count must be greater than 0 and less than VALID_DAYS. For example, 3 passes,
        // while 0 and 14 do not. Each call compares against a fresh current time.
        return TimeUtil.daysBetween(new Date(), item.getCreateDate()) < VALID_DAYS && TimeUtil.daysBetween(new Date(), item.getCreateDate()) > 0;
    }
    @Override
    public int getItemCount() {
        return mRLibraryItemList.size();
    }
    public void setOnItemClickListener(OnItemClickListener l){
        this.onItemClickListener = l;
    }
    /**
     * The long-click callback carries no position.
     */
    public interface OnItemClickListener{
        void onItemClick(int position);
        void onItemLongClick();
    }

    static class ViewHolder extends RecyclerView.ViewHolder{
        private TextView title;
        private TextView content;
        private ImageView image;
        private ImageView newIcon;
        public ViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.mr_library_item_title);

            content = (TextView) view.findViewById(R.id.mr_library_item_content);
            image = (ImageView) view.findViewById(R.id.mr_library_item_image);
            newIcon = (ImageView) view.findViewById(R.id.mr_library_item_image_new);

        }
    }
}
