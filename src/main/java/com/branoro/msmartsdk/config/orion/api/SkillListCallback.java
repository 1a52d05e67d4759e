/*
 * Passes the skill list to the caller unchanged. On AUTH_ERROR_CODE it re-authorizes the house
 * through BoundApi.reAuthorize instead of failing, and SkillListAuthorizeCallback then repeats
 * getSkillsList or reports the original error.
 */
package com.branoro.msmartsdk.config.orion.api;

import com.branoro.msmartsdk.config.orion.callback.ICallback;
import com.sdk.orion.bean.SkillListBean;
import com.sdk.orion.callback.JsonCallback;

import java.util.List;

public final class SkillListCallback extends JsonCallback<List<SkillListBean>> {
    public final ICallback<List<SkillListBean>> callback;
    /**
     * Used only to re-authorize the right house; the skill list request itself does not send it.
     */
    public final String houseId;

    public SkillListCallback(ICallback<List<SkillListBean>> callback, String houseId) {
        this.callback = callback;
        this.houseId = houseId;
    }

    @Override
    public void onSucceed(List<SkillListBean> result) {
        handleSkillList(result);
    }

    public void handleSkillList(List<SkillListBean> result) {
        callback.onSuccess(result);
    }

    @Override
    public void onFailed(int errCode, String errMsg) {
        // Errors other than AUTH_ERROR_CODE go straight to the caller; for the auth error, this
        // callback is passed on so the retry can reuse houseId and the caller's callback.
        if (errCode != BoundApi.AUTH_ERROR_CODE) {
            callback.onFaild(errMsg, errCode);
        } else {
            BoundApi.reAuthorize(houseId, new SkillListAuthorizeCallback(this, errMsg, errCode));
        }
    }
}
