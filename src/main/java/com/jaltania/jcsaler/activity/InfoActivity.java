/*
 * Shows the signed-in user's avatar, name and phone from Global.getUSER() and lets the user change
 * the avatar or the name. An avatar change runs camera capture or gallery pick, then the system
 * crop screen at 150 by 150 pixels, writes the cropped bitmap to header.jpg on external storage,
 * uploads it, and with the returned file name sends a second request that stores the URL on the
 * server. Name edits come back from EditTextActivity and are sent as a request too. Replies arrive
 * in onDataReceived, keyed by request URL; only on success is the Global user updated, after which
 * mHandler refreshes the view. imageUrl, nickName and mypDialog carry state from each request to
 * its reply.
 */
package com.jaltania.jcsaler.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jaltania.jcsaler.Global;
import com.jaltania.jcsaler.R;
import com.jaltania.jcsaler.log.ALog;
import com.jaltania.jcsaler.net.HTTPDataReceiver;
import com.jaltania.jcsaler.net.OnUploadStateListener;
import com.jaltania.jcsaler.service.HttpEngine;
import com.jaltania.jcsaler.ui.JCToast;
import com.jaltania.jcsaler.ui.widget.CircleImageView;
import com.jaltania.jcsaler.ui.widget.actionsheet.ActionSheet;
import com.jaltania.jcsaler.ui.widget.actionsheet.MenuItemClickListener;
import com.jaltania.jcsaler.util.BitmapUtil;
import com.jaltania.jcsaler.util.Util4String;
import com.jaltania.jcsaler.util.XHttpUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoActivity extends BaseActivity implements View.OnClickListener, HTTPDataReceiver, MenuItemClickListener {
	private static final String TAG = "InfoActivity";

	private TextView titlebar_txt,titlebar_txt_left;
	private CircleImageView imgViewAvatar;
	private RelativeLayout mRlAvatar;
	private RelativeLayout mRlName;
	private TextView mTxtName;
	private TextView mTxtPhone;

	private static final int REQUEST_CODE_CAMERA = 0;
	private static final int REQUEST_CODE_CROP = 1;
	private static final int REQUEST_CODE_PICKPHOTO = 2;
	private static final int REQUEST_CODE_EDIT_NAME = 3;

	private static final int ACTION_MENU_CAMERA = 0;
	private static final int ACTION_MENU_PICKPHOTO = 1;

	private static final String IMAGE_FILE_NAME = "header.jpg";
	private static final int REFRESH_TXT_NAME = 0;
	private static final int SHOW_HEADER = 1;
	private String imageUrl;
	private String nickName;
	private ProgressDialog mypDialog;

	/**
	 * Applies view updates after a reply; SHOW_HEADER is only posted after an upload, when
	 * mypDialog has been created, and reloads the avatar from the URL just stored in the Global
	 * user.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_TXT_NAME:
				refreshName();
				break;
			case SHOW_HEADER:
				mypDialog.dismiss();
				initPic();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);

		initTitleBar();
		initViews();
	}

	private void initTitleBar() {
		titlebar_txt_left = (TextView) findViewById(R.id.titlebar_txtleft);
		titlebar_txt_left.setVisibility(View.VISIBLE);
		titlebar_txt_left.setOnClickListener(this);
		titlebar_txt = (TextView) findViewById(R.id.titlebar_txt);
		titlebar_txt.setText(getString(R.string.setting));
	}

	private void initViews() {
		mRlAvatar = (RelativeLayout) findViewById(R.id.rl_avatar);
		mRlName = (RelativeLayout) findViewById(R.id.rl_name);

		imgViewAvatar = (CircleImageView) findViewById(R.id.imgViewAvatar);

		initPic();

		mRlAvatar.setOnClickListener(this);
		mRlName.setOnClickListener(this);

		mTxtName = (TextView) findViewById(R.id.name);
		// Falls back to the user name only when the nickname is null; an empty but non-null
		// nickname is still shown as is.
		if (Global.getUSER().getNickName() != null){
			mTxtName.setText(Global.getUSER().getNickName());
		}else {
			mTxtName.setText(Global.getUSER().getUserName());
		}

		mTxtPhone = (TextView) findViewById(R.id.phone);
		mTxtPhone.setText(Global.getUSER().getPhoneNumber());
	}

	@Override
	public void onClick(View v) {
		// Taps are handled only while touchSafe is set; it is cleared here, and the finally block
		// queues the delayed message to mTouchSafeHandler even when a branch throws.
		if (touchSafe) {
			touchSafe = false;
			try {
				switch (v.getId()) {
				case R.id.rl_avatar:
					showActionSheet();
					break;

				case R.id.rl_name:
					showEditTextActivity();
					break;
				case R.id.titlebar_txtleft:
					finish();
					break;
				}
			} finally {
				// 延迟发送消息，防止快速重复点击
				mTouchSafeHandler.sendEmptyMessageDelayed(0, 200);
			}
		}
	}

	private void refreshName() {
		mTxtName.setText(nickName);
	}

	private void showEditTextActivity() {
		Intent it = new Intent(InfoActivity.this, EditTextActivity.class);
		it.putExtra(EditTextActivity.KEY_TITLE, "姓名");
		// The name currently displayed is passed in as the starting text; the edited value comes
		// back under the same KEY_TEXT in onActivityResult.
		it.putExtra(EditTextActivity.KEY_TEXT, mTxtName.getText().toString().trim());
		InfoActivity.this.startActivityForResult(it, REQUEST_CODE_EDIT_NAME);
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
			break;
		}
	}

	private void gotoCameraView() {
		if (isSdcardExisting()) {
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes the full photo to the file from getImageUri() instead of returning
			// it, and onActivityResult then crops that same file.
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, getImageUri());
			cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
			startActivityForResult(cameraIntent, REQUEST_CODE_CAMERA);
		} else {
			JCToast.show(this, 1, "请插入sd卡");
		}
	}

	private void resizeImage(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// Asks for a square crop scaled to 150 by 150 pixels with return-data set, so the cropped
		// bitmap comes back in the result extras under data rather than as a file; showResizeImage
		// reads it there.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_CODE_CROP);
	}

	private void gotoPickphotoView() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		// The picked image's URI comes back through data.getData() and is handed to the crop
		// screen.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_CODE_PICKPHOTO);
	}

	private void showResizeImage(Intent data) {
		Bundle extras = data.getExtras();
		// Without extras nothing happens; writeBitmap's target overwrites the same header.jpg the
		// camera used, and a null path makes uploadImage do nothing.
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			String headerPath = BitmapUtil.writeBitmap(photo, Environment.getExternalStorageDirectory()
					+ "/" + IMAGE_FILE_NAME);
			uploadImage(headerPath);

		}
	}

	void uploadImage(String headerPath) {
		if (headerPath!=null) {
			// The dialog is created before the upload starts so onStart can show it and every
			// failure path can dismiss it; it stays up until the updateImageUrl reply or a network
			// error.
			mypDialog = new ProgressDialog(this);
			mypDialog.setTitle("图片上传中");
			mypDialog.setMax(100);
			RequestParams xutilParams = new RequestParams();
			xutilParams.addBodyParameter("header", new File(headerPath));

			XHttpUtils.getInstance().upload("http://upload.vendor.example/upload/file/UploadFileForSerlet", xutilParams, new OnUploadStateListener() {
				@Override
				public void onUploadSuccess(String result) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// A reply that is not JSON or has no fileName stops here with a toast, so
						// the second request is never sent and imageUrl keeps its earlier value.
						imageUrl = jsonObject.getString("fileName");
					} catch (Exception e) {
						e.printStackTrace();
						mypDialog.dismiss();
						JCToast.show(InfoActivity.this, 1, "图片上传失败");
						return;
					}

					com.jaltania.jcsaler.net.RequestParams params = new com.jaltania.jcsaler.net.RequestParams();
					params.addParam("id", Global.ID);
					params.addParam("imageUrl", imageUrl);
					// The reply is matched by this URL in onDataReceived, where imageUrl is
					// applied to the Global user only if the server reports success.
					HttpEngine.sendRequest("http://app.vendor.example/user/updateImageUrl.action", params, InfoActivity.this);
				}

				@Override
				public void onLoading(long total, long current, boolean isUploading) {
				}

				@Override
				public void onStart() {
					mypDialog.show();
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					mypDialog.dismiss();
					JCToast.show(InfoActivity.this, 1, "图片上传失败");
				}
			});
		}

	}

	/**
	 * Renders the drawable at its intrinsic size into a bitmap, using ARGB_8888 unless the
	 * drawable reports itself opaque, then PNG-encodes it; a null drawable gives null. The
	 * stream's starting capacity is four bytes per pixel, e.g. 40,000 bytes for 100 by 100.
	 */
	private byte[] drawable2byte(Drawable drawable) {
		byte[] bs = null;
		if (drawable != null) {
			Bitmap bitmap = Bitmap
					.createBitmap(
							drawable.getIntrinsicWidth(),
							drawable.getIntrinsicHeight(),
							drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
									: Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			drawable.draw(canvas);
			int size = bitmap.getWidth() * bitmap.getHeight() * 4;
			ByteArrayOutputStream baos = new ByteArrayOutputStream(size);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			bs = baos.toByteArray();
		}
		return bs;
	}

	private void initPic() {
		// 设置头像
		if (!TextUtils.isEmpty(Global.getUSER().getImageUrl())) {
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(Global.getUSER().getImageUrl(), imgViewAvatar);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so closing the camera, picker, crop or edit
		// screen leaves everything unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_CAMERA:
				// Storage is checked again because the photo was written to external storage and
				// the crop reads it from there.
				if (isSdcardExisting()) {
					resizeImage(getImageUri());
				} else {
					Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
				}
				break;

			case REQUEST_CODE_CROP:
				showResizeImage(data);
				break;

			case REQUEST_CODE_PICKPHOTO:
				resizeImage(data.getData());
				break;

			case REQUEST_CODE_EDIT_NAME:
				// Kept in the field so onDataReceived can apply exactly the submitted name once
				// the server accepts it.
				nickName = data.getStringExtra(EditTextActivity.KEY_TEXT);
				com.jaltania.jcsaler.net.RequestParams params = new com.jaltania.jcsaler.net.RequestParams();
				params.addParam("id", Global.ID);
				params.addParam("nickName", nickName);
				HttpEngine.sendRequest("http://app.vendor.example/user/modifyUserInfo.action", params, this);
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onDataReceived(String serviceName, String data) {
		String s = Util4String.validateJsonStr(data);
		try {
			JSONObject obj = new JSONObject(s);
			if ("http://app.vendor.example/user/modifyUserInfo.action".equals(serviceName)) {
				// Here error equal to 1 is treated as success; any other value shows the server's
				// msg as a failure toast.
				if (1 == obj.optInt("error")) {
					JCToast.show(this, 0, obj.optString("msg"));
					Global.getUSER().setNickName(nickName);
					mHandler.sendEmptyMessage(REFRESH_TXT_NAME);
				} else {
					JCToast.show(this, 1, obj.optString("msg"));
				}
			} else if ("http://app.vendor.example/user/updateImageUrl.action".equals(serviceName)) {
				if (1 == obj.optInt("error")) {
					JCToast.show(this, 0, obj.optString("msg"));
					Global.getUSER().setImageUrl(imageUrl);
					mHandler.sendEmptyMessage(SHOW_HEADER);
				} else {
					JCToast.show(this, 1, obj.optString("msg"));
					// On a rejected image update the dialog is closed here, since SHOW_HEADER is
					// not posted.
					mypDialog.dismiss();
				}
			}
		} catch (JSONException e) {
			// A reply that is not valid JSON is only logged.
			ALog.e(TAG, e);
		}
	}

	private boolean isSdcardExisting() {
		// Only the fully mounted state counts; read-only storage is treated as absent.
		return android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}

	private Uri getImageUri() {
		return Uri.fromFile(new File(Environment
				.getExternalStorageDirectory(), IMAGE_FILE_NAME));
	}

	@Override
	public void onDataReceiveException(String serviceName, String requestParams, Throwable exception) {
		JCToast.show(this, 1, "网络错误！");
		// The null check covers errors from the name request, which can arrive before any upload
		// has created the dialog.
		if (mypDialog != null) {
			mypDialog.dismiss();
		}
	}
}
