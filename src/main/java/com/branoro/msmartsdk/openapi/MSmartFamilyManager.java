/*
 * Declares family operations, each reporting through MSmartCallback or MSmartDataCallback, except
 * getFamilyListFromLocal, which returns its List<Bundle> directly. Invitations and join requests
 * come as request/response pairs: inviteFamilyMember then inviteFamilyMemberResponse, and
 * joinFamily then joinFamilyResponse. Both responses carry an agree flag.
 */
package com.branoro.msmartsdk.openapi;

import android.os.Bundle;

import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;

import java.util.List;

/**
 * Families: create, join, members, invitations.
 */
public interface MSmartFamilyManager {

    void createFamily(String familyName, String familyDec, String familyAddress, String geoPosition, MSmartDataCallback<Bundle> callback);

    void deleteFamily(String familyID, MSmartCallback callback);

    void deleteFamilyMember(String userID, String familyID, MSmartCallback callback);

    void getFamilyByID(String familyID, MSmartDataCallback<Bundle> callback);

    void getFamilyList(MSmartDataCallback<List<Bundle>> callback);

    /**
     * The synchronous counterpart of getFamilyList.
     */
    List<Bundle> getFamilyListFromLocal();

    void getFamilyMemberList(String familyID, MSmartDataCallback<List<Bundle>> callback);

    void inviteFamilyMember(String familyID, String account, MSmartCallback callback);

    void inviteFamilyMemberResponse(String familyID, boolean agree, MSmartCallback callback);

    void joinFamily(String familyID, MSmartCallback callback);

    /**
     * Parameter order differs from inviteFamilyMemberResponse: agree comes first here, then
     * familyID, plus the account being answered.
     */
    void joinFamilyResponse(boolean agree, String familyID, String account, MSmartCallback callback);

    void modifyFamilyInfo(String familyID, String familyName, String familyDescription, MSmartDataCallback<Bundle> callback);

    void quitFamily(String familyID, MSmartCallback callback);

    void searchFamilyByFamilyId(String familyId, MSmartDataCallback<Bundle> callback);

    void setDefaultFamily(String familyID, MSmartDataCallback<Bundle> callback);
}
