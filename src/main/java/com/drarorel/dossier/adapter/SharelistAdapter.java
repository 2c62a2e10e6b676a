/*
 * Supplies the rows of a list of shared items, each a JsonShareImageMedicalRecordList taken from
 * the list given to the constructor. getItemViewType sorts every item into one of three row kinds:
 * image shares, medical-record shares, or deleted records (a medical share whose record uid is
 * blank). getView inflates a row or reuses one, keeping its views in a holder stored in the view's
 * tag, and fills it from the item. A tap on the comment-count badge marks the item read, reports
 * its share UID to the callback from setCallback, and opens the details screen. Image rows also
 * start a background image load and open a pager when tapped.
 */
package com.drarorel.dossier.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.share.ShareDetailsActivity;
import com.drarorel.dossier.activity.share.ShareViewPagerActivity;
import com.drarorel.dossier.asynctask.ShareListHttpTask;
import com.drarorel.dossier.model.JsonShareImageMedicalRecordList;
import com.drarorel.dossier.model.MedicalRecord_Diagnose;
import com.drarorel.dossier.model.ShareInfoDetail;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.Util;
import com.blueware.agent.android.instrumentation.AsyncTaskInstrumentation;

import java.util.ArrayList;

/**
 * 朋友圈分享
 * 
 */
public class SharelistAdapter extends BaseAdapter {
    /**
     * These constants are also the values getItemViewType returns, so they must stay within
     * 0..getViewTypeCount()-1, because ListView uses them as indices into its recycled-view pools.
     */
    public static final int TYPE_DELETED = 0;
    public static final int TYPE_MEDICAL = 1;
    public static final int TYPE_IMAGE = 2;
    private static final String TAG = SharelistAdapter.class.getSimpleName();
    /**
     * Held as the same list object the constructor received; getCount and getItem read it
     * directly, so it must not be null.
     */
    private ArrayList<JsonShareImageMedicalRecordList> shareList ;
    private Context context;
    /**
     * Stays null until setCallback is called; the comment-count listener checks for null before
     * using it.
     */
    private OnItemClickCallback callback;

    /**
     * Caches the views of sharelist_item_medical for a recycled row, so binding skips
     * findViewById. Both medical and deleted rows use this holder because both inflate that same
     * layout.
     */
    class MedicalViewHolder {
        private ImageView readFlag;
        private ImageView sharelistIcon;
        private TextView userName;
        private TextView diagnose;
        private TextView updatetime;
        private RelativeLayout medicalInfo;
        private TextView patientInfo;
        private TextView basicInfo;
        private TextView commentCount;
        private ViewGroup rootLayout;
    }

    /**
     * Caches the views of sharelist_item_image; getView stores it in the row's tag and reads it
     * back when the row is reused.
     */
    class ImageViewHolder {
        private TextView commentCount;
        private TextView userName;
        private ImageView imageView;
        private TextView countNumber;
        private ImageView readFlag;
        private TextView updatetime;
        private ViewGroup rootLayout;
    }

    /**
     * The only call in this adapter passes the share UID of the row whose comment count was
     * tapped, after that item's read flag has been set.
     */
    public interface OnItemClickCallback {
        /**
         * 点击时更新阅读状态
         */
        public void deleteShareUid(String shareUid);
    }

    @Override
    public int getCount() {
        return shareList.size();
    }

    @Override
    public JsonShareImageMedicalRecordList getItem(int position) {

        return shareList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an id names whatever item sits at that index at the
        // moment.
        return position;
    }

    public SharelistAdapter(Context context,
            ArrayList<JsonShareImageMedicalRecordList> shareList) {
        this.context = context;
        this.shareList = shareList;
    }

