package com.drarorel.dossier.model;

/**
 * The older name of a record's status in the server's compare list (uid, version, status and the
 * time and group tags): the same fields as {@link MedicalRecordStatus}.
 */
public class Jsontype extends MedicalRecordStatus
{
}
