package com.welbevo.smart.presenter2;

import android.content.Context;

import com.welbevo.smart.App;
import com.welbevo.smart.R;
import com.welbevo.smart.bean.common.BaseResponseBean;
import com.welbevo.smart.bean.common.MemberInfo;
import com.welbevo.smart.bean.common.ResponseBean;
import com.welbevo.smart.bean.common.UserBean;
import com.welbevo.smart.bean.toothbrush.BrushAsq;
import com.welbevo.smart.constants.AppConstants.ApiEndpoints;
import com.welbevo.smart.constants.AppConstants.StoragePaths;
import com.welbevo.smart.db.ObjectDao;
import com.welbevo.smart.account.MemberRequest;
import com.welbevo.smart.base.toothbrush.BrushAsqController;
import com.welbevo.smart.presenter.BasePresenter;
import com.welbevo.smart.utils.CommonUtils;
import com.welbevo.smart.utils.ConvertUtils;
import com.welbevo.smart.utils.DateTimeUtils;
import com.welbevo.smart.utils.UploadUtil;
import com.welbevo.smart.views.common.AvatarView;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;

/**
 * MemberPresenter class
 */

public class MemberPresenter extends BasePresenter implements MemberRequest.MemberListener, BrushAsqController.BrushAsqCallback{

  public static  final  String diaryPicPath = StoragePaths.LOGO_PATH + "diary.png";
  public static String tmpPicPath = StoragePaths.LOGO_PATH + "tmp.png";
  private AvatarView view;

  private MemberRequest memberModel;

  private BrushAsqController brushModel;
  private BrushAsq brush;

  public MemberPresenter(AvatarView view) {
    this.view = view;
    attach((Context) view);
    memberModel = new MemberRequest(this);
    brushModel = new BrushAsqController(this);
  }

  public void saveMember(int  day, int month, int year, int height, String sex) {
    saveMemberInfo(day, month, year, height, sex, false, null, null);
  }

  /*update the member info*/
  public void saveMemberInfo(int  day, int month, int year, int height, String sex, boolean save, String id, String nickname) {
    if(save) {
      view.showProgressDialog();
    }
    MemberInfo info;
    boolean forMember = false;
    if(CommonUtils.isNotBlank(id)) {
      info = new MemberInfo();
      // Long.valueOf throws NumberFormatException on a non-numeric id.
      info.setId(Long.valueOf(id));
      info.userId = App.getInstance().getUserInfo().userId;
      info.headUrl = ObjectDao.getInstance().findByColumn("id", id, MemberInfo.class).headUrl;
      forMember = true;
    } else {
      info = App.getInstance().getUserInfo();
      Calendar calendar = Calendar.getInstance();
      calendar.set(Calendar.YEAR, year);
      // Calendar months start at 0, so month here is 1 to 12; month 3 gives MARCH. The lenient
      // Calendar rolls 31 April over to 1 May.
      calendar.set(Calendar.MONTH, month - 1);
      calendar.set(Calendar.DAY_OF_MONTH, day);
      ((UserBean.UserInfo) info).birthday = DateTimeUtils.formatDate(calendar.getTime(), "yyyy-MM-dd");
    }
    if(CommonUtils.isNotBlank(nickname)) {
      info.nickName = nickname;
    }
    // Year, month and day are set on both paths; the own user also gets the birthday text.
    info.birthYear = year;
    info.birthMonth = month;
    info.birthDay = day;
    info.height = height;
    info.sex = sex;
    memberModel.updateMember(info, forMember);
  }

  /*save the brushAsq*/
  public BrushAsq saveBrushAsq(String asqKey, int asqValue, String id, boolean forMember, BrushAsq asq) {
    // Kept in a field so onUpdateSuccess can save it again; a null asq starts a new record.
    brush = asq;
    if (brush == null) {
      brush = new BrushAsq();
    }
    brush.asqKey = asqKey;
    brush.asqValue = String.valueOf(asqValue);
    if(forMember) {
      // memberId is set only for a member; otherwise it keeps whatever asq held.
      brush.memberId = Long.valueOf(id) ;
    }
    brush.userId = App.getInstance().getUserInfo().userId;
    brushModel.uploadAsq(brush);
    // Saved locally right after the upload call, without waiting for its result.
    ObjectDao.getInstance().upsertWithRecordTime(brush);
    return brush;
  }

  public void deleteMember(String nickName) {
    view.showProgressDialog();
    memberModel.updateNickname(nickName);
  }

  @Override
  public void attach(Context context) {
    super.attach(context);
  }

  /*callback of a successful member update*/
  @Override
  public void onUpdateSuccess(BaseResponseBean baseResponse) {
    view.closeProgressDialog();
    // Saves again the BrushAsq from the most recent saveBrushAsq call.
    ObjectDao.getInstance().upsertWithRecordTime(brush);
    view.onUpdateFinished();
  }

  @Override
  public void onHealthResult(BaseResponseBean res) {
    view.onUpdateFinished();
    view.closeProgressDialog();
  }

  @Override
  public void onAsqFailed() {
  }

  @Override
  public void onAsqLoaded(BrushAsq.BrushResponse brushResponse) {

  }

  @Override
  public void onAsqUserLoaded(BrushAsq.BrushResponse brushResponse) {

  }

  /*handle the update error callback*/
  @Override
  public void onUpdateError(String message) {
    // A blank message falls back to the generic server error text.
    view.showToast(CommonUtils.isBlank(message) ? context.getString(R.string.error_other_server) : message);
    view.closeProgressDialog();
  }

  public void uploadHead(final File file) {
    HashMap params = new HashMap<>();
    // The listener is set before the upload starts so no result arrives without one.
    UploadUtil.getInstance().setListener(new UploadUtil.UploadListener() {
      @Override
      public void onStart(int code) {}

      @Override
      public void onComplete(int code, String response) {
        BaseResponseBean bean = ConvertUtils.fromJsonWithDate(response, BaseResponseBean.class);
        if (bean != null && BaseResponseBean.ResultCode.SUCCESS.equals(bean.resultCode)) {
          view.onUploadSuccess(2, response);
        } else {
          // On failure the local file is deleted; on success it is kept.
          view.onUploadFail(3);
          file.delete();
        }
      }

      @Override
      public void onProgress(int progress) {
      }
    });
    UploadUtil.getInstance().uploadFileAsync(file, "headFile", ApiEndpoints.TEST_HOST + "/user/head", params);
    view.showProgressDialog();
  }

}
