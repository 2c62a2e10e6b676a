/*
 * Holds only a patient identifier string in one public field.
 */
package com.drarorel.dossier.followup.domain;

public class Patient
{
    public String patientID;
}
