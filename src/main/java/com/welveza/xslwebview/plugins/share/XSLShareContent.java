package com.welveza.xslwebview.plugins.share;

import android.webkit.WebView;

import java.util.List;

/**
 * What a page shares, as it registers it (JSON fields of the same names). Without a registered
 * one the page's own URL and title are shared.
 */
public class XSLShareContent {
    private String title;
    private String content;
    private String url;
    private String picUrl;
    private String type;
    private String itemNid;
    private List<String> platform;
    private String plat;
    private String imagePath;

    public static XSLShareContent create(WebView webView) {
        XSLShareContent content = new XSLShareContent();
        if (webView != null) {
            content.url = webView.getUrl();
            content.title = webView.getTitle();
        }
        return content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getType() {
        return type;
    }

    public String getItemNid() {
        return itemNid;
    }

    public List<String> getPlatform() {
        return platform;
    }

    public String getPlat() {
        return plat;
    }

    public String getImagePath() {
        return imagePath;
    }

    // setters: fastjson fills the page's JSON through them
    public void setTitle(String title) { this.title = title; }
    public void setContent(String content) { this.content = content; }
    public void setUrl(String url) { this.url = url; }
    public void setPicUrl(String picUrl) { this.picUrl = picUrl; }
    public void setType(String type) { this.type = type; }
    public void setItemNid(String itemNid) { this.itemNid = itemNid; }
    public void setPlatform(List<String> platform) { this.platform = platform; }
    public void setPlat(String plat) { this.plat = plat; }
    public void setImagePath(String imagePath) { this.imagePath = imagePath; }
}
