/*
 * Shows medical records as list rows, one record per row, with diagnoses, patient details, case
 * code, update time and status icons. getView reuses row views through a ViewHolder stored as the
 * view's tag. For each row it queries the diagnosis DAO by the record's uid and joins the results
 * with commas. Missing fields are shown as fixed placeholder texts. The private getAge pair strips
 * a unit character from the stored age before appending the record's own age unit.
 */
package com.drarorel.dossier.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.dao.MedicalRecord_DagnoseDao;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.MedicalRecord_Diagnose;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.Util;

import java.util.ArrayList;

public class ShareMedicalAdapter extends BaseAdapter {
    private ArrayList<MedicalRecord> medicalRecords;
    private Context context;
    private MedicalRecord_DagnoseDao medicalRecord_DagnoseDao;
    /**
     * Scratch list that each getView call replaces with the DAO result for that row; it carries
     * nothing from one row to the next.
     */
    private ArrayList<MedicalRecord_Diagnose> medicalRecord_Diagnoses;
    private String TAG = "ShareMedicalAdapter";

    public ShareMedicalAdapter(Context context, ArrayList<MedicalRecord> medicalRecords) {
        this.medicalRecords = medicalRecords;
        this.context = context;
        medicalRecord_DagnoseDao = new MedicalRecord_DagnoseDao(context);
        medicalRecord_Diagnoses = new ArrayList<MedicalRecord_Diagnose>();
    }

