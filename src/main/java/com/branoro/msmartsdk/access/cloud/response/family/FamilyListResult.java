package com.branoro.msmartsdk.access.cloud.response.family;

/**
 * The families of the logged-in user.
 */
public class FamilyListResult {

    /**
     * Null rather than empty when the response array is absent or empty.
     */
    public java.util.List<Family> list;

    public class Family {
        public String id;
        public String number;
        public String name;
        public String des;
        public String address;
        public String coordinate;
        public String createTime;
        public String createUserId;
        /**
         * 角色：1001 创建者，1002 成员
         */
        public String roleId;
        /**
         * "1" when this is the user's default family
         */
        public String isDefault;

        public boolean isDefault() {
            return "1".equals(isDefault);
        }

        public com.branoro.msmartsdk.access.entity.Family getDataFamily() {
            com.branoro.msmartsdk.access.entity.Family family = new com.branoro.msmartsdk.access.entity.Family();
            family.setFamilyID(id);
            family.setFamilyNumber(number);
            family.setFamilyName(name);
            family.setFamilyDescription(des);
            family.setFamilyAddress(address);
            family.setFamilyCoordinate(coordinate);
            family.setFamilyCreateTime(createTime);
            return family;
        }
    }
}
