/*
 * Collects a task's title, start and end dates, count, bonus, optional details and optional image,
 * then submits them to either the publish or the modify endpoint. onCreate builds the views. When
 * the launching intent carries a bundle, echo prefills the form and switches to modify mode. The
 * right title button runs sendData, which validates the fields in order, shows progressDialog and
 * hands the params to uploadImage. With an image, uploadImage uploads it first and adds the
 * returned file name before sending the task request. onDataReceived or onDataReceiveException
 * then closes progressDialog and reports the outcome, while image_path, uploadPath, isModify and
 * task_ID carry state between these steps.
 */
package com.jaltania.jcsaler.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jaltania.jcsaler.Global;
import com.jaltania.jcsaler.R;
import com.jaltania.jcsaler.net.HTTPDataReceiver;
import com.jaltania.jcsaler.net.OnUploadStateListener;
import com.jaltania.jcsaler.net.Protocol;
import com.jaltania.jcsaler.net.RequestParams;
import com.jaltania.jcsaler.service.HttpEngine;
import com.jaltania.jcsaler.ui.JCToast;
import com.jaltania.jcsaler.ui.widget.actionsheet.ActionSheet;
import com.jaltania.jcsaler.ui.widget.actionsheet.MenuItemClickListener;
import com.jaltania.jcsaler.util.BitmapUtil;
import com.jaltania.jcsaler.util.Util4Common;
import com.jaltania.jcsaler.util.Util4String;
import com.jaltania.jcsaler.util.XHttpUtils;

import java.io.File;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布推广
 * 
 */
