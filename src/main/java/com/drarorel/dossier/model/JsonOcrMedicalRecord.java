package com.drarorel.dossier.model;

import java.util.ArrayList;

/**
 * The records of a text-recognition answer (OcrJson), each with its pages and diagnoses.
 */
public class JsonOcrMedicalRecord
{
    private ArrayList<JsonMedicalRecord> jsonMedicalRecords = new ArrayList<JsonMedicalRecord>();

    public ArrayList<JsonMedicalRecord> getJsonMedicalRecords() { return jsonMedicalRecords; }
    public void setJsonMedicalRecords(ArrayList<JsonMedicalRecord> jsonMedicalRecords) { this.jsonMedicalRecords = jsonMedicalRecords; }
}
