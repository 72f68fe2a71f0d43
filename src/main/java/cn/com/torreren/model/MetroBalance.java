/*
 * Holds an account balance summary for the METROBALANCE table: available amount, credit limit,
 * payment term, paid-not-cleared and to-be-paid amounts, status, a limit flag and card type, plus
 * an in-memory list of invoice lines. The amounts are primitive doubles, so a missing value reads
 * as 0.0, never null.
 */
package cn.com.torreren.model;

import co.rentenor.sdk.core.model.CacheComparison;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;

@DatabaseTable(tableName = "METROBALANCE")
public class MetroBalance extends CacheComparison implements Serializable {

    /**
     * 可用额度
     */
    @DatabaseField(columnName = COL_NAME_AVALIBLE_LIMITED)
    private double aval;

    public double getAval() {
        return aval;
    }

    public void setAval(double aval) {
        this.aval = aval;
    }

    /**
     * 付款期限
     */
    @DatabaseField(columnName = COL_NAME_PAYMENT_TERM)
    private String payTerm;

    /**
     * 信用额度
     */
    @DatabaseField(columnName = COL_NAME_CREDIT_LIMIT)
    private double creLimit;

    /**
     * 已付未清
     */
    @DatabaseField(columnName = "PNCD")
    private double payNotClear;

    /**
     * 待付款
     */
    @DatabaseField(columnName = "TOBP")
    private double toBePaid;

    /**
     * 状态
     */
    @DatabaseField(columnName = "STATUS")
    private String status;

    /**
     * 超会员限额             1是，0否（默认）
     */
    @DatabaseField(columnName = "MTLIMITFLAG")
    private String metroLimitFlag;

    /**
     * 购物卡类型
     */
    @DatabaseField(columnName = "CUSTTYPE")
    private String custType;

    public String getPayTerm() {
        return payTerm;
    }

    public void setPayTerm(String payTerm) {
        this.payTerm = payTerm;
    }

    public double getCreLimit() {
        return creLimit;
    }

    public void setCreLimit(double creLimit) {
        this.creLimit = creLimit;
    }

    public double getPayNotClear() {
        return payNotClear;
    }

    public void setPayNotClear(double payNotClear) {
        this.payNotClear = payNotClear;
    }

    public double getToBePaid() {
        return toBePaid;
    }

    public void setToBePaid(double toBePaid) {
        this.toBePaid = toBePaid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMetroLimitFlag() {
        return metroLimitFlag;
    }

    public void setMetroLimitFlag(String metroLimitFlag) {
        this.metroLimitFlag = metroLimitFlag;
    }

    public String getCustType() {
        return custType;
    }

    public void setCustType(String custType) {
        this.custType = custType;
    }

    /**
     * Creates the list on first access, so callers can add to the returned list directly and never
     * receive null; after setDetailsArrayList(null) the next call makes a new empty list.
     */
    public ArrayList<InvoiceDetail> getDetailsArrayList() {
        if (detailsArrayList == null) {
            detailsArrayList = new ArrayList<>();
        }
        return detailsArrayList;
    }

    public void setDetailsArrayList(ArrayList<InvoiceDetail> detailsArrayList) {
        this.detailsArrayList = detailsArrayList;
    }

    /**
     * This field has no DatabaseField annotation, so ORMLite does not store it in this table;
     * invoice lines are mapped by InvoiceDetail's own table.
     */
    private ArrayList<InvoiceDetail> detailsArrayList;

    /**
     * Some annotations above use literal strings such as PNCD, TOBP, STATUS and CUSTTYPE instead
     * of these constants, so a change to one of those constants does not reach the mapping.
     */
    public static final String COL_NAME_CREDIT_LIMIT = "CDTL";

    public static final String COL_NAME_PAYMENT_TERM = "PAYT";

    public static final String COL_NAME_PAID_NOT_CLEARED = "PNCD";

    public static final String COL_NAME_AVALIBLE_LIMITED = "AVAL";

    public static final String COL_NAME_METROLIMIT_FLAG= "MTLIMITFLAG";

    public static final String COL_NAME_STATUS = "STATUS";

    public static final String COL_NAME_TO_BE_PAID = "TOBP";

    public static final String COL_NAME_CUSTTYPE = "CUSTTYPE";
}
