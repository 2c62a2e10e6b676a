/*
 * Shows search results from the medical record library as rows with a title, a highlighted summary
 * and an optional picture. Summaries pass through createHtmlDes, which turns <em> highlight tags
 * into green font tags and renders the result as HTML. A tap reports the holder's current position
 * to an optional listener.
 */
package com.drarorel.dossier.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.model.MRLibrarySearchModel;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.usercenter.utils.StringUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.imageloader.XSLImageDisplayOptions;
import com.welveza.imageloader.XSLImageLoader;

import java.util.ArrayList;

public class MRLibSearchAdapter extends RecyclerView.Adapter<MRLibSearchAdapter.ViewHolder> {
    private Context context;
    private ArrayList<MRLibrarySearchModel> itemList;
    private OnItemClickListener onItemClickListener;
    /**
     * One set of options is shared by every row: a placeholder picture while loading and on
     * failure, plus caching in memory.
     */
    XSLImageDisplayOptions displayOptions = new XSLImageDisplayOptions.Builder()
            .showImageOnLoading(R.drawable.placeholder_pic)
            .showImageOnFail(R.drawable.placeholder_pic)
            .cacheInMemory(true)
            .build();


    public MRLibSearchAdapter(Context context, ArrayList<MRLibrarySearchModel> itemList) {
        this.context = context;
        this.itemList = itemList;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.mr_library_search_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        initItemView(holder,itemList.get(position));
    }

    private void initItemView(final ViewHolder holder, MRLibrarySearchModel item) {
        holder.title.setText(item.getMedicalName());
        holder.description.setText(createHtmlDes(item.getHightSummary()));
        // A blank picture URL hides the image view, so a recycled row doesn't keep showing the
        // previous picture.
        if (StringUtil.isNotBlank(item.getPicUrl())){
            holder.leftImage.setVisibility(View.VISIBLE);
            XSLImageLoader.getInstance().displayImage(holder.leftImage,item.getPicUrl(),displayOptions,null);
        } else{
            holder.leftImage.setVisibility(View.GONE);
        }

        // The listener is checked when the tap happens, so one set after binding still receives
        // clicks.
        holder.itemView.setOnClickListener(view -> {
            if (onItemClickListener != null){
                onItemClickListener.onItemClick(holder.getPosition());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }


    @Override
    public int getItemCount() {
        return itemList.size();
    }
    public void setOnItemClickListener(OnItemClickListener l){
        onItemClickListener = l;
    }

    public interface OnItemClickListener{
        void onItemClick(int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView description;
        ImageView leftImage;
        public ViewHolder(View view) {
            super(view);
            leftImage = (ImageView) view.findViewById(R.id.left_image);
            title = (TextView) view.findViewById(R.id.title);
            description = (TextView) view.findViewById(R.id.description);
        }
    }

    /**
     * A blank summary returns null, which leaves the description text empty.
     */
    public Spanned createHtmlDes(String description){
        if (StringUtils.isBlank(description)){
            return null;
        }
        // All spaces, real newlines and literal "\n" sequences are removed before the tags are
        // swapped. Because of this order, the space inside the inserted font tag survives. For
        // example, "a <em>b</em>" becomes "a<font color='#57ad57'>b</font>".
        String result = description.replace(" ", "").replace("\n", "").replace("\\n", "").replace("<em>", "<font color='#57ad57'>").replace("</em>", "</font>");
        return Html.fromHtml(result);
    }
}
