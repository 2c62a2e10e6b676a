/*
 * Lists patient notes for the record detail screen, one row per PatientNoteModel. getView reuses
 * rows through an AttachItemViewHolder kept as the row's tag. bindData fills a row in a fixed
 * order: date, category and description, then a nested horizontal strip of media attachments, then
 * a column of form and office-file entries, then custom template fields. Attachments are split by
 * filetype: form, pdf, word, excel and txt go to the column, and every other type goes to the
 * strip. Tapping a column entry opens an office file after a storage permission check, or opens a
 * form in a web view, first fetching a preview URL for gold forms.
 */
package com.welveza.medchart.detail.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.drarorel.dossier.R;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.medicalrecord.activity.main.FormWebViewActivity;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.ChartTimeline;
import com.drarorel.dossier.model.MedicalRecord_Affix;
import com.drarorel.dossier.model.UserTemplateField;
import com.drarorel.dossier.model.UserTemplateFieldValue;
import com.drarorel.dossier.model.WebViewOptions;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.Util;
import com.drarorel.dossier.webview.plus.UmbrellaWebViewActivity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.medchart.detail.model.PatientNoteModel;
import com.welveza.medchart.office.FileDisplayActivity;
import com.welveza.utils.EmptyErrorHandler;
import com.welveza.utils.RxUtils;
import com.welveza.utils.statistics.MedChartDataAnalyzer;
import com.obleren.xDesign.permission.XPermissionUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class NoteListAdapter extends BaseAdapter {

    /**
     * These are compared with MedicalRecord_Affix.getFiletype() through equals, so matching is
     * exact and case-sensitive.
     */
    public static final String ATTACHMENT_TYPE_FORM = "form";
    public static final String ATTACHMENT_TYPE_PDF = "pdf";
    public static final String ATTACHMENT_TYPE_WORD = "word";
    public static final String ATTACHMENT_TYPE_EXCEL = "excel";
    public static final String ATTACHMENT_TYPE_TEXT = "txt";
    private Context context;
    private List<PatientNoteModel> patientNoteModelList;

    public NoteListAdapter(Context context, List<PatientNoteModel> models) {
        this.context = context;
        this.patientNoteModelList = models;
    }

    public void refresh(List<PatientNoteModel> models) {
        // The list given to the constructor is cleared and refilled in place, so whoever passed
        // that list sees the new contents too. The constructor must therefore get a non-null list
        // before refresh is called.
        patientNoteModelList.clear();
        patientNoteModelList.addAll(models);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return patientNoteModelList == null ? 0 : patientNoteModelList.size();
    }

    @Override
    public String getItem(int position) {
        // Returns the note's uid, not the model. An empty list yields the empty string, and a
        // negative position is clamped to the first row.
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
        // Ids are just positions, so an id names a different note after refresh reorders the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AttachItemViewHolder holder;
        // A new row inflates its layout once and stores its holder as the tag. Recycled rows reuse
        // that holder, so each bind has to reset whatever the previous note put into the row.
        if (convertView == null) {
            holder = new AttachItemViewHolder(context);
            convertView = holder.convertView;
            convertView.setTag(holder);
        } else {
            holder = (AttachItemViewHolder) convertView.getTag();
        }

        holder.bindData(patientNoteModelList.get(position));
        return convertView;
    }

    /**
     * 判断附件是否为pdf, word, excel, txt
     */
    private static boolean isOfficeAffix(MedicalRecord_Affix affix) {
        // Unlike isNotFormAndOfficeFile, this leaves out "form", so only pdf, word, excel and txt
        // take the storage-permission path in onClick.
        return ATTACHMENT_TYPE_PDF.equals(affix.getFiletype()) ||
                ATTACHMENT_TYPE_WORD.equals(affix.getFiletype()) ||
                ATTACHMENT_TYPE_EXCEL.equals(affix.getFiletype()) ||
                ATTACHMENT_TYPE_TEXT.equals(affix.getFiletype());
    }


    /**
     * 就诊记录item
     */
    private static class AttachItemViewHolder {
        /**
         * Views of one note row, found once at construction. The holder's context must be an
         * Activity, because the click handler casts it for the permission request.
         */
        public View convertView;
        public final RecyclerView mediaList;
        public LinearLayout formsLayout;
        public LinearLayout contentRoot;
        public TextView description;
        public TextView timeTag;
        public TextView noteType;

        private Context context;


        public AttachItemViewHolder(Context context) {
            this.context = context;
            // Inflated without a parent, so the root's layout_ attributes are not applied at
            // inflate time.
            convertView = LayoutInflater.from(context).inflate(R.layout.newcaseslistelement, null);
            contentRoot = convertView.findViewById(R.id.ll_ScrollView);
            description = convertView.findViewById(com.obleren.R.id.description);
            noteType = convertView.findViewById(R.id.note_type);
            timeTag = convertView.findViewById(R.id.timetag);
            this.mediaList = (RecyclerView) convertView.findViewById(R.id.media_list);
            this.formsLayout = (LinearLayout) convertView.findViewById(R.id.newcase_form_layout);
            // A horizontal, non-reversed layout manager, so the media tiles scroll sideways inside
            // the row.
            mediaList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        }

        public void bindData(PatientNoteModel patientNoteModel) {
            if (patientNoteModel == null) {
                return;
            }

            ChartTimeline chartTimeline = patientNoteModel.getNote();
            if (chartTimeline == null) {
                return;
            }

            setBasicInfo(chartTimeline);

            showImages(patientNoteModel);

            assembleFormLayout(patientNoteModel);

            assembleCustomFields(patientNoteModel, chartTimeline);
        }

        private void assembleCustomFields(PatientNoteModel patientNoteModel, ChartTimeline chartTimeline) {
            // Removes template blocks left from this recycled row's previous bind. Going from the
            // last child down keeps the indices of the children not yet visited valid as views are
            // removed. Only children tagged "template" go, so the row's fixed views stay.
            for (int i = contentRoot.getChildCount() - 1; i >= 0; i--) {
                View childAt = contentRoot.getChildAt(i);
                if (childAt.getTag() != null && "template".equals(childAt.getTag().toString()))
                    contentRoot.removeView(childAt);
            }

            try {
                //有模板字段时重新组装模板
                ArrayList<UserTemplateFieldValue> userTemplateFieldValues = patientNoteModel.getTemplateFieldValues();
                //协作病历自定义字段
                if(patientNoteModel.isCollaboration()){
                    // Collaboration notes get one block per value, with no check against template
                    // field status. A null value list throws here and is caught below, leaving no
                    // template block.
                    for(int k = 0;k < userTemplateFieldValues.size();k++){
                        LinearLayout chartTimeTemplateView = getCooperationChartTimeTemplateView(userTemplateFieldValues.get(k));
                        contentRoot.addView(chartTimeTemplateView);
                    }
                }else if (userTemplateFieldValues.size() > 0) {
                    // Other notes get one block built from the values and the parallel field list.
                    // With no values nothing is added.
                    LinearLayout chartTimeTemplateView = getChartTimeTemplateView(chartTimeline, userTemplateFieldValues, patientNoteModel.getTemplateFields());
                    contentRoot.addView(chartTimeTemplateView);
                }

            } catch (Exception e) {
                // Any failure while building is only logged, for example a field list shorter than
                // the value list. Blocks already added in the collaboration loop stay in the row.
                e.printStackTrace();
            }
        }

        private void showImages(PatientNoteModel patientNoteModel) {
            if (patientNoteModel.getAffixList() != null) {
                ArrayList<MedicalRecord_Affix> allAffixes = patientNoteModel.getAffixList();
                List<MedicalRecord_Affix> affixes = getAttachmentsExceptForm(allAffixes);

                // The nested adapter is created once per holder with type "detail" and only
                // refreshed on later binds. Tile size and clickability are therefore fixed across
                // recycled rows.
                if (mediaList.getAdapter() == null) {
                    MediaListAdapter adapter = new MediaListAdapter(context, "detail");
                    adapter.refresh(affixes);
                    mediaList.setAdapter(adapter);
                } else {
                    MediaListAdapter adapter = (MediaListAdapter)mediaList.getAdapter();
                    adapter.refresh(affixes);
                    adapter.notifyDataSetChanged();
                }
            }
        }

        private List<MedicalRecord_Affix> getAttachmentsExceptForm(ArrayList<MedicalRecord_Affix> medicalRecordAffixes) {
            List<MedicalRecord_Affix> affixes = new ArrayList<>();
            for (MedicalRecord_Affix affix : medicalRecordAffixes) {
                // Example: affixes with filetypes form, pdf and any other value give a list
                // holding only the third one.
                boolean isFormAndOfficeFile = !isNotFormAndOfficeFile(affix);
                if (isFormAndOfficeFile) {
                    continue;
                }
                affixes.add(affix);
            }
            return affixes;
        }

        private boolean isNotFormAndOfficeFile(MedicalRecord_Affix affix) {
            return !ATTACHMENT_TYPE_FORM.equals(affix.getFiletype())
                    && !ATTACHMENT_TYPE_PDF.equals(affix.getFiletype())
                    && !ATTACHMENT_TYPE_WORD.equals(affix.getFiletype())
                    && !ATTACHMENT_TYPE_EXCEL.equals(affix.getFiletype())
                    && !ATTACHMENT_TYPE_TEXT.equals(affix.getFiletype());
        }

        private void setBasicInfo(ChartTimeline chartTimeline) {
            // A blank description is hidden so it takes no space. getChartTimeTemplateView checks
            // the same condition to decide on a leading divider.
            if (StringUtils.isNotBlank(chartTimeline.getItemcontent())) {
                description.setVisibility(View.VISIBLE);
                description.setText(context.getString(R.string.medical_record_detail_description, chartTimeline.getItemcontent()));
            } else {
                description.setVisibility(View.GONE);
            }
           timeTag.setText(chartTimeline.getItemdate());
            // A null or empty type falls back to the fixed label meaning no category yet.
            if (chartTimeline.getItemtype() == null || chartTimeline.getItemtype().equals("")) {
                noteType.setText("暂无分类");
            } else {
                noteType.setText(chartTimeline.getItemtype());
            }
        }


        private void assembleFormLayout(PatientNoteModel patientNoteModel) {
            ArrayList<MedicalRecord_Affix> allAffixes = patientNoteModel.getAffixList();
            // A null or empty attachment list hides the column. Otherwise the column is emptied
            // first because the holder is reused, and it stays visible even when no attachment
            // qualifies.
            if (allAffixes == null || allAffixes.size() == 0) {
                formsLayout.setVisibility(View.GONE);
                return;
            } else {
                formsLayout.setVisibility(View.VISIBLE);
                formsLayout.removeAllViews();
            }

            for (int i = 0; i < allAffixes.size(); i++) {
                MedicalRecord_Affix attachment = allAffixes.get(i);
                boolean isFormAndOfficeFile = !isNotFormAndOfficeFile(attachment);
                if (isFormAndOfficeFile) {
                    // Each entry carries the record uid and the note uid, which goFormActivity
                    // passes on when a form is opened.
                    View formView = buildFormView(attachment, patientNoteModel.getNote().getMedicalrecorduid(), patientNoteModel.getNote().getUid());
                    formsLayout.addView(formView);
                }
            }
        }

        private View buildFormView(final MedicalRecord_Affix attachment, String recordId, String noteId) {
            // A new view is inflated for each entry on every bind, because the column was emptied
            // above.
            View view = LayoutInflater.from(context).inflate(R.layout.form_in_browse, null);
            TextView titleText = (TextView) view.findViewById(R.id.attachment_form_name);
            ImageView background = (ImageView) view.findViewById(R.id.image_attachment_file);
            titleText.setText(attachment.getFiletitle());

            // Only the four office types get an icon here; form entries keep whatever image the
            // layout defines.
            if (ATTACHMENT_TYPE_WORD.equals(attachment.getFiletype())) {
                background.setImageResource(R.drawable.icon_word);
            } else if (ATTACHMENT_TYPE_PDF.equals(attachment.getFiletype())) {
                background.setImageResource(R.drawable.icon_pdf);
            } else if (ATTACHMENT_TYPE_TEXT.equals(attachment.getFiletype())) {
                background.setImageResource(R.drawable.icon_txt);
            } else if (ATTACHMENT_TYPE_EXCEL.equals(attachment.getFiletype())) {
                background.setImageResource(R.drawable.icon_excel);
            }

            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //办公文档在获得存储权限后打开
                    if (isOfficeAffix(attachment)) {
                        // The file opens only once permission is granted, and a denial does
                        // nothing.
                        XPermissionUtils.checkAndRequestStoragePermission((Activity) context, new XPermissionUtils.XPermissionCallback() {
                            @Override
                            public void onGranted() {
                                FileDisplayActivity.show(context, attachment);
                            }

                            @Override
                            public void onDenied() {
                            }
                        });

                        // Each early return calls the click tracker itself, because the call at
                        // the bottom of onClick is skipped on those paths.
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }

                    // The network check applies only to forms, since office files returned above.
                    if (!NetworkUtils.isNetworkConnected()) {
                        ToastWrapper.showText(R.string.check_net_toast_failed);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    //从电子病历查看金表单
                    if (attachment.isGoldForm()) {
                        // The loading dialog is dismissed in the success callback, before the
                        // response is parsed.
                        ProgressDialogWrapper.showLoading(context);
                        // The preview request runs in an Observable composed with
                        // RxUtils.applySchedulers. The URL string is emitted only if the
                        // subscriber is still subscribed.
                        Observable.create((Observable.OnSubscribe<String>) subscriber -> {
                            String formUrl = HttpServese.getFormPreviewInfo(attachment.getFilepath(), true);
                            if (!subscriber.isUnsubscribed()) {
                                subscriber.onNext(formUrl);
                                subscriber.onCompleted();
                            }
                        }).compose(RxUtils.applySchedulers())
                                .subscribe(result -> {
                                    try {
                                        ProgressDialogWrapper.dismissLoading();
                                        // A substring check guards the parse: a response without
                                        // "obj" does nothing, and a parse failure is only logged.
                                        // In both cases the dialog is already gone.
                                        if (result.contains("obj")) {
                                            JSONObject object = JSONObject.parseObject(result).getJSONObject("obj");
                                            goFormActivity(attachment, recordId, noteId, object.getString("previewUrl"));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }, EmptyErrorHandler.getEmptyErrorHandler());
                    } else {
                        String path = attachment.getFilepath();
                        //普通表单
                        if (path.contains("uformfe") || path.contains("qa-uformfe")) {
                            UmbrellaWebViewActivity.start(context, path, 2);
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        } else {//表单详情页
                            goFormActivity(attachment, recordId, noteId, StringUtils.convertToViewModeFormUrl(attachment.getFilepath()));
                        }
                    }
                    // For gold forms this runs as soon as the subscription is set up, before the
                    // preview response arrives.
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }

                private void goFormActivity(MedicalRecord_Affix attachment, String recordId, String noteId, String url) {
                    // The web view gets the attachment's title, with menu and navigation enabled.
                    WebViewOptions.Builder builder = new WebViewOptions.Builder();
                    builder.setTitle(attachment.getFiletitle());
                    builder.setUrl(url);
                    builder.enablemenu();
                    builder.enableNavigation();

                    Bundle bundle = new Bundle();
                    // The record, note and attachment uids travel with the options under these
                    // keys, along with VIEW_TYPE 2. After opening, a page view naming the detail
                    // page as its source is recorded.
                    bundle.putString("uid", recordId);
                    bundle.putString("event_uid", noteId);
                    bundle.putString("affixUid", attachment.getUid());
                    bundle.putInt("VIEW_TYPE", 2);

                    FormWebViewActivity.openFormInternal(context, builder.build(), bundle);
                    MedChartDataAnalyzer.trackPageView("量表详情页", "病历详情页");
                }

            });

            return view;
        }


        /**
         * 该方法得到模板的布局
         */
        private LinearLayout getChartTimeTemplateView(ChartTimeline chartTimeline,
                                                      ArrayList<UserTemplateFieldValue> userTemplateFieldValues,
                                                      ArrayList<UserTemplateField> userTemplateFields) {

            LinearLayout templateLayout = new LinearLayout(context);
            // The "template" tag is what assembleCustomFields matches to remove this block on the
            // next bind.
            templateLayout.setTag("template");
            templateLayout.setOrientation(LinearLayout.VERTICAL);
            templateLayout.setPadding(0, Util.dip2px(context, 10), 0, 0);
            LayoutParams llp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            templateLayout.setLayoutParams(llp);
            // Fields and values are read by the same index, so userTemplateFields must be at least
            // as long as the value list. An entry is shown only when its field status is 1 and its
            // value is non-empty.
            for (int i = 0; i < userTemplateFieldValues.size(); i++) {

                //0为隐藏，1为可见
                if (userTemplateFields.get(i).getTemplateFieldUseableStatus() == 1
                        && !TextUtils.isEmpty(userTemplateFieldValues.get(i).getTemplateFieldValue())) {
                    // A top divider separates the first field from the description. It is added
                    // only when i is 0 and the description is showing.
                    if (i == 0 && StringUtils.isNotBlank(chartTimeline.getItemcontent())) {
                        ImageView imageView = new ImageView(context);
                        imageView.setBackgroundColor(Color.parseColor("#e1e3e7"));
                        llp = new LayoutParams(LayoutParams.FILL_PARENT, Util.dip2px(context, 1));
                        imageView.setLayoutParams(llp);
                        templateLayout.addView(imageView);
                    }
                    TextView tv = new TextView(context);
                    tv.setMaxLines(3);
                    // Text is capped at three lines and ends with an ellipsis, so long values
                    // cannot stretch the row.
                    tv.setTextColor(Color.parseColor("#333333"));
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    tv.setEllipsize(TextUtils.TruncateAt.END);
                    tv.setPadding(0, Util.dip2px(context, 10), 0, Util.dip2px(context, 10));
                    tv.setText(userTemplateFields.get(i).getTemplateFieldName() + ": " + userTemplateFieldValues.get(i).getTemplateFieldValue());
                    templateLayout.addView(tv);
                    // A divider follows each shown entry except the one at the last index.
                    // Example: three values with the middle one hidden give entry, divider, entry.
                    if (i < userTemplateFieldValues.size() - 1) {
                        ImageView imageView = new ImageView(context);
                        imageView.setBackgroundColor(Color.parseColor("#e1e3e7"));
                        llp = new LayoutParams(LayoutParams.FILL_PARENT, Util.dip2px(context, 1));
                        imageView.setLayoutParams(llp);
                        templateLayout.addView(imageView);
                    }
                }
            }
            return templateLayout;
        }

        /**
         * 协作病历的自定义字段
         * */
        private LinearLayout getCooperationChartTimeTemplateView(UserTemplateFieldValue fieldValue){
            LinearLayout templateLayout = new LinearLayout(context);
            templateLayout.setTag("template");
            templateLayout.setOrientation(LinearLayout.VERTICAL);
            templateLayout.setPadding(0, Util.dip2px(context, 10), 0, 0);
            LayoutParams llp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            templateLayout.setLayoutParams(llp);

            // An empty value returns the tagged layout with no children, which still takes up its
            // top padding in the row.
            if(TextUtils.isEmpty(fieldValue.getTemplateFieldValue()))return templateLayout;
            TextView tv = new TextView(context);
            tv.setMaxLines(3);
            tv.setTextColor(Color.parseColor("#333333"));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setPadding(0, Util.dip2px(context, 10), 0, Util.dip2px(context, 10));
            tv.setText(fieldValue.getTemplateFieldName() + ": " + fieldValue.getTemplateFieldValue());
            templateLayout.addView(tv);

            // Unlike getChartTimeTemplateView, every collaboration entry ends with a divider,
            // including the last one.
            ImageView imageView = new ImageView(context);
            imageView.setBackgroundColor(Color.parseColor("#e1e3e7"));
            llp = new LayoutParams(LayoutParams.FILL_PARENT, Util.dip2px(context, 1));
            imageView.setLayoutParams(llp);
            templateLayout.addView(imageView);

            return templateLayout;
        }

    }
}
