/*
 * Holds one patient record's editable model and passes changes between the patient-info screen and
 * that model. start registers with EventBus and loads the record asynchronously. When the load
 * succeeds, the model is stored in patientInfo and pushed to the main view; when it fails, the
 * screen shows a toast and quits. The view then reports each edit through the update methods,
 * which write into the model and mark it modified. doSave validates before saving and posting an
 * event, goBack asks for confirmation when edits are unsaved, and stop must pair with start to
 * unregister and cancel a pending load.
 */
package com.welveza.medchart.patientinfo;

import android.text.TextUtils;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.EventBusMessage.EventMessage;
import com.drarorel.dossier.util.DateUtil;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.Util;
import com.welveza.medchart.patientinfo.model.PatientInfoCustomField;
import com.welveza.medchart.patientinfo.model.PatientInfoViewModel;
import com.welveza.medchart.patientinfo.views.PatientInfoInputView;
import com.welveza.utils.RxUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

public class PatientInfoPresenter {

  private PatientInfoMainView mainView;

  private PatientInfoMoreView moreView;

  /**
   * This value is passed to the next setMoreViewVisibility call and then flipped. The first toggle
   * passes true, the second false, and so on.
   */
  private boolean moreAreaVisible = true;

  /**
   * Callbacks the presenter drives on the screen. The only widget the presenter touches directly
   * is the PatientInfoInputView passed into updateDate.
   */
  public interface PatientInfoMainView {

    void doQuit();

    void setMoreViewVisibility(boolean visible);

    void updateAgeView(String age, String ageUnit);

    void warnPhoneNumInvalid();

    void warnEmailInvalid();

    void warnAgeInvalid();

    void warnIdNumberInvalid();

    void showModifiedAlert();

    void setInitValue(PatientInfoViewModel data);

    void initListener();

    void showCustomFields(List<PatientInfoCustomField> customFields);

    void setGenderView(boolean isFemale);
  }

  /**
   * Optional secondary view for the extra fields. It receives the model and attaches its listeners
   * only when setMoreView is called.
   */
  public interface PatientInfoMoreView {

    void setInitValue(PatientInfoViewModel data);

    void initListener();
  }

  /**
   * Null until the load callback runs. Most update methods return early while it is null, but
   * saveAge, updateDate and markCustomFieldsChanged do not check it and need it loaded.
   */
  private PatientInfoViewModel patientInfo;

  /**
   * Kept so that stop can cancel a load that is still in progress.
   */
  private Subscription loadSubscription;

  public PatientInfoPresenter(PatientInfoMainView mainView) {
    this.mainView = mainView;
  }

  /**
   * Pushes the current model at once, so the more view receives null if this is called before
   * loading finishes. Values are set before listeners are attached.
   */
  public void setMoreView(PatientInfoMoreView moreView) {
    this.moreView = moreView;
    this.moreView.setInitValue(patientInfo);
    this.moreView.initListener();
  }

  public void start(String recordId) {
    EventBus.getDefault().register(this);
    loadDataAsynchronously(recordId);
  }

  public void stop() {
    EventBus.getDefault().unregister(this);
    if (loadSubscription != null) {
      loadSubscription.unsubscribe();
    }
  }

  private void loadDataAsynchronously(String recordId) {
    // The isUnsubscribed check skips building the model when the subscriber has already been
    // cancelled. The threads used for creation and delivery are whatever RxUtils.applySchedulers
    // picks.
    loadSubscription = Observable.create((Subscriber<? super PatientInfoViewModel> subscriber) -> {
      if (!subscriber.isUnsubscribed()) {
        PatientInfoViewModel patientInfo = PatientInfoViewModel.create(recordId);
        subscriber.onNext(patientInfo);
        subscriber.onCompleted();
      }
    })
      .compose(RxUtils.applySchedulers())
      .subscribe(patientInfo -> {
        // The model is stored before any view call, so update methods triggered through the
        // listeners find it non-null. initListener runs last, after the initial values and custom
        // fields are shown.
        this.patientInfo = patientInfo;
        mainView.setInitValue(this.patientInfo);
        mainView.showCustomFields(this.patientInfo.getCustomFields());
        mainView.initListener();
      }, error -> {
        // Any failure while creating the model closes the screen instead of leaving an empty form.
        ToastWrapper.showText(XSLApplicationLike.getInstance().getString(R.string.load_error));
        mainView.doQuit();
      });
  }

