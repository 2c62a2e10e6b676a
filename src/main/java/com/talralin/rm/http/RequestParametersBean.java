/*
 * Accumulates a name=value&name=value request body in one StringBuilder across calls to setParams.
 */
package com.talralin.rm.http;

/**
 * <b>http请求参数类(单个提交)</b>
 */
public class RequestParametersBean {

	private StringBuilder reqParams = new StringBuilder();

	/**
	 * 设置参数值
	 * 
	 * @param paramName
	 *            参数名称
	 * @param paramValue
	 *            参数值
	 * @return 参数串
	 */
	public StringBuilder setParams(String paramName, String paramValue) {
		if (paramName == null || paramName.trim().length() <= 0) {
			return reqParams;
		}
		// The separator is added only after the first pair: setParams("a","1") then
		// setParams("b",null) gives "a=1&b=". A blank name is skipped entirely, and values are
		// appended as given.
		if (reqParams.toString().trim().length() > 0) {
			reqParams.append("&");
		}
		if (paramValue == null) {
			paramValue = "";
		}
		reqParams.append(paramName).append("=").append(paramValue);

		return reqParams;
	}

	/**
	 * 得到请求参数字符串——请求报文的正文 返回："参数1=值1&参数2=值2……"
	 * 
	 * @return 请求参数字符串，返回："参数1=值1&参数2=值2……"
	 */
	public String getReqInfoStr() {
		return this.reqParams.toString();
	}
}
