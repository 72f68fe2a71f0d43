package cn.com.torreren.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * The registration data a new member card is applied for with (addNewMemberCard).
 */
public class Register implements Serializable {

    private String phoneNumber;
    private String firstName;
    private String lastName;
    private String identityType;
    private String identityId;
    private String customerType;
    private String storeId;

    public Register() {
    }

    /**
     * Takes the values of the registration form's request parameters (phoneNumber, firstName,
     * lastName, identityType, identityId, storeId; customerType when present).
     */
    public Register(Map<String, String> params) {
        phoneNumber = params.get("phoneNumber");
        firstName = params.get("firstName");
        lastName = params.get("lastName");
        identityType = params.get("identityType");
        identityId = params.get("identityId");
        customerType = params.get("customerType");
        storeId = params.get("storeId");
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getIdentityType() {
        return identityType;
    }

    public String getIdentityId() {
        return identityId;
    }

    public String getCustomerType() {
        return customerType;
    }

    public String getStoreId() {
        return storeId;
    }
}
