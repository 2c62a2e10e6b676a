/*
 * Holds the registration counts for one date as strings for morning, afternoon and evening. It
 * compares records by date and sums the three counts into a text total.
 */
package com.drarorel.dossier.followup.domain;

public class RegistrationNum
{
    private String date;
    private String forenoonNum;
    private String afternoonNum;
    private String eveningNum;

    public String getDate()
    {
        // A null date becomes "" and surrounding whitespace is trimmed, so getDate never returns
        // null and equals can call it safely.
        return date == null ? "" : date.trim();
    }

    public void setDate(String date)
    {
        this.date = date;
    }

    public String getForenoonNum()
    {
        return forenoonNum;
    }

    public void setForenoonNum(String forenoonNum)
    {
        this.forenoonNum = forenoonNum;
    }

    public String getAfternoonNum()
    {
        return afternoonNum;
    }

    public void setAfternoonNum(String afternoonNum)
    {
        this.afternoonNum = afternoonNum;
    }

    public String getEveningNum()
    {
        return eveningNum;
    }

    public void setEveningNum(String eveningNum)
    {
        this.eveningNum = eveningNum;
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == null)
        {
            return false;
        }
        else if ((o instanceof RegistrationNum) && ((RegistrationNum) o).getDate().equals(getDate()))
        {
            return true;
        }
        return super.equals(o);
    }

    /**
     * 当天上午、下午、晚上数量的总和
     */
    public String getTotal()
    {
        String total = "0";
        try
        {
            // If any count is null the total is "0". Otherwise each count is parsed and the ints
            // are summed, so "3", "2" and "1" give "6".
            total = (forenoonNum == null || afternoonNum == null || eveningNum == null) ? "0" : "" + (Integer.valueOf(forenoonNum) + Integer.valueOf(afternoonNum) + Integer.valueOf(eveningNum));
        }
        catch (Exception e)
        {
        }
        return total;
    }
}
