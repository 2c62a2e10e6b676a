/*
 * Backs a list of patient notes with checkboxes, on a screen where the user picks which notes to
 * share. The adapter keeps one mutable list of note models, and each row's checkbox writes its
 * checked state back into that list. Each row reuses a view holder, and binding rebuilds the row's
 * basic text, a horizontal media strip, a list of file attachments and the custom template fields.
 * Any check change calls back into the hosting share activity so it can re-evaluate its select-all
 * state.
 */
package com.welveza.medchart.detail.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.model.ChartTimeline;
import com.drarorel.dossier.model.MedicalRecord_Affix;
import com.drarorel.dossier.model.UserTemplateField;
import com.drarorel.dossier.model.UserTemplateFieldValue;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.Util;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.medchart.detail.model.PatientNoteModel;
import com.welveza.medchart.detail.share.MedicalRecordDetailShareActivity;

import java.util.ArrayList;
import java.util.List;

public class ShareNoteListAdapter extends BaseAdapter {
    /**
     * File type strings matched against an attachment's filetype; "form" and the four office types
     * are listed as files, and every other type is shown as media.
     */
    public static final String ATTACHMENT_TYPE_EXCEL = "excel";
    public static final String ATTACHMENT_TYPE_FORM = "form";
    public static final String ATTACHMENT_TYPE_PDF = "pdf";
    public static final String ATTACHMENT_TYPE_TEXT = "txt";
    public static final String ATTACHMENT_TYPE_WORD = "word";

    private RecyclerView.OnItemTouchListener itemTouchListener = new RecyclerView.OnItemTouchListener() {

        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
            return true;
        }

