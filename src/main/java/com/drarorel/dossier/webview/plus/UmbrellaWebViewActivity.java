/*
 * Hosts a web page in an XSL web view engine, wires plugins for images, video, the navigation bar
 * and URL overrides, and loads the URL from the launching intent. When launched with a medical
 * record uid, tapping the title bar's left button saves the page as a "form" attachment of that
 * record. It inserts an attachment row and an event link, creates or updates the timeline entry
 * keyed by event_uid, marks the record changed, posts an event bus message, and returns both uids
 * as the activity result. Plugins are enabled before the URL loads, and the engine is destroyed in
 * onDestroy.
 */
package com.drarorel.dossier.webview.plus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.drarorel.dossier.R;
import com.drarorel.dossier.dao.ChartTimelineDao;
import com.drarorel.dossier.dao.EventAttachRDao;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.dao.MedicalRecord_AffixDao;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.model.ChartTimeline;
import com.drarorel.dossier.model.EventAttachR;
import com.drarorel.dossier.model.EventBusMessage.EventMessage;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.MedicalRecord_Affix;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.webview.MedclipsVideoPlugin;
import com.drarorel.usercenter.UserSystem;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.xslwebview.XSLWebViewEngine;
import com.welveza.xslwebview.XSLWebViewInterface;
import com.welveza.xslwebview.XSLWebViewPlugin;
import com.welveza.xslwebview.plugins.UrlOverridePlugin;
import com.welveza.xslwebview.plugins.XSLImagePlugin;
import com.welveza.xslwebview.plugins.XSLNavigationPlugin;
import com.welveza.xslwebview.view.XSLCoreWebView;
import com.welveza.xslwebview.view.XSLWebView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UmbrellaWebViewActivity extends FragmentActivity {

    TextView titleView;

    private XSLWebViewInterface xslWebViewEngine;
    private String url = "https://qa-websdk.example";

    private String backType = "back";

    private String title = "umbrella 表单";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        xslWebViewEngine = XSLWebViewEngine.create(this);
        // The field ends up holding the engine created here, and the content view, core web view
        // and title view below all come from it.
        XSLWebView xslWebView = (XSLWebView) (xslWebViewEngine = XSLWebViewEngine.create(this)).getXSLWebView();
        XSLCoreWebView webView = (XSLCoreWebView) xslWebViewEngine.getWebView();
        // The text shown here becomes the attachment title when back() saves the form.
        titleView = xslWebView.findViewById(R.id.back_title_title);
      /*
       webeng 初始化
       */
        setContentView(xslWebViewEngine.getXSLWebView());

        // These extras may be null when a start variant without them was used; a blank uid makes
        // back() skip saving.
        url = getIntent().getStringExtra("url");
        uid = getIntent().getStringExtra("uid");
        event_uid = getIntent().getStringExtra("event_uid");

        //init plugin
        initPlugin();
        // Defaults to 1 when the launcher passed no menu type, as the two-argument start does.
        int menuType = getIntent().getIntExtra("menuType", 1);
        ((XSLWebView)xslWebViewEngine.getXSLWebView()).setTitleBarRightTheme(menuType);
        // Feature names are joined by "|" into one string.
        xslWebViewEngine.appendFeatureList("medclips|validate|mobileVideo|mobileVideoRecorder|init");
        // Loaded only after initPlugin has enabled the plugins the page calls into.
        xslWebViewEngine.loadUrl(url);

    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /***
     * 插件初始化
     */
    private void initPlugin() {
        // Plugins are added in the order image, video, navigation, URL override, and the list is
        // handed to the engine in one call.
        List<XSLWebViewPlugin> plist = new ArrayList<>();

        //处理自定义跳转
        UrlOverridePlugin urloverride = new UrlOverridePlugin(xslWebViewEngine) {

            @Override
            public void overrideUrl(String url) {
                Uri uri = Uri.parse(url);
                String host = uri.getHost();
                if ("goLoginPage".equalsIgnoreCase(host)) {
                    // 处理跳转至登录界面
                    UserSystem.goToLoginActivity(UmbrellaWebViewActivity.this);
                }
            }
        };


        //图片插件
        XSLImagePlugin imagePlugin = new XSLImagePlugin(xslWebViewEngine);

        //medclip video 插件
        XSLWebViewPlugin  medclipsVideoPlugin = new MedclipsVideoPlugin(xslWebViewEngine);

        plist.add(imagePlugin);

        plist.add(medclipsVideoPlugin);

        //导航栏插件初始化
        XSLNavigationPlugin Navigplugin = new XSLNavigationPlugin(xslWebViewEngine ) {
            @Override
            public void closeCurrentWebView() {
                UmbrellaWebViewActivity.this.finish();
            }

            @Override
            public void openNewWebView(String url, String absoluteUrl) {

                try {
                    // absoluteUrl carries a JSON object here; only its "url" field is used, and
                    // the new page opens without uid, so it will not save an attachment; malformed
                    // JSON is only logged.
                    JSONObject jsonObject = new JSONObject(absoluteUrl);
                    String url1 = jsonObject.optString("url");
                    UmbrellaWebViewActivity.start(UmbrellaWebViewActivity.this, url1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void setLeftButton(String url, String absoluteUrl) {
                // absoluteUrl is parsed as a JSON object whose optional "click" names a JS
                // function and "imageTag" picks the left icon.
                JsonObject jsonObject = new JsonParser().parse(absoluteUrl).getAsJsonObject();
                final String JSFunctionName = jsonObject.has("click") && !jsonObject.get("click").isJsonNull() ? jsonObject.get("click").getAsString() : null;
                LinearLayout leftLayout = coreWebView.findViewById(R.id.back_title_back);
                leftLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The save and result are done before the page's callback runs; back()
                        // does not finish the activity.
                        UmbrellaWebViewActivity.this.back();
                        if (JSFunctionName != null) {
                            // A missing or JSON-null "click" skips the callback.
                            engine.callJsMethod(JSFunctionName, "");
                        }

                        SensorsDataAutoTrackHelper.trackViewOnClick(view);

                    }
                });
                ImageView mIv = coreWebView.findViewById(R.id.back_title_left_img);
                // Any tag other than "close" or "back", including a missing one, leaves the icon
                // unchanged.
                String imageTag = jsonObject.has("imageTag") && !jsonObject.get("imageTag").isJsonNull() ? jsonObject.get("imageTag").getAsString() : "";
                if (imageTag.equals("close")) {
                    mIv.setImageResource(R.drawable.common_cancel);
                } else if (imageTag.equals("back")) {
                    mIv.setImageResource(R.drawable.common_back_icon);
                }


            }


        };
        plist.add(Navigplugin);
        plist.add(urloverride);
        xslWebViewEngine.enablePlugins(plist);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreate, so the page is told
        // each time it returns to the front.
        xslWebViewEngine.callJsMethod("onResume", "");
    }

    /***
     * 重写back 方法
     */
    @Override
    public void onBackPressed() {
        // backType starts as "back" and is not reassigned in this class, so the system back key
        // walks the web history and finishes only when none is left.
        if (backType.equals("back")) {
            if (xslWebViewEngine.canGoBack()) {
                xslWebViewEngine.goBack();
            } else {
                finish();
            }
        } else if (backType.equals("close")) {
            finish();
        }
    }

    /**
     * Saves only for a non-blank uid, but sets RESULT_OK with both uids in every case, so the
     * caller gets a result even when nothing was saved.
     */
    public void back() {
        if (!StringUtils.isBlank(uid)) {
            this.saveAffixUseOld(url, uid, titleView.getText().toString(), event_uid);
        }
        Intent data = new Intent();
        data.putExtra("uid", uid);
        data.putExtra("event_uid", event_uid);
        setResult(RESULT_OK, data);
    }


    private String uid;
    private String event_uid;

    /**
     * The order matters: the attachment and its event link are written first, then the timeline,
     * then the record is marked changed, and only then is event 63 posted so listeners reload
     * stored data.
     */
    public void saveAffixUseOld(String filePath, String uid, String title, String event_uid) {
        MedicalRecord_Affix attach = getMedicalRecord_Affix(title, filePath, uid);

        insertForm(attach);

        // The timeline entry is looked up by event_uid; if none exists a new one with that uid is
        // inserted instead of updated.
        ChartTimeline timeline = ChartTimelineDao.getInstance().noUserFindChartTimeLine(event_uid);

        if (timeline == null) {
            ChartTimelineDao.getInstance().insertChartTimeline(getChart_Timeline());
        } else {
            timeline.setChangedWithoutItemDate();
            ChartTimelineDao.getInstance().updateChartTimeline(timeline, event_uid);
        }
        // Uses the field uid, which is the same value back() passes in.
        MedicalRecord medicalrecord = MedicalRecordDao.getInstance().findMedicalRecord(this.uid);
        medicalrecord.setChanged();
        MedicalRecordDao.getInstance().update(medicalrecord, this.uid);

        EventBus.getDefault().post(new EventMessage.MedicalRecordDetailEventMessage(63));
    }

    public ChartTimeline getChart_Timeline() {

        ChartTimeline timeline = new ChartTimeline();
        // Using event_uid as the timeline uid lets the next save find and update this entry
        // instead of inserting another.
        timeline.setUid(event_uid);
        timeline.setMedicalrecorduid(uid);
        timeline.setItemcontent("");
        timeline.setItemtag("");
        timeline.setItemtype("");
        timeline.setChanged();

        return timeline;
    }


    private void insertForm(MedicalRecord_Affix attach) {
        MedicalRecord_AffixDao.getInstance().insertMedicalRecord_Affix(attach);
        // The link row ties the new attachment's uid to both the record uid and the event uid.
        EventAttachR eventAttachR = new EventAttachR();
        eventAttachR.setMedicalrecorduid(uid);
        eventAttachR.setEventuid(event_uid);
        eventAttachR.setAttachuid(attach.getUid());
        eventAttachR.setChanged();
        EventAttachRDao.getInstance().insertEventAttachR(eventAttachR);
    }

    /**
     * filedescription stores the passed uid, while medicalrecorduid and userid are taken from the
     * field uid; the attachment gets a fresh UUID, and the two time fields come from separate
     * clock reads.
     */
    private MedicalRecord_Affix getMedicalRecord_Affix(String filetitle, String filepath, String medicalrecorduid) {
        MedicalRecord_Affix attach = new MedicalRecord_Affix();
        attach.setTimetag("");
        attach.setAttachtype("");
        attach.setAttachtag("");
        attach.setFiletype("form");
        attach.setFiletitle(filetitle);
        attach.setFiledescription(medicalrecorduid);
        attach.setFilepath(filepath);
        attach.setCreatetime(TimeUtil.gettimeYMDkkms());
        attach.setUpdatetime(TimeUtil.gettimeYMDkkms());
        attach.setStatus("1");
        attach.setMedicalrecorduid(this.uid);
        attach.setUid(SystemUtils.generateUUID());
        attach.setUserid(MedicalRecordDao.getInstance().findUserId(this.uid));
        attach.setAttachmentuploadstatus("1");
        attach.setUploadstatus("0");
        attach.setEditstatus("12");
        return attach;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public static void start(Context context, String url, int menuType) {
        Intent intent = new Intent(context, UmbrellaWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("menuType", menuType);
        context.startActivity(intent);
    }


    /**
     * Started for a result with request code 4, so the caller gets the uids back through
     * onActivityResult.
     */
    public static void start(Activity activity, int menuType, String url, String uid, String event_uid) {
        Intent intent = new Intent(activity, UmbrellaWebViewActivity.class);
        intent.putExtra("menuType", menuType);
        intent.putExtra("url", url);
        intent.putExtra("uid", uid);
        intent.putExtra("event_uid", event_uid);
        activity.startActivityForResult(intent, 4);
    }

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, UmbrellaWebViewActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The engine is released after the superclass teardown.
        xslWebViewEngine.destroy();
    }
}
