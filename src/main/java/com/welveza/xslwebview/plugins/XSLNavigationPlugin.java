/*
 * Routes navigation-bar calls from page script to native handlers. exec switches on the function
 * name and either acts on the shared engine and coreWebView fields directly or delegates to the
 * methods below, which read params as a JSON object. In the code here, results go back through
 * engine.invokeJsCallback only from goBack and openUrlOnBrowser. The title-bar setters answer
 * nothing; instead they wire click listeners that later call a named page function through
 * engine.callJsMethod. Closing and opening web views are left to subclasses, and action is an
 * empty hook they may override.
 */
package com.welveza.xslwebview.plugins;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.mediaX.tools.StringUtils;
import com.welveza.xslwebview.R;
import com.welveza.xslwebview.XSLWebViewInterface;
import com.welveza.xslwebview.XSLWebViewPlugin;
import com.welveza.xslwebview.beans.TitleRightButton;
import com.welveza.xslwebview.util.Utils;
import com.obleren.base.utils.ScreenUtil;
import com.obleren.base.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 导航条 plugin
 */
public abstract class XSLNavigationPlugin extends XSLWebViewPlugin {

    private static final String NAME = "XSLNavigationPlugin";

    public XSLNavigationPlugin(XSLWebViewInterface xslwvi) {
        super(xslwvi);
    }

    /**
     * 选择需要调用的方法
     *
     * @param callbackId        js 回调
     * @param functionName      方法名称
     * @param params            js 调用 native 的 参数
     */
    @Override
    public void exec(String callbackId, String functionName, String params) {
        boolean visible;
        switch (functionName) {
            case "openBrowser":
                openUrlOnBrowser(callbackId, params);
                break;
            case "goBack":
                // Steps back only when history allows, then reports the state after the step; with
                // two entries and the second shown, one call navigates and replies canGoBack
                // false.
                if (engine.canGoBack()) {
                    engine.goBack();
                }
                JsonObject goback = new JsonObject();
                goback.addProperty("canGoBack", engine.canGoBack());

                engine.invokeJsCallback(callbackId, true,goback.toString());
                break;
            case "close":
                closeCurrentWebView();
                break;
            case "newWeb":
                openNewWebView(callbackId, params);
                break;
            case "action":
                action(callbackId, params);
                break;
            case "setRightButtons":
                setRightButtons(params);
                break;
            case "setNativeNavigation":
                JsonObject paramsJson = new JsonParser().parse(params).getAsJsonObject();
                // A missing visible key counts as false, so params of {} hide the title bar; only
                // an explicit true shows it.
                visible=paramsJson.get("visible")!=null?paramsJson.get("visible").getAsBoolean():false;
                coreWebView.setTitleBarHidden(!visible);
                break;
            case "hidePrograssBar":
                // INVISIBLE hides the bar but keeps its layout space, unlike GONE.
                coreWebView.findViewById(R.id.progress_bar).setVisibility(View.INVISIBLE);
                break;
            case "setLeftButton":
                setLeftButton(callbackId,params);
                break;
            // Unknown function names are ignored and no callback is invoked.
            default:
                break;
        }

    }

    /**
     * 处理 action 调用, 默认不做处理
     * @param callbackId    js callback
     * @param params        params
     */
    public void action(String callbackId, String params) {

    }
    /**
     * 设置右上角的按钮
     * {"buttons":[{"title":"编辑","titleColor":"#f5b923","imageTag":null,"click":"editPatientAlbum"}]}
     */
    public void setRightButtons(String params) {
        // Null or empty params leave the title bar untouched.
        if (TextUtils.isEmpty(params)) {
            return;
        }
        final TextView title = coreWebView.findViewById(R.id.back_title_right_text);
        final TextView leftTitle = coreWebView.findViewById(R.id.back_title_right_left_text);
        JsonObject paramsJson = new JsonParser().parse(params).getAsJsonObject();
        String rightTheme= paramsJson.get("rightTheme")==null?null:paramsJson.get("rightTheme").getAsString();
        // An absent or empty rightTheme falls back to button (theme 2); any value other than
        // button, menu or none leaves the current theme as it was.
        if(StringUtils.isEmpty(rightTheme)){
            rightTheme="button";
        }

        // 右侧主题: 1 菜单, 2 按钮, 3 无
        if("button".equals(rightTheme)){
            coreWebView.setTitleBarRightTheme(2);
        }else if("menu".equals(rightTheme)){
            coreWebView.setTitleBarRightTheme(1);
        }else if("none".equals(rightTheme)){
            coreWebView.setTitleBarRightTheme(3);
        }

        // A missing or JSON-null buttons key becomes an empty array, so the loop below runs zero
        // times.
        JsonArray array = paramsJson.get("buttons")==null||paramsJson.get("buttons").isJsonNull()?new JsonArray():paramsJson.get("buttons").getAsJsonArray();

        final List<TitleRightButton> list = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            JsonObject button = array.get(i).getAsJsonObject();
            // Each element must be a JSON object, which Gson binds to a TitleRightButton.
            list.add(new Gson().fromJson(button,TitleRightButton.class));
        }

