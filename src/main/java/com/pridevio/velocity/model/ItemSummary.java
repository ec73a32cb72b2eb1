package com.pridevio.velocity.model;

/**
 * An invoice row as adapters.InvoiceAdapter reads it: label is the invoice number, header the
 * amount, subtitle the date, tag the download url and body the file name. Nothing in the app
 * fills one yet, so only the getters exist.
 */
public class ItemSummary {

    private String label;
    private String header;
    private String subtitle;
    private String tag;
    private String body;

    public String getLabel() {
        return label;
    }

    public String getHeader() {
        return header;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTag() {
        return tag;
    }

    public String getBody() {
        return body;
    }
}
