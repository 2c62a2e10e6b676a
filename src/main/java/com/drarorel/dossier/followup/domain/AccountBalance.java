package com.drarorel.dossier.followup.domain;

/**
 * The doctor's wallet balance that can be withdrawn, as decimal text in yuan.
 */
public class AccountBalance {
    private String accountBalance;

    public String getAccountBalance() {
        return accountBalance;
    }

    public void setAccountBalance(String accountBalance) {
        this.accountBalance = accountBalance;
    }
}
