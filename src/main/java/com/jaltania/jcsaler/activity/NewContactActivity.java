/*
 * Lets the user create a contact, or view an existing one and then edit or delete it. The mode
 * depends on whether the launching intent carries a serialized "customer". In view mode the fields
 * and photo start locked; the first right-title tap unlocks them, and the next tap validates and
 * submits. A new photo comes from the camera or the gallery, passes through the system crop
 * activity, and is written to external storage. If one is present at submit time, it is uploaded
 * first so that its returned fileName can join the customer request. Save and delete replies both
 * arrive in onDataReceived, which closes the screen with result 1 when the reply's error field is
 * 1.
 */
package com.jaltania.jcsaler.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jaltania.jcsaler.Global;
import com.jaltania.jcsaler.R;
import com.jaltania.jcsaler.entity.Customer;
import com.jaltania.jcsaler.net.HTTPDataReceiver;
import com.jaltania.jcsaler.net.OnUploadStateListener;
import com.jaltania.jcsaler.net.RequestParams;
import com.jaltania.jcsaler.service.HttpEngine;
import com.jaltania.jcsaler.ui.JCToast;
import com.jaltania.jcsaler.ui.widget.CircleImageView;
import com.jaltania.jcsaler.ui.widget.actionsheet.ActionSheet;
import com.jaltania.jcsaler.ui.widget.actionsheet.MenuItemClickListener;
import com.jaltania.jcsaler.util.BitmapUtil;
import com.jaltania.jcsaler.util.Util4Gson;
import com.jaltania.jcsaler.util.Util4String;
import com.jaltania.jcsaler.util.XHttpUtils;

