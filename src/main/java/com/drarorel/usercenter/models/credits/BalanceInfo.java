package com.drarorel.usercenter.models.credits;

/**
 * The user's credit balance.
 */
public class BalanceInfo {
    private String balance;

    public String getBalance() {
        return balance;
    }
}
