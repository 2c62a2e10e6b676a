package com.drarorel.usercenter.utils.functions;

import com.drarorel.usercenter.models.NewBaseJsonResult;
import com.drarorel.usercenter.utils.StringUtil;

import rx.functions.Func2;

public class CombineNewBaseJsonResultFunction implements Func2<NewBaseJsonResult, NewBaseJsonResult, NewBaseJsonResult> {
	@Override
	public NewBaseJsonResult call(NewBaseJsonResult newBaseJsonResult, NewBaseJsonResult newBaseJsonResult2) {
		NewBaseJsonResult<Object> newBaseJsonResult1 = new NewBaseJsonResult<>();
		newBaseJsonResult1.setSucceed(newBaseJsonResult.isSucceed() && newBaseJsonResult2.isSucceed());
		// The result succeeds only if both inputs succeed. The reason is the first non-blank one,
		// else "".
		newBaseJsonResult1.setReason(StringUtil.isNotBlank(newBaseJsonResult.getReason()) ? newBaseJsonResult.getReason() : StringUtil.isNotBlank(newBaseJsonResult2.getReason()) ? newBaseJsonResult2.getReason() : "");
		return newBaseJsonResult1;
	}
}
