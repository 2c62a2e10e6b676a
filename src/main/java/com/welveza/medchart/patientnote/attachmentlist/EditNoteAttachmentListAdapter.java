/*
 * Shows a note's attachments in a RecyclerView: an optional header, then image attachments three
 * to a row, then one row for each form or document attachment, then an optional footer. A single
 * list holds both kinds, with images first and the last formCount entries as forms. getItemCount
 * derives the row count from that split and caches firstFormIndex, which bindFormHolder uses to
 * map a row back to a list entry. Tapping a form opens one of three things: a document viewer, a
 * web form after a network check, or, for gold forms, a web form whose edit URL is fetched first.
 */
package com.welveza.medchart.patientnote.attachmentlist;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.drarorel.dossier.R;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.medicalrecord.activity.main.FormWebViewActivity;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.view.AttachmentView;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.MedicalRecord_Affix;
import com.drarorel.dossier.model.WebViewOptions;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.webview.plus.UmbrellaWebViewActivity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.medchart.office.FileDisplayActivity;
import com.welveza.utils.RxUtils;
import com.obleren.base.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * 新建病程时候的表单列表
 */
public class EditNoteAttachmentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row view types; TYPE_IMAGE is also the default branch in onCreateViewHolder, so any other
     * type gets an image row.
     */
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_FOOTER = 2;
    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_FORM = 3;

    /**
     * Width in pixels of each of the three image cells, fixed at construction from the window
     * width.
     */
    private final int imageSize;

    /**
     * Images come first and forms last; formCount gives the split, so the list order must match
     * it.
     */
    private List<MedicalRecord_Affix> dataSource = new ArrayList<>();
    private View footView;
    private Context context;
    private String noteId;
    private String medicalRecordId;

    private int formCount;
    /**
     * Adapter position of the first form row, equal to the image rows plus the header; it is
     * recomputed on every getItemCount call.
     */
    private int firstFormIndex;

    private View headerView;

    public EditNoteAttachmentListAdapter(Context context, int windowWidth, String noteId,
                                         String medicalRecordId) {
        this.context = context;
        this.noteId = noteId;
        this.medicalRecordId = medicalRecordId;

        int margin12 = ScreenUtil.dip2px(context, 12);

        // Example: a 1080 px window at a density where 12 dp is 36 px gives (1080 - 72) / 3 = 336
        // px per cell.
        imageSize = (windowWidth - 2 * margin12) / 3;
    }

    /**
     * The list is kept as passed, and formSize must count its trailing form entries; a full
     * refresh follows because row counts and types may all change.
     */
    public void setDataSource(List<MedicalRecord_Affix> dataSource, int formSize) {
        this.dataSource = dataSource;
        this.formCount = formSize;
        notifyDataSetChanged();
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        notifyItemChanged(0);
    }

    public void setFootView(View footView) {
        this.footView = footView;
        notifyItemChanged(getItemCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case TYPE_HEADER:
                return new EmptyViewHolder(headerView);
            case TYPE_FOOTER:
                return new EmptyViewHolder(footView);
            // The inflate call passes the parent, so the layout params are RecyclerView params and
            // the cast holds; the margins give 12 dp on each side and 10 dp below.
            case TYPE_FORM:
                view = LayoutInflater.from(context).inflate(R.layout.form_in_browse, parent, false);
                RecyclerView.LayoutParams layoutParams =
                        (RecyclerView.LayoutParams) view.getLayoutParams();
                int padding = ScreenUtil.dip2px(context, 12);
                layoutParams.setMargins(padding, 0, padding, ScreenUtil.dip2px(context, 10));
                viewHolder = new EditCourseFormAttachmentHolder(view);

                break;
            default:
                view = LayoutInflater.from(context).inflate(R.layout.edit_course_attachment_row, parent, false);
                viewHolder = new EditCourseImageAttachmentHolder(view, imageSize);

                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer views are bound by whoever supplied them, so nothing is set here. Each
        // getItemViewType call also runs getItemCount, which refreshes firstFormIndex before
        // bindFormHolder reads it.
        if (getItemViewType(position) == TYPE_HEADER || getItemViewType(position) == TYPE_FOOTER) {
            return;
        }
        if (getItemViewType(position) == TYPE_IMAGE) {
            bindImageHolder((EditCourseImageAttachmentHolder) holder, position);
        } else if (getItemViewType(position) == TYPE_FORM) {
            bindFormHolder((EditCourseFormAttachmentHolder) holder, position);
        }
    }

    private void bindFormHolder(EditCourseFormAttachmentHolder holder, int position) {
        // Converts the row position to a list index, so rows from firstFormIndex onward map to the
        // entries after the images. Example: with 6 entries, 2 forms, a header and a footer,
        // firstFormIndex is 3. Row 3 then gives 6 - 2 + 3 - 3 = 4, and row 4 gives 5.
        position = dataSource.size() - formCount + position - firstFormIndex;
        final MedicalRecord_Affix affix = dataSource.get(position);
        if (affix == null) {
            return;
        }

        holder.formTitle.setText(affix.getFiletitle());
        //设置图片样式
        if ("pdf".equals(affix.getFiletype())) {
            holder.formImage.setImageResource(R.drawable.icon_pdf);
        } else if ("word".equals(affix.getFiletype())) {
            holder.formImage.setImageResource(R.drawable.icon_word);
        } else if ("txt".equals(affix.getFiletype())) {
            holder.formImage.setImageResource(R.drawable.icon_txt);
        } else if ("excel".equals(affix.getFiletype())) {
            holder.formImage.setImageResource(R.drawable.icon_excel);
        }

        // Each exit path reports the click to the analytics helper once before returning.
        holder.itemView.setOnClickListener(v -> {
            // Document types open in the file viewer before the network check, so they open even
            // offline.
            if (isOfficeAffix(affix)) {
                FileDisplayActivity.show(context, affix);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // Every other attachment is loaded from the web, so without a connection only a toast
            // is shown.
            if (!NetworkUtils.isNetworkConnected()) {
                ToastWrapper.showText(R.string.check_net_toast_failed);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            // Gold forms need an edit URL from the server first. The request runs inside an
            // Observable scheduled through RxUtils, and the page opens only when the reply
            // contains an obj object with editUrl.
            if (affix.isGoldForm()) {
                ProgressDialogWrapper.showLoading(context);
                Observable.create((Observable.OnSubscribe<String>) subscriber -> {
                    String editInfoUrl = HttpServese.getFormEditInfo(affix.getFilepath());
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(editInfoUrl);
                        subscriber.onCompleted();
                    }
                }).compose(RxUtils.applySchedulers())
                        .subscribe(s -> {
                            try {
                                // The dialog is closed before parsing, so it also closes when the
                                // reply lacks obj; parse errors are only printed and nothing
                                // opens.
                                ProgressDialogWrapper.dismissLoading();
                                if (s.contains("obj")) {
                                    JSONObject jsonObject = JSONObject.parseObject(s);
                                    jsonObject = jsonObject.getJSONObject("obj");
                                    String editUrl = jsonObject.getString("editUrl");
                                    goFormWebViewActivity(editUrl, affix);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
            } else {
                String filepath = affix.getFilepath();
                // Paths on the uformfe service go to UmbrellaWebViewActivity unchanged, without
                // the query parameters added below.
                if (filepath.contains("uformfe") || filepath.contains("qa-uformfe")) {
                    UmbrellaWebViewActivity.start(context, filepath, 2);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                // The query string starts with '?', so filepath is used as a URL with no query of
                // its own. It adds submitter type 2, the current user id and the record id.
                String loadUrl = affix.getFilepath() + "?submitPersonType=2&submitPersonID="
                        + UserSystemUtil.getCurrentUserId() + "&medicalRecordUID=" + medicalRecordId;

                goFormWebViewActivity(loadUrl, affix);
            }
            // For gold forms this runs right after subscribing, before the edit URL arrives.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    private boolean isOfficeAffix(MedicalRecord_Affix affix) {
        return "pdf".equals(affix.getFiletype())
                || "word".equals(affix.getFiletype())
                || "txt".equals(affix.getFiletype())
                || "excel".equals(affix.getFiletype());
    }

    /**
     * Opens the form page titled with the attachment title. The bundle passes the record id as
     * uid, the note id as event_uid and the attachment uid, alongside the web view options.
     */
    private void goFormWebViewActivity(String loadUrl, MedicalRecord_Affix affix) {
        Bundle param;
        param = new Bundle();
        param.putString("uid", medicalRecordId);
        param.putString("event_uid", noteId);
        param.putString("affixUid", affix.getUid());
        param.putInt("VIEW_TYPE", 1);
        WebViewOptions options;
        options = new WebViewOptions.Builder().setTitle(affix.getFiletitle())
                .setUrl(loadUrl).enablemenu().enableNavigation().build();
        FormWebViewActivity.openFormInternal(context, options, param);
    }

    private void bindImageHolder(EditCourseImageAttachmentHolder holder, int position) {
        // Turns the adapter position into an image row index by skipping the header row.
        if (headerView != null) {
            position = position - 1;
        }
        // Row r shows entries 3r, 3r+1 and 3r+2 of the image part, and cells past its end are
        // given null instead of an entry. Example: with 4 images, row 1 fills the left cell with
        // entry 3 and passes null to middle and right.
        int validCount = dataSource.size() - formCount;
        if (position * 3 < validCount) {
            holder.left.initData(dataSource.get(position * 3), EditNoteAttachmentListAdapter.class.getSimpleName());
        } else {
            holder.left.initData(null);
            holder.middle.initData(null);
            holder.right.initData(null);
            return;
        }
        if (position * 3 + 1 < validCount) {
            holder.middle.initData(dataSource.get(position * 3 + 1), EditNoteAttachmentListAdapter.class.getSimpleName());
        } else {
            holder.middle.initData(null);
            holder.right.initData(null);
            return;
        }
        if (position * 3 + 2 < validCount) {
            holder.right.initData(dataSource.get(position * 3 + 2), EditNoteAttachmentListAdapter.class.getSimpleName());
        } else {
            holder.right.initData(null);
        }
    }

    @Override
    public int getItemCount() {
        // Image rows round up: 4 images give 4 / 3 = 1 full row plus 1 for the remainder, so 2
        // rows.
        int validSize = dataSource.size() - formCount;
        int imageCount = validSize / 3;
        if (validSize % 3 != 0) {
            imageCount++;
        }
        if (headerView != null) {
            imageCount++;
        }
        // Cached here for bindFormHolder; the footer is counted after this, so it does not shift
        // the form rows.
        firstFormIndex = imageCount;
        if (footView != null) {
            imageCount++;
        }

        // Total rows: header, image rows, footer and one row per form.
        return imageCount + formCount;
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in this order, so header and footer take precedence over the form range.
        // Example: 6 entries with 2 forms, a header and a footer give 6 rows. Row 0 is the header
        // and row 5 the footer. Rows 3 and 4 are forms, since the range starts at 6 - 2 - 1 = 3,
        // and rows 1 and 2 are images.
        if (headerView != null && position == 0) {
            return TYPE_HEADER;
        } else if (footView != null && position == getItemCount() - 1) {
            return TYPE_FOOTER;
        } else if (position >= getItemCount() - formCount - 1) {
            return TYPE_FORM;
        } else {
            return TYPE_IMAGE;
        }
    }

    /**
     * Wraps a caller-supplied header or footer view, with nothing to bind.
     */
    private static class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class EditCourseImageAttachmentHolder extends RecyclerView.ViewHolder {

        public final AttachmentView left;
        public final AttachmentView middle;
        public final AttachmentView right;

        public EditCourseImageAttachmentHolder(View view, int size) {
            super(view);
            left = (AttachmentView) view.findViewById(R.id.attachment_left);
            middle = (AttachmentView) view.findViewById(R.id.attachment_middle);
            right = (AttachmentView) view.findViewById(R.id.attachment_right);

            setViewSize(size);
        }

        private void setViewSize(int size) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            // Cells are 4:3 and the division comes first, so a 336 px cell gets 84 * 3 = 252 px.
            int height = size / 4 * 3;
            lp.height = height;

            left.setImageSize(size, height);
            middle.setImageSize(size, height);
            right.setImageSize(size, height);
        }
    }

    private static class EditCourseFormAttachmentHolder extends RecyclerView.ViewHolder {

        public final TextView formTitle;
        public final ImageView formImage;

        public EditCourseFormAttachmentHolder(View view) {
            super(view);
            formTitle = (TextView) view.findViewById(R.id.attachment_form_name);
            formImage = (ImageView) view.findViewById(R.id.image_attachment_file);
        }
    }
}
