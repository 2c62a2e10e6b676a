/*
 * Maps a search response onto BaseJsonResult plus an obj payload holding record ids; parse hands
 * the JSON string straight to fastjson for this class.
 */
package com.drarorel.dossier.search.domain;

import com.alibaba.fastjson.JSON;
import com.drarorel.dossier.followup.domain.BaseJsonResult;

public class SearchRecordByOtherContentJsonResult extends BaseJsonResult {

    SearchRecordResult obj;

    public static SearchRecordByOtherContentJsonResult parse(String json) {
        return JSON.parseObject(json, SearchRecordByOtherContentJsonResult.class);
    }

    public SearchRecordResult getObj() {
        return obj;
    }

    public void setObj(SearchRecordResult obj) {
        this.obj = obj;
    }

}
