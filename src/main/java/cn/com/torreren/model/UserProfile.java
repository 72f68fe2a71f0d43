/*
 * Holds one member's profile in three forms: an ORMLite row of USER_PROFILE, a gson target for the
 * server's profile JSON, and a Parcelable that can be put into an Intent or Bundle. Plain getters
 * and setters move values in and out. The Parcel constructor and writeToParcel must agree field by
 * field and in the same order, because a Parcel carries no field names. Serializable is also
 * implemented, which covers every instance field but leaves out the static CREATOR.
 */
package cn.com.torreren.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A member profile row. The guest row has an empty LOGIN_ACCOUNT; at most one row is IS_ACTIVATED.
 * The server's profile JSON ("object" of login/register/bind) maps onto it with gson: its "id" is
 * the member's userId, while the local row id (column ID) is not part of the JSON.
 */
@DatabaseTable(tableName = "USER_PROFILE")
public class UserProfile implements Parcelable, Serializable {

    /**
     * ORMLite fills this on insert because of generatedId. A profile built by gson has no key for
     * it, so the value stays 0 until the profile is stored, and getId() can't identify a freshly
     * parsed profile.
     */
    @DatabaseField(columnName = "ID", generatedId = true)
    private int localId;

    /**
     * The JSON key "id" lands here, in the member id, and never in localId.
     */
    @SerializedName("id")
    @DatabaseField(columnName = "USER_ID")
    private String userId;

    @DatabaseField(columnName = "CARD_NUMBER")
    private String cardNumber;

    @DatabaseField(columnName = "LOGIN_ACCOUNT")
    private String loginAccount;

    /**
     * Read from the JSON key "phoneNumber" and stored in column MOBILE_NUMBER, so the Java name,
     * the JSON key and the column name all differ.
     */
    @SerializedName("phoneNumber")
    @DatabaseField(columnName = "MOBILE_NUMBER")
    private String mobileNumber;

    /**
     * The JSON "name" becomes the nick name (column NICK_NAME), not firstName or lastName.
     */
    @SerializedName("name")
    @DatabaseField(columnName = "NICK_NAME")
    private String nickName;

    @DatabaseField(columnName = "FIRST_NAME")
    private String firstName;

    @DatabaseField(columnName = "LAST_NAME")
    private String lastName;

    /**
     * Accessors are isActivated() and setIsActivated(). Changing the flag on an object does not
     * touch the table until that row is written back.
     */
    @DatabaseField(columnName = "IS_ACTIVATED")
    private boolean isActivated;

    @DatabaseField(columnName = "LANGUAGE")
    private String language;

    /**
     * Starts as true. The no-arg constructor runs field initializers, so new objects and
     * gson-parsed profiles without this key both allow pushes until a Parcel or a table row
     * overwrites the value.
     */
    @DatabaseField(columnName = "ALLOW_PUSH")
    private boolean allowPush = true;

    @DatabaseField(columnName = "COUPON_COUNT")
    private int couponCount;

    @DatabaseField(columnName = "SCORE")
    private int score;

    /**
     * The JSON key "avatar" maps to this field and to the AVATAR_URL column.
     */
    @SerializedName("avatar")
    @DatabaseField(columnName = "AVATAR_URL")
    private String avatarUrl;

    @DatabaseField(columnName = "COMPANY_NAME")
    private String companyName;

    @DatabaseField(columnName = "COMPANY_MOBILE")
    private String companyMobile;

    @DatabaseField(columnName = "BANK_ACCOUNT")
    private String bankAccount;

    @DatabaseField(columnName = "BANK_NAME")
    private String bankName;

    @DatabaseField(columnName = "THREE_SECTION_NUMBER")
    private String threeSectionNumber;

    @DatabaseField(columnName = "VAT_NO")
    private String vatNo;

    @DatabaseField(columnName = "STREET1")
    private String street1;

    @DatabaseField(columnName = "STREET2")
    private String street2;

    @DatabaseField(columnName = "BRANCH_ID")
    private String branchID;

    @DatabaseField(columnName = "EMAIL")
    private String email;

    @DatabaseField(columnName = "GENDER")
    private String gender;

    @DatabaseField(columnName = "BIRTHDAY")
    private String birthday;

    /**
     * Kept as a long in both the table and the Parcel (writeLong/readLong). The shown code only
     * sets it.
     */
    @DatabaseField(columnName = "LAST_LOGIN_TIME")
    private long lastLoginTime;