  public void showOrHideMoreView() {
    mainView.setMoreViewVisibility(moreAreaVisible);
    moreAreaVisible = !moreAreaVisible;
  }

  /**
   * Public and has no null check, so patientInfo must already be loaded. updateDate also calls it
   * after deriving the age from a birthday.
   */
  public void saveAge(String age, String ageUnit) {
    this.patientInfo.setAge(age);
    this.patientInfo.setAgeUnit(ageUnit);
    this.patientInfo.setModified();
  }

  /**
   * Validation runs only when something changed, in the order age, ID number, email. The first
   * failure warns and returns, leaving the screen open. If nothing changed, it quits without
   * saving; a successful save posts a detail event with code 60 before quitting.
   */
  public void doSave() {
    if (this.patientInfo == null) {
      return;
    }
    if (this.patientInfo.isModified() || patientInfo.isCustomFieldsModified()) {
      if (isAgeInvalid()) {
        mainView.warnAgeInvalid();
        return;
      }

      if (StringUtils.idNumberInvalid(this.patientInfo.getIDCardNumber())) {
        mainView.warnIdNumberInvalid();
        return;
      }

      if (isEmailInvalid()) {
        mainView.warnEmailInvalid();
        return;
      }

      this.patientInfo.save();
      EventBus.getDefault().post(new EventMessage.MedicalRecordDetailEventMessage(60));
    }
    mainView.doQuit();
  }

  /**
   * A blank email is allowed. Only a non-blank value that fails Util.checkEmail counts as invalid.
   */
  private boolean isEmailInvalid() {
    String email = this.patientInfo.getEmail();
    return StringUtils.isNotBlank(email) && !Util.checkEmail(email);
  }

  /**
   * A blank age passes. Otherwise the text must be an integer from 0 to 200: "201" and "-1" fail
   * the range check, while "3.5" or "abc" throw NumberFormatException and are treated as invalid.
   */
  private boolean isAgeInvalid() {
    if (StringUtils.isBlank(patientInfo.getAge())) {
      return false;
    }
    try {
      int age = Integer.parseInt(this.patientInfo.getAge());
      if (age > 200 || age < 0) {
        return true;
      }
    } catch (NumberFormatException e) {
      e.printStackTrace();
      return true;
    }
    return false;
  }

  /**
   * Does nothing before the model loads, so back presses are ignored until then.
   */
  public void goBack() {
    if (this.patientInfo == null) {
      return;
    }
    if (this.patientInfo.isModified() || patientInfo.isCustomFieldsModified()) {
      mainView.showModifiedAlert();
    } else {
      mainView.doQuit();
    }
  }

  void updateName(String name) {
    if (this.patientInfo == null) {
      return;
    }
    this.patientInfo.setPatientName(name);
    this.patientInfo.setModified();
  }

  void updateMobile(String mobile) {
    if (patientInfo == null) {
      return;
    }
    this.patientInfo.setMobile(mobile);
    this.patientInfo.setModified();
  }

  void updateIdNumber(String idNumber) {
    if (this.patientInfo == null) {
      return;
    }
    this.patientInfo.setIDCardNumber(idNumber);
    this.patientInfo.setModified();
  }

  void updateCaseCode1(String caseCode) {
    if (this.patientInfo == null) {
      return;
    }
    this.patientInfo.setCaseCode(caseCode);
    this.patientInfo.setModified();
  }

  void updateCaseCode2(String caseCode) {
    if (this.patientInfo == null) {
      return;
    }
    this.patientInfo.setOtherCaseCode(caseCode);
    this.patientInfo.setModified();
  }

  /**
   * Stores one of two fixed string literals chosen by isFemale, then refreshes the gender icons.
   */
  void updateGender(boolean isFemale) {
    if (this.patientInfo == null) {
      return;
    }
    this.patientInfo.setGender(isFemale ? "\u5973" : "\u7537");
    this.patientInfo.setModified();
    mainView.setGenderView(isFemale);
  }

