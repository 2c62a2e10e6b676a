/*
 * Orders lists of medical records or case codes in place by their case-code strings. Both
 * comparators apply the same tiers: empty codes go last, and numeric codes come before non-numeric
 * ones. Codes made only of letters come before mixed ones, and within a tier codes are compared as
 * numbers or as case-insensitive text. sort puts each tier in descending order, while sortCode
 * lets the caller choose descending (history) or ascending. The static checks isNumeric and isA2Z
 * classify the codes, and the class is used through the shared single instance.
 */
package com.drarorel.dossier.helpers;

import android.text.TextUtils;

import com.drarorel.dossier.indexlist.model.MedicalRecordCaseCode;
import com.drarorel.dossier.model.MedicalRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Pattern;

@Deprecated
public class MedicalRecordSortHelper
{
    /**
     * Created eagerly; the private constructor leaves this as the only instance.
     */
    public static final MedicalRecordSortHelper single = new MedicalRecordSortHelper();

    public static boolean isA2Z(String str)
    {
        // Without this check, "NaN" or "Infinity", which Double.parseDouble accepts, would also
        // count as letters. Otherwise the result is true only for a non-empty run of ASCII
        // letters, e.g. "abc" but not "a1" or "ab c".
        if (isNumeric(str))
        {
            return false;
        }
        Pattern pattern = Pattern.compile("[a-zA-Z]+");
        return pattern.matcher(str).matches();
    }

    public static boolean isNumeric(String str)
    {
        try
        {
            // Anything Double.parseDouble accepts counts, including surrounding whitespace, signs
            // and exponents such as "1e3". A null argument throws NullPointerException, which this
            // catch does not handle, so callers screen out null first.
            Double.parseDouble(str);
            return true;
        }
        catch (NumberFormatException e)
        {
            return false;
        }
    }

    private static boolean isBlank(String str)
    {
        int strLen;
        if (str == null || (strLen = str.length()) == 0)
        {
            return true;
        }
        for (int i = 0; i < strLen; i++)
        {
            if ((Character.isWhitespace(str.charAt(i)) == false))
            {
                return false;
            }
        }
        return true;
    }

    private MedicalRecordSortHelper()
    {

    }

    public void sort(ArrayList<MedicalRecord> records)
    {
        // Resulting order: non-blank codes before blank ones, then numeric codes from largest to
        // smallest, then letter-only codes, then all others, with each text group in reverse
        // case-insensitive order. For "3", "", "abc", "12", "a1" the result is "12", "3", "abc",
        // "a1", "".
        Collections.sort(records, (cus1, cus2) -> {
            String caseCode1 = cus1.getCaseCode();
            String caseCode2 = cus2.getCaseCode();

            boolean isBlank1 = isBlank(caseCode1);
            boolean isBlank2 = isBlank(caseCode2);

            if (isBlank1 && !isBlank2)
            {
                return 1;
            }

            if (!isBlank1 && isBlank2)
            {
                return -1;
            }

            if (isBlank1 && isBlank2)
            {
                return 0;
            }

            boolean num1 = MedicalRecordSortHelper.isNumeric(caseCode1);
            boolean num2 = MedicalRecordSortHelper.isNumeric(caseCode2);

            if (num1 && !num2)
            {
                return -1;
            }

            if (!num1 && num2)
            {
                return 1;
            }

            if (num1 && num2)
            {
                // A positive difference means the first code is larger, and returning -1 puts it
                // first. For "12" against "3" the difference is 9, so "12" comes before "3".
                double num = Double.parseDouble(caseCode1) - Double.parseDouble(caseCode2);
                if (num == 0)
                {
                    return 0;
                }
                else if (num > 0)
                {
                    return -1;
                }
                else
                {
                    return 1;
                }
            }

            boolean A_Z1 = MedicalRecordSortHelper.isA2Z(caseCode1);
            boolean A_Z2 = MedicalRecordSortHelper.isA2Z(caseCode2);

            if (A_Z1 && !A_Z2)
            {
                return -1;
            }

            if (!A_Z1 && A_Z2)
            {
                return 1;
            }
            // Text is reversed too: "b" against "A" compares positive, so "b" sorts ahead of "A".
            int result = caseCode1.compareToIgnoreCase(caseCode2);
            if (result == 0)
            {
                return 0;
            }
            else if (result > 0)
            {
                return -1;
            }
            else
            {
                return 1;
            }

        });
    }

    public void sortCode(ArrayList<MedicalRecordCaseCode> caseCodes, boolean isHistory)
    {
        Collections.sort(caseCodes, (cus1, cus2) -> {
            String caseCode1 = cus1.getCodeValue();
            String caseCode2 = cus2.getCodeValue();

            // Unlike sort, only null or empty counts as blank here. A whitespace-only code is
            // neither numeric nor letters, so it falls through to the text comparison.
            boolean isBlank1 = TextUtils.isEmpty(caseCode1);
            boolean isBlank2 = TextUtils.isEmpty(caseCode2);

            if (isBlank1 && !isBlank2)
            {
                return 1;
            }

            if (!isBlank1 && isBlank2)
            {
                return -1;
            }

            // Reached only when both codes are empty, since the one-sided cases returned above.
            if (isBlank1)
            {
                return 0;
            }

            boolean num1 = MedicalRecordSortHelper.isNumeric(caseCode1);
            boolean num2 = MedicalRecordSortHelper.isNumeric(caseCode2);

            if (num1 && !num2)
            {
                return -1;
            }

            if (!num1 && num2)
            {
                return 1;
            }

            if (num1)
            {
                double num = Double.parseDouble(caseCode1) - Double.parseDouble(caseCode2);
                if (num == 0)
                {
                    return 0;
                }
                else if (num > 0)
                {
                    // With isHistory true, numbers run largest first, as in sort. With false, they
                    // run smallest first, so "3" comes before "12".
                    return isHistory ? -1 : 1;
                }
                else
                {
                    return isHistory ? 1 : -1;
                }
            }

            boolean A_Z1 = MedicalRecordSortHelper.isA2Z(caseCode1);
            boolean A_Z2 = MedicalRecordSortHelper.isA2Z(caseCode2);

            if (A_Z1 && !A_Z2)
            {
                return -1;
            }

            if (!A_Z1 && A_Z2)
            {
                return 1;
            }
            int result = caseCode1.compareToIgnoreCase(caseCode2);
            if (result == 0)
            {
                return 0;
            }
            else if (result > 0)
            {
                // The same isHistory switch sets the direction for text codes.
                return isHistory ? -1 : 1;
            }
            else
            {
                return isHistory ? 1 : -1;
            }

        });
    }
}
