/*
 * Gson maps the JSON keys OpenID, UnionID, MAPPID, MemberType and CardNumber onto the five fields
 * through @SerializedName. The remaining members are plain getters and setters, and the class is
 * Serializable.
 */
package cn.com.torreren.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserWxDetailInfo implements Serializable {
    /**
     * These exact key spellings must match the JSON, or Gson leaves the field null.
     */
    @SerializedName("OpenID")
    private String openId;
    @SerializedName("UnionID")
    private String unionId;
    @SerializedName("MAPPID")
    private String mappId;
    @SerializedName("MemberType")
    private String memberType;
    @SerializedName("CardNumber")
    private String cardNumber;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public String getMappId() {
        return mappId;
    }

    public void setMappId(String mappId) {
        this.mappId = mappId;
    }

    public String getMemberType() {
        return memberType;
    }

    public void setMemberType(String memberType) {
        this.memberType = memberType;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }
}
