/*
 * Wraps the family found by the search in a homegroup object that holds its id, number, name,
 * description, address, coordinates, creation time and the creator's contact details, all as
 * strings.
 */
package com.branoro.msmartsdk.access.cloud.response.family;

/**
 * A family found by its id.
 */
public class SearchFamilyResult {

    public Homegroup homegroup;

    public class Homegroup {
        public String id;
        public String number;
        public String name;
        public String des;
        public String address;
        public String coordinate;
        public String createTime;
        public String creatorEmail;
        public String creatorMobile;
        public String creatorNickname;
    }
}
