/*
 * Shows an image file in a drawing view, lets the user draw on it, undo strokes and rotate it in
 * 90-degree steps, then saves the result as a new file and updates the matching attachment record.
 * onCreate finds the views, attaches listeners, and records the drawing view's size after its
 * first layout. Each onResume loads the file off the main thread, shrinks it to that size, and
 * hands it to ImageCompileView. Saving writes the file and a thumbnail, then SaveImageTask changes
 * the database records in the background. It returns the new and original attachment uids to the
 * caller through the result intent.
 */
package com.drarorel.dossier.medicalrecord.activity.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.dao.EventAttachRDao;
import com.drarorel.dossier.dao.MedicalRecord_AffixDao;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.medicalrecord.usercenter.shareprefer.AppUseStateShareService;
import com.drarorel.dossier.model.CommonDialogCallback;
import com.drarorel.dossier.model.EventAttachR;
import com.drarorel.dossier.model.MedicalRecord_Affix;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.EditImage.ImageCompileView;
import com.drarorel.dossier.util.EditImage.PenSizeView;
import com.drarorel.dossier.util.ImageUtil;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.Util;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.io.File;

/**
 * 描述：图片涂鸦界面
 */
public class EditImageActivity extends BaseActivity
{
    private ImageView paintButton;

    private ImageView revocationButton;

    private ImageView saveImageButton;

    /**
     * Path of the image to edit, read from the IMAGE_PATH extra; showBitmap reloads from this path
     * on each resume.
     */
    private String imagePath;

    private String eventUid;

    private SeekBar penSizeSeekBar;

    private ImageCompileView imageCompileView;

    /**
     * Set by any rotate tap, even one that comes back to the starting angle, so saveImage writes a
     * file when there are no strokes.
     */
    private boolean isRotate = false;

    /**
     * Latest bitmap given to the drawing view, either the loaded image or a rotated copy of it.
     */
    private Bitmap rotateBitmap;

    private PenSizeView penSizeView;

    private ImageView rotateImageButton;

    private Context context;

    private View popupWindowView;

    private LinearLayout paintSizeLayout;

    private String medicalRecordUid;

    private String affixUid;

    private ImageView cancelButton;

    /**
     * The image as loaded, never rotated; each rotation is built from this bitmap, so rotateFlag
     * alone sets the total angle.
     */
    private Bitmap imageResult;

