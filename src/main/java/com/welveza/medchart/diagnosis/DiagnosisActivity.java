/*
 * Lets the user edit the list of diagnoses attached to one medical record, identified by the "uid"
 * intent extra. The upper list shows the record's diagnoses. The lower list shows suggestions: the
 * user's saved tags at first, and while the user types or dictates, matching saved tags followed
 * by matching standard diagnoses. Text entry (typed, or appended from the speech dialog) is routed
 * through homeHandler, which rebuilds the suggestions. Picking a suggestion or pressing add
 * inserts a record diagnosis at once. Leaving through doSave writes pending in-place edits and
 * bumps tag usage counts, but only when something was changed.
 */
package com.welveza.medchart.diagnosis;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.gardario.basic.USCRecognizerDialog;
import cn.gardario.basic.USCRecognizerDialogListener;
import cn.gardario.common.USCError;

import com.drarorel.dossier.R;
import com.drarorel.dossier.adapter.SelectDiagnosisListAdapter;
import com.drarorel.dossier.adapter.SelectDigListAdapter;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.dao.DiagnosisDao;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.dao.MedicalRecordDiagnosisDao;
import com.drarorel.dossier.dao.User_TagDao;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.CommonDialogCallback;
import com.drarorel.dossier.model.Diagnosis;
import com.drarorel.dossier.model.EventBusMessage.EventMessage;
import com.drarorel.dossier.model.MedicalRecordDiagnosis;
import com.drarorel.dossier.model.User_Tag;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.util.Util;
import com.drarorel.dossier.views.TopBarView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.utils.PermissionUtils;
import com.welveza.utils.statistics.MedChartDataAnalyzerHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class DiagnosisActivity extends BaseActivity {
  @BindView(com.obleren.R.id.add)
  TextView addHint;
  @BindView(R.id.topbar)
  TopBarView topBar;
  @BindView(R.id.search_editText)
  EditText searchEditText;
  @BindView(R.id.select_diagnosislist)
  ListView diagnosesListView;
  @BindView(R.id.select_cases_list)
  ListView userDefinedDiagnosesListView;
  @BindView(R.id.select_tv)
  TextView addButton;
  @BindView(R.id.otherMemo_img)
  ImageView voiceInput;
  @BindView(R.id.rlayout_img)
  RelativeLayout emptyHintImg;
  private LinearLayout backLayout;
  /**
   * Backs the lower list. It is refilled wholesale on every search, and entries made from tags
   * carry an empty id.
   */
  private ArrayList<Diagnosis> userDefinedDiagnosesList = new ArrayList<>();
  /**
   * Diagnoses attached to this record, in display order, so a list position indexes this list
   * directly. Each id is the record-diagnosis uid used for delete and update.
   */
  private ArrayList<Diagnosis> diagnosesList = new ArrayList<>();
  private ArrayList<User_Tag> userTags = new ArrayList<>();
  private RelativeLayout deleteHistoryFooter;
  private SelectDiagnosisListAdapter selectDiagnosisListAdapter;
  private SelectDigListAdapter selectDigListAdapter;
  private USCRecognizerDialog recognizer;
  private String uid;
  /**
   * When false, leaving the screen just finishes without writing edits, posting the event or
   * touching tag counts.
   */
  private boolean isEdit;
  /**
   * Number of saved-tag rows at the head of userDefinedDiagnosesList. During a search, rows at or
   * past this index came from the standard diagnosis table.
   */
  private int useDiagnosesSize;
  private final static int LONG_CLICK_OPERA_DEL = 1;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.diagnosis);
    ButterKnife.bind(this);
    initView();
    init();
    setListener();
  }

  private void initView() {
    backLayout = topBar.getLeftLayout();
    topBar.setTitle(getString(R.string.common_diagnose));

    // The footer is a "clear history" row under the suggestions. It is added here once, and
    // showUserDefinedDiagnoses and homeHandler later add or remove it by checking the footer
    // count.
    deleteHistoryFooter = (RelativeLayout) LayoutInflater.from(this)
            .inflate(R.layout.del_diagnosis_history, null);
    userDefinedDiagnosesListView.addFooterView(deleteHistoryFooter);

    searchEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
  }

  public void init() {
    uid = getIntent().getStringExtra("uid");

    ArrayList<MedicalRecordDiagnosis> medicalRecordDiagnosis;
    // Without a logged-in user the record's diagnoses come from a separate DAO query.
    if (!UserSystemUtil.hasUserLogin()) {  //未登录情况下
      medicalRecordDiagnosis = MedicalRecordDiagnosisDao.getInstance()
              .noUserfindMedicalRecord_Diagnose(uid);
    } else {
      medicalRecordDiagnosis = MedicalRecordDiagnosisDao.getInstance()
              .findMedicalRecordDiagnoses(uid);
    }

    diagnosesList.clear();
    if (null != medicalRecordDiagnosis) {
      for (int i = 0; i < medicalRecordDiagnosis.size(); i++) {
        Diagnosis diag = new Diagnosis(medicalRecordDiagnosis.get(i).getUid(), medicalRecordDiagnosis.get(i).getDiagnose(), true);
        diagnosesList.add(diag);
      }
    }
    // With no diagnoses yet, the saved tags are offered straight away. Otherwise the soft keyboard
    // starts hidden.
    if (diagnosesList.isEmpty()) {
      getUserDefinedDiagnosesList();
      if(userDefinedDiagnosesList != null){
        if(!userDefinedDiagnosesList.isEmpty()){
          showUserDefinedDiagnoses();
        }
      }
    } else {
      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    selectDiagnosisListAdapter = new SelectDiagnosisListAdapter(this, diagnosesList);
    diagnosesListView.setAdapter(selectDiagnosisListAdapter);
    if (!diagnosesList.isEmpty()) {
      addHint.setVisibility(View.VISIBLE);
    } else {
      addHint.setVisibility(View.GONE);
    }
    // Long-pressing a record diagnosis opens the one-item delete menu built in
    // onCreateContextMenu.
    registerForContextMenu(diagnosesListView);
  }

  private void showUserDefinedDiagnoses() {
    selectDigListAdapter = new SelectDigListAdapter(this, userDefinedDiagnosesList);
    userDefinedDiagnosesListView.setAdapter(selectDigListAdapter);

    if(!userDefinedDiagnosesList.isEmpty()){
      // Keeps exactly one footer while suggestions exist, and drops it when the list is empty so
      // "clear history" is not offered for nothing.
      if(userDefinedDiagnosesListView.getFooterViewsCount() == 0){
        userDefinedDiagnosesListView.addFooterView(deleteHistoryFooter);
      }
      userDefinedDiagnosesListView.setVisibility(View.VISIBLE);
    } else {
      if(userDefinedDiagnosesListView.getFooterViewsCount() == 1){
        userDefinedDiagnosesListView.removeFooterView(deleteHistoryFooter);
      }
    }
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    menu.add(0, LONG_CLICK_OPERA_DEL, 1, getResources().getString(R.string.common_delete));
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    // diagnosesListView has no header views, so the menu position maps straight onto
    // diagnosesList.
    int index = menuInfo.position;
    int itemId = item.getItemId();
    if (itemId == LONG_CLICK_OPERA_DEL) {
      isEdit = false;
      // The row is deleted from the database immediately, not at save time, and isEdit ends true
      // so leaving runs the save path.
      MedicalRecordDiagnosisDao.getInstance().deleteMedicalRecordDiagnose(diagnosesList.get(index).getId());
      diagnosesList.remove(index);
      selectDiagnosisListAdapter.notifyDataSetChanged();
      if (null != diagnosesList && !diagnosesList.isEmpty()) {
        addHint.setVisibility(View.VISIBLE);
      } else {
        addHint.setVisibility(View.GONE);
      }
      isEdit = true;
      SensorsDataAutoTrackHelper.trackMenuItem(this,item);
      return true;
    }
    boolean result = super.onContextItemSelected(item);
    SensorsDataAutoTrackHelper.trackMenuItem(this,item);
    return result;

  }

  /**
   * Loads every tag of the current user. Because useDiagnosesSize equals the full count, each row
   * here counts as a saved tag for analytics.
   */
  private void getUserDefinedDiagnosesList() {
    userTags.clear();
    userDefinedDiagnosesList.clear();
    addHint.setVisibility(View.GONE);
    emptyHintImg.setVisibility(View.INVISIBLE);
    userTags = User_TagDao.getInstance().findAll(UserSystemUtil.getCurrentUserId());
    for (User_Tag tag : userTags) {
      Diagnosis diagnosis = new Diagnosis("", tag.getTagname(), false);
      userDefinedDiagnosesList.add(diagnosis);
    }
    useDiagnosesSize = userDefinedDiagnosesList.size();
  }

  /**
   * Fills the suggestions with tags matching tagname only. homeHandler then records their count in
   * useDiagnosesSize and appends standard diagnoses.
   */
  private void getUserDefinedDiagnosesListByTagName(String tagname) {
    userTags.clear();
    userDefinedDiagnosesList.clear();
    useDiagnosesSize = 0;
    addHint.setVisibility(View.GONE);
    emptyHintImg.setVisibility(View.INVISIBLE);
    userTags = User_TagDao.getInstance().findTagnameBytag(UserSystemUtil.getCurrentUserId(), tagname);
    for (User_Tag tag : userTags) {
      Diagnosis diagnosis = new Diagnosis("", tag.getTagname(), false);
      userDefinedDiagnosesList.add(diagnosis);
    }
  }


  /**
   * Must run after init, because the last listener is set on selectDiagnosisListAdapter.
   */
  private void setListener() {
    topBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
      @Override
      public void leftClick() {
        doSave();
      }

      @Override
      public void rightClick() {

      }
    });

    searchEditText.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
                                    int after) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        afterTextChangeListener(s);
      }
    });


    // Returning false lets the keyboard still perform its default Done handling after the entry is
    // added.
    searchEditText.setOnEditorActionListener((textView, actionId, event) -> {
      if (actionId == EditorInfo.IME_ACTION_DONE) {
        addToUserDefinedDiagnoses();
      }
      return false;
    });

    userDefinedDiagnosesListView.setOnItemClickListener((parent, view, position, id) -> {
      userDefinedDiagnosesListView.getFooterViewsCount();
      // The footer row arrives through the same item callback as the suggestions, so it is told
      // apart by view identity.
      if (view == deleteHistoryFooter) {
        // Deletes all of the current user's saved tags from the database, not just the visible
        // rows.
        User_TagDao.getInstance().clearDataByUserId(
                UserSystemUtil.getCurrentUserId());
        userDefinedDiagnosesList.clear();
        if (diagnosesList.isEmpty()) {
          addHint.setVisibility(View.GONE);
        }
        userDefinedDiagnosesListView.removeFooterView(deleteHistoryFooter);
        selectDigListAdapter.notifyDataSetChanged();
      } else {
        Util.closeKeyboard(DiagnosisActivity.this, userDefinedDiagnosesListView);
        // Clearing the box fires afterTextChanged with empty text, which resets the add button and
        // list visibility.
        searchEditText.setText("");
        if (null == userDefinedDiagnosesList) {
          SensorsDataAutoTrackHelper.trackListView(parent, view, position);
          return;
        }
        insertMedicalRecord_Diagnose(userDefinedDiagnosesList.get(position)
                .getTagName());

        // Chooses the analytics label by origin. For example, with 2 matching tags and 3 standard
        // matches, useDiagnosesSize is 2, so a click at position 3 is tracked as a
        // standard-diagnosis add and a click at position 1 as reuse of a saved entry.
        MedChartDataAnalyzerHelper.trackInfoSave(uid, "诊断", position >= useDiagnosesSize ? "添加标准诊断" : "选用已保存", "新增");
        userDefinedDiagnosesList.clear();
        selectDigListAdapter.notifyDataSetChanged();
        userDefinedDiagnosesListView.setVisibility(View.GONE);
        addHint.setVisibility(View.VISIBLE);
        isEdit = true;
      }
      SensorsDataAutoTrackHelper.trackListView(parent, view, position);

    });


    // Touching the suggestions hides the keyboard but returns false so scrolling and clicks still
    // work.
    userDefinedDiagnosesListView.setOnTouchListener((v, event) -> {
      Util.closeKeyboard(DiagnosisActivity.this, userDefinedDiagnosesListView);
      return false;
    });

    diagnosesListView.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
        Util.closeKeyboard(DiagnosisActivity.this, topBar);

        // Only a finger-driven scroll clears focus, so an edit in progress inside a list row stops
        // being focused.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
          View currentFocus = getCurrentFocus();
          if (null != currentFocus) {
            currentFocus.clearFocus();
          }
        }
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

      }
    });

    addButton.setOnClickListener((view) -> {
      addToUserDefinedDiagnoses();
      SensorsDataAutoTrackHelper.trackViewOnClick(view);
    });

    voiceInput.setOnClickListener((view) -> {
      // On Android M and later the runtime audio and phone-state permission check runs first, and
      // AudioPermissionCallback starts conversion only on grant.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        PermissionUtils.checkAudioAndPhoneState(this, new AudioPermissionCallback(this));
      } else {
        startAudioConvert();
      }
      SensorsDataAutoTrackHelper.trackViewOnClick(view);
    });


    // Edits typed into a record row are queued here and only written to the database by
    // handleGoBack.
    selectDiagnosisListAdapter.setOnEditTextChangedListener((diagnosis) -> {
      isEdit = true;
      if (null != diagnosis) {
        changedDiagnosisList.add(diagnosis);
      }
    });
  }
  /**
   * This field initializer runs at construction, before onCreate, so the list exists when the
   * listener fires.
   */
  private ArrayList<Diagnosis> changedDiagnosisList = new ArrayList<>();

  /**
   * Package-private and final so AudioPermissionCallback can call it after permission is granted.
   */
  final void startAudioConvert() {
    try {
      // The dialog and its listener are built once and reused. Sample rate, engine, timeouts and
      // show are reapplied on every call.
      if (null == recognizer) {
        recognizer = new USCRecognizerDialog(DiagnosisActivity.this, getResources()
                .getString(R.string.uscr_api));
        //设置语音转文字的类型
        recognizer.setEngine("medical");

        recognizer.setListener(new USCRecognizerDialogListener() {
          @Override
          public void onResult(String result, boolean isLast) {
            // Each partial result is appended to whatever is already in the box. setText then
            // fires afterTextChanged, so suggestions refresh on every fragment, not only on the
            // last one.
            Editable appendString = searchEditText.getEditableText()
                    .append(result);
            searchEditText.setText(appendString);
            Editable etext = appendString;
            searchEditText.setSelection(etext.length());
            // Only the final fragment triggers the explicit search below.
            if (!isLast) {
              return;
            }

            String content = etext.toString();
            if (etext.length() > 0) {
              userDefinedDiagnosesListView.setVisibility(View.VISIBLE);
              userDefinedDiagnosesListView
                      .setBackgroundResource(R.drawable.bg);

              Message home = new Message();
              // Full-width full stops the recognizer adds are stripped before searching, so
              // "Fever。" searches for "Fever".
              home.obj = content.replace("。", "");
              homeHandler.sendMessage(home);
            } else {
              userDefinedDiagnosesListView.setVisibility(View.GONE);
            }
          }

          @Override
          public void onEnd(USCError error) {

          }
        });
      }
      // Any failure, including construction, is caught as Throwable and reported with a toast, so
      // voice input never crashes the screen.
      recognizer.setSampleRate(16000);
      recognizer.setEngine("medical");
      recognizer.show();
      recognizer
              .setVADTimeout(3000,
                      3000);
      MedChartDataAnalyzerHelper.trackRecognize("诊断");
    } catch (Throwable t) {
      ToastWrapper.showText(getString(R.string.gardario_error));
      t.printStackTrace();
    }
  }


  /**
   * The no-argument Handler binds to the thread that constructs the activity. Searches therefore
   * run on the UI thread, after the current callback returns.
   */
  public Handler homeHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      String string = msg.obj.toString();
      getUserDefinedDiagnosesListByTagName(string);
      // Saved-tag matches come first. Their count marks where the standard matches appended next
      // begin.
      useDiagnosesSize = userDefinedDiagnosesList.size();

      userDefinedDiagnosesList.addAll(DiagnosisDao.getInstance()
              .findTagNameByTagName(string));

      // 绑定数据
      selectDigListAdapter = new SelectDigListAdapter(DiagnosisActivity.this,
              userDefinedDiagnosesList);
      userDefinedDiagnosesListView.setAdapter(selectDigListAdapter);
      // Search results never show the clear-history footer.
      if (userDefinedDiagnosesListView.getFooterViewsCount() == 1) {
        userDefinedDiagnosesListView.removeFooterView(deleteHistoryFooter);
      }
      // If both lists are empty, everything is hidden. If only the suggestions are empty, their
      // list becomes INVISIBLE and keeps its space.
      if (diagnosesList.isEmpty()
              && userDefinedDiagnosesList.isEmpty()) {
        userDefinedDiagnosesListView.setVisibility(View.GONE);
        diagnosesListView.setVisibility(View.GONE);
        addHint.setVisibility(View.GONE);
      } else {
        addHint.setVisibility(View.VISIBLE);
        if (!userDefinedDiagnosesList.isEmpty()) {
          userDefinedDiagnosesListView.setVisibility(View.VISIBLE);
          userDefinedDiagnosesListView
                  .setBackgroundResource(R.drawable.bg);
        } else {
          userDefinedDiagnosesListView.setVisibility(View.INVISIBLE);
        }
        diagnosesListView.setVisibility(View.VISIBLE);
      }

    }
  };

  private void afterTextChangeListener(Editable s) {
    // Length is checked on the trimmed text. "   " trims to 0, so the button is disabled, and 101
    // characters shows a toast and also disables it.
    String trim = s.toString().trim();
    int length = trim.length();
    if (length > 0 && length <= 100) {
      addButton.setEnabled(true);
      addButton.setBackgroundResource(R.drawable.btn_add_press);

      Message msg = new Message();
      // The search message carries the untrimmed text.
      msg.obj = s.toString();
      homeHandler.sendMessage(msg);

    } else {
      if (length > 100) {
        ToastWrapper.showText(getString(R.string.str_over_length));
      }
      addButton.setEnabled(false);

      addButton.setBackgroundResource(R.drawable.btn_add_dis);
      userDefinedDiagnosesListView.setVisibility(View.GONE);
      diagnosesListView.setVisibility(View.VISIBLE);
      addHint.setVisibility(diagnosesList.isEmpty() ? View.GONE : View.VISIBLE);
    }
  }

  private void doSave() {
    // Unsubmitted text in the search box asks before leaving, and that text is discarded on OK;
    // the other edits are then saved as when the box is empty.
    if (StringUtils.isNotBlank(searchEditText.getText().toString().trim())) {
      DialogUtil.showCommonDialog(this, getString(R.string.common_title_of_tips), getString(R.string.give_up_edit), new CommonDialogCallback() {
        @Override
        public void onOKButtonClick() {
          searchEditText.setText("");
          doSave();
        }

        @Override
        public void onCancelButtonClick() { }
      });
    } else {
      // Nothing changed, so the screen closes without database writes or the refresh event.
      if (!isEdit) {
        finish();
        return;
      } else {
        handleGoBack();
        // The event carries 60 to the record detail screen. A toast then confirms the save.
        EventBus.getDefault().post(new EventMessage.MedicalRecordDetailEventMessage(60));
        ToastWrapper.showText("诊断已保存");
        finish();
      }
    }
  }

  /**
   * 添加到用户自定义诊断
   */
  protected void addToUserDefinedDiagnoses() {
    // The hint is made visible even when the box is blank and nothing is added, and isEdit is set
    // to true either way.
    addHint.setVisibility(View.VISIBLE);
    try {
      if (StringUtils.isNotBlank(searchEditText.getText().toString().trim())) {

        insertMedicalRecord_Diagnose(searchEditText.getText().toString().trim());
        searchEditText.setText("");
        // The adapter is rebound to the current suggestions after the search box is cleared.
        selectDigListAdapter = new SelectDigListAdapter(
                DiagnosisActivity.this, userDefinedDiagnosesList);
        userDefinedDiagnosesListView.setAdapter(selectDigListAdapter);
        MedChartDataAnalyzerHelper.trackInfoSave(uid, "诊断", "添加自定义", "新增");
      }
    } catch (Exception e) {
      Log.e("DiagnosisActivity", "", e);
    }
    isEdit = true;
  }

  /**
   * Writes deferred edits, refreshes tag counts and updates the record's diagnosis tag. It is
   * called only from doSave when isEdit is true.
   */
  protected void handleGoBack() {
    Util.closeKeyboard(this, backLayout);
    selectDiagnosisListAdapter.notifyDataSetChanged();

    // Queued edits are applied only while the record still has diagnoses.
    if (!changedDiagnosisList.isEmpty()) {
      if (!diagnosesList.isEmpty()) {
        StringBuilder strBuilder = new StringBuilder();
        for (int i = 0; i < changedDiagnosisList.size(); i++) {
          Diagnosis dis = changedDiagnosisList.get(i);
          String tagName = dis.getTagName();
          if (StringUtils.isNotBlank(tagName)) {
            MedicalRecordDiagnosisDao.getInstance().updateDiagnose(tagName, dis.getId());
            // Each kept name is prefixed with a comma. For example, "Flu" then "Cold" cache as
            // ",Flu,Cold". A blank name deletes the row instead.
            strBuilder.append(",").append(tagName);
          } else {
            MedicalRecordDiagnosisDao.getInstance().deleteMedicalRecordDiagnose(dis.getId());
          }
          MedChartDataAnalyzerHelper.trackInfoSave(uid, "诊断", "选用已保存", "编辑");
        }
        Util.PutDagnoseCache(uid, strBuilder.toString());
      }
    }

    if (diagnosesList.isEmpty()) {
      addHint.setVisibility(View.GONE);
    }

    // The suggestions are dropped on the way out, since the activity finishes right after.
    userDefinedDiagnosesList = null;

    updateUserTag();

    MedicalRecordDiagnosis.updateMedRecordDiagnoseTag(uid);
  }

  /**
   * For each checked diagnosis with a non-blank name, this inserts a new user tag with count "0",
   * or increments the stored count, which is kept as a string, so "3" becomes "4".
   */
  private void updateUserTag() {
    for (int i = 0; i < diagnosesList.size(); i++) {
      if (diagnosesList.get(i).isChecked()
              && !StringUtils.isBlank(diagnosesList.get(i).getTagName())) {
        User_Tag findTagName = User_TagDao.getInstance().findIdorNumber(
                diagnosesList.get(i).getTagName(),
                UserSystemUtil.getCurrentUserId());
        if (null == findTagName) {

          User_Tag user_Tag = new User_Tag();
          user_Tag.setUserid(UserSystemUtil.getCurrentUserId());
          user_Tag.setNumber("0");
          user_Tag.setTagname(diagnosesList.get(i).getTagName());
          User_TagDao.getInstance().insertUser_Tage(user_Tag);
        } else {
          User_TagDao.getInstance().updateNumber(findTagName.getId(),
                  UserSystemUtil.getCurrentUserId(),
                  (Integer.parseInt(findTagName.getNumber()) + 1) + "");
        }
      }
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back is consumed and routed through doSave, so unsent text and pending edits are handled the
    // same as with the top-bar back button.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      doSave();
      return true;
    }

    return super.onKeyDown(keyCode, event);
  }

  /**
   * 向数据库中添加病历诊断
   */
  public void insertMedicalRecord_Diagnose(String diagnose) {
    // Both sources of new diagnoses end here: the add button or Done key, and a suggestion click.
    MedicalRecordDiagnosis medrecDiagnosis = new MedicalRecordDiagnosis();
    medrecDiagnosis.setUid(SystemUtils.generateUUID());
    // The owning user is looked up from the medical record, not taken from the current login.
    medrecDiagnosis.setUserid(MedicalRecordDao.getInstance().findUserId(uid));
    medrecDiagnosis.setMedicalrecorduid(uid);
    medrecDiagnosis.setDiagnose(diagnose);
    medrecDiagnosis.setDiagnosename("");
    medrecDiagnosis.setCreatetime(TimeUtil.gettimeYMDkkms());
    medrecDiagnosis.setUpdatetime(TimeUtil.gettimeYMDkkms());
    medrecDiagnosis.setEditstatus("0");
    medrecDiagnosis.setUploadstatus("0");
    medrecDiagnosis.setStatus("1");

    // The in-memory entry reuses the new row's uid, so a later delete or edit of this row targets
    // the inserted record.
    Diagnosis diagnosis = new Diagnosis(medrecDiagnosis.getUid(), diagnose, true);
    diagnosesList.add(diagnosis);
    selectDiagnosisListAdapter.notifyDataSetChanged();

    MedicalRecordDiagnosisDao.getInstance().insert(medrecDiagnosis);
    // The diagnosis cache is cleared after each insert.
    Util.clearDagnoseCache();
  }
}