import java.io.File;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class NewContactActivity extends Activity implements View.OnClickListener,
		HTTPDataReceiver, MenuItemClickListener {

	private static final int ACTION_MENU_CAMERA = 0;
	private static final int ACTION_MENU_PICKPHOTO = 1;

	/**
	 * onActivityResult dispatches on these codes. Camera and gallery results both lead on to the
	 * crop request.
	 */
	private static final int REQUEST_CODE_CAMERA = 0;
	private static final int REQUEST_CODE_CROP = 1;
	private static final int REQUEST_CODE_PICKPHOTO = 2;

	/**
	 * The camera writes its capture to this name at the external storage root, and showResizeImage
	 * overwrites the same file with the cropped bitmap.
	 */
	private static final String IMAGE_FILE_NAME = "contactHeader.jpg";

	private String acounttype;
	/**
	 * True only while an existing customer is shown read-only. It is cleared on the unlock tap, so
	 * from then on the right title button submits instead of unlocking.
	 */
	private boolean isModify = false;

	/**
	 * The delete, save and upload paths share this dialog; each path creates or shows it, and the
	 * reply callbacks dismiss it.
	 */
	private ProgressDialog progressDialog;
	private TextView titlebar_txtleft, mTitleName, mFinish;
	private EditText et_addcustomer_cellphone, et_addcustomer_company,
			et_addcustomer_fix, et_addcustomer_mail, et_addcustomer_name,
			et_addcustomer_address;
	private TextView et_addcustomer_birthday;
	/**
	 * Captured once at creation, so the date picker always opens on today's date and not on the
	 * birthday already shown.
	 */
	private Calendar calendar = Calendar.getInstance();
	private CircleImageView civ_photo;
	private Customer customer;
	private Button del;
	/**
	 * Holds either the remote URL of the existing photo or the local path of a newly cropped one;
	 * only the local path is uploaded, and isChangePhotoUrl guards that.
	 */
	private String headerPath;

	/**
	 * Set only after a crop succeeds, so a remote headerPath is never handed to uploadImage as a
	 * File.
	 */
	private boolean isChangePhotoUrl = false;

	private AlertDialog.Builder builder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_contact);
		acounttype = getIntent().getStringExtra("acounttype");
		customer = (Customer) getIntent().getExtras().getSerializable(
				"customer");
		if (customer != null)
			isModify = true;
		// findViews reads isModify and customer, so both must be set before this call.
		findViews();
	}

	private void findViews() {
		titlebar_txtleft = (TextView) findViewById(R.id.titlebar_txtleft);
		titlebar_txtleft.setOnClickListener(this);
		titlebar_txtleft.setVisibility(View.VISIBLE);
		mTitleName = (TextView) findViewById(R.id.titlebar_txt);
		mFinish = (TextView) findViewById(R.id.titlebar_txtright);
		mFinish.setOnClickListener(this);
		mFinish.setVisibility(View.VISIBLE);
		et_addcustomer_name = (EditText) findViewById(R.id.et_addcustomer_name);
		et_addcustomer_company = (EditText) findViewById(R.id.et_addcustomer_company);
		et_addcustomer_cellphone = (EditText) findViewById(R.id.et_addcustomer_cellphone);
		et_addcustomer_fix = (EditText) findViewById(R.id.et_addcustomer_fix);
		et_addcustomer_address = (EditText) findViewById(R.id.et_addcustomer_address);
		et_addcustomer_birthday = (TextView) findViewById(R.id.et_addcustomer_birthday);
		et_addcustomer_birthday.setOnClickListener(this);
		et_addcustomer_mail = (EditText) findViewById(R.id.et_addcustomer_mail);
		civ_photo = (CircleImageView) findViewById(R.id.img);
		civ_photo.setOnClickListener(this);
		del = (Button) findViewById(R.id.del);

		// Create mode leaves every field editable and hides delete. View mode fills the fields
		// from customer and locks them. The birthday TextView and the photo are locked by making
		// them unclickable instead.
		if (!isModify) {
			mFinish.setText("完成");
			del.setVisibility(View.GONE);
			mTitleName.setText("新建联系人");
		} else {
			// 是否更改
			mFinish.setText("修改");
			mTitleName.setText("联系人详情");
			del.setVisibility(View.VISIBLE);
			del.setOnClickListener(this);
			et_addcustomer_name.setText(customer.getRealname());
			setChangeable(et_addcustomer_name, false);
			et_addcustomer_company.setText(customer.getCompanyname());
			setChangeable(et_addcustomer_company, false);
			et_addcustomer_cellphone.setText(customer.getMobile());
			setChangeable(et_addcustomer_cellphone, false);
			et_addcustomer_fix.setText(customer.getFax());
			setChangeable(et_addcustomer_fix, false);
			et_addcustomer_address.setText(customer.getAddress());
			setChangeable(et_addcustomer_address, false);
			et_addcustomer_birthday.setText(customer.getBirthday());
			et_addcustomer_birthday.setClickable(false);
			et_addcustomer_mail.setText(customer.getEmail());
			setChangeable(et_addcustomer_mail, false);
			if (customer.getImageurl() != null) {
				// Image paths that already start with "http:" or "https:" are used as they are. Any
				// other path is treated as relative to the API host.
				headerPath = customer.getImageurl().startsWith("http:") || customer.getImageurl().startsWith("https:") ? customer.getImageurl() : "http://api.example/" + customer.getImageurl();
				ImageLoader.getInstance().displayImage(headerPath, civ_photo);
				civ_photo.setClickable(false);
			} else {
				civ_photo.setImageResource(R.drawable.add_photo);
				civ_photo.setClickable(false);
			}
		}
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.img:
			showActionSheet();
			break;
		case R.id.et_addcustomer_birthday:
			selectTime(v);
			break;
		case R.id.del:
			builder = new AlertDialog.Builder(this);
			builder.setMessage("确认删除吗?");
			builder.setTitle("提示");
			builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							if (progressDialog == null) {
								progressDialog  = ProgressDialog.show(NewContactActivity.this, "删除中...", "请稍候...", true, false);
							} else {
								progressDialog.show();
							}
							String id = customer.getId();
							RequestParams params = new RequestParams();
							params.addParam("id", id);
							HttpEngine.sendRequest(
									"http://api.example//customer/delCustomer.action",
									params, NewContactActivity.this);
						}
					});
			builder.setNegativeButton("取消", null);
			builder.show();
			break;
		case R.id.titlebar_txtleft:
			finish();
			break;
		case R.id.titlebar_txtright:
			// The inner break ends the case after unlocking, so this tap does not submit; the next
			// tap finds isModify false and reaches addOrModifyCustomer.
			if (isModify){
				setChangeable(et_addcustomer_name, true);
				setChangeable(et_addcustomer_company, true);
				setChangeable(et_addcustomer_cellphone, true);
				setChangeable(et_addcustomer_fix, true);
				setChangeable(et_addcustomer_address, true);
				et_addcustomer_birthday.setClickable(true);
				setChangeable(et_addcustomer_mail, true);
				civ_photo.setClickable(true);
				mFinish.setText("完成");
				isModify = false;
				break;
			} else {
				addOrModifyCustomer();
			}
			break;
		}
	}

	private void showActionSheet() {
		ActionSheet actionSheet = new ActionSheet(this);
		actionSheet.addMenuItem(ACTION_MENU_CAMERA, "拍照", this);
		actionSheet.addMenuItem(ACTION_MENU_PICKPHOTO, "从相册中选择", this);
		actionSheet.show();
	}

	/**
	 * Locks a field through focusability, so its text still displays normally. Unlocking also
	 * requests focus, so after the unlock sequence in onClick the mail field, unlocked last, holds
	 * focus.
	 */
	private void setChangeable(EditText editText, boolean flage) {
		if (flage) {
			editText.setFocusableInTouchMode(true);
			editText.setFocusable(true);
			editText.requestFocus();
		} else {
			editText.setFocusable(false);
			editText.setFocusableInTouchMode(false);
		}
	}

	private void selectTime(final View v) {
		DatePickerDialog dp = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int y, int m, int d) {
						String day, month;
						TextView tv = (TextView) v;
						// DatePicker months are zero-based, so 1 is added, and month and day are
						// zero-padded. Example: y=1990, m=2, d=5 gives "1990-03-05".
						if (m + 1 >= 10) {
							month = m + 1 + "";
						} else {
							month = "0" + (m + 1);
						}
						if (d < 10) {
							day = "0" + d;
						} else {
							day = d + "";
						}
						tv.setText(y + "-" + month + "-" + day);
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		dp.show();
	}

	/**
	 * Checks the name first, then the phone, then the email. The first failing check shows a
	 * toast, marks its field red and stops. All three backgrounds are reset to white beforehand,
	 * so a field flagged on an earlier try clears.
	 */
	private boolean addOrModifyCustomer() {
		boolean submitted = false;
		String username = et_addcustomer_name.getText().toString().trim();
		String cellphone = et_addcustomer_cellphone.getText().toString().trim();
		String company = et_addcustomer_company.getText().toString().trim();
		String fix = et_addcustomer_fix.getText().toString().trim();
		String address = et_addcustomer_address.getText().toString().trim();
		String birthday = et_addcustomer_birthday.getText().toString().trim();
		String mail = et_addcustomer_mail.getText().toString().trim();
		et_addcustomer_name.setBackgroundResource(R.color.common_bg_white);
		et_addcustomer_cellphone.setBackgroundResource(R.color.common_bg_white);
		et_addcustomer_mail.setBackgroundResource(R.color.common_bg_white);

		if (TextUtils.isEmpty(username)) {
			JCToast.show(getBaseContext(), 1, "姓名不能为空！");
			et_addcustomer_name.setBackgroundResource(R.color.notice_red);
		} else if (Util4String.verifyPhoneNumber(cellphone)) {
			if (Util4String.verifyEmail(mail)) {
				RequestParams params = new RequestParams();
				params.addParam("creator", Global.ID);
				params.addParam("customtype", acounttype);
				params.addParam("mobile", cellphone);
				params.addParam("realname", username);
				params.addParam("companyname", company);
				params.addParam("fax", fix);
				params.addParam("address", address);
				params.addParam("birthday", birthday);
				params.addParam("email", mail);
				// Both create and update go to the same endpoint: operateflag "1" plus the id
				// marks an update, and "0" without an id marks a new record.
				if (customer != null) {
					params.addParam("operateflag", "1");
					params.addParam("id", customer.getId());
				} else {
					params.addParam("operateflag", "0");
				}
				// With a new photo, the customer request waits for the upload; otherwise it is
				// sent now with no imageurl parameter.
				if (headerPath != null && isChangePhotoUrl) {
					uploadImage(params);
				} else {
					// The dialog is shown before sending: onDataReceived and onDataReceiveException
					// both dismiss it.
					progressDialog = ProgressDialog.show(this, "上传中...", "请稍候...", true, false);
					HttpEngine.sendRequest(
							"http://api.example/customer/addCustomer.action", params,
							this);
				}
				submitted = true;
			} else {
				JCToast.show(this, 1, "请输入正确的邮箱");
				et_addcustomer_mail.setBackgroundResource(R.color.notice_red);
			}
		} else {
			JCToast.show(this, 1, "请输入正确的手机号");
			et_addcustomer_cellphone.setBackgroundResource(R.color.notice_red);
		}
		return submitted;
	}

	/**
	 * Posts the file at headerPath as the multipart field "header". On success, the same params
	 * object gets "imageurl" added and is sent as the customer request, so the upload always comes
	 * before the save.
	 */
	void uploadImage(final RequestParams params) {
		com.lidroid.xutils.http.RequestParams xutilParams = new com.lidroid.xutils.http.RequestParams();
		xutilParams.addBodyParameter("header", new File(headerPath));
		XHttpUtils.getInstance().upload(
								"http://upload.example/upload/file/UploadFileForSerlet",
								xutilParams, new OnUploadStateListener() {

									@Override
									public void onUploadSuccess(String result) {
										try {
											// For example, the reply {"fileName":"x.jpg"} makes
											// "x.jpg" the imageurl value.
											JSONObject object = new JSONObject(result);
											result = object.getString("fileName");
										} catch (Exception e) {
											// An upload reply that is not JSON with a fileName
											// saves nothing.
											e.printStackTrace();
											JCToast.show(NewContactActivity.this, 1, "图片上传失败");
											progressDialog.dismiss();
											return;
										}
										params.addParam("imageurl", result);
										HttpEngine.sendRequest("http://api.example/customer/addCustomer.action", params, 
														NewContactActivity.this);
									}

									@Override
									public void onLoading(long total,
											long current, boolean isUploading) {
									}

									@Override
									public void onStart() {
										// On the upload path the dialog is created here rather
										// than in addOrModifyCustomer. On success it stays open
										// through the follow-up customer request until
										// onDataReceived dismisses it.
										progressDialog = ProgressDialog.show(
												NewContactActivity.this,
												"上传图片中...", "请稍候...", true,
												false);
									}

									@Override
									public void onFailure(HttpException error,
											String msg) {
										JCToast.show(NewContactActivity.this,
												1, "图片上传失败");
										// No customer request follows a failed upload, so the
										// entered data is not saved.
										progressDialog.dismiss();
									}
								});
	}

	@Override
	public void onDataReceived(String serviceName, String data) {
		try {
			JSONObject json = Util4Gson.getJsonString(data);
			int error = json.optInt("error");
			String msg = json.optString("msg");
			if (1 == error) {
				JCToast.show(getBaseContext(), 0, msg);
				progressDialog.dismiss();
				setResult(1);
				finish();
			} else {
				JCToast.show(getBaseContext(), 1, msg);
				progressDialog.dismiss();
			}
		} catch (JSONException e) {
			JCToast.show(getBaseContext(), 1, "网络错误！");
			progressDialog.dismiss();
			e.printStackTrace();
		}
	}

	@Override
	public void onDataReceiveException(String serviceName, String params,
			Throwable exception) {
		// Only the dialog is closed; the user sees no message for a transport failure.
		progressDialog.dismiss();
	}

	@Override
	public void onMenuItemClick(int id) {
		switch (id) {
		case ACTION_MENU_CAMERA:
			gotoCameraView();
			break;
		case ACTION_MENU_PICKPHOTO:
			gotoPickphotoView();
			break;
		}
	}

	private void gotoCameraView() {
		if (isSdcardExisting()) {
			Intent cameraIntent = new Intent(
					android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			// With EXTRA_OUTPUT set, the capture goes to the file, which onActivityResult then
			// reads back through getImageUri.
			cameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
					getImageUri());
			cameraIntent.putExtra(
					android.provider.MediaStore.EXTRA_VIDEO_QUALITY, 0);
			startActivityForResult(cameraIntent,
					REQUEST_CODE_CAMERA);
		} else {
			JCToast.show(this, 1, "请插入sd卡");
		}
	}

	private void gotoPickphotoView() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		intent.putExtra("return-data", true);
		startActivityForResult(intent,
				REQUEST_CODE_PICKPHOTO);
	}

	// 判断sdcard是否存在
	private boolean isSdcardExisting() {
		final String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	// 获取图片路径 Uri
	private Uri getImageUri() {
		return Uri.fromFile(new File(Environment
				.getExternalStorageDirectory(), IMAGE_FILE_NAME));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled results are ignored, which leaves the current photo and headerPath unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_CAMERA:

				if (isSdcardExisting()) {
					resizeImage(getImageUri());
				} else {
					Toast.makeText(NewContactActivity.this, "未找到存储卡，无法存储照片！",
							Toast.LENGTH_LONG).show();
				}
				break;

			case REQUEST_CODE_CROP:
				showResizeImage(data);
				break;

			case REQUEST_CODE_PICKPHOTO:
				resizeImage(data.getData());
				break;
			}
		}
	}

	// 调用系统的裁剪功能
	private void resizeImage(Uri uri) {
		// Requests a square 150x150 crop that comes back inline as a bitmap in the "data" extra,
		// where showResizeImage reads it.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_CODE_CROP);
	}

	// 处理剪切成功的返回值
	private void showResizeImage(Intent data) {
		Bundle extras = data.getExtras();
		// If the crop returns no extras, nothing changes and isChangePhotoUrl keeps its value.
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			// headerPath takes whatever BitmapUtil.writeBitmap returns for this target path. The
			// preview below uses the in-memory bitmap, not the written file.
			headerPath = BitmapUtil.writeBitmap(photo,
					Environment.getExternalStorageDirectory() + "/"
							+ IMAGE_FILE_NAME);
			Drawable drawable = new BitmapDrawable(photo);
			civ_photo.setImageDrawable(drawable);
			isChangePhotoUrl = true;
		}
	}

}
