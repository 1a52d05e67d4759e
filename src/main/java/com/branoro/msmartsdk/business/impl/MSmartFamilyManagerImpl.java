/*
 * Manages families (home groups) for the signed-in user by pairing cloud requests with a local
 * database cache. Each asynchronous method starts an AsyncTask on a shared thread pool. Its
 * doInBackground sends one or more requests through FamilyRequest, DeviceRequest or UserRequest
 * and, on success, writes the results into the family, user-family link, user, device and
 * family-device tables. It returns null on success or an MSmartErrorMessage built from the failed
 * response, and onPostExecute uses that to choose between onComplete and onError. Values the
 * callback needs are kept in fields of the anonymous task, because that is how they pass from the
 * background thread to onPostExecute. getFamilyListFromLocal is the only synchronous method and
 * reads the local tables only.
 */
package com.branoro.msmartsdk.business.impl;

import android.os.AsyncTask;
import android.os.Bundle;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.cloud.request.DeviceRequest;
import com.branoro.msmartsdk.access.cloud.request.FamilyRequest;
import com.branoro.msmartsdk.access.cloud.request.UserRequest;
import com.branoro.msmartsdk.access.cloud.response.UserInfoResult;
import com.branoro.msmartsdk.access.cloud.response.family.AddFamilyResult;
import com.branoro.msmartsdk.access.cloud.response.family.FamilyDevListResult;
import com.branoro.msmartsdk.access.cloud.response.family.FamilyListResult;
import com.branoro.msmartsdk.access.cloud.response.family.FamilyMemberListResult;
import com.branoro.msmartsdk.access.cloud.response.family.SearchFamilyResult;
import com.branoro.msmartsdk.access.common.ThreadCache;
import com.branoro.msmartsdk.access.dao.DBManager;
import com.branoro.msmartsdk.access.dao.DeviceDao;
import com.branoro.msmartsdk.access.dao.FamilyDao;
import com.branoro.msmartsdk.access.dao.FamilyDeviceDao;
import com.branoro.msmartsdk.access.dao.UserDao;
import com.branoro.msmartsdk.access.dao.UserFamilyDao;
import com.branoro.msmartsdk.access.entity.Family;
import com.branoro.msmartsdk.access.entity.FamilyDevice;
import com.branoro.msmartsdk.access.entity.User;
import com.branoro.msmartsdk.access.entity.UserFamily;
import com.branoro.msmartsdk.business.common.ConvertUtils;
import com.branoro.msmartsdk.business.internal.DevicePoolManager;
import com.branoro.msmartsdk.common.network.http.HttpSession;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.MSmartFamilyManager;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * The request builders and DAOs below are shared by every call on this instance. Per-call results
 * never live here; they stay in each call's own task object.
 */
public class MSmartFamilyManagerImpl implements MSmartFamilyManager {

    public static final String TAG = "MSmartFamilyManagerImpl";

    /**
     * Each task runs through executeOnExecutor with this pool, so several family calls can run at
     * the same time instead of waiting on AsyncTask's default serial executor.
     */
    public ExecutorService executor = ThreadCache.getCacheThreadPool();
    /**
     * Every use follows the same pattern: getXxxReqContext(...).submitRequest(null), then
     * getResponse() is read at once on the background thread and checked with isSuccess().
     */
    public FamilyRequest familyRequest = new FamilyRequest();
    public DeviceRequest deviceRequest = new DeviceRequest();
    public UserRequest userRequest = new UserRequest();

    /**
     * The DAOs are fetched once from the DBManager singleton when the manager is constructed. They
     * are then used only from background threads, apart from getFamilyListFromLocal, which runs on
     * the caller's thread.
     */
    public DeviceDao deviceDao = DBManager.getInstance().getDeviceDao();
    public FamilyDeviceDao familyDeviceDao = DBManager.getInstance().getFamilyDeviceDao();
    public UserFamilyDao userFamilyDao = DBManager.getInstance().getUserFamilyDao();
    public FamilyDao familyDao = DBManager.getInstance().getFamilyDao();
    public UserDao userDao = DBManager.getInstance().getUserDao();

    /**
     * Called only after the family being deleted or quit matches the current family id, so the
     * pooled devices of a family that no longer exists are released.
     */
    private void releaseDevicePool() {
        DevicePoolManager.getInstance().release();
    }


    /**
     * Returns SDKContext's current family id, which may be null. deleteFamily wraps it in
     * String.valueOf, but quitFamily does not; there, equalsIgnoreCase(null) returns false.
     */
    private String getCurrentFamilyId2() {
        return SDKContext.getInstance().getCurrentFamilyId();
    }

