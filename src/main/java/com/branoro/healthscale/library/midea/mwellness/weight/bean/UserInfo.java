/*
 * Holds a user's sex as a byte, plus height and age as ints, in public mutable fields. The
 * constructor sets all three together, and the getters and setters read or replace them one at a
 * time with no checks or conversions.
 */
package com.branoro.healthscale.library.midea.mwellness.weight.bean;

/**
 * User information bean
 */
public class UserInfo {
    public byte sex = 0;
    public int height = 0;
    public int age = 0;

    public UserInfo(byte sexUser, int heightUser, int ageUser) {
        this.sex = sexUser;
        this.height = heightUser;
        this.age = ageUser;
    }

    public int getAge() {
        return age;
    }

    public int getHeight() {
        return height;
    }

    public byte getSex() {
        return sex;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setSex(byte sex) {
        this.sex = sex;
    }
}
