/*
 * Stand-in for EZVIZ's EZUIKit EZUIError (com.ezvizuikit.open; no registry serves it): why the
 * player could not play.
 */
package com.ezvizuikit.open;

public class EZUIError {
    /** The kit has no app key or access token. */
    public static final String UE_ERROR_ACCESSTOKEN_ERROR_OR_EXPIRE = "UE001";
    /** The play URL is not an ezopen:// URL of a camera channel. */
    public static final String UE_ERROR_URL_FORMAT_ERROR = "UE102";

    private final String errorString;

    public EZUIError(String errorString) {
        this.errorString = errorString;
    }

    public String getErrorString() {
        return errorString;
    }
}
