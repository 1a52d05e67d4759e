/*
 * Finishes the re-authorize round started by SkillListCallback: on success it requests the skill
 * list again for the same house, otherwise it reports the original auth error.
 */
package com.branoro.msmartsdk.config.orion.api;

import com.branoro.msmartsdk.config.orion.callback.IAuthorizeCallback;

public class SkillListAuthorizeCallback implements IAuthorizeCallback {

    public final SkillListCallback outer;
    /**
     * Message and code of the failure that triggered re-authorizing; they are reported only if
     * re-authorizing fails.
     */
    public final String message;
    public final int code;

    public SkillListAuthorizeCallback(SkillListCallback outer, String message, int code) {
        this.outer = outer;
        this.message = message;
        this.code = code;
    }

    @Override
    public void authorize(boolean auth) {

        if (auth) {
            BoundApi.getSkillsList(outer.houseId, outer.callback);
        } else {
            outer.callback.onFaild(message, code);
        }
    }
}
