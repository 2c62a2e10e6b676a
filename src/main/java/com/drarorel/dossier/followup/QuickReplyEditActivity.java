/*
 * Creates or edits one quick reply passed in as a Parcelable extra, saves it to the server and
 * closes on success. Saving first checks the network, the content length limit and emoji in
 * content or title; blank content shows a reminder dialog instead of saving. A new reply gets a
 * generated uid, creation time, current user id and status 1 and is sent with the save type, while
 * an existing one is sent with the update type. Both serialize the whole item to JSON under a
 * single map key. Nothing is returned to the caller, which reloads its list when it resumes. A
 * speech recognizer dialog, created once and then reused, inserts recognized text at the cursor.
 */
package com.drarorel.dossier.followup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import cn.gardario.basic.USCRecognizerDialog;
import cn.gardario.basic.USCRecognizerDialogListener;
import cn.gardario.common.USCError;

import com.alibaba.fastjson.JSON;
import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.followup.domain.QuickReplyItem;
import com.drarorel.dossier.http.MedChartDefaultErrorHandler;
import com.drarorel.dossier.http.MedChartHttpClient;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.util.Util;
import com.drarorel.dossier.views.TopBarView;
import com.drarorel.dossier.views.floatinglabeledittext.FloatingLabelEditText;
import com.drarorel.dossier.xinshulinutil.ConstantData;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.obleren.base.utils.ScreenUtil;

import java.util.HashMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 快速回复【新建/编辑】
 */
public class QuickReplyEditActivity extends BaseActivity
{
    /**
     * Intent extra key: true when editing an existing reply, false when adding one.
     */
    public static final String SPEEDY_REPLY_IS_EDIT = "ReplyEdit";
    public static final String SPEEDY_REPLY_ITEM = "SpeedyReply";
    private boolean isEdit;
    private QuickReplyItem quickReply;
    private TopBarView topBarView;
    private FloatingLabelEditText replyContent;
    private EditText replyTitle;
    /**
     * Created lazily on first use and kept for later recognitions.
     */
    private USCRecognizerDialog recognizer;
    private ImageView voice;
    private Context context;
    
    public static void go(Context context, boolean isEdit, QuickReplyItem quickReply)
    {
        Intent intent = new Intent(context, QuickReplyEditActivity.class);
        intent.putExtra(SPEEDY_REPLY_IS_EDIT, isEdit);
        intent.putExtra(SPEEDY_REPLY_ITEM, quickReply);
        intent.putExtra("source_page", context.getClass().getSimpleName());
        // Plain start, not for a result: the caller sees changes only through its own reload.
        context.startActivity(intent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_reply_edit);
        context = this;
        initView();
        initData();
        initListener();
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        // Hides the keyboard whenever the screen pauses, including after finish() on a successful
        // save.
        Util.closeKeyboard(context, replyContent);
    }
    
    private void initView()
    {
        initTopBar();
        replyContent = (FloatingLabelEditText) findViewById(R.id.speedy_reply_edit_content);
        replyContent.setSingleLine(false);
        replyContent.setLineSpacingExtra(ScreenUtil.dip2px(context, 4.0F));
        replyTitle = (EditText) findViewById(R.id.speedy_reply_edit_title);
        voice = (ImageView) findViewById(R.id.speedy_reply_edit_voice_content);
        
    }
    
    private void initTopBar()
    {
        topBarView = (TopBarView) findViewById(R.id.speedy_reply_edit_top_bar);
        topBarView.setLeftIConInvisible(false, context);
        topBarView.setRightText(getString(R.string.common_save));
        topBarView.setLeftText(getString(R.string.back_cancel));
    }
    
    private void initData()
    {
        Intent intent = getIntent();
        quickReply = intent.getParcelableExtra(SPEEDY_REPLY_ITEM);
        // Without an item there is nothing to fill in or save, so the screen closes after a toast.
        if (null == quickReply)
        {
            showToast(getString(R.string.page_initialization));
            finish();
            return;
        }
        
        String content = quickReply.getContent();
        String title = quickReply.getTitle();
        // A missing flag defaults to adding.
        isEdit = intent.getBooleanExtra(SPEEDY_REPLY_IS_EDIT, false);
        // Fields are prefilled only when the item has content or a title, so a new item from the
        // list header opens empty.
        if (StringUtils.isNotBlank(content) || StringUtils.isNotBlank(title))
        {
            replyContent.setInputWidgetText(content);
            replyTitle.setText(title);
        }
        if (isEdit)
        {
            topBarView.setTitle(getString(R.string.followup_speedy_reply_edit_reply));
        }
        else
        {
            topBarView.setTitle(getString(R.string.followup_speedy_reply_add_reply));
        }
    }
    
