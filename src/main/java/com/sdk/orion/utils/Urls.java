package com.sdk.orion.utils;

/**
 * Where the speaker cloud is reached. changeBaseUrl picks the test (0) or production (1) origin;
 * each comes from a system property ("orion.test.host", "orion.host", as scheme://host:port) and
 * is this machine when the property is unset.
 */
public class Urls {

    public static final String TEST_HOST_PROPERTY = "orion.test.host";
    public static final String HOST_PROPERTY = "orion.host";
    public static final String DEFAULT_HOST = "http://127.0.0.1:8888";

    /** Phone registration and logout. */
    public static final String MOBILE_REGISTER = "/mobile/register";
    public static final String MOBILE_LOGOUT = "/mobile/logout";
    /** User center (OAuth-style): the user's ids, authorize codes, tokens. */
    public static final String USER_ID = "/ucenter/user/id";
    public static final String AUTHORIZE = "/ucenter/oauth/authorize";
    public static final String TOKEN = "/ucenter/oauth/token";

    private static int baseUrlIndex = 0;

    public static void changeBaseUrl(int index) {
        baseUrlIndex = index;
    }

    public static String getHost() {
        return System.getProperty(baseUrlIndex == 0 ? TEST_HOST_PROPERTY : HOST_PROPERTY, DEFAULT_HOST);
    }

    /** The speaker cloud's intent endpoint. */
    public static String getBaseOvsUrl() {
        return getHost() + "/ovs/query";
    }

    /** The QQ-music (XiaoWei) account endpoint. */
    public static String getBaseXiaoWeiUrl() {
        return getHost() + "/xiaowei/query";
    }

    /** The XY endpoint. */
    public static String getUrl() {
        return getHost() + "/xy/query";
    }
}
