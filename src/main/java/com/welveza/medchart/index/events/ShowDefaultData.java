/*
 * Compares a held list of tags with the default tags currently in the DAO to decide whether a
 * refresh is needed.
 */
package com.welveza.medchart.index.events;

import com.drarorel.dossier.dao.MedicalRecord_ManageGroupDao;
import com.drarorel.dossier.model.MedicalRecord_Group;

import java.util.ArrayList;

import rx.functions.Func1;

public class ShowDefaultData {

  public static ArrayList<MedicalRecord_Group> getDefaultTags() {
    return MedicalRecord_ManageGroupDao.getInstance().findDefaultTags();
  }

  /**
   * The returned filter reloads the defaults on every event. With no held list it refreshes when
   * any default exists. Otherwise it refreshes on a size change, or when any pair at the same
   * index differs in uid, name, status or default flag, so a pure reorder also counts as a change.
   */
  public static Func1<? super ShowDefaultData, Boolean> shouldRefresh( ArrayList<MedicalRecord_Group> tag) {
    return (Func1<ShowDefaultData, Boolean>) data -> {
      ArrayList<MedicalRecord_Group> defaultTags = getDefaultTags();
      if (tag == null) {
          return defaultTags.size() > 0;
      }

      if (defaultTags.size() != tag.size()) {
          return true;
      }
      for (int i = 0; i < defaultTags.size(); i++) {
        MedicalRecord_Group tagOld = defaultTags.get(i);
        MedicalRecord_Group tagNew = tag.get(i);
        if (!tagOld.getUid().equals(tagNew.getUid()) || !tagOld.getGroupname().equals(tagNew.getGroupname())
            || !tagOld.getStatus().equals(tagNew.getStatus())
            || !(tagOld.isDefault() == tagNew.isDefault())) {
          return true;
        }
      }
      return false;
    };
  }
}
