/*
 * Builds the requests that manage a homegroup: creating, listing, editing, deleting, searching and
 * setting the default group, plus inviting, joining, answering and removing members. Each
 * get…Request method starts from getBaseLoginedRequest, so every call carries the session id and
 * source, then adds its own parameters. The matching get…ReqContext method wraps that finished
 * request with a JsonResolver for the expected result type and the build's HTTP_METHOD. The
 * RequestContext constructor signs the parameters it sees, so every parameter has to be in place
 * before the wrap; anything added afterwards falls outside the sign.
 */
package com.branoro.msmartsdk.access.cloud.request;

import android.text.TextUtils;

import com.branoro.msmartsdk.access.cloud.JsonResolver;
import com.branoro.msmartsdk.access.cloud.ServerApiUrls;
import com.branoro.msmartsdk.access.cloud.response.family.AddFamilyResult;
import com.branoro.msmartsdk.access.cloud.response.family.FamilyListResult;
import com.branoro.msmartsdk.access.cloud.response.family.FamilyMemberListResult;
import com.branoro.msmartsdk.access.cloud.response.family.SearchFamilyResult;
import com.branoro.msmartsdk.common.network.http.HttpRequest;

public class FamilyRequest extends BaseRequest implements ServerApiUrls.FamilyApiUrls {
    /**
     * Wire values for the accept parameter of the two response calls: true sends 1 and false sends
     * 0.
     */
    public static final String ACCEPT_TRUE = "1";
    public static final String ACCEPT_FALSE = "0";

    /**
     * Parses the reply into AddFamilyResult. The request is complete and signed by the time the
     * constructor returns.
     */
    public RequestContext<AddFamilyResult> getAddFamilyReqContext(String name, String des, String address, String coordinate) {
        return new RequestContext(getAddFamilyRequest(name, des, address, coordinate), new JsonResolver(AddFamilyResult.class), HTTP_METHOD);
    }

    public HttpRequest getAddFamilyRequest(String name, String des, String address, String coordinate) {
        // The name is sent as given. Description, address and coordinate are sent only when they
        // are non-null and non-empty, so an omitted field leaves no key in the sign either.
        HttpRequest request = getBaseLoginedRequest("homegroup/add");
        request.addRequestParam("name", name);
        if (!TextUtils.isEmpty(des)) {
            request.addRequestParam("des", des);
        }
        if (!TextUtils.isEmpty(address)) {
            request.addRequestParam("address", address);
        }
        if (!TextUtils.isEmpty(coordinate)) {
            request.addRequestParam("coordinate", coordinate);
        }
        return request;
    }

    /**
     * A Void resolver is used here and in the other delete, modify, invite, join, quit and
     * default-setting contexts, whose replies carry no result object.
     */
    public RequestContext<Void> getDelFamilyByIDReqContext(String homegroupId) {
        return new RequestContext(getDelFamilyByIDRequest(homegroupId), new JsonResolver(Void.class), HTTP_METHOD);
    }

    public HttpRequest getDelFamilyByIDRequest(String homegroupId) {
        HttpRequest request = getBaseLoginedRequest("homegroup/delete");
        request.addRequestParam("homegroupId", homegroupId);
        return request;
    }

    public RequestContext<Void> getDelFamilyMemberReqContext(String homegroupId, String userId) {
        return new RequestContext(getDelFamilyMemberRequest(homegroupId, userId), new JsonResolver(Void.class), HTTP_METHOD);
    }

    public HttpRequest getDelFamilyMemberRequest(String homegroupId, String userId) {
        // Removes one member, so both the group id and the user id are sent.
        HttpRequest request = getBaseLoginedRequest("homegroup/member/delete");
        request.addRequestParam("homegroupId", homegroupId);
        request.addRequestParam("userId", userId);
        return request;
    }

    public RequestContext<FamilyListResult> getFamilyListReqContext() {
        return new RequestContext(getFamilyListRequest(), new JsonResolver(FamilyListResult.class), HTTP_METHOD);
    }

