/*
 * Interprets server JSON replies whose status sits inside a nested "resultObj" object. Each helper
 * first extracts "resultObj" with JSONDataUtils.JSONDataToString, then reads "result", "reason" or
 * "errorCode" from it. getBaseObjectResult combines these with the top-level "numRows" and "obj"
 * fields into a BaseObjectVO.
 */
package com.AlvaTor.netdata;

import com.AlvaTor.JSONDataUtils;

public class ReturnDataUtil {
	/**
	 * 判断返回的数据是否成功
	 */
	public static boolean JudgeReturnData(String returnData) {

		// Boolean.valueOf is true only for "true" in any letter case. Anything else, including
		// null, counts as failure.
		return Boolean.valueOf(JSONDataUtils.JSONDataToString(
				JSONDataUtils.JSONDataToString(returnData, "resultObj"),
				"result"));
	}

	public static BaseObjectVO getBaseObjectResult(String jsonData) {
		BaseObjectVO baseObject = new BaseObjectVO();
		String numRows = JSONDataUtils.JSONDataToString(jsonData, "numRows");
		String objdata = JSONDataUtils.JSONDataToString(jsonData, "obj");
		boolean resultObj = JudgeReturnData(jsonData);
		// Reason and error code are looked up only on failure and stay null on success.
		String reason = resultObj ? null : errorReason(jsonData);
		String errorCode = resultObj ? null : errorReasonCode(jsonData);
		// numRows is skipped when it is missing, empty or the text "null". Other non-numeric text
		// makes Integer.valueOf throw.
		if (numRows != null && !"".equals(numRows) && !"null".equals(numRows)) {
			baseObject.setNumRows(Integer.valueOf(numRows));
		}
		baseObject.setErrorCode(errorCode);
		// obj is stored as raw JSON text for the caller to parse.
		baseObject.setObj(objdata);
		baseObject.setResultObj(resultObj);
		baseObject.setReason(reason);
		return baseObject;
	}

	/**
	 * 获取错误数据中的错误理由
	 */
	public static String errorReason(String returnData) {

		return JSONDataUtils.JSONDataToString(
				JSONDataUtils.JSONDataToString(returnData, "resultObj"),
				"reason");
	}

	/**
	 * 获取错误码
	 */
	public static String errorReasonCode(String returnData) {
		return JSONDataUtils.JSONDataToString(
				JSONDataUtils.JSONDataToString(returnData, "resultObj"),
				"errorCode");
	}
	/**
	 * 判断返回的数据是否成功，转换成string
	 */
	public static String JudgeReturnDataToStr(String returnData) {
		return JSONDataUtils.JSONDataToString(
				JSONDataUtils.JSONDataToString(returnData, "resultObj"),
				"result");
	}
}
