/*
 * Read-only invoice row: a POS number, the invoice date as a string, a store name with an English
 * variant, and the URL of its PDF.
 */
package cn.com.torreren.bean;

public class InvoiceItem {

    private String posNo;
    private String invoiceDate;
    private String storeName;
    private String storeNameEn;
    private String pdfUrl;

    public String getPosNo() {
        return posNo;
    }

    public String getInvoiceDate() {
        return invoiceDate;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getStoreNameEn() {
        return storeNameEn;
    }

    public String getPdfUrl() {
        return pdfUrl;
    }
}
