/*
 * Mutable bean that collects a phone number, the holder's first and last name, a card number and
 * an SMS code. Each field is read and written through a plain accessor with no checks, and a field
 * that is never set stays null.
 */
package cn.com.torreren.bean;

public class RegisterDefaultCard {

    private String phoneNumber;
    private String firstName;
    private String lastName;
    private String cardNumber;
    /**
     * The SMS code is a string, so any leading zeros are kept.
     */
    private String smsCode;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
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

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getSmsCode() {
        return smsCode;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }
}
