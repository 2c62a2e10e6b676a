/*
 * Builds the record list shown beside the selected tags by combining the record, group and
 * timeline DAOs. A comma-separated tag string becomes a list of group objects through
 * getSelectedTags, and that list is then passed as the filter to every count and page query. For
 * code-column sorts, a page starts with records that have a code and then moves on to those
 * without one. The sorted code list in caseCodes is kept between page calls, so the first page
 * must be requested before any later one. getAllCategories reads every record once and merges
 * neighbouring records that share the same sort value into counted categories.
 */
package com.drarorel.dossier.indexlist;

import android.content.Context;

import com.drarorel.dossier.dao.ChartTimelineDao;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.dao.MedicalRecord_ManageGroupDao;
import com.drarorel.dossier.helpers.MedicalRecordSortHelper;
import com.drarorel.dossier.indexlist.model.MedicalRecordCaseCode;
import com.drarorel.dossier.indexlist.model.MedicalRecordCategory;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.MedicalRecord_Group;
import com.drarorel.dossier.util.Util;

import java.util.ArrayList;

/**
 * 主要功能是和数据库交互，获取标签左侧的病历列表
 */
@Deprecated
public class IndexListDaoHelper {
	//未贴标签的病历对应的标签uid
	private static final String NO_TAG_UID = "-10";
	
	/**
	 * Sorted codes for the current code sort. They are refreshed only when a page is requested
	 * from offset 0, and later pages index into this list, so it must match the name and tags of
	 * those later calls.
	 */
	public ArrayList<MedicalRecordCaseCode> caseCodes = new ArrayList<MedicalRecordCaseCode>();
	
	/**
	 * 获取所选标签名对应的分组，"全部病历"与"全部患者"的uid为-11
	 * 
	 * @param tagNames 以逗号分隔的标签名
	 * @return
	 */
	public ArrayList<MedicalRecord_Group> getSelectedTags(String tagNames) {
		ArrayList<MedicalRecord_Group> reordGroup = new ArrayList<MedicalRecord_Group>();

		// A null string throws here. A name that appears twice gives two groups for it.
		String[] tags = tagNames.split(",");

		for (String tag : tags) {
			// Untagged records are given the NO_TAG_UID pseudo group instead of being looked up in
			// the database.
			if ("未贴标签的病历".equals(tag)) {
				MedicalRecord_Group group = new MedicalRecord_Group();
				group.setUid(NO_TAG_UID);
				group.setGroupname(tag);
				reordGroup.add(group);
			} else if ("全部病历".equals(tag) 
					|| "全部患者".equals(tag)) {
				MedicalRecord_Group group = new MedicalRecord_Group();
				// The two catch-all names share the uid -11 and are built in place, so no DAO
				// lookup is made for them.
				group.setUid("-11");
				group.setGroupname(tag);
				reordGroup.add(group);
			}else {
				String uid = MedicalRecord_ManageGroupDao.getInstance().findGroupUid(tag);
				MedicalRecord_Group group = MedicalRecord_ManageGroupDao.getInstance().findMedicalRecordGroup(uid);
				// A name with no stored group is dropped, so the result can be shorter than the
				// number of names.
				if (group != null) {
					reordGroup.add(group);
				}
			}
		}

		return reordGroup;
	}
	
