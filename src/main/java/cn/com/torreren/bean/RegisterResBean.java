/*
 * Adds a member card list and four outcome codes to the inherited user profile. The holder's name
 * and phone are stamped onto the cards whenever the list is read.
 */
package cn.com.torreren.bean;

import cn.com.torreren.model.UserProfile;

import java.util.Collections;
import java.util.List;

public class RegisterResBean extends UserProfile {

    /**
     * Outcome codes 0 to 3 stand for one new card, several new cards, already registered, and a
     * server failure on a new registration.
     */
    public static final int STAUS_NEW_SUCCESS_ONE_CARD = 0;
    public static final int STAUS_NEW_SUCCESS_MUL_CARDS = 1;
    public static final int STAUS_REGISTERED = 2;
    public static final int STAUS_NEW_FAILED_SERVER_EOOR = 3;

    private List<MemberCard> cardList;

    /**
     * Each call overwrites every card's first name, last name and phone with the profile's values,
     * changing the cards in place. A null list yields an immutable empty list.
     */
    public List<MemberCard> getCardList() {
        if (cardList == null) {
            return Collections.emptyList();
        }

        // Copy the holder's name and phone onto every card
        for (MemberCard memberCard : cardList) {
            memberCard.setFirstName(getFirstName());
            memberCard.setLastName(getLastName());
            memberCard.setPhoneNumber(getMobileNumber());
        }

        return cardList;
    }

    public void setCardList(List<MemberCard> cardList) {
        this.cardList = cardList;
    }

    /**
     * True as soon as one card reports isDefault; false for a null or empty list.
     */
    public boolean isHasDefaultCard() {

        if (cardList == null || cardList.size() == 0) {
            return false;
        }

        for (MemberCard memcard : cardList) {
            if (memcard.isDefault()) {
                return true;
            }
        }

        return false;
    }

}