    /**
     * Creates a family in the cloud, caches it locally with the current user as creator, then
     * reloads the family list to build the returned Bundle. An error from either request is passed
     * to onError.
     */
    @Override
    public void createFamily(String familyName, String familyDec, String familyAddress,
                             String geoPosition, final MSmartDataCallback<Bundle> callback) {


        new AsyncTask<Void, Void, MSmartErrorMessage>() {

            // These fields are written in doInBackground and read in onPostExecute. newFamilyID
            // starts as "" and is set from the add result before the list lookup compares against
            // it.
            MSmartErrorMessage errorMessage = null;
            Family resultFamily = null;
            FamilyListResult.Family userFamilyInfo = null;
            String newFamilyID = "";

            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {

                // First request: the add call. Only the id and number are read from its result;
                // everything else in the local row comes from the arguments.
                HttpSession<AddFamilyResult> mSession2 = familyRequest
                        .getAddFamilyReqContext(familyName, familyDec, familyAddress, geoPosition).submitRequest(null);
                if (mSession2.getResponse().isSuccess()) {
                    LogUtils.i(TAG, "create family success!");
                    AddFamilyResult result = (AddFamilyResult) mSession2.getResponse().getResult();
                    newFamilyID = result.id;

                    Family family = new Family();
                    family.setFamilyID(result.id);
                    family.setFamilyNumber(result.number);
                    family.setFamilyName(familyName);
                    family.setFamilyDescription(familyDec);
                    family.setFamilyAddress(familyAddress);
                    family.setFamilyCoordinate(geoPosition);
                    // addOrUpdate keeps a repeated create with the same server id from failing on
                    // an existing row.
                    familyDao.addOrUpdate(family);

                    // The old link for this family and user is deleted first, so the add below
                    // leaves exactly one row for the pair.
                    userFamilyDao.deleteByFamilyAndUser(result.id, SDKContext.getInstance().getUserID());
                    UserFamily userFamily = new UserFamily();
                    userFamily.setFamilyID(result.id);
                    userFamily.setUserID(SDKContext.getInstance().getUserID());
                    // "1001" is the role getFamilyList assigns when the current user is the
                    // family's createUserId, so the new link marks the caller as creator.
                    userFamily.setRoleID("1001");
                    userFamilyDao.add(userFamily);

                    // Second request: the full family list. It supplies the default flag, the
                    // creator id and the create time, none of which the add result provides.
                    HttpSession<FamilyListResult> mSession = familyRequest.getFamilyListReqContext().submitRequest(null);
                    mSession.getResponse();
                    if (mSession.getResponse().isSuccess()) {
                        LogUtils.i(TAG, "quit family : get family list success!");
                        FamilyListResult result0 = (FamilyListResult) mSession.getResponse().getResult();
                        List<FamilyListResult.Family> list = result0.list;

                        // An empty or null list leaves resultFamily and userFamilyInfo null, and
                        // no error is set.
                        if (list != null && list.size() > 0) {

                            for (FamilyListResult.Family family1 : list) {
                                // The new family is found by id. For example, with newFamilyID
                                // "42" and a list of ids ["7", "42"], the second entry is used and
                                // the loop stops.
                                if (newFamilyID.equals(family1.id)) {
                                    userFamilyInfo = family1;
                                    resultFamily = new Family(family1.id, family1.number, family1.name,
                                            family1.des, family1.address, family1.coordinate,
                                            family1.createTime);

                                    break;
                                }
                            }
                        }
                    } else {
                        // If the list request fails, the caller gets onError even though the
                        // family was already created remotely and written to the local tables
                        // above.
                        errorMessage = ConvertUtils.getHttpErrorMessage(mSession.getResponse());
                        LogUtils.e(TAG, "quit family : get family list failed! errorCode ="
                                + errorMessage.getErrorCode() + "message = "
                                + errorMessage.getErrorMessage());
                    }
                } else {
                    // The add request itself failed, so the local tables are not touched.
                    errorMessage = ConvertUtils.getHttpErrorMessage(mSession2.getResponse());
                    LogUtils.e(TAG, "create family  failed! errorCode =" + errorMessage.getErrorCode()
                            + "message = " + errorMessage.getErrorMessage());

                }
                return errorMessage;
            }


            @Override
            protected void onPostExecute(MSmartErrorMessage errorMessage) {
                super.onPostExecute(errorMessage);
                if (errorMessage == null) {
                    // isDefault "1" becomes the default flag. The creator flag is true when the
                    // current user id equals the family's createUserId.
                    callback.onComplete(ConvertUtils.convertFamilyToBundle(resultFamily, userFamilyInfo.isDefault.equals("1"), SDKContext.getInstance().getUserID().equals(userFamilyInfo.createUserId)));
                } else {
                    callback.onError(errorMessage);
                }
            }
        }.executeOnExecutor(executor);
    }


    /**
     * Deletes a family in the cloud and, on success, clears every local trace of it: user-family
     * links, other members' user rows, the family row, and its devices and device links.
     */
    @Override
    public void deleteFamily(final String familyID, final MSmartCallback callback) {
        new AsyncTask<Void, Void, MSmartErrorMessage>() {

            MSmartErrorMessage errorMessage = null;

            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {

                HttpSession<Void> mSession = familyRequest.getDelFamilyByIDReqContext(familyID).submitRequest(null);
                if (mSession.getResponse().isSuccess()) {
                    LogUtils.i(TAG, "delete family success!");
                    // Links are read from the local table only, so members never loaded by
                    // getFamilyMemberList are not found here.
                    List<UserFamily> list = userFamilyDao.queryByFamily(familyID);
                    for (UserFamily userFamily : list) {
                        // The current user's own user row is kept; only the other members' rows
                        // are deleted. Every link row for the family is deleted, including the
                        // current user's.
                        if (!SDKContext.getInstance().getUserID().equals(userFamily.getUserID())) {
                            userDao.delete(new User(userFamily.getUserID()));
                        }
                        userFamilyDao.delete(userFamily);
                    }
                    familyDao.delete(new Family(familyID));

                    // Each device link is deleted together with the device row it points to, using
                    // the device serial number.
                    for (FamilyDevice familyDevice : familyDeviceDao.queryByFamily(familyID)) {
                        familyDeviceDao.delete(familyDevice);
                        deviceDao.delete(familyDevice.getDeviceSN());
                    }
                    // The comparison ignores case. String.valueOf turns a null current id into
                    // "null", so a family id of "null" in any case would match.
                    if (familyID.equalsIgnoreCase(String.valueOf(getCurrentFamilyId2()))) {
                        releaseDevicePool();
                    }
                } else {
                    // On failure nothing local changes and the cloud error is passed to onError.
                    errorMessage = ConvertUtils.getHttpErrorMessage(mSession.getResponse());
                    LogUtils.e(TAG, "delete family failed! errorCode =" + errorMessage.getErrorCode()
                            + "message = " + errorMessage.getErrorMessage());

                }
                return errorMessage;
            }


            @Override
            protected void onPostExecute(MSmartErrorMessage errorMessage) {
                super.onPostExecute(errorMessage);
                if (errorMessage == null) {
                    callback.onComplete();
                } else {
                    callback.onError(errorMessage);
                }
            }
        }.executeOnExecutor(executor);
    }

