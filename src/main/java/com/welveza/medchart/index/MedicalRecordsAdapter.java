/*
 * Feeds a RecyclerView with MedicalRecord rows grouped under sticky headers. The records list and
 * queryParams work together: queryParams gives each row's category for grouping, the header title
 * and count, and the ordering used when a record is inserted or moved. set replaces the whole list
 * and add appends a page. delete, update and insertItem edit the list in place and raise or lower
 * queryParams' offset by the number of rows added or removed. Row clicks go to the callback passed
 * to subscribe.
 */
package com.welveza.medchart.index;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.model.MedicalRecord;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.medchart.index.components.ListItemViewHolder;
import com.welveza.medchart.index.components.StickyHeaderViewHolder;
import com.welveza.views.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Actions;

/**
 * 当前病历列表 adapter
 */
public class MedicalRecordsAdapter extends RecyclerView.Adapter implements
        StickyRecyclerHeadersAdapter<StickyHeaderViewHolder> {

    public static final int FAKE_HEADER_ID = 10000;
    /**
     * Serves both as the header id for positions outside the list and as the not-found result of
     * getPositionOf.
     */
    private static final int EOF = -1;

    /**
     * With the no-op default, clicks before subscribe is called are ignored rather than failing.
     */
    private Action1<MedicalRecord> onItemClicked = Actions.empty();
    private List<MedicalRecord> records = new ArrayList<>();
    private QueryParams queryParams = new QueryParams();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_view_item_medical_record, parent, false);
        return new ListItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A position past the end leaves the holder showing whatever it held before.
        if (records == null || position > (records.size() - 1)) {
            return;
        }

        ListItemViewHolder itemHolder = (ListItemViewHolder) holder;
        itemHolder.setRecord(records.get(position), queryParams);
        // The listener is installed again on every bind, so a recycled holder reports its current
        // record.
        bindListener(itemHolder);
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    @Override
    public long getHeaderId(int position) {
        // position may lie outside the list data
        if (position >= records.size() || position < 0) {
            // Positions outside the list, such as negatives, get -1 instead of an index error.
            return EOF;
        }

        MedicalRecord record = records.get(position);
        // Adjacent rows that share a category id are drawn under one sticky header.
        return queryParams.getCategoryId(record);
    }

    @Override
    public StickyHeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_view_item_sticky_header, parent, false);
        return new StickyHeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(StickyHeaderViewHolder holder, int position) {

        // Any exception while binding a header is printed and swallowed, so the header stays as it
        // was and the list keeps drawing.
        try {
            if (records == null || position > (records.size() - 1)) {
                return;
            }

            MedicalRecord record = records.get(position);
            String category = queryParams.getCategory(record);
            holder.showOrderBySwitch(queryParams.orderBy());
            holder.setTitle(queryParams.getCategoryTitle(record));
            // The count arrives through an Observable; the description is set whenever it emits,
            // which may be after this method returns.
            queryParams.getCount(category).subscribe(holder::setDescription);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 绑定点击事件
    private void bindListener(ListItemViewHolder holder) {
        // The create body runs when subscribe is called, installing the click listener.
        // onItemClicked is read at that moment, so a callback passed to subscribe later reaches
        // only rows bound after that.
        Observable.create((Subscriber<? super MedicalRecord> subscriber) -> {
            View.OnClickListener onClickListener = v -> {
                subscriber.onNext(holder.getRecord());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            };
            holder.itemView.setOnClickListener(onClickListener);
        }).subscribe(onItemClicked);
    }

    /**
     * 设置列表
     */
    public void set(List<MedicalRecord> records, QueryParams queryParams) {
        this.queryParams = queryParams;
        // Elements are copied into the adapter's own list, so later changes to the caller's list
        // are not seen.
        this.records.clear();
        this.records.addAll(records);
        notifyDataSetChanged();
    }

    /**
     * 在列表末端添加数据
     */
    public void add(List<MedicalRecord> records) {
        // An empty page returns early, so no zero-length insertion is announced.
        if (records.isEmpty()) {
            return;
        }

        this.records.addAll(records);
        // With 20 rows and a page of 10, the size becomes 30 and rows 20 to 29 are announced as
        // inserted.
        notifyItemRangeInserted(this.records.size() - records.size(), records.size());
    }

    /**
     * 监听列表事件
     */
    public void subscribe(Action1<MedicalRecord> callback) {
        onItemClicked = callback;
    }

    /**
     * 删除病历
     */
    public boolean delete(String uid) {
        int position = getPositionOf(uid);
        if (position == -1) {
            return false;
        }

        this.records.remove(position);
        notifyItemRemoved(position);
        // Keeps queryParams' offset equal to the rows removed; a uid not found returns false and
        // leaves it unchanged.
        this.queryParams.decreaseOffset();
        return true;
    }

    /**
     * 更新病历列表的指定病历
     *
     * @param record 病历
     */
    public void update(MedicalRecord record) {
        if (record == null) {
            return;
        }

        int position = getPositionOf(record.getUid());
        if (position == -1) {
            return;
        }

        // A compare result of 0 means the new record keeps its place in the ordering, so it is
        // replaced where it is. Otherwise it is removed and placed again by insertItem.
        if (this.queryParams.getOrderBy().compareResult(records.get(position), record) == 0) {
            records.set(position, record);
            notifyItemChanged(position);
        } else {
            //如果更新字段涉及到分组字段，比如创建时间、就诊时间
            //删除原有的item，重新插入新的item
            this.records.remove(position);
            notifyItemRemoved(position);
            this.queryParams.decreaseOffset();
            insertItem(record);
        }
    }

    /**
     * Linear scan that returns the first row with this uid, or -1 if there is none.
     */
    int getPositionOf(String uid) {
        for (int i = 0; i < records.size(); i++) {
            if (records.get(i).getUid().equals(uid)) {
                return i;
            }
        }

        return EOF;
    }

    void insertItem(MedicalRecord record) {
        //没有病历时
        if (this.records.size() == 0) {
            this.records.add(record);
            notifyDataSetChanged();
            this.queryParams.increaseOffset(1);
            return;
        }

        //比最后一条还晚，是否需要插入？
        if (this.queryParams.isAfter(record, this.records.get(records.size() - 1))) {
            //页面容量未满，直接插入
            if (this.records.size() < QueryParams.COUNT_PER_PAGE) {
                this.records.add(record);
                notifyItemRangeInserted(this.records.size() - 1, 1);
                this.queryParams.increaseOffset(1);
            }
            //如果最后一条数据，则不显示
            return;
        }

        //不是第一条，也不是最后一条
        for (int i = 0; i < this.records.size(); i++) {
            //遍历找到第一个位置，使得当前记录不比 records[i] 晚
            if (!this.queryParams.isAfter(record, this.records.get(i))) {
                this.records.add(i, record);
                notifyItemInserted(i);
                this.queryParams.increaseOffset(1);
                break;
            }
        }
    }
}
