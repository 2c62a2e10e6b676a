/*
 * Maps a chart-list response whose obj member holds a form list of FollowupPatientChart entries,
 * using fastjson. forDemo only returns the raw asset text, so callers pass it to parse to get the
 * same typed result as a live response.
 */
package com.drarorel.dossier.followup.domain;

import com.alibaba.fastjson.JSON;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.followup.db.AssertHelper;

import java.util.List;

public class FollowupPatientChartListJsonResult extends BaseJsonResult{

    private FollowupPatientChartList obj;

    public static FollowupPatientChartListJsonResult parse(String json){
        return JSON.parseObject(json, FollowupPatientChartListJsonResult.class);
    }

    public static String forDemo(){
        return AssertHelper.getStringFromAssert(XSLApplicationLike.getInstance(),
                "followup_demo_data/chart_list");
    }

    public FollowupPatientChartList getObj() {
        return obj;
    }

    public void setObj(FollowupPatientChartList obj) {
        this.obj = obj;
    }

    /**
     * Holds the form list carried in obj; fastjson fills it through setForm.
     */
    public class FollowupPatientChartList{
        private List<FollowupPatientChart> form;

        public List<FollowupPatientChart> getForm() {
            return form;
        }

        public void setForm(List<FollowupPatientChart> form) {
            this.form = form;
        }
    }
}
