/*
 * Flattens a list of Category objects into one ListView, where each category gives a header row
 * followed by its medical records. getCount, getItem and getItemViewType each walk the categories,
 * subtracting each getItemCount to turn a flat position into a category-relative index; index 0 of
 * a category is its header. Header rows show the patient name tag and a count, plus a sort control
 * on the first row that calls back into IndrxActivity. Record rows fill a cached Holder with
 * diagnoses, upload state, name, gender, age, case code and a dated event line. A ListStringTask
 * is started for diagnoses that are not cached yet.
 */
package com.drarorel.dossier.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.asynctask.ListStringTask;
import com.drarorel.dossier.medicalrecord.activity.main.IndrxActivity;
import com.drarorel.dossier.model.Category;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.MedicalRecordGroup;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 病历首页病历列表的适配器
 */
public class IndexListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Category> mListData;
    private LayoutInflater mInflater;
    /**
     * May be null; header rows then hide the sort control, and no sort listener is set.
     */
    private IndrxActivity mIndrxActivity;
    /**
     * Positions that getItemViewType found to be headers, each stored once in the order first
     * typed, kept until clearFlagList runs.
     */
    private List<Integer> list = new ArrayList<Integer>();

    public static final int TYPE_CATEGORY_ITEM = 0;
    public static final int TYPE_ITEM = 1;


    public IndexListAdapter(IndrxActivity indrxActivity, Context context, ArrayList<Category> pData) {
        this.context = context;
        this.mIndrxActivity = indrxActivity;
        this.mListData = pData;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Sum of every category's getItemCount, header included; e.g. categories of 3 and 2 items give
     * 5 rows. Null or empty data gives 0.
     */
    public int getCount() {
        int count = 0;
        if (mListData != null) {
            for (Category category : mListData) {
                count = count + category.getItemCount();
            }
        }
        return count;
    }

    /**
     * Two types, matching TYPE_CATEGORY_ITEM (0) and TYPE_ITEM (1); ListView needs type ids below
     * this count.
     */
    public int getViewTypeCount() {
        return 2;// 返回需要多少类型样式布局
    }

    public Object getItem(int position) {
        Object result = null;
        if (mListData == null || position < 0 || position > getCount()) {
            return result;
        }
        // Tracks the flat index of each category's first row. E.g. sizes 3 and 2 with position 4:
        // index 4 is not below 3, so the start moves to 3; index 1 is below 2, so the second
        // category's item 1 is returned. A position past the last row leaves result null.
        int categroyFirstIndex = 0;
        for (Category category : mListData) {
            int size = category.getItemCount();
            int categoryIndex = position - categroyFirstIndex;
            if (categoryIndex < (size)) {
                result = category.getItem(categoryIndex);
                break;
            }
            // 索引移动
            categroyFirstIndex += size;
        }
        return result;
    }

    public int getItemViewType(int position) {
        int itemType = TYPE_ITEM;
        // Null data or an out-of-range position is typed as a record row.
        if (mListData == null || position < 0 || position > getCount()) {
            return itemType;
        }
        int categroyFirstIndex = 0;
        for (Category category : mListData) {
            int size = category.getItemCount();
            int categoryIndex = position - categroyFirstIndex;
            // A position is a header only when it equals a category's first flat index; sizes 3
            // and 2 put headers at 0 and 3. Each header found is recorded in list once.
            if (categoryIndex == 0) {
                itemType = TYPE_CATEGORY_ITEM;
                if (!list.contains(position)) {
                    list.add(position);
                }
                break;
            }
            categroyFirstIndex += size;
        }
        return itemType;
    }

    public void clearFlagList() {
        list.clear();
    }

    /**
     * Returns the live list, not a copy, so a caller's changes alter the adapter's own record of
     * header positions.
     */
    public List<Integer> getFlagList() {
        return list;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // The row type picks both the layout and the cast of getItem's result: MedicalRecordGroup
        // for headers, MedicalRecord for other rows.
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_CATEGORY_ITEM:// 头标签
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.group_list_item_tag, null);
                }
                TextView groupname = (TextView) convertView.findViewById(R.id.groupname);
                TextView groupsize = (TextView) convertView.findViewById(R.id.groupsize);
                TextView sort_item = (TextView) convertView.findViewById(R.id.sorting_item);
                MedicalRecordGroup group = (MedicalRecordGroup) getItem(position);
                groupname.setText(group.getPatientnametag());
                groupsize.setText(group.getCount() + "个");
                if (mIndrxActivity == null) {
                    sort_item.setVisibility(View.GONE);
                } else {
                    // Only the very first row shows the sort control; the listener is set on every
                    // header but can only be tapped where the control is visible.
                    if (position == 0) {
                        sort_item.setVisibility(View.VISIBLE);
                    } else
                        sort_item.setVisibility(View.GONE);
                    sort_item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // isFastDoubleClick drops quick repeat taps so sort does not run
                            // twice.
                            if (!Util.isFastDoubleClick())
                                mIndrxActivity.sort();
                        }
                    });
                }
                break;

            case TYPE_ITEM:// 病例数据
                Holder holder;
                if (convertView == null) {
                    holder = new Holder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.indexlistelement, null);
                    holder.diagnoses = (TextView) convertView.findViewById(R.id.diagnoses);
                    holder.patientNam = (TextView) convertView.findViewById(R.id.patientNam);
                    holder.gender = (TextView) convertView.findViewById(R.id.gender);
                    holder.age = (TextView) convertView.findViewById(R.id.age);
                    holder.caseCode = (TextView) convertView.findViewById(R.id.caseCode);
                    holder.encounterTime = (TextView) convertView.findViewById(R.id.encounterTime);
                    holder.upload = (TextView) convertView.findViewById(R.id.upload);
                    holder.img_icon = (ImageView) convertView.findViewById(R.id.img_icon);
                    holder.time_icon = (ImageView) convertView.findViewById(R.id.time_icon);
                    holder.record_icon = (ImageView) convertView.findViewById(R.id.record_icon);
                    holder.vide_icon = (ImageView) convertView.findViewById(R.id.vide_icon);
                    holder.save_from_share_icon = (ImageView) convertView.findViewById(R.id.save_from_share_icon);
                    convertView.setTag(holder);//将Holder存储到convertView中
                } else {
                    holder = (Holder) convertView.getTag();
                }
                // Icons, the share mark and the case code are reset on every bind, so a recycled
                // row does not keep a previous record's state.
                holder.save_from_share_icon.setVisibility(View.GONE);
                holder.caseCode.setVisibility(View.INVISIBLE);
                holder.img_icon.setVisibility(View.INVISIBLE);
                holder.time_icon.setVisibility(View.INVISIBLE);
                holder.record_icon.setVisibility(View.INVISIBLE);
                holder.vide_icon.setVisibility(View.INVISIBLE);
                MedicalRecord medicalRecord = (MedicalRecord) getItem(position);
                if (StringUtils.isNotBlank(medicalRecord.getTransferInfo())) {
                    holder.save_from_share_icon.setVisibility(View.VISIBLE);
                }
                // Diagnoses come from a cache keyed by record uid; until that entry exists, the
                // row shows the "诊断无" placeholder.
                String DagnoseMap = Util.getDagnoseList(medicalRecord.getUid());
                holder.diagnoses.setText("诊断无");
                if (DagnoseMap == null) {
                    // A load starts only while Util's task list holds fewer than 9 entries, and
                    // each start adds one. The TextView is tagged with the uid it is loaded for.
                    // At the limit, the placeholder stays until a later bind.
                    if (Util.getAsyncTaskSize().size() < 9) {
                        Util.AsyncTaskSize.add("1");
                        holder.diagnoses.setTag(medicalRecord.getUid());
                        ListStringTask mListStringTask = new ListStringTask(context);
                        mListStringTask.execute(holder.diagnoses);
                    }
                } else {
                    // The first character of a cached value is dropped before it is shown.
                    DagnoseMap = DagnoseMap.substring(1, DagnoseMap.length());
                    holder.diagnoses.setText(DagnoseMap);
                }
                // The upload label shows only for status "0" while a user is logged in; a null
                // status or a logged-out state hides it.
                if (medicalRecord.getUploadStatus() != null && !Util.hasNotLogin(context)) {
                    if (medicalRecord.getUploadStatus().equals("0")) {
                        holder.upload.setVisibility(View.VISIBLE);
                    } else {
                        holder.upload.setVisibility(View.GONE);
                    }
                } else {
                    holder.upload.setVisibility(View.GONE);
                }
                if (medicalRecord.getPatientName().trim().length() > 0) {
                    holder.patientNam.setText(medicalRecord.getPatientName());
                } else {
                    holder.patientNam.setText("姓名无");
                }
                if (medicalRecord.getGender().trim().length() > 0) {
                    holder.gender.setText((medicalRecord.getGender()));
                } else {
                    holder.gender.setText("");
                }
                updateAge(holder, medicalRecord);
                // The code view stays hidden when there is no case code type and no usable other
                // code; an empty other code counts as none.
                if ((medicalRecord.getCaseCodeType() == null || medicalRecord.getCaseCodeType().trim().equals(""))
                        && (medicalRecord.getOtherCaseCodeType() == null || medicalRecord.getOtherCaseCode() == null || medicalRecord.getOtherCaseCode().trim().equals(""))) {
                    holder.caseCode.setVisibility(View.INVISIBLE);
                } else {
                    // When the patient name tag is one of these code labels, only the code whose
                    // type equals the tag is shown, checking the main code first and then the
                    // other code. With no match the text is empty.
                    String[] level = {"门诊号", "住院号", "床位号", "病案号", "其他编号"};
                    holder.caseCode.setVisibility(View.VISIBLE);
                    if (Util.Contains(level, medicalRecord.getPatientnametag())) {
                        if (medicalRecord.getCaseCode() != null && medicalRecord.getCaseCodeType().equals(medicalRecord.getPatientnametag())) {
                            holder.caseCode.setText(medicalRecord.getCaseCode());
                        } else if (medicalRecord.getOtherCaseCodeType() != null && medicalRecord.getOtherCaseCodeType().trim().equals(medicalRecord.getPatientnametag())) {
                            holder.caseCode.setText(medicalRecord.getOtherCaseCode());
                        } else {
                            holder.caseCode.setText("");
                        }
                    } else {
                        // For any other tag, both codes are shown joined by two spaces, or
                        // whichever one is present. With no main code, the other code is shown as
                        // it is.
                        if (medicalRecord.getCaseCode() != null && !medicalRecord.getCaseCode().trim().equals("")) {
                            if (medicalRecord.getOtherCaseCode() != null && !medicalRecord.getOtherCaseCode().trim().equals("")) {
                                holder.caseCode.setText(medicalRecord.getCaseCode() + "  " + medicalRecord.getOtherCaseCode());
                            } else {
                                holder.caseCode.setText(medicalRecord.getCaseCode());
                            }
                        } else {
                            holder.caseCode.setText(medicalRecord.getOtherCaseCode());
                        }
                    }
                }
                // The event line shows the first ten characters of the update, visit or create
                // time followed by the type word. A visit time shorter than ten characters gives
                // an empty line, and any other type leaves it empty.
                holder.encounterTime.setText("");
                if (medicalRecord.getType().equals("更新")) {
                    holder.encounterTime.setText(medicalRecord.getUpdateTime().substring(0, 10) + " " + medicalRecord.getType());
                } else {
                    if (medicalRecord.getType().equals("就诊")) {
                        if (medicalRecord.getEncounterTime() == null || medicalRecord.getEncounterTime().length() <= 9) {
                            holder.encounterTime.setText("");
                        } else {
                            holder.encounterTime.setText(medicalRecord.getEncounterTime().substring(0, 10) + " " + medicalRecord.getType());
                        }
                    } else {
                        if (medicalRecord.getType().equals("创建")) {
                            holder.encounterTime.setText(medicalRecord.getCreateTime().substring(0, 10) + " " + medicalRecord.getType());
                        }
                    }
                }
                break;
        }
        return convertView;
    }

    private class Holder {
        private TextView diagnoses;
        private TextView patientNam;
        private TextView gender;
        private TextView age;
        private TextView caseCode;
        private TextView encounterTime;
        private TextView upload;
        private ImageView img_icon;
        private ImageView record_icon;
        private ImageView vide_icon;
        private ImageView time_icon;
        private ImageView save_from_share_icon;
    }

    /**
     * Blank ages, and ages whose numeric part is "0", show nothing. Otherwise the numeric part is
     * followed by the record's own unit when that is non-blank, or by the unit Util derives from
     * the age string.
     */
    private void updateAge(Holder holder, MedicalRecord medicalRecord) {
        if (StringUtils.isBlank(medicalRecord.getAge())) {
            holder.age.setText("");
        } else {
            String Age = medicalRecord.getAge();
            if (Util.getAgeInt(Age).equals("0")) {
                holder.age.setText("");
            } else {
                String layer = medicalRecord.getAgeunit();
                if (layer.trim().equals("")) {
                    holder.age.setText(Util.getAgeInt(Age) + Util.getAgeunit(Age));
                } else {
                    holder.age.setText(Util.getAgeInt(Age) + medicalRecord.getAgeunit().trim());
                }
            }
        }
    }
}
