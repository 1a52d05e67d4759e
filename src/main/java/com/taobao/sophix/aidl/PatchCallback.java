package com.taobao.sophix.aidl;

/**
 * Told of each status of a patch query or load: the patch mode (PatchType ordinal), a status code
 * and its text, and diffCut.
 */
public interface PatchCallback {

    void onPatchStatus(int mode, int status, String errInfo, int diffCut);
}