    /**
     * Removes a user from a family in the cloud and then from the local cache.
     */
    @Override
    public void deleteFamilyMember(final String userID, final String familyID, final MSmartCallback callback) {
        new AsyncTask<Void, Void, MSmartErrorMessage>() {

            MSmartErrorMessage errorMessage = null;

            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {

                HttpSession<Void> mSession = familyRequest.getDelFamilyMemberReqContext(familyID, userID).submitRequest(null);
                if (mSession.getResponse().isSuccess()) {
                    LogUtils.i(TAG, "delete family member success!");
                    // The user row is deleted, and deleteByUser removes that user's links to every
                    // family, not only to familyID.
                    userDao.delete(new User(userID));
                    userFamilyDao.deleteByUser(userID);
                } else {
                    errorMessage = ConvertUtils.getHttpErrorMessage(mSession.getResponse());
                    LogUtils.e(TAG, "delete family member failed! errorCode =" + errorMessage.getErrorCode()
                            + "message = " + errorMessage.getErrorMessage());

                }
                return errorMessage;
            }


            @Override
            protected void onPostExecute(MSmartErrorMessage errorMessage) {
                super.onPostExecute(errorMessage);
                if (errorMessage == null) {
                    callback.onComplete();
                } else {
                    callback.onError(errorMessage);
                }
            }
        }.executeOnExecutor(executor);
    }

    /**
     * Looks up one family by fetching the user's whole family list. It caches the families it
     * passes on the way and updates the current user's link to the target family.
     */
    @Override
    public void getFamilyByID(final String familyID, final MSmartDataCallback<Bundle> callback) {
        new AsyncTask<Void, Void, MSmartErrorMessage>() {

            MSmartErrorMessage errorMessage = null;
            Family resultFamily = null;
            UserFamily userFamily = null;

            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {

                HttpSession<FamilyListResult> mSession = familyRequest.getFamilyListReqContext().submitRequest(null);
                if (mSession.getResponse().isSuccess()) {
                    LogUtils.i(TAG, "get family by id : get family list success!");
                    FamilyListResult result = (FamilyListResult) mSession.getResponse().getResult();
                    List<FamilyListResult.Family> list = result.list;
                    // Collects the converted families for one batch write after the loop.
                    List<Family> dbList = new ArrayList<>();

                    boolean hasFamilyId = false;
                    if (list != null && list.size() > 0) {
                        for (FamilyListResult.Family family : list) {
                            Family family2 = family.getDataFamily();
                            dbList.add(family2);
                            if (familyID.equals(family.id)) {
                                hasFamilyId = true;
                                resultFamily = family2;
                                // The constructor takes the user id first and the family id
                                // second, the same order setDefaultFamily uses.
                                userFamily = new UserFamily(SDKContext.getInstance().getUserID(), familyID);
                                userFamily.setDefaultFamily(family.isDefault());
                                userFamily.setRoleID(family.roleId);
                                // update, not add, is used here, so this step relies on the DAO's
                                // handling when no local link exists yet.
                                userFamilyDao.update(userFamily);
                                // Because of the break, only families up to and including the
                                // match are cached. For example, with ids [A, B, C] and familyID
                                // B, dbList is [A, B] and C is not written.
                                break;
                            }

                        }
                        familyDao.addBatch(dbList);
                    }

                    // If the list is empty or the id is missing, the call fails with the
                    // not-in-family error even though the HTTP request succeeded.
                    if (!hasFamilyId) {
                        errorMessage = ConvertUtils.getNotInFamilyErrorMessage();
                    }
                } else {
                    errorMessage = ConvertUtils.getHttpErrorMessage(mSession.getResponse());
                    LogUtils.e(TAG, "get family by id : get family list failed! errorCode ="
                            + errorMessage.getErrorCode() + "message = "
                            + errorMessage.getErrorMessage());
                }
                return errorMessage;
            }


            @Override
            protected void onPostExecute(MSmartErrorMessage errorMessage) {
                super.onPostExecute(errorMessage);
                if (errorMessage == null) {
                    // The creator flag comes from the role saved just above, where "1001" marks
                    // the creator.
                    callback.onComplete(ConvertUtils.convertFamilyToBundle(resultFamily, userFamily.isDefaultFamily(), userFamily.getRoleID().equals("1001")));
                } else {
                    callback.onError(errorMessage);
                }
            }
        }.executeOnExecutor(executor);
    }

