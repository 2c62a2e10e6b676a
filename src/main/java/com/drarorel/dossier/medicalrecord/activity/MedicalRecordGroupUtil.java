/*
 * Groups and orders medical records for list screens in four ways: by a precomputed tag (name,
 * time or case code), by the first letter of the patient name or diagnosis, and by whether a
 * search term appears in the patient name. The grouping methods merge every record that shares a
 * label into one MedicalRecordGroup, whose fields hold the members' values joined by commas and
 * whose count holds the member total as text. GetNameSortList and sortListByCaseCode instead
 * return flat record lists, each record carrying its section label in patientnametag.
 * GetNameSortList also queries the diagnosis DAO, depending on login state.
 */
package com.drarorel.dossier.medicalrecord.activity;

import android.content.Context;

import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.dao.MedicalRecord_DagnoseDao;
import com.drarorel.dossier.medicalrecord.common.Log;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.MedicalRecordGroup;
import com.drarorel.dossier.util.A_ZComparator;
import com.drarorel.dossier.helpers.MedicalRecordSortHelper;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UTimeComparator;
import com.drarorel.dossier.util.Util;
import com.google.common.collect.Lists;
import com.google.common.primitives.Doubles;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class MedicalRecordGroupUtil
{
    /**
     * Log tag for the exception that GetSearchSortList catches; it is the simple class name.
     */
    private static final String TAG = MedicalRecordGroupUtil.class.getSimpleName();
    /**
     * Stays null until GetNameSortList runs; that method builds a new DAO on each call and then
     * keeps it in this field.
     */
    private MedicalRecord_DagnoseDao medicalRecord_DagnoseDao;
    /**
     * Serves as a key into the label map in GetSearchSortList, and needAddIntoGroup compares
     * against it to pick the "name contains the term" test; any other key gets the opposite test.
     */
    private String searchNameGroupKey = "姓名";
    /**
     * Key for the second search group, which takes records whose patient name does not contain the
     * term.
     */
    private String searchOtherGroupKey = "更多";

    /**
     * Passed to both DAO constructors and to Util.hasNotLogin, so it must be valid for as long as
     * this object issues queries.
     */
    private Context context;

    public MedicalRecordGroupUtil(Context context)
    {
        super();
        this.context = context;
        // Only this DAO is built up front; the diagnosis DAO is built lazily in GetNameSortList.
        this.medicalRecordDao = new MedicalRecordDao(context);
    }

    /**
     * Gives callers the record DAO that the constructor created; nothing in this class queries it.
     */
    public MedicalRecordDao getMedicalRecordDao()
    {
        return medicalRecordDao;
    }

    private MedicalRecordDao medicalRecordDao;

    /**
     * Builds one group for each run of records with the same patientnametag, so the list should
     * already be ordered by tag. Example: tags A, A, B with uids 1, 2, 3 give group A with count
     * "2" and uid "1,2", and group B with count "1" and uid "3". If the same tag shows up again
     * after a different one, the full scan finds all its members a second time and adds a
     * duplicate group.
     */
    public ArrayList<MedicalRecordGroup> getGroupList(ArrayList<MedicalRecord> list)
    {
        // 对查询出来的列表进行分组，包括名字、uid、病历数
        ArrayList<MedicalRecordGroup> groups = new ArrayList<MedicalRecordGroup>();
        // Starts out empty, so a record whose tag is also the empty string is skipped when it
        // heads the list, because it seems to continue the current run.
        String patientnametag = "";

        // Each accumulator is built as ",v1,v2,…", and the leading comma is removed when the group
        // is built. Java string concatenation writes a null field as the text "null".
        String uid = "";
        String updatetime = "";
        String createtime = "";
        String encountertime = "";
        String patientname = "";
        String age = "";
        String ageunit = "";
        String gender = "";
        String casecodetype = "";
        String casecode = "";
        String othercasecodetype = "";
        String othercasecode = "";
        String uploadstatus = "";

        int count = 0;

        for (int i = 0; i < list.size(); i++)
        {
            // Compares only with the tag of the previous run, so each new run starts a group
            // exactly once.
            if (!patientnametag.equals(list.get(i).getPatientnametag()))
            {
                patientnametag = list.get(i).getPatientnametag();

                // Scans the whole list, not only the run, which makes the method quadratic in list
                // size and pulls in matching records from anywhere in the list.
                for (int j = 0; j < list.size(); j++)
                {
                    if (patientnametag.equals(list.get(j).getPatientnametag()))
                    {
                        uid = uid + "," + list.get(j).getUid();
                        updatetime = updatetime + "," + list.get(j).getUpdateTime();
                        createtime = createtime + "," + list.get(j).getCreateTime();
                        encountertime = encountertime + "," + list.get(j).getEncounterTime();
                        patientname = patientname + "," + list.get(j).getPatientName();
                        age = age + "," + list.get(j).getAge();
                        ageunit = ageunit + "," + list.get(j).getAgeunit();
                        gender = gender + "," + list.get(j).getGender();
                        casecodetype = casecodetype + "," + list.get(j).getCaseCodeType();
                        casecode = casecode + "," + list.get(j).getCaseCode();

                        othercasecodetype = othercasecodetype + "," + list.get(j).getOtherCaseCodeType();
                        othercasecode = othercasecode + "," + list.get(j).getOtherCaseCode();
                        uploadstatus = uploadstatus + "," + list.get(j).getUploadStatus();

                        // Never stays at zero, because record i always matches its own tag; that
                        // is why the substring calls below always have a leading comma to remove.
                        count++;
                    }
                }

                MedicalRecordGroup group = new MedicalRecordGroup();
                group.setPatientnametag(patientnametag);

                // MedicalRecordGroup keeps the member count as a String, so it is converted by
                // concatenation.
                group.setCount(count + "");

                // substring(1, length) removes the leading comma, so ",1,2" becomes "1,2". Every
                // joined field keeps the same member order, so position k in each field belongs to
                // the same record.
                group.setUid(uid.substring(1, uid.length()));
                group.setUpdateTime(updatetime.substring(1, updatetime.length()));
                group.setCreateTime(createtime.substring(1, createtime.length()));
                group.setEncounterTime(encountertime.substring(1, encountertime.length()));
                group.setPatientName(patientname.substring(1, patientname.length()));
                group.setAge(age.substring(1, age.length()));
                group.setAgeunit(ageunit.substring(1, ageunit.length()));
                group.setGender(gender.substring(1, gender.length()));
                group.setCaseCodeType(casecodetype.substring(1, casecodetype.length()));
                group.setCaseCode(casecode.substring(1, casecode.length()));

                group.setOtherCaseCodeType(othercasecodetype.substring(1, othercasecodetype.length()));
                group.setOtherCaseCode(othercasecode.substring(1, othercasecode.length()));
                group.setUploadstatus(uploadstatus.substring(1, uploadstatus.length()));

                groups.add(group);
                // All accumulators have to be cleared here. If one were left, the next group would
                // inherit the previous group's values and count.
                uid = "";
                updatetime = "";
                createtime = "";
                encountertime = "";
                count = 0;

                patientname = "";
                age = "";
                ageunit = "";
                gender = "";

                casecodetype = "";
                casecode = "";
                othercasecodetype = "";
                othercasecode = "";
                uploadstatus = "";

            }
        }

        return groups;

    }

    /**
     * Splits records by whether they carry a case code of the given type. It writes the section
     * label into each record's patientnametag (the code type, or "其他分类"), so the input records are
     * changed in place. Records with a code come first, then those without, newest created first.
     */
    public ArrayList<MedicalRecord> sortListByCaseCode(ArrayList<MedicalRecord> list, String codeType)
    {
        ArrayList<MedicalRecord> withCaseCodes = new ArrayList<MedicalRecord>();
        ArrayList<MedicalRecord> withoutCaseCodes = new ArrayList<MedicalRecord>();
        for (MedicalRecord record : list)
        {
            // hasCaseCode decides which section a record falls into; the label set next is what
            // later grouping by tag would read.
            if (record.hasCaseCode(codeType))
            {
                record.setPatientnametag(codeType);
                withCaseCodes.add(record);
            }
            else
            {
                record.setPatientnametag("其他分类");
                withoutCaseCodes.add(record);
            }

        }
        // Only the bed-number code type uses the numeric-aware comparator below; equalsIgnoreCase
        // has no effect on these Chinese characters, so this acts as an exact match.
        if ("床位号".equalsIgnoreCase(codeType))
        {
            Collections.sort(withCaseCodes, byCaseCodeAndCreateTime(codeType));
        }
        else
        {
            // Every other code type is ordered by the shared MedicalRecordSortHelper instance
            // instead of a comparator from this class.
            MedicalRecordSortHelper.single.sort(withCaseCodes);
        }
        // Records without a code are always ordered newest first by creation time, whatever the
        // code type.
        Collections.sort(withoutCaseCodes, byCreateTime());
        // Guava's Lists.newArrayList gives an empty mutable ArrayList; adding the two sections in
        // order keeps coded records ahead of uncoded ones.
        ArrayList<MedicalRecord> result = Lists.newArrayList();
        result.addAll(withCaseCodes);
        result.addAll(withoutCaseCodes);
        return result;
    }

    /**
     * Orders newest first by comparing the second record's creation time with the first's. This is
     * plain string order, ignoring case, so it matches time order only when the timestamps share
     * one fixed-width layout.
     */
    private static Comparator<MedicalRecord> byCreateTime()
    {
        return new Comparator<MedicalRecord>()
        {
            @Override
            public int compare(MedicalRecord object1, MedicalRecord object2)
            {
                return object2.getCreateTime().compareToIgnoreCase(object1.getCreateTime());
            }
        };
    }

    /**
     * Bed-number ordering. Equal codes are ordered newest created first. A blank code sorts before
     * a non-blank one. Numeric codes sort by value and ahead of non-numeric ones. Two non-numeric
     * codes compare as text, ignoring case. Example: "2" comes before "10" because 2 < 10,
     * although "10" < "2" as text, and "12" comes before "A3".
     */
    private static Comparator<MedicalRecord> byCaseCodeAndCreateTime(final String codeType)
    {
        return new Comparator<MedicalRecord>()
        {
            @Override
            public int compare(MedicalRecord object1, MedicalRecord object2)
            {
                // Starts at MIN_VALUE so that the two branches that assign nothing (blank first
                // code, numeric first against non-numeric second) return a negative result and put
                // object1 first.
                int result = Integer.MIN_VALUE;
                String caseCode = object1.getCaseCodeForTag(codeType);
                String otherCaseCode = object2.getCaseCodeForTag(codeType);
                // Codes that differ only in case count as equal here and fall back to creation
                // time, newest first.
                if (caseCode.equalsIgnoreCase(otherCaseCode))
                {
                    result = object2.getCreateTime().compareToIgnoreCase(object1.getCreateTime());
                }
                else if (StringUtils.isBlank(caseCode))
                {
                    // 空编号排在前面
                }
                else if (StringUtils.isBlank(otherCaseCode))
                {
                    // A blank second code gives a positive result, so object2 goes first; this is
                    // the mirror of the blank-first case above.
                    result = Integer.MAX_VALUE;
                }
                else
                {
                    // Guava's Doubles.tryParse returns null rather than throwing when the text is
                    // not a number, and the null checks below depend on that.
                    Double caseCodeAsDouble = Doubles.tryParse(caseCode);
                    Double otherCodeAsDouble = Doubles.tryParse(otherCaseCode);
                    if (caseCodeAsDouble == null && otherCodeAsDouble == null)
                    {
                        // Neither code is numeric, so they are ordered as text, ignoring case; for
                        // example "B2" comes before "c1".
                        result = caseCode.compareToIgnoreCase(otherCaseCode);
                    }
                    else if (caseCodeAsDouble == null)
                    {
                        // Only object1 is non-numeric, so the positive result moves the numeric
                        // object2 ahead of it.
                        result = Integer.MAX_VALUE;
                    }
                    else if (otherCodeAsDouble == null)
                    {
                        // 数字编号排在非数字编号前面
                    }
                    else
                    {
                        // Both codes are numeric. Doubles.compare orders by value, so "3" and
                        // "3.0" compare as equal here even though the equal-code text check above
                        // did not match them.
                        result = Doubles.compare(caseCodeAsDouble, otherCodeAsDouble);
                    }
                }
                return result;
            }
        };
    }

    /**
     * Builds a flat list labelled for an index bar in three passes over the input. First come
     * records whose name (or diagnosis when tagename is "诊断无") starts with a Chinese or English
     * character, tagged with an upper-case initial and sorted by A_ZComparator. Next come records
     * with an empty key, tagged with tagename itself. Last come records whose key starts with any
     * other character, tagged with that character and sorted. Each output entry is a new
     * MedicalRecord, so the caller's records keep their tags.
     */
    public ArrayList<MedicalRecord> GetNameSortList(ArrayList<MedicalRecord> list, String tagename)
    {
        // 按姓名（或诊断）首字母为病历打上分组标记并排序
        UTimeComparator UTimec = new UTimeComparator(0);
        // Sorts the caller's list in place. The second pass appends records in this order and does
        // not sort them again, so this order is what the empty-key section shows.
        Collections.sort(list, UTimec);

        ArrayList<MedicalRecord> groups = new ArrayList<MedicalRecord>();

        String patientnametag = "";
        // A new diagnosis DAO is created on each call. In diagnosis mode each pass queries it once
        // per record, so the same lookups run three times.
        medicalRecord_DagnoseDao = new MedicalRecord_DagnoseDao(context);

        for (int i = 0; i < list.size(); i++)
        {
            // Cleared for each record, so a record that yields no key (for example a null uid in
            // name mode) is not labelled with the previous record's key.
            patientnametag = "";

            // "诊断无" switches the key from the patient name to the diagnosis stored for the
            // record's uid.
            if (tagename.equals("诊断无"))
            {
                // When the user is not logged in, the lookup that does not use a user id is used;
                // otherwise the lookup scoped to the user is used.
                if (Util.hasNotLogin(context))
                {
                    patientnametag = medicalRecord_DagnoseDao.noUseridfindLinMedicalRecord_Diagnose(list.get(i)
                            .getUid());
                }
                else
                {
                    patientnametag = medicalRecord_DagnoseDao.findLinMedicalRecord_Diagnose(list.get(i).getUid());
                }
            }
            else
            {
                // In name mode only records with a uid get a key in this pass; the later passes
                // read the name without this check.
                if (list.get(i).getUid() != null)
                {
                    patientnametag = list.get(i).getPatientName().trim();
                    if (patientnametag != null && patientnametag.startsWith("[重复]"))
                    {
                        // Drops the first four characters, the length of "[重复]", so "[重复]张三"
                        // becomes "张三".
                        patientnametag = patientnametag.substring(4, patientnametag.length());
                    }
                }
            }

            // Trimmed before the empty test, so a key made only of spaces is left out of this
            // pass.
            if (patientnametag != null && !patientnametag.trim().equals(""))
            {
                // A Chinese first character is replaced by the upper-cased pinyin initial that
                // Util.getPinYinHeadChar returns, so Chinese and Latin names share the same letter
                // sections.
                if (Util.checkCh(patientnametag.substring(0, 1)))
                {
                    patientnametag = Util.getPinYinHeadChar(patientnametag.substring(0, 1)).toUpperCase();

                    // Copies the record's fields into a new object so that the tag can be set
                    // without changing the caller's record; the encounter time is not among the
                    // copied fields.
                    MedicalRecord group = new MedicalRecord();
                    group.setPatientnametag(patientnametag);

                    group.setUid(list.get(i).getUid());
                    group.setUpdateTime(list.get(i).getUpdateTime());
                    group.setCreateTime(list.get(i).getCreateTime());
                    group.setPatientName(list.get(i).getPatientName());
                    group.setAge(list.get(i).getAge());
                    group.setAgeunit(list.get(i).getAgeunit());
                    group.setGender(list.get(i).getGender());
                    group.setCaseCode(list.get(i).getCaseCode());
                    group.setCaseCodeType(list.get(i).getCaseCodeType());
                    group.setOtherCaseCode(list.get(i).getOtherCaseCode());
                    group.setOtherCaseCodeType(list.get(i).getOtherCaseCodeType());
                    group.setUploadStatus(list.get(i).getUploadStatus());

                    groups.add(group);
                }
                else if (Util.checkEn(patientnametag.substring(0, 1)))
                {
                    // A Latin first character becomes its own upper-case form; for example "alice"
                    // is tagged "A".
                    patientnametag = patientnametag.substring(0, 1).toUpperCase();

                    MedicalRecord group = new MedicalRecord();
                    group.setPatientnametag(patientnametag);

                    group.setUid(list.get(i).getUid());
                    group.setUpdateTime(list.get(i).getUpdateTime());
                    group.setCreateTime(list.get(i).getCreateTime());
                    group.setPatientName(list.get(i).getPatientName());
                    group.setAge(list.get(i).getAge());
                    group.setAgeunit(list.get(i).getAgeunit());
                    group.setGender(list.get(i).getGender());
                    group.setCaseCode(list.get(i).getCaseCode());
                    group.setCaseCodeType(list.get(i).getCaseCodeType());
                    group.setOtherCaseCode(list.get(i).getOtherCaseCode());
                    group.setOtherCaseCodeType(list.get(i).getOtherCaseCodeType());
                    group.setUploadStatus(list.get(i).getUploadStatus());

                    groups.add(group);
                }
            }
        }

        // Only the letter section is sorted here; the two later sections are added after this sort
        // and stay in their own order.
        A_ZComparator comparator = new A_ZComparator(1);
        Collections.sort(groups, comparator);

        // Second pass: works out each key again in the same way and keeps only records whose key
        // is exactly empty.
        for (int i = 0; i < list.size(); i++)
        {

            if (tagename.equals("诊断无"))
            {
                if (Util.hasNotLogin(context))
                {
                    patientnametag = medicalRecord_DagnoseDao.noUseridfindLinMedicalRecord_Diagnose(list.get(i)
                            .getUid());
                }
                else
                {
                    patientnametag = medicalRecord_DagnoseDao.findLinMedicalRecord_Diagnose(list.get(i).getUid());
                }
            }
            else
            {
                // Has no uid check, unlike the first pass, so a record with a null uid and an
                // empty name still lands in this section.
                patientnametag = list.get(i).getPatientName().trim();
                if (patientnametag != null && patientnametag.startsWith("[重复]"))
                {
                    // The same "[重复]" prefix is removed here as in the first pass, so the three
                    // passes agree on each record's key.
                    patientnametag = patientnametag.substring(4, patientnametag.length());
                }
            }

            // No trim here: a key that is empty after the name was trimmed matches, but a
            // diagnosis made only of spaces does not.
            if (patientnametag != null && patientnametag.equals(""))
            {
                MedicalRecord group = new MedicalRecord();
                // Records with no key are labelled with tagename itself, so in diagnosis mode
                // their section header reads "诊断无".
                group.setPatientnametag(tagename);

                group.setUid(list.get(i).getUid());
                group.setUpdateTime(list.get(i).getUpdateTime());
                group.setCreateTime(list.get(i).getCreateTime());
                group.setPatientName(list.get(i).getPatientName());
                group.setAge(list.get(i).getAge());
                group.setAgeunit(list.get(i).getAgeunit());
                group.setGender(list.get(i).getGender());
                group.setCaseCode(list.get(i).getCaseCode());
                group.setCaseCodeType(list.get(i).getCaseCodeType());
                group.setOtherCaseCode(list.get(i).getOtherCaseCode());
                group.setOtherCaseCodeType(list.get(i).getOtherCaseCodeType());
                group.setUploadStatus(list.get(i).getUploadStatus());
                groups.add(group);
            }
        }

        // Third pass: collects keys that start with a character that is neither Chinese nor
        // English, such as a digit or a symbol, into a separate list that is sorted before being
        // appended.
        ArrayList<MedicalRecord> groups1 = new ArrayList<MedicalRecord>();
        for (int i = 0; i < list.size(); i++)
        {
            if (tagename.equals("诊断无"))
            {
                if (Util.hasNotLogin(context))
                {
                    patientnametag = medicalRecord_DagnoseDao.noUseridfindLinMedicalRecord_Diagnose(list.get(i)
                            .getUid());
                }
                else
                {
                    patientnametag = medicalRecord_DagnoseDao.findLinMedicalRecord_Diagnose(list.get(i).getUid());
                }
            }
            else
            {
                patientnametag = list.get(i).getPatientName().trim();
                if (patientnametag != null && patientnametag.startsWith("[重复]"))
                {
                    patientnametag = patientnametag.substring(4, patientnametag.length());
                }
            }

            if (patientnametag != null && !patientnametag.equals(""))
            {
                // This is the opposite of the two tests in the first pass, so a non-empty key
                // falls into only one of the two passes.
                if (!Util.checkCh(patientnametag.substring(0, 1))
                        && !Util.checkEn(patientnametag.substring(0, 1)))
                {

                    // The tag is the first character itself; for example "3床" is tagged "3".
                    patientnametag = patientnametag.substring(0, 1);

                    MedicalRecord group = new MedicalRecord();
                    group.setPatientnametag(patientnametag);

                    group.setUid(list.get(i).getUid());
                    group.setUpdateTime(list.get(i).getUpdateTime());
                    group.setCreateTime(list.get(i).getCreateTime());
                    group.setPatientName(list.get(i).getPatientName());
                    group.setAge(list.get(i).getAge());
                    group.setAgeunit(list.get(i).getAgeunit());
                    group.setGender(list.get(i).getGender());
                    group.setCaseCode(list.get(i).getCaseCode());
                    group.setCaseCodeType(list.get(i).getCaseCodeType());
                    group.setOtherCaseCode(list.get(i).getOtherCaseCode());
                    group.setOtherCaseCodeType(list.get(i).getOtherCaseCodeType());
                    group.setUploadStatus(list.get(i).getUploadStatus());

                    groups1.add(group);
                }
            }
        }

        // Sorting groups1 separately keeps these entries after the letter and empty-key sections
        // instead of mixing them in.
        A_ZComparator comparator1 = new A_ZComparator(1);
        Collections.sort(groups1, comparator1);

        // Appends a further copy of each sorted entry to the main result.
        for (MedicalRecord medicalRecord : groups1)
        {
            MedicalRecord group = new MedicalRecord();
            group.setPatientnametag(medicalRecord.getPatientnametag());

            group.setUid(medicalRecord.getUid());
            group.setUpdateTime(medicalRecord.getUpdateTime());
            group.setCreateTime(medicalRecord.getCreateTime());
            group.setPatientName(medicalRecord.getPatientName());
            group.setAge(medicalRecord.getAge());
            group.setAgeunit(medicalRecord.getAgeunit());
            group.setGender(medicalRecord.getGender());
            group.setCaseCode(medicalRecord.getCaseCode());
            group.setCaseCodeType(medicalRecord.getCaseCodeType());
            group.setOtherCaseCode(medicalRecord.getOtherCaseCode());
            group.setOtherCaseCodeType(medicalRecord.getOtherCaseCodeType());
            group.setUploadStatus(medicalRecord.getUploadStatus());
            groups.add(group);
        }
        // The result order is letter sections, then the empty-key section, then the
        // other-character sections.
        return groups;

    }

    /**
     * Applies the run-based grouping of getGroupList to one of three time tags chosen by tagename:
     * encounter ("就诊时间"), update ("更新时间") or creation ("创建时间"). Any other tagename matches no
     * branch and returns an empty list.
     */
    public ArrayList<MedicalRecordGroup> GetTimeSortList(ArrayList<MedicalRecord> list, String tagename)
    {
        // 对查询出来的列表进行分组，包括名字、uid、病历数
        ArrayList<MedicalRecordGroup> groups = new ArrayList<MedicalRecordGroup>();
        // An exception stops grouping partway. It is printed to standard output, and the groups
        // built before it are still returned.
        try
        {
            String patientnametag = "";

            String uid = "";
            String updatetime = "";
            String createtime = "";
            String encountertime = "";
            String patientname = "";
            String age = "";
            String ageunit = "";
            String gender = "";
            String casecodetype = "";
            String casecode = "";
            String othercasecodetype = "";
            String othercasecode = "";
            String uploadstatus = "";
            int count = 0;

            if (tagename.equals("就诊时间"))
            {
                for (int i = 0; i < list.size(); i++)
                {
                    // As in getGroupList, a new group starts only where the encounter tag differs
                    // from the previous record's, so the list should be ordered by that tag.
                    if (!patientnametag.equals(list.get(i).getEncountertimetag()))
                    {
                        patientnametag = list.get(i).getEncountertimetag();

                        // Scans the full list for every record with this encounter tag, so the
                        // joined fields list members in input order.
                        for (int j = 0; j < list.size(); j++)
                        {
                            if (patientnametag.equals(list.get(j).getEncountertimetag()))
                            {
                                uid = uid + "," + list.get(j).getUid();
                                updatetime = updatetime + "," + list.get(j).getUpdateTime();
                                createtime = createtime + "," + list.get(j).getCreateTime();
                                encountertime = encountertime + "," + list.get(j).getEncounterTime();

                                patientname = patientname + "," + list.get(j).getPatientName();
                                age = age + "," + list.get(j).getAge();
                                ageunit = ageunit + "," + list.get(j).getAgeunit();
                                gender = gender + "," + list.get(j).getGender();
                                casecodetype = casecodetype + "," + list.get(j).getCaseCodeType();
                                casecode = casecode + "," + list.get(j).getCaseCode();
                                othercasecodetype = othercasecodetype + "," + list.get(j).getOtherCaseCodeType();
                                othercasecode = othercasecode + "," + list.get(j).getOtherCaseCode();
                                uploadstatus = uploadstatus + "," + list.get(j).getUploadStatus();

                                count++;

                            }
                        }

                        MedicalRecordGroup group = new MedicalRecordGroup();
                        group.setPatientnametag(patientnametag);

                        group.setCount(count + "");

                        // Record i always matches its own tag, so each accumulator begins with a
                        // comma and removing character 0 leaves "v1,v2,…".
                        group.setUid(uid.substring(1, uid.length()));
                        group.setUpdateTime(updatetime.substring(1, updatetime.length()));
                        group.setCreateTime(createtime.substring(1, createtime.length()));
                        group.setEncounterTime(encountertime.substring(1, encountertime.length()));

                        group.setPatientName(patientname.substring(1, patientname.length()));
                        group.setAge(age.substring(1, age.length()));
                        group.setAgeunit(ageunit.substring(1, ageunit.length()));
                        group.setGender(gender.substring(1, gender.length()));
                        group.setCaseCodeType(casecodetype.substring(1, casecodetype.length()));
                        group.setCaseCode(casecode.substring(1, casecode.length()));
                        group.setOtherCaseCodeType(othercasecodetype.substring(1, othercasecodetype.length()));
                        group.setOtherCaseCode(othercasecode.substring(1, othercasecode.length()));
                        group.setUploadstatus(uploadstatus.substring(1, uploadstatus.length()));

                        groups.add(group);

                        uid = "";
                        count = 0;

                        patientname = "";
                        age = "";
                        ageunit = "";
                        gender = "";
                        casecodetype = "";
                        casecode = "";
                        othercasecodetype = "";
                        othercasecode = "";
                        uploadstatus = "";

                        updatetime = "";
                        createtime = "";
                        encountertime = "";
                    }
                }
            }
            else if (tagename.equals("更新时间"))
            {
                for (int i = 0; i < list.size(); i++)
                {
                    // Same run detection as above, but keyed on the update-time tag.
                    if (!patientnametag.equals(list.get(i).getUpdatetimetag()))
                    {
                        patientnametag = list.get(i).getUpdatetimetag();

                        for (int j = 0; j < list.size(); j++)
                        {
                            if (patientnametag.equals(list.get(j).getUpdatetimetag()))
                            {
                                uid = uid + "," + list.get(j).getUid();
                                updatetime = updatetime + "," + list.get(j).getUpdateTime();
                                createtime = createtime + "," + list.get(j).getCreateTime();
                                encountertime = encountertime + "," + list.get(j).getEncounterTime();

                                patientname = patientname + "," + list.get(j).getPatientName();
                                age = age + "," + list.get(j).getAge();
                                ageunit = ageunit + "," + list.get(j).getAgeunit();
                                gender = gender + "," + list.get(j).getGender();
                                casecodetype = casecodetype + "," + list.get(j).getCaseCodeType();
                                casecode = casecode + "," + list.get(j).getCaseCode();
                                othercasecodetype = othercasecodetype + "," + list.get(j).getOtherCaseCodeType();
                                othercasecode = othercasecode + "," + list.get(j).getOtherCaseCode();
                                uploadstatus = uploadstatus + "," + list.get(j).getUploadStatus();

                                count++;
                            }
                        }

                        MedicalRecordGroup group = new MedicalRecordGroup();
                        group.setPatientnametag(patientnametag);

                        group.setCount(count + "");

                        group.setUid(uid.substring(1, uid.length()));
                        group.setUpdateTime(updatetime.substring(1, updatetime.length()));
                        group.setCreateTime(createtime.substring(1, createtime.length()));
                        group.setEncounterTime(encountertime.substring(1, encountertime.length()));

                        group.setPatientName(patientname.substring(1, patientname.length()));
                        group.setAge(age.substring(1, age.length()));
                        group.setAgeunit(ageunit.substring(1, ageunit.length()));
                        group.setGender(gender.substring(1, gender.length()));
                        group.setCaseCodeType(casecodetype.substring(1, casecodetype.length()));
                        group.setCaseCode(casecode.substring(1, casecode.length()));
                        group.setOtherCaseCodeType(othercasecodetype.substring(1, othercasecodetype.length()));
                        group.setOtherCaseCode(othercasecode.substring(1, othercasecode.length()));
                        group.setUploadstatus(uploadstatus.substring(1, uploadstatus.length()));

                        groups.add(group);

                        uid = "";
                        patientname = "";
                        count = 0;
                        age = "";
                        ageunit = "";
                        gender = "";
                        casecodetype = "";
                        casecode = "";
                        othercasecodetype = "";
                        othercasecode = "";
                        uploadstatus = "";

                        updatetime = "";
                        createtime = "";
                        encountertime = "";
                    }
                }
            }
            else if (tagename.equals("创建时间"))
            {
                for (int i = 0; i < list.size(); i++)
                {
                    // Same run detection as above, but keyed on the creation-time tag.
                    if (!patientnametag.equals(list.get(i).getCreatetimetag()))
                    {
                        patientnametag = list.get(i).getCreatetimetag();
                        for (int j = 0; j < list.size(); j++)
                        {
                            if (patientnametag.equals(list.get(j).getCreatetimetag()))
                            {
                                uid = uid + "," + list.get(j).getUid();
                                updatetime = updatetime + "," + list.get(j).getUpdateTime();
                                createtime = createtime + "," + list.get(j).getCreateTime();
                                encountertime = encountertime + "," + list.get(j).getEncounterTime();
                                patientname = patientname + "," + list.get(j).getPatientName();
                                age = age + "," + list.get(j).getAge();
                                ageunit = ageunit + "," + list.get(j).getAgeunit();
                                gender = gender + "," + list.get(j).getGender();
                                casecodetype = casecodetype + "," + list.get(j).getCaseCodeType();
                                casecode = casecode + "," + list.get(j).getCaseCode();
                                othercasecodetype = othercasecodetype + "," + list.get(j).getOtherCaseCodeType();
                                othercasecode = othercasecode + "," + list.get(j).getOtherCaseCode();
                                uploadstatus = uploadstatus + "," + list.get(j).getUploadStatus();

                                count++;

                            }
                        }

                        MedicalRecordGroup group = new MedicalRecordGroup();
                        group.setPatientnametag(patientnametag);

                        group.setCount(count + "");

                        group.setUid(uid.substring(1, uid.length()));
                        group.setUpdateTime(updatetime.substring(1, updatetime.length()));
                        group.setCreateTime(createtime.substring(1, createtime.length()));
                        group.setEncounterTime(encountertime.substring(1, encountertime.length()));
                        group.setPatientName(patientname.substring(1, patientname.length()));
                        group.setAge(age.substring(1, age.length()));
                        group.setAgeunit(ageunit.substring(1, ageunit.length()));
                        group.setGender(gender.substring(1, gender.length()));
                        group.setCaseCodeType(casecodetype.substring(1, casecodetype.length()));
                        group.setCaseCode(casecode.substring(1, casecode.length()));
                        group.setOtherCaseCodeType(othercasecodetype.substring(1, othercasecodetype.length()));
                        group.setOtherCaseCode(othercasecode.substring(1, othercasecode.length()));
                        group.setUploadstatus(uploadstatus.substring(1, uploadstatus.length()));

                        groups.add(group);

                        uid = "";
                        patientname = "";
                        age = "";
                        ageunit = "";
                        count = 0;
                        gender = "";
                        casecodetype = "";
                        casecode = "";
                        othercasecodetype = "";
                        othercasecode = "";
                        uploadstatus = "";
                        updatetime = "";
                        createtime = "";
                        encountertime = "";
                    }
                }

            }

        }
        catch (Exception e)
        {
            // Printed to standard output instead of through the app's Log wrapper that
            // GetSearchSortList uses.
            System.out.println("===+首页分组" + e);
        }

        // Empty when the list is empty, when tagename matches none of the three labels, or when
        // the first group fails.
        return groups;
    }

    /**
     * Splits search results into at most two groups: records whose patient name contains the term,
     * then all others. Each group is labelled with a sentence that quotes the term. Every record
     * meets exactly one of the two tests, so together the groups cover the whole list.
     */
    public ArrayList<MedicalRecordGroup> GetSearchSortList(ArrayList<MedicalRecord> list, String name)
    {
        // 对查询出来的列表进行分组，包括名字、uid、病历数
        ArrayList<MedicalRecordGroup> groups = new ArrayList<MedicalRecordGroup>();
        // Maps each group key to the label shown for it; "姓名" and "更多" are only lookup keys and
        // never appear in the output.
        HashMap<String, String> searchGroupMap = new HashMap<String, String>();
        searchGroupMap.put(searchNameGroupKey, "患者姓名包含“" + name + "”的病历");
        searchGroupMap.put(searchOtherGroupKey, "包含“" + name + "”的更多病历");
        // The array fixes the output order: the name-match group always comes before the other
        // group.
        String[] searchGroupKeys = new String[] {searchNameGroupKey, searchOtherGroupKey};
        for (String searchGroupKey : searchGroupKeys)
        {
            // Each group has its own try, so a failure in one group does not stop the other from
            // being built.
            try
            {
                String uid = "";
                String updatetime = "";
                String createtime = "";
                String encountertime = "";
                String patientname = "";
                String age = "";
                String ageunit = "";
                String gender = "";
                String casecodetype = "";
                String casecode = "";
                String othercasecodetype = "";
                String othercasecode = "";
                String uploadstatus = "";

                int count = 0;
                // The group's tag is the label sentence, not the key.
                String patientnametag = searchGroupMap.get(searchGroupKey);

                for (int j = 0; j < list.size(); j++)
                {
                    // Unlike the run-based methods, membership here is tested per record against
                    // the key, so a single pass over the list fills the group.
                    if (needAddIntoGroup(list, name, j, searchGroupKey))
                    {
                        uid = uid + "," + list.get(j).getUid();
                        updatetime = updatetime + "," + list.get(j).getUpdateTime();
                        createtime = createtime + "," + list.get(j).getCreateTime();
                        encountertime = encountertime + "," + list.get(j).getEncounterTime();
                        patientname = patientname + "," + list.get(j).getPatientName();
                        age = age + "," + list.get(j).getAge();
                        ageunit = ageunit + "," + list.get(j).getAgeunit();
                        gender = gender + "," + list.get(j).getGender();
                        casecodetype = casecodetype + "," + list.get(j).getCaseCodeType();
                        casecode = casecode + "," + list.get(j).getCaseCode();
                        othercasecodetype = othercasecodetype + "," + list.get(j).getOtherCaseCodeType();
                        othercasecode = othercasecode + "," + list.get(j).getOtherCaseCode();
                        uploadstatus = uploadstatus + "," + list.get(j).getUploadStatus();

                        count++;

                    }
                }

                MedicalRecordGroup group = new MedicalRecordGroup();
                group.setPatientnametag(patientnametag);

                group.setCount(count + "");

                // When no record matched, uid is still empty and substring(1, 0) throws; the catch
                // logs it and the group is left out. Example: an empty search term is contained in
                // every name, so only the name group is returned.
                group.setUid(uid.substring(1, uid.length()));
                group.setUpdateTime(updatetime.substring(1, updatetime.length()));
                group.setCreateTime(createtime.substring(1, createtime.length()));
                group.setEncounterTime(encountertime.substring(1, encountertime.length()));
                group.setPatientName(patientname.substring(1, patientname.length()));
                group.setAge(age.substring(1, age.length()));
                group.setAgeunit(ageunit.substring(1, ageunit.length()));
                group.setGender(gender.substring(1, gender.length()));
                group.setCaseCodeType(casecodetype.substring(1, casecodetype.length()));
                group.setCaseCode(casecode.substring(1, casecode.length()));
                group.setOtherCaseCodeType(othercasecodetype.substring(1, othercasecodetype.length()));
                group.setOtherCaseCode(othercasecode.substring(1, othercasecode.length()));
                group.setUploadstatus(uploadstatus.substring(1, uploadstatus.length()));

                groups.add(group);

            }
            catch (Exception e)
            {
                // Logged through the app's Log wrapper with TAG; the loop then moves on to the
                // next key.
                Log.e(TAG, "GetSearchSortList===xsl===" + e);
            }
        }

        // Returns zero, one or two groups, in the order of searchGroupKeys.
        return groups;
    }

    /**
     * 判断患者是否应添加到group
     */
    private boolean needAddIntoGroup(ArrayList<MedicalRecord> list, String name, int j, String searchGroupKey)
    {
        // Any key other than searchNameGroupKey gets the negated test, which is what makes the two
        // groups complementary.
        if (searchGroupKey.equals(searchNameGroupKey))
        {
            // String.contains is case-sensitive, so "li" does not match "Li".
            return list.get(j).getPatientName().contains(name);
        }
        else
        {
            return !list.get(j).getPatientName().contains(name);
        }
    }

}
