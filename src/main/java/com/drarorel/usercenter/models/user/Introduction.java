/*
 * Mutable data holder for three free-text profile fields: work experience, special skill and work
 * place. toString wraps each value in single quotes, so an unset field prints as workPlace='null',
 * the same as the text "null".
 */
package com.drarorel.usercenter.models.user;

public class Introduction {
    private String workExperience;

    private String specialSkill;

    private String workPlace;


    public void setWorkExperience(String workExperience) {
        this.workExperience = workExperience;
    }

    public String getWorkExperience() {
        return workExperience;
    }

    public void setSpecialSkill(String specialSkill) {
        this.specialSkill = specialSkill;
    }

    public String getSpecialSkill() {
        return specialSkill;
    }

    public void setWorkPlace(String workPlace) {
        this.workPlace = workPlace;
    }

    public String getWorkPlace() {
        return workPlace;
    }

    @Override
    public String toString() {
        return "Introduction{" +
                "workExperience='" + workExperience + '\'' +
                ", specialSkill='" + specialSkill + '\'' +
                ", workPlace='" + workPlace + '\'' +
                '}';
    }
}
