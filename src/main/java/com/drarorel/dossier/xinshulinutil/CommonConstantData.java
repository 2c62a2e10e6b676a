/*
 * Two servlet endpoint URLs, built once at class initialization from MedclipsPropertyUtil's
 * service URL, each ending in "?" so query parameters follow directly.
 */
package com.drarorel.dossier.xinshulinutil;

import com.drarorel.dossier.util.MedclipsPropertyUtil;

/**
 * @deprecated 公共常量
 *
 */
@Deprecated
public class CommonConstantData
{
    public final static String URL = MedclipsPropertyUtil
            .getInstance().getServiceUrl()
            + "/DraroRelWirelessServiceForLiterature/LiteratureDataServlet?";
    public final static String PushURL = MedclipsPropertyUtil
            .getInstance().getServiceUrl()
            + "/MessageService/MessagePushServlet?";
}
