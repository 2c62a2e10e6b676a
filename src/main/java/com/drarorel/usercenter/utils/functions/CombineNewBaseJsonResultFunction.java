/*
 * Merges two results into a new one that succeeds only when both do. It carries the first
 * non-blank reason, first's before second's, or else an empty string. No other fields are copied.
 */
package com.drarorel.usercenter.utils.functions;

import com.drarorel.usercenter.models.NewBaseJsonResult;
import com.drarorel.usercenter.utils.StringUtil;

import rx.functions.Func2;

public class CombineNewBaseJsonResultFunction implements Func2<NewBaseJsonResult, NewBaseJsonResult, NewBaseJsonResult> {
	@Override
	public NewBaseJsonResult call(NewBaseJsonResult first, NewBaseJsonResult second) {
		NewBaseJsonResult<Object> combined = new NewBaseJsonResult<>();
		combined.setSucceed(first.isSucceed() && second.isSucceed());
		combined.setReason(StringUtil.isNotBlank(first.getReason()) ? first.getReason() : StringUtil.isNotBlank(second.getReason()) ? second.getReason() : "");
		return combined;
	}
}