    @Override
    public int getCount() {
        return medicalRecords != null ? medicalRecords.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return medicalRecords.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // Any exception while binding is logged, and the row view is returned as it stands.
        try {
            ViewHolder holder = null;
            // A new row inflates the layout once and caches its child views in a ViewHolder tag,
            // and a recycled row reuses that tag. Every field below is therefore set on both
            // branches of its check, so a recycled row never keeps an earlier record's values.
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.indexlistelement, null);
                // 诊断
                holder.diagnoses = (TextView) convertView
                        .findViewById(R.id.diagnoses);
                // 病人名
                holder.patientNam = (TextView) convertView
                        .findViewById(R.id.patientNam);
                // 性别
                holder.gender = (TextView) convertView
                        .findViewById(R.id.gender);
                // 年龄
                holder.age = (TextView) convertView.findViewById(R.id.age);
                // 病历号
                holder.caseCode = (TextView) convertView.findViewById(R.id.caseCode);
                // 就诊时间/创建时间
                holder.encounterTime = (TextView) convertView
                        .findViewById(R.id.encounterTime);
                // 病例上传
                holder.upload = (TextView) convertView.findViewById(R.id.upload);

                holder.save_from_share_icon = (ImageView) convertView.findViewById(R.id.save_from_share_icon);

                holder.cooperating = convertView.findViewById(R.id.cooperating);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            medicalRecord_Diagnoses.clear();
            MedicalRecord item = medicalRecords.get(position);
            // Reset to hidden first, because a recycled row may still show the icon from an
            // earlier record; it is shown only when the record has non-blank transfer info.
            holder.save_from_share_icon.setVisibility(View.GONE);
            if (StringUtils.isNotBlank(item.getTransferInfo())) {
                holder.save_from_share_icon.setVisibility(View.VISIBLE);
            }
            // One DAO query per row bind, keyed by the record uid.
            medicalRecord_Diagnoses = medicalRecord_DagnoseDao
                    .findMedicalRecord_Diagnose(item.getUid());
            // Each diagnosis is prefixed with a comma, so diagnoses A and B build ",A,B". The
            // substring(1) below drops the leading comma and shows "A,B".
            String diagnoses = "";
            if (medicalRecord_Diagnoses.size() > 0) {
                for (int i = 0; i < medicalRecord_Diagnoses.size(); i++) {
                    diagnoses = diagnoses + ","
                            + medicalRecord_Diagnoses.get(i).getDiagnose();
                }
            }

            if (diagnoses.length() > 0) {
                holder.diagnoses.setText(diagnoses.substring(1,
                        diagnoses.length()));
            } else {
                holder.diagnoses.setText("诊断无");
            }
            // 判断是否上传
            if (item.getUploadStatus().equals("0")) {
                holder.upload.setVisibility(View.VISIBLE);

            } else {
                holder.upload.setVisibility(View.GONE);
            }
            // 病人名
            if (item.getPatientName() != null
                    && item.getPatientName().length() > 0) {
                holder.patientNam.setText(item.getPatientName());

            } else {
                holder.patientNam.setText("姓名无");
            }
            // 性别
            if (item.getGender() != null && item.getGender().length() > 0) {
                holder.gender.setText(item.getGender());

            } else {
                holder.gender.setText("性别无");
            }
            // 年龄
            if (item.getAge() != null && item.getAge().length() > 0) {
                String diagnoseage = getAge(item.getAge(), item.getAgeunit());
                holder.age.setText(diagnoseage);
            } else {
                holder.age.setText("岁数无");
            }

            // 病历号
            if (item.getCaseCode() != null && item.getCaseCodeType() != null
                    && item.getCaseCodeType().length() > 0) {
                holder.caseCode.setText(item.getCaseCodeType() + "  "
                        + item.getCaseCode());
            } else {
                holder.caseCode.setText("病历号无");
            }

            // 更新时间
            if (item.getEncounterTime() != null
                    && item.getEncounterTime().length() > 0) {
                String Diagnoseencountertime = Util.getShortTime(item
                        .getUpdateTime())
                        + " 更新";
                holder.encounterTime.setText(Diagnoseencountertime);
            } else {
                holder.encounterTime.setText("就诊日期无");
            }

            // The cooperating marker shows only when isShare equals "1"; comparing from the
            // literal also covers a null value.
            if("1".equals(item.getIsShare())){
                holder.cooperating.setVisibility(View.VISIBLE);
            }else{
                holder.cooperating.setVisibility(View.GONE);
            }

            return convertView;
        } catch (Exception e) {
            // Fallback that returns the existing row view, or a freshly inflated one, so the list
            // still gets a view. Null is returned only if inflating also throws.
            Log.e(TAG, "", e);
            try {
                return convertView != null ? convertView : LayoutInflater.from(context).inflate(
                        R.layout.indexlistelement, null);
            } catch (Exception ex) {
                Log.e(TAG, "", ex);
            }
            return null;
        }

    }

    /**
     * Example: age "5岁" with unit "岁" is stripped to "5" and returned as "5岁". An age that parses
     * to 0 or less gives the no-age placeholder instead. A remainder that is not an integer makes
     * parseInt throw.
     */
    private String getAge(String age, String unit) {
        if (age.contains("岁") || age.contains("月") || age.contains("天")) {
            age = getAge(age);
        }
        if (Integer.parseInt(age) <= 0) {
            return "岁数无";
        }
        return age + unit;
    }

    /**
     * 返回去掉年龄单位之后的字符串
     */
    private String getAge(String age) {
        // The units are checked in a fixed order, and only the text before the first matching unit
        // is kept, so "3月" becomes "3" and "12" is returned unchanged.
        if (age.contains("岁")) {
            return age.substring(0, age.indexOf("岁"));
        }
        if (age.contains("月")) {
            return age.substring(0, age.indexOf("月"));
        }
        if (age.contains("天")) {
            return age.substring(0, age.indexOf("天"));
        }
        return age;
    }

    /**
     * Caches a row's child views so a recycled row skips findViewById. cooperating is a plain View
     * because only its visibility is changed.
     */
    private static class ViewHolder {
        public View cooperating;
        public TextView diagnoses;
        public TextView age;
        public TextView encounterTime;
        public TextView upload;
        public TextView gender;
        public TextView caseCode;
        public TextView patientNam;
        public ImageView save_from_share_icon;
    }

}
