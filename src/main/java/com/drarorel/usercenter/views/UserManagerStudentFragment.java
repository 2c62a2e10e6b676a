/*
 * Lets a student pick a school, a major and an education degree, and turns those picks into a
 * Bundle. When the view is created, the saved school supplies the labels and selected values. The
 * required-field markers are hidden unless either the activity's USER_TYPE extra or the stored
 * role is 100. School selection goes through the shared search dialog. Majors are fetched with
 * RxJava and degrees come from a fixed list; both are shown in a single-choice dialog that reports
 * back to onSelectedChanged. getSchoolInfo enforces the required fields only when the intent's
 * user type is 100.
 */
package com.drarorel.usercenter.views;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.drarorel.usercenter.R;
import com.drarorel.usercenter.models.BaseJsonListResult;
import com.drarorel.usercenter.models.BaseListModel;
import com.drarorel.usercenter.models.EducationDegree;
import com.drarorel.usercenter.models.MajorInfo;
import com.drarorel.usercenter.models.NewBaseJsonResult;
import com.drarorel.usercenter.models.user.Degree;
import com.drarorel.usercenter.models.user.Major;
import com.drarorel.usercenter.models.user.School;
import com.drarorel.usercenter.network.UserCenterHttpClient;
import com.drarorel.usercenter.utils.NetworkUtil;
import com.drarorel.usercenter.utils.NewUserInfoSharedPreference;
import com.drarorel.usercenter.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Registered as the listener of each single-choice dialog opened from the major and degree
 * buttons.
 */
