package com.sdk.orion.bean;

/**
 * One skill the speaker offers.
 */
public class SkillListBean {

    public String id;
    public String name;
    public String icon;
    public String description;
}