    public void setCallback(OnItemClickCallback callback) {
        this.callback = callback;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType can return (0, 1 and 2).
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        // The share type string is parsed as an int; a non-numeric value throws
        // NumberFormatException, and any other number is returned unchanged. For example "2" gives
        // TYPE_IMAGE, and "1" gives TYPE_MEDICAL unless the record uid is blank.
        type = Integer.parseInt(getItem(position).getShareInfo().getShareType());
        if (type == TYPE_MEDICAL) {
            // A medical share whose record has a blank uid becomes TYPE_DELETED, e.g. type "1"
            // with uid "" returns 0; image shares are not checked this way.
            if (StringUtils.isBlank(getItem(position).getMedicalRecord().getUid())) {
                type = TYPE_DELETED;
            }
        }
        return type;
    }

    /**
     * 记录是否为保密记录
     * 
     * @param index
     *            index
     * @return boolean
     */
    private boolean isSavePrivacy(int index) {
        // Calls equals on the value returned by getPrivacyType, so that value must not be null
        // here; only the exact string "2" counts as a match.
        return getItem(index).getMedicalRecord().getPrivacyType().equals("2");
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The type decides which holder class is expected in convertView's tag; ListView only
        // passes back a recycled view of the same type, so the casts below match.
        int type = getItemViewType(position);
        MedicalViewHolder medicalViewHolder;
        ImageViewHolder imageViewHolder;
        final JsonShareImageMedicalRecordList jsonShareImageMedicalRecordList = getItem(position);

        switch (type) {
            case TYPE_IMAGE:
                if (convertView == null) {
                    imageViewHolder = new ImageViewHolder();
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.sharelist_item_image, null);
                    imageViewHolder.readFlag = (ImageView) convertView
                            .findViewById(R.id.sharelist_read_flag);

                    imageViewHolder.userName = (TextView) convertView
                            .findViewById(R.id.sharelist_username);
                    imageViewHolder.imageView = (ImageView) convertView
                            .findViewById(R.id.sharelist_photo);
                    imageViewHolder.countNumber = (TextView) convertView
                            .findViewById(R.id.sharelist_image_counts);
                    imageViewHolder.commentCount = (TextView) convertView
                            .findViewById(R.id.sharelist_comment_count);
                    imageViewHolder.updatetime = (TextView) convertView
                            .findViewById(R.id.sharelist_sharetime);
                    
                    imageViewHolder.rootLayout = (ViewGroup) convertView
                            .findViewById(R.id.sharelist_content_layout);
                    // Storing the holder in the tag is what lets the else branch below recover it
                    // when this view is reused.
                    convertView.setTag(imageViewHolder);
                }
                else {
                    imageViewHolder = (ImageViewHolder) convertView.getTag();
                }

                ArrayList<ShareInfoDetail> shareInfoDetails = jsonShareImageMedicalRecordList
                        .getShareInfoDetails();
                // The friend's numeric user ID is turned into a String by appending "".
                // setImageview reads element 0 of shareInfoDetails, so an image share needs at
                // least one detail entry.
                setImageview(imageViewHolder.imageView, jsonShareImageMedicalRecordList.getFriend()
                        .getUserID()
                        + "", jsonShareImageMedicalRecordList.getShareInfo().getShareUID(),
                        shareInfoDetails);

                imageViewHolder.userName.setText(getUserName(jsonShareImageMedicalRecordList));

                // The label is the image count wrapped in fixed text; a count of 3 gives "共3张图片".
                imageViewHolder.countNumber.setText("共"
                        + jsonShareImageMedicalRecordList.getShareInfo()
                                .getImageCount()
                        + "张图片");

                if (jsonShareImageMedicalRecordList.getShareInfo() != null) {
                    imageViewHolder.updatetime.setText(Util.getShortTime(
                            jsonShareImageMedicalRecordList.getShareInfo()
                            .getServerUpdateTime()));
                }

                String cmtCount = jsonShareImageMedicalRecordList.getShareInfo().getCommentCount();

                // The badge shows only when the count is non-blank and not the literal "0" ("5"
                // shows, "0" or blank hides). Both branches set visibility because a recycled row
                // would otherwise keep the previous item's badge.
                if (StringUtils.isNotBlank(cmtCount) && !cmtCount.equals("0")) {
                    imageViewHolder.commentCount.setVisibility(View.VISIBLE);
                    imageViewHolder.commentCount.setText(jsonShareImageMedicalRecordList
                            .getShareInfo().getCommentCount());
                    // Image rows pass false, so the details screen gets no privacy type. The
                    // listener keeps the position and reads the item again when clicked.
                    imageViewHolder.commentCount.setOnClickListener(getCommentCountListener(position, false));
                }
                else {
                    imageViewHolder.commentCount.setVisibility(View.GONE);
                }
                // INVISIBLE keeps the flag's space in the layout, while GONE, used for the badge,
                // removes it entirely.
                if (shouldShowTip(jsonShareImageMedicalRecordList)) {
                    imageViewHolder.readFlag.setVisibility(View.VISIBLE);
                }
                else {
                    imageViewHolder.readFlag.setVisibility(View.INVISIBLE);
                }
                break;
            case TYPE_MEDICAL:

                if (convertView == null) {
                    medicalViewHolder = new MedicalViewHolder();
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.sharelist_item_medical, null);

                    medicalViewHolder.readFlag = (ImageView) convertView
                            .findViewById(R.id.sharelist_read_flag);
                    medicalViewHolder.userName = (TextView) convertView
                            .findViewById(R.id.sharelist_username);
                    medicalViewHolder.diagnose = (TextView) convertView
                            .findViewById(R.id.sharelist_diagnose);
                    medicalViewHolder.sharelistIcon = (ImageView) convertView
                            .findViewById(R.id.sharelist_icon);
                    medicalViewHolder.updatetime = (TextView) convertView
                            .findViewById(R.id.sharelist_sharetime);
                    medicalViewHolder.commentCount = (TextView) convertView
                            .findViewById(R.id.sharelist_comment_count);
                    medicalViewHolder.medicalInfo = (RelativeLayout) convertView
                            .findViewById(R.id.sharelist_medicalinfo);
                    medicalViewHolder.patientInfo = (TextView) convertView
                            .findViewById(R.id.sharelist_patient_info);
                    medicalViewHolder.basicInfo = (TextView) convertView
                            .findViewById(R.id.sharelist_basic_info);
                    medicalViewHolder.rootLayout = (ViewGroup) convertView
                            .findViewById(R.id.sharelist_content_layout);
                    
                    convertView.setTag(medicalViewHolder);
                }
                else {
                    medicalViewHolder = (MedicalViewHolder) convertView.getTag();
                }