    private void initListener()
    {
        topBarView.setOnTopBarClickListener(new TopBarView.TopBarClickListener()
        {
            @Override
            public void rightClick()
            {
                // Checked first, so no validation message appears while offline.
                if (NetworkUtils.noNetworkConnection())
                {
                    ToastWrapper.showText(R.string.tipinfo_network_notfound);
                    return;
                }
                
                String fastReply = replyContent.getInputWidgetText().toString();
                String title = replyTitle.getText().toString();
                // Only the content length is limited; the title is not checked here.
                if (fastReply.length() > ConstantData.FOLLOWUP_CHAT_LENGTH_LIMIT)
                {
                    ToastWrapper.showText(String.format(getString(R.string.msg_info_length_limit),
                            ConstantData.FOLLOWUP_CHAT_LENGTH_LIMIT));
                    return;
                }
                
                // 表情校验
                if (StringUtils.containsEmoji(fastReply) || StringUtils.containsEmoji(title))
                {
                    ToastWrapper.showText(R.string.followup_quick_reply_emoji_hint);
                    return;
                }
                
                // Blank content blocks saving; a blank title is allowed, and the list then shows
                // the content in its place.
                if (StringUtils.isBlank(fastReply))
                {
                    showReminderDialog();
                }
                else
                {
                    // The passed item is changed in place and then sent as a whole.
                    quickReply.setContent(fastReply);
                    quickReply.setTitle(title);
                    if (isEdit)
                    {
                        // The type string picks the server action: update for an existing reply,
                        // save for a new one.
                        updateQuickReply(quickReply, "updateFastReply");
                    }
                    else
                    {
                        // Fields a new record is given here; an edit keeps the values the item
                        // already carries.
                        quickReply.setUid(SystemUtils.generateUUID());
                        quickReply.setCreateTime(TimeUtil.getCurrentFullTime());
                        quickReply.setUserId(UserSystemUtil.getCurrentUserId());
                        quickReply.setStatus(1);
                        updateQuickReply(quickReply, "saveFastReply");
                    }
                }
            }
            
            @Override
            public void leftClick()
            {
                finish();
            }
        });
        
        voice.setOnClickListener(v ->
        {
            // Tapping the voice icon only shows the recognizer error message.
            ToastWrapper.showText(getString(R.string.gardario_error));
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        
        replyContent.setOnClickListener(v ->
        {
            // Moves focus and the cursor to the end of the content, then asks for the soft
            // keyboard both directly and by toggling it.
            replyContent.requestFocus();
            Editable editable = replyContent.getInputWidgetText();
            Selection.setSelection(editable, editable.length());
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(replyContent, InputMethodManager.SHOW_FORCED);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }
    
    /**
     * 语音识别
     */
    private void startAudioConvert()
    {
        try
        {
            // 参数为appkey
            if (recognizer == null)
            {
                // The key is read from a string resource.
                recognizer = new USCRecognizerDialog(this, getResources().getString(R.string.uscr_api));
                recognizer.setListener(new USCRecognizerDialogListener()
                {
                    @Override
                    public void onResult(String result, boolean isLast)
                    {
                        int cursor = replyContent.getSelectionStart();
                        // 光标在正文内容中间时在光标处插入文字，否则追加到末尾
                        if (cursor < 0 || cursor >= replyContent.length())
                        {
                            replyContent.append(result);
                        }
                        else
                        {
                            replyContent.getInputWidgetText().insert(cursor, result);
                        }
                    }
                    
                    @Override
                    public void onEnd(USCError error)
                    {
                        
                    }
                });
            }
            // These settings are applied before each show, whether the recognizer was just created
            // or reused.
            recognizer.setSampleRate(16000);
            // 语音类型输入
            recognizer.setEngine("medical");
            // 显示语音识别对话框
            recognizer.show();
            // VAD超时检测，参数分别是VAD前后端点
            recognizer.setVADTimeout(3000, 3000);
        }
        catch (Exception e)
        {
            // Any exception while creating, configuring or showing the recognizer ends in an error
            // toast.
            ToastWrapper.showText(getString(R.string.gardario_error));
            e.printStackTrace();
        }
    }
    
    private void updateQuickReply(QuickReplyItem quickReply, String type)
    {
        ProgressDialogWrapper.showLoading(this);
        // The whole item is serialized, including its id and order number.
        String json = JSON.toJSONString(quickReply);
        // Unlike the list and delete calls, no response operator is lifted here, so the raw
        // result's error code is checked below.
        addSubscription(MedChartHttpClient
                .getServiceInstance().updateQuickReply(type, getUpdateQuickReplyBody(json))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(result ->
                {
                    ProgressDialogWrapper.dismissLoading();
                    String errorCode = result.getErrorCode();
                    // Error code "0" closes the editor; any other code shows the server's reason
                    // in a dialog and keeps the editor open.
                    if (errorCode.equals("0"))
                    {
                        finish();
                    }
                    else
                    {
                        showRepeatDialog(result.getReason());
                    }
                }, new MedChartDefaultErrorHandler()));
    }
    
    private HashMap<String, String> getUpdateQuickReplyBody(String json)
    {
        HashMap<String, String> jsonMap = new HashMap<>();
        // The body is a one-entry map whose only value is the item's JSON.
        jsonMap.put("json", json);
        return jsonMap;
        
    }
    
    private void showRepeatDialog(String reason)
    {
        // Dialog showing the server's reason text with a confirm button.
        DialogUtil.showCommonDialog(context, getString(R.string.more_notice_titile),
                reason, "", getString(R.string.followup_confirm), null);
    }
    
    private void showReminderDialog()
    {
        // Shown when saving is blocked by blank content.
        DialogUtil.showCommonDialog(context, getString(R.string.more_notice_titile),
                getString(R.string.followup_speedy_reply_dialog_content), "",
                getString(R.string.followup_confirm), null);
    }
}