    /**
     * Fetches all of the user's families, rebuilds the local family and link tables from them, and
     * returns one Bundle per family in server order.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void getFamilyList(final MSmartDataCallback<List<Bundle>> callback) {
        new AsyncTask<Void, Void, MSmartErrorMessage>() {

            // Filled in doInBackground and handed to onComplete. It stays empty when the server
            // returns no families.
            private List<Bundle> bundleList = new ArrayList<>();

            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {

                MSmartErrorMessage errorMessage = null;

                HttpSession<FamilyListResult> mSession = familyRequest.getFamilyListReqContext().submitRequest(null);
                if (mSession.getResponse().isSuccess()) {
                    LogUtils.i(TAG, "get family list success!");
                    FamilyListResult result = (FamilyListResult) mSession.getResponse().getResult();
                    List<FamilyListResult.Family> list = result.list;
                    // A null or empty list skips the local rewrite, so old cached families and
                    // links remain while the caller gets an empty list.
                    if (list != null && list.size() > 0) {
                        List<Family> dbList = new ArrayList<>();
                        List<UserFamily> userFamilyList = new ArrayList<>();
                        // Every link of the current user is deleted before the batch add. Families
                        // the server no longer lists drop out of getFamilyListFromLocal, though
                        // their family rows stay.
                        userFamilyDao.deleteByUser(SDKContext.getInstance().getUserID());
                        for (FamilyListResult.Family family : list) {
                            Family family2 = family.getDataFamily();
                            dbList.add(family2);

                            UserFamily userFamily = new UserFamily();
                            userFamily.setFamilyID(family.id);
                            userFamily.setUserID(SDKContext.getInstance().getUserID());
                            // isDefault is compared with "1"; a null isDefault from the server
                            // would throw here.
                            userFamily.setDefaultFamily(family.isDefault.equals("1"));
                            // Only the creator gets "1001"; everyone else gets "1002". For
                            // example, user "u1" with createUserId "u1" gets "1001", and with "u2"
                            // gets "1002".
                            userFamily.setRoleID(SDKContext.getInstance().getUserID().equals(family.createUserId) ? "1001" : "1002");
                            userFamilyList.add(userFamily);

                            // The Bundle uses the same default and creator values as the link row
                            // just built, so the cache and the result agree.
                            bundleList.add(ConvertUtils.convertFamilyToBundle(family2, family.isDefault.equals("1"), SDKContext.getInstance().getUserID().equals(family.createUserId)));

                        }
                        // Families and links are written in two batches after the loop, so a
                        // failure during the loop writes nothing.
                        familyDao.addBatch(dbList);
                        userFamilyDao.addBatch(userFamilyList);
                    }
                } else {
                    errorMessage = ConvertUtils.getHttpErrorMessage(mSession.getResponse());
                    LogUtils.e(TAG, "get family list  failed! errorCode =" + errorMessage.getErrorCode()
                            + "message = " + errorMessage.getErrorMessage());

                }
                return errorMessage;
            }


            @Override
            protected void onPostExecute(MSmartErrorMessage errorMessage) {
                super.onPostExecute(errorMessage);
                if (errorMessage == null) {
                    callback.onComplete(bundleList);
                } else {
                    callback.onError(errorMessage);
                }
            }
        }.executeOnExecutor(executor);
    }

    /**
     * Builds the family Bundles synchronously on the caller's thread from the cached links of the
     * current user, joined with the cached family rows.
     */
    @Override
    public List<Bundle> getFamilyListFromLocal() {
        List<Bundle> familyBundleList = new ArrayList<>();
        List<UserFamily> userFamilyLit = userFamilyDao.queryByUser(SDKContext.getInstance().getUserID());
        // A null query result gives a null return, unlike an empty list, which gives an empty
        // result list.
        if (userFamilyLit == null) {
            return null;
        } else {
            for (UserFamily userFamily : userFamilyLit) {
                Family family = familyDao.query(userFamily.getFamilyID());
                // Links whose family row is missing locally are skipped, so the result can be
                // shorter than the link list.
                if (family != null) {

                    // As elsewhere, the creator flag is true only for role "1001".
                    Bundle bundle = ConvertUtils.convertFamilyToBundle(family, userFamily.isDefaultFamily(), userFamily.getRoleID().equals("1001"));
                    familyBundleList.add(bundle);
                }
            }
        }
        return familyBundleList;
    }

    /**
     * Fetches the members of one family, replaces the family's cached member links, stores or
     * refreshes each member's user row, and returns one Bundle per member.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void getFamilyMemberList(final String familyID, final MSmartDataCallback<List<Bundle>> callback) {
        new AsyncTask<Void, Void, MSmartErrorMessage>() {

            MSmartErrorMessage errorMessage = null;
            private List<Bundle> bundleList = new ArrayList<>();

            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {
                HttpSession<FamilyMemberListResult> mSession = familyRequest.getFamilyMemberListReqContext(familyID).submitRequest(null);
                if (mSession.getResponse().isSuccess()) {
                    LogUtils.i(TAG, "get family member list success!");
                    FamilyMemberListResult result = (FamilyMemberListResult) mSession.getResponse().getResult();
                    List<FamilyMemberListResult.FamilyMember> list = result.list;
                    // An empty member list leaves the cached links unchanged and reports success
                    // with an empty list.
                    if (list != null && list.size() > 0) {
                        // All links for this family are removed before the loop re-adds one per
                        // member, including the current user's link.
                        userFamilyDao.deleteByFamily(familyID);

                        List<User> resultList = new ArrayList<>();
                        List<UserFamily> userFamilyList = new ArrayList<>();
                        for (FamilyMemberListResult.FamilyMember member : result.list) {
                            User user = new User(member.userId);
                            user.setUserEmail(member.email);
                            user.setUserMobile(member.mobile);
                            user.setUserNickName(member.nickname);
                            resultList.add(user);

                            UserFamily userFamily = new UserFamily();
                            userFamily.setUserID(member.userId);
                            userFamily.setFamilyID(familyID);
                            userFamily.setRoleID(member.roleId);
                            // Every re-added link has the default flag false, so the current
                            // user's default flag for this family is cleared in the local table.
                            userFamily.setDefaultFamily(false);
                            userFamilyList.add(userFamily);
                            // Each member Bundle carries whether that member's role is "1001", the
                            // creator role.
                            bundleList.add(ConvertUtils.convertDataUserToBundle(user, "1001".equals(member.roleId)));

                        }
                        // Users and links are written in two batches after the loop, in that
                        // order.
                        userDao.addBatch(resultList);
                        userFamilyDao.addBatch(userFamilyList);
                    }
                } else {
                    errorMessage = ConvertUtils.getHttpErrorMessage(mSession.getResponse());
                }
                return errorMessage;
            }


            @Override
            protected void onPostExecute(MSmartErrorMessage errorMessage) {
                super.onPostExecute(errorMessage);
                if (errorMessage == null) {
                    callback.onComplete(bundleList);
                } else {
                    callback.onError(errorMessage);
                }
            }
        }.executeOnExecutor(executor);
    }

    /**
     * Sends an invitation for an account to join the family. Nothing is written locally; the
     * result only reaches the callback.
     */
    @Override
    public void inviteFamilyMember(final String familyID, final String account, final MSmartCallback callback) {
        new AsyncTask<Void, Void, MSmartErrorMessage>() {

            MSmartErrorMessage errorMessage = null;

            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {

                HttpSession<Void> mSession = familyRequest.getInviteFamilyMemberReqContext(familyID, account).submitRequest(null);
                if (mSession.getResponse().isSuccess()) {
                    LogUtils.i(TAG, "invite family member success!");
                } else {
                    errorMessage = ConvertUtils.getHttpErrorMessage(mSession.getResponse());
                    LogUtils.e(TAG, "invite family member failed! errorCode =" + errorMessage.getErrorCode()
                            + "message = " + errorMessage.getErrorMessage());

                }
                return errorMessage;
            }


            @Override
            protected void onPostExecute(MSmartErrorMessage errorMessage) {
                super.onPostExecute(errorMessage);
                if (errorMessage == null) {
                    callback.onComplete();
                } else {
                    callback.onError(errorMessage);
                }
            }

        }.executeOnExecutor(executor);
    }


