/*
 * Holds the case-code type label used for bed numbers.
 */
package com.drarorel.dossier.util;

public class CaseCodeTypes {
	
	 /**
     * 床位号
     */
    public static final String BED_NO = "床位号";
}
