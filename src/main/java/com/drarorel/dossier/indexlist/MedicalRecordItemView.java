/*
 * Shows one medical record as a list row. The constructor inflates the row layout into this view
 * and caches its child views. updateMedicalRecordItemValues then refills the row from a
 * MedicalRecord through one private setter per field. Each setter explicitly sets or resets its
 * views, because the adapter reuses rows for different records. Diagnoses come from
 * Util.getDagnoseList when cached; otherwise a ListStringTask is started on the diagnosis
 * TextView, gated by the static locked flag shared by all rows and by a cap on
 * Global.AsyncTaskSize.
 */
package com.drarorel.dossier.indexlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.messge.XSLApplication;
import com.drarorel.dossier.asynctask.ListStringTask;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.util.Global;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class MedicalRecordItemView extends RelativeLayout
{
    /**
     * 诊断
     */
    private TextView diagnoses;
    
    /**
     * 姓名
     */
    private TextView patientNam;
    
    /**
     * 性别
     */
    private TextView gender;
    
    /**
     * 年龄
     */
    private TextView age;
    
    /**
     * 病历编号
     */
    private TextView caseCode;
    
    /**
     * 就诊时间
     */
    private TextView encounterTime;
    
    /**
     * 上传标志
     */
    private TextView upload;

    /**
     * 来源
     */
    private TextView shareSourceName;
    
    /**
     * 是否来自协作
     */
    private View cooperating;
    
    /**
     * 来源icon
     */
    private ImageView save_from_share_icon;
    
    /**
     * 是否锁定的标志，锁定时不再启动诊断加载任务
     */
    private static boolean locked = false;
    
    /**
     * Only a Context constructor exists, so rows are built in code, as the adapter does, rather
     * than inflated from XML with attributes.
     */
    public MedicalRecordItemView(Context context)
    {
        super(context);
        initUI(context);
    }
    
    /**
     * @return the locked
     */
    public static boolean isLocked()
    {
        return locked;
    }
    
    /**
     * @param locked the locked to set
     */
    public static void setLocked(boolean locked)
    {
        // The flag is static, so setting it affects every row of every list; while it is true,
        // setDiagnose shows the loading text but starts no new task.
        MedicalRecordItemView.locked = locked;
    }

    private void initUI(Context context)
    {
        // Inflating with this as the root attaches the layout's views as children of this
        // RelativeLayout, so the lookups below search inside this view.
        View layout = LayoutInflater.from(context).inflate(R.layout.indexlistelement, this);

        // 初始化视图
        diagnoses = (TextView)layout.findViewById(R.id.diagnoses);
        patientNam = (TextView)layout.findViewById(R.id.patientNam);
        gender = (TextView)layout.findViewById(R.id.gender);
        age = (TextView)layout.findViewById(R.id.age);
        caseCode = (TextView)layout.findViewById(R.id.caseCode);
        encounterTime = (TextView)layout.findViewById(R.id.encounterTime);
        upload = (TextView)layout.findViewById(R.id.upload);
        shareSourceName = (TextView)layout.findViewById(R.id.share_source_name);
        save_from_share_icon = (ImageView)layout.findViewById(R.id.save_from_share_icon);
        // The icon stays hidden until setShareSource finds transfer info for the bound record.
        save_from_share_icon.setVisibility(View.GONE);
        cooperating = layout.findViewById(R.id.cooperating);
        
        // 病历号暂时不显示
        caseCode.setVisibility(View.INVISIBLE);

    }
    
    /**
     * @Description: 更新病历列表项的值
     * @param medicalRecord
     * @param sortColumnName 
     */
    public void updateMedicalRecordItemValues(MedicalRecord medicalRecord, String sortColumnName)
    {
        // 更新来源信息值
        setShareSource(medicalRecord);

        // 更新诊断信息值
        setDiagnose(medicalRecord);

        // 更新上传状态值
        setUploadStatus(medicalRecord);

        // 更新姓名、性别和年龄信息值
        setNameGenderAge(medicalRecord);

        // 更新病历号值
        setCaseCode(medicalRecord, sortColumnName);

        // 更新时间信息值
        setTime(medicalRecord);

        // 更新协作信息值
        setCooperating(medicalRecord);

    }
    
    /**
     * @Description: 更新协作信息
     * @param medicalRecord 
     */
    private void setCooperating(MedicalRecord medicalRecord)
    {
        // Only the exact string "1" counts as shared; null or any other value hides the marker.
        if("1".equals(medicalRecord.getIsShare()))
        {
            cooperating.setVisibility(View.VISIBLE);
        }
        else
        {
            cooperating.setVisibility(View.GONE);
        }
    }
    
    /**
     * @Description: 更新来源信息
     * @param medicalRecord 
     */
    private void setShareSource(MedicalRecord medicalRecord)
    {
        // Both views are hidden first so that a reused row does not keep the source of the record
        // it showed before.
        save_from_share_icon.setVisibility(View.GONE);
        shareSourceName.setVisibility(View.GONE);
        if (StringUtils.isNotBlank(medicalRecord.getTransferInfo()))
        {
            // The icon is shown for any non-blank transfer info, even when the JSON below fails to
            // parse; in that case the name stays hidden.
            save_from_share_icon.setVisibility(View.VISIBLE);
            try
            {
                JSONObject shareInfo = new JSONObject(medicalRecord.getTransferInfo());
                // getString throws JSONException when srcTrueName is missing, which lands in the
                // catch with the name still hidden.
                String shareName = shareInfo.getString("srcTrueName");
                shareSourceName.setText(shareName);
                shareSourceName.setVisibility(View.VISIBLE);
            } 
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        } 
    }
    
    /**
     * @Description: 更新病历时间信息
     * @param medicalRecord 
     */
    private void setTime(MedicalRecord medicalRecord)
    {
        // A null type throws NullPointerException from the string switch. An unmatched type leaves
        // the time text empty.
        encounterTime.setText("");
        // Each case picks a different timestamp for its type label and writes the first ten
        // characters, a space and the label itself.
        switch (medicalRecord.getType())
        {
            //TODO 属性加前缀，用来标识是就诊、创建还是更新时间
            case "\u66f4\u65b0":
                // The length check guarantees at least 10 characters for substring(0, 10): a
                // 16-character timestamp keeps its first 10 characters, while a shorter or null
                // one leaves the text empty.
                if (null != medicalRecord.getUpdateTime() && medicalRecord.getUpdateTime().length() > 9)
                {
                    encounterTime.setText(medicalRecord.getUpdateTime().substring(0, 10) + " " + medicalRecord.getType());
                }
                break;
            case "\u5c31\u8bca":
                if (null != medicalRecord.getEncounterTime() && medicalRecord.getEncounterTime().length() > 9)
                {
                    encounterTime.setText(medicalRecord.getEncounterTime().substring(0, 10) + " " + medicalRecord.getType());
                }
                break;
            case "\u521b\u5efa":
                if (null != medicalRecord.getCreateTime() && medicalRecord.getCreateTime().length() > 9)
                {
                    encounterTime.setText(medicalRecord.getCreateTime().substring(0, 10) + " " + medicalRecord.getType());
                }
                break;
            default:
                break;
        } 
    }
    
    /**
     * @Description: 更新病历编号信息值
     * @param medicalRecord 
     * @param sortColumnName 
     */
    private void setCaseCode(MedicalRecord medicalRecord, String sortColumnName)
    {
        // The code view is hidden only when both the case code type and the other case code are
        // blank after trimming.
        if(StringUtils.isBlank(medicalRecord.getCaseCodeType().trim()) 
            && StringUtils.isBlank(medicalRecord.getOtherCaseCode().trim()))
        {
            caseCode.setVisibility(View.INVISIBLE);
        }
        else
        {
            caseCode.setVisibility(View.VISIBLE);
            // When sorting by a code column, only the code whose type equals sortColumnName is
            // shown, so the row displays the value it is sorted by; with no match the text is
            // cleared.
            if(IndexListUtil.isSortingByCode(sortColumnName))
            {
                if(medicalRecord.getCaseCode() != null && medicalRecord.getCaseCodeType().equals(sortColumnName))
                {
                    caseCode.setText(medicalRecord.getCaseCode());
                }
                else if(medicalRecord.getOtherCaseCodeType() != null 
                    && medicalRecord.getOtherCaseCodeType().equals(sortColumnName))
                {
                    caseCode.setText(medicalRecord.getOtherCaseCode());
                }
                else
                {
                    caseCode.setText("");
                }
            }
            else if(medicalRecord.getCaseCode() != null && !StringUtils.isBlank(medicalRecord.getCaseCode()))
            {
                // Otherwise the primary code comes first, followed by two spaces and the other
                // code when that is non-blank; for example, primary A1 and other B2 show as "A1
                // B2".
                if(medicalRecord.getOtherCaseCode() != null 
                    && !StringUtils.isBlank(medicalRecord.getOtherCaseCode().trim()))
                {
                    caseCode.setText(medicalRecord.getCaseCode() + "  " + medicalRecord.getOtherCaseCode());
                }
                else
                {
                    caseCode.setText(medicalRecord.getCaseCode());
                }
            }
            else
            {
                // With no primary code, the other code is shown on its own.
                caseCode.setText(medicalRecord.getOtherCaseCode());
            }
        }
    }
    
    /**
     * @Description: 更新姓名、性别和年龄信息值
     * @param medicalRecord 
     */
    private void setNameGenderAge(MedicalRecord medicalRecord)
    {
        // 获取患者姓名
        String patientName = medicalRecord.getPatientName();
        // Names are shortened by StringUtils.subString, to 10 for names that StringUtils.isEnglish
        // accepts and to 5 otherwise; a blank name shows the placeholder text.
        if (patientName.trim().length() > 0)
        {
            // 如果是英文，需要处理
            if (StringUtils.isEnglish(patientName))
            {
                patientNam.setText(StringUtils.subString(patientName, 10));
            } 
            else
            {
                patientNam.setText(StringUtils.subString(patientName, 5));
            }
        } 
        else
        {
            patientNam.setText("姓名无");
        }
        
        // 获取性别，如果为空设置成空字符串
        if (medicalRecord.getGender().trim().length() > 0)
        {
            gender.setText(medicalRecord.getGender());
        } 
        else
        {
            gender.setText("");
        }
        
        // 获取年龄，如果为空则设置成空字符串
        if (StringUtils.isBlank(medicalRecord.getAge()))
        {
            age.setText("");
        } 
        else
        {
            // 获取年龄字符串
            String ageStr = medicalRecord.getAge();
            // 如果年龄为0设置成空字符串
            if (Util.getAgeInt(ageStr).equals("0"))
            {
                // When Util.getAgeInt returns "0", the age is left blank instead of showing a
                // zero.
                age.setText("");
            } 
            else
            {
                // 获取年龄单位
                if (medicalRecord.getAgeunit().trim().equals(""))
                {
                    // A blank age unit falls back to the unit that Util.getAgeunit takes from the
                    // age string; otherwise the stored unit, trimmed, is appended to the number.
                    age.setText(Util.getAgeInt(ageStr) + Util.getAgeunit(ageStr));
                } 
                else
                {
                    age.setText(Util.getAgeInt(ageStr) + medicalRecord.getAgeunit().trim());
                }
            }
        }
    }
    
    /**
     * @Description: 更新上传状态信息值
     * @param medicalRecord 
     */
    private void setUploadStatus(MedicalRecord medicalRecord)
    {
        // 获取上传状态
        if (medicalRecord.getUploadStatus() == null)
        {
            upload.setVisibility(View.GONE);
        } 
        else
        {
            // The upload marker appears only when the status is exactly "0"; null or any other
            // status hides it.
            if (medicalRecord.getUploadStatus().equals("0"))
            {
                upload.setVisibility(View.VISIBLE);
            } 
            else
            {
                upload.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * @Description: 更新诊断信息值
     * @param medicalRecord 
     */
    private void setDiagnose(MedicalRecord medicalRecord)
    {
        // 获取诊断列表
        diagnoses.setText("诊断加载中...");
        // The tag records which record uid this view now shows; the view is handed to
        // ListStringTask below and may later be reused for a different record.
        diagnoses.setTag(medicalRecord.getUid());
        // 判断诊断列表是否是空，如果是，采用下面的方法，加载数据
        String diagnoseList = Util.getDagnoseList(medicalRecord.getUid());
        // Both null and the ",诊断无" marker mean there is no cached diagnosis, so a load is
        // attempted; any other value is shown directly.
        if (diagnoseList == null || ",诊断无".equals(diagnoseList))
        {
            // 未锁定且运行中的任务不足9个时，异步加载诊断
            if (!isLocked() && Global.AsyncTaskSize.size() < 9)
            {
                // The entry is added before execute, so a started task is counted at once; once 9
                // or more entries are present, new rows keep the loading text and start nothing.
                Global.AsyncTaskSize.add("1");
                ListStringTask task = new ListStringTask(XSLApplication.getInstance());
                task.execute(diagnoses);
            }
        } 
        else
        {
            //去掉第一个逗号(,)
            diagnoseList = diagnoseList.substring(1, diagnoseList.length());
            // For example, a cached ",A,B" is shown as "A,B".
            diagnoses.setText(diagnoseList);
        }
    }
    
    public TextView getDiagnoses()
    {
        // Exposes the same TextView that setDiagnose hands to ListStringTask.
        return diagnoses;
    }
}
