/*
 * Single shared helper, created on first use, that turns server JSON into specialty lists and
 * uploads locally saved specialty data. Each parser serializes its input to text and parses it
 * with a new default Gson into a list type captured by a TypeToken. The sync method reads the
 * saved data and session key, sends them, and deletes the saved data only after the server reports
 * success.
 */
package com.TeldeRex.SpecialClass;

import android.content.Context;
import android.text.TextUtils;

import com.AlvaTor.netdata.BaseObjectVO;
import com.AlvaTor.netdata.ReturnDataUtil;
import com.TeldeRex.Util.SpecialityInfoShare;
import com.TeldeRex.Util.UserInfoSharedPreference;
import com.TeldeRex.net.UserInfoDataFromService;
import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.blueware.agent.android.instrumentation.JSONArrayInstrumentation;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SpecialClassUtil {
	private static SpecialClassUtil scu = null;

	public static SpecialClassUtil getInstance() {
		if (scu == null) {
			scu = new SpecialClassUtil();
		}
		return scu;
	}

	public List<SpecialClassVO> getSpecialClassList(JSONArray jsons) {
		List<SpecialClassVO> listdata = new ArrayList<SpecialClassVO>();
		GsonBuilder gsonBuilder = new GsonBuilder();
		Gson gson = gsonBuilder.create();
		// The anonymous TypeToken subclass keeps the element type at runtime, so Gson builds
		// SpecialClassVO objects rather than generic maps.
		Type listType = new TypeToken<ArrayList<SpecialClassVO>>() {
		}.getType();
		listdata = GsonInstrumentation.fromJson(gson,
				jsons instanceof JSONArray ? JSONArrayInstrumentation.toString(jsons)
						: jsons.toString(), listType);
		return listdata;
	}

	/**
	 * 将JSON数组解析为专业分类列表，为空时返回空列表
	 * 
	 * @param jsons
	 */
	public List<NewSpecialClassVO> getNewSpecialClassList(JSONArray jsons) {
		List<NewSpecialClassVO> listdata = new ArrayList<NewSpecialClassVO>();
		// A null array gives an empty list the caller can add to, instead of null.
		if (jsons == null) {
			return listdata;
		}
		GsonBuilder gsonBuilder = new GsonBuilder();
		Gson gson = gsonBuilder.create();

		Type listType = new TypeToken<ArrayList<NewSpecialClassVO>>() {
		}.getType();
		listdata = GsonInstrumentation.fromJson(gson,
				jsons instanceof JSONArray ? JSONArrayInstrumentation.toString(jsons)
						: jsons.toString(), listType);
		return listdata;
	}

	/**
	 * 将JSON字符串解析为专业条目列表，为空时返回空列表
	 * 
	 * @param json
	 */
	public List<NewSpecialClassItemVO> getNewSpecialClassItemList(String json) {
		List<NewSpecialClassItemVO> listdata = new ArrayList<NewSpecialClassItemVO>();
		// Unlike the two methods above, this takes JSON text directly, so no array-to-string step
		// is needed.
		if (json == null) {
			return listdata;
		}
		GsonBuilder gsonBuilder = new GsonBuilder();
		Gson gson = gsonBuilder.create();

		Type listType = new TypeToken<ArrayList<NewSpecialClassItemVO>>() {
		}.getType();
		listdata = GsonInstrumentation.fromJson(gson, json, listType);
		return listdata;
	}
	
	/**
	 * 从本地读取医生专业信息并同步到服务端
	 */
	public void SynchroSpecialistInfo(Context mcontext,int useId) {
		// A user id of 0 is treated as no user, and nothing is sent.
		if (mcontext == null || useId == 0)
			return;
		//Read specialistInfo from local
		String specialityInfo = SpecialityInfoShare.getInstance(mcontext).getLocalSpecialityInfo(useId);
		// With nothing saved locally there is nothing to upload.
		if (TextUtils.isEmpty(specialityInfo))
			return;//has no local info need to write to server
		String sessionkey = UserInfoSharedPreference.getInstance(
				mcontext).getLocalSessionKey();
		// Without a session key the request is not attempted and the saved data is kept.
		if (sessionkey == null)
			return;
		String returnData = UserInfoDataFromService.getInstance(
				mcontext).UpdateSpecialistDataFromService(sessionkey,
				specialityInfo);
		if (returnData != null) {
			BaseObjectVO baseObject = ReturnDataUtil
					.getBaseObjectResult(returnData);
			// The saved data is removed only on a parsed, successful reply; a null or failed reply
			// leaves it stored, so a later call sends it again.
			if (baseObject != null && baseObject.isResultObj()) {
				SpecialityInfoShare.getInstance(mcontext).removeSpecialityInfo(useId);
			}
		}
	}
}
