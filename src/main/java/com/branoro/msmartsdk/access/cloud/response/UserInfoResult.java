package com.branoro.msmartsdk.access.cloud.response;

import com.branoro.msmartsdk.access.entity.User;

/**
 * A user's profile as the cloud returns it (own info or a searched account).
 */
public class UserInfoResult {
    public String id;
    public String nickname;
    public String mobile;
    public String email;
    public String sex;
    public String age;
    public String address;
    public String phone;
    public String registerTime;
    public String profilePicUrl;
    public String signature;

    /**
     * The profile as a local user row.
     */
    public User getUser() {
        User user = new User();
        user.setUserID(id);
        user.setUserNickName(nickname);
        user.setUserMobile(mobile);
        user.setUserEmail(email);
        user.setUserSex(sex);
        user.setUserAge(age);
        user.setUserAddress(address);
        user.setUserTelephone(phone);
        user.setUserPicUrl(profilePicUrl);
        user.setUserSignature(signature);
        return user;
    }
}
