/*
 * Drives a ListView of search results that mixes group headers, medical-record rows, a "no
 * records" message and a create-record prompt. refresh stores the query text and the items, then
 * getView picks a layout from each item's numeric type code: 1000 patient-name group, 2000 other
 * group, 6000 diagnosis group, 4000 record, 3000 no records, 5000 create prompt. A recycled
 * convertView is reused only when its tag is the holder class for that type; otherwise a new row
 * is inflated, filled by its setViewHolder method and tagged. The query saved by refresh is read
 * while binding to highlight names and diagnoses, so refresh must run before rows are drawn.
 */
package com.drarorel.dossier.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.SearchItem;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.util.Util;
import com.google.common.collect.Lists;

import java.util.ArrayList;

import rx.subscriptions.CompositeSubscription;

/**
 * 搜索结果视图适配类
 *
 */
public class SearchListAdapter extends BaseAdapter
{
    /**
     * 关联病历列表类型，显示关联图标
     */
    public static final int LIST_ITEM_TYPE_PATIENT_LINK_RECORD = 0x01;

    /**
     * Created once from the constructor's context and used by the no-record, create-record and
     * group rows; getMedicalRecordView gets its own inflater from the same context.
     */
    private LayoutInflater mInflater;

    /**
     * Owned by the adapter: refresh copies the caller's elements into it instead of keeping the
     * caller's list.
     */
    private ArrayList<SearchItem> mListData = Lists.newArrayList();

    /**
     * Query from the last refresh; setDiagnoseHighLight and the patient-name binding read it to
     * choose and highlight text.
     */
    private String searchText;

    private CompositeSubscription compositeSubscription = new CompositeSubscription();

    private Context context;

    /**
     * Set through setListViewItemType; in setViewHolderRecords only the value 1
     * (LIST_ITEM_TYPE_PATIENT_LINK_RECORD) makes record rows show the link icon.
     */
    private int itemType;