	/**
	 * 获取符合条件的全部病历uuid
	 * @param tags
	 * @return
	 */
	public ArrayList<String> getMediaRecordIdByTags(ArrayList<MedicalRecord_Group> tags) {
		MedicalRecordDao dao = MedicalRecordDao.getInstance();
		return dao.getMediaRecordIdByTags(tags);
	}
	
	
	/**
	 * 获取对应分页内的病历列表，有编号的病历排在前面，没有编号的病历排在后面
	 * startIndex 从第几个开始
	 * limit 结果集大小
	 * @param name 排序列名
	 * @param tags 筛选分组条件
	 */
	public ArrayList<MedicalRecord> getLimitMedicalRecordsForSortByCode(int startIndex, int limit, String name, ArrayList<MedicalRecord_Group> tags) {
		ArrayList<MedicalRecord> medicalRecords = new ArrayList<MedicalRecord>();
		
		if (startIndex == 0) {
			// Only the first page reloads and re-sorts the codes. Paging further without first
			// calling with 0 reuses whatever caseCodes held before.
			caseCodes = MedicalRecordDao.getInstance().getCaseCodeList(name, tags);
			
			// Bed numbers are sorted with the false flag and every other code column with true.
			if (IndexListUtil.COLUMN_BED_ID.equals(name)) {
				MedicalRecordSortHelper.single.sortCode(caseCodes, false);
			} else {
				MedicalRecordSortHelper.single.sortCode(caseCodes, true);
			}
		}
		
		ArrayList<MedicalRecordCaseCode> tempCaseCodes = new ArrayList<MedicalRecordCaseCode>();
		// The whole page falls inside the coded records, so only those are fetched.
		if (startIndex + limit <= caseCodes.size()) {
			for (int i = startIndex; i < startIndex + limit; i++) {
				tempCaseCodes.add(caseCodes.get(i));
			}

			medicalRecords = MedicalRecordDao.getInstance().getMedicalRecordByCode(tempCaseCodes, name, tags);
		} else {
			// Example: with 25 codes, offset 20 and limit 10, codeCount is 5, so codes 20–24 are
			// fetched and then the first 5 uncoded records (start 0). With offset 30, codeCount is
			// −5, recordCount stays 10, and uncoded records start at 5.
			int codeCount =  caseCodes.size() - startIndex;
			int recordstartIndex = 0;
			int recordCount = limit - Math.max(codeCount, 0);
			if (codeCount > 0) {
				for (int i = startIndex; i < caseCodes.size(); i++) {
					tempCaseCodes.add(caseCodes.get(i));
				}
				
				medicalRecords.addAll(MedicalRecordDao.getInstance().getMedicalRecordByCode(tempCaseCodes, name, tags));
			} else {
				recordstartIndex = startIndex - caseCodes.size();
			}
			
			medicalRecords.addAll(MedicalRecordDao.getInstance().getMedicalRecordWithoutCode(recordstartIndex, recordCount, name, tags));
		}
		
		return medicalRecords;
	}

	/** Raises by 2 the version of each record edited on the device (a missing version becomes 2). */
	public void updateEditStatus() {
		MedicalRecordDao dao = MedicalRecordDao.getInstance();
		// Each record reported as edited gets its stored version raised. A version that is not
		// numeric makes parseInt throw.
		for (String uid : dao.isEditstatus()) {
			String ver = dao.findVer(uid);
			dao.updateVersion(uid, ver == null || ver.equals("") ? "2" : String.valueOf(Integer.parseInt(ver) + 2));
		}
	}

	public int getMedicalRecordCountByTags(ArrayList<MedicalRecord_Group> tags) {
		return MedicalRecordDao.getInstance().getMedicalRecordCountByTags(tags);
	}

	/** The signed-out trial's record limit (Util.hasReachedLimit). */
	public boolean hasReachedLimitCount(Context context) {
		return Util.hasReachedLimit(context, MedicalRecordDao.getInstance());
	}

	public boolean chartTimeLineIsEmpty(String uid) {
		return ChartTimelineDao.getInstance().findAllGroupAttachType(uid, true).isEmpty();
	}

	/** One page of the records of the tags under the sort; code sorts put coded records first. */
	public ArrayList<MedicalRecord> getLimitedCountMedicalRecord(int offset, int limit, String sortColumnName,
			ArrayList<MedicalRecord_Group> tags, boolean loadMore) {
		// Code columns need the two-part paging above, and every other column is paged directly by
		// the DAO.
		if (IndexListUtil.isSortingByCode(sortColumnName)) {
			return getLimitMedicalRecordsForSortByCode(offset, limit, sortColumnName, tags);
		}
		return new ArrayList<MedicalRecord>(MedicalRecordDao.getInstance().query(offset, limit, sortColumnName, tags));
	}

	/** The categories of all records of the tags under the sort, in the list's order, with their counts. */
	public ArrayList<MedicalRecordCategory> getAllCategories(String sortColumnName, ArrayList<MedicalRecord_Group> tags) {
		ArrayList<MedicalRecordCategory> categories = new ArrayList<MedicalRecordCategory>();
		MedicalRecordCategory last = null;
		// Offset 0 with the largest int limit fetches every record in one call. For code sorts it
		// also reloads caseCodes.
		for (MedicalRecord record : getLimitedCountMedicalRecord(0, Integer.MAX_VALUE, sortColumnName, tags, false)) {
			String value = IndexListUtil.getSortColumnValue(sortColumnName, record);
			// Only neighbouring equal values are merged, so this depends on the list being ordered
			// by the same column. String.valueOf lets null values compare without throwing.
			if (last == null || !String.valueOf(value).equals(String.valueOf(last.getValue()))) {
				last = new MedicalRecordCategory(value, 0);
				categories.add(last);
			}
			last.setCount(last.getCount() + 1);
		}
		return categories;
	}
}
