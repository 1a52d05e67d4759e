package com.sdk.orion.bean;

/**
 * One entry of a skill's details: a title and what to say.
 */
public class SkillDetailData {

    public String title;
    public String content;
}