public class PublishPromotionActivity extends BaseActivity implements
		View.OnClickListener, HTTPDataReceiver, MenuItemClickListener {
	private TextView titlebar_txtleft;
	private TextView titlebar_txt;
	private TextView titlebar_txtright;
	private EditText et_title;
	private TextView et_startTime;
	private TextView et_endTime;
	private EditText et_count;
	private EditText et_bonus;
	private EditText et_details;
	private Button selectPhoto;//选取照片
	private ImageView iv;
	/**
	 * Local file of the image currently shown; null means no image, and uploadImage then sends the
	 * task without one.
	 */
	private String image_path;
	/**
	 * Read only to seed the date pickers, so each picker opens on the day this activity was
	 * created rather than on the date already in the field.
	 */
	private Calendar cal = Calendar.getInstance();
	/**
	 * Created in sendData once validation passes; the upload failure callback and the response
	 * handlers dismiss it.
	 */
	private ProgressDialog progressDialog;
	private Bundle bundle;//modify intent
	/**
	 * Set only by echo from the bundle, and sent as "id" when isModify is true.
	 */
	private String task_ID = null;
	private boolean isModify = false;//不是修改的时候
	private static final int REQUEST_CODE_PICKPHOTO = 2;// 选中相册
	private static final int REQUEST_CODE_CAMERA = 3;// camera
	private static final int ACTION_MENU_CAMERA = 0;
	private static final int ACTION_MENU_PICKPHOTO = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publishpromotion);
		initTitleBar();
		initViews();
		registerEvent();
		// A bundle extra means an existing task is being edited; without it the form starts empty
		// in publish mode.
		bundle = this.getIntent().getBundleExtra("");
		if (bundle != null) {
			echo();
		}
	}
	/**
	 * 如果成功修改，得到数据进行修改
	 */
	private void echo() {
		isModify = true;
		task_ID = bundle.getString("task_ID");
		titlebar_txtright.setText("修改");
		String title = bundle.getString("title");
		et_title.setText(title);

		String startTime = bundle.getString("startTime");
		et_startTime.setText(startTime);

		String endTime = bundle.getString("endTime");
		et_endTime.setText(endTime);

		String count = bundle.getString("count");
		et_count.setText(count);

		String bonus = bundle.getString("bonus");
		et_bonus.setText(bonus);

		String details = bundle.getString("details");
		et_details.setText(details);

		// An empty url leaves the picker button showing and no image, so the modified task is sent
		// without imageUrl unless the user picks one.
		if (TextUtils.isEmpty(bundle.getString("url"))) {
			selectPhoto.setVisibility(View.VISIBLE);
			iv.setVisibility(View.GONE);
			image_path = null;
		} else {
			String url = null;
			// Absolute http or https urls are used as they are; anything else is treated as
			// relative to the app host.
			if (bundle.getString("url").startsWith("http:") || bundle.getString("url").startsWith("https:")) {
				url = bundle.getString("url");
			} else {
				url = "http://app.example/" + bundle.getString("url");
			}
			// 显示图片
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(url, iv, new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisc(true)
					.showImageOnFail(R.drawable.smallicon)
					.considerExifParams(true).resetViewBeforeLoading(true)
					.build());
			// 把图片的url放进
			image_path = imageLoader.getDiscCache().get(url).getPath();
			showImageView();
		}

	}

	private void registerEvent() {
		titlebar_txtleft.setOnClickListener(this);
		// Both date fields share one listener, which writes the chosen date back into whichever
		// view was tapped.
		et_startTime.setOnClickListener(timeClickListener);
		et_endTime.setOnClickListener(timeClickListener);
		selectPhoto.setOnClickListener(this);
		iv.setOnClickListener(this);
		titlebar_txtright.setOnClickListener(this);
	}

	private void initViews() {
		et_title = (EditText) findViewById(R.id.title);
		et_startTime = (TextView) findViewById(R.id.startTime);
		et_endTime = (TextView) findViewById(R.id.endTime);
		et_count = (EditText) findViewById(R.id.count);
		et_bonus = (EditText) findViewById(R.id.bonus);
		et_details = (EditText) findViewById(R.id.details);
		iv = (ImageView) findViewById(R.id.iv);
		selectPhoto = (Button) findViewById(R.id.selectPhoto);
	}

	private void initTitleBar() {
		titlebar_txtleft = (TextView) findViewById(R.id.titlebar_txtleft);
		titlebar_txtleft.setText("取消");
		titlebar_txtleft.setVisibility(View.VISIBLE);
		titlebar_txt = (TextView) findViewById(R.id.titlebar_txt);
		titlebar_txt.setText("发布任务");
		titlebar_txt.setVisibility(View.VISIBLE);
		titlebar_txtright = (TextView) findViewById(R.id.titlebar_txtright);
		titlebar_txtright.setText("发布");
		titlebar_txtright.setPadding(20, 10, 20, 10);
		titlebar_txtright
				.setBackgroundResource(R.drawable.selector_common_button);
		titlebar_txtright.setVisibility(View.VISIBLE);
	}

	private View.OnClickListener timeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			new DatePickerDialog(PublishPromotionActivity.this,
					new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker datePicker, int year,
								int monthOfYear, int dayOfMonth) {
							String month = null;
							// monthOfYear is zero based, so one is added, and single digits are
							// zero padded: monthOfYear 8 gives "09" and dayOfMonth 5 gives "05".
							// This fixed width is what lets sendData compare the dates as plain
							// strings.
							if (monthOfYear + 1 >= 10) {
								month = monthOfYear + 1 + "";
							} else {
								month = "0" + (monthOfYear + 1);
							}
							String day = null;
							if (dayOfMonth < 10) {
								day = "0" + dayOfMonth;
							} else {
								day = dayOfMonth + "";
							}

							((TextView) v).setText(year + "-" + month + "-"
									+ day);
						}
					}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal
							.get(Calendar.DAY_OF_MONTH)).show();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.selectPhoto:

			showActionSheet();
			break;
		case R.id.iv:
			// Tapping the preview removes the image: the button returns and image_path becomes
			// null, so the next submit skips the upload.
			selectPhoto.setVisibility(View.VISIBLE);
			iv.setVisibility(View.GONE);
			image_path = null;
			break;

		case R.id.titlebar_txtleft:
			finish();
			break;
		case R.id.titlebar_txtright:
			// The progress dialog appears in sendData once validation passed, before the request
			// starts, so that a quick reply on the worker thread finds it.
			sendData();
			break;

		default:
			break;
		}
	}

	private void showActionSheet() {
		ActionSheet actionSheet = new ActionSheet(this);
		actionSheet.addMenuItem(ACTION_MENU_CAMERA, "拍照", this);
		actionSheet.addMenuItem(ACTION_MENU_PICKPHOTO, "从相册中选择", this);
		actionSheet.show();
	}

	@Override
	public void onMenuItemClick(int id) {
		switch (id) {
		case ACTION_MENU_CAMERA:
			gotoCameraView();
			break;
		case ACTION_MENU_PICKPHOTO:
			gotoPickphotoView();

		default:
			break;
		}
	}

	/**
	 * 跳转到拍照界面
	 */
	private void gotoCameraView() {
		// The camera is launched only when external storage reports MEDIA_MOUNTED, because
		// onActivityResult writes the captured bitmap there.
		if (isSdcardExisting()) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(intent, REQUEST_CODE_CAMERA);
		} else {
			JCToast.show(this, 1, "请插入sd卡");
		}
	}

	/**
	 * 
	 * 跳转相册界面
	 */
	private void gotoPickphotoView() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, REQUEST_CODE_PICKPHOTO);
	}

	/**
	 * 判断sdcard卡是否存在
	 * 
	 * @return
	 */
	private boolean isSdcardExisting() {
		final String state = Environment.getExternalStorageState();
		// A read-only mount, or any other state, counts as absent.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	/**
	 * 发送数据去服务器
	 */
	private boolean sendData() {
		// Checks title, start, end, date order, count and bonus in that order, stopping at the
		// first failure with a toast and returning false. Only when all checks pass does it fill
		// params, show progressDialog, call uploadImage and return true. Details are optional and
		// are added only when non-blank.
		boolean flag = false;
		RequestParams params = new RequestParams();
		String title = et_title.getText().toString().trim();

		if (TextUtils.isEmpty(title)) {
			JCToast.show(this, 1, "任务名不能为空!");
		} else {
			String startTime = et_startTime.getText().toString().trim();
			if (TextUtils.isEmpty(startTime)) {
				JCToast.show(this, 1, "任务开始时间不能为空!");
			} else {
				String endTime = et_endTime.getText().toString().trim();
				if (TextUtils.isEmpty(endTime)) {
					JCToast.show(this, 1, "任务结束时间不能为空!");
				} else {
					startTime.replace("-", "");
					endTime.replace("-", "");
					/**
					 * 开始时间和结束时间对比
					 */
					if (endTime.compareTo(startTime) <= 0) {
						JCToast.show(this, 1, "任务时间选择有误!");
					} else {
						String count = et_count.getText().toString().trim();
						if (TextUtils.isEmpty(count)) {
							JCToast.show(this, 1, "任务数量不能为空!");
						} else {
							String bonus = et_bonus.getText().toString().trim();
							if (TextUtils.isEmpty(bonus)) {
								JCToast.show(this, 1,
										"金豆数量不能为空!");
							} else {
								params.addParam("taskTitle", title);
								// The dates are sent in the same hyphenated form shown in the
								// fields.
								params.addParam("beginTime",
										et_startTime.getText().toString()
												.trim());
								params.addParam("endTime", et_endTime.getText()
										.toString().trim());
								params.addParam("totalCount", count);
								params.addParam("praseNum", bonus);
								if (!TextUtils.isEmpty(et_details.getText()
										.toString().trim())) {
									params.addParam("taskContent", et_details
											.getText().toString().trim());
								}
								// 显示发送圈状态
								progressDialog = ProgressDialog.show(
										PublishPromotionActivity.this, "上传中...", "请稍候...", true,
										false);
								uploadImage(params);
								flag = true;
								// 用户点击发布或者修改
							}
						}
					}
				}
			}
		}
		return flag;

	}

	/**
	 * Path of the compressed copy written in onActivityResult; when set, it is uploaded instead of
	 * image_path.
	 */
	String uploadPath = null;

	/**
	 * With an image, the task request is sent only from the upload success callback, after the
	 * server's file name is added as imageUrl. Without one, the request is sent directly. Modify
	 * mode adds "id" with task_ID, and publish mode adds "publishId" with Global.ID.
	 */
	void uploadImage(final RequestParams params) {
		if (image_path != null) {
			// A second, horizontal dialog shows the upload percentage on top of progressDialog.
			final ProgressDialog mypDialog = new ProgressDialog(this);// 进度条对话框
			mypDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mypDialog.setTitle("图片上传中");
			mypDialog.setMax(100);
			// 创建请求参数对象
			com.lidroid.xutils.http.RequestParams requestParams = new com.lidroid.xutils.http.RequestParams();
			// 把文件放进去，未重新压缩时上传原图
			requestParams.addBodyParameter("file", new File(
					uploadPath != null ? uploadPath : image_path));

			XHttpUtils.getInstance().upload(
					Protocol.IMAGE_UPLOAD,
					requestParams, new OnUploadStateListener() {

						@Override
						public void onUploadSuccess(String result) {

							try {
								mypDialog.dismiss();
								// The reply must be a JSON object with a fileName string; that
								// name replaces result and becomes the imageUrl parameter.
								JSONObject jo = new JSONObject(result);
								result = jo.getString("fileName");
							} catch (Exception e) {
								// An upload reply that is not JSON with a fileName sends no task.
								e.printStackTrace();
								progressDialog.dismiss();
								JCToast.show(PublishPromotionActivity.this, 1, "图片上传失败");
								return;
							}
							// 给json数据添加一条图片地址参数
							params.addParam("imageUrl", result);
							if (isModify) {
								params.addParam("id", task_ID);
								HttpEngine
										.sendRequest("http://app.example/dotask/modifyTask.action",
												params,
												PublishPromotionActivity.this);
							} else {
								params.addParam("publishId", Global.ID);
								HttpEngine
										.sendRequest(
												"http://app.example/dotask/salerPublishTask.action",
												params,
												PublishPromotionActivity.this);
							}

						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							// Percentage of bytes sent, for example 512 of 2048 bytes gives 25.
							mypDialog.setProgress((int) (current * 100 / total));
						}

						@Override
						public void onStart() {
							mypDialog.show();
						}

						@Override
						public void onFailure(HttpException error, String str) {
							mypDialog.dismiss();
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							JCToast.show(PublishPromotionActivity.this,
									1, "图片上传失败");
						}

					});
		} else {
			if (isModify) {
				params.addParam("id", task_ID);
				HttpEngine.sendRequest("http://app.example/dotask/modifyTask.action", params, this);
			} else {
				params.addParam("publishId", Global.ID);
				HttpEngine.sendRequest("http://app.example/dotask/salerPublishTask.action", params,
						this);
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_CAMERA) {
				// The camera returns its image as a Bitmap in the extras under "data". It is saved
				// as camera.jpg, and compressImage's return value becomes uploadPath.
				Bitmap bmp = (Bitmap) data.getExtras().get("data");
				image_path = BitmapUtil.writeBitmap(bmp,
						Environment.getExternalStorageDirectory() + "/"
								+ "camera.jpg");
				uploadPath = BitmapUtil.compressImage(image_path,
						Environment.getExternalStorageDirectory() + "/"
								+ "temp.jpg");
			} else if (requestCode == REQUEST_CODE_PICKPHOTO) {
				Uri originalUri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };

				// 好像是android多媒体数据库的封装接口，具体的看Android文档
				Cursor cursor = managedQuery(originalUri, proj, null, null,
						null);
				// The MediaStore DATA column gives the picked image's file path. If the query
				// returns null, image_path keeps its previous value, yet showImageView still runs.
				if (null != cursor) {
					// 按我个人理解 这个是获得用户选择的图片的索引值
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					// 将光标移至开头 ，这个很重要，不小心很容易引起越界
					cursor.moveToFirst();
					// 最后根据索引值获取图片路径
					image_path = cursor.getString(column_index);
					// Unlike the camera branch, uploadPath is fixed to temp.jpg and
					// compressImage's return value is not used.
					uploadPath = Environment.getExternalStorageDirectory()
							+ "/" + "temp.jpg";
					BitmapUtil.compressImage(image_path, uploadPath);
				}

			}
			// Runs for any RESULT_OK, including request codes other than the two handled above.
			showImageView();
		}
	}

	/**
	 * 显示图片
	 */
	private void showImageView() {
		// The first decode reads only the image size. The sample size is the larger integer ratio
		// of that size to a 90 by 160 dp box, and never below 1. If that box is 270 by 480 px, a
		// 1080 by 1920 image gives ratios 4 and 4, so it is decoded at scale 4, while a smaller
		// image keeps scale 1.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(image_path, opts);
		int imgWidth = opts.outWidth;
		int imgHeight = opts.outHeight;
		int scaleWidth = imgWidth
				/ Util4Common.Dp2Px(90, getApplicationContext());
		int scaleHeight = imgHeight
				/ Util4Common.Dp2Px(160, getApplicationContext());
		int scale = 1;
		if (scaleWidth >= scaleHeight && scaleWidth > scale) {
			scale = scaleWidth;
		}
		if (scaleHeight > scaleWidth && scaleHeight > scale) {
			scale = scaleHeight;
		}
		opts.inSampleSize = scale;
		opts.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(image_path, opts);
		iv.setImageBitmap(bitmap);
		selectPhoto.setVisibility(View.GONE);
		iv.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDataReceived(String serviceName, String resultData) {
		// Replies are routed by request URL. In both branches, a missing or zero "error" field is
		// shown as a parameter error. Any other value counts as success, sets result code 1 and
		// closes the screen, and unparseable JSON shows a failure toast.
		resultData = Util4String.validateJsonStr(resultData);
		// 得到发送圈数据
		if ("http://app.example/dotask/salerPublishTask.action".equals(serviceName)) {
			try {
				JSONObject jsonObject = new JSONObject(resultData);
				int error = jsonObject.optInt("error", 0);
				if (error == 0) {
					progressDialog.dismiss();
					JCToast.show(this, 1, "参数有误");
				} else {
					progressDialog.dismiss();
					JCToast.show(this, 0, "发布成功");
					setResult(1);
					finish();
				}

			} catch (JSONException e) {
				e.printStackTrace();
				progressDialog.dismiss();
				JCToast.show(this, 1, "发布任务失败！");
			}

		} else if ("http://app.example/dotask/modifyTask.action".equals(serviceName)) {
			try {
				JSONObject jsonObject = new JSONObject(resultData);
				int error = jsonObject.optInt("error", 0);
				if (error == 0) {
					progressDialog.dismiss();
					JCToast.show(this, 1, "参数有误");
				} else {
					progressDialog.dismiss();
					JCToast.show(this, 0, "修改成功");
					setResult(1);
					finish();
				}

			} catch (JSONException e) {
				e.printStackTrace();
				progressDialog.dismiss();
				JCToast.show(this, 1, "发布任务失败！");
			}
		}
	}

	@Override
	public void onDataReceiveException(String serviceName, String params,
			Throwable exception) {
		JCToast.show(this, 1, "发布任务失败！");
		// A transport failure for either request ends the same way, with a failure toast and the
		// dialog closed.
		progressDialog.dismiss();
	}

}
