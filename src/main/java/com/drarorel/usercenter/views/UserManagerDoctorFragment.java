/*
 * Lets a doctor pick a hospital, a one- or two-level department and a professional title, and
 * turns those picks into a Bundle. When the view is created, values saved in
 * NewUserInfoSharedPreference fill in both the button labels and the selected-id fields. Each
 * button first checks the network, then opens either the hospital search dialog or a single-choice
 * dialog whose list is fetched with RxJava. Choices come back through onSelectedChanged or the
 * hospital callback, which update the label, the matching id field and isDataChanged.
 * getDoctorInfo then checks those fields in a fixed order and returns either an error or the
 * chosen ids.
 */
package com.drarorel.usercenter.views;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.drarorel.usercenter.R;
import com.drarorel.usercenter.models.BaseListModel;
import com.drarorel.usercenter.models.DepartmentInfo;
import com.drarorel.usercenter.models.ProfessionalTitleInfo;
import com.drarorel.usercenter.models.user.Department;
import com.drarorel.usercenter.models.user.Hospital;
import com.drarorel.usercenter.models.user.Title;
import com.drarorel.usercenter.network.DefaultErrorHandler;
import com.drarorel.usercenter.network.UserCenterHttpClient;
import com.drarorel.usercenter.utils.NetworkUtil;
import com.drarorel.usercenter.utils.NewUserInfoSharedPreference;
import com.drarorel.usercenter.utils.StringUtil;
import com.drarorel.usercenter.utils.operators.UserCenterHttpRequestOperator;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Receives choices from the single-choice list dialog, which is why showDialog registers this
 * fragment as the listener.
 */