    /**
     * Needs nothing beyond the logged-in base parameters; the session id is the only
     * caller-specific value sent.
     */
    public HttpRequest getFamilyListRequest() {
        return getBaseLoginedRequest("homegroup/list/get");
    }

    public RequestContext<FamilyMemberListResult> getFamilyMemberListReqContext(String homegroupId) {
        return new RequestContext(getFamilyMemberListRequest(homegroupId), new JsonResolver(FamilyMemberListResult.class), HTTP_METHOD);
    }

    public HttpRequest getFamilyMemberListRequest(String homegroupId) {
        HttpRequest request = getBaseLoginedRequest("homegroup/member/get");
        request.addRequestParam("homegroupId", homegroupId);
        return request;
    }

    /**
     * No context method in this class wraps this request, so a caller has to build the
     * RequestContext itself; that construction also signs it.
     */
    public HttpRequest getFamilyRoleListRequest(String homegroupId) {
        HttpRequest request = getBaseLoginedRequest("homegroup/role/get");
        request.addRequestParam("homegroupId", homegroupId);
        return request;
    }

    public RequestContext<Void> getInviteFamilyMemberReqContext(String homegroupId, String loginAccount) {
        return new RequestContext(getInviteFamilyMemberRequest(homegroupId, loginAccount), new JsonResolver(Void.class), HTTP_METHOD);
    }

    public HttpRequest getInviteFamilyMemberRequest(String homegroupId, String loginAccount) {
        // Pairs, by path, with homegroup/member/add/response, which getResponseFamilyInviteRequest
        // builds.
        HttpRequest request = getBaseLoginedRequest("homegroup/member/add/send");
        request.addRequestParam("homegroupId", homegroupId);
        request.addRequestParam("loginAccount", loginAccount);
        return request;
    }

    public RequestContext<Void> getJoinFamilyReqContext(String homegroupId) {
        return new RequestContext(getJoinFamilyRequest(homegroupId), new JsonResolver(Void.class), HTTP_METHOD);
    }

    /**
     * Pairs, by path, with homegroup/member/join/response, which getResponseJoinFamilyRequest
     * builds and which names the asking user by userId.
     */
    public HttpRequest getJoinFamilyRequest(String homegroupId) {
        HttpRequest request = getBaseLoginedRequest("homegroup/member/join/send");
        request.addRequestParam("homegroupId", homegroupId);
        return request;
    }

    public RequestContext<Void> getModifyFamilyNickNameReqContext(String homegroupId, String homegroupNickName) {
        return new RequestContext(getModifyFamilyNickNameRequest(homegroupId, homegroupNickName), new JsonResolver(Void.class), HTTP_METHOD);
    }

    public HttpRequest getModifyFamilyNickNameRequest(String homegroupId, String homegroupNickName) {
        // Sets homegroupNickName, which is sent separately from the name field that
        // getModifyFamilyRequest changes.
        HttpRequest request = getBaseLoginedRequest("homegroup/nickname/modify");
        request.addRequestParam("homegroupId", homegroupId);
        request.addRequestParam("homegroupNickName", homegroupNickName);
        return request;
    }

    public RequestContext<Void> getModifyFamilyReqContext(String homegroupId, String name, String des) {
        return new RequestContext(getModifyFamilyRequest(homegroupId, name, des), new JsonResolver(Void.class), HTTP_METHOD);
    }

    /**
     * Unlike add, this always sends name, even when it is empty; only des is optional.
     */
    public HttpRequest getModifyFamilyRequest(String homegroupId, String name, String des) {
        HttpRequest request = getBaseLoginedRequest("homegroup/info/modify");
        request.addRequestParam("homegroupId", homegroupId);
        request.addRequestParam("name", name);
        if (!TextUtils.isEmpty(des)) {
            request.addRequestParam("des", des);
        }
        return request;
    }

    public RequestContext<Void> getQuitFamilyReqContext(String homegroupId) {
        return new RequestContext(getQuitFamilyRequest(homegroupId), new JsonResolver(Void.class), HTTP_METHOD);
    }