    /**
     * Sends the current user's answer to an invitation. On agree it also pulls the family info,
     * the member list and the device list into the local tables.
     */
    @Override
    public void inviteFamilyMemberResponse(final String familyID, final boolean agree, final MSmartCallback callback) {

        new AsyncTask<Void, Void, MSmartErrorMessage>() {

            MSmartErrorMessage errorMessage = null;

            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {

                HttpSession<Void> mSession = familyRequest.getResponseFamilyMemberInviteReqContext(familyID, agree).submitRequest(null);
                if (mSession.getResponse().isSuccess()) {
                    LogUtils.i(TAG, "response invite family member success!");
                    // A refusal ends after the response request and makes no local change.
                    if (agree) {
                        // The three follow-up requests below are independent. A failure in any of
                        // them is only logged: errorMessage stays null and the caller still gets
                        // onComplete.
                        HttpSession<SearchFamilyResult> mSession3 = familyRequest.getSearchFamilyByIDReqContext(familyID).submitRequest(null);
                        if (mSession3.getResponse().isSuccess()) {
                            LogUtils.i(TAG, "response invite family member ：search home info success!");
                            SearchFamilyResult result = (SearchFamilyResult) mSession3.getResponse().getResult();
                            Family family = new Family();
                            family.setFamilyID(result.homegroup.id);
                            family.setFamilyNumber(result.homegroup.number);
                            family.setFamilyName(result.homegroup.name);
                            family.setFamilyDescription(result.homegroup.des);
                            family.setFamilyAddress(result.homegroup.address);
                            family.setFamilyCoordinate(result.homegroup.coordinate);
                            family.setFamilyCreateTime(result.homegroup.createTime);
                            // The family row is built from the search result, including the create
                            // time, and written with addOrUpdate.
                            familyDao.addOrUpdate(family);
                        } else {
                            MSmartErrorMessage searchError = ConvertUtils.getHttpErrorMessage(mSession3.getResponse());
                            LogUtils.e(TAG, "response invite family member  ：search home info  failed! errorCode =" + searchError.getErrorCode()
                                    + "message = " + searchError.getErrorMessage());
                        }

                        HttpSession<FamilyMemberListResult> session2 = familyRequest.getFamilyMemberListReqContext(familyID).submitRequest(null);
                        if (session2.getResponse().isSuccess()) {
                            LogUtils.i(TAG, "response invite family member ：get member List success!");
                            FamilyMemberListResult result = (FamilyMemberListResult) session2.getResponse().getResult();
                            List<FamilyMemberListResult.FamilyMember> list = result.list;

                            if (list != null && list.size() > 0) {
                                for (FamilyMemberListResult.FamilyMember familyMember : list) {
                                    User user = new User(familyMember.userId);
                                    user.setUserEmail(familyMember.email);
                                    user.setUserMobile(familyMember.mobile);
                                    user.setUserNickName(familyMember.nickname);
                                    userDao.addOrUpdate(user);

                                    // For each member the old link is deleted before the new one
                                    // is added, so one row per member remains. The new link has no
                                    // default flag set.
                                    userFamilyDao.deleteByFamilyAndUser(familyID, familyMember.userId);
                                    UserFamily userFamily = new UserFamily();
                                    userFamily.setRoleID(familyMember.roleId);
                                    userFamily.setUserID(familyMember.userId);
                                    userFamily.setFamilyID(familyID);
                                    userFamilyDao.add(userFamily);
                                }
                            }

                        } else {
                            MSmartErrorMessage memberError = ConvertUtils.getHttpErrorMessage(session2.getResponse());
                            LogUtils.e(TAG, "response invite family member : member List failed! errorCode ="
                                    + memberError.getErrorCode() + "message = "
                                    + memberError.getErrorMessage());
                        }


                        // Devices are taken from DeviceRequest and linked to this family one by
                        // one.
                        HttpSession<FamilyDevListResult> mSession1 = deviceRequest.getFamilyDevListReqContext(familyID).submitRequest(null);
                        if (mSession1.getResponse().isSuccess()) {
                            LogUtils.i(TAG, "response invite family member：get family deviceList success!");

                            FamilyDevListResult result1 = (FamilyDevListResult) mSession1.getResponse().getResult();
                            List<FamilyDevListResult.Device> deviceList = result1.list;

                            if (deviceList != null && deviceList.size() > 0) {
                                for (FamilyDevListResult.Device device : deviceList) {
                                    deviceDao.addOrUpdate(device.getDevice());
                                    // Any existing link for this family and device serial is
                                    // removed first, so the add below does not duplicate it.
                                    familyDeviceDao.delete(new FamilyDevice(familyID, device.getDevice().getDeviceSN()));
                                    FamilyDevice familyDevice = new FamilyDevice();
                                    familyDevice.setFamilyID(familyID);
                                    // activeStatus "1" marks the device link as activated; any
                                    // other value leaves it inactive.
                                    familyDevice.setActivated(device.activeStatus.equals("1"));
                                    familyDevice.setDeviceSN(device.getDevice().getDeviceSN());
                                    familyDeviceDao.add(familyDevice);
                                }
                            }
                        } else {
                            MSmartErrorMessage deviceError = ConvertUtils.getHttpErrorMessage(mSession1.getResponse());
                            LogUtils.e(TAG, "response invite family member: family deviceList failed! errorCode ="
                                    + deviceError.getErrorCode() + "message = "
                                    + deviceError.getErrorMessage());
                        }
                    }
                } else {
                    errorMessage = ConvertUtils.getHttpErrorMessage(mSession.getResponse());
                    LogUtils.e(TAG, "response invite family member failed! errorCode =" + errorMessage.getErrorCode()
                            + "message = " + errorMessage.getErrorMessage());

                }
                return errorMessage;
            }


            @Override
            protected void onPostExecute(MSmartErrorMessage errorMessage) {
                super.onPostExecute(errorMessage);
                if (errorMessage == null) {
                    callback.onComplete();
                } else {
                    callback.onError(errorMessage);
                }
            }
        }.executeOnExecutor(executor);
    }

