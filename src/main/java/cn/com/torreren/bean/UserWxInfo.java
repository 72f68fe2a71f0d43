/*
 * Wraps one UserWxDetailInfo read by Gson from the JSON key cardholders.
 */
package cn.com.torreren.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserWxInfo implements Serializable {
    @SerializedName("cardholders")
    private UserWxDetailInfo cardholders;

    public UserWxDetailInfo getCardholders() {
        return cardholders;
    }

    public void setCardholders(UserWxDetailInfo cardholders) {
        this.cardholders = cardholders;
    }
}
