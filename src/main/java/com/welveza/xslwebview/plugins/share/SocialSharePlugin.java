/*
 * Receives actions sent from a web page by name and answers each through its callback id.
 * "registerShare" parses the JSON data into share content and stores it on coreWebView. "doShare"
 * ignores its data and shares the stored content, so the page is expected to register content
 * first. "shareToPlatform" parses fresh content from its own data and passes it on without storing
 * it. Subclasses perform the actual sharing and report back through ShareResult.
 */
package com.welveza.xslwebview.plugins.share;

import com.google.gson.Gson;
import com.welveza.xslwebview.XSLWebViewInterface;
import com.welveza.xslwebview.XSLWebViewPlugin;

import java.util.List;

public abstract class SocialSharePlugin extends XSLWebViewPlugin {

  /**
   * Action names are matched exactly, case included, against the action string from the page.
   */
  private static final String REGISTER_SHARE = "registerShare";
  public static final String SHARE_TO_PLATFORM = "shareToPlatform";

  public static final String PLUGIN_NAME = "XSLSharePlugin";
  public static final String DO_SHARE = "doShare";

  public static final String SHARE_PLATFORM_WX = "WEIXIN";

  public SocialSharePlugin(XSLWebViewInterface xslwvi) {
    super(xslwvi);
  }

  /**
   * Receives the registered content plus a list of target platforms; the page's callback is
   * answered only when the implementation calls onSuccess or onFailed.
   */
  public abstract void doShare(String title, final String content, String url,
                               String picUrl, String type, String itemNid,
                               final List<String> platform, final ShareResult shareResult);

  /**
   * Targets a single platform name and also receives a local image path; the answer reaches the
   * page only through shareResult, as with doShare.
   */
  public abstract void shareToPlatform(String title, String content, String url,
                                       String picUrl, final String type,
                                       String itemNid, String platform,
                                       String imagePath, final ShareResult shareResult);
  @Override
  public void exec(final String callbackId, String action, String data) {
    // A switch on a String compares with equals, and a null action throws NullPointerException.
    switch (action) {
      case REGISTER_SHARE:
        // Gson fills XSLShareContent fields from JSON keys of the same name.
        XSLShareContent xslShareContent = new Gson().fromJson(data, XSLShareContent.class);
        coreWebView.setShareContent(xslShareContent);
        // Registration succeeds at once; nothing is shared at this point.
        reportDefaultResult(callbackId, true);
        break;

      case DO_SHARE:
        // The data argument is not read here; the content comes from the last registerShare call.
        XSLShareContent shareContent = coreWebView.getXslShareContent();
        doShare(shareContent.getTitle(), shareContent.getContent(), shareContent.getUrl(),
                shareContent.getPicUrl(), shareContent.getType(), shareContent.getItemNid(),
                shareContent.getPlatform(), new ShareResult() {
                  @Override
                  public void onSuccess() {
                    reportDefaultResult(callbackId, true);
                  }

                  @Override
                  public void onFailed() {
                    reportDefaultResult(callbackId, false);
                  }
                });
        break;

      case SHARE_TO_PLATFORM:
        XSLShareContent shareContentPlatform = new Gson().fromJson(data, XSLShareContent.class);
        // Uses getPlat and getImagePath rather than the platform list, and the parsed content does
        // not replace the registered content.
        shareToPlatform(shareContentPlatform.getTitle(), shareContentPlatform.getContent(),
                shareContentPlatform.getUrl(), shareContentPlatform.getPicUrl(),
                shareContentPlatform.getType(), shareContentPlatform.getItemNid(),
                shareContentPlatform.getPlat(), shareContentPlatform.getImagePath(),
                new ShareResult() {
                  @Override
                  public void onSuccess() {
                    reportDefaultResult(callbackId, true);
                  }

                  @Override
                  public void onFailed() {
                    reportDefaultResult(callbackId, false);
                  }
                });
        break;

      default:
        // Any other action name is reported back as an unknown function.
        reportFunctionNotExists(callbackId);
        break;
    }
  }

  @Override
  public String getPluginName() {
    return PLUGIN_NAME;
  }

  public interface ShareResult {
    void onSuccess();
    void onFailed();
  }

}
