package cn.com.torreren.thirdpartlogin;

import cn.com.torreren.model.UserProfile;

/**
 * A WeChat guest: the WeChat openId and unionId on top of the profile fields (nickName, avatarUrl).
 * A mode with an empty unionId is a plain guest.
 */
public class ThirdPartMode extends UserProfile {

    private String openId;
    private String unionId;

    public String getOpenId() {
        return openId;
    }

    public String getUnionId() {
        return unionId;
    }
}
