/*
 * Supplies the current user's department name and turns it into a department id. The name comes
 * from stored preferences when present, otherwise from the user system. getLastDepartmentId passes
 * that name to the speciality DAO. One lazily created instance holds the context.
 */
package com.drarorel.dossier.helpers;

import android.content.Context;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.dao.MediacalspecialityDao;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;

/**
 * 该类用于提供病历夹用户信息的协助
 *
 */
@Deprecated
public class UserInfoHelper {
    
    private Context applicationContext;
    
    private static UserInfoHelper instance;

    private UserInfoHelper(Context applicationContext)
    {
        this.applicationContext = applicationContext;
    }
    
    public static UserInfoHelper getInstance()
    {
        if (null == instance)
        {
            instance = new UserInfoHelper(XSLApplicationLike.getInstance());
        }
        
        return instance;
    }

    public String getDepartment()
    {
        String department = MySharedPreferences.getParentname(applicationContext);
        // A stored name that fails isNotBlank falls back to the user system's department name.
        if (StringUtils.isNotBlank(department))
        {
            return department;
        }

        return UserSystemUtil.getDepartName();
    }

    public String getLastDepartmentId() {
        String department = getDepartment();
        // The id comes from matching the name in the speciality DAO, so it depends on which source
        // getDepartment used.
        return getDepartmentId(department);
    }

    public String getDepartmentId(String depName) {
        MediacalspecialityDao specialityDao = MediacalspecialityDao.getInstance(XSLApplicationLike.getInstance());
        return specialityDao.getDepartmentIdByName(depName);
    }
}
