/*
 * Event object whose only behaviour is reading the current default tags from the manage-group DAO
 * singleton each time getDefaultTags is called.
 */
package com.welveza.medchart.index.events;

import com.drarorel.dossier.dao.MedicalRecord_ManageGroupDao;
import com.drarorel.dossier.model.MedicalRecord_Group;

import java.util.ArrayList;

public class DeleteDefaultTag {

  public ArrayList<MedicalRecord_Group> getDefaultTags() {
    return MedicalRecord_ManageGroupDao.getInstance().findDefaultTags();
  }
}
