/*
 * Parses a response into the given ServerInfoBean: it copies the trimmed code and msg, and the
 * server time when the call succeeded.
 */
package com.talralin.rm.parse;

import com.talralin.rm.bean.ServerInfoBean;

public class Parse2ServerInfoBean extends Parse2Bean {

    private ServerInfoBean serverInfoBeanObj;

    public Parse2ServerInfoBean(ServerInfoBean serverInfoBeanObj) {
        this.serverInfoBeanObj = serverInfoBeanObj;
    }

    @Override
    public void parseJson(String respStr) {
        try {
            QLKrmJSONObject jsonObjAll = new QLKrmJSONObject(respStr);
            // 错误码先做解析
            String code = jsonObjAll.getString("code").trim();
            String msg = jsonObjAll.getString("msg");
            serverInfoBeanObj.setCode(code);
            serverInfoBeanObj.setMsg(msg);
            // Only code "0" reads "data"; its first element's "serviceTime" becomes the bean's
            // server time, so any other code leaves that time unchanged.
            if ("0".equals(code)) {
                QLKrmJSONObject bizObj = jsonObjAll.getJSONArray("data").getIndex(0);
                serverInfoBeanObj.setServerTime(bizObj.getString("serviceTime"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
