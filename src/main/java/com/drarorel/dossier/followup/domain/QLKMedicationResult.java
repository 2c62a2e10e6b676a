package com.drarorel.dossier.followup.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * A medication recommendation sent to a patient: the recommended items.
 */
public class QLKMedicationResult {
    private List<QLKMedication> recomItem = new ArrayList<>();

    public List<QLKMedication> getRecomItem() {
        return recomItem;
    }

    public void setRecomItem(List<QLKMedication> recomItem) {
        this.recomItem = recomItem;
    }
}
