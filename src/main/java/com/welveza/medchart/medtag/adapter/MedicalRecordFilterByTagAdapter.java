/*
 * Shows medical records in a RecyclerView whose sticky headers group them by the category that
 * QueryParams derives from each record. The sticky-header library compares getHeaderId across
 * positions, so neighbouring records with equal ids share one header. That header's title and
 * count come from QueryParams and mrCountMap. notifyChange swaps the list, the query and the count
 * map together, and every bind reads all three. Row clicks are sent to the onItemClicked action.
 */
package com.welveza.medchart.medtag.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.indexlist.MedicalRecordCategoryView;
import com.drarorel.dossier.model.MedicalRecord;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.medchart.index.QueryParams;
import com.welveza.medchart.index.components.ListItemViewHolder;
import com.welveza.views.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Actions;

public class MedicalRecordFilterByTagAdapter extends RecyclerView.Adapter implements
        StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    List<MedicalRecord> mdList;
    /**
     * Count per category key. The header view reads it with the same key that
     * QueryParams.getCategory gives.
     */
    HashMap<String, Integer> mrCountMap;

    private QueryParams queryParams;

    /**
     * Starts as a no-op action, so row clicks do nothing until something else is subscribed.
     */
    private Action1<MedicalRecord> onItemClicked = Actions.empty();

    public MedicalRecordFilterByTagAdapter(List<MedicalRecord> mdList, QueryParams queryParam, HashMap<String, Integer> mrCountMap) {
        this.mdList = mdList;
        this.queryParams = queryParam;
        this.mrCountMap = mrCountMap;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_view_item_medical_record, parent, false);
        return new ListItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ListItemViewHolder listItemViewHolder = (ListItemViewHolder) holder;
        // The query is passed with the record, so the row can render against the current filter.
        listItemViewHolder.setRecord(mdList.get(position), queryParams);
        bindListener(listItemViewHolder);
    }

    @Override
    public long getHeaderId(int position) {
        // Consecutive rows with equal ids share one header, so this id must be the same for every
        // record of a category.
        String categoriesTitle = queryParams.getCategory(mdList.get(position));
        // Empty titles and the fixed title 其他分类 fall into one bucket with id 10000.
        if (TextUtils.isEmpty(categoriesTitle) || categoriesTitle.equals("其他分类")) {
            return 10000;
        } else if (categoriesTitle.contains("-") && categoriesTitle.length() == 7) {
            // A seven-character title with a dash becomes a number by dropping the dash. For
            // example, "1234-56" gives 123456. Long.valueOf throws NumberFormatException if the
            // rest is not all digits.
            return Long.valueOf(categoriesTitle.replace("-", ""));
        } else {
            // Any other title uses its first character's code, so two titles that start with the
            // same character get one header.
            return categoriesTitle.charAt(0);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(final ViewGroup parent) {
        MedicalRecordCategoryView headerView = new MedicalRecordCategoryView(parent.getContext());
        headerView.setBackgroundColor(parent.getResources().getColor(com.obleren.R.color.white));
        return new RecyclerView.ViewHolder(headerView) {
        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        MedicalRecordCategoryView view = (MedicalRecordCategoryView) holder.itemView;
        // The count is looked up by category key, not by the displayed title. A key missing from
        // the map passes null.
        view.updateCategoryValues(queryParams.getCategoryTitle(mdList.get(position)),
                mrCountMap.get(queryParams.getCategory(mdList.get(position))));
    }

    @Override
    public int getItemCount() {
        return mdList.size();
    }

    public void notifyChange(ArrayList<MedicalRecord> allMedicalRecordList,
                             HashMap<String, Integer> currentMrCountMap,
                             QueryParams queryParams) {
        // All three fields are replaced before notifyDataSetChanged, so the rebind and the header
        // ids read the new data together.
        mdList = allMedicalRecordList;
        this.queryParams = queryParams;
        mrCountMap = currentMrCountMap;
        notifyDataSetChanged();
    }

    private void bindListener(ListItemViewHolder listItemViewHolder) {
        // The observable subscribes at once. Each bind replaces the row's click listener, so a
        // recycled holder sends only its current record.
        Observable.create(new Observable.OnSubscribe<MedicalRecord>() {
            @Override
            public void call(Subscriber<? super MedicalRecord> subscriber) {
                View.OnClickListener listener = view -> {
                    // The record is read from the holder at click time, not captured at bind time.
                    subscriber.onNext(listItemViewHolder.getRecord());
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                };
                listItemViewHolder.itemView.setOnClickListener(listener);
            }
        }).subscribe(onItemClicked);
    }
}