public class UserManagerStudentFragment extends UserCenterBaseFragment implements UserCenterSingleChoiceListDialog
        .OnSelectedChangedListener
{
    private TextView schoolStar;
    private TextView subjectStar;
    private TextView educationStar;
    private Button selectSchoolButton;
    private Button selectSubjectButton;
    private Button selectEducationButton;
    
    private UserCenterSingleChoiceListDialog dialog;
    
    private Call<NewBaseJsonResult<BaseJsonListResult<MajorInfo>>> getSubjectsCall;
    /**
     * Zero means no school or major has been chosen; getSchoolInfo treats zero as missing.
     */
    private int selectedSchoolId;
    /**
     * Null means no degree has been chosen. It is set from saved data, or by turning the chosen
     * display name back into a Degree.
     */
    private Degree selectedDegree;
    private boolean isDataChanged;
    private int selectedMajorId;
    public static final String KEY_COLLEGE_NAME = "CollegeName";
    public static final String KEY_EDUCATION_DEGREE = "EducationDegree";
    public static final String KEY_MAJOR_ID = "MajorId";
    public static final String KEY_USER_TYPE = "USER_TYPE";
    /**
     * User type read from the hosting activity's intent, defaulting to 0. Only this value, not the
     * stored role, decides whether getSchoolInfo requires fields.
     */
    private int userTypeExtra;
    private Context context;
    
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.user_center_student_fragment, container, false);
        initViews(view);
        return view;
    }
    
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        context = view.getContext();
        initData();
        initListener();
    }
    
    private void initData()
    {
        // Needs an attached activity. The code runs from onViewCreated, where one is present.
        userTypeExtra = getActivity().getIntent().getIntExtra(KEY_USER_TYPE, 0);
        // Required-field markers are only shown for user type 100
        if (userTypeExtra != 100 && NewUserInfoSharedPreference.getUserRole(context) != 100)
        {
            schoolStar.setVisibility(View.INVISIBLE);
            subjectStar.setVisibility(View.INVISIBLE);
            educationStar.setVisibility(View.INVISIBLE);
        }
        // The school id is only taken when its name is not null, but the saved major and degree
        // are restored even when there is no school name.
        School school = NewUserInfoSharedPreference.getSchool(context);
        if (school != null)
        {
            if (school.getSchoolName() != null)
            {
                selectedSchoolId = school.getSchoolId();
                selectSchoolButton.setText(school.getSchoolName());
            }
            setMajor(school.getMajor());
            setEducationDegree(school.getDegree());
        }
    }
    
    /**
     * A blank major name leaves both the label and selectedMajorId unchanged.
     */
    private void setMajor(final Major major)
    {
        if (major != null && !StringUtil.isBlank(major.getName()))
        {
            selectSubjectButton.setText(major.getName());
            selectedMajorId = major.getId();
        }
    }
    
    /**
     * The label shows the Chinese display form of the degree, the same text getEducationDegrees
     * uses. That is how the current degree is matched and checked in the list.
     */
    private void setEducationDegree(final Degree degree)
    {
        if (degree != null)
        {
            selectedDegree = degree;
            selectEducationButton.setText(degree.toChineseString());
        }
    }
    
    private void initListener()
    {
        selectSchoolButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                if (!NetworkUtil.isNetworkAvailable(context))
                {
                    new UserCenterDialog().showNoNetWorkDialog(context);
                }
                else
                {
                    showCollegeDialog();
                }
            }
        });
        
        selectSubjectButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                if (!NetworkUtil.isNetworkAvailable(context))
                {
                    new UserCenterDialog().showNoNetWorkDialog(context);
                }
                else
                {
                    // Opens a new dialog and stores it in the field, so onSelectedChanged
                    // dismisses this one. The majors arrive asynchronously through initMajor.
                    dialog = new UserCenterSingleChoiceListDialog(context);
                    dialog.setSelectChangedListener(UserManagerStudentFragment.this);
                    dialog.show();
                    initMajor(dialog);
                    
                }
            }
        });
        selectEducationButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                if (!NetworkUtil.isNetworkAvailable(context))
                {
                    new UserCenterDialog().showNoNetWorkDialog(context);
                }
                else
                {
                    dialog = new UserCenterSingleChoiceListDialog(context);
                    dialog.setSelectChangedListener(UserManagerStudentFragment.this);
                    dialog.show();
                    initEducationDegree(dialog);
                }
            }
        });
    }
    
    /**
     * Builds the degree list locally with no request, then checks the entry whose name matches the
     * current button text.
     */
    private void initEducationDegree(final UserCenterSingleChoiceListDialog view)
    {
        List<BaseListModel> educationDegrees = getEducationDegrees();
        for (BaseListModel model : educationDegrees)
        {
            String name = model.getName();
            if (name != null && name.equals(selectEducationButton.getText().toString()))
            {
                model.setChecked(true);
            }
        }
        view.showData(educationDegrees);
    }
    
    /**
     * Each call returns new instances with ids 1 to 4, so a checked flag never carries over from
     * an earlier dialog.
     */
    private List<BaseListModel> getEducationDegrees()
    {
        List<BaseListModel> results = new ArrayList<BaseListModel>();
        results.add(new EducationDegree(1, Degree.phd.toChineseString()));
        results.add(new EducationDegree(2, Degree.master.toChineseString()));
        results.add(new EducationDegree(3, Degree.bachelor.toChineseString()));
        results.add(new EducationDegree(4, Degree.college.toChineseString()));
        return results;
    }
    
    /**
     * Unlike the doctor lookups, this request is not lifted through a request operator, so the
     * response wrapper is unpacked here.
     */
    private void initMajor(final UserCenterSingleChoiceListDialog view)
    {
        Subscription subscription = UserCenterHttpClient.getDataServiceInstance(context).getMajors()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<NewBaseJsonResult<BaseJsonListResult<MajorInfo>>>()
                {
                    @Override
                    public void call(final NewBaseJsonResult<BaseJsonListResult<MajorInfo>> body)
                    {
                        // A null body only shows a toast, and the dialog that was already opened
                        // stays empty.
                        if (body == null)
                        {
                            Toast.makeText(context
                                    , getString(R.string.user_center_network_error_warning)
                                    , Toast.LENGTH_SHORT)
                                    .show();
                        }
                        else
                        {
                            BaseJsonListResult<MajorInfo> majorInfoListResult = body.getData();
                            // If the inner list is missing, showData is never called.
                            if (majorInfoListResult != null && majorInfoListResult.getData() != null)
                            {
                                List<MajorInfo> majorInfoList = majorInfoListResult.getData();
                                List<BaseListModel> models = new ArrayList<BaseListModel>();
                                for (MajorInfo majorInfo : majorInfoList)
                                {
                                    String name = majorInfo.getName();
                                    if (name != null && name.equals(selectSubjectButton.getText().toString()))
                                    {
                                        majorInfo.setChecked(true);
                                    }
                                    models.add(majorInfo);
                                }
                                view.showData(models);
                            }
                        }
                    }
                }, getNetErrorAction1(context));
        // The subscription is handed to the base fragment through addSubscription.
        addSubscription(subscription);
    }
    
    private void initViews(View view)
    {
        schoolStar = (TextView) view.findViewById(R.id.user_center_student_fragment_school_star);
        selectSchoolButton = (Button) view.findViewById(R.id.user_center_student_fragment_school_button);
        subjectStar = (TextView) view.findViewById(R.id.user_center_student_fragment_subject_star);
        selectSubjectButton = (Button) view.findViewById(R.id.user_center_student_fragment_subject_button);
        educationStar = (TextView) view.findViewById(R.id.user_center_student_fragment_education_star);
        selectEducationButton = (Button) view.findViewById(R.id.user_center_student_fragment_education_button);
    }
    
    /**
     * Handles major and degree picks. The school dialog reports through its own callback in
     * showCollegeDialog.
     */
    @Override
    public void onSelectedChanged(final BaseListModel data)
    {
        if (dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
        }
        if (data != null)
        {
            isDataChanged = true;
            switch (data.getDataType())
            {
                // major
                case 6:
                    // The major id is stored even when the name is blank, while the label only
                    // changes for a non-blank name.
                    selectedMajorId = data.getId();
                    if (StringUtil.isNotBlank(data.getName()))
                    {
                        selectSubjectButton.setText(data.getName());
                    }
                    break;
                // education degree
                case 7:
                    if (StringUtil.isNotBlank(data.getName()))
                    {
                        // The display name is converted back into a Degree, so the label and
                        // selectedDegree change together, and only for a non-blank name.
                        selectedDegree = Degree.fromValue(data.getName());
                        selectEducationButton.setText(data.getName());
                    }
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * Passes the current school label to the shared search dialog. The picked item's id and name
     * become the selection.
     */
    private void showCollegeDialog()
    {
        HospitalAndCollegeListDialog hospitalAndCollegeListDialog = new HospitalAndCollegeListDialog(context,
                selectSchoolButton.getText().toString(),
                1);
        hospitalAndCollegeListDialog.setOnItemSelectedListener(new HospitalAndCollegeListDialog.SelectCallback()
        {
            
            @Override
            public void onItemSelectedCallback(final BaseListModel item)
            {
                isDataChanged = true;
                selectedSchoolId = item.getId();
                selectSchoolButton.setText(item.getName());
            }
        });
        hospitalAndCollegeListDialog.show();
    }
    
    /**
     * With user type 100, reports the first missing field under the literal key "error", checking
     * school, then major, then degree. For any other type, the values are returned as they are,
     * even zeros or a null degree. Example: type 0 with nothing chosen gives school 0, major 0 and
     * a null degree string.
     */
    public Bundle getSchoolInfo()
    {
        Bundle bundle = new Bundle();
        if ((selectedSchoolId == 0) && userTypeExtra == 100)
        {
            bundle.putString("error",
                    getString(R.string.user_center_please_select_medical_college));
        }
        else if ((selectedMajorId == 0) && userTypeExtra == 100)
        {
            bundle.putString("error", getString(R.string.user_center_please_select_major));
        }
        else if ((selectedDegree == null) && userTypeExtra == 100)
        {
            bundle.putString("error",
                    getString(R.string.user_center_please_select_education_degree));
        }
        else
        {
            // KEY_COLLEGE_NAME carries the school id as an int, not a name.
            bundle.putInt(KEY_COLLEGE_NAME, selectedSchoolId);
            bundle.putInt(KEY_MAJOR_ID, selectedMajorId);
            // The degree is stored as its toString() form, not the Chinese label, and is null when
            // no degree was chosen.
            bundle.putString(KEY_EDUCATION_DEGREE, selectedDegree == null ? null : selectedDegree.toString());
        }
        return bundle;
    }
    
    public boolean isDataChanged()
    {
        return isDataChanged;
    }
    
}
