/*
 * Saves one toothbrush record with a PUT to either the family endpoint or the personal endpoint,
 * and reports the outcome through BrushSaveCallback. The record's fields are turned into
 * parameters by BeanUtils.toPrefixedParams with the prefix "record.". Replies are parsed into
 * BaseResponseIdBean, and errors reach onSaveFailed with no detail.
 */
package com.welbevo.smart.base.toothbrush;

import com.welbevo.smart.bean.common.BaseResponseBean;
import com.welbevo.smart.bean.common.BaseResponseIdBean;
import com.welbevo.smart.bean.toothbrush.BrushRecordBean;
import com.welbevo.smart.base.BaseHttpRequester;
import com.welbevo.smart.utils.BeanUtils;
import com.welbevo.smart.utils.ConvertUtils;

public class BrushRecordSaveController extends BaseHttpRequester {
    private BrushSaveCallback callback;

    public BrushRecordSaveController(BrushSaveCallback callback) {
        this.callback = callback;
    }

    /**
     * 保存刷牙数据
     *
     * @param isFamily true 家庭，false 个人
     */
    public void saveRecord(BrushRecordBean record, boolean isFamily) {
        if (isFamily) {
            httpClient.put("/family/sportrecord/general", BeanUtils.toPrefixedParams(record, "record."),null,false);
        } else {
            httpClient.put("/sportrecord/general", BeanUtils.toPrefixedParams(record, "record."),null,false);
        }
    }

    @Override
    public void onBeanSuccess(BaseResponseBean bean, String url, String method) {

    }

    @Override
    public void onJsonSuccess(String body, String url, String method) {
        // On the personal path, a reply reported with method get is ignored; only other methods
        // reach onSaveSuccess.
        if ("/sportrecord/general".equals(url)) {
            if (!method.equalsIgnoreCase("get")) {
                if (callback!=null) {
                    BaseResponseIdBean response = ConvertUtils.fromJsonWithDate(body, BaseResponseIdBean.class);
                    callback.onSaveSuccess(response);
                }
            }
        } else {
            // Any other path, including the family save path, is parsed the same way.
            BaseResponseIdBean response = ConvertUtils.fromJsonWithDate(body, BaseResponseIdBean.class);
            callback.onSaveSuccess(response);
        }
    }

    @Override
    public void onJsonError(String json, String url, String method) {
        if(callback!=null)
            callback.onSaveFailed();
    }

    public interface BrushSaveCallback {
        void onSaveSuccess(BaseResponseIdBean response);

        void onSaveFailed();
    }
}
