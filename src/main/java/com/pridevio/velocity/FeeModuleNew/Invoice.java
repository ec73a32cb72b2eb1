/*
 * Holds one invoice's amount, file name, download URL, invoice number and description as strings.
 * InvoiceAdapter shows the number, description and amount and fetches details by the number, while
 * the download listeners use the URL as the source and the file name as the target.
 */
package com.pridevio.velocity.FeeModuleNew;

public class Invoice
{
    private String amount;
    private String fileName;
    private String url;
    private String invoiceNo;
    private String description;

    public String getAmount() {
        return amount;
    }

    public String getFileName() {
        return fileName;
    }

    public String getUrl() {
        return url;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public String getDescription() {
        return description;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
