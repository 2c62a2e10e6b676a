/*
 * Parses a response string into the given CheckChannelInfoBean, copying only the trimmed "code"
 * and the "msg" fields.
 */
package com.talralin.rm.parse;

import com.talralin.rm.bean.CheckChannelInfoBean;

public class Parse2CheckChannelInfoBean extends Parse2Bean {

    private CheckChannelInfoBean checkChannelInfoBeanObj;

    public Parse2CheckChannelInfoBean(CheckChannelInfoBean checkChannelInfoBeanObj) {
        this.checkChannelInfoBeanObj = checkChannelInfoBeanObj;
    }

    @Override
    public void parseJson(String respStr) {
        try {
            QLKrmJSONObject jsonObjAll = new QLKrmJSONObject(respStr);
            // 错误码先做解析
            String code = jsonObjAll.getString("code").trim();
            String msg = jsonObjAll.getString("msg");
            checkChannelInfoBeanObj.setCode(code);
            checkChannelInfoBeanObj.setMsg(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
