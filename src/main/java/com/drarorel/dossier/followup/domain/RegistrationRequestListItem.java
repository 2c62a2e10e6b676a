package com.drarorel.dossier.followup.domain;

/**
 * A patient's request for an extra registration. Two items with the same id are equal, so an item
 * can be found in a list by its id.
 */
public class RegistrationRequestListItem {
    private String id;
    private String patientName;
    private String patientTel;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RegistrationRequestListItem)) {
            return false;
        }
        String otherId = ((RegistrationRequestListItem) o).id;
        return id == null ? otherId == null : id.equals(otherId);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getPatientTel() {
        return patientTel;
    }

    public void setPatientTel(String patientTel) {
        this.patientTel = patientTel;
    }
}
