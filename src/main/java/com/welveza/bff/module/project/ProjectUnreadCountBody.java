package com.welveza.bff.module.project;

import java.util.List;

/**
 * Request body of the unread-count call: the projects asked for and the user type.
 */
public class ProjectUnreadCountBody {

    private List<String> projectIds;
    private String userType;

    public void setProjectIds(List<String> projectIds) {
        this.projectIds = projectIds;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }
}