    public SearchListAdapter(Context context)
    {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * 刷新适配器数据
     *
     * @param listData
     */
    public void refresh(ArrayList<SearchItem> listData, String searchTxt)
    {
        // The query is stored before notifyDataSetChanged so rows rebound by that call already
        // highlight the new text.
        searchText = searchTxt;
        mListData.clear();
        // A null or empty list leaves mListData empty, so getCount returns 0 and nothing is drawn.
        if (listData != null && !listData.isEmpty())
        {
            mListData.addAll(listData);
        }
        this.notifyDataSetChanged();
    }

    public void setListViewItemType(int itemType)
    {
        this.itemType = itemType;
    }

    @Override
    public int getCount()
    {
        return mListData.size();
    }

    @Override
    public SearchItem getItem(int position)
    {
        // Returns null for a position past the end; getView checks for this before reading the
        // item type.
        if (position >= mListData.size())
        {
            return null;
        }
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids are not kept for an item across a refresh that
        // reorders or removes entries.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View view = null;
        ViewHolderRecords viewHolderRecords = null;
        ViewHolderPatientNameGroup viewHolderGroup = null;
        SearchItem searchItem = getItem(position);
        // When the position is past the end, the adapter asks the list to redraw from the current
        // data and returns no row.
        if (searchItem == null)
        {
            this.notifyDataSetChanged();
            return null;
        }
        int type = searchItem.getType();
        if (convertView == null)
        {
            // No usable convertView: inflate by type. An unknown type code leaves view null.
            switch (type)
            {
                case 1000:
                    view = getGroupPatientNameView(position);
                    break;
                case 2000:
                    view = getGroupOtherView(position);
                    break;
                case 6000:
                    view = getGroupDiagnosisView(position);
                    break;
                case 4000:
                    view = getMedicalRecordView(position);
                    break;
                case 3000:
                    view = getNoRecordsView();
                    break;
                case 5000:
                    view = getCreateRecordsView();
                    break;
                default:
                    break;
            }
        }
        else
        {
            // 这个样式是创建病历加号样式。直接用不用去改变 convertview 的
            if (type == 5000 && convertView.getTag() instanceof ViewHolderCreateRecords)
            {
                // Each branch reuses convertView only when its tag holder matches this type, then
                // rebinds the holder in place without inflating.
                view = convertView;
            }
            else if (type == 4000 && convertView.getTag() instanceof ViewHolderRecords)
            {
                viewHolderRecords = (ViewHolderRecords) convertView.getTag();
                view = convertView;
                setViewHolderRecords(position, viewHolderRecords);
            }
            else if (type == 3000 && convertView.getTag() instanceof ViewHolderNoRecords)
            {
                view = convertView;
                ViewHolderNoRecords viewholderNoRecords = (ViewHolderNoRecords) view.getTag();
                setViewHolderNoRecords(viewholderNoRecords);
            }
            else if (type == 1000 && convertView.getTag() instanceof ViewHolderPatientNameGroup)
            {
                view = convertView;
                viewHolderGroup = (ViewHolderPatientNameGroup) view.getTag();
                setViewHolderPatientNameGroup(searchItem, viewHolderGroup);

            }
            else if (type == 2000 && convertView.getTag() instanceof ViewHolderOtherGroup)
            {
                view = convertView;
                ViewHolderOtherGroup viewHolderOtherGroup = (ViewHolderOtherGroup) view.getTag();
                setViewHolderOtherGroup(searchItem, viewHolderOtherGroup);
            }
            else if (type == 6000 && convertView.getTag() instanceof ViewHolderDiagnosisGroup)
            {
                view = convertView;
                ViewHolderDiagnosisGroup viewHolderDiagnosisGroup = (ViewHolderDiagnosisGroup) view.getTag();
                setViewHolderDiagnosisGroup(searchItem, viewHolderDiagnosisGroup);
            }
            else // type不一样就重新绘制了
            {
                // Same type-to-layout mapping as for a missing convertView, except that an unknown
                // type hands back the recycled view unchanged.
                switch (type)
                {
                    case 1000:
                        view = getGroupPatientNameView(position);
                        break;
                    case 2000:
                        view = getGroupOtherView(position);
                        break;
                    case 6000:
                        view = getGroupDiagnosisView(position);
                        break;
                    case 4000:
                        view = getMedicalRecordView(position);
                        break;
                    case 3000:
                        view = getNoRecordsView();
                        break;
                    case 5000:
                        view = getCreateRecordsView();
                        break;
                    default:
                        view = convertView;
                        break;
                }
            }
        }
        return view;
    }

    /**
     * 设置分组item信息
     *
     * @param searchItem
     * @param viewHolderOtherGroup
     */
    private void setViewHolderOtherGroup(SearchItem searchItem, ViewHolderOtherGroup viewHolderOtherGroup)
    {
        // The count is highlighted from index 1 for as many characters as it has digits. For a
        // count of 12 the span is 1 to 3, which lines up only when the format string puts exactly
        // one character before the number.
        String group = context.getString(R.string.search_contain_other_record);
        String size = String.format(context.getString(R.string.search_unit_record), searchItem.getCount());
        SpannableString str = new SpannableString(size);
        str.setSpan(new ForegroundColorSpan(Color.parseColor("#1b7ed9")), 1, String.valueOf(searchItem.getCount()).length() + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewHolderOtherGroup.groupName.setText(group);
        viewHolderOtherGroup.groupSize.setText(str);
    }

    /**
     * 设置分组item信息
     *
     * @param searchItem
     * @param viewHolderGroup
     */
    private void setViewHolderPatientNameGroup(SearchItem searchItem, ViewHolderPatientNameGroup viewHolderGroup)
    {
        // Unlike the other two group kinds, this one finds the query and the count inside the
        // formatted text with StringUtils.highlight instead of fixed offsets.
        String group = String.format(context.getString(R.string.search_contain_patient_name_record), searchItem.getSearchText());
        String size = String.format(context.getString(R.string.search_unit_record), searchItem.getCount());
        viewHolderGroup.groupName.setText(StringUtils.highlight(group, searchItem.getSearchText()));
        viewHolderGroup.groupSize.setText(StringUtils.highlight(size, String.valueOf(searchItem.getCount())));
    }

    private void setViewHolderNoRecords(ViewHolderNoRecords viewholderNoRecords)
    {
        String msg = context.getString(R.string.search_no_record);
        viewholderNoRecords.noRecord.setText(msg);
    }

    /**
     * 设置分组item信息
     *
     */
    private void setViewHolderDiagnosisGroup(SearchItem searchItem, ViewHolderDiagnosisGroup viewHolderDiagnosisGroup)
    {
        String group = String.format(context.getString(R.string.search_contain_diagnosis_record), searchItem.getSearchText());
        String size = String.format(context.getString(R.string.search_unit_record), searchItem.getCount());
        SpannableString groupText = new SpannableString(group);
        // The query is highlighted from a fixed index 5. For the query "flu" the span is 5 to 8,
        // so the format string must have five characters before the inserted text. The count uses
        // the same index-1 rule as the other-records group.
        groupText.setSpan(new ForegroundColorSpan(Color.parseColor("#1b7ed9")), 5, searchItem.getSearchText().length() + 5,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString sizeText = new SpannableString(size);
        sizeText.setSpan(new ForegroundColorSpan(Color.parseColor("#1b7ed9")), 1, String.valueOf(searchItem.getCount()).length() + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewHolderDiagnosisGroup.groupName.setText(groupText);
        viewHolderDiagnosisGroup.groupSize.setText(sizeText);
    }

    /**
     * 具体病历记录的item布局
     *
     * @param position
     */
    private View getMedicalRecordView(final int position)
    {
        View view;
        ViewHolderRecords viewHolderRecords = new ViewHolderRecords();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent, and the row is filled before the holder is attached as the tag
        // that getView checks when recycling.
        view = inflater.inflate(R.layout.indexlistelement, null);
        viewHolderRecords.diagnoses = (TextView) view.findViewById(R.id.diagnoses);
        viewHolderRecords.patientNam = (TextView) view.findViewById(R.id.patientNam);
        viewHolderRecords.gender = (TextView) view.findViewById(R.id.gender);
        viewHolderRecords.age = (TextView) view.findViewById(R.id.age);
        viewHolderRecords.caseCode = (TextView) view.findViewById(R.id.caseCode);
        viewHolderRecords.encounterTime = (TextView) view.findViewById(R.id.encounterTime);
        viewHolderRecords.upload = (TextView) view.findViewById(R.id.upload);
        viewHolderRecords.cooperating = (ImageView) view.findViewById(R.id.cooperating);
        viewHolderRecords.save_from_share_icon = (ImageView) view.findViewById(R.id.save_from_share_icon);
        viewHolderRecords.linkRecordIcon = (ImageView) view.findViewById(R.id.link_record_icon);
        setViewHolderRecords(position, viewHolderRecords);
        view.setTag(viewHolderRecords);
        return view;
    }

    /**
     * 设置病历记录数据填充
     */
    private void setViewHolderRecords(final int positon, ViewHolderRecords viewHolderRecords)
    {
        // Visibilities are reset on every bind because a recycled holder still carries the
        // previous record's state.
        viewHolderRecords.caseCode.setVisibility(View.INVISIBLE);
        viewHolderRecords.save_from_share_icon.setVisibility(View.GONE);
        // The record is looked up again by position instead of being passed in from getView.
        MedicalRecord medicalRecord = getItem(positon).getMedicalRecord();
        if (StringUtils.isNotBlank(medicalRecord.getTransferInfo()))
        {
            viewHolderRecords.save_from_share_icon.setVisibility(View.VISIBLE);
        }
        if (medicalRecord.getDiagnoseMsg() != null && medicalRecord.getDiagnoseMsg().trim().length() != 0)
        {
            setDiagnoseHighLight(viewHolderRecords.diagnoses,medicalRecord.getDiagnoseMsg());
        }
        else
        {
            viewHolderRecords.diagnoses.setText(R.string.no_diagnosis);
        }
        // The upload marker shows only when a user is logged in and the status is exactly "0"; a
        // null status or no login hides it.
        if ((medicalRecord.getUploadStatus() != null) && UserSystemUtil.hasUserLogin())
        {
            if (medicalRecord.getUploadStatus().equals("0"))
            {
                viewHolderRecords.upload.setVisibility(View.VISIBLE);
            }
            else
            {
                viewHolderRecords.upload.setVisibility(View.GONE);
            }
        }
        else
        {
            viewHolderRecords.upload.setVisibility(View.GONE);
        }
        // Non-blank patient names are highlighted against the stored query; a blank name shows the
        // no-name placeholder.
        if (medicalRecord.getPatientName().trim().length() > 0)
        {
            viewHolderRecords.patientNam.setText(StringUtils.highlight(medicalRecord.getPatientName(), searchText));
        }
        else
        {
            viewHolderRecords.patientNam.setText(R.string.no_name);
        }
        // Gender is cleared first so a recycled row never keeps the previous record's value when
        // this record has none.
        viewHolderRecords.gender.setText("");
        if (StringUtils.isNotBlank(medicalRecord.getGender()))
        {
            if (medicalRecord.getGender().trim().length() > 0)
            {
                viewHolderRecords.gender.setText(medicalRecord.getGender());
            }
            else
            {
                viewHolderRecords.gender.setText("");
            }
        }
        updateAge(viewHolderRecords, medicalRecord);
        // When the record's patientnametag is one of these five labels, only the code whose type
        // matches the tag is shown. caseCode is used when caseCodeType equals the tag, then
        // otherCaseCode when the trimmed otherCaseCodeType equals it, and the field is blank
        // otherwise.
        String[] strs =
        {
                "门诊号", "住院号", "床位号", "病案号", "其他编号"
        };
        viewHolderRecords.caseCode.setVisibility(View.VISIBLE);

        if (Util.Contains(strs, medicalRecord.getPatientnametag()))
        {
            if ((medicalRecord.getCaseCode() != null) && medicalRecord.getCaseCodeType().equals(medicalRecord.getPatientnametag()))
            {

                viewHolderRecords.caseCode.setText(medicalRecord.getCaseCode());
            }
            else if ((medicalRecord.getOtherCaseCodeType() != null) && medicalRecord.getOtherCaseCodeType().trim().equals(medicalRecord.getPatientnametag()))
            {

                viewHolderRecords.caseCode.setText(medicalRecord.getOtherCaseCode());
            }
            else
            {

                viewHolderRecords.caseCode.setText("");
            }
        }
        else
        {
            // With no matching label, both codes are joined by two spaces when both are non-blank:
            // "A1" and "B2" give "A1  B2". Otherwise caseCode is shown alone, or otherCaseCode
            // when caseCode is blank.
            if ((medicalRecord.getCaseCode() != null) && !medicalRecord.getCaseCode().trim().equals(""))
            {
                if ((medicalRecord.getOtherCaseCode() != null) && !medicalRecord.getOtherCaseCode().trim().equals(""))
                {
                    viewHolderRecords.caseCode.setText(medicalRecord.getCaseCode() + "  " + medicalRecord.getOtherCaseCode());
                }
                else
                {
                    viewHolderRecords.caseCode.setText(medicalRecord.getCaseCode());
                }
            }
            else
            {
                viewHolderRecords.caseCode.setText(medicalRecord.getOtherCaseCode());
            }
        }
        // The record type picks the timestamp: update time, encounter time or create time. The
        // first 10 characters are shown followed by the type string, and any other type leaves the
        // field empty.
        viewHolderRecords.encounterTime.setText("");
        if (medicalRecord.getType().equals("更新"))
        {

            viewHolderRecords.encounterTime.setText(medicalRecord.getUpdateTime().substring(0, 10) + " " + medicalRecord.getType());
        }
        else
        {
            if (medicalRecord.getType().equals("就诊"))
            {
                // Encounter times shorter than 10 characters, or null, leave encounterTime blank.
                if (medicalRecord.getEncounterTime() != null && medicalRecord.getEncounterTime().length() > 9)
                {
                    viewHolderRecords.encounterTime.setText(medicalRecord.getEncounterTime().substring(0, 10) + " " + medicalRecord.getType());
                }
            }
            else
            {
                if (medicalRecord.getType().equals("创建"))
                {
                    viewHolderRecords.encounterTime.setText(medicalRecord.getCreateTime().substring(0, 10) + " " + medicalRecord.getType());
                }
            }
        }
        // The cooperating icon is set both ways on every bind, so recycled rows show it only for
        // collaboration records.
        if ((medicalRecord.isFromCollaboration()))
        {
            viewHolderRecords.cooperating.setVisibility(View.VISIBLE);
        }
        else
        {
            viewHolderRecords.cooperating.setVisibility(View.GONE);
        }
        if (1 == itemType)
        {
            viewHolderRecords.linkRecordIcon.setVisibility(View.VISIBLE);
        }
    }

    private void setDiagnoseHighLight(TextView diagnoses, String orgMsg)
    {
        // The first character is dropped before matching: ",flu,cold" becomes "flu,cold". If the
        // query occurs in it, only the first comma-separated entry containing the query is shown,
        // so "co" gives "cold". Otherwise the whole trimmed string is shown, with highlight
        // applied.
        String diagnoseMsg = orgMsg.substring(1, orgMsg.length());
        if (diagnoseMsg.contains(searchText))
        {
            String[] diagnoseStrs = diagnoseMsg.split(",");
            for (String diagnose : diagnoseStrs)
            {
                if (diagnose.contains(searchText))
                {
                    diagnoseMsg = diagnose;
                    break;
                }
            }
        }
        diagnoses.setText(StringUtils.highlight(diagnoseMsg,searchText));
    }

    private void updateAge(ViewHolderRecords viewHolderRecords, MedicalRecord medicalRecord)
    {
        // A blank age, or one whose numeric part from Util.getAgeInt is "0", leaves the age field
        // empty.
        if (StringUtils.isBlank(medicalRecord.getAge()))
        {
            viewHolderRecords.age.setText("");
            return;
        }

        String age = medicalRecord.getAge();
        if (Util.getAgeInt(age).equals("0"))
        {
            viewHolderRecords.age.setText("");
        }
        else
        {
            // The record's own unit is preferred; a blank unit falls back to the unit
            // Util.getAgeunit reads from the age string.
            if (medicalRecord.getAgeunit().trim().equals(""))
            {
                viewHolderRecords.age.setText(Util.getAgeInt(age) + Util.getAgeunit(age));
            }
            else
            {
                viewHolderRecords.age.setText(Util.getAgeInt(age) + medicalRecord.getAgeunit().trim());
            }
        }
    }

    /**
     * 引导创建病历嵌入排序上面
     */
    private View getCreateRecordsView()
    {
        // The prompt has no fields to bind. The empty holder only marks the row so getView can
        // recognise it for reuse.
        View view = mInflater.inflate(R.layout.search_item_create_record, null);
        view.setTag(new ViewHolderCreateRecords());
        return view;
    }

    /**
     * 无病历记录引导创建病历
     */
    private View getNoRecordsView()
    {
        View view;
        ViewHolderNoRecords viewHolderRecords = new ViewHolderNoRecords();
        // The message text is constant, but it is set again on reuse from getView.
        view = mInflater.inflate(R.layout.search_item_no_record, null);
        viewHolderRecords.noRecord = (TextView) view.findViewById(R.id.tv_no_record);
        setViewHolderNoRecords(viewHolderRecords);
        view.setTag(viewHolderRecords);
        return view;
    }

    /**
     * 搜索分组item布局
     */
    private View getGroupDiagnosisView(final int position)
    {
        View view;
        // The three group rows share one layout but use different holder classes, so a recycled
        // row of one group kind is rebuilt rather than reused for another kind.
        view = mInflater.inflate(R.layout.search_group_list_item, null);
        ViewHolderDiagnosisGroup viewHolderDiagnosisGroup = new ViewHolderDiagnosisGroup();
        viewHolderDiagnosisGroup.groupName = (TextView) view.findViewById(R.id.groupname);
        viewHolderDiagnosisGroup.groupSize = (TextView) view.findViewById(R.id.groupsize);
        setViewHolderDiagnosisGroup(getItem(position), viewHolderDiagnosisGroup);
        view.setTag(viewHolderDiagnosisGroup);
        return view;
    }

    /**
     * 搜索分组item布局
     */
    private View getGroupOtherView(final int position)
    {
        View view;
        view = mInflater.inflate(R.layout.search_group_list_item, null);
        ViewHolderOtherGroup viewHolderPatientNameGroup = new ViewHolderOtherGroup();
        viewHolderPatientNameGroup.groupName = (TextView) view.findViewById(R.id.groupname);
        viewHolderPatientNameGroup.groupSize = (TextView) view.findViewById(R.id.groupsize);
        setViewHolderOtherGroup(getItem(position), viewHolderPatientNameGroup);
        view.setTag(viewHolderPatientNameGroup);
        return view;
    }

    /**
     * 病历记录重复分组items
     */
    private View getGroupPatientNameView(final int position)
    {
        View view;
        view = mInflater.inflate(R.layout.search_group_list_item, null);
        ViewHolderPatientNameGroup viewHolderPatientNameGroup = new ViewHolderPatientNameGroup();
        viewHolderPatientNameGroup.groupName = (TextView) view.findViewById(R.id.groupname);
        viewHolderPatientNameGroup.groupSize = (TextView) view.findViewById(R.id.groupsize);
        setViewHolderPatientNameGroup(getItem(position), viewHolderPatientNameGroup);
        view.setTag(viewHolderPatientNameGroup);
        return view;
    }

    /**
     * 病历记录数据缓冲类
     */
    private class ViewHolderRecords
    {
        /**
         * Child views are looked up once when the row is inflated and reused on every rebind.
         */
        private TextView diagnoses, patientNam, gender, age, caseCode, encounterTime, upload;

        private ImageView cooperating, linkRecordIcon, save_from_share_icon;
    }

    /**
     * 无病历数据缓存
     *
     */
    private class ViewHolderNoRecords
    {
        private TextView noRecord;
    }

    /**
     * 重复病人姓名分组item
     *
     */
    private class ViewHolderPatientNameGroup
    {
        private TextView groupName, groupSize;
    }

    /**
     * Same fields as the other group holders; the separate class is what lets getView tell the
     * group kinds apart by tag.
     */
    private class ViewHolderOtherGroup
    {
        private TextView groupName, groupSize;
    }

    private class ViewHolderDiagnosisGroup
    {
        private TextView groupName, groupSize;
    }

    /**
     * Marker tag with no fields for create-record prompt rows.
     */
    private class ViewHolderCreateRecords
    {
    }
}