public class UserManagerDoctorFragment extends UserCenterBaseFragment
        implements UserCenterSingleChoiceListDialog.OnSelectedChangedListener
{
    private Button hospitalSelectButton;
    private Button departmentButton;
    private Button secondDepartmentButton;
    private Button titleSelectButton;
    private LinearLayout secondDepartmentLayout;
    
    /**
     * Holds only the most recently opened list dialog, because showDialog replaces it on every
     * click; onSelectedChanged dismisses this instance.
     */
    private UserCenterSingleChoiceListDialog dialog;
    private Hospital hospital;
    /**
     * Set when any pick is made from a dialog, not when values are loaded from preferences.
     * Callers read it through isDataChanged().
     */
    private boolean isDataChanged;
    public static final String KEY_HOSPITAL_ID = "HospitalId";
    public static final String KEY_DEPARTMENT_ID = "DepartmentId";
    public static final String KEY_TITLE_ID = "TitleId";
    public static final String KEY_ERROR_MESSAGE = "error";
    /**
     * The department whose id getDoctorInfo submits: the first-level one until a sub-department is
     * chosen, then the sub-department.
     */
    private DepartmentInfo selectedDepartmentInfo;
    /**
     * Zero here and in selectedHospitalId means nothing has been chosen; getDoctorInfo treats zero
     * as missing.
     */
    private int selectedTitleId;
    private int selectedHospitalId;
    private Context context;
    /**
     * Parent id for the sub-department request. While it is zero, the second-department button
     * does nothing.
     */
    private int selectedFirstLevelDepartmentId;
    
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.user_center_doctor_fragment, container, false);
        initView(view);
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
    
    /**
     * Runs from onViewCreated after initView, so the buttons exist before their labels are set.
     */
    private void initData()
    {
        hospital = NewUserInfoSharedPreference.getHospital(context);
        if (hospital != null)
        {
            // The hospital id is only taken when the saved name is not blank, so a saved hospital
            // without a name still counts as unselected. Its title and departments are restored
            // all the same.
            if (StringUtil.isNotBlank(hospital.getHospitalName()))
            {
                selectedHospitalId = hospital.getHospitalId();
                hospitalSelectButton.setText(hospital.getHospitalName());
            }
            setUserTitle();
            setDepartment();
        }
    }
    
    /**
     * Restores saved departments by position: index 0 is the first level, index 1 (if present) the
     * sub-department. With two entries, selectedDepartmentInfo ends up as the second one with
     * level 1, which is the value getDoctorInfo will submit.
     */
    private void setDepartment()
    {
        if (hospital != null && hospital.getDepartments() != null && hospital.getDepartments().size() != 0)
        {
            Department firstLevelDepartment = hospital.getDepartments().get(0);
            if (firstLevelDepartment != null && firstLevelDepartment.getName() != null)
            {
                departmentButton.setText(firstLevelDepartment.getName());
                selectedFirstLevelDepartmentId = firstLevelDepartment.getId();
                selectedDepartmentInfo = DepartmentInfo.from(firstLevelDepartment);
                selectedDepartmentInfo.setLevel(0);
            }
            if (hospital.getDepartments().size() > 1)
            {
                Department department = hospital.getDepartments().get(1);
                if (department != null && department.getName() != null)
                {
                    secondDepartmentButton.setText(department.getName());
                    // The sub-department row is only revealed when a saved sub-department exists.
                    secondDepartmentLayout.setVisibility(View.VISIBLE);
                    selectedDepartmentInfo = DepartmentInfo.from(department);
                    selectedDepartmentInfo.setLevel(1);
                }
            }
        }
    }
    
    /**
     * Only called after initData has checked that hospital is not null.
     */
    private void setUserTitle()
    {
        Title title = hospital.getTitle();
        if (title != null && title.getName() != null)
        {
            titleSelectButton.setText(title.getName());
            selectedTitleId = title.getId();
        }
    }
    
    private void initListener()
    {
        hospitalSelectButton.setOnClickListener(new View.OnClickListener()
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
                    showHospitalDialog();
                }
            }
        });
        
        departmentButton.setOnClickListener(new View.OnClickListener()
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
                    // The dialog is shown before the request starts. Its list is filled later,
                    // when the response arrives on the main thread.
                    showDialog();
                    // Parent id 0 asks for the top-level departments. The items that come back
                    // keep their own level, which initDepartment does not change for parent 0.
                    initDepartment(dialog, 0);
                }
            }
        });
        
        titleSelectButton.setOnClickListener(new View.OnClickListener()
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
                    showDialog();
                    initTitle(dialog);
                }
            }
        });
        
        secondDepartmentButton.setOnClickListener(new View.OnClickListener()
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
                    // Without a first-level department there is no parent to query, so the click
                    // is ignored.
                    if (selectedFirstLevelDepartmentId != 0)
                    {
                        showDialog();
                        initDepartment(dialog, selectedFirstLevelDepartmentId);
                    }
                }
            }
        });
    }
    
    /**
     * Creates a fresh dialog on every call instead of reusing one, so each request fills the
     * dialog that was opened for it.
     */
    private void showDialog()
    {
        dialog = new UserCenterSingleChoiceListDialog(context);
        dialog.setSelectChangedListener(this);
        dialog.show();
        
    }
    
    private void initTitle(final UserCenterSingleChoiceListDialog dialog)
    {
        // 200 is the role whose professional titles are listed here
        Subscription subscription = UserCenterHttpClient.getDataServiceInstance(context).getTitleByRole(200)
                .subscribeOn(Schedulers.computation())
                .lift(new UserCenterHttpRequestOperator<List<ProfessionalTitleInfo>>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<ProfessionalTitleInfo>>()
                {
                    @Override
                    public void call(final List<ProfessionalTitleInfo> titleList)
                    {
                        // A null response is turned into an empty list, so the dialog still opens,
                        // just with nothing to choose.
                        List<ProfessionalTitleInfo> titles = titleList;
                        if (titleList == null)
                        {
                            titles = new ArrayList<ProfessionalTitleInfo>();
                        }
                        if (dialog != null)
                        {
                            List<BaseListModel> models = new ArrayList<BaseListModel>();
                            for (ProfessionalTitleInfo professionalTitleInfo : titles)
                            {
                                String name = professionalTitleInfo.getName();
                                // Marks the current choice by comparing names with the button
                                // label, since only the name is kept on screen.
                                if (name != null && name.equals(titleSelectButton.getText().toString()))
                                {
                                    professionalTitleInfo.setChecked(true);
                                }
                                models.add(professionalTitleInfo);
                            }
                            dialog.showData(models);
                        }
                    }
                }, new DefaultErrorHandler(context));
        // The subscription is handed to the base fragment through addSubscription.
        addSubscription(subscription);
    }
    
    /**
     * Loads the children of parentId into the given dialog. Items from a non-zero parent are
     * tagged as level 1, so onSelectedChanged can tell which button the choice belongs to.
     */
    private void initDepartment(final UserCenterSingleChoiceListDialog view,
                                final int parentId)
    {
        Subscription subscription = UserCenterHttpClient.getDataServiceInstance(context).getSubDepartments(parentId)
                .subscribeOn(Schedulers.computation())
                .lift(new UserCenterHttpRequestOperator<List<DepartmentInfo>>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<DepartmentInfo>>()
                {
                    @Override
                    public void call(final List<DepartmentInfo> departmentInfos)
                    {
                        List<DepartmentInfo> departments = departmentInfos;
                        if (departmentInfos == null)
                        {
                            departments = new ArrayList<DepartmentInfo>();
                        }
                        List<BaseListModel> models = new ArrayList<BaseListModel>();
                        for (DepartmentInfo departmentInfo : departments)
                        {
                            // Null entries are skipped instead of being passed on to the dialog.
                            if (departmentInfo == null)
                            {
                                continue;
                            }
                            String name = departmentInfo.getName();
                            if (parentId != 0)
                            {
                                departmentInfo.setLevel(1);
                            }
                            if (name != null && isDepartmentCurrentChecked(name, parentId))
                            {
                                departmentInfo.setChecked(true);
                            }
                            models.add(departmentInfo);
                        }
                        if (view != null)
                        {
                            view.showData(models);
                        }
                    }
                }, new DefaultErrorHandler(context));
        addSubscription(subscription);
    }
    
    /**
     * Compares the name with the sub-department button when parentId is non-zero, and with the
     * first-level button otherwise.
     */
    private boolean isDepartmentCurrentChecked(final String name, final int parentId)
    {
        if (parentId != 0)
        {
            return secondDepartmentButton.getText() != null
                    && name.equals(secondDepartmentButton.getText());
        }
        else
        {
            return departmentButton.getText() != null
                    && name.equals(departmentButton.getText().toString());
        }
    }
    
    private void initView(final View view)
    {
        hospitalSelectButton = (Button) view.findViewById(R.id.user_center_doctor_fragment_select_hospital);
        departmentButton = (Button) view.findViewById(R.id.user_center_doctor_fragment_speciality);
        secondDepartmentButton = (Button) view.findViewById(R.id.user_center_doctor_fragment_second_speciality);
        titleSelectButton = (Button) view.findViewById(R.id.user_center_doctor_fragment_title);
        secondDepartmentLayout = (LinearLayout) view.findViewById(R.id.user_center_doctor_fragment_second_speciality_layout);
    }
    
    /**
     * Handles picks from the department and title dialogs. The hospital dialog reports through its
     * own callback in showHospitalDialog.
     */
    @Override
    public void onSelectedChanged(final BaseListModel model)
    {
        // The dialog is closed first, whatever was picked, including a null model.
        if (dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
        }
        if (model != null)
        {
            isDataChanged = true;
            switch (model.getDataType())
            {
                // department
                case 3:
                    selectedDepartmentInfo = (DepartmentInfo) model;
                    // A level-0 pick is a new first-level department. It resets the sub-department
                    // label to its prompt and shows the sub-department row only if the department
                    // has leaves. Example: a department with totalLeaves 3 shows the row and stays
                    // the submitted choice, which getDoctorInfo rejects until a leaf is picked;
                    // with totalLeaves 0 the row is hidden and the department itself can be
                    // submitted.
                    if (selectedDepartmentInfo.getLevel() == 0)
                    {
                        if (StringUtil.isNotBlank(selectedDepartmentInfo.getName()))
                        {
                            departmentButton.setText(selectedDepartmentInfo.getName());
                        }
                        // The id is updated even when the name is blank, so the next
                        // sub-department request uses the new parent.
                        selectedFirstLevelDepartmentId = selectedDepartmentInfo.getId();
                        secondDepartmentButton.setText(getString(R.string.user_center_please_select_sub_department));
                        secondDepartmentLayout.setVisibility(selectedDepartmentInfo.getTotalLeaves() == 0
                                ? View.GONE : View.VISIBLE);
                    }
                    else
                    {
                        // A level-1 pick only changes the label. selectedDepartmentInfo was
                        // already set to it above.
                        if (StringUtil.isNotBlank(selectedDepartmentInfo.getName()))
                        {
                            secondDepartmentButton.setText(selectedDepartmentInfo.getName());
                        }
                    }
                    break;
                // professional title
                case 4:
                    // The title id and the label are taken from the model without a blank-name
                    // check, unlike the department branch.
                    selectedTitleId = model.getId();
                    titleSelectButton.setText(model.getName());
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * Passes the current button text to the hospital dialog. The picked item's id and name become
     * the selection.
     */
    private void showHospitalDialog()
    {
        HospitalAndCollegeListDialog hospitalAndCollegeListDialog = new HospitalAndCollegeListDialog(context,
                hospitalSelectButton.getText().toString(),
                0);
        hospitalAndCollegeListDialog.setOnItemSelectedListener(new HospitalAndCollegeListDialog.SelectCallback()
        {
            @Override
            public void onItemSelectedCallback(final BaseListModel item)
            {
                isDataChanged = true;
                selectedHospitalId = item.getId();
                hospitalSelectButton.setText(item.getName());
            }
        });
        hospitalAndCollegeListDialog.show();
    }
    
    /**
     * Checks hospital, then department, then title, and reports only the first one that is
     * missing, under KEY_ERROR_MESSAGE. Only when all three pass are the three ids added. Callers
     * should look for the error key before reading the ids.
     */
    public Bundle getDoctorInfo()
    {
        Bundle bundle = new Bundle();
        if (selectedHospitalId == 0)
        {
            bundle.putString(KEY_ERROR_MESSAGE, getString(R.string.user_center_please_select_hospital));
        }
        else if (selectedDepartmentInfo == null || selectedDepartmentInfo.getTotalLeaves() != 0)
        {
            // Reached when no department is chosen, or when the chosen one still has
            // sub-departments (totalLeaves non-zero). Only a department without leaves can be
            // submitted.
            bundle.putString(KEY_ERROR_MESSAGE, getString(R.string.user_center_please_select_department));
        }
        else if (selectedTitleId == 0)
        {
            bundle.putString(KEY_ERROR_MESSAGE, getString(R.string.user_center_please_select_doctor_title));
        }
        else
        {
            bundle.putInt(KEY_HOSPITAL_ID, selectedHospitalId);
            bundle.putInt(KEY_DEPARTMENT_ID, selectedDepartmentInfo.getId());
            bundle.putInt(KEY_TITLE_ID, selectedTitleId);
        }
        return bundle;
    }
    
    public boolean isDataChanged()
    {
        return isDataChanged;
    }
}