        // With no buttons the menu icon is hidden; the theme chosen above has already been applied
        // by then.
        if (list.size() == 0) {
            coreWebView.findViewById(R.id.back_title_menu_img).setVisibility(View.GONE);

            return;
        } else {
            // Only the first two buttons are shown: index 0 goes to the rightmost text view, index
            // 1 to the one beside it, and any further entries are ignored.
            if(StringUtil.isNotBlank(list.get(0).getImageTag())){
                // The image is requested at 44 dp square, converted to pixels for this screen, and
                // attached to the text view.
                Utils.setPicture(coreWebView.getContext(), ScreenUtil.dip2px(coreWebView.getContext(),44),ScreenUtil.dip2px(coreWebView.getContext(),44),list.get(0).getImageTag(),false,title);
            }
            title.setText(list.get(0).getTitle());
            try {
                // A missing or unparsable color makes parseColor throw; the exception is caught
                // and the view keeps its current text color.
                title.setTextColor(Color.parseColor(list.get(0).getTitleColor()));
            }catch (Exception e){

            }
            // The listener reads the final list, so a tap calls the page function named by button
            // 0 with an empty argument, then records the click for analytics.
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    engine.callJsMethod(list.get(0).getClick(), "");
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            if (list.size() > 1) {
                if(StringUtil.isNotBlank(list.get(1).getImageTag())){
                    Utils.setPicture(coreWebView.getContext(), ScreenUtil.dip2px(coreWebView.getContext(),44),ScreenUtil.dip2px(coreWebView.getContext(),44),list.get(1).getImageTag(),false,leftTitle);
                }
                leftTitle.setText(list.get(1).getTitle());
                try {
                    leftTitle.setTextColor(Color.parseColor(list.get(1).getTitleColor()));
                }catch (Exception e){

                }
                leftTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        engine.callJsMethod(list.get(1).getClick(), "");
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }

        }

    }

    /**
     * 设置左边按钮
     * @param callbackId
     * @param params
     */
    public  void setLeftButton(String callbackId,String params){
        JsonObject paramsJson = new JsonParser().parse(params).getAsJsonObject();
        // This value replaces the back area's click handler below, so a tap calls this page
        // function instead of the previous handler; a missing or null click passes null to
        // callJsMethod.
        final String JSFunctionName= paramsJson.get("click")==null||paramsJson.get("click").isJsonNull()?null:paramsJson.get("click").getAsString();

        ((LinearLayout)coreWebView.findViewById(R.id.back_title_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                engine.callJsMethod(JSFunctionName,"");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        ImageView backIcon=coreWebView.findViewById(R.id.back_title_left_img);
        // imageTag picks the icon: close shows the cancel drawable, back shows the back drawable,
        // and any other or missing value keeps the current icon.
        String imageTag=paramsJson.get("imageTag")==null||paramsJson.get("imageTag").isJsonNull()?"":paramsJson.get("imageTag").getAsString();
        if(imageTag.equals("close")){
            backIcon.setImageResource(R.drawable.common_cancel);
        }else if(imageTag.equals("back")){
            backIcon.setImageResource(R.drawable.common_back_icon);
        }
    }

    /**
     * Subclasses decide how the current page is dismissed; exec calls this for close.
     */
    public abstract void closeCurrentWebView();

    /**
     * Subclasses open a new web view from params and receive callbackId for any reply.
     */
    public abstract void openNewWebView(String callbackId, String params);

    @Override
    public String getPluginName() {
        return NAME;
    }

    public void openUrlOnBrowser(String callbackId, String params) {
        JsonObject paramsJson = new JsonParser().parse(params).getAsJsonObject();
        // A missing url key or an empty string is reported back as failure before any intent is
        // built.
        String url=paramsJson.get("url")==null?null:paramsJson.get("url").getAsString();
        if(StringUtils.isEmpty(url)){
            engine.invokeJsCallback(callbackId,false,"url is null");
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // Clearing component and selector leaves resolution to the action, category and data, so
        // any browsable app that handles the URI may open it.
        intent.setComponent(null);
        intent.setSelector(null);
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        try {
            // Only ActivityNotFoundException is answered as failure; success is reported with an
            // empty payload after startActivity returns.
            engine.getActivity().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            engine.invokeJsCallback(callbackId,false,"no activity found");
            return;
        }
        engine.invokeJsCallback(callbackId,true,"");
    }

}