    public static final String AFFIX_UID = "AffixUid";
    public static final String NEW_AFFIX_UID = "NewAffixUid";
    public static final String ORIGINAL_AFFIX_UID = "OriginalAffixUid";
    public static final String EVENT_UID = "EventUid";
    public static final String IMAGE_PATH = "ImagePath";
    public static final String MEDICAL_RECORD_UID = "MedicalRecordUid";
    /**
     * Advanced modulo 4 after each rotate tap, so the value picks the angle the next tap applies,
     * counted from the unrotated image.
     */
    private int rotateFlag; //旋转标志位，0:旋转90度，1:180度，2:270度，3:360度
    /**
     * Guards against repeated save taps; cleared only when saveBitmap returns null, since every
     * other save path finishes the activity.
     */
    private boolean saving;
    /**
     * Static fields are shared by every instance of this activity; screenHeight is the screen
     * height less 96dp, and width and height stay 0 until the drawing view's first layout.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static int width;
    public static int height;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // initData uses this context to measure the screen, so it must be set before the init
        // calls.
        context = this;
        setContentView(R.layout.edit_image_activity);
        initData();
        initView();
        initListener();
        // Looked up after initListener; the listeners only read this field when a user event
        // fires, by which time it is set.
        imageCompileView = (ImageCompileView) findViewById(R.id.showImageCompileView);
        imageCompileView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // Removed on the first call so the size is read once; later layouts do not change
                // width and height.
                imageCompileView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                width = imageCompileView.getWidth();
                height = imageCompileView.getHeight();
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        showBitmap();
    }

    private void initData()
    {
        imagePath = getIntent().getStringExtra(IMAGE_PATH);
        affixUid = getIntent().getStringExtra(AFFIX_UID);
        medicalRecordUid = getIntent().getStringExtra(MEDICAL_RECORD_UID);
        eventUid = getIntent().getStringExtra(EVENT_UID);
        screenWidth = Util.getWidth(context);
        // Screen area left for the image, used to size rotated images.
        screenHeight = Util.getHeight(context) - Util.dip2px(context, 96);
    }

    private void initListener()
    {
        cancelButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                onCloseActivity();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        rotateImageButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (imageResult != null)
                {
                    int width = imageResult.getWidth();
                    int height = imageResult.getHeight();

                    //90度或者270度旋转的时候要缩放
                    float widthScale = width * 1.0f / screenHeight;
                    float heightScale = height * 1.0f / screenWidth;
                    // After a 90 or 270 degree turn the image width lies along the screen height,
                    // so width is compared to screenHeight and height to screenWidth; the larger
                    // ratio wins. Example: a 1080x1920 image on a 1080-wide screen with
                    // screenHeight 1800 gives 0.6 and about 1.78, so totalScale is about 1.78.
                    float totalScale = widthScale > heightScale ? widthScale : heightScale; //取缩放比较大的进行缩放
                    Matrix matrix = new Matrix();
                    isRotate = true;
                    //图片需要缩放的时候
                    if (totalScale > 1.01)
                    {
                        // Scaling is applied only for the 90 and 270 cases, where the sides swap;
                        // in the example, 90 degrees gives 1920x1080, and scaling by about 0.56
                        // gives about 1080x607, which fits the screen width.
                        switch (rotateFlag)
                        {
                            case 0:
                            {
                                matrix.postRotate(90, screenWidth / 2, screenHeight / 2);
                                matrix.postScale(1f / totalScale, 1f / totalScale);
                                break;
                            }
                            case 1:
                                matrix.postRotate(180, screenWidth / 2, screenHeight / 2);
                                break;
                            case 2:
                                matrix.postRotate(270, screenWidth / 2, screenHeight / 2);
                                matrix.postScale(1f / totalScale, 1f / totalScale);
                                break;
                            case 3:
                                matrix.postRotate(360, screenWidth / 2, screenHeight / 2);
                                break;
                        }
                    }
                    else
                    {
                        switch (rotateFlag)
                        {
                            case 0:
                                matrix.postRotate(90, screenWidth / 2, screenHeight / 2);
                                break;
                            case 1:
                                matrix.postRotate(180, screenWidth / 2, screenHeight / 2);
                                break;
                            case 2:
                                matrix.postRotate(270, screenWidth / 2, screenHeight / 2);
                                break;
                            case 3:
                                matrix.postRotate(360, screenWidth / 2, screenHeight / 2);
                                break;
                        }
                    }
                    // Bitmap.createBitmap with a matrix sizes the output to the transformed
                    // bounds, so the rotation pivot does not change the result's dimensions.
                    rotateBitmap = Bitmap.createBitmap(imageResult, 0, 0, width, height, matrix, true);
                    imageCompileView.setMindBitmap(rotateBitmap);
                    // Advanced after the matrix is built, so flag 0 produces the first 90-degree
                    // turn and flag 3 comes back to the original angle.
                    rotateFlag = (rotateFlag + 1) % 4;
                    // totalScale is passed even when no scaling was applied, for example when it
                    // is below 1.01 or the turn is 180 or 360.
                    imageCompileView.rotatePaintImage(totalScale);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        revocationButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                imageCompileView.undo();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        saveImageButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // A save that is already in progress swallows the tap but still reports the click
                // to analytics.
                if (saving)
                {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                saving = true;
                saveImage();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        paintButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                imageCompileView.setPen();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }

        });
        penSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Progress is passed unchanged to both the preview and the drawing view, so pen
                // size ranges from 0 to 80.
                penSizeView.setPaintSize(progress);
                imageCompileView.setSize(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
            }
        });

    }

    private void initView()
    {
        revocationButton = (ImageView) findViewById(R.id.revocation);
        saveImageButton = (ImageView) findViewById(R.id.saveImage);
        paintButton = (ImageView) findViewById(R.id.paintButton);
        rotateImageButton = (ImageView) findViewById(R.id.rotateImage);
        cancelButton = (ImageView) findViewById(R.id.edit_image_cancel_button);
        paintSizeLayout = (LinearLayout) findViewById(R.id.paintSizeLayout);
        penSizeView = (PenSizeView) findViewById(R.id.penSizeIv);
        penSizeSeekBar = (SeekBar) findViewById(R.id.penSizeSb);
        // Runs before initListener attaches the listener, so the starting value of 10 does not
        // reach penSizeView or the drawing view from here.
        penSizeSeekBar.setMax(80);
        penSizeSeekBar.setProgress(10);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            // Back takes the same path as the cancel button, so unsaved edits bring up the warning
            // instead of closing.
            case KeyEvent.KEYCODE_BACK:
                onCloseActivity();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void onCloseActivity()
    {
        // Checks only drawn strokes; a rotation alone closes without a warning.
        if (!imageCompileView.hasEdited())
        {
            finish();
        }
        else
        {
            showWarning();
        }
    }

    /**
     * 告警提示框
     */
    private void showWarning()
    {
        // Only onCancelButtonClick finishes the activity; onOKButtonClick does nothing, so that
        // button just closes the dialog and leaves the editor open.
        DialogUtil.showCommonDialog(context, "", "放弃当前修改？", getString(R.string.common_give_up), "继续修改",
                new CommonDialogCallback()
                {

                    @Override
                    public void onOKButtonClick()
                    {
                    }

                    @Override
                    public void onCancelButtonClick()
                    {
                        finish();
                    }
                });
    }

