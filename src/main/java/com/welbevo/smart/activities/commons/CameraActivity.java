/*
 * Drives a custom camera screen: a SurfaceView shows the live preview, the user takes a photo or
 * crops one from the gallery, and picks a watermark from a one-row grid. When the screen is
 * started with roadFlag, a route summary panel is also laid over the preview. The surface
 * callbacks open, configure and release the single camera field. The shutter runs autofocus, then
 * takePicture, then processPhotoBytes, which fills capturedBitmap for review. Confirming grabs the
 * screen area on a worker thread and reports through messageHandler on the main thread, which
 * shares the image; cameraFacing and flashOn are read whenever the camera is reopened or a shot is
 * taken.
 */
package com.welbevo.smart.activities.commons;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbevo.smart.R;
import com.welbevo.smart.SharedState;
import com.welbevo.smart.activities.BaseActivity;
import com.welbevo.smart.dialogs.dialoglistener.AbsDialogClickListener;
import com.welbevo.smart.dialogs.dialoglistener.DialogClickListener;
import com.welbevo.smart.share.ShareManager;
import com.welbevo.smart.utils.DateTimeUtils;
import com.welbevo.smart.utils.DensityUtil;
import com.welbevo.smart.utils.FileStorage;
import com.welbevo.smart.utils.ScreenCapture;
import com.welbevo.smart.widgets.DLTextView;
import com.welbevo.smart.widgets.TouchImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 拍照加水印
 *
 */
public class CameraActivity extends BaseActivity implements SurfaceHolder.Callback {


	private static final String TAG = "CameraActivity";

	private GridView shuiyinGrid;
	private ShuiyinAdapter shuiyinAdapter;

	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	/**
	 * The one open camera instance; reopenCamera, surfaceCreated and autoFocusAndTakePicture
	 * assign it, and surfaceDestroyed and onDestroy release it and set it back to null, so most
	 * uses first check for null or sit inside a try.
	 */
	private Camera camera;


	/**
	 * Passed to showCapturedPreview: camera_photo shows the cropped gallery file in mTmpFile,
	 * while camera_start or any other value shows capturedBitmap.
	 */
	private static final int camera_start = 0;
	private static final int camera_photo = 1;


	// 状态屏高度
	private int statusBarHeight;

	private boolean pending;

	private ImageView changeCameraButton;//摄像头切换
	private ImageView lightButton;//摄像头闪光灯
	private ImageView takePictureButton;//拍摄
	private TextView confirmText;//确认生成照片
	private ImageView chooseImageButton;//相册选择

	private ImageView logoView;
	/**
	 * Shows the chosen watermark over the preview; setFlag(-1) is applied just before the screen
	 * is captured and setFlag(0) afterwards, and its state is saved after each capture attempt and
	 * handed back in onResume.
	 */
	private TouchImageView watermarkView;


	private TextView watermarkTextOne;
	private TextView watermarkTextTwo;


	// 已保存图片地址
	private String savedImagePath = null;
	// 显示已保存的图片和按钮
	private ImageView savedPicView;
	// 已拍摄的图片
	private Bitmap capturedBitmap;

	private Button headerLeftButton;


	//TouchImageView状态
	private Parcelable saveInstanceState;
	private Dialog loadingDialog;

	/**
	 * Set from the intent in onCreate before super.onCreate runs; when true, initHeader adds the
	 * sport result panel, bindEvents fills it and composeWatermark draws it into the photo.
	 */
	private boolean roadFlag;
	/**
	 * 10000 marks a watermark that was never dragged: composeWatermark centres it while both
	 * coordinates still hold 10000, and TouchDragListener replaces them with the dragged view's
	 * left and top edges.
	 */
	private int watermarkX = 10000;
	private int watermarkY = 10000;

	private DLTextView distanceText;
	private DLTextView timeText;
	private DLTextView caloriesText;
	private TextView cityNameText;

	private ImageView routeImageView;

	private View sportResultView;

	private View bottomView;
	private RelativeLayout previewContainer;
	private View contentView;

	/**
	 * The activity starts on the back camera.
	 */
	private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;

	private Button cancelButton;

	private static final int PERMISSION_REQUEST_CODE = 201;


	//截取状态栏
	private Rect windowFrame = new Rect();

	private Bitmap tempBitmap = null;


