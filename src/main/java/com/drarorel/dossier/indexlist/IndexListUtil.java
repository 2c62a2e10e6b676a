/*
 * Maps the index list's display column names to SQL columns, sort directions, heading words and
 * each record's category value. Time columns sort newest first, and code columns are told apart by
 * isSortingByCode and handled by a separate path.
 */
package com.drarorel.dossier.indexlist;

import android.text.TextUtils;

/**
 * 目录列表辅助类
 */
@Deprecated
public class IndexListUtil
{
	/**
	 * 创建时间
	 */
	public static final String COLUMN_CREATE_TIME = "创建时间";
	/**
	 * 就诊时间
	 */
	public static final String COLUMN_ENCOUNTER_TIME = "就诊时间";
	/**
	 * 更新时间
	 */
	public static final String COLUMN_UPDATE_TIME = "更新时间";
	/**
	 * 第一诊断
	 */
	public static final String COLUMN_DIAGNOSE = "第一诊断";
	/**
	 * 患者姓名
	 */
	public static final String COLUMN_PATIENT_NAME = "患者姓名";
	/**
	 * 门诊号
	 */
	public static final String COLUMN_OUTPATIENT_ID = "门诊号";
	/**
	 * 住院号
	 */
	public static final String COLUMN_ADMISSION_ID = "住院号";
	/**
	 * 病案号
	 */
	public static final String COLUMN_MEDRECORD_ID = "病案号";
	/**
	 * 床位号
	 */
	public static final String COLUMN_BED_ID = "床位号";
	/**
	 * 其他编号
	 */
	public static final String COLUMN_OTHER_CODE = "其他编号";
	/**
	 * 其他
	 */
	public static final String OTHERS = "其他分类";

	/**
	 * 是否是按时间排序？
	 * 
	 * @param columnName
	 *            列名
	 */
	public static boolean isSortingByTime(String columnName)
	{
		// A null or empty name is treated as not being a time sort, so getSortOrder gives
		// ascending.
		if (TextUtils.isEmpty(columnName))
		{
			return false;
		}

		if (columnName.equals(COLUMN_CREATE_TIME) || columnName
				.equals(COLUMN_ENCOUNTER_TIME) || columnName
				.equals(COLUMN_UPDATE_TIME))
		{
			return true;
		}

		return false;
	}
	
	
	/**
	 * 是否是按编号排序？
	 * 
	 * @param columnName
	 *            列名
	 */
	public static boolean isSortingByCode(String columnName)
	{
		// The constant is compared first, so a null name returns false and does not throw.
		if (IndexListUtil.COLUMN_OUTPATIENT_ID.equals(columnName) || IndexListUtil.COLUMN_ADMISSION_ID.equals(columnName) || 
			IndexListUtil.COLUMN_BED_ID.equals(columnName) || IndexListUtil.COLUMN_MEDRECORD_ID.equals(columnName) ||
			IndexListUtil.COLUMN_OTHER_CODE.equals(columnName))
		{
			return true;
		}

		return false;
	}

	/**
	 * 目录列中文名到英文名的映射
	 * 
	 * @param columnName
	 *            列名
	 * @return
	 */
	public static String convertToTagSqlColumnName(String columnName)
	{
		String columnNameInDataBase = "encountertimetag";
		// Switching on a null name throws NullPointerException. Code columns and unknown names
		// fall back to the encounter-time tag column.
		switch (columnName)
		{
		case COLUMN_PATIENT_NAME:
			// The name and diagnosis tags are ordered case-insensitively. getSortColumnValue
			// upper-cases the same two values, so the category grouping agrees with the query
			// order.
			columnNameInDataBase = "UPPER(patientnametag)";
			break;
		case COLUMN_DIAGNOSE:
			columnNameInDataBase = "UPPER(diagnosetag)";
			break;
		case COLUMN_CREATE_TIME:
			columnNameInDataBase = "createtimetag";
			break;
		case COLUMN_UPDATE_TIME:
			columnNameInDataBase = "updatetimetag";
			break;
		case COLUMN_ENCOUNTER_TIME:
			columnNameInDataBase = "encountertimetag";
			break;
		}

		return columnNameInDataBase;
	}

	/**
	 * 目录列中文名到英文名的映射
	 * 
	 * @param columnName
	 *            列名
	 * @return
	 */
	public static String convertToSqlColumnName(String columnName)
	{
		String columnNameInDataBase = "encountertime";
		// Unlike the tag variant, this one does not upper-case anything, and diagnosis still maps
		// to its tag column.
		switch (columnName)
		{
			case COLUMN_PATIENT_NAME:
				columnNameInDataBase = "patientname";
				break;
			case COLUMN_DIAGNOSE:
				columnNameInDataBase = "diagnosetag";
				break;
			case COLUMN_CREATE_TIME:
				columnNameInDataBase = "createtime";
				break;
			case COLUMN_UPDATE_TIME:
				columnNameInDataBase = "updatetime";
				break;
			case COLUMN_ENCOUNTER_TIME:
				columnNameInDataBase = "encountertime";
				break;
		}

		return columnNameInDataBase;
	}

	/**
	 * 根据列名获取排序方式
	 * 
	 * @param columnName
	 *            列名
	 * @return
	 */
	public static String getSortOrder(String columnName)
	{
		// The leading space lets the result be added straight after a column name in an ORDER BY
		// clause.
		return isSortingByTime(columnName) ? " DESC" : " ASC";
	}

	/**
	 * 根据列名获取分类名字
	 * 
	 * @param columnName
	 */
	public static String getTypeTitle(String columnName)
	{
		// A null name throws here, because it is compared before the constant check below.
		if (columnName.equals(COLUMN_ENCOUNTER_TIME))
		{
			return "就诊";
		}
		if (COLUMN_CREATE_TIME.equals(columnName))
		{
			return "创建";
		}
		// Every name other than encounter or create time, code columns included, gets the update
		// heading.
		return "更新";
	}

	/** The category a record falls in under the sort: its tag of the sorted column (the code for a code sort). */
	public static String getSortColumnValue(String columnName, com.drarorel.dossier.model.MedicalRecord record)
	{
		if (isSortingByCode(columnName))
		{
			// Code sorts group records by the code stored for that column.
			return record.getCaseCodeForTag(columnName);
		}
		switch (columnName)
		{
		case COLUMN_PATIENT_NAME:
			// Upper-cased so that names differing only in case end up in one category.
			return upper(record.getPatientnametag());
		case COLUMN_DIAGNOSE:
			return upper(record.getDiagnosetag());
		case COLUMN_CREATE_TIME:
			return record.getCreatetimetag();
		case COLUMN_UPDATE_TIME:
			return record.getUpdatetimetag();
		// Unknown names fall back to encounter time, matching the defaults of the SQL column
		// mappings.
		default:
			return record.getEncountertimetag();
		}
	}

	private static String upper(String tag)
	{
		return tag == null ? null : tag.toUpperCase();
	}

	/** The heading of a category: its value, or OTHERS when it has none. */
	public static String getDefaultValue(com.drarorel.dossier.indexlist.model.MedicalRecordCategory category, String columnName)
	{
		String value = category.getValue();
		// A null, empty or whitespace-only value is grouped under the OTHERS heading.
		return value == null || value.trim().isEmpty() ? OTHERS : value;
	}
}
