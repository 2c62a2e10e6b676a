/*
 * Drives the screen for creating or editing one patient note, a timeline entry of a medical
 * record. It reads the note, its attachments and its custom template fields through
 * EditNoteRepository, pushes them into the main, header and footer views, and writes them back on
 * save. Call init before start: init decides whether the note is new by generating an id when none
 * was given. start registers with EventBus, and stop unregisters and shuts down the image worker.
 * Images, audio and video are stored as affix rows plus link rows to the note as soon as they
 * arrive, and isDataChanged records that something changed so saveAndQuit knows whether to write
 * the note, custom fields and record status.
 */
package com.welveza.medchart.patientnote;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.dao.EventAttachRDao;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.dao.MedicalRecord_AffixDao;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.ChartTimeline;
import com.drarorel.dossier.model.EventAttachR;
import com.drarorel.dossier.model.EventBusMessage.EventMessage;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.MedicalRecord_Affix;
import com.drarorel.dossier.model.UserTemplateField;
import com.drarorel.dossier.model.UserTemplateFieldValue;
import com.drarorel.dossier.model.XSLVideo;
import com.drarorel.dossier.util.IOUtils;
import com.drarorel.dossier.util.ImageUtil;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.welveza.medchart.index.MedicalRecordsEventBus;
import com.welveza.medchart.patientnote.customfields.EditNoteCustomField;
import com.welveza.medchart.patientnote.footerview.IEditNoteFooterView;
import com.welveza.medchart.patientnote.headerview.IEditNoteHeaderView;
import com.welveza.mediaX.MediaX;
import com.welveza.mediaX.entity.LocalMedia;
import com.welveza.utils.statistics.MedChartDataAnalyzer;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EditNotePresenter {

    /**
     * Request codes for attachment sources; refreshAttachmentList matches VOICE and VIDEO against
     * the request code it receives.
     */
    public final static int ALBUM = 1;
    public final static int PHOTO = 2;
    public final static int VIDEO = 3;
    public final static int FORM = 4;
    public final static int VOICE = 5;

    private EditNoteMainView view;
    private IEditNoteHeaderView headerView;
    private IEditNoteFooterView footView;

    private String noteId;
    private String medicalRecordId;
    private boolean isFirstVisit;
    private boolean isFollowupSaveContent;

    /**
     * Written from the image worker thread as well as the main thread, hence volatile; saveAndQuit
     * writes nothing unless it is true.
     */
    private volatile boolean isDataChanged;
    /**
     * True only when init got a blank note id and generated a fresh UUID; it picks the create or
     * edit branch in start and the action label sent with tracking events.
     */
    private boolean isCreate;

    private ExecutorService executorService;
    private EditNoteRepository repository;

    /**
     * The header view gets a back reference to this presenter here, before init or start run.
     */
    public EditNotePresenter(EditNoteMainView view, IEditNoteHeaderView headerView, IEditNoteFooterView footView) {
        this.view = view;
        this.headerView = headerView;
        this.footView = footView;
        repository = new EditNoteRepository();
        headerView.setPresenter(this);
    }

    /**
     * Must run before start, which relies on noteId being non-blank and isCreate being set here.
     */
    public void init(String noteId, String medicalRecordId, boolean isFirstVisit, boolean isFollowupSaveContent) {
        this.noteId = noteId;
        this.medicalRecordId = medicalRecordId;
        this.isFirstVisit = isFirstVisit;
        this.isFollowupSaveContent = isFollowupSaveContent;
        initNoteIdIfEmpty();
    }

    public String getNoteId() {
        return noteId;
    }

    public Activity getActivity() {
        return view.getActivity();
    }

    public String getMedicalRecordId() {
        return medicalRecordId;
    }

    /**
     * A new note gets a preset title, visit type and today's date. An existing note gets its
     * stored date, type and content, and these are left unfilled if the note row is missing.
     * Attachments and custom fields are loaded in both cases.
     */
    public void start() {
        // Registration is what lets the onEventMainThread handlers receive messages; stop must be
        // called to balance it.
        EventBus.getDefault().register(this);
        if (isCreate) {
            view.setTitle(XSLApplicationLike.getInstance().getString(R.string.add_chart_timeline));
            // The first-visit or repeat-visit label comes from the isFirstVisit flag passed to
            // init.
            headerView.setCourseType(XSLApplicationLike.getInstance().getString(isFirstVisit ? R.string.first_diagnosis : R.string.repeat_diagnosis));
            footView.setCourseDate(TimeUtil.getTimeYMD());
            headerView.showKeyboard();
        } else {
            view.setTitle(XSLApplicationLike.getInstance().getString(R.string.edit_chart_timeline));
            ChartTimeline chartTimeline = repository.getCourseById(noteId);
            if (chartTimeline != null) {
                footView.setCourseDate(chartTimeline.getItemdate());
                headerView.setCourseType(chartTimeline.getItemtype());
                headerView.setCourseDetails(chartTimeline.getItemcontent());
            }
        }
        updateAttachments();
        showCustomizedFields();
    }

    private void initNoteIdIfEmpty() {
        if (StringUtils.isBlank(noteId)) {
            noteId = SystemUtils.generateUUID();
            isCreate = true;
        }
    }

    /**
     * Builds the custom field rows shown in the header. For a record shared by another user, the
     * values stored for this note are shown as saved. Otherwise the current user's note template
     * fields define the rows, and each row takes its stored value or an empty string when nothing
     * was saved for that field uid.
     */
    private void showCustomizedFields() {
        HashMap<String, Object> fieldKeyValues = repository.getCustomizedFieldKeyValueParis(noteId, medicalRecordId);
        List<EditNoteCustomField> customFieldList = new ArrayList<>();
        if (isCooperationMedicalRecordFromOut()) {
            for (UserTemplateFieldValue userTemplateFieldValue : repository.getChartTimeLineTemplateValues(medicalRecordId, noteId)) {
                customFieldList.add(new EditNoteCustomField(userTemplateFieldValue.getTemplateFieldUid(),
                        userTemplateFieldValue.getTemplateFieldName(), userTemplateFieldValue.getTemplateFieldValue()));
            }
        } else {
            // The current user id must parse as an int here.
            ArrayList<UserTemplateField> fieldList = repository.getChartTimeLineTemplateFields(Integer.parseInt(UserSystemUtil.getCurrentUserId()));
            for (UserTemplateField userTemplateField : fieldList) {
                String value = (fieldKeyValues != null && fieldKeyValues.containsKey(userTemplateField.getTemplateFieldUid())) ?
                        fieldKeyValues.get(userTemplateField.getTemplateFieldUid()).toString() : "";
                customFieldList.add(new EditNoteCustomField(userTemplateField.getTemplateFieldUid(), userTemplateField.getTemplateFieldName(), value));
            }
        }
        headerView.setCustomFields(customFieldList);
    }

    private static final String MEDICAL_RECORD_IS_SHARE = "1";

    /**
     * True only when the record exists, its share flag equals "1" and its owner id differs from
     * the current user; a missing record counts as not shared.
     */
    private boolean isCooperationMedicalRecordFromOut() {
        MedicalRecord medicalRecord = repository.getMedicalRecordById(medicalRecordId);
        if (medicalRecord == null) {
            return false;
        }
        return StringUtils.isNotBlank(medicalRecord.getIsShare()) && medicalRecord.getIsShare().equals(MEDICAL_RECORD_IS_SHARE)
                && !medicalRecord.getUserID().equals(UserSystemUtil.getCurrentUserId());

    }

    /**
     * Shutdown lets already submitted image work finish but rejects any new submission to this
     * pool.
     */
    public void stop() {
        EventBus.getDefault().unregister(this);
        if (executorService != null) {
            executorService.shutdown();
        }
    }

    //获取病程的类别
    public List<String> getAllCourseTypes() {
        return repository.getAllCourseTypes();
    }

    /**
     * Lists non-form attachments first and form-like ones (form, pdf, word, excel, txt) after
     * them. It also passes the form count, so the view knows how many trailing entries are forms.
     * The first list must be mutable because the forms are appended to it.
     */
    public void updateAttachments() {
        List<MedicalRecord_Affix> attachmentList = repository.getAttachmentWithoutForm(noteId, medicalRecordId);
        List<MedicalRecord_Affix> formList = repository.getAllFormAttachments(noteId, medicalRecordId);
        attachmentList.addAll(formList);
        view.showAttachments(attachmentList, formList.size());
    }

    //保存视频附件
    public void saveVideoAttachments(Intent data) {
        // Videos whose file is missing or empty are skipped. Each other video gets a preview
        // image, an affix row with its recorded duration and a link row to this note.
        ArrayList<XSLVideo> videoList = data.getParcelableArrayListExtra("videoList");
        if (videoList != null && videoList.size() > 0) {
            for (XSLVideo xslVideo : videoList) {
                String videoPath = xslVideo.getVideoPath();
                int videoDuration = xslVideo.getRecordTime();
                long videoSize = FileUtils.getFileSize(videoPath);
                if (videoSize <= 0) {
                    continue;//说明生成视频文件失败或者视频有问题
                }
                ImageUtil.creatVideoImage(videoPath);
                String videoAttachmentUid = saveAttachments(videoPath, videoDuration, "vedio");
                saveRelationship(medicalRecordId, noteId, videoAttachmentUid);
            }
        }
    }

    //保存附件关系和相关信息
    public void saveAudioAttachments(Intent data) {
        // Stores one audio affix with its duration, which is 0 when the extra is absent, and links
        // it to the note.
        String paths = data.getStringExtra("audioFilePath");
        int audioTime = data.getIntExtra("audioTime", 0);
        String audioAttachmentUid = saveAttachments(paths, audioTime, "record");
        saveRelationship(medicalRecordId, noteId, audioAttachmentUid);
    }

    /**
     * Runs on a lazily created single-thread pool, so image batches are processed one at a time in
     * arrival order. The loading dialog is dismissed in finally whatever the outcome. On success
     * the note row is created if absent, so the new attachments have a note to belong to. The list
     * refresh is posted to the UI thread because the view must be updated there.
     */
    public void saveImageAttachments(List<LocalMedia> images) {
        ProgressDialogWrapper.showLoading(view.getActivity(), "请稍等，图片保存中...");
        if (executorService == null) {
            executorService = Executors.newFixedThreadPool(1);
        }
        executorService.submit(() -> {
            try {
                boolean saveSuccess = upLoadImages(images);
                if (saveSuccess) {
                    repository.insertChartTimelineIfNotExist(getChartTimeline(getCourseDetails(), getCourseType(), getCourseDate()));
                    isDataChanged = true;
                    // The refresh is only posted while the view and its activity are present.
                    EditNoteMainView temp = view;
                    if (temp != null && temp.getActivity() != null) {
                        view.getActivity().runOnUiThread(() -> updateAttachments());
                    }
                } else {
                    view.showToast("图片保存失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
                view.showToast("图片保存失败");
            } finally {
                ProgressDialogWrapper.dismissLoading();
            }
        });
    }

    /**
     * Walks the list from last to first and returns false at the first image whose file is missing
     * or cannot be copied; images already handled in this call stay saved. Files outside the
     * record directory are first copied to a new image file name, so the path stored for each
     * image points into that directory.
     */
    public boolean upLoadImages(List<LocalMedia> imgs) {
        long currentTime = System.currentTimeMillis();
        for (int i = imgs.size() - 1; i >= 0; i--) {
            LocalMedia localMedia = imgs.get(i);
            String path = localMedia.getPath();
            if (path == null || FileUtils.notExists(path)) {
                return false;
            }

            if (!path.startsWith(IOUtils.getExternalDirForRecord().toString())) {
                path = ImageUtil.getImageFileName();
                if (!com.obleren.base.utils.FileUtils.copyFile(view.getActivity(), localMedia.getUri(), Uri.fromFile(new File(path)))) {
                    return false;
                }
            }

            if (FileUtils.notExists(path)) {
                return false;
            }

            String localPath = path;
            // 生成缩略图
            ImageUtil.generateThumbnail(getThumbnailPath(localPath), localPath, 180, 180);
            // Gives each image a distinct creation time one second apart in list order: with three
            // images at time T, index 2 gets T+2000 ms, index 1 gets T+1000 and index 0 gets T.
            MedicalRecord_Affix affix = getMedicalRecord_Affix(localPath, currentTime + i * 1000);
            setOtherList(affix);
        }

        return true;
    }

    /**
     * Takes the text after the last slash as the file name, so "/x/y/img.jpg" gives the record
     * directory plus "/c_img.jpg".
     */
    private String getThumbnailPath(String localPath) {
        String fileName = localPath.substring(localPath.lastIndexOf("/") + 1, localPath.length());
        return IOUtils.getExternalDirForRecord().toString() + "/c_" + fileName;
    }


    //返回病程列表,并且保存数据
    public void saveAndQuit(String trackSource) {
        String courseDetails = getCourseDetails();
        String courseType = getCourseType();
        String courseDate = getCourseDate();
        if (isDataChanged) {//修改了
            EventBus.getDefault().post(new EventMessage.MedicalRecordDetailEventMessage(61));
            if (repository.getMedicalRecordById(medicalRecordId) == null) {
                MedicalRecord medicalRecord = MedicalRecord.newMedicalRecordWithUid(medicalRecordId);
                repository.insertMedicalRecord(medicalRecord);
            } else {
                repository.updateMedicalRecordEditStatus(medicalRecordId);
            }
            //当前病历，设置病历本地编辑状态
            MedicalRecordDao.getInstance().updateMedicalRecordStatus(medicalRecordId,
                    "1");

            ChartTimeline courseItem = getChartTimeline(courseDetails, courseType, courseDate);
            repository.updatePatientNote(courseItem, noteId);
            boolean saved = repository.saveCustomFields(headerView.getCustomFields(), noteId, medicalRecordId);
            ToastWrapper.showText(saved ? com.obleren.R.string.common_save_success : com.obleren.R.string.common_save_fail);
            trackSaveNote(trackSource);
        }

        if (isFollowupSaveContent) {
            MedicalRecordsEventBus.notifyRecordUpdated(medicalRecordId);
        }
    }

    /**
     * Reports a note_save event carrying the note id, whether the note was created or edited, and
     * the caller's source.
     */
    private void trackSaveNote(String trackSource) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("item_nid", noteId);
        properties.put("action", isCreate ? "新建病程" : "编辑病程");
        properties.put("source", trackSource);
        MedChartDataAnalyzer.trackEvent("note_save", properties);
    }

    private ChartTimeline getChartTimeline(String courseDetails, String itemType, String courseDate) {
        return ChartTimeline.getChart_timeline(noteId, medicalRecordId, courseDetails, itemType, courseDate);
    }

    //保存附加内容
    public String saveAttachments(String paths, int audioTime, String fileType) {
        MedicalRecord_Affix affix = MedicalRecord_Affix.createDefaultMedicalRecord_Affix();
        affix.setFilesize("" + FileUtils.getFileSize(paths));
        affix.setFilepath(paths);
        affix.setFiletype(fileType);
        affix.setTimelength(Long.toString(audioTime));
        affix.setMedicalrecorduid(medicalRecordId);
        affix.setUid(SystemUtils.generateUUID());
        affix.setUserid(repository.findUserId(medicalRecordId));
        affix.setChanged();
        repository.insertMedicalRecordAffix(affix);
        return affix.getUid();
    }

    /**
     * Links one attachment uid to a note uid within a medical record.
     */
    private void saveRelationship(String medicalRecordId, String eventUid, String audioAttachmentUid) {
        EventAttachR eventAttachR = new EventAttachR();
        eventAttachR.setMedicalrecorduid(medicalRecordId);
        eventAttachR.setEventuid(eventUid);
        eventAttachR.setAttachuid(audioAttachmentUid);
        eventAttachR.setChanged();
        repository.insertEventAttachRelationship(eventAttachR);
    }

    /**
     * Only result code -1 with non-null data is handled. Code 188 hands off to the asynchronous
     * image path and returns at once, because that path refreshes the list and sets isDataChanged
     * itself. Voice and video are saved synchronously, and then the note row is created if absent.
     * Any other request code still refreshes the list and marks the note changed.
     */
    public void refreshAttachmentList(int reqCode, int resCode, Intent data) {
        if (resCode != -1) {
            return;
        }
        try {
            if (data == null) {
                return;
            }
            switch (reqCode) {
                case 188:
                    List<LocalMedia> picList = MediaX.obtainMultipleResult(data);
                    saveImageAttachments(picList);
                    return;
                case VOICE:
                    saveAudioAttachments(data);
                    repository.insertChartTimelineIfNotExist(getChartTimeline(getCourseDetails(), getCourseType(), getCourseDate()));
                    break;
                case VIDEO:
                    saveVideoAttachments(data);
                    repository.insertChartTimelineIfNotExist(getChartTimeline(getCourseDetails(), getCourseType(), getCourseDate()));
                    break;
            }
            updateAttachments();
            isDataChanged = true;
        } catch (Exception e) {
            e.printStackTrace();
            updateAttachments();
            isDataChanged = true;
            view.showToast("附件保存失败");
        }
    }

    private String getCourseDate() {
        return footView.getCourseDate();
    }

    private String getCourseType() {
        return headerView.getCourseType();
    }

    private String getCourseDetails() {
        return headerView.getCourseDetails();
    }

    /**
     * Message type 71 marks the note changed; other types are ignored.
     */
    public void onEventMainThread(EventMessage.EditPatientNoteEventMessage event) {
        switch (event.getType()) {
            case 71:
                isDataChanged = true;
                break;
        }
    }

    /**
     * Type 61 reloads attachments; saveAndQuit posts this type.
     */
    public void onEventMainThread(EventMessage.MedicalRecordDetailEventMessage event) {
        switch (event.getType()) {
            case 61:
                updateAttachments();
                break;
        }
    }

    /**
     * Reports a click on the note page with the given description and whether the note is being
     * created or edited.
     */
    void trackAddAttachment(String eventValue) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("page", "病程页");
        properties.put("description", eventValue);
        properties.put("action", isCreate ? "新建病程" : "编辑病程");
        MedChartDataAnalyzer.trackClick(properties);
    }

    /**
     * Builds an image affix for one file. createtime comes from the passed time, updatetime from
     * the file's last modified time, the stored path goes through ImageUtil.localToServerRename
     * and the upload status starts at "0". The id, owner and record are filled in later by
     * setOtherList.
     */
    public MedicalRecord_Affix getMedicalRecord_Affix(String localPath, long currentTime) {
        long createTime = FileUtils.getFileLastModifyTime(localPath);
        MedicalRecord_Affix affix = new MedicalRecord_Affix();
        affix.setTimetag("");
        affix.setAttachtype("");
        affix.setAttachtag("");
        affix.setFiledescription("");
        affix.setFilesize("" + FileUtils.getFileSize(localPath));
        affix.setFilepath(ImageUtil.localToServerRename(localPath));
        affix.setFiletype("image");
        affix.setTimelength("");
        affix.setCreatetime(TimeUtil.getTimeYMDHMS(currentTime));
        affix.setUpdatetime(TimeUtil.getTimeYMDHMS(createTime));
        affix.setUploadstatus("0");
        affix.setOcrType(0);
        affix.setStatus("1");
        return affix;
    }

    /**
     * Completes the affix with a new UUID, the record id and its owner, inserts it, then inserts a
     * link row tying it to this note. It writes through the DAO singletons directly rather than
     * through the repository.
     */
    public void setOtherList(MedicalRecord_Affix affix) {
        affix.setMedicalrecorduid(medicalRecordId);
        affix.setUid(SystemUtils.generateUUID());
        affix.setUserid(repository.findUserId(medicalRecordId));
        affix.setAttachmentuploadstatus("0");
        affix.setUploadstatus("0");
        affix.setChanged();
        MedicalRecord_AffixDao.getInstance().insertMedicalRecord_Affix(affix);

        EventAttachR eventAttachR = new EventAttachR();
        eventAttachR.setMedicalrecorduid(medicalRecordId);
        eventAttachR.setEventuid(noteId);
        eventAttachR.setAttachuid(affix.getUid());
        eventAttachR.setChanged();
        EventAttachRDao.getInstance().insertEventAttachR(eventAttachR);
    }

}
