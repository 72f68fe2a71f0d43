/*
 * One order as a serializable bean: store details, times, money amounts as strings, invoice flags
 * and its line items. Only canIssue can be changed through the methods here. Every other field is
 * read through getters, so it must be filled by something outside these methods.
 */
package cn.com.torreren.adapter;

import cn.com.torreren.bean.OrderDetailItem;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization of an OrderItem also writes orderDetailList, so that list and each
 * OrderDetailItem in it must be Serializable, or writeObject throws NotSerializableException.
 */
public class OrderItem implements Serializable {

    private String orderInfoNo;
    private String storeNumber;
    private String storeName;
    private String storeNameEn;
    private String orderTime;
    private String invoiceTime;
    /**
     * Amounts are stored as text, so parse them before any arithmetic and expect null when a value
     * is absent.
     */
    private String invoiceTotal;
    private String totalPrice;
    private String discount;
    private String expense;
    private String taxNo;
    private String invoicePdf;
    private boolean hasInvoice;
    private boolean hasPaper;
    private boolean canIssue;
    private List<OrderDetailItem> orderDetailList;

    public String getOrderInfoNo() {
        return orderInfoNo;
    }

    public String getStoreNumber() {
        return storeNumber;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getStoreNameEn() {
        return storeNameEn;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public String getInvoiceTime() {
        return invoiceTime;
    }

    public String getInvoiceTotal() {
        return invoiceTotal;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public String getDiscount() {
        return discount;
    }

    public String getExpense() {
        return expense;
    }

    public String getTaxNo() {
        return taxNo;
    }

    public String getInvoicePdf() {
        return invoicePdf;
    }

    public boolean isHasInvoice() {
        return hasInvoice;
    }

    public boolean isHasPaper() {
        return hasPaper;
    }

    public boolean isCanIssue() {
        return canIssue;
    }

    public void setCanIssue(boolean canIssue) {
        this.canIssue = canIssue;
    }

    public List<OrderDetailItem> getOrderDetailList() {
        return orderDetailList;
    }
}
