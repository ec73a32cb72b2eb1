/*
 * Holds one fee entry as plain strings that callers set and read back through getters;
 * FeeSublistAdapter reads the date, fee name and amount to render a row. Each item may carry a
 * list of child FeeItem entries, which gives a tree of fees. No value is parsed or checked here,
 * so rules such as a whole-number amount or a yyyy-MM-dd date are enforced only where the values
 * are read.
 */
package com.pridevio.velocity.FeeModuleNew;

import java.util.ArrayList;

public class FeeItem
{
    private String feeId;
    private String feeName;
    private String paidFlag;
    private String amount;
    private String totalAmount;
    private String date;
    private String balance;
    private String status;
    /**
     * feeDetailId has a setter but no getter in this class.
     */
    private String feeDetailId;

    private String amounts;

    /**
     * subItems has package access and stays null until setSubItems is called, so getSubItems
     * returns null for an item that was built without it.
     */
    ArrayList<FeeItem> subItems;

    public String getAmount() {
        return amount;
    }

    public String getDate() {
        return date;
    }

    public ArrayList<FeeItem> getSubItems() {
        return subItems;
    }

    public String getStatus() {
        return status;
    }

    public String getAmounts() {
        return amounts;
    }

    public String getFeeId() {
        return feeId;
    }

    public String getPaidFlag() {
        return paidFlag;
    }

    public String getFeeName() {
        return feeName;
    }

    public String getBalance() {
        return balance;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setFeeDetailId(String feeDetailId) {
        this.feeDetailId = feeDetailId;
    }

    public void setSubItems(ArrayList<FeeItem> subItems) {
        this.subItems = subItems;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setAmounts(String amounts) {
        this.amounts = amounts;
    }

    public void setFeeId(String feeId) {
        this.feeId = feeId;
    }

    public void setPaidFlag(String paidFlag) {
        this.paidFlag = paidFlag;
    }

    public void setFeeName(String feeName) {
        this.feeName = feeName;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }
}
