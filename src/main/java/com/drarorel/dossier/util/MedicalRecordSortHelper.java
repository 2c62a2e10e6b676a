/*
 * Sorts a list of medical records in place by case code, through one shared instance, using an
 * ordered cascade of tests: non-blank codes come first, then numeric codes ordered by value, then
 * letters-only codes, then the rest by text.
 */
package com.drarorel.dossier.util;

import com.drarorel.dossier.model.MedicalRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 用来对MedicalRecord对象列表排序的帮助类，此类为单例
 *
 */
public class MedicalRecordSortHelper {
	/**
	 * 
	 * 单例实例
	 */
	public static final MedicalRecordSortHelper single = new MedicalRecordSortHelper();
	
	private MedicalRecordSortHelper(){}

	public void sort(ArrayList<MedicalRecord> data) {
		Collections.sort(data, new Comparator<MedicalRecord>() {

			@Override
			public int compare(MedicalRecord o1, MedicalRecord o2) {
				// Example: the codes "a1", "", "3", "abc", "12" sort to "12", "3", "abc", "a1",
				// "": blanks last, numbers largest first, and pure letters before mixed ones.
				int flag = 0;
				String strCaseCode1 = o1.getCaseCode();
				String strCaseCode2 = o2.getCaseCode();
				
				boolean isBlankCaseCode1 = isBlank(strCaseCode1);
				boolean isBlankCaseCode2 = isBlank(strCaseCode2);
				if(isBlankCaseCode1 && !isBlankCaseCode2){
					flag = 1;
				}else if(!isBlankCaseCode1 && isBlankCaseCode2){
					flag = -1;
				}else if(isBlankCaseCode1 && isBlankCaseCode2){
					flag = 0;
				}else{
					//数字排在前面，均为数字时数值大的在前
					boolean isNumericCaseCode1 = isNumeric(strCaseCode1);
					boolean isNumericCaseCode2 = isNumeric(strCaseCode2);
					if(isNumericCaseCode1 && !isNumericCaseCode2){
						flag = -1;
					}else if(isNumericCaseCode2 && !isNumericCaseCode1){
						flag = 1;
					}else if(isNumericCaseCode1 && isNumericCaseCode2){
						// Any string Double.parseDouble accepts counts as numeric, so "1e3" ranks
						// as 1000 and sorts above "999".
						double numericCaseCode1 = Double.parseDouble(strCaseCode1);
					    double numericCaseCode2 = Double.parseDouble(strCaseCode2);
					    double rs = numericCaseCode1 - numericCaseCode2;
					    if (rs == 0) 
						{
							flag = 0;
						} 
						else if (rs > 0) 
						{
							flag = -1;
						} 
						else
						{
						     flag = 1;
						}
					}else{
						//纯字母排在前面，其余按忽略大小写的倒序
						boolean isA2ZCaseCode1 = isA2Z(strCaseCode1);
					    boolean isA2ZCaseCode2 = isA2Z(strCaseCode2);
						if(isA2ZCaseCode1 && !isA2ZCaseCode2){
							flag = -1;
						}else if(!isA2ZCaseCode1 && isA2ZCaseCode2){
							flag = 1;
						}else{
							// Negated case-insensitive order: "b" comes before "a", while "A" and
							// "a" compare equal and keep their relative order, since
							// Collections.sort is stable.
							int rs = strCaseCode1.compareToIgnoreCase(strCaseCode2);
							if (rs == 0) 
							{
								flag = 0;
							} 
							else if (rs > 0) 
							{
								flag = -1;
							} 
							else
							{
							     flag = 1;
							}
						}
					}
				}
				return flag;
			}

		});
	}
	
	/**
	 * 是否是A-Z或a-z组成的字符串
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isA2Z(String str) {
		// Checked first so that a string such as "Infinity", which parses as a double, is not also
		// counted as letters-only.
		if(isNumeric(str)){
			return false;
		}
		return str.matches("[a-zA-Z]+");
	}
	/* 是否是一个数字
	*/
	private static boolean isNumeric(String str) {
		   try{
		   Double.parseDouble(str);
		   return true;
		   }catch(NumberFormatException e){
		   return false;
		   }
	}
	
	 private static boolean isBlank(String str) {
	        int strLen;
	        // Null, empty and whitespace-only strings all count as blank, so they sort to the end.
	        if ((str == null) || ((strLen = str.length()) == 0)) {
	            return true;
	        }
	        for (int i = 0; i < strLen; i++) {
	            if ((Character.isWhitespace(str.charAt(i)) == false)) {
	                return false;
	            }
	        }
	        return true;
	   }
	 
}