    @DatabaseField(columnName = "MD5")
    private String md5;

    /**
     * ORMLite needs a no-argument constructor to create objects for the rows it reads.
     */
    public UserProfile() {
    }

    /**
     * Returns the local row id (column ID), not the member id returned by getUserId().
     */
    public int getId() {
        return localId;
    }

    public void setId(int id) {
        this.localId = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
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

    public boolean isActivated() {
        return isActivated;
    }

    public void setIsActivated(boolean isActivated) {
        this.isActivated = isActivated;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public boolean getAllowPush() {
        return allowPush;
    }

    public void setAllowPush(boolean allowPush) {
        this.allowPush = allowPush;
    }

    public void setCouponCount(int couponCount) {
        this.couponCount = couponCount;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCompanyMobile() {
        return companyMobile;
    }

    public void setCompanyMobile(String companyMobile) {
        this.companyMobile = companyMobile;
    }

    public String getBankAccount() {
        return bankAccount;
    }

    public void setBankAccount(String bankAccount) {
        this.bankAccount = bankAccount;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getThreeSectionNumber() {
        return threeSectionNumber;
    }

    public void setThreeSectionNumber(String threeSectionNumber) {
        this.threeSectionNumber = threeSectionNumber;
    }

    public String getVatNo() {
        return vatNo;
    }

    public void setVatNo(String vatNo) {
        this.vatNo = vatNo;
    }

    public String getStreet1() {
        return street1;
    }

    public void setStreet1(String street1) {
        this.street1 = street1;
    }

    public String getStreet2() {
        return street2;
    }

    public void setStreet2(String street2) {
        this.street2 = street2;
    }

    public String getBranchID() {
        return branchID;
    }

    public void setBranchID(String branchID) {
        this.branchID = branchID;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A field that is added, removed
     * or moved on only one side shifts every later value into the wrong field; for example,
     * dropping cardNumber here would put the login account into cardNumber.
     */
    protected UserProfile(Parcel in) {
        localId = in.readInt();
        userId = in.readString();
        cardNumber = in.readString();
        loginAccount = in.readString();
        mobileNumber = in.readString();
        nickName = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        // Booleans travel as one byte, 1 for true and 0 for false, and any non-zero byte reads
        // back as true.
        isActivated = in.readByte() != 0;
        language = in.readString();
        allowPush = in.readByte() != 0;
        couponCount = in.readInt();
        score = in.readInt();
        avatarUrl = in.readString();
        companyName = in.readString();
        companyMobile = in.readString();
        bankAccount = in.readString();
        bankName = in.readString();
        threeSectionNumber = in.readString();
        vatNo = in.readString();
        street1 = in.readString();
        street2 = in.readString();
        branchID = in.readString();
        email = in.readString();
        gender = in.readString();
        birthday = in.readString();
        lastLoginTime = in.readLong();
        md5 = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // localId is written too, so an unparcelled profile still points at its stored row.
        // Strings may be null, and Parcel.writeString and readString carry null through.
        dest.writeInt(localId);
        dest.writeString(userId);
        dest.writeString(cardNumber);
        dest.writeString(loginAccount);
        dest.writeString(mobileNumber);
        dest.writeString(nickName);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeByte((byte) (isActivated ? 1 : 0));
        dest.writeString(language);
        dest.writeByte((byte) (allowPush ? 1 : 0));
        dest.writeInt(couponCount);
        dest.writeInt(score);
        dest.writeString(avatarUrl);
        dest.writeString(companyName);
        dest.writeString(companyMobile);
        dest.writeString(bankAccount);
        dest.writeString(bankName);
        dest.writeString(threeSectionNumber);
        dest.writeString(vatNo);
        dest.writeString(street1);
        dest.writeString(street2);
        dest.writeString(branchID);
        dest.writeString(email);
        dest.writeString(gender);
        dest.writeString(birthday);
        dest.writeLong(lastLoginTime);
        dest.writeString(md5);
    }

    /**
     * Android looks up this public static CREATOR field to rebuild a UserProfile from a Parcel,
     * which calls the protected Parcel constructor. newArray gives typed arrays for Parcelable
     * arrays.
     */
    public static final Creator<UserProfile> CREATOR = new Creator<UserProfile>() {
        @Override
        public UserProfile createFromParcel(Parcel in) {
            return new UserProfile(in);
        }

        @Override
        public UserProfile[] newArray(int size) {
            return new UserProfile[size];
        }
    };
}