  /**
   * Dates are compared as strings, which gives chronological order only when both use the same
   * fixed-width format with the most significant part first; for example, "2019-12-31" sorts
   * before "2020-05-01". A rejected date shows the toast and leaves both the view and the model
   * unchanged. Unlike the other updates, this method does not null-check patientInfo.
   */
  void updateDate(PatientInfoInputView view, String date) {
    int viewId = view.getId();
    switch (viewId) {
      // An encounter time earlier than the stored birthday is rejected. Accepting a new encounter
      // time does not recompute the age.
      case R.id.patient_encounter_time:
        if (!TextUtils.isEmpty(patientInfo.getBirthday()) && date.compareTo(patientInfo.getBirthday()) < 0) {
          ToastWrapper.showText(R.string.encounter_time_error);
          return;
        }
        view.setValue(date);
        patientInfo.setEncounterTime(date);
        patientInfo.setModified();
        break;
      // A birthday later than the encounter time is rejected. An accepted birthday recomputes the
      // age against the encounter time, or against today when no encounter time is set. saveAge
      // marks the model modified, so no separate setModified call is needed here.
      case R.id.patient_birthday:
        if (!TextUtils.isEmpty(patientInfo.getEncounterTime()) && date.compareTo(patientInfo.getEncounterTime()) > 0) {
          ToastWrapper.showText(R.string.encounter_time_error);
          return;
        }
        view.setValue(date);
        patientInfo.setBirthday(date);
        String days = Util.getAge(date, TextUtils.isEmpty(patientInfo.getEncounterTime()) ? DateUtil.getTodayStr() :
          patientInfo.getEncounterTime());
        String age = Util.getAgeInt(days);
        String ageUnit = Util.getAgeunit(days);
        saveAge(age, ageUnit);
        mainView.updateAgeView(age, ageUnit);
        break;
      default:
        break;
    }
  }

  void updateDepartment(String department) {
    if (this.patientInfo == null) {
      return;
    }
    this.patientInfo.setDepartment(department);
    this.patientInfo.setModified();
  }

  /**
   * An order of "1" sets the first case-code type. Any other value, including null, sets the
   * second.
   */
  void updateCaseCode(String code, String order) {
    if (this.patientInfo == null) {
      return;
    }
    if ("1".equals(order)) {
      this.patientInfo.setCaseCodeType(code);
    } else {
      this.patientInfo.setOtherCaseCodeType(code);
    }
    this.patientInfo.setModified();
  }

  public void updateTelephone(String telephone) {
    if (this.patientInfo == null) {
      return;
    }
    this.patientInfo.setTelephone(telephone);
    this.patientInfo.setModified();
  }

  public void updateEmail(String email) {
    if (this.patientInfo == null) {
      return;
    }
    this.patientInfo.setEmail(email);
    this.patientInfo.setModified();
  }

  public void updateAddress(String address) {
    if (this.patientInfo == null) {
      return;
    }
    this.patientInfo.setAddress(address);
    this.patientInfo.setModified();
  }

  public void updateJob(String job) {
    if (this.patientInfo == null) {
      return;
    }
    this.patientInfo.setPatientOccupation(job);
    this.patientInfo.setModified();
  }

  public void updateContact(String contactPerson) {
    if (this.patientInfo == null) {
      return;
    }
    this.patientInfo.setContactPersonName(contactPerson);
    this.patientInfo.setModified();
  }

  public void updateIntroduce(String introduce) {
    if (this.patientInfo == null) {
      return;
    }
    this.patientInfo.setIntroduce(introduce);
    this.patientInfo.setModified();
  }

  public void updateNote(String note) {
    if (this.patientInfo == null) {
      return;
    }
    this.patientInfo.setNote(note);
    this.patientInfo.setModified();
  }


  /**
   * Marks the custom fields as modified even when no field matches id. Only the first field whose
   * id equals id is updated. id must be non-null and the model must be loaded.
   */
  void markCustomFieldsChanged(String id, String fieldValue) {
    this.patientInfo.setCustomFieldsModified();
    List<PatientInfoCustomField> customFields = this.patientInfo.getCustomFields();
    if (customFields == null) {
      return;
    }
    for (PatientInfoCustomField field : customFields) {
      if (id.equals(field.id)) {
        field.fieldValue = fieldValue;
        return;
      }
    }
  }

  /**
   * EventBus calls this on the main thread because of the method name. Only type 41 is handled, by
   * reloading the custom fields from the model and showing them again.
   */
  public void onEventMainThread(EventMessage.ManageTemplateFieldEventMessage event) {
    if (event.getType() == 41) {
      mainView.showCustomFields(this.patientInfo.reloadCustomFields());
    }
  }
}
