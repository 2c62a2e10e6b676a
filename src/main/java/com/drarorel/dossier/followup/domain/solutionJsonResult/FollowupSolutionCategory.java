/*
 * Plain value object for one solution category: a title, a value, an icon resource id and a
 * showBlank flag. All four are set through the constructor and can be changed later with setters.
 */
package com.drarorel.dossier.followup.domain.solutionJsonResult;

public class FollowupSolutionCategory extends SolutionBase{
    private String title;
    private String value;
    private int iconResourceId;
    private boolean showBlank;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isShowBlank() {
        return showBlank;
    }

    public void setShowBlank(boolean showBlank) {
        this.showBlank = showBlank;
    }

    public int getIconResourceId() {
        return iconResourceId;
    }

    public void setIconResourceId(int iconResourceId) {
        this.iconResourceId = iconResourceId;
    }

    /**
     * showBlank is a Boolean unboxed into the primitive field, so passing null throws
     * NullPointerException.
     */
    public FollowupSolutionCategory(String title, String value, Boolean showBlank, int iconResourceId){
        this.title = title;
        this.value = value;
        this.iconResourceId = iconResourceId;
        this.showBlank = showBlank;
    }
}