    /**
     * Asks to join a family. Only the cloud is contacted; on failure the log shows the sub error
     * code.
     */
    @Override
    public void joinFamily(final String familyID, final MSmartCallback callback) {
        new AsyncTask<Void, Void, MSmartErrorMessage>() {

            MSmartErrorMessage errorMessage = null;

            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {
                HttpSession<Void> mSession = familyRequest.getJoinFamilyReqContext(familyID).submitRequest(null);
                if (mSession.getResponse().isSuccess()) {
                    LogUtils.i(TAG, "Join family success!");
                } else {
                    errorMessage = ConvertUtils.getHttpErrorMessage(mSession.getResponse());
                    LogUtils.e(TAG, "Join family failed,errorCode :" + errorMessage.getSubErrorCode() + "message = " + errorMessage.getErrorMessage());
                }
                return errorMessage;
            }


            @Override
            protected void onPostExecute(MSmartErrorMessage errorMessage) {
                super.onPostExecute(errorMessage);
                if (errorMessage == null) {
                    callback.onComplete();
                } else {
                    callback.onError(errorMessage);
                }
            }


        }.executeOnExecutor(executor);
    }

    /**
     * Answers another user's request to join a family. The account is first resolved to a user id.
     * On agree, the family, the link and that user's profile are cached locally.
     */
    @Override
    public void joinFamilyResponse(final boolean agree, final String familyID, final String account, final MSmartCallback callback) {
        new AsyncTask<Void, Void, MSmartErrorMessage>() {

            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {

                // The account lookup must succeed first, because the response request needs the
                // user id it returns. If it fails, the lookup error is returned at once.
                HttpSession<UserInfoResult> mSession0 = userRequest.getSearchUserAccountRequestContext(account).submitRequest(null);
                if (mSession0.getResponse().isSuccess()) {
                    LogUtils.i(TAG, "joinFamilyResponse : get userAccount success!");
                    UserInfoResult result0 = (UserInfoResult) mSession0.getResponse().getResult();

                    String userID = result0.id;

                    HttpSession<Void> mSession = familyRequest.getResponseJoinFamilyReqContext(familyID, userID, agree).submitRequest(null);
                    if (mSession.getResponse().isSuccess()) {
                        LogUtils.i(TAG, "joinFamilyResponse success!");
                        if (agree) {
                            // The family is fetched from the cloud only when it is not already
                            // cached. If that search fails, nothing is cached and no error is
                            // raised.
                            Family tmpFamily = familyDao.query(familyID);
                            if (tmpFamily == null) {
                                HttpSession<SearchFamilyResult> mSession2 = familyRequest.getSearchFamilyByIDReqContext(familyID).submitRequest(null);
                                if (mSession2.getResponse().isSuccess()) {

                                    SearchFamilyResult result = (SearchFamilyResult) mSession2.getResponse().getResult();
                                    Family family = new Family();
                                    family.setFamilyID(result.homegroup.id);
                                    family.setFamilyNumber(result.homegroup.number);
                                    family.setFamilyName(result.homegroup.name);
                                    family.setFamilyDescription(result.homegroup.des);
                                    family.setFamilyAddress(result.homegroup.address);
                                    family.setFamilyCoordinate(result.homegroup.coordinate);
                                    family.setFamilyCreateTime(result.homegroup.createTime);
                                    familyDao.add(family);
                                }
                            }

                            // A link is added only when none exists. It uses role 1002, the value
                            // getFamilyList gives non-creators, and the default flag false.
                            UserFamily tmpUserFamily = userFamilyDao.queryByFamilyIdAndUserId(familyID, userID);
                            if (tmpUserFamily == null) {
                                UserFamily userFamily = new UserFamily();
                                userFamily.setUserID(userID);
                                userFamily.setFamilyID(familyID);
                                userFamily.setDefaultFamily(false);
                                userFamily.setRoleID(String.valueOf(1002));
                                userFamilyDao.add(userFamily);
                            }

                            // An existing user row is reused so fields not set below keep their
                            // cached values. Otherwise a new row is built.
                            User tmpUser = userDao.query(userID);
                            if (tmpUser == null) {
                                tmpUser = new User();
                            }
                            // The account lookup result is read again and every profile field from
                            // it overwrites the cached user.
                            UserInfoResult result = (UserInfoResult) mSession0.getResponse().getResult();
                            tmpUser.setUserID(result.id);
                            tmpUser.setUserMobile(result.mobile);
                            tmpUser.setUserEmail(result.email);
                            tmpUser.setUserAddress(result.address);
                            tmpUser.setUserAge(result.age);
                            tmpUser.setUserNickName(result.nickname);
                            tmpUser.setUserSex(result.sex);
                            tmpUser.setUserTelephone(result.phone);
                            tmpUser.setUserSignature(result.signature);
                            tmpUser.setUserPicUrl(result.profilePicUrl);
                            userDao.addOrUpdate(tmpUser);
                        }


                    } else {
                        // A failed response request returns its error directly. The task has no
                        // errorMessage field, so these are local variables.
                        MSmartErrorMessage errorMessage = ConvertUtils.getHttpErrorMessage(mSession.getResponse());
                        LogUtils.e(TAG, "joinFamilyResponse failed! errorCode =" + errorMessage.toString());
                        return errorMessage;
                    }
                } else {
                    MSmartErrorMessage errorMessage = ConvertUtils.getHttpErrorMessage(mSession0.getResponse());
                    LogUtils.e(TAG, "joinFamilyResponse : get userAccount failed," + errorMessage.toString());
                    return errorMessage;
                }
                // Reached both after a refusal and after the agree path finishes.
                return null;
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage errorMessage) {
                super.onPostExecute(errorMessage);
                if (errorMessage == null) {
                    callback.onComplete();
                } else {
                    callback.onError(errorMessage);
                }
            }

        }.executeOnExecutor(executor);
    }

