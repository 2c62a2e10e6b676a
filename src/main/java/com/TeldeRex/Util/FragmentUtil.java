/*
 * Spinner helpers held in a lazily created shared instance. They build a simple-layout
 * ArrayAdapter from an array, wire the adapter and listeners onto a spinner, and select the entry
 * equal to a given value. They also turn an asset file of email suffixes into an array of strings
 * that each start with "@".
 */
package com.TeldeRex.Util;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.AlvaTor.Util.IOUtil.FileHelper;
import com.AlvaTor.exception.WelvezaError;

import java.util.List;

public class FragmentUtil {
	public static FragmentUtil fu = null;

	public static FragmentUtil getInstance() {
		if (fu == null) {
			fu = new FragmentUtil();
		}
		return fu;
	}

	public ArrayAdapter getAdapter(Context mcontext, Object[] strs) {
		ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(mcontext,
				android.R.layout.simple_spinner_item, strs);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	public String[] listToStringArray(List<String> list) {
		String[] strs = null;
		// An empty list yields null rather than an empty array.
		if (!list.isEmpty()) {
			strs = new String[list.size()];
			list.toArray(strs);
		}
		return strs;
	}

	public void setSpinnerAdapterAndListener(Context mcontext, Object[] Strs,
			Spinner spinner, AdapterView.OnItemSelectedListener onItemSelectedListener,
			View.OnTouchListener onTouchListener) {
		// A null context or spinner throws WelvezaError, while null listeners are passed straight
		// through.
		if (mcontext == null) {
			throw new WelvezaError("上下文不能为空");
		}
		if (spinner == null) {
			throw new WelvezaError("spinner view对象不能为空");
		}
		spinner.setAdapter(getAdapter(mcontext, Strs));
		spinner.setOnItemSelectedListener(onItemSelectedListener);
		spinner.setOnTouchListener(onTouchListener);
	}
	
	public void setSpinnerValue(Spinner spinner, Object[] params,String filterParam){
		if(params != null){
			for(int i=0;i<params.length;i++){
				// Only the first match is selected; a null element throws here, while a null
				// filterParam matches nothing.
				if(params[i].equals(filterParam)){
					spinner.setSelection(i);
					break;
				}
			}
		}
	}
	
	/**
	 * The second argument is used as the asset file name given to FileHelper.
	 */
	public String[] getemailSuffixs(Context mcontext,String jsonString){
		String emailSuffixContent = FileHelper.getInstance().getAssetFileContent(mcontext,
				jsonString);
		return emailSuffix(emailSuffixContent);
	}
	
	private String[] emailSuffix(String emailSuffixContent){
		// 过滤特殊字符:如:<li>,</ol>,空格,制表符,换行...
		String str = emailSuffixContent.replaceAll("<.+?>|\\s*", "");
		// 将字符串按@分隔
		String[] suffixs = (str.startsWith("@") ? str.substring(1) : str).split("@");
		for(int i=0;i<suffixs.length;i++){
			suffixs[i] = "@" + suffixs[i];
		}
		return suffixs;
	}
}
