package com.welbevo.smart.account;

import android.content.ContentValues;

import com.welbevo.smart.App;
import com.welbevo.smart.base.BaseHttpRequester;
import com.welbevo.smart.bean.common.BaseResponseBean;
import com.welbevo.smart.bean.common.MemberInfo;
import com.welbevo.smart.bean.common.ResponseBean;
import com.welbevo.smart.bean.common.UserBean;
import com.welbevo.smart.db.ObjectDao;
import com.welbevo.smart.http.BasicNameValuePair;
import com.welbevo.smart.http.NameValuePair2;
import com.welbevo.smart.utils.BeanUtils;
import com.welbevo.smart.utils.ConvertUtils;
import com.welbevo.smart.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class MemberRequest extends BaseHttpRequester {
    private MemberListener listener;
    private String nickName;
    private MemberInfo member;
    public MemberRequest(MemberListener listener) {
        super(1);
        this.listener = listener;
    }
    /**
     * member is kept because the /user/info success handler copies its fields into the cached
     * user. A second call before the response replaces it. Family members are sent with an "info."
     * prefix.
     */
    public void updateMember(MemberInfo member,boolean isfamily){
        this.member = member;
        List<NameValuePair2> headerParams = new ArrayList<NameValuePair2>();
        headerParams.add(new BasicNameValuePair("authorization", App.authToken));
        if (isfamily) {
            List<NameValuePair2> params = BeanUtils.toPrefixedNameValuePairs(member, "info.");
            httpClient.postFormType("/family/member", params, headerParams, false,0);
        } else {
            List<NameValuePair2> params = BeanUtils.toNameValuePairs(member);
            httpClient.postFormType("/user/info", params, headerParams, false,0);
        }
    }
    public void updateNickname(String nickName) {
        // Kept so the success handler can store the name that was sent. The response does not
        // return it.
        this.nickName = nickName;
        List<NameValuePair2> params = new ArrayList<NameValuePair2>();
        params.add(new BasicNameValuePair("value", nickName));
        httpClient.postForm("/user/nickName",params, null, false);
    }
    @Override
    public void onJsonSuccess(String json, String url, String methodType) {
        if ("/user/nickName".equals(url)) {
            BaseResponseBean res = ConvertUtils.fromJsonWithDate(json,BaseResponseBean.class);
            ContentValues values = new ContentValues();
            values.put("nickName", nickName);
            // The name is written to the in-memory user and to the database row with id 1.
            // getUserInfo must be non-null.
            App.getInstance().getUserInfo().nickName = nickName;
            ObjectDao.getInstance().updateByIdClass(1l, values, UserBean.UserInfo.class);
            listener.onUpdateSuccess(res);
        } else {
            if ("/family/member".equals(url)) {
                MemberInfo.MemberRes res = ConvertUtils.fromJsonWithDate(json, MemberInfo.MemberRes.class);
                // A response with no info is reported as an error with an empty message.
                if (res.info != null) {
                    ObjectDao.getInstance().upsertWithRecordTime(res.info);
                    listener.onHealthResult(res);
                } else {
                    listener.onUpdateError("");
                }
            } else {
                BaseResponseBean res = ConvertUtils.fromJsonWithDate(json,BaseResponseBean.class);
                // The cached user is updated from the member that was sent, not from the response.
                // The response's resultCode is not examined before this copy.
                UserBean.UserInfo info = App.getInstance().getUserInfo();
                info.weight = member.weight;
                info.birthYear = member.birthYear;
                info.birthMonth = member.birthMonth;
                info.nickName = member.nickName;
                info.height = member.height;
                info.sex = member.sex;
                info.id = 1L;
                ObjectDao.getInstance().upsertWithRecordTime(info);
                listener.onUpdateSuccess(res);
            }
        }
    }
    @Override
    public void onBeanSuccess(BaseResponseBean baseResponse, String url, String methodType) {
        Logger.logWithDefaultTag(url+baseResponse);
    }
    @Override
    public void onJsonError(String json, String url, String methodType) {
        Logger.logWithDefaultTag(url+json);
        listener.onUpdateError(json);
    }
    public interface MemberListener {
        void onUpdateSuccess(BaseResponseBean res);

        void onHealthResult(BaseResponseBean res);

        void onUpdateError(String error);
    }
}