                medicalViewHolder.userName.setText(getUserName(jsonShareImageMedicalRecordList));

                // Only the first diagnose is shown in the row; getDiagnoses joins all of them for
                // the details screen.
                if (jsonShareImageMedicalRecordList.getMedicalRecord_Diagnoses().size() > 0) {
                    medicalViewHolder.diagnose.setText(jsonShareImageMedicalRecordList
                            .getMedicalRecord_Diagnoses().get(0).getDiagnose());
                }
                else {
                    medicalViewHolder.diagnose.setText("诊断无");
                }
                String commentCount = jsonShareImageMedicalRecordList.getShareInfo().getCommentCount();

                if (StringUtils.isNotBlank(commentCount) && !commentCount.equals("0")) {
                    medicalViewHolder.commentCount.setVisibility(View.VISIBLE);
                    medicalViewHolder.commentCount.setText(jsonShareImageMedicalRecordList
                            .getShareInfo().getCommentCount());
                    // Medical rows pass true, so the record's privacy type travels to the details
                    // screen.
                    medicalViewHolder.commentCount.setOnClickListener(getCommentCountListener(position, true));
                }
                else {
                    medicalViewHolder.commentCount.setVisibility(View.GONE);
                }

                // Unlike the image branch, the share info is used here with no null check, so
                // medical items must carry one.
                medicalViewHolder.updatetime.setText(Util.getShortTime(jsonShareImageMedicalRecordList
                        .getShareInfo().getServerUpdateTime()));
                String patientGender = jsonShareImageMedicalRecordList.getMedicalRecord()
                        .getGender();
                String patientAge = jsonShareImageMedicalRecordList.getMedicalRecord().getAge();
                // A non-blank age gets its unit appended and then a trailing space, e.g. "35" with
                // unit "岁" becomes "35岁 ". A null age becomes "", and a blank but non-null age
                // stays as it is, so the join below never contains "null" for age or gender.
                if (StringUtils.isNotBlank(patientAge)) {
                    patientAge += jsonShareImageMedicalRecordList.getMedicalRecord().getAgeunit();
                }
                if (StringUtils.isNotBlank(patientAge)) {
                    patientAge += " ";
                } else if (patientAge == null) {
                    patientAge = "";
                }
                // Gender follows the same rule: a non-blank value gets a trailing space, and null
                // turns into "".
                if (StringUtils.isNotBlank(patientGender)) {
                    patientGender += " ";
                } else if (patientGender == null) {
                    patientGender = "";
                }