    /**
     * Renames a family and changes its description in the cloud, updates the cached row if there
     * is one, and returns a Bundle built from the cache.
     */
    @Override
    public void modifyFamilyInfo(final String familyID, final String familyName,
                                 final String familyDescription, final MSmartDataCallback<Bundle> callback) {
        new AsyncTask<Void, Void, MSmartErrorMessage>() {

            MSmartErrorMessage errorMessage = null;

            Family resultFamily = null;
            // Both flags stay false when the current user has no cached link to this family.
            boolean isDefaultFamily;
            boolean isCreator;

            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {

                HttpSession<Void> mSession = familyRequest.getModifyFamilyReqContext(familyID, familyName, familyDescription).submitRequest(null);
                if (mSession.getResponse().isSuccess()) {
                    LogUtils.i(TAG, "modify family  success!");
                    // Only a family already in the cache is updated. Otherwise resultFamily stays
                    // null and is passed to convertFamilyToBundle as null.
                    resultFamily = familyDao.query(familyID);
                    if (resultFamily != null) {
                        resultFamily.setFamilyName(familyName);
                        resultFamily.setFamilyDescription(familyDescription);
                        familyDao.addOrUpdate(resultFamily);
                    }
                    UserFamily userFamily = userFamilyDao.queryByFamilyIdAndUserId(familyID, SDKContext.getInstance().getUserID());
                    if (userFamily != null) {
                        isDefaultFamily = userFamily.isDefaultFamily();
                        // 1001 is the creator role, matching the other methods.
                        isCreator = userFamily.getRoleID().equals(String.valueOf(1001));
                    }
                } else {
                    errorMessage = ConvertUtils.getHttpErrorMessage(mSession.getResponse());
                    LogUtils.e(TAG, "modify family failed ! errorCode =" + errorMessage.getErrorCode()
                            + "message = " + errorMessage.getErrorMessage());

                }
                return errorMessage;
            }


            @Override
            protected void onPostExecute(MSmartErrorMessage errorMessage) {
                super.onPostExecute(errorMessage);
                if (errorMessage == null) {
                    callback.onComplete(ConvertUtils.convertFamilyToBundle(resultFamily, isDefaultFamily, isCreator));
                } else {
                    callback.onError(errorMessage);
                }
            }
        }.executeOnExecutor(executor);
    }

