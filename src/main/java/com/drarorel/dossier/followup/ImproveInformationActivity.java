/*
 * Lets the user pick a base date and base date type for one patient's follow-up solution, then
 * uploads them. The patient id, SolutionInfo, solution name and UID, and a solution count arrive
 * as intent extras. The SolutionInfo is changed in place as the user picks and is sent to the
 * server on a background thread when the user confirms. Dates move between two text forms:
 * "yyyy-MM-dd", stored in SolutionInfo, and a form built from the year, month and day resource
 * strings, shown on screen. currentDate can hold either form, so showDatePicker normalises it
 * before splitting. After upload, the solution count chooses between an apply dialog, a plain
 * finish, or returning a result code.
 */
package com.drarorel.dossier.followup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.datepicker.FollowupDatePicker;
import com.drarorel.dossier.followup.domain.BaseJsonResult;
import com.drarorel.dossier.followup.domain.SolutionInfo;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.medicalrecord.common.CountlyAgent;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.WebViewOptions;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImproveInformationActivity extends BaseActivity {

    /**
     * Base date type codes stored in SolutionInfo: getBaseDateType turns them into labels and
     * convertBaseDateType turns labels back into them.
     */
    public static final String DATE_OF_OPERATION = "0";
    public static final String DATE_OUT_OF_HOSPITAL = "1";
    public static final String DATE_INTO_HOSPITAL = "2";

    private static final String KEY_PATIENT_ID = "patientId";
    private static final String KEY_SOLUTION_INFO = "solutionInfo";
    private static final String KEY_SOLUTION_NAME = "solutionName";
    private static final String KEY_SOLUTION_UID = "solutionUid";
    private static final String KEY_SOLUTION_NUMBERS = "solutionNumbers";
    private static final String KEY_UMSSP_OK = "UMssp-OK";
    private static final String KEY_UMSSP_ALARM_APPLY_PLAN = "UMssp-alarmapplyplan";

    private static final String TAG = ImproveInformationActivity.class.getSimpleName();
    /**
     * Returned through setResult only when solutionNumbers is neither 0 nor 1 after a successful
     * upload.
     */
    private static final int RESULT_CODE = 17;//(0xff & 0x11)
    private String patientId;

    private LinearLayout showDate;
    private TextView dateDescription;
    private TextView showDateTextView;
    /**
     * Holds "yyyy-MM-dd" after initBaseDate loads a saved date, and the display form after today's
     * default or a picker change.
     */
    private String currentDate;
    private TextView ensure;
    private ImageView back;
    private ProgressBar progressBar;
    private SolutionInfo solutionInfo;
    private TextView followSolutionName;
    private String solutionName;
    private String solutionUid;
    /**
     * Defaults to 0 when the extra is absent, which leads to the apply dialog after a successful
     * upload.
     */
    private int solutionNumbers;
    private AlertDialog baseDateDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.improve_information);

        // Extras are read first, because initData dereferences solutionInfo and reads
        // solutionName.
        getTransferData();

        initView();

        initData();

        initListeners();
    }

    private void getTransferData() {
        patientId = getIntent().getStringExtra(KEY_PATIENT_ID);
        solutionInfo = (SolutionInfo) getIntent().getParcelableExtra(KEY_SOLUTION_INFO);
        solutionName = getIntent().getStringExtra(KEY_SOLUTION_NAME);
        solutionUid = getIntent().getStringExtra(KEY_SOLUTION_UID);
        solutionNumbers = getIntent().getIntExtra(KEY_SOLUTION_NUMBERS, 0);
    }

    private void initData() {

        initDateType();

        initBaseDate();

        initSolutionName();
    }

    private void initDateType() {
        // Only this step tolerates a null SolutionInfo; initBaseDate dereferences it directly, so
        // the extra must be present.
        if (solutionInfo != null) {
            dateDescription.setText(StringUtils.nullSafeTrim(getBaseDateType()));
        }
    }

    private String getBaseDateType() {
        // A blank type shows the default label. The codes "0", "1" and "2" show the operation,
        // leave-hospital and into-hospital labels. Any other value falls back to the default
        // label.
        return StringUtils.isBlank(solutionInfo.getBaseDateType()) ? getResources().getString(R.string.date_type_default_text)
                : "0".equals(solutionInfo.getBaseDateType()) ? getResources().getString(R.string.operation_date)
                : "1".equals(solutionInfo.getBaseDateType()) ? getResources().getString(R.string.leave_hospital_date)
                : "2".equals(solutionInfo.getBaseDateType()) ? getResources().getString(R.string.into_hospital_date)
                : getResources().getString(R.string.date_type_default_text);
    }

    private void initSolutionName() {
        if (StringUtils.isBlank(solutionName)) {
            followSolutionName.setText(getResources().getString(R.string.hint_base_time_no_solution_name));
        } else {
            // String.format fills the solution name into the hint_base_time resource string.
            followSolutionName.setText(String.format(getResources().getString(R.string.hint_base_time), solutionName));
        }
    }

    private void initBaseDate() {
        // With no saved date, today is formatted for display and also stored in SolutionInfo
        // converted back to "yyyy-MM-dd". With a saved date, currentDate keeps the numeric form
        // and only the label is converted.
        if (StringUtils.isBlank(solutionInfo.getBaseDate())) {
            currentDate = getSimpleDateFormatCn().format(new Date());
            solutionInfo.setBaseDate(formatToNumDate(currentDate));
            showDateTextView.setText(currentDate);
        } else {
            currentDate = solutionInfo.getBaseDate();
            showDateTextView.setText(formatToChineseDate(currentDate));
        }
    }


    private void initListeners() {

        showDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CountlyAgent.onEvent(getApplicationContext(), KEY_UMSSP_OK,
                        getResources().getString(R.string.ensure));
                // The progress bar stays visible until onPostExecute hides it, whatever the
                // result.
                progressBar.setVisibility(View.VISIBLE);

                baseDateUploadAsyncTask();
            }
        });
    }

    private void baseDateUploadAsyncTask() {

        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... voids) {
                // The network call runs off the UI thread. The reply string is interpreted on the
                // UI thread in onPostExecute.
                return upLoadBaseDate();
            }

            @Override
            protected void onPostExecute(String result) {
                progressBar.setVisibility(View.GONE);
                operationByBaseTimeJsonResult(result);
            }
        }.execute();
    }

    private void operationByBaseTimeJsonResult(String result) {
        // On success, a count of 0 shows the apply dialog, 1 just finishes, and any other value
        // returns RESULT_CODE before finishing. On failure, a toast is shown and the screen
        // closes.
        if (BaseJsonResult.isSuccessful(result)) {
            if (solutionNumbers == 0) {
                showMessageDialog(getResources().getString(R.string.base_time_success));
            } else if (solutionNumbers == 1) {
                finish();
            } else {
                Intent intent= new Intent(getApplicationContext(), ChooseFollowupSolutionsActivity.class);
                setResult(RESULT_CODE, intent);
                finish();
            }
        } else {
            ToastWrapper.showText(getApplicationContext(), getResources().getString(R.string.base_time_fail));
            finish();
        }
    }

    private String upLoadBaseDate(){
        return HttpServese.upLoadFollowupDate(this, solutionInfo, patientId, solutionUid);
    }

    // let users know to apply for new followup solution
    private void showMessageDialog(String title) {
        // Both buttons dismiss the dialog and finish. The apply button first logs an event and
        // opens the apply-for-import web page inside the app.
        baseDateDialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(getResources().getString(R.string.send_message_notice))
                .setNegativeButton(getResources().getString(R.string.known), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        baseDateDialog.dismiss();
                        finish();
                    }
                })
                //go to webView to apply imported
                .setPositiveButton(getResources().getString(R.string.apply), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        CountlyAgent.onEvent(getApplicationContext(), KEY_UMSSP_ALARM_APPLY_PLAN,
                                getResources().getString(R.string.apply));

                        WebViewOptions options = new WebViewOptions();
                        options.setTitle(getString(R.string.apply_import_patients));
                        options.setURL(AppUrls.applySolutionUrl());
                        WebViewActivity.openInternal(ImproveInformationActivity.this, options);

                        baseDateDialog.dismiss();
                        finish();
                    }
                }).show();
    }

    private void initView() {
        showDate = (LinearLayout) findViewById(R.id.showDate);
        dateDescription = (TextView) findViewById(R.id.date_description);
        showDateTextView = (TextView) findViewById(R.id.date);
        ensure = (TextView) findViewById(R.id.operate_base_date);
        back = (ImageView) findViewById(R.id.back_img);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        followSolutionName = (TextView) findViewById(R.id.hint_follow_solution_name);
    }


    /**
     * 显示时间选择器
     */
    public void showDatePicker() {

        // Screen width and height in pixels are passed to the picker for its own sizing.
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        String currentDateDescription =  dateDescription.getText().toString();
        // The picker listener stores the display form, so the date is converted back to
        // "yyyy-MM-dd" here so that getYear, getMonth and getDay can split it on "-".
        currentDate = formatToNumDate(currentDate);

        FollowupDatePicker datePicker = new FollowupDatePicker(this, getOnDateChangeListener(),
                currentDateDescription, getYear(currentDate),  getMonth(currentDate), getDay(currentDate), width, height,
                getResources().getStringArray(R.array.dateDescription));

        Window window = datePicker.getWindow();
        window.setGravity(Gravity.BOTTOM);// 底部显示
        window.setWindowAnimations(R.style.followup_dialog_animation);// 设置dialog动画

        datePicker.setCancelable(true);
        datePicker.show();

    }

    private FollowupDatePicker.OnDateChangeListener getOnDateChangeListener() {
        return new FollowupDatePicker.OnDateChangeListener() {

            @Override
            public void onDateChanged(String baseDateText, String year, String month, String day) {
                // The picker's year, month and day strings are joined with hyphens. changedDate is
                // stored in SolutionInfo exactly as built, while the screen gets the reformatted
                // display text.
                String changedDate = year + "-" + month + "-" + day;
                String chineseDate =  formatToChineseDate(changedDate);

                showDateTextView.setText(chineseDate);
                currentDate = chineseDate;
                dateDescription.setText(baseDateText);
                solutionInfo.setBaseDate(changedDate);
                solutionInfo.setBaseDateType(convertBaseDateType(baseDateText));
            }
        };
    }

    private String convertBaseDateType(String baseDateTypeText) {
        // The into-hospital label maps to "2" and the operation label to "0". Every other label,
        // including leave-hospital, maps to "1".
        return baseDateTypeText.equals(getResources().getString(R.string.into_hospital_date))
                ? DATE_INTO_HOSPITAL
                : (baseDateTypeText.equals(getResources().getString(R.string.operation_date)) ? DATE_OF_OPERATION
                : DATE_OUT_OF_HOSPITAL);
    }

    private int getDay(String dateTime) {
        return getIndex(dateTime, 2);
    }

    private int getMonth(String dateTime) {
        return getIndex(dateTime, 1);
    }

    private int getYear(String dateTime) {
        return getIndex(dateTime, 0);
    }

    /**
     * A blank string yields 0 for every part. Otherwise the string is split on "-" and part i is
     * parsed, so index 1 of "yyyy-MM-dd" gives the month; "07" becomes 7. A non-numeric part
     * throws NumberFormatException, and too few parts throw ArrayIndexOutOfBoundsException.
     */
    private int getIndex(String dateTime, int i) {
        int index = 0;
        if (!StringUtils.isBlank(dateTime)) {
            String[] dateTimeArray = dateTime.split("-");
            index = Integer.valueOf(dateTimeArray[i]);
        }

        return index;
    }

    /**
     * Parses "yyyy-MM-dd" and reformats it for display. If parsing fails, the stack trace is
     * printed and an empty string is returned.
     */
    private String formatToChineseDate(String currentDate) {
        SimpleDateFormat simpleDateFormat = getSimpleDateFormat();
        SimpleDateFormat simpleDateFormatCn = getSimpleDateFormatCn();

        String s = "";
        try {
            s = simpleDateFormatCn.format(simpleDateFormat.parse(currentDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return s;
    }

    /**
     * Converts only text that contains the year resource string; anything else is assumed to be
     * numeric already and is returned unchanged. On a parse failure, the input is returned
     * unchanged.
     */
    private String formatToNumDate(String currentDate) {
        if (currentDate.contains(getResources().getString(R.string.year))) {
            SimpleDateFormat simpleDateFormat = getSimpleDateFormat();
            SimpleDateFormat simpleDateFormatCn = getSimpleDateFormatCn();

            try {
                currentDate = simpleDateFormat.format(simpleDateFormatCn.parse(currentDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return currentDate;
    }


    private SimpleDateFormat getSimpleDateFormatCn() {

        // The same pattern both formats the display text and parses it back in formatToNumDate, so
        // displayed dates must match it exactly, including the two spaces after each field.
        return new SimpleDateFormat(String.format("yyyy%s  MM%s  dd%s", getResources().getString(R.string.year),
                getResources().getString(R.string.month), getResources().getString(R.string.day)));
    }

    private SimpleDateFormat getSimpleDateFormat()
    {
        // A new instance on every call, so no SimpleDateFormat is ever shared between callers.
        return new SimpleDateFormat("yyyy-MM-dd");
    }
}
