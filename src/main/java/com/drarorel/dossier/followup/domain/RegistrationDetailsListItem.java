/*
 * Holds one registration record as strings, such as day, period, payment state, cost and patient
 * permission. It turns the coded values into Chinese display text. Equality is decided by id
 * alone.
 */
package com.drarorel.dossier.followup.domain;

/**
 * 挂号详情
 */
public class RegistrationDetailsListItem
{

    private String day;
    private String period;
    private String id;
    private String patientID;
    private String patientName;
    private String patientTel;
    private String payStatus;
    private String costs;
    private String patientPermission;

    public String getDay()
    {
        return day;
    }

    public void setDay(String day)
    {
        this.day = day;
    }

    public String getPeriod()
    {
        return period;
    }

    public void setPeriod(String period)
    {
        this.period = period;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getPatientID()
    {
        return patientID;
    }

    public void setPatientID(String patientID)
    {
        this.patientID = patientID;
    }

    public String getPatientName()
    {
        return patientName;
    }

    public void setPatientName(String patientName)
    {
        this.patientName = patientName;
    }

    public String getPatientTel()
    {
        return patientTel;
    }

    public void setPatientTel(String patientTel)
    {
        this.patientTel = patientTel;
    }

    public String getPayStatus()
    {
        return payStatus;
    }

    public void setPayStatus(String payStatus)
    {
        this.payStatus = payStatus;
    }

    /**
     * @return the costs
     */
    public String getCosts()
    {
        return costs;
    }

    /**
     * @param costs
     *            the costs to set
     */
    public void setCosts(String costs)
    {
        this.costs = costs;
    }

    public String getPatientPermission()
    {
        return patientPermission;
    }

    public void setPatientPermission(String patientPermission)
    {
        this.patientPermission = patientPermission;
    }

    /**
     * 获取上午、下午、晚上的中文描述
     */
    public String getWhenStr()
    {
        // Any period other than "1" or "2", including null, falls through to the morning label.
        // For example, "0" gives 上午.
        if ("1".equals(period))
        {
            return "下午";
        }
        else if ("2".equals(period))
        {
            return "晚上";
        }
        return "上午";
    }

    /**
     * 支付状态
     */
    public String getPayStr()
    {
        // The checks run in a fixed order. patientPermission "2" wins over every payment state.
        // After that, payStatus "0" gives 未支付, and "2" gives 支付失败. payStatus "1" gives 免费 when
        // costs is "0"; otherwise the amount is appended, so costs "30" gives 已支付30元. Any other
        // payStatus, null included, gives an empty string.
        return "2".equals(patientPermission) ? "患者谢绝" : (("0".equals(payStatus) ? "未支付" : ("1".equals(payStatus) ? ("0".equals(costs) ? "免费" : "已支付" + costs + "元") : ("2".equals(payStatus) ? "支付失败" : ""))));
    }

    /**
     * Two items are equal only when both ids are non-null and equal; every other field is ignored.
     * An item with a null id is therefore unequal to everything, so list contains and indexOf
     * cannot find it.
     */
    @Override
    public boolean equals(Object o)
    {
        if (o == null)
        {
            return false;
        }
        else if (!(o instanceof RegistrationDetailsListItem))
        {
            return false;
        }
        else
        {
            if (getId() == null || ((RegistrationDetailsListItem) o).getId() == null)
            {
                return false;
            }
            return getId().equals(((RegistrationDetailsListItem) o).getId());
        }

    }
}
