package com.drarorel.dossier.followup.domain;

/**
 * One recommended medication: product, quantity, usage and a remark (null when there is none).
 */
public class QLKMedication {
    private String productName;
    private String quantity;
    private String usage;
    private String bakup;

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getUsage() {
        return usage;
    }

    public void setUsage(String usage) {
        this.usage = usage;
    }

    public String getBakup() {
        return bakup;
    }

    public void setBakup(String bakup) {
        this.bakup = bakup;
    }
}