                // The encounter time text is followed directly by the fixed suffix 就诊.
                String encounterTime = jsonShareImageMedicalRecordList.getMedicalRecord()
                        .getEncounterTime() + "就诊";

                String patientInfo = null;
                // 保密病历需要显示姓名
                if (isSavePrivacy(position)) {
                    String patientName = jsonShareImageMedicalRecordList
                            .getMedicalRecord().getPatientName();
                    if (StringUtils.isNotBlank(patientName)) {
                        patientName += " ";
                    } else if (patientName == null) {
                        patientName = "";
                    }
                    // Order is name, gender, age, then encounter text; each non-blank piece
                    // already ends with its separating space. For example, name N, gender 男 and
                    // age 35岁 give "N 男 35岁 " followed by the encounter text.
                    patientInfo = patientName + patientGender + patientAge + encounterTime;
                }
                else
                {
                    // 匿名显示，隐藏姓名
                    patientInfo = patientGender + patientAge + encounterTime;
                }
       
                medicalViewHolder.patientInfo.setText(patientInfo);
                medicalViewHolder.basicInfo.setText(jsonShareImageMedicalRecordList
                        .getMedicalRecord().getBasicInformation());
                if (shouldShowTip(jsonShareImageMedicalRecordList)) {
                    medicalViewHolder.readFlag.setVisibility(View.VISIBLE);
                }
                else {
                    medicalViewHolder.readFlag.setVisibility(View.INVISIBLE);
                }
                break;
            case TYPE_DELETED:

                // Deleted rows reuse the medical layout and holder but have their own view type. A
                // row grayed and trimmed below is therefore only recycled for another deleted row;
                // the medical branch never restores the color, icon or medicalInfo visibility
                // changed here.
                if (convertView == null) {
                    medicalViewHolder = new MedicalViewHolder();
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.sharelist_item_medical, null);

                    medicalViewHolder.readFlag = (ImageView) convertView
                            .findViewById(R.id.sharelist_read_flag);
                    medicalViewHolder.userName = (TextView) convertView
                            .findViewById(R.id.sharelist_username);
                    medicalViewHolder.diagnose = (TextView) convertView
                            .findViewById(R.id.sharelist_diagnose);
                    medicalViewHolder.sharelistIcon = (ImageView) convertView
                            .findViewById(R.id.sharelist_icon);
                    medicalViewHolder.updatetime = (TextView) convertView
                            .findViewById(R.id.sharelist_sharetime);
                    medicalViewHolder.commentCount = (TextView) convertView
                            .findViewById(R.id.sharelist_comment_count);
                    medicalViewHolder.medicalInfo = (RelativeLayout) convertView
                            .findViewById(R.id.sharelist_medicalinfo);
                    medicalViewHolder.patientInfo = (TextView) convertView
                            .findViewById(R.id.sharelist_patient_info);
                    medicalViewHolder.basicInfo = (TextView) convertView
                            .findViewById(R.id.sharelist_basic_info);
                    medicalViewHolder.rootLayout = (ViewGroup) convertView
                            .findViewById(R.id.sharelist_content_layout);