        @Override
        public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean b) {
        }
    };

    /**
     * Owned by reference: refresh clears and refills this same list object, so the caller's list
     * and this field stay one list.
     */
    private List<PatientNoteModel> patientNoteModelList;
    private Context context;

    public ShareNoteListAdapter(Context context, List<PatientNoteModel> patientNoteModelList) {
        this.context = context;
        this.patientNoteModelList = patientNoteModelList;
    }

    /**
     * Works in place on the list given to the constructor rather than replacing the field, then
     * tells the list view to rebind every visible row.
     */
    public void refresh(List<PatientNoteModel> patientNoteModelList) {
        this.patientNoteModelList.clear();
        this.patientNoteModelList.addAll(patientNoteModelList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return patientNoteModelList == null ? 0 : patientNoteModelList.size();
    }

    @Override
    public String getItem(int position) {
        if (patientNoteModelList.size() == 0) {
            return StringUtils.EMPTY_STRING;
        }
        if (position < 0) {
            position = 0;
        }
        return patientNoteModelList.get(position).getNote().getUid();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PatientNoteModel patientNoteModel = patientNoteModelList.get(position);
        final AttachItemViewHolder holder;
        if (convertView == null) {
            holder = new AttachItemViewHolder(context);
            convertView = holder.convertView;
            convertView.setTag(holder);
        } else {
            holder = (AttachItemViewHolder) convertView.getTag();

        }
        holder.bindData(patientNoteModelList.get(position));

        // Tapping anywhere on the row forwards to the checkbox, so a row tap and a checkbox tap
        // take the same path.
        holder.rlShareItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.cb_note.performClick();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // The listener captures this call's position and is replaced before setChecked below, so a
        // recycled checkbox never writes into the row it showed before; the context must be the
        // share activity for the cast to succeed.
        holder.cb_note.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                patientNoteModelList.get(position).setCheck(isChecked);
                ((MedicalRecordDetailShareActivity) context).checkIsAll();
                System.out.println("buttonView = [" + buttonView + "], isChecked = [" + isChecked + "]");
                SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
            }
        });
        // Runs after the new listener is attached, so it fires that listener when the state
        // changes, which stores the same value back and asks the activity to recheck its
        // select-all state.
        holder.cb_note.setChecked(patientNoteModelList.get(position).isCheck());
        return convertView;
    }

    private static boolean isOfficeAffix(MedicalRecord_Affix affix) {
        return ATTACHMENT_TYPE_PDF.equals(affix.getFiletype()) ||
                ATTACHMENT_TYPE_WORD.equals(affix.getFiletype()) ||
                ATTACHMENT_TYPE_EXCEL.equals(affix.getFiletype()) ||
                ATTACHMENT_TYPE_TEXT.equals(affix.getFiletype());
    }

    /**
     * Holds the inflated row and its child views, and builds the dynamic parts of a row from a
     * note model; one holder lives as long as its recycled row view.
     */
    private static class AttachItemViewHolder {
        public final RecyclerView mediaList;
        TextView noteType;
        TextView timeTag;
        LinearLayout formsLayout;
        LinearLayout contentRoot;
        RelativeLayout rlShareItem;
        CheckBox cb_note;
        TextView description;
        public View convertView;
        private Context context;

        /**
         * Inflates the share row layout with no parent, looks up each child once, and gives the
         * media strip a horizontal linear layout manager, which a RecyclerView needs before it can
         * lay out items.
         */
        public AttachItemViewHolder(Context context) {
            this.context = context;
            LayoutInflater inflater = LayoutInflater.from(context);
            this.convertView = inflater.inflate(R.layout.medical_rdetail_share_item, null);
            rlShareItem = (RelativeLayout) convertView.findViewById(R.id.rl_share_item);
            contentRoot = (LinearLayout) convertView.findViewById(R.id.ll_ScrollView);
            description = (TextView) convertView.findViewById(com.obleren.R.id.description);
            noteType = (TextView) convertView.findViewById(R.id.note_type);
            timeTag = (TextView) convertView.findViewById(R.id.timetag);
            mediaList = (RecyclerView) convertView.findViewById(R.id.share_media_list);
            formsLayout = (LinearLayout) convertView.findViewById(R.id.newcase_form_layout);
            cb_note = (CheckBox) convertView.findViewById(R.id.cb_note);
            mediaList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        }

        /**
         * Binding order is basic text, media strip, file list, then template fields; a null model
         * or a null note returns before any view is touched.
         */
        public void bindData(PatientNoteModel model) {
            if (model == null) {
                return;
            }

            ChartTimeline chartTimeline = model.getNote();
            if (chartTimeline == null) {
                return;
            }

            setBasicInfo(chartTimeline);

            showImages(model);

            assembleFormLayout(model);

            assembleCustomFields(model, chartTimeline);
        }

        /**
         * Walks the children backwards so that removing one does not shift the index of those
         * still to be checked; this clears the template blocks added by a previous bind of this
         * recycled row and keeps the static children.
         */
        private void assembleCustomFields(PatientNoteModel model, ChartTimeline chartTimeline) {
            for (int index = contentRoot.getChildCount() - 1; index >= 0; index--) {
                View child = contentRoot.getChildAt(index);
                Object tag = child.getTag();
                if (tag != null && TextUtils.equals("template", tag.toString()))
                    contentRoot.removeView(child);
            }

            // Collaboration notes get one block per field value; other notes get a single block
            // built from the values and their field definitions, and only when there is at least
            // one value. Any exception while building, such as a null value list, is printed and
            // the row is left without template blocks.
            try {
                ArrayList<UserTemplateFieldValue> userTemplateFieldValues = model.getTemplateFieldValues();
                if (model.isCollaboration()) {
                    for (int index = 0; index < userTemplateFieldValues.size(); index++) {
                        LinearLayout titleTemplateView = getCooperationChartTimeTemplateView(userTemplateFieldValues.get(index));
                        contentRoot.addView(titleTemplateView);
                    }
                } else {
                    if (userTemplateFieldValues.size() > 0) {
                        LinearLayout titleTemplateView = getChartTimeTemplateView(chartTimeline, userTemplateFieldValues, model.getTemplateFields());
                        contentRoot.addView(titleTemplateView);
                    }
                }

            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        /**
         * Creates the media adapter once per holder and reuses it on later binds, feeding it only
         * the attachments that are neither forms nor office files.
         */
        private void showImages(final PatientNoteModel model) {
            if (model.getAffixList() != null) {
                List<MedicalRecord_Affix> mediaAttachments = getAttachmentsExceptForm(model.getAffixList());
                if (mediaList.getAdapter() == null) {
                    MediaListAdapter mediaAdapter = new MediaListAdapter(context, "share");
                    mediaAdapter.refresh(mediaAttachments);
                    mediaList.setAdapter(mediaAdapter);
                } else {
                    MediaListAdapter mediaAdapter = (MediaListAdapter) mediaList.getAdapter();
                    mediaAdapter.refresh(mediaAttachments);
                    // Called again after refresh so the strip redraws with the new list.
                    mediaAdapter.notifyDataSetChanged();
                }
            }
        }

        /**
         * Keeps the original order; a list with only forms and office files gives an empty strip.
         */
        private List<MedicalRecord_Affix> getAttachmentsExceptForm(ArrayList<MedicalRecord_Affix> affixList) {
            List<MedicalRecord_Affix> mediaAttachments = new ArrayList<>();
            for (MedicalRecord_Affix attachment : affixList) {
                if (isNotFormAndOfficeFile(attachment)) {
                    mediaAttachments.add(attachment);
                }
            }
            return mediaAttachments;
        }

        /**
         * True only when the type is none of the five listed file types; a null filetype counts as
         * media, since equals on a constant with null returns false.
         */
        private boolean isNotFormAndOfficeFile(MedicalRecord_Affix affix) {

            return !ATTACHMENT_TYPE_FORM.equals(affix.getFiletype()) &&
                    !ATTACHMENT_TYPE_PDF.equals(affix.getFiletype()) &&
                    !ATTACHMENT_TYPE_WORD.equals(affix.getFiletype()) &&
                    !ATTACHMENT_TYPE_EXCEL.equals(affix.getFiletype()) &&
                    !ATTACHMENT_TYPE_TEXT.equals(affix.getFiletype());
        }

        /**
         * The description is hidden when the note text is blank and is otherwise shown through a
         * formatted string resource; an empty or null item type falls back to a fixed label so the
         * type view is never left empty.
         */
        private void setBasicInfo(ChartTimeline chartTimeline) {
            if (StringUtils.isNotBlank(chartTimeline.getItemcontent())) {
                description.setVisibility(View.VISIBLE);
                description.setText(context.getString(R.string.medical_record_detail_description, chartTimeline.getItemcontent()));
            } else {
                description.setVisibility(View.GONE);
            }

            timeTag.setText(chartTimeline.getItemdate());
            if (chartTimeline.getItemtype() != null && !chartTimeline.getItemtype().equals("")) {
                noteType.setText(chartTimeline.getItemtype());
            } else {
                noteType.setText("暂无分类");
            }
        }

        /**
         * A null or empty attachment list hides the file section. A non-empty list shows it even
         * when none of its entries is a file, which leaves the section empty.
         */
        private void assembleFormLayout(PatientNoteModel model) {
            ArrayList<MedicalRecord_Affix> affixList = model.getAffixList();
            if (affixList == null || affixList.size() == 0) {
                formsLayout.setVisibility(View.GONE);
                return;
            } else {
                formsLayout.setVisibility(View.VISIBLE);
            }

            // Needed because the row is recycled; without it, the previous note's file entries
            // would stay above the new ones.
            formsLayout.removeAllViews();

            for (int index = 0; index < affixList.size(); index++) {
                MedicalRecord_Affix affix = affixList.get(index);
                // The double negative selects the form and office entries, the complement of what
                // the media strip shows.
                if (!isNotFormAndOfficeFile(affix)) {
                    View viewByFormAttachment = buildFormView(affix, model.getNote().getMedicalrecorduid(), model.getNote().getUid());
                    formsLayout.addView(viewByFormAttachment);
                }
            }
        }

        /**
         * Builds one file entry with its title and a type icon; a form entry gets no icon set here
         * and keeps whatever the layout defines.
         */
        private View buildFormView(MedicalRecord_Affix affix, String patientId, String chartTimeId) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View formView = inflater.inflate(R.layout.form_in_browse, null);
            TextView formTiltView = (TextView) formView.findViewById(R.id.attachment_form_name);
            ImageView imgFile = (ImageView) formView.findViewById(R.id.image_attachment_file);
            formTiltView.setText(affix.getFiletitle());
            if (ATTACHMENT_TYPE_WORD.equals(affix.getFiletype())) {
                imgFile.setImageResource(R.drawable.icon_word);
            } else if (ATTACHMENT_TYPE_PDF.equals(affix.getFiletype())) {
                imgFile.setImageResource(R.drawable.icon_pdf);
            } else if (ATTACHMENT_TYPE_TEXT.equals(affix.getFiletype())) {
                imgFile.setImageResource(R.drawable.icon_txt);
            } else if (ATTACHMENT_TYPE_EXCEL.equals(affix.getFiletype())) {
                imgFile.setImageResource(R.drawable.icon_excel);
            }
            return formView;
        }

        /**
         * Indexes both lists with the same index, so the field definitions must line up with the
         * values and be at least as long, or get throws and the caller's catch ends the build.
         */
        private LinearLayout getChartTimeTemplateView(ChartTimeline chartTimeline, ArrayList<UserTemplateFieldValue> userTemplateFieldValueList, ArrayList<UserTemplateField> userTemplateFieldList) {
            LinearLayout titleLayout = new LinearLayout(context);
            titleLayout.setTag("template");
            titleLayout.setOrientation(LinearLayout.VERTICAL);
            titleLayout.setPadding(0, Util.dip2px(context, 10), 0, 0);
            titleLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            for (int index = 0; index < userTemplateFieldValueList.size(); index++) {
                // A field is shown only when its usable status is 1 and its value is non-empty.
                if (userTemplateFieldList.get(index).getTemplateFieldUseableStatus() == 1 && !TextUtils.isEmpty(userTemplateFieldValueList.get(index).getTemplateFieldValue())) {
                    // A divider is added before the first field only when the description above is
                    // shown, so the template block is set off from the description text.
                    if (index == 0 && StringUtils.isNotBlank(chartTimeline.getItemcontent())) {
                        ImageView lineEdit = new ImageView(context);
                        lineEdit.setBackgroundColor(Color.parseColor("#e1e3e7"));
                        lineEdit.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dip2px(context, 1)));
                        titleLayout.addView(lineEdit);
                    }

                    TextView titleView = new TextView(context);
                    titleView.setMaxLines(3);
                    titleView.setTextColor(Color.parseColor("#333333"));
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    titleView.setEllipsize(TextUtils.TruncateAt.END);
                    int padding = Util.dip2px(context, 10);
                    titleView.setPadding(0, padding, 0, padding);
                    titleView.setText(userTemplateFieldList.get(index).getTemplateFieldName() + ": " + userTemplateFieldValueList.get(index).getTemplateFieldValue());
                    titleLayout.addView(titleView);

                    // Each shown field is followed by a divider unless it sits at the last index
                    // of the value list; with three shown fields and a description this gives
                    // divider, field, divider, field, divider, field.
                    if (index < userTemplateFieldValueList.size() - 1) {
                        ImageView lineEdit = new ImageView(context);
                        lineEdit.setBackgroundColor(Color.parseColor("#e1e3e7"));
                        lineEdit.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dip2px(context, 1)));
                        titleLayout.addView(lineEdit);
                    }
                }
            }
            return titleLayout;
        }

        /**
         * Builds the block for one collaboration value, as "name: value" followed by a divider. An
         * empty value still returns a tagged layout that has only its top padding, and it is still
         * removed on the next bind.
         */
        private LinearLayout getCooperationChartTimeTemplateView(UserTemplateFieldValue userTemplateFieldValue) {
            LinearLayout titleLayout = new LinearLayout(context);
            titleLayout.setTag("template");
            titleLayout.setOrientation(LinearLayout.VERTICAL);
            titleLayout.setPadding(0, Util.dip2px(context, 10), 0, 0);
            titleLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            if (!TextUtils.isEmpty(userTemplateFieldValue.getTemplateFieldValue())) {
                TextView titleView = new TextView(context);
                titleView.setMaxLines(3);
                titleView.setTextColor(Color.parseColor("#333333"));
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                titleView.setEllipsize(TextUtils.TruncateAt.END);
                int padding = Util.dip2px(context, 10);
                titleView.setPadding(0, padding, 0, padding);
                titleView.setText(userTemplateFieldValue.getTemplateFieldName() + ": " + userTemplateFieldValue.getTemplateFieldValue());
                titleLayout.addView(titleView);

                ImageView lineEdit = new ImageView(context);
                lineEdit.setBackgroundColor(Color.parseColor("#e1e3e7"));
                lineEdit.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dip2px(context, 1)));
                titleLayout.addView(lineEdit);
            }
            return titleLayout;
        }
    }
}