    private void saveImage()
    {
        // Nothing is written when the image was neither rotated nor drawn on; that branch finishes
        // without setResult, so the caller gets Android's default cancelled result.
        if (isRotate || imageCompileView.hasEdited())
        {
            Bitmap bitmap = imageCompileView.saveBitmap();
            if (bitmap == null)
            {
                ToastWrapper.showText(getString(R.string.common_save_fail));
                saving = false;
                return;
            }
            // The bitmap, the 180x180 thumbnail and the optional album copy are all written on the
            // main thread before the database task starts.
            String imageFileName = ImageUtil.getImageFileName();
            ImageUtil.saveBitmap(imageFileName, bitmap);
            ImageUtil.generateThumbnail(StringUtils.getThumbnailImagePath(imageFileName), imageFileName, 180, 180);
            // Adding to the album depends on a stored user preference.
            if (AppUseStateShareService.getInstance().getSavePhotoAlbum())
            {
                ImageUtil.addBitmapToAlbum(context, imageFileName);
            }
            // The file name goes to the constructor, and doInBackground reads it from there, not
            // from execute arguments.
            new SaveImageTask(imageFileName).execute();
        }
        else
        {
            // An unchanged image counts as a successful save.
            ToastWrapper.showText(getString(R.string.common_save_success));
            this.finish();
        }
    }

    /**
     * 将原有的图片设为纯粹的新增，且与事件有联系
     *
     * @param originMedicalRecordAffix 原先图片对应的附件
     * @param newFilePath              新图片路径
     * @return 设置后的新附件
     */
    private MedicalRecord_Affix changeOriginalAffix2NewAffix(MedicalRecord_Affix originMedicalRecordAffix, String newFilePath)
    {
        // copyAffix keeps the old uid, which is replaced at the end of this method.
        MedicalRecord_Affix newMedicalRecordAffix = copyAffix(originMedicalRecordAffix);
        // Only the first edit in a chain records the original uid; later edits keep the uid of the
        // first attachment. Example: editing A makes B with original A, and editing B makes C,
        // still with original A.
        if (StringUtils.isBlank(originMedicalRecordAffix.getOriginalUid()))
        {
            newMedicalRecordAffix.setOriginalUid(originMedicalRecordAffix.getUid());
        }
        newMedicalRecordAffix.setFilepath(newFilePath);
        // Status and upload codes are set to the values the code uses for an added attachment that
        // is not yet uploaded; edit status 12 is also used for the deleted original.
        newMedicalRecordAffix.setStatus("1");
        newMedicalRecordAffix.setUploadstatus("0");
        newMedicalRecordAffix.setAttachmentuploadstatus("0");
        newMedicalRecordAffix.setEditstatus("12");
        newMedicalRecordAffix.setUid(SystemUtils.generateUUID());
        return newMedicalRecordAffix;
    }