	/**
	 * The visible frame's top gives the status bar height, later subtracted in TouchDragListener,
	 * and windowFrame's size is reused as the target in startPreviewWithBestSize. Permissions are
	 * requested on each creation.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().getDecorView().getWindowVisibleDisplayFrame(windowFrame);
		statusBarHeight = windowFrame.top;
		roadFlag = getIntent().getBooleanExtra("roadFlag", false);
		super.onCreate(savedInstanceState);
		requestCameraPermissions();
		MobclickAgent.onEvent(this, "xiangji");
	}

	//相册裁剪输出的临时文件
	private File mTmpFile = new File(FileStorage.getInstance().getExternalPath() +
			"/com.welbevo.smart/Image/Camera" + File.separator + DateTimeUtils.getCurrentTimeCompact() + ".png");


	@Override
	protected int getLayoutId() {
		return R.layout.camera_shuiyin;
	}

	/**
	 * Restores the watermark view to the state saved by messageHandler after the last capture;
	 * before any capture saveInstanceState is still null.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		watermarkView.onRestoreInstanceState(saveInstanceState);//水印加载状态
	}

	/**
	 * Builds the loading dialog once and reuses it on later calls; outside touches do not dismiss
	 * it, so it stays up until messageHandler calls closeMessageDialog.
	 */
	public void showLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = new Dialog(this, R.style.dialog);
			loadingDialog.setCanceledOnTouchOutside(false);
			View imageview = getLayoutInflater().inflate(R.layout.message_camera_dialog, null); // 加载
			loadingDialog.setContentView(imageview);
		}

		if (loadingDialog != null) {
			loadingDialog.show();
		}
	}

	@Override
	public void closeMessageDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	@Override
	protected void handleClick(View view) {
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void releaseResources() {
	}


	/**
	 * Dispatches on the clicked control's id; the shutter, cancel and confirm cases move the
	 * screen between live preview, photo review and saving.
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
			case R.id.txt_camera_comfirm: //生成并保存照片
				// 弹出正在生成对话框
				showLoadingDialog();
				// Disabling confirm stops a second tap from starting a second capture thread;
				// messageHandler enables it again on failure.
				confirmText.setEnabled(false);
				watermarkView.setFlag(-1);
				// The capture runs off the main thread and reports back only through
				// messageHandler, which is the only place views are touched: code 0 when a path
				// came back, code 1 when it was null.
				new Thread(new Runnable() {//线程拼接图片
					@Override
					public void run() {
						try {
							ScreenCapture screenView = new ScreenCapture(CameraActivity.this);
							// The captured area is the full preview width and runs from the top of
							// contentView to the bottom of the preview container; a container 1500
							// px high whose top is at 120 px gives a height of 1620 px.
							savedImagePath = screenView.captureArea(contentView, previewContainer.getWidth(), previewContainer.getHeight() + previewContainer.getTop());
							if (savedImagePath == null) {
								messageHandler.sendEmptyMessage(1);
							} else {
								messageHandler.sendEmptyMessage(0);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}).start();
				break;
			case R.id.btn_quxiao://取消拍摄
				// An enabled shutter means no photo is under review, so cancel leaves the screen;
				// otherwise it drops the reviewed photo, recycles its bitmap and returns to the
				// live preview.
				if (takePictureButton.isEnabled()) {
					this.finish();
				} else {
					savedPicView.setVisibility(View.INVISIBLE);
					confirmText.setVisibility(View.INVISIBLE);
					changeCameraButton.setVisibility(View.VISIBLE);
					lightButton.setVisibility(View.VISIBLE);
					takePictureButton.setEnabled(true);

					if (capturedBitmap != null && !capturedBitmap.isRecycled()) {
						capturedBitmap.recycle();
						capturedBitmap = null;
					}
				}
				break;
			case R.id.img_camera_change: // 摄像头切换
				if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
				} else {
					cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
				}
				reopenCamera();
				break;
			// flashOn only changes the icon here; the flash mode itself is written into the camera
			// parameters in autoFocusCallback just before each shot.
			case R.id.img_camera_light:  //闪光灯
				if (flashOn) {
					lightButton.setImageResource(R.drawable.light_close);
					flashOn = false;
				} else {
					lightButton.setImageResource(R.drawable.light_open);
					flashOn = true;
				}
				reopenCamera();
				break;
			case R.id.img_take_camera: //拍摄
				changeCameraButton.setVisibility(View.INVISIBLE);
				lightButton.setVisibility(View.INVISIBLE);
				autoFocusAndTakePicture();
				break;

			case R.id.img_choose_picture:  //相册
				// The crop output file must exist before its Uri is handed to the picker; a
				// failure to create it is only printed.
				if (!mTmpFile.exists()) {
					try {
						mTmpFile.getParentFile().mkdirs();
						mTmpFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// The crop is sized to the same area the confirm step captures, so a cropped image
				// fills that area.
				launchCropPicker(previewContainer.getWidth(), previewContainer.getHeight() + previewContainer.getTop(), Uri.fromFile(mTmpFile));
				break;
		}

	}

	/**
	 * Opens the first camera whose facing equals cameraFacing, releasing the current one first
	 * because the legacy Camera API lets only one client hold a device. If no camera matches, the
	 * current camera is left as it is; any exception is ignored.
	 */
	public void reopenCamera() {
		try {
			Camera.CameraInfo info = new Camera.CameraInfo();
			int cameraCount = Camera.getNumberOfCameras();
			for (int i = 0; i < cameraCount; i++) {
				Camera.getCameraInfo(i, info);
				if (info.facing == cameraFacing) {
					//拍摄中进行切换摄像头操作时需进行关闭操作
					if (camera != null) {
						camera.stopPreview();
						camera.release();
						camera = null;
					}
					camera = Camera.open(i);
					int displayOrientation = calculateDisplayOrientation(getScreenRotationDegrees(), findCameraIdByFacing());
					camera.setDisplayOrientation(displayOrientation);
					try {
						camera.setPreviewDisplay(surfaceHolder);
					} catch (IOException e) {
						e.printStackTrace();
					}
					camera.startPreview();
					break;
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Created as a field while the activity is built on the main thread, so worker threads post
	 * here and views are only changed on the main thread. Each message first closes the loading
	 * dialog; code 0 means the image was saved, 1 that capture failed, 2 that storage is missing.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			closeMessageDialog();

			switch (msg.what) {
				case 0:
					if (savedImagePath == null) {
						break;
					}
					// The watermark view's state is saved for the next onResume, and setFlag(0)
					// undoes the setFlag(-1) made before capture.
					saveInstanceState = watermarkView.onSaveInstanceState();
					watermarkView.setFlag(0);
					ShareManager.getInstance().shareUrlOrImage(CameraActivity.this, savedImagePath);
					break;
				case 1:
					saveInstanceState = watermarkView.onSaveInstanceState();//保持水印状态
					watermarkView.setFlag(0);
					confirmText.setEnabled(true);
					takePictureButton.setEnabled(true);
					showToast("生成照片失败");
					break;
				case 2:
					confirmText.setEnabled(true);
					showToast("找不到SD卡，无法生成照片");
					break;
			}
		}
	};

	/**
	 * Request codes onActivityResult branches on; launchCropPicker starts its picker with
	 * REQUEST_CROP.
	 */
	private static final int REQUEST_IMAGE_GET = 1;
	private static final int REQUEST_IMAGE_TAKE = 2;
	private static final int REQUEST_CROP = 5;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are acted on, apart from a cancelled REQUEST_IMAGE_TAKE, which
		// still resets the review controls.
		if (resultCode == RESULT_OK) {
			// 拍照
			if (requestCode == REQUEST_IMAGE_TAKE) {
				confirmText.setVisibility(View.GONE);
				takePictureButton.setEnabled(true);
				savedPicView.setVisibility(View.INVISIBLE);
				watermarkView.setImageResource(R.color.transparent);
			}
			// 选择相册
			else if (requestCode == REQUEST_IMAGE_GET) {
				// A null result returns early after re-enabling the chooser; otherwise the picked
				// Uri goes on to the crop picker.
				chooseImageButton.setEnabled(true);
				if (data == null) {
					return;
				}
				Uri uri = data.getData();
				launchCropPicker(previewContainer.getWidth(), previewContainer.getHeight() + previewContainer.getTop(), uri);
			} else if (requestCode == REQUEST_CROP) {
				// The cropped image was written to mTmpFile, so camera_photo makes
				// showCapturedPreview load that file rather than capturedBitmap.
				changeCameraButton.setVisibility(View.INVISIBLE);
				lightButton.setVisibility(View.INVISIBLE);
				showCapturedPreview(camera_photo);
			} else {
				showToast("请重新选择图片");
			}
		} else if (requestCode == REQUEST_IMAGE_TAKE) {//中止操作
			confirmText.setVisibility(View.GONE);
			takePictureButton.setEnabled(true);
			savedPicView.setVisibility(View.INVISIBLE);
			chooseImageButton.setEnabled(true);
		}

	}

	/**
	 * Turns JPEG bytes into capturedBitmap: one pass reads only the size, a second decodes
	 * downsampled, and the result is rotated by degree and cut to the preview container's aspect
	 * ratio before being shown for review. On null data or a failure a toast is shown.
	 */
	public void processPhotoBytes(byte[] data, boolean isLocalBitmap, int degree) {
		if (isLocalBitmap) {
			if (data == null) {
				showToast("选择照片失败，请重新选择");
				takePictureButton.setEnabled(true);
				return;
			}
		} else {
			if (data == null) {
				showToast("拍照失败，请重新拍照");
				takePictureButton.setEnabled(true);
				return;
			}
		}


		InputStream is;
		BitmapFactory.Options options32 = new BitmapFactory.Options();
		int width;
		int height;

		//获取图片尺寸
		try {
			is = new ByteArrayInputStream(data);
			options32.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, options32);
			width = options32.outWidth;
			height = options32.outHeight;
			is.close();
		} catch (Exception e) {
			showToast("拍照失败，请重新拍照");
			e.printStackTrace();
			takePictureButton.setEnabled(true);
			return;
		}
		//根据图片输出大小处理
		int containerWidth = previewContainer.getWidth();
		// The sample size is first chosen from the longer side against the matching container side
		// by integer division: a 1920 x 1080 image in a 1080 px wide container gives 1920 / 1080 =
		// 1.
		int containerHeight = previewContainer.getHeight();

		options32.inJustDecodeBounds = false;
		options32.inSampleSize = 1;


		if (width > height) {
			if (width > containerWidth) {
				options32.inSampleSize = width / containerWidth;
			}
		} else {

			if (height > containerHeight) {

				options32.inSampleSize = height / containerHeight;

			}
		}


		// From one million pixels up, the table below replaces that choice by pixel count; 4000 x
		// 3000 is 12,000,000 pixels and gets 16. The decoder rounds values that are not powers of
		// two down, so 12 or 14 act as 8.
		int pixNum = width * height;

		if (pixNum >= 12 * 1000 * 1000) {
			options32.inSampleSize = 16;
		}
		else if (pixNum >= 9 * 1000 * 1000) {
			options32.inSampleSize = 14;
		}
		else if (pixNum >= 6 * 1000 * 1000) {
			options32.inSampleSize = 12;
		}
		else if (pixNum >= 5 * 1000 * 1000) {
			options32.inSampleSize = 8;
		}
		else if (pixNum >= 4 * 1000 * 1000) {
			options32.inSampleSize = 6;
		}
		else if (pixNum >= 2 * 1000 * 1000) {
			options32.inSampleSize = 4;
		}
		else if (pixNum >= 1000 * 1000) {
			options32.inSampleSize = 2;
		}

		try {
			is = new ByteArrayInputStream(data);
			Bitmap rawBitmap = BitmapFactory.decodeStream(is, null, options32);
			is.close();

			int rawBitmapWidth = rawBitmap.getWidth();
			int rawBitmapHeight = rawBitmap.getHeight();

			// 按预览区域的宽高比截取
			if (degree != 0) {
				// The crop starts at the top-left and its width is the container's height/width
				// ratio times the image height, since the landscape sensor image is turned to
				// portrait. A 1080 x 1440 container and a 1024 x 768 decode give 1440/1080 x 768 =
				// 1024, so the whole image is kept and rotated to 768 x 1024.
				Matrix m = new Matrix();
				m.postRotate(degree);//旋转
				capturedBitmap = Bitmap.createBitmap(rawBitmap, 0, 0, Float.valueOf(((containerHeight + 0f) / containerWidth) * rawBitmapHeight).intValue(), rawBitmapHeight, m, true);
				if (!rawBitmap.isRecycled()) {
					rawBitmap.recycle();
				}
			} else {
				// Unrotated images keep the full width and cut the height to width x
				// containerHeight / containerWidth, starting from the top.
				capturedBitmap = Bitmap.createBitmap(rawBitmap, 0, 0, rawBitmapWidth, Float.valueOf(((containerHeight + 0f) / containerWidth) * rawBitmapWidth).intValue(), new Matrix(), true);
				if (!rawBitmap.isRecycled()) {
					rawBitmap.recycle();
				}
			}

			showCapturedPreview(camera_start); //仅显照片
		} catch (IOException e) {
			showToast("拍照失败，请重新拍照");
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			showToast("内存不足，暂不支持拍照！");
			takePictureButton.setEnabled(true);
		} catch (Exception e) {
			showToast("拍照失败，请重新拍照");
			takePictureButton.setEnabled(true);
		}
	}


	/**
	 * Rotates by 90 degrees, then scales without filtering, and recycles the input, so callers
	 * must only use the result; an 800 x 600 input with scales 0.5 and 0.5 comes back 300 x 400.
	 */
	public Bitmap rotateAndScaleBitmap(Bitmap bitmap, float scalex, float scaley) {
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();

		Matrix m = new Matrix();
		m.setRotate(90);// 旋转
		m.postScale(scalex, scaley);
		Bitmap photoBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, m, false);

		bitmap.recycle();

		return photoBitmap;
	}

	/**
	 * Maps the EXIF orientation tag to degrees; mirrored or transposed orientations, a missing tag
	 * and read errors all give 0.
	 */
	public int readExifRotation(String filename) {
		int iRotate = 0;
		try {
			ExifInterface ei = new ExifInterface(filename);
			int rotate = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (rotate) {
				case ExifInterface.ORIENTATION_NORMAL:
					iRotate = 0;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					iRotate = 270;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					iRotate = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_90:
					iRotate = 90;
					break;
				default:
					break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return iRotate;
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, then closes both the buffer and
	 * the caller's stream, so the stream cannot be reused afterwards.
	 */
	public static byte[] readAllBytes(InputStream inputStream) throws IOException {
		final int bufferSize = 1024;
		final byte[] buffer = new byte[bufferSize];
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while (true) {
			int readNbBytes = inputStream.read(buffer);
			if (readNbBytes == -1) {
				break;
			}
			outStream.write(buffer, 0, readNbBytes);
		}
		byte[] bytes = outStream.toByteArray();
		outStream.close();
		inputStream.close();
		return bytes;
	}

	@Override
	protected void loadData() {
	}

	/**
	 * 将图片保存为PNG文件，返回文件路径
	 */
	private String saveBitmapToFile(Bitmap bitmap) throws IOException {
		// Without mounted storage it posts code 2 so messageHandler warns the user, and returns an
		// empty string rather than null.
		if (!FileStorage.getInstance().isStorageMounted()) {
			messageHandler.sendEmptyMessage(2);
			return "";
		}
		String path = FileStorage.getInstance().getExternalPath() + "/com.welbevo.smart/Image/Camera";
		File dir = new File(path);
		String fileName = path + File.separator + DateTimeUtils.getCurrentTimeCompact() + ".png";
		File picture = new File(fileName);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Names come from the current time, so two saves within the same timestamp share a name
		// and the later one replaces the earlier.
		if (picture.exists()) {
			picture.delete();
		}
		if (!picture.exists()) {
			picture.createNewFile();
		}
		FileOutputStream fileOutputStream = new FileOutputStream(picture);
		// PNG is lossless, so the quality argument of 80 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 80, fileOutputStream);
		fileOutputStream.flush();
		fileOutputStream.close();
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		// Posts code 0 to messageHandler and returns the new file's path; the input bitmap has
		// already been recycled above.
		boolean saved = true;
		if (saved) {
			messageHandler.sendEmptyMessage(0);
			return fileName;
		}
		return null;
	}

	/**
	 * Only in route mode: loads the route image and fills the panel from the intent extras, with a
	 * unit suffix appended to the distance and the city text taken from SharedState.
	 */
	@Override
	public void bindEvents() {
		if (roadFlag) {//路线结果
			loadRouteImage();
			distanceText.setText(getIntent().getStringExtra("distance") + "公里");//公里
			timeText.setText(getIntent().getStringExtra("time"));
			caloriesText.setText(getIntent().getStringExtra("calories"));
			cityNameText.setText(SharedState.getInstance().imagePath);
		}
	}

	/**
	 * Looks up the controls, adds the route panel in route mode and sets up the watermark grid
	 * with category 1; the shared click listeners are attached later in setListeners.
	 */
	@Override
	public void initHeader() {
		changeCameraButton = (ImageView) findViewById(R.id.img_camera_change);
		lightButton = (ImageView) findViewById(R.id.img_camera_light);
		takePictureButton = (ImageView) findViewById(R.id.img_take_camera);
		confirmText = (TextView) findViewById(R.id.txt_camera_comfirm);

		chooseImageButton = (ImageView) findViewById(R.id.img_choose_picture);

		watermarkView = (TouchImageView) findViewById(R.id.btn_camera_shuiyin);

		savedPicView = (ImageView) findViewById(R.id.img_camera_savedpic);

		watermarkTextOne = (TextView) findViewById(R.id.shuiyin1);

		watermarkTextTwo = (TextView) findViewById(R.id.shuiyin2);

		headerLeftButton = (Button) findViewById(R.id.btn_header_left);
		headerLeftButton.setOnClickListener(new View.OnClickListener() {//头
			@Override
			public void onClick(View v) {
				CameraActivity.this.finish();
			}
		});
		logoView = (ImageView) findViewById(R.id.img_duorui_logo);
		cancelButton = (Button) findViewById(R.id.btn_quxiao);


		surfaceView = (SurfaceView) findViewById(R.id.sfv_camera);
		previewContainer = (RelativeLayout) findViewById(R.id.fra_camera);

		contentView = findViewById(R.id.frm_content);
		bottomView = findViewById(R.id.bottomv);
		// The panel is 80 dp tall and pinned to the bottom of the preview container, so it lies
		// inside the area the confirm step captures.
		if (roadFlag) {// 路线
			sportResultView = LayoutInflater.from(CameraActivity.this).inflate(R.layout.camera_sport_result, null);
			RelativeLayout.LayoutParams routeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(getBaseContext(), 80f));
			routeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			routeImageView = (ImageView) sportResultView.findViewById(R.id.img_xianlu);
			distanceText = (DLTextView) sportResultView.findViewById(R.id.text_distance);
			caloriesText = (DLTextView) sportResultView.findViewById(R.id.text_calories);
			cityNameText = (TextView) sportResultView.findViewById(R.id.city_name);
			timeText = (DLTextView) sportResultView.findViewById(R.id.text_time);
			sportResultView.setLayoutParams(routeParams);
			previewContainer.addView(sportResultView);
		}


		this.shuiyinGrid = (GridView) findViewById(R.id.grid_shuiyin);
		shuiyinAdapter = new ShuiyinAdapter(CameraActivity.this);
		this.shuiyinAdapter.setWatermarks(this.buildWatermarkList(1));
		this.shuiyinGrid.setAdapter(shuiyinAdapter);
		// One column per item and a width of 60 dp per item keep every watermark in a single row;
		// if dpToPx(60) gives 180 px, the 15 items of category 1 need 2700 px.
		this.shuiyinGrid.setNumColumns(this.shuiyinAdapter.getCount());//水印分类 长度总和
		ViewGroup.LayoutParams params = this.shuiyinGrid.getLayoutParams();
		params.width = DensityUtil.dpToPx(getBaseContext(), 60f) * this.shuiyinAdapter.getCount();
		this.shuiyinGrid.setLayoutParams(params);
		this.shuiyinGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Choosing an item shows the watermark view with that resource and moves the
				// highlight, then redraws the grid so old and new backgrounds update.
				watermarkView.setVisibility(View.VISIBLE);//水印开启
				watermarkView.setImageResource(shuiyinAdapter.getWatermarks().get(position));//获得资源
				shuiyinAdapter.setSelectedIndex(position);//位置定位
				shuiyinAdapter.notifyDataSetInvalidated();//刷新
			}
		});
		watermarkTextOne.setOnClickListener(new View.OnClickListener() {//分类一
			@Override
			public void onClick(View v) {
				// Switching category rebuilds the list, resizes the grid to the new count and
				// swaps the tab colours; the highlighted position is kept as it was.
				shuiyinAdapter.setWatermarks(buildWatermarkList(1));
				shuiyinGrid.setNumColumns(shuiyinAdapter.getCount());//水印长度总和
				ViewGroup.LayoutParams params = shuiyinGrid.getLayoutParams();
				params.width = DensityUtil.dpToPx(getBaseContext(), 60f)
						* shuiyinAdapter.getCount();
				shuiyinGrid.setLayoutParams(params);
				shuiyinAdapter.notifyDataSetChanged();
				watermarkTextOne.setTextColor(getResources().getColor(R.color.blue));
				watermarkTextTwo.setTextColor(getResources().getColor(R.color.white));
			}
		});
		watermarkTextTwo.setOnClickListener(new View.OnClickListener() {//分类二
			@Override
			public void onClick(View v) {
				shuiyinAdapter.setWatermarks(buildWatermarkList(2));
				shuiyinGrid.setNumColumns(shuiyinAdapter.getCount());
				ViewGroup.LayoutParams params = shuiyinGrid.getLayoutParams();
				params.width = DensityUtil.dpToPx(getBaseContext(), 60f)
						* shuiyinAdapter.getCount();
				shuiyinGrid.setLayoutParams(params);
				shuiyinAdapter.notifyDataSetChanged();
				watermarkTextOne.setTextColor(getResources().getColor(R.color.white));
				watermarkTextTwo.setTextColor(getResources().getColor(R.color.blue));
			}
		});
	}

	/**
	 * 水印构建
	 *
	 * @param type 水印分类
	 * @return 水印资源列表
	 */
	private List<Integer> buildWatermarkList(int type) {
		// Returns resource ids for a category: type 1 gives 15 entries and type 2 one, each list
		// starting with the transparent colour. Only types 1 and 2 are passed by the callers here.
		List<Integer> watermarkList = new ArrayList<>();
		int[] watermarks = null;
		if (type == 1) {
			watermarks = new int[]{
					R.color.transparent,
					R.drawable.camera_a1,
					R.drawable.camera_a2,
					R.drawable.camera_a3,
					R.drawable.camera_a4,
					R.drawable.camera_a7,
					R.drawable.camera_s4,
					R.drawable.camera_s5,
					R.drawable.camera_s6,
					R.drawable.camera_s7,
					R.drawable.camera_s8,
					R.drawable.camera_s9,
					R.drawable.camera_s10,
					R.drawable.camera_s11,
					R.drawable.camera_s12
			};
		} else if (type == 2) {
			watermarks = new int[]{
					R.color.transparent,
			};
		}
		int index = -1;
		for (int i = 0, length = watermarks.length; i <= length - 1; i++) {
			index = watermarks[i];
			watermarkList.add(index);
		}
		return watermarkList;
	}

	class ImageHolder {
		ImageView image;
	}

	/**
	 * Grid adapter over a list of resource ids, drawing the entry at selectedIndex with a
	 * highlight background; selectedIndex starts at 0, the transparent entry.
	 */
	class ShuiyinAdapter extends BaseAdapter {

		private List<Integer> watermarks = new ArrayList<Integer>();

		private Context context;

		public ShuiyinAdapter(Context context) {
			this.context = context;
		}

		public List<Integer> getWatermarks() {
			return watermarks;
		}

		/**
		 * Replaces the list reference without notifying; callers call notifyDataSetChanged after
		 * resizing the grid.
		 */
		public void setWatermarks(List<Integer> watermarks) {
			this.watermarks = watermarks;
		}

		@Override
		public int getCount() {
			return watermarks.size();
		}

		@Override
		public Object getItem(int location) {
			return watermarks.get(location);
		}

		@Override
		public long getItemId(int location) {
			return 0;
		}

		private int selectedIndex = 0;

		public void setSelectedIndex(int location) {
			selectedIndex = location;
		}

		@Override
		public View getView(int location, View view, ViewGroup group) {
			ImageHolder holder;
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.camera_shuiyin_item, null);
				holder = new ImageHolder();
				holder.image = (ImageView) view.findViewById(R.id.img_shuiyin_item);
				view.setTag(holder);
			} else {
				holder = (ImageHolder) view.getTag();
			}

			holder.image.setImageResource(watermarks.get(location));//水印获取
			if (location == selectedIndex) {
				holder.image.setBackgroundResource(R.drawable.camara_chosse);
			} else {
				holder.image.setBackgroundResource(R.drawable.camera_shuiyin_bg);
			}
			return view;
		}
	}


	/**
	 * Registers this activity for every control's clicks and for the preview surface's callbacks,
	 * which open, configure and release the camera.
	 */
	@Override
	protected void setListeners() {

		changeCameraButton.setOnClickListener(this);
		lightButton.setOnClickListener(this);
		takePictureButton.setOnClickListener(this);
		confirmText.setOnClickListener(this);
		chooseImageButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);

	}

	/**
	 * Runs after surfaceCreated and again on each size change, applying picture and preview
	 * settings and starting the preview.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
		//设置摄像头参数并开始预览
		startPreviewWithBestSize();
	}

	/**
	 * Opens the default camera and attaches it to the new surface; if opening fails a dialog
	 * explains the cause and its confirm button finishes the activity.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {//创建SurfaceView时调用
		try {

			// The no-argument open picks the first back-facing camera, matching the initial
			// cameraFacing.
			camera = Camera.open();
		} catch (Exception e) {
			//摄像头被占用或者权限不足
			showMessageDialog("您的摄像头启动失败了！\n" +
							" 原因如下：\n" +
							" 1.摄像头被360手机卫士，百度手机卫士等安全软件误报。\n" +
							" 2.摄像头被其他应用霸占。这种情况下重启手机即可。",
					null, "确认", new AbsDialogClickListener() {
						@Override
						public void doRight() {
							closeMessageDialog();
							finish();
						}

						@Override
						public void doLeft() {

						}
					});
			if (camera != null) {
				camera.setPreviewCallback(null);
				camera.stopPreview();
				camera.release();
				camera = null;
			}
		}
		// Exceptions here, including a null camera after a failed open, are ignored.
		try {
			int displayOrientation = calculateDisplayOrientation(getScreenRotationDegrees(), findCameraIdByFacing());
			camera.setDisplayOrientation(displayOrientation);
			camera.setPreviewDisplay(holder);
		} catch (Exception e) {
		}
	}

	/**
	 * Stops and releases the camera whenever the surface goes away so other apps can open it; the
	 * next surfaceCreated opens it again.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {//销毁SurfaceView的时候
		stopPreviewSafely();
		if (camera != null) {
			try {
				camera.setPreviewCallback(null);
				camera.stopPreview();
				camera.release();
			} catch (Exception ignore) {
			}
			camera = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (capturedBitmap != null && !capturedBitmap.isRecycled()) {
				capturedBitmap.recycle(); // 回收图片所占的内存
				capturedBitmap = null;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/***
	 * 自动获取最合适的相机可选项并进行预览
	 */
	private void startPreviewWithBestSize() {
		// Sets JPEG output at quality 80 and one size for both picture and preview; does nothing
		// when no camera is open.
		if (camera != null) {
			try {
				// 获取Camera参数
				Camera.Parameters parameters = camera.getParameters();
				/**
				 * 实现JPEG格式
				 */
				parameters.setPictureFormat(PixelFormat.JPEG);// 设置成照片格式
				parameters.setJpegQuality(80);

				// Window height is passed as width and window width as height because camera sizes
				// are landscape while the window is portrait: a 1080 x 1920 frame targets ratio
				// 1920/1080 = 1.78 with height 1080.
				Camera.Size size = findOptimalPreviewSize(parameters.getSupportedPictureSizes(), windowFrame.height(), windowFrame.width());
				// 设置聚焦模式
				if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				}

				// set up the width/height of the taken picture and show.
				parameters.setPictureSize(size.width, size.height);
				parameters.setPreviewSize(size.width, size.height);

				// 设定配置参数并开启预览
				try {
					// A rejected parameter set is ignored, and the preview starts with whatever
					// settings the camera already had.
					camera.setParameters(parameters); // 将Camera.Parameters设定予Camera
				} catch (Exception ignore) {

				}
				camera.startPreview();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * 该方法查询到知道的屏幕宽高比的支持度最好的相机宽高比
	 * @param sizes
	 * @param w
	 * @param h
	 * @return
	 */
	public static Camera.Size findOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
		// Keeps sizes whose width/height ratio is within 0.1 of w/h and picks the height closest
		// to h, the first one winning ties; if none fits the ratio, closest height alone decides.
		// A null or empty list gives null.
		final double ASPECT_TOLERANCE = 0.1;

		double targetRatio = (double) w / h;
		if (sizes == null) {
			return null;
		}
		Camera.Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;

		int targetHeight = h;

		//Try to find an size match aspecty ratio and size
		for (Camera.Size size : sizes) {
			// With target 1920/1080: 4000 x 3000 (1.33) is skipped, 1280 x 720 differs by 360 in
			// height, and 1920 x 1080 wins with a difference of 0.
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
				continue;
			if (Math.abs(size.height - targetHeight) < minDiff) {
				optimalSize = size;
				minDiff = Math.abs(size.height - targetHeight);
			}
		}
		//Cannot find the one match the aspect ratio, ignore the requiement
		if (optimalSize == null) {
			// The fallback resets minDiff and ignores the ratio, so a non-empty list always yields
			// a size.
			minDiff = Double.MAX_VALUE;
			for (Camera.Size size : sizes) {
				if (Math.abs(size.height - targetHeight) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}
		}
		return optimalSize;
	}

	/**
	 * 找出最适合的拍照尺寸。
	 *
	 * @param sizes
	 * @param w
	 * @param h
	 * @return
	 */
	public static Camera.Size findOptimalPictureSize(List<Camera.Size> sizes, int w, int h) {
		// Same selection as findOptimalPreviewSize: ratio within 0.1 first, then closest height,
		// with closest height alone as the fallback.
		final double ASPECT_TOLERANCE = 0.1;
		double targetRatio = (double) w / h;
		if (sizes == null) {
			return null;
		}
		Camera.Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;

		int targetHeight = h;

		//Try to find an size match aspecty ratio and size
		for (Camera.Size size : sizes) {
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
				continue;
			if (Math.abs(size.height - targetHeight) < minDiff) {
				optimalSize = size;
				minDiff = Math.abs(size.height - targetHeight);
			}
		}
		//Cannot find the one match the aspect ratio, ignore the requiement
		if (optimalSize == null) {
			minDiff = Double.MAX_VALUE;
			for (Camera.Size size : sizes) {
				if (Math.abs(size.height - targetHeight) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}
		}
		return optimalSize;
	}

	/**
	 * Stops the preview, printing rather than throwing any error, so surfaceDestroyed can go on to
	 * release the camera.
	 */
	private void stopPreviewSafely() {//停止预览
		if (camera != null) {
			try {
				camera.stopPreview();
			} catch (Exception ignore) {
				ignore.printStackTrace();
			}
		}
	}

	/**
	 * Disables the shutter and starts autofocus, whose callback takes the picture. If autofocus
	 * throws, the default camera is opened and tried once more; if that fails too the error dialog
	 * is shown and the camera released. Nothing happens when camera is null.
	 */
	private void autoFocusAndTakePicture() {
		//自动对焦后，进行拍照
		if (camera != null) {
			try {
				//拍摄开始前设置按钮不可用
				takePictureButton.setEnabled(false);
				// 自动对焦
				camera.autoFocus(autoFocusCallback);
			} catch (Exception e) {
				try {
					camera = Camera.open();
					// 按钮不可用
					takePictureButton.setEnabled(false);
					// 自动对焦
					camera.autoFocus(autoFocusCallback);
				} catch (Exception ignoree) {
					//摄像头被占用或者权限不足
					showMessageDialog("您的摄像头启动失败了！\n" +
									" 原因如下：\n" +
									" 1.摄像头被360手机卫士，百度手机卫士等安全软件误报。\n" +
									" 2.摄像头被其他应用霸占。这种情况下重启手机即可。",
							null, "确认", new AbsDialogClickListener() {
								@Override
								public void doRight() {
									closeMessageDialog();
									finish();
								}

								@Override
								public void doLeft() {

								}
							});
					try {
						// 安全起见
						if (camera != null) {
							camera.setPreviewCallback(null);
							camera.stopPreview();
							camera.release();
							camera = null;
						}
					} catch (Exception ignore) {
					}
				}
			}
		}
	}

	/**
	 * 自动对焦后，进行拍照
	 */
	private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		// Takes the picture whether or not focus succeeded, using the activity's camera field and
		// returning if it was released meanwhile. The flash mode comes from flashOn just before
		// the shot, and a failure re-enables the shutter.
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			//对焦完成，拍照
			if (CameraActivity.this.camera == null) {
				return;
			}
			Camera.Parameters parameters = CameraActivity.this.camera.getParameters();
			if (flashOn) {
				// 打开闪光灯
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
			} else {
				// 关闭闪光灯
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			}
			try {
				CameraActivity.this.camera.setParameters(parameters);
				CameraActivity.this.camera.takePicture(shutterCallback, rawPictureCallback, jpegPictureCallback);
			} catch (Exception e) {
				takePictureButton.setEnabled(true);
			}
		}
	};

	private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
		@Override
		public void onShutter() {
		}
	};
	private Camera.PictureCallback rawPictureCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] bytes, Camera camera) {

		}
	};
	/**
	 * Receives the JPEG bytes; empty data only re-enables the shutter. Back-camera shots are
	 * rotated 90 degrees and front-camera shots -90 before review.
	 */
	private Camera.PictureCallback jpegPictureCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			if (data == null || data.length == 0) {
				takePictureButton.setEnabled(true);
				return;
			}

			if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {//后置
				processPhotoBytes(data, false, 90);
			} else if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				processPhotoBytes(data, false, -90);
			}

			// takePicture stops the preview, so it is started again here for the next shot.
			startPreviewWithBestSize();//重新开启预览
		}
	};


	/**
	 * 创建图片文件
	 */
	private File createPhotoFile() {

		// 保存照片到 文件目录
		File picture = null;

		// Uses the same directory and time-based naming as saveBitmapToFile, deleting a same-named
		// file first. Errors are only printed, and the File object is returned whether or not it
		// could be created.
		String path = FileStorage.getInstance().getExternalPath() + "/com.welbevo.smart/Image/Camera";

		try {
			File file = new File(path);
			String name = DateTimeUtils.getCurrentTimeCompact();
			String fileName = path + File.separator + name + ".png";
			picture = new File(fileName);
			if (!file.exists()) {
				file.mkdirs();
			}
			if (picture.exists()) {
				picture.delete();
			}
			if (!picture.exists()) {
				picture.createNewFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return picture;

	}


	/**
	 * 将拍摄的图片与路线信息、LOGO和水印合成为一张图
	 */
	public Bitmap composeWatermark(Bitmap photoBitmap) {//合成图片

		// Gathers the overlays first: the watermark view's own bitmap, and drawing-cache snapshots
		// of the logo and, in route mode, the route panel.
		Bitmap watermarkBitmap = null;
		Bitmap logoBitmap = null;
		Bitmap overlay = null;
		Bitmap routeBitmap = null;

		//水印
		watermarkBitmap = this.getImageViewBitmap(this.watermarkView);
		logoBitmap = this.captureViewToBitmap(this.logoView);
		if (roadFlag) {//路线
			routeBitmap = this.captureViewToBitmap(sportResultView);
		}

		if (routeBitmap != null && watermarkBitmap != null && logoBitmap != null && photoBitmap == null) {
			return null;
		}

		// The canvas is the photo's width by the container's height in RGB_565, two bytes a pixel
		// without alpha, so 1080 x 1620 takes about 3.5 MB; the photo is drawn first at the origin
		// and overlays on top.
		int width = photoBitmap.getWidth();
		int height = photoBitmap.getHeight();
		Bitmap textBitmap = null;
		//将作为最终合成照片的画布
		Bitmap comBitmap = Bitmap.createBitmap(width, previewContainer.getHeight(), Bitmap.Config.RGB_565);
		//图片合成
		Canvas cv = new Canvas(comBitmap);
		// 主体
		cv.drawBitmap(photoBitmap, 0, 0, null);

		// 路线
		if (roadFlag && routeBitmap != null) {
			overlay = routeBitmap;
			int routeWidth = overlay.getWidth();
			int routeHeight = overlay.getHeight();
			// The route panel sits 15 dp from the left with its bottom 5 dp above the container's
			// bottom: a 1620 px container, a 240 px panel and 5 dp as 15 px put its top at 1365.
			cv.drawBitmap(overlay, DensityUtil.dpToPx(getBaseContext(), 15f), previewContainer.getHeight() - routeHeight - DensityUtil.dpToPx(getBaseContext(), 5f), null);//贴时间地点等
		}

		//LOGO
		if (logoBitmap != null) {
			overlay = logoBitmap;
			int textWidth = overlay.getWidth();
			int textHeight = overlay.getHeight();
			DisplayMetrics dm = getDisplayMetricsCompat();
			// The logo sits 10 dp in from the screen's right edge and 10 dp from the top, measured
			// on the screen width rather than the photo width.
			cv.drawBitmap(overlay, dm.widthPixels - textWidth - DensityUtil.dpToPx(getBaseContext(), 10f), DensityUtil.dpToPx(getBaseContext(), 10f), null);
		}

		//水印
		if (watermarkBitmap != null) {
			textBitmap = watermarkBitmap;
			float textWidth = textBitmap.getWidth();
			float textHeight = textBitmap.getHeight();
			// An undragged watermark is centred: a 1080 px wide photo and a 300 px wide watermark
			// give x = 390. A dragged one is drawn where TouchDragListener left it.
			if (watermarkX == 10000 && watermarkY == 10000) {
				cv.drawBitmap(textBitmap, (width - textWidth) / 2, (previewContainer.getHeight() - textHeight) / 2, null);//居中
			} else {
				cv.drawBitmap(textBitmap, watermarkX, watermarkY, null);
			}
		}
		// After drawing, the input photo is recycled, so callers must only use the returned
		// composite.
		cv.save(Canvas.ALL_SAVE_FLAG);// 保存
		cv.restore();// 存储
		//回收资源
		photoBitmap.recycle();
		if (routeBitmap != null) {
			routeBitmap.isRecycled();
		}
		if (watermarkBitmap != null) {
			watermarkBitmap.isRecycled();
		}
		return comBitmap; //返回已生成图片
	}

	/**
	 * 拉伸Bitmap位图
	 *
	 * @param bitmap
	 * @param x
	 * @param y
	 * @return
	 */
	private Bitmap scaleBitmap(Bitmap bitmap, float x, float y) {
		// Scales with filtering and recycles the input; a 200 x 100 bitmap with x 2 and y 0.5
		// becomes 400 x 50.
		Matrix martix = new Matrix();
		martix.postScale(x, y);
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Bitmap temp = Bitmap.createBitmap(bitmap, 0, 0, width, height, martix, true);
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		return temp;
	}

	/**
	 * 保存图片
	 */
	public void composeAndSavePhoto(boolean isRecyleBitmap) {
		// composeWatermark recycles the old capturedBitmap, so the field is replaced with the
		// composite before anything else reads it.
		capturedBitmap = composeWatermark(capturedBitmap);
		savedPicView.setImageBitmap(capturedBitmap);
		// The overlays are now baked into the shown bitmap, so hiding the live views keeps them
		// from appearing twice.
		if (roadFlag) {
			sportResultView.setVisibility(View.INVISIBLE);
		}
		logoView.setVisibility(View.INVISIBLE);
		try {
			// 在保存图片前，都先创建一个文件
			File savedFile = createPhotoFile();
			// 将Bitmap保存到文件中
			OutputStream fileOutputStream = new FileOutputStream(savedFile);
			// Written as JPEG at quality 80; savedImagePath is set only when writing and closing
			// succeed.
			capturedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
			fileOutputStream.flush();
			fileOutputStream.close();
			savedImagePath = savedFile.getAbsolutePath();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取屏幕显示参数
	 *
	 * @return
	 */
	protected DisplayMetrics getDisplayMetricsCompat() {
		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();
		return dm;
	}


	/**
	 * Snapshots a view through its drawing cache: the old cache is dropped, the view is measured
	 * unconstrained so it takes its wanted size, laid out at its current position and rendered.
	 * The returned bitmap belongs to the view's cache and is rebuilt by the next call.
	 */
	public Bitmap captureViewToBitmap(View view) {
		//释放原有的绘图缓存
		view.destroyDrawingCache();
		//手动开启画图缓存
		view.setDrawingCacheEnabled(true);
		//手动调用测量方法
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		//告知View系统调用布局(layout)
		view.layout(view.getLeft(),
				view.getTop(),
				view.getLeft() + view.getMeasuredWidth(),
				view.getTop() + view.getMeasuredHeight());
		//手动调用测量后去拿到图片缓存
		view.buildDrawingCache();
		//转化成图片
		Bitmap tempBitmap = view.getDrawingCache();
		//返回结果
		return tempBitmap;
	}


	/**
	 * Returns the drawable's own bitmap; the drawable must be a BitmapDrawable, otherwise the cast
	 * throws.
	 */
	public Bitmap getImageViewBitmap(ImageView image) {
		BitmapDrawable drawable = (BitmapDrawable) image.getDrawable();
		Bitmap bit = drawable.getBitmap();

		return bit;
	}

	/**
	 * 显示照相预览
	 *
	 * @param previewSource  为1时显示裁剪后的临时文件，否则显示已拍摄的图片
	 */
	private void showCapturedPreview(int previewSource) {
		if (previewSource == camera_photo) {
			savedPicView.setImageURI(Uri.fromFile(mTmpFile));
		} else {
			savedPicView.setImageBitmap(capturedBitmap);
		}
		savedPicView.setVisibility(View.VISIBLE);
		confirmText.setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.VISIBLE);
		confirmText.setEnabled(true);
	}

	@Override //相机设置
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Indexes 0 and 1 follow the storage-then-camera order of the request; if either is
		// denied, a dialog is shown whose confirm button closes the screen.
		if (requestCode == PERMISSION_REQUEST_CODE) {
			if (grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] != PackageManager.PERMISSION_GRANTED) {

				showMessageDialog("应用需要的部分权限未开启，可能会导致应用功能无法正常使用", "", getString(R.string.button_sure), new DialogClickListener() {
					@Override
					public void doRight() {
						closeMessageDialog();
						finish();
					}

					@Override
					public void doMiddle() {

					}

					@Override
					public void doLeft() {

					}
				});
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	private void requestCameraPermissions() {
		//检测权限
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// From API level M on these are granted at run time; both are requested together when
			// either is missing, and the answer arrives in onRequestPermissionsResult.
			int storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
			if (storagePermission != PackageManager.PERMISSION_GRANTED || cameraPermission != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
						PERMISSION_REQUEST_CODE);
			}
		}
	}

	//根据屏幕旋转角度和摄像头朝向计算预览的显示方向
	private int calculateDisplayOrientation(int screenRotationOnPortraitStartDegrees, int cameraId) {
		// Back cameras use (sensor - rotation + 360) % 360, so a 90-degree sensor gives 90 at
		// rotation 0 and 0 at rotation 90. Front cameras also undo the mirror: a 270-degree sensor
		// at rotation 0 gives (360 - 270) % 360 = 90.
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, cameraInfo);
		if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			return (360 - (cameraInfo.orientation + screenRotationOnPortraitStartDegrees) % 360) % 360;
		} else {
			return (cameraInfo.orientation - screenRotationOnPortraitStartDegrees + 360) % 360;
		}
	}

	private int getScreenRotationDegrees() {

		switch (getWindowManager().getDefaultDisplay().getRotation()) {
			case Surface.ROTATION_0:
				return 0;
			case Surface.ROTATION_90:
				return 90;
			case Surface.ROTATION_180:
				return 180;
			case Surface.ROTATION_270:
				return 270;
		}
		return 0;

	}

	private int findCameraIdByFacing() {
		// The loop does not stop on a match, so the last camera with the wanted facing wins; with
		// no match it falls back to 0 if any camera exists, and returns -1 when there are none.
		int result = -1;
		int cameraCount = Camera.getNumberOfCameras();
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		for (int i = 0; i < cameraCount; i++) {
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == cameraFacing) {
				result = i;

			}
		}
		if (-1 == result && cameraCount > 0) {
			result = 0;
		}
		return result;
	}

	//相册裁切
	private void launchCropPicker(int cropWidth, int cropHeight, Uri uri) {
		// Starts an image picker with crop extras; the aspect ratio is passed as raw pixel sizes,
		// so 1080 and 1620 mean 2:3, and the output is asked for at exactly those pixels. The
		// result comes back as REQUEST_CROP.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		//输出文件
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", cropWidth);
		intent.putExtra("aspectY", cropHeight);
		//outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", cropWidth);
		intent.putExtra("outputY", cropHeight);
		intent.putExtra("scale", true);
		startActivityForResult(intent, REQUEST_CROP);
	}

	private Bitmap bitmapCache = null;

	/**
	 * Toggled by the flash button and read by autoFocusCallback when each picture is taken; starts
	 * off.
	 */
	private boolean flashOn = false;


	//路线图
	Bitmap routeBitmap = null;

	/**
	 * 路线图
	 */
	private void loadRouteImage() {
		// Reads the route image from a fixed file under the external path; a missing file leaves
		// the panel image unchanged, and an earlier decode is recycled before decoding again.
		File fsrc = new File(FileStorage.getInstance().getExternalPath() + "/com.welbevo.smart/Image/line.png");
		if (fsrc.exists()) {
			if (routeBitmap != null && !routeBitmap.isRecycled()) {
				routeBitmap.recycle();
			}
			routeBitmap = BitmapFactory.decodeFile(FileStorage.getInstance().getExternalPath() + "/com.welbevo.smart/Image/line.png");
			routeImageView.setImageBitmap(routeBitmap);
		}
	}

	/**
	 * 释放资源占用
	 */
	@Override
	protected void onDestroy() {
		// Frees every bitmap, releases the camera if surfaceDestroyed did not, and drops view
		// references before the base class cleans up.
		if (capturedBitmap != null && !capturedBitmap.isRecycled()) {
			capturedBitmap.recycle();
			capturedBitmap = null;
		}
		if (bitmapCache != null && !bitmapCache.isRecycled()) {
			bitmapCache.recycle();
			bitmapCache = null;
		}
		bitmapCache = null;
		if (routeBitmap != null && !routeBitmap.isRecycled()) {
			routeBitmap.recycle();
			routeBitmap = null;
		}
		routeBitmap = null;
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}

		shuiyinGrid = null;
		surfaceView = null;
		surfaceHolder = null;
		camera = null;

		changeCameraButton = null;

		takePictureButton = null;

		confirmText = null;
		chooseImageButton = null;

		logoView = null;
		watermarkView = null;

		cancelButton = null;

		savedPicView = null;
		capturedBitmap = null;
		routeImageView = null;
		distanceText = null;
		timeText = null;
		caloriesText = null;
		sportResultView = null;
		previewContainer = null;
		shuiyinAdapter = null;

		super.onDestroy();
	}


	// 记录手指按下屏幕后手指的绝对位置。Touch down on the screen, record the absolute position of the finger
	// 以(absoluteX, absoluteY)为基点屏幕的移动位置。Move on the screen to the movement of the basis points screen(absoluteX, absoluteY)

	class TouchDragListener implements View.OnTouchListener {

		// 记录手指一次移动位置的起始坐标
		private int lastX;
		private int lastY;
		// 记录屏幕宽度
		private int screenWidth = 0;
		// 记录屏幕高度
		private int screenHeight = 0;

		/**
		 * The usable height excludes the status bar height measured in onCreate.
		 */
		public TouchDragListener(Activity activity) {
			DisplayMetrics dm = activity.getResources().getDisplayMetrics();
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels - statusBarHeight;
		}


		/**
		 * Moves the view by the finger's movement since the last event, clamped to the screen
		 * width and the preview container's height, and stores the new top-left for
		 * composeWatermark.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {
				// 手指按下屏幕
				case MotionEvent.ACTION_DOWN:
					// 记录手指按下的起始坐标
					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();
					break;

				// 手指在屏幕上移动，改变拖动图像的位置
				case MotionEvent.ACTION_MOVE:

					// 获得手指移动位置的x坐标
					int rawX = (int) event.getRawX();
					// 获得手指移动位置的y坐标
					int rawY = (int) event.getRawY();

					// 获得手指移动的距离
					int distanceX = rawX - lastX;
					int distanceY = rawY - lastY;
					// 获得移动之后的位置
					int left = v.getLeft() + distanceX;
					int top = v.getTop() + distanceY;
					int right = v.getRight() + distanceX;
					int bottom = v.getBottom() + distanceY;
					// 处理边缘
					if (left < 0) {
						// Clamping keeps the size: a 200 px view at left 100 dragged 150 px left
						// would start at -50, so it is pinned to left 0 and right 200.
						left = 0;
						right = left + v.getWidth();
					}
					if (right > screenWidth) {
						right = screenWidth;
						left = right - v.getWidth();
					}
					if (top < 0) {
						top = 0;
						bottom = top + v.getHeight();
					}
					if (bottom > previewContainer.getHeight()) {
						bottom = previewContainer.getHeight();
						top = bottom - v.getHeight();
					}


					// 保存水印坐标
					watermarkX = left;
					// These become the watermark's drawing position in composeWatermark, replacing
					// the 10000 markers.
					watermarkY = top;
					// 按照新的位置重新放置图片
					v.layout(left, top, right, bottom);

					// 记录移动后的位置
					lastX = (int) event.getRawX();
					// The start point is reset after each move so the next delta is measured from
					// here, not from the first touch.
					lastY = (int) event.getRawY();
					break;
				default:
					break;
			}

			/*
			 * 返回false表示ImageView控件并没有消耗掉DOWN或MOVE事件，
			 * 其它事件系统会自动处理; 若返回true,表示该事件完全被消费掉，其它事件不处理。例如，
			 * 在onTouch事件中返回true，那么就不会触发onClick()事件
			 */
			return false;
		}
	}
}
