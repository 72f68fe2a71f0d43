/*
 * Maps one invoice line of the INVOICEDETAILS table for ORMLite, with a customer note, purchase
 * and due amounts, an invoice number and two dates, exposed through plain getters and setters.
 */
package cn.com.torreren.model;

import co.rentenor.sdk.core.model.CacheComparison;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * No column here is marked NOT NULL, so any field may be empty in a stored row.
 */
@DatabaseTable(tableName = "INVOICEDETAILS")
public class InvoiceDetail extends CacheComparison {

    /**
     * 客户说明
     */
    @DatabaseField(columnName = InvoiceDetail.COL_NAME_CUST_DESC)
    private String custdesc;
    /**
     * 购买金额
     */
    @DatabaseField(columnName = InvoiceDetail.COL_NAME_PURCHASE_AMT)
    private Double puramt;

    /**
     * 到期金额
     */
    @DatabaseField(columnName = InvoiceDetail.COL_NAME_TO_BE_PAID_AMT)
    private Double tbpamt;

    /**
     * 发票号
     */
    @DatabaseField(columnName = InvoiceDetail.COL_NAME_INVOICE)
    private String invoice;

    /**
     * 购买日期
     */
    @DatabaseField(columnName = InvoiceDetail.COL_NAME_DATE)
    private String date;

    /**
     * 到期日期
     */
    @DatabaseField(columnName = InvoiceDetail.COL_NAME_DUE_DATE)
    private String duedate;

    public String getCustdesc() {
        return custdesc;
    }

    public void setCustdesc(String custdesc) {
        this.custdesc = custdesc;
    }

    /**
     * Amounts use boxed Double, so a missing value stays null rather than 0.0 and callers must
     * check before unboxing.
     */
    public Double getPuramt() {
        return puramt;
    }

    public void setPuramt(Double puramt) {
        this.puramt = puramt;
    }

    public Double getTbpamt() {
        return tbpamt;
    }

    public void setTbpamt(Double tbpamt) {
        this.tbpamt = tbpamt;
    }

    public String getInvoice() {
        return invoice;
    }

    public void setInvoice(String invoice) {
        this.invoice = invoice;
    }

    /**
     * Both dates are kept as raw strings; nothing here parses or checks their format.
     */
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDuedate() {
        return duedate;
    }

    public void setDuedate(String duedate) {
        this.duedate = duedate;
    }

    /**
     * The annotations above use these constants, so changing one changes the mapped column, which
     * an existing table will not have until it is recreated.
     */
    public static final String COL_NAME_CUST_DESC = "CUSTDESC";

    public static final String COL_NAME_PURCHASE_AMT = "PURAMT";

    public static final String COL_NAME_TO_BE_PAID_AMT = "TBPAMT";

    public static final String COL_NAME_INVOICE = "INVOICE";

    public static final String COL_NAME_DATE = "DATE";

    public static final String COL_NAME_DUE_DATE = "DUEDATE";
}
