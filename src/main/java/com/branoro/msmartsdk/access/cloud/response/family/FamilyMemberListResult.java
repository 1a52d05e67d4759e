package com.branoro.msmartsdk.access.cloud.response.family;

import java.util.List;

/**
 * The members of a family.
 */
public class FamilyMemberListResult {

    /**
     * Null rather than empty when the response array is absent or empty.
     */
    public List<FamilyMember> list;

    public class FamilyMember {
        public String userId;
        public String nickname;
        public String mobile;
        public String email;
        /**
         * 角色：1001 创建者，1002 成员
         */
        public String roleId;
    }
}