                    convertView.setTag(medicalViewHolder);
                }
                else {
                    medicalViewHolder = (MedicalViewHolder) convertView.getTag();
                }
                String commentCountDeleted = jsonShareImageMedicalRecordList.getShareInfo().getCommentCount();

                if (StringUtils.isNotBlank(commentCountDeleted) && !commentCountDeleted.equals("0")) {
                    medicalViewHolder.commentCount.setVisibility(View.VISIBLE);
                    medicalViewHolder.commentCount.setText(jsonShareImageMedicalRecordList
                            .getShareInfo().getCommentCount());
                    // Deleted rows pass false, so no privacy type is looked up for them.
                    medicalViewHolder.commentCount.setOnClickListener(getCommentCountListener(position, false));
                }
                else {
                    medicalViewHolder.commentCount.setVisibility(View.GONE);
                }
                // The time is cleared, and the name slot shows the record's patient name instead
                // of the friend's name used by the other row types.
                medicalViewHolder.updatetime.setText("");
                medicalViewHolder.userName.setText(jsonShareImageMedicalRecordList
                        .getMedicalRecord().getPatientName());
                medicalViewHolder.sharelistIcon
                        .setImageResource(R.drawable.share_list_icon_delete);

                // The diagnose line is replaced by the deleted-record string resource and drawn in
                // gray.
                medicalViewHolder.diagnose.setText(context.getResources().getString(R.string.record_has_been_deleted));
                medicalViewHolder.diagnose.setTextColor(Color.GRAY);

                // Patient details are hidden, and the read flag stays invisible for deleted rows
                // whatever shouldShowTip would say.
                medicalViewHolder.medicalInfo.setVisibility(View.GONE);
                medicalViewHolder.readFlag.setVisibility(View.INVISIBLE);

                break;

            // A type outside 0..2 binds nothing and returns convertView as it was received.
            default:
                break;
        }
        return convertView;
    }

    private boolean shouldShowTip(final JsonShareImageMedicalRecordList jsonShareImageMedicalRecordList) {
        // The unread tip shows when the share is flagged new or has a news count above zero.
        return jsonShareImageMedicalRecordList.getShareInfo().isNewShare()
                || jsonShareImageMedicalRecordList.getShareInfo().getNewsCount() > 0;
    }

    /**
     * Joins every diagnose with commas and no spaces: ["A","B","C"] gives "A,B,C", a single entry
     * gives itself, and an empty list gives StringUtils.EMPTY_STRING.
     */
    private String getDiagnoses(final JsonShareImageMedicalRecordList jsonShareImageMedicalRecordList) {
        String diagnose;
        ArrayList<MedicalRecord_Diagnose> diagnoseList = jsonShareImageMedicalRecordList
                .getMedicalRecord_Diagnoses();
        if (diagnoseList.isEmpty()) {
            diagnose = StringUtils.EMPTY_STRING;
        }
        else if (diagnoseList.size() == 1) {
            diagnose = diagnoseList.get(0).getDiagnose();
        }
        else {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < diagnoseList.size(); i++) {
                sb.append(diagnoseList.get(i).getDiagnose());
                // The comma is skipped after the last entry, so the result never ends with a
                // separator.
                if (i != diagnoseList.size() - 1) {
                    sb.append(",");
                }
            }
            diagnose = sb.toString();
        }
        return diagnose;
    }
    
    /**
     * 评论数点击：打开分享详情；withPrivacyType 为 true 时附带记录的保密类型
     */
    private View.OnClickListener getCommentCountListener(final int position, final boolean withPrivacyType) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The item is read again by the captured position at click time, not at bind time.
                final JsonShareImageMedicalRecordList jsonShareImageMedicalRecordList = getItem(position);
                // The item is marked read in memory before the callback is told and before the
                // details screen starts.
                jsonShareImageMedicalRecordList.setReadFlag(true);
                if (callback != null) {
                    callback.deleteShareUid(jsonShareImageMedicalRecordList.getShareInfo().getShareUID());
                }
                Intent intent = new Intent(context, ShareDetailsActivity.class);
                // The extras are the fixed marker "item"="end", the comma-joined diagnoses, the
                // share UID and, for medical rows, the privacy type.
                intent.putExtra("item", "end");
                intent.putExtra("diagnoses", getDiagnoses(jsonShareImageMedicalRecordList));
                intent.putExtra("ShareUID", jsonShareImageMedicalRecordList.getShareInfo().getShareUID());
                if (withPrivacyType) {
                    intent.putExtra("privacyType",getItem(position).getMedicalRecord().getPrivacyType());
                }
                context.startActivity(intent);
            }
        };
    }

    private void setImageview(final ImageView imageView, final String userID, final String shareUID,
            final ArrayList<ShareInfoDetail> shareInfoDetails) {

        // The tag holds the first detail's file path and is set before the task starts; the click
        // listener below reads it from the tag at click time. An empty detail list throws
        // IndexOutOfBoundsException here.
        imageView.setTag(shareInfoDetails.get(0).getFilePath());
        // The task gets the context, the "c_" prefix, the number 80, the user ID and the share
        // UID; the ImageView itself is handed over as the execute parameter.
        ShareListHttpTask listImageTask = new ShareListHttpTask(context, "c_",
                80, userID, shareUID);
        Object[] parameters = {imageView};
        // When the task is an AsyncTask it starts through the instrumentation helper with the same
        // parameters; otherwise its own execute is called.
        if(listImageTask instanceof AsyncTask) {
            AsyncTaskInstrumentation.execute((AsyncTask)listImageTask, parameters);
        }
        else {
            listImageTask.execute(parameters);
        }
        // A new listener is set on every bind, replacing the one a recycled row carried for an
        // earlier item.
        imageView.setOnClickListener(new View.OnClickListener() {
            String mUserID = userID;

            public void onClick(View v) {
                // The image cache is cleared before the pager activity starts.
                Util.clearimageCache();

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                intent.setClass(context, ShareViewPagerActivity.class);
                // The details list is put into the bundle as a Serializable, so the
                // ShareInfoDetail entries must be serializable for the intent to be delivered.
                bundle.putString("FilePath", imageView.getTag().toString());
                bundle.putSerializable("shareInfoDetails", shareInfoDetails);
                bundle.putString("UserID", mUserID);
                bundle.putString("ShareUID", shareUID);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Choice order is remark name, then true name, then username; a null or "" value is skipped,
     * e.g. remark "" and true name "X" give "X". The username is returned as it is, even if empty.
     */
    private String getUserName(JsonShareImageMedicalRecordList jsonShareImageMedicalRecordList) {
        String userName;
        if (jsonShareImageMedicalRecordList.getFriend().getRemarkName() != null
                && !jsonShareImageMedicalRecordList.getFriend().getRemarkName().equals("")) {
            userName = jsonShareImageMedicalRecordList.getFriend().getRemarkName();
        }
        else if (jsonShareImageMedicalRecordList.getFriend().getTruename() != null
                && !jsonShareImageMedicalRecordList.getFriend().getTruename().equals("")) {
            userName = jsonShareImageMedicalRecordList.getFriend().getTruename();
        }
        else {
            userName = jsonShareImageMedicalRecordList.getFriend().getUsername();
        }
        return userName;
    }
}
