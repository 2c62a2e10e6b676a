/*
 * Request parameters that pair a project id with a map of Long values keyed by string.
 */
package com.welveza.bff.module.project.config;

import java.util.Map;

public class ProjectConfigStatusParams {

    private String projectId;
    /**
     * Keys and values are neither checked nor copied, and a null map is kept as is; toString wraps
     * the map's text in quotes.
     */
    private Map<String,Long> skipTimes;

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public Map<String, Long> getSkipTimes() {
        return skipTimes;
    }

    public void setSkipTimes(Map<String, Long> skipTimes) {
        this.skipTimes = skipTimes;
    }

    @Override
    public String toString() {
        return "ProjectConfigStatusParams{" +
                "projectId='" + projectId + '\'' +
                ", skipTimes='" + skipTimes + '\'' +
                '}';
    }

}
