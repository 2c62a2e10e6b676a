package com.drarorel.dossier.medicalrecord.usercenter.satistics;

import android.content.Context;

import com.AlvaTor.exception.WelvezaError;
import com.CyviLia.Service.ApricotStatisticAgent;

public abstract class AbstractStatistic extends  ApricotStatisticAgent
{
    /**
     * Throws WelvezaError when the context or the event is null; an empty event string still
     * passes.
     */
    protected static void checkNull(Context context, String event)
    {
        if (null == event || null == context)
        {
            throw new WelvezaError("StatisticsUtil 参数不能为空");
        }
    }
}
