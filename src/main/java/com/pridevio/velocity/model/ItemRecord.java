/*
 * Plain holder for one fee term row. Each of its eleven fields is set and read through a getter
 * and setter, with no checks or conversion, so amounts, percentages and day counts stay text and
 * the code that reads them must parse them.
 */
package com.pridevio.velocity.model;

/**
 * One fee term row of the fee screens, all as strings. The fee list (Fees_Act, FeeAdapter) and
 * the fee-due dialog (GridActivity, DueAdapter) fill it; status holds the gateway status in the
 * fee list and "positive"/"negative" in the fee-due dialog.
 */
public class ItemRecord {

    /**
     * Every field reads as null until its setter runs.
     */
    private String feeId;
    private String feeTerm;
    private String dueDate;
    private String status;
    private String totalFee;
    private String paidFlag;
    private String dueDays;
    private String balance;
    /**
     * Nothing here keeps discountPercent, discountAmount, balance, totalFee and payNowAmount
     * consistent with each other; whoever fills the row sets each one.
     */
    private String discountPercent;
    private String discountAmount;
    private String payNowAmount;

    public String getFeeId() {
        return feeId;
    }

    public void setFeeId(String feeId) {
        this.feeId = feeId;
    }

    public String getFeeTerm() {
        return feeTerm;
    }

    public void setFeeTerm(String feeTerm) {
        this.feeTerm = feeTerm;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }

    public String getPaidFlag() {
        return paidFlag;
    }

    public void setPaidFlag(String paidFlag) {
        this.paidFlag = paidFlag;
    }

    public String getDueDays() {
        return dueDays;
    }

    public void setDueDays(String dueDays) {
        this.dueDays = dueDays;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getDiscountPercent() {
        return discountPercent;
    }

    public void setDiscountPercent(String discountPercent) {
        this.discountPercent = discountPercent;
    }

    public String getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(String discountAmount) {
        this.discountAmount = discountAmount;
    }

    public String getPayNowAmount() {
        return payNowAmount;
    }

    public void setPayNowAmount(String payNowAmount) {
        this.payNowAmount = payNowAmount;
    }
}
