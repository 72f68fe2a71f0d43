/*
 * Serializable, read-only order line: item name, unit price, count, discount and paid amount, all
 * kept as strings, so no arithmetic happens here.
 */
package cn.com.torreren.bean;

import java.io.Serializable;

public class OrderDetailItem implements Serializable {

    private String itemName;
    private String price;
    private String number;
    private String discount;
    private String payAmmount;

    public String getItemName() {
        return itemName;
    }

    public String getPrice() {
        return price;
    }

    public String getNumber() {
        return number;
    }

    public String getDiscount() {
        return discount;
    }

    public String getPayAmmount() {
        return payAmmount;
    }
}
