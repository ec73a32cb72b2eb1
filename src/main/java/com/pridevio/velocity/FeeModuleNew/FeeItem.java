package com.pridevio.velocity.FeeModuleNew;

import java.util.ArrayList;

/**
 * One fee entry, with every field kept as text. FeeSublistAdapter expects amount to be
 * whole-number text and date in yyyy-MM-dd form.
 */
public class FeeItem
{
    private String feeId;
    private String feeName;
    private String feeCode;
    private String amount;
    private String category;
    private String date;
    private String term;
    private String status;
    /**
     * remarks has a setter but no getter in this class.
     */
    private String remarks;

    private String dueDate;

    /**
     * Child fees of the same type. The field stays null until setSubItems is called, and it is
     * reachable directly within the package.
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

    public String getDueDate() {
        return dueDate;
    }

    public String getFeeId() {
        return feeId;
    }

    public String getFeeCode() {
        return feeCode;
    }

    public String getFeeName() {
        return feeName;
    }

    public String getTerm() {
        return term;
    }

    public String getCategory() {
        return category;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setSubItems(ArrayList<FeeItem> subItems) {
        this.subItems = subItems;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public void setFeeId(String feeId) {
        this.feeId = feeId;
    }

    public void setFeeCode(String feeCode) {
        this.feeCode = feeCode;
    }

    public void setFeeName(String feeName) {
        this.feeName = feeName;
    }

    public void setTerm(String term) {
        this.term = term;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
