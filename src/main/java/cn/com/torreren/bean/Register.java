package cn.com.torreren.bean;

public class Register {

    private String phoneNumber;
    private String firstName;
    private String lastName;
    private String identityType;
    private String identityId;
    private String customerType;
    private String storeId;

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
