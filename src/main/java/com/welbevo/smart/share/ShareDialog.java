/*
 * Shows a slide-up panel of share targets and shares content taken from its Intent extras through
 * ShareSDK. initViews reads an image source (file path, URL or bitmap), an optional page URL with
 * title and description, and flags that hide some buttons. A tap builds ShareParams for that
 * platform and calls share. The SDK callbacks post a result code to resultHandler, which sets the
 * activity result, shows a toast and finishes. Cancel, save and back slide the panel out and
 * finish when the animation ends.
 */
package com.welbevo.smart.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.welbevo.smart.R;
import com.welbevo.smart.utils.StringUtils;

import java.util.HashMap;

public class ShareDialog extends Activity implements View.OnClickListener,
		PlatformActionListener {

	private LinearLayout panel;
	private View dividerLine;
	private ImageView qqButton;
	private ImageView weiboButton;
	private ImageView weixinButton;
	private ImageView pyqButton;
	private ImageView gcButton;
	private TextView saveButton;
	private TextView cancelButton;

	private Animation enterAnimation;
	private Animation exitAnimation;

	private String title = "";
	private String descript = "";
	private String imagePath;
	private String imageUrl;
	private String url = "";

	private Bitmap thumbBitmap;

	/**
	 * -1 means no image, 0 a file path, 1 an image URL, 2 an in-memory bitmap. shareTo picks the
	 * matching setter from this value.
	 */
	private int imageSource = -1;
	private boolean urlMode = false;
	/**
	 * Set by the exit animation's end listener. The next exitWithAnimation call sees it, clears it
	 * and returns false without animating.
	 */
	private boolean animationDone;

	private void setClickListeners() {
		qqButton.setOnClickListener(this);
		weiboButton.setOnClickListener(this);
		weixinButton.setOnClickListener(this);
		pyqButton.setOnClickListener(this);
		gcButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		initViews();
		setClickListeners();
	}

	private void initViews() {

		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		initAnimations();
		panel = (LinearLayout) findViewById(R.id.ll_panel);
		qqButton = (ImageView) findViewById(R.id.img_share_qq);
		weiboButton = (ImageView) findViewById(R.id.img_share_weibo);
		weixinButton = (ImageView) findViewById(R.id.img_share_weixin);
		pyqButton = (ImageView) findViewById(R.id.img_share_pyq);
		gcButton = (ImageView) findViewById(R.id.img_share_gc);
		saveButton = (TextView) findViewById(R.id.tv_save);
		cancelButton = (TextView) findViewById(R.id.tv_cancel);
		dividerLine = findViewById(R.id.view_line);

		descript = getIntent().getStringExtra("descript");
		// 根据图片地址获取图片，判断是图片还是url
		imagePath = getIntent().getStringExtra("imagePath");
		// Sources are tried in order, path then URL then "thumb" bitmap, and the first present one
		// wins. When a path is given, imageUrl is never read.
		if (StringUtils.isNotEmpty(imagePath)) {
			imageSource = 0;
		} else {
			imageUrl = getIntent().getStringExtra("imageUrl");
			if (StringUtils.isNotEmpty(imageUrl)) {
				imageSource = 1;
			} else {
				thumbBitmap = getIntent().getParcelableExtra("thumb");
				if (thumbBitmap != null) {
					imageSource = 2;
				}
			}
		}
		// The title is read only for link shares. A missing or empty title becomes "".
		url = getIntent().getStringExtra("url");
		if (StringUtils.isNotEmpty(url)) {
			urlMode = true;
			title = getIntent().getStringExtra("title");
			if (StringUtils.isEmpty(title)) {
				title = "";
			}
		}
		boolean hideWeibo = getIntent().getBooleanExtra("hideWeibo", false);
		boolean hidePyq = getIntent().getBooleanExtra("hidePyq", false);
		// The Weibo and Moments rows show unless their extras are true. The gc row and the save
		// button stay hidden unless their extras are passed as false.
		boolean hideGc = getIntent().getBooleanExtra("hideGc", true);
		boolean hideSaveBtn = getIntent().getBooleanExtra("hideSaveBtn", true);
		if (hideWeibo) {
			((LinearLayout) findViewById(R.id.share_weibo))
					.setVisibility(View.GONE);
		}
		if (hidePyq) {
			((LinearLayout) findViewById(R.id.share_pyq))
					.setVisibility(View.GONE);
		}
		if (hideGc) {
			((LinearLayout) findViewById(R.id.share_gc))
					.setVisibility(View.GONE);
		}
		if (hideSaveBtn) {
			dividerLine.setVisibility(View.GONE);
			saveButton.setVisibility(View.GONE);
		}
		// The enter animation moves the panel up from one panel height below its place over 300
		// ms.
		panel.setAnimation(enterAnimation);
	}

	private void initAnimations() {
		// 从自身下方一个自身高度的位置移回自身位置
		enterAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
				0.0f);
		// 设置动画的持续时间
		enterAnimation.setDuration(300);

		// 从自身位置移到自身的下面一个自身高度的位置
		exitAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				1.0f);
		// 设置动画的持续时间
		exitAnimation.setDuration(300);
	}

	/**
	 * Hides the panel at once with no animation before control passes to the share SDK.
	 */
	private void hidePanel() {
		panel.clearAnimation();
		panel.setVisibility(View.GONE);
	}

	/**
	 * Returns true when the slide-out was started; finish() then runs in onAnimationEnd.
	 */
	private boolean exitWithAnimation() {
		if (animationDone) {
			animationDone = false;
			return false;
		}
		exitAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animationDone = true;
				finish();
			}
		});
		panel.clearAnimation();
		panel.setAnimation(exitAnimation);
		panel.setVisibility(View.GONE);
		return true;
	}

	private void shareTo(String name) {
		hidePanel();
		ShareSDK.initSDK(this);
		Platform.ShareParams params = new Platform.ShareParams();
		// WeChat targets first check for an installed client. Without one, code 4 finishes with a
		// toast and no share is attempted.
		if (name.equals(Wechat.NAME) || name.equals(WechatMoments.NAME)) {
			if (!isWechatAvailable()) {
				resultHandler.sendEmptyMessage(4);
				return;
			} else {
				if (urlMode)
					params.setShareType(Platform.SHARE_WEBPAGE);
				else
					params.setShareType(Platform.SHARE_IMAGE);
			}
		}
		// imageSource -1 matches no case, so no image is attached.
		switch (imageSource) {
		case 0:
			params.setImagePath(imagePath);
			break;
		case 1:
			params.setImageUrl(imageUrl);
			break;
		case 2:
			params.setImageData(thumbBitmap);
			break;
		}
		// Each platform gets the link in a different place: WeChat uses setUrl, Weibo gets the
		// description, a space and the URL as its text, and other platforms use setTitleUrl.
		if (urlMode) {
			params.setTitle(title);
			params.setText(descript);
			if (name.equals(Wechat.NAME) || name.equals(WechatMoments.NAME)) {
				params.setUrl(url);
			} else {
				if (name.equals(SinaWeibo.NAME)) {
					params.setText(descript + " " + url);
				} else
					params.setTitleUrl(url);
			}
		}
		Platform platform = ShareSDK.getPlatform(name);
		platform.setPlatformActionListener(this);
		platform.share(params);
	}

	@Override
	public void onComplete(Platform platform, int i,
			HashMap<String, Object> hashMap) {

		// Results go through resultHandler, so the toast and finish() run on the thread that
		// created the activity, whatever thread the SDK calls back on.
		resultHandler.sendEmptyMessage(1);
	}

	private boolean isWechatAvailable() {
		Platform wp = ShareSDK.getPlatform(Wechat.NAME);
		if (wp != null) {
			return wp.isClientValid();
		}
		return false;
	}

	@Override
	public void onError(Platform platform, int i, Throwable throwable) {
		// Throwable.toString() equals the bare class name only when the throwable has no message.
		// Only that case maps to code 4, and every other error maps to failure code 2.
		if (throwable.toString().equals(
				"cn.sharesdk.wechat.utils.WechatClientNotExistException")) {
			resultHandler.sendEmptyMessage(4);
		} else
			resultHandler.sendEmptyMessage(2);
	}

	@Override
	public void onCancel(Platform platform, int i) {

		resultHandler.sendEmptyMessage(3);
	}

	/**
	 * Every message, including unknown codes, ends with finish(). Codes 2 to 5 all set
	 * RESULT_CANCELED, and only 1 sets RESULT_OK.
	 */
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				setResult(RESULT_OK);
				showToast("分享成功");

				break;
			case 2:
				setResult(RESULT_CANCELED);
				showToast("分享失败");

				break;
			case 3:
				setResult(RESULT_CANCELED);
				showToast("分享取消");
				break;
			case 4:
				setResult(RESULT_CANCELED);
				showToast("微信未安装");

				break;

			case 5:
				setResult(RESULT_CANCELED);
				break;
			default:
				break;
			}
			finish();
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_share_qq:
			shareTo(QQ.NAME);
			break;
		case R.id.img_share_weibo:
			shareTo(SinaWeibo.NAME);
			break;
		case R.id.img_share_weixin:
			shareTo(Wechat.NAME);
			break;
		case R.id.img_share_pyq:
			shareTo(WechatMoments.NAME);
			break;
		case R.id.img_share_gc:
			break;
		case R.id.tv_cancel:
			exitWithAnimation();
			break;
		case R.id.tv_save:
			showToast("保存照片成功");
			exitWithAnimation();
			break;
		default:
			break;
		}
	}

	private void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onBackPressed() {
		// Back runs the slide-out instead of closing at once. The activity finishes when the
		// animation ends.
		exitWithAnimation();
	}

	/**
	 * Decodes in two passes: bounds only, then pixels with a sampling factor. Example: a 4000x3000
	 * file with w=1000 is wider than tall and wider than w, so inSampleSize is 4000/1000 = 4. A
	 * square image matches neither branch and keeps 1.
	 */
	private Bitmap decodeSampledBitmap(String pathName, float h, float w) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// 只获取图片尺寸，不加载到内存
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, options);
		// 按采样率解码实际图片
		options.inJustDecodeBounds = false;
		int inSampleSize = 1;
		int outWidth = options.outWidth;
		int outHeigh = options.outHeight;
		if (outWidth > outHeigh && outWidth > w) {
			inSampleSize = (int) (options.outWidth / w);
		} else if (outWidth < outHeigh && outHeigh > h) {
			inSampleSize = (int) (options.outHeight / h);
		}
		// Keeps the factor at least 1, the smallest value used for the decode.
		if (inSampleSize <= 0)
			inSampleSize = 1;
		options.inSampleSize = inSampleSize;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inPurgeable = true;
		options.inInputShareable = true;
		Bitmap bit = BitmapFactory.decodeFile(pathName, options);
		return bit;
	}
}
