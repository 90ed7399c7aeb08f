/*
 * Creates or updates family members and the user's own profile, deletes members and loads the
 * member list, with results going to MemberCallback. All requests go through the inherited
 * httpClient. uploadMember and uploadUserInfo send the bean's fields as parameters, plus a head
 * image file when one exists. onJsonSuccess picks the callback first by the /user/info path and
 * then by HTTP method name, so replies to the several /family/member requests are told apart only
 * by method.
 */
package com.welbevo.smart.base.toothbrush;

import com.welbevo.smart.bean.common.BaseResponseBean;
import com.welbevo.smart.bean.common.MemberInfo;
import com.welbevo.smart.bean.common.UserBean;
import com.welbevo.smart.base.BaseHttpRequester;
import com.welbevo.smart.http.NameValuePair;
import com.welbevo.smart.utils.BeanUtils;
import com.welbevo.smart.utils.ConvertUtils;
import com.welbevo.smart.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FamilyMemberController extends BaseHttpRequester {
    private MemberCallback callback;

    public FamilyMemberController(MemberCallback callback) {
        super(1);
        this.callback = callback;
    }

    public void uploadMember(MemberInfo memberInfo, File headFile) {
        // The image is attached under the part name headFile only when the file exists; otherwise
        // an empty map is passed.
        Map<String, File> files = new HashMap<>();
        if (headFile != null && headFile.exists()) {
            files.put("headFile", headFile);
        }
        // Member fields are prefixed with "info.", while uploadUserInfo sends names without a
        // prefix through BeanUtils.toParams.
        List<NameValuePair> params = BeanUtils.toPrefixedParams(memberInfo, "info.");
        httpClient.upload("/family/member", params, null, files, false);
    }

    public void uploadUserInfo(UserBean.UserInfo userInfo, File headFile) {
        Map<String, File> files = new HashMap<>();
        if (headFile != null && headFile.exists()) {
            files.put("headFile", headFile);
        }
        List<NameValuePair> params = BeanUtils.toParams(userInfo);
        httpClient.upload("/user/info", params, null, files, false);
    }

    public void deleteMember(String id) {
        // The id is appended as given; a successful delete reaches onDeleteResult with an empty
        // string, not the server body.
        httpClient.delete("/family/member/" + id, null,null,false);
    }

    /**
     * Loads the members: post with a parameter list sends a GET to the member path.
     */
    public void loadMembers() {
        List<NameValuePair> params = new ArrayList<>();
        httpClient.post("/family/member", params,null,false);
    }

    public interface MemberCallback {
        void onResult(BaseResponseBean result);

        void onMembersLoaded(List<MemberInfo> memberInfos);

        void onError(String error);

        void onDeleteResult(String result);
    }

    @Override
    public void onBeanSuccess(BaseResponseBean bean, String url, String method) {

    }

    @Override
    public void onJsonSuccess(String body, String url, String method) {
        // The profile path is checked before the method, so a profile reply never reaches the
        // member branches.
        if ("/user/info".equals(url)) {
            BaseResponseBean response = ConvertUtils.fromJsonWithDate(body, BaseResponseBean.class);
            callback.onResult(response);
        } else if ("get".equalsIgnoreCase(method)) {
            // Only the members list of the parsed MemberRes is passed on.
            MemberInfo.MemberRes res = ConvertUtils.fromJsonWithDate(body, MemberInfo.MemberRes.class);
            callback.onMembersLoaded(res.members);
        } else if ("put".equalsIgnoreCase(method)) {
            BaseResponseBean response = ConvertUtils.fromJsonWithDate(body, BaseResponseBean.class);
            callback.onResult(response);
        } else if ("delete".equalsIgnoreCase(method)) {
            callback.onDeleteResult("");
        } else {
            // Replies with any other method, such as an upload, pass the whole MemberRes to
            // onResult, which accepts it because it is a BaseResponseBean subtype.
            MemberInfo.MemberRes res = ConvertUtils.fromJsonWithDate(body, MemberInfo.MemberRes.class);
            callback.onResult(res);
        }
    }

    @Override
    public void onJsonError(String json, String url, String method) {
        Logger.logVerbose(url,json);
        if(callback!=null)
            callback.onError(json);
    }
}