    /**
     * 把新附件与事件进行联系
     *
     * @param newMedicalRecordAffix 新附件
     */
    private void insertNewEventAttachR(MedicalRecord_Affix newMedicalRecordAffix)
    {
        EventAttachR eventAttachR = new EventAttachR();
        eventAttachR.setMedicalrecorduid(medicalRecordUid);
        eventAttachR.setEventuid(eventUid);
        eventAttachR.setAttachuid(newMedicalRecordAffix.getUid());
        // The link is built from the record and event uids passed to this activity, not from
        // fields of the attachment.
        eventAttachR.setChanged();
        EventAttachRDao.getInstance().insertEventAttachR(eventAttachR);
    }

    /**
     * 把原有图片对应的附件设为删除状态
     *
     * @param originMedicalRecordAffix 原有图片对应的附件
     */
    private void setOriginalAffixDeleted(MedicalRecord_Affix originMedicalRecordAffix)
    {
        // Only status, edit status and upload status change here; the caller then inserts this
        // object as a separate record.
        originMedicalRecordAffix.setStatus("0");
        originMedicalRecordAffix.setEditstatus("12");
        originMedicalRecordAffix.setUploadstatus("0");
    }

    private MedicalRecord_Affix copyAffix(MedicalRecord_Affix oldAffix)
    {
        MedicalRecord_Affix newAffix = new MedicalRecord_Affix();
        newAffix.setTimetag(oldAffix.getTimetag());
        newAffix.setAttachtype(oldAffix.getAttachtype());
        newAffix.setAttachtag(oldAffix.getAttachtag());
        newAffix.setFiledescription(oldAffix.getFiledescription());
        newAffix.setFilesize(oldAffix.getFilesize());
        newAffix.setFilenumorder(oldAffix.getFilenumorder());
        newAffix.setFilepath(oldAffix.getFilepath());
        newAffix.setFiletype(oldAffix.getFiletype());
        newAffix.setEditstatus(oldAffix.getEditstatus());
        newAffix.setResolutionsize(oldAffix.getResolutionsize());
        newAffix.setFiletitle(oldAffix.getFiletitle());
        newAffix.setTimelength(oldAffix.getTimelength());
        newAffix.setCreatetime(oldAffix.getCreatetime());
        // The copy gets the current time as its update time; every other field, uid included,
        // matches the source.
        newAffix.setUpdatetime(TimeUtil.gettimeYMDkkms());
        newAffix.setOcrreason(oldAffix.getOcrreason());
        newAffix.setOcrstatus(oldAffix.getOcrstatus());
        newAffix.setOcrType(oldAffix.getOcrType());
        newAffix.setOcrstatusreadtime(oldAffix.getOcrstatusreadtime());
        newAffix.setStatus(oldAffix.getStatus());
        newAffix.setMedicalrecorduid(oldAffix.getMedicalrecorduid());
        newAffix.setUid(oldAffix.getUid());
        newAffix.setUserid(oldAffix.getUserid());
        newAffix.setAttachmentuploadstatus(oldAffix.getAttachmentuploadstatus());
        newAffix.setUploadstatus(oldAffix.getUploadstatus());
        newAffix.setOriginalUid(oldAffix.getOriginalUid());
        return newAffix;
    }