    public HttpRequest getQuitFamilyRequest(String homegroupId) {
        // Sends no userId, unlike member delete, so the only user-specific value is the session
        // id.
        HttpRequest request = getBaseLoginedRequest("homegroup/member/quit");
        request.addRequestParam("homegroupId", homegroupId);
        return request;
    }

    /**
     * Sends accept as 1 or 0. Its context method is getResponseFamilyMemberInviteReqContext, whose
     * name does not mirror this one.
     */
    public HttpRequest getResponseFamilyInviteRequest(String homegroupId, boolean isAccept) {
        HttpRequest request = getBaseLoginedRequest("homegroup/member/add/response");
        request.addRequestParam("homegroupId", homegroupId);
        request.addRequestParam("accept", isAccept ? ACCEPT_TRUE : ACCEPT_FALSE);
        return request;
    }

    public RequestContext<Void> getResponseFamilyMemberInviteReqContext(String homegroupId, boolean isAccept) {
        return new RequestContext(getResponseFamilyInviteRequest(homegroupId, isAccept), new JsonResolver(Void.class), HTTP_METHOD);
    }

    public RequestContext<Void> getResponseJoinFamilyReqContext(String homegroupId, String userId, boolean isAccept) {
        return new RequestContext(getResponseJoinFamilyRequest(homegroupId, userId, isAccept), new JsonResolver(Void.class), HTTP_METHOD);
    }

    /**
     * Answers a join request for one user, so the group id, user id and accept flag all go into
     * the sign.
     */
    public HttpRequest getResponseJoinFamilyRequest(String homegroupId, String userId, boolean isAccept) {
        HttpRequest request = getBaseLoginedRequest("homegroup/member/join/response");
        request.addRequestParam("homegroupId", homegroupId);
        request.addRequestParam("userId", userId);
        request.addRequestParam("accept", isAccept ? ACCEPT_TRUE : ACCEPT_FALSE);
        return request;
    }

    /**
     * The three searches all parse into SearchFamilyResult. They differ only in path and in the
     * key that carries param: homegroupId, homegroupName or homegroupNumber.
     */
    public RequestContext<SearchFamilyResult> getSearchFamilyByIDReqContext(String param) {
        return new RequestContext(getSearchFamilyByIDRequest(param), new JsonResolver(SearchFamilyResult.class), HTTP_METHOD);
    }

    public HttpRequest getSearchFamilyByIDRequest(String param) {
        HttpRequest request = getBaseLoginedRequest("homegroup/id/search");
        request.addRequestParam("homegroupId", param);
        return request;
    }

    public RequestContext<SearchFamilyResult> getSearchFamilyByNameReqContext(String param) {
        return new RequestContext(getSearchFamilyByNameRequest(param), new JsonResolver(SearchFamilyResult.class), HTTP_METHOD);
    }

    public HttpRequest getSearchFamilyByNameRequest(String param) {
        HttpRequest request = getBaseLoginedRequest("homegroup/name/search");
        request.addRequestParam("homegroupName", param);
        return request;
    }

    public RequestContext<SearchFamilyResult> getSearchFamilyByNumberReqContext(String param) {
        return new RequestContext(getSearchFamilyByNumberRequest(param), new JsonResolver(SearchFamilyResult.class), HTTP_METHOD);
    }

    public HttpRequest getSearchFamilyByNumberRequest(String param) {
        HttpRequest request = getBaseLoginedRequest("homegroup/number/search");
        request.addRequestParam("homegroupNumber", param);
        return request;
    }

    public RequestContext<Void> getSetDefaultFamilyReqContext(String homegroupId) {
        return new RequestContext(getSetDefaultFamilyRequest(homegroupId), new JsonResolver(Void.class), HTTP_METHOD);
    }

    /**
     * Sends only the group id beyond the logged-in base parameters.
     */
    public HttpRequest getSetDefaultFamilyRequest(String homegroupId) {
        HttpRequest request = getBaseLoginedRequest("homegroup/default/set");
        request.addRequestParam("homegroupId", homegroupId);
        return request;
    }
}
