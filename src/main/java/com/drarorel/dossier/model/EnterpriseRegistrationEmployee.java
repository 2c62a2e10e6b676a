/*
 * Holds a person entered during registration: a full name, a spelling key derived from that name,
 * and a mobile number or email. The key is computed once in the constructor through
 * Util.getPinYinHeadChar, and only getters are exposed. equals and hashCode use only fullName and
 * mobileOrEMail, so two entries with the same name and contact count as equal in hash-based
 * collections.
 */
package com.drarorel.dossier.model;

import com.drarorel.dossier.util.Util;

import java.io.Serializable;

/**
 * EnterpriseEmployee_Entity
 */
public class EnterpriseRegistrationEmployee implements Serializable
{

    private static final long serialVersionUID = 3509532437927415228L;

    String fullName;
    
    String fullNameSpell;
    
    String mobileOrEMail;

    public EnterpriseRegistrationEmployee(String fullName, String mobileOrEMail)
    {
        super();
        this.fullName = fullName;
        // The key is derived once here and leaves equals and hashCode untouched, because it
        // follows from fullName.
        this.fullNameSpell = Util.getPinYinHeadChar(fullName);
        this.mobileOrEMail = mobileOrEMail;
    }

    public String getFullNameSpell()
    {
        return fullNameSpell;
    }

    public String getFullName()
    {
        return fullName;
    }

    public String getMobileOrEMail()
    {
        return mobileOrEMail;
    }
    

    /**
     * This is a 31-multiplier hash over the same two fields that equals compares, and a null field
     * contributes 0, so equal objects always hash alike.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((fullName == null) ? 0 : fullName.hashCode());
        result = prime * result + ((mobileOrEMail == null) ? 0 : mobileOrEMail.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        // The check uses getClass rather than instanceof, so an instance of a subclass is never
        // equal to an instance of this class.
        if (getClass() != obj.getClass())
        {
            return false;
        }
        EnterpriseRegistrationEmployee other = (EnterpriseRegistrationEmployee) obj;
        if (fullName == null)
        {
            if (other.fullName != null)
            {
                return false;
            }
        }
        else if (!fullName.equals(other.fullName))
        {
            return false;
        }
        if (mobileOrEMail == null)
        {
            if (other.mobileOrEMail != null)
            {
                return false;
            }
        }
        else if (!mobileOrEMail.equals(other.mobileOrEMail))
        {
            return false;
        }
        return true;
    }

    @Override
    public String toString()
    {
        return "EnterpriseRegistrationEmployee [fullName=" + fullName + ", fullNameSpell=" + fullNameSpell + ", mobileOrEMail=" + mobileOrEMail + "]";
    }
    
    

}
