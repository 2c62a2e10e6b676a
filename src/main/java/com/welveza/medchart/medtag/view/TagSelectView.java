/*
 * Callbacks the tag-selection presenter uses to fill the tag view and to mark or unmark a tag.
 */
package com.welveza.medchart.medtag.view;

import com.drarorel.dossier.model.MedicalRecord_Group;

import java.util.ArrayList;
import java.util.HashMap;

public interface TagSelectView {

    void initViewByTag(ArrayList<MedicalRecord_Group> allTags,HashMap<String, Integer> mrCountMap);
    void selectTag(MedicalRecord_Group mg);
    void unSelectTag(MedicalRecord_Group mg);

}