    private void showBitmap()
    {

        new AsyncTask<Void, Void, Bitmap>()
        {
            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                ProgressDialogWrapper.showLoading(EditImageActivity.this, getString(R.string.common_loading));
            }

            @Override
            protected Bitmap doInBackground(Void... params)
            {
                try
                {
                    // A missing file gives null, which onPostExecute treats as a load failure.
                    File file = new File(imagePath);
                    if (file.exists())
                    {
                        Bitmap bitmap = ImageUtil.loadFromSdCard(imagePath);
                        // The image is shrunk only when the drawing view has already been measured
                        // and either side is larger than it.
                        if (needScaleBitmap(bitmap))
                        {
                            return ImageUtil.zoomBitmap(bitmap, width, height);
                        }
                        return bitmap;
                    }
                    return null;
                }
                catch (Throwable e)
                {
                    // Any Throwable, an OutOfMemoryError included, is turned into null, so decode
                    // failures also close the editor.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap result)
            {
                ProgressDialogWrapper.dismissLoading();
                if (result != null)
                {
                    // The loaded bitmap becomes both the rotation source and the shown image, so
                    // any earlier rotation is replaced on each resume.
                    EditImageActivity.this.imageResult = result;
                    EditImageActivity.this.rotateBitmap = result;
                    imageCompileView.setMindBitmap(EditImageActivity.this.rotateBitmap);
                    // Drawing is sized to the loaded bitmap, not to the view.
                    imageCompileView.initPaint(imageResult.getWidth(), imageResult.getHeight());
                }
                else
                {
                    // A failed load closes the editor after the toast.
                    ToastWrapper.showText(getString(R.string.load_image_fail));
                    finish();
                }
            }
        }.execute();
    }

    private boolean needScaleBitmap(Bitmap bitmap)
    {
        // A null bitmap returns false, so it passes through unchanged and ends in the load-failure
        // branch. Scaling is needed if either side exceeds the view, once the view has a size.
        return bitmap != null && width > 0 && height > 0
                && (bitmap.getWidth() > width || bitmap.getHeight() > height);
    }

    class SaveImageTask extends AsyncTask<String, Void, String>
    {
        String newImagePath;

        /**
         * Extras are added in doInBackground and read in onPostExecute; AsyncTask makes the
         * background writes visible to onPostExecute.
         */
        Intent intent = new Intent();

        SaveImageTask(String newImagePath)
        {
            this.newImagePath = newImagePath;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            ProgressDialogWrapper.showLoading(EditImageActivity.this, getString(R.string.common_saving));
        }

        @Override
        protected String doInBackground(String... newImagePaths)
        {
            // A missing record ends the task with null, which onPostExecute reports as a save
            // failure.
            MedicalRecord_Affix selAffix = MedicalRecord_AffixDao.getInstance().findMedicalRecord_Affix(affixUid);
            if (selAffix == null)
            {
                return null;
            }
            // In this branch the existing record only gets the new path and time, so the caller
            // gets back the same uid.
            if (selAffix.needToUpload())
            {
                selAffix.setFilepath(newImagePath);
                selAffix.setUpdatetime(TimeUtil.gettimeYMDkkms());
                MedicalRecord_AffixDao.getInstance().updateMedicalRecord_Affix(selAffix, affixUid);
                intent.putExtra(NEW_AFFIX_UID, affixUid);
            }
            else
            {
                // The replacement is copied before setOriginalAffixDeleted changes selAffix, so it
                // keeps the original's fields and not the deleted status.
                MedicalRecord_Affix newAffix = changeOriginalAffix2NewAffix(selAffix, newImagePath);
                MedicalRecord_AffixDao.getInstance().fullUpdateAffix(newAffix, affixUid);
                // The original is then stored again as its own record in the deleted state, next
                // to the replacement passed to fullUpdateAffix under the old uid.
                setOriginalAffixDeleted(selAffix);
                MedicalRecord_AffixDao.getInstance().insertMedicalRecord_Affix(selAffix);
                // Event links for the old uid are changed through delEARStatus before a link for
                // the new uid is added.
                EventAttachRDao.getInstance().delEARStatus(affixUid);
                insertNewEventAttachR(newAffix);
                // The caller gets the replacement's new uid here, and the old uid is added in
                // onPostExecute.
                intent.putExtra(NEW_AFFIX_UID, newAffix.getUid());
            }
            return newImagePath;
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            ProgressDialogWrapper.dismissLoading();
            // A blank result means only that no record was found, because doInBackground otherwise
            // returns the new path.
            if (StringUtils.isBlank(result))
            {
                ToastWrapper.showText(getString(R.string.common_save_fail));
                finish();
            }
            else
            {
                // Both uids are returned so the caller can swap the original attachment for the
                // edited one.
                intent.putExtra(ORIGINAL_AFFIX_UID, affixUid);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }
}
