/*
 * Callback that takes a task's Report together with its event rule.
 */
package com.welveza.ralphlib;

import com.welveza.ralphlib.module.BaseResult;
import com.welveza.ralphlib.module.Report;

public interface onTaskCompleteListener {
    void onComplete(Report report, BaseResult.Event.EventRuleBean eventRuleBean);
}
