package com.drarorel.dossier.followup.solution.solutionJsonResult;

/**
 * One hit of a solution-library search: the library solution, its disease, source, page link and
 * library status (index into the status texts of the list).
 */
public class SearchSolutionResult {
    private int id;
    private String resourceName;
    private String diseaseName;
    private String source;
    private String link;
    private int status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getDiseaseName() {
        return diseaseName;
    }

    public void setDiseaseName(String diseaseName) {
        this.diseaseName = diseaseName;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
