package com.drarorel.dossier.model;

/**
 * One author of a library case and the author's unit.
 */
public class MedicalCaseAuthors
{
    private String author;
    private String authorUnit;

    public String getAuthor() { return author; }
    public void setAuthor(String author) { this.author = author; }
    public String getAuthorUnit() { return authorUnit; }
    public void setAuthorUnit(String authorUnit) { this.authorUnit = authorUnit; }
}