    /**
     * Leaves a family in the cloud and then clears it from the local cache in the same way
     * deleteFamily does.
     */
    @Override
    public void quitFamily(final String familyID, final MSmartCallback callback) {
        new AsyncTask<Void, Void, MSmartErrorMessage>() {

            MSmartErrorMessage errorMessage = null;

            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {

                HttpSession<Void> mSession = familyRequest.getQuitFamilyReqContext(familyID).submitRequest(null);
                if (mSession.getResponse().isSuccess()) {
                    LogUtils.i(TAG, "quite family success!");
                    // Every cached link for the family is removed. Users other than the current
                    // one lose their user rows too.
                    List<UserFamily> list = userFamilyDao.queryByFamily(familyID);
                    for (UserFamily userFamily : list) {
                        if (!SDKContext.getInstance().getUserID().equals(userFamily.getUserID())) {
                            userDao.delete(new User(userFamily.getUserID()));
                        }

                        userFamilyDao.delete(userFamily);
                    }
                    familyDao.delete(new Family(familyID));
                    // Each device linked to the family is deleted along with its link.
                    for (FamilyDevice familyDevice : familyDeviceDao.queryByFamily(familyID)) {
                        familyDeviceDao.delete(familyDevice);
                        deviceDao.delete(familyDevice.getDeviceSN());
                    }
                    // Here the current id is not wrapped in String.valueOf. A null current id
                    // makes equalsIgnoreCase return false, so the pool is not released.
                    if (familyID.equalsIgnoreCase(getCurrentFamilyId2())) {
                        releaseDevicePool();
                    }


                } else {
                    errorMessage = ConvertUtils.getHttpErrorMessage(mSession.getResponse());
                    LogUtils.e(TAG, "quit family failed! errorCode =" + errorMessage.getErrorCode()
                            + "message = " + errorMessage.getErrorMessage());


                }
                return errorMessage;
            }


            @Override
            protected void onPostExecute(MSmartErrorMessage errorMessage) {
                super.onPostExecute(errorMessage);
                if (errorMessage == null) {
                    callback.onComplete();
                } else {
                    callback.onError(errorMessage);
                }
            }
        }.executeOnExecutor(executor);
    }

    /**
     * Looks up a family by id in the cloud and returns it, with creator contact fields, without
     * writing anything locally.
     */
    @Override
    public void searchFamilyByFamilyId(final String familyId, final MSmartDataCallback<Bundle> callback) {


        new AsyncTask<Void, Void, MSmartErrorMessage>() {

            MSmartErrorMessage errorMessage = null;
            // Holds the search result from doInBackground for onPostExecute, which builds the
            // Family on the main thread.
            SearchFamilyResult searchResult = null;

            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {

                HttpSession<SearchFamilyResult> mSession = familyRequest.getSearchFamilyByIDReqContext(familyId).submitRequest(null);
                if (mSession.getResponse().isSuccess()) {
                    LogUtils.i(TAG, "search  family by ID success!");
                    searchResult = (SearchFamilyResult) mSession.getResponse().getResult();
                } else {
                    errorMessage = ConvertUtils.getHttpErrorMessage(mSession.getResponse());
                    LogUtils.e(TAG, "search  family by ID  failed! errorCode =" + errorMessage.getErrorCode()
                            + "message = " + errorMessage.getErrorMessage());

                }
                return errorMessage;
            }


            @Override
            protected void onPostExecute(MSmartErrorMessage errorMessage) {
                super.onPostExecute(errorMessage);
                if (errorMessage == null) {
                    Family family = new Family();
                    family.setFamilyID(searchResult.homegroup.id);
                    family.setFamilyName(searchResult.homegroup.name);
                    family.setFamilyNumber(searchResult.homegroup.number);
                    family.setFamilyDescription(searchResult.homegroup.des);
                    family.setFamilyAddress(searchResult.homegroup.address);
                    family.setFamilyCoordinate(searchResult.homegroup.coordinate);
                    family.setFamilyCreateTime(searchResult.homegroup.createTime);
                    // The creator's email, mobile and nickname come only from the search result
                    // and go into the Bundle alongside the family.
                    callback.onComplete(ConvertUtils.convertDataFamilyBySearchToBundle(family,
                            searchResult.homegroup.creatorEmail,
                            searchResult.homegroup.creatorMobile,
                            searchResult.homegroup.creatorNickname));
                } else {
                    callback.onError(errorMessage);
                }

            }
        }.executeOnExecutor(executor);

    }


    /**
     * Marks a family as the user's default in the cloud, sets it as SDKContext's current family,
     * and flags the cached link as default.
     */
    @Override
    public void setDefaultFamily(final String familyID, final MSmartDataCallback<Bundle> callback) {
        new AsyncTask<Void, Void, MSmartErrorMessage>() {

            MSmartErrorMessage errorMessage = null;
            Family resultFamily = null;
            UserFamily userFamily;

            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {

                HttpSession<Void> mSession = familyRequest.getSetDefaultFamilyReqContext(familyID).submitRequest(null);
                if (mSession.getResponse().isSuccess()) {
                    LogUtils.i(TAG, "set default family success!");
                    // The current family id changes before any local write. It is set even if the
                    // family is not cached.
                    SDKContext.getInstance().setCurrentFamilyId(familyID);
                    resultFamily = familyDao.query(familyID);
                    // Only this family's link gets the default flag. Links to the user's other
                    // families keep whatever default flag they had locally.
                    userFamily = userFamilyDao.queryByFamilyIdAndUserId(familyID, SDKContext.getInstance().getUserID());
                    if (userFamily == null) {
                        // A missing link is created with the user id first and the family id
                        // second. No role is set on it.
                        userFamily = new UserFamily(SDKContext.getInstance().getUserID(), familyID);
                    }
                    userFamily.setDefaultFamily(true);
                    userFamilyDao.addOrUpdate(userFamily);
                } else {
                    errorMessage = ConvertUtils.getHttpErrorMessage(mSession.getResponse());
                    LogUtils.e(TAG, "set default family failed! errorCode =" + errorMessage.getErrorCode()
                            + "message = " + errorMessage.getErrorMessage());


                }
                return errorMessage;
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage errorMessage) {
                super.onPostExecute(errorMessage);
                // This is the only method here that checks for a null callback. With none, the
                // call still changes the cloud, SDKContext and the cache.
                if (callback != null) {
                    if (errorMessage == null) {
                        // The default flag passed is always true. The creator flag depends on the
                        // link's role being "1001".
                        callback.onComplete(ConvertUtils.convertFamilyToBundle(resultFamily, true, userFamily.getRoleID().equals("1001")));
                    } else {
                        callback.onError(errorMessage);
                    }
                }
            }
        }.executeOnExecutor(executor);
    }

}
