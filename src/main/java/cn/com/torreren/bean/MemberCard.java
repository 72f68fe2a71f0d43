/*
 * Serializable card record with the card number and the holder's name and phone number, each
 * settable one by one. The default marker is kept as an int and exposed only as a boolean through
 * isDefault.
 */
package cn.com.torreren.bean;

import java.io.Serializable;

/**
 * One member card of a registration reply; defaultFlag 1 marks the default card.
 */
public class MemberCard implements Serializable {

    private String cardNumber;
    private String firstName;
    private String lastName;
    private String phoneNumber;
    private int defaultFlag;

    /**
     * Any value other than 1 reads as not default, including the 0 of a field that was never set.
     */
    public boolean isDefault() {
        return defaultFlag == 1;
    }

    public void setDefaultFlag(int defaultFlag) {
        this.defaultFlag = defaultFlag;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
