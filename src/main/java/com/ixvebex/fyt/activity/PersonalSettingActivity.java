/*
 * Lets the signed-in user view and edit a profile with an avatar, ID-card photo, name, ID number,
 * city and mobile number. onCreate posts the stored userId to account/detail.do, keeps the
 * returned fields and city list, and sends handler message 0 so show() fills the views. Avatar and
 * ID images come from camera or gallery intents whose results return to onActivityResult under
 * request codes 0 to 4; bitmapToFile rescales each picture to a JPEG and upload posts it, passing
 * the server filename or an empty string to a listener. headPic, idNumberPic and siteId are shared
 * fields written by the detail response, the uploads and the city dialog, and read by the save
 * request to account/detailSave.do, whose success sends message 1 so refresh() closes the screen.
 */
package com.ixvebex.fyt.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixvebex.fyt.R;
import com.ixvebex.fyt.bean.CityList;
import com.ixvebex.fyt.core.JsonMap;
import com.ixvebex.fyt.listener.OnDialogItemListener;
import com.ixvebex.fyt.listener.OnUpLoadListener;
import com.ixvebex.fyt.util.AsyncHttpUtils;
import com.ixvebex.fyt.util.BitmapHelp;
import com.ixvebex.fyt.util.ConstantUtils;
import com.ixvebex.fyt.util.DialogUtils;
import com.ixvebex.fyt.util.JsonUtils;
import com.ixvebex.fyt.util.SharedPreferencesUtils;
import com.ixvebex.fyt.util.StringUtils;
import com.ixvebex.fyt.util.ValidationUtils;
import com.ixvebex.fyt.util.ViewUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonalSettingActivity extends BaseActivity {
	private ImageView imgTx;
	private TextView txtUserName;
	private EditText edtName;
	private EditText edtIdCard;
	private TextView txtCity;
	private EditText edtPhone;
	private EditText edtYzm;
	private ScrollView sv;

	/**
	 * Values from the detail response, copied into the views by show(); the edit fields are read
	 * again at save time, not these.
	 */
	private String userName = null;
	private String nameLast = null;
	private String mobileLast = null;
	private String idNumberLast = null;
	/**
	 * Zero means no city chosen, and the save button refuses to submit while it stays zero.
	 */
	private int siteId = 0;
	private String cityName = null;
	/**
	 * Server reference to the avatar, set from the detail response or by a successful avatar
	 * upload; saving requires it to be non-empty.
	 */
	private String headPic = null;
	/**
	 * Optional ID-card image reference; the save request includes it only when it is non-empty.
	 */
	private String idNumberPic = null;

	/**
	 * City choices for the city dialog; replaced by the server's cityList, and the dialog opens
	 * only when it is non-empty.
	 */
	private List<CityList> list = null;

	/**
	 * Read from shared preferences; the value 2 turns the form read-only in onCreate.
	 */
	private int userType = 0;

	/**
	 * Network callbacks reach the UI through handler(handler, n): what 0 fills the form via
	 * show(), what 1 confirms a save via refresh().
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				show();
				break;
			case 1:
				refresh();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onEventPage("个人设置");
		setContentView(R.layout.personalsetting);
		// The progress dialog stays up until either callback of the detail request closes it.
		DialogUtils.showProgressDialog();

		sv = (ScrollView) findViewById(R.id.sv);
		// The form stays hidden until show() has filled it, so empty fields are never shown while
		// loading.
		ViewUtils.gone(sv);

		userType = SharedPreferencesUtils.getInt("userType");

		imgTx = (ImageView) findViewById(R.id.img_tx);
		txtUserName = (TextView) findViewById(R.id.txt_userName);
		edtName = (EditText) findViewById(R.id.edt_name);
		edtIdCard = (EditText) findViewById(R.id.edt_idcard);
		txtCity = (TextView) findViewById(R.id.txt_city);
		edtPhone = (EditText) findViewById(R.id.edt_phone);
		edtYzm = (EditText) findViewById(R.id.edt_yzm);
		// For userType 2, every editable field is disabled, the city arrow drawable is removed,
		// and the code row, save button and ID-photo button are hidden. The avatar row stops
		// taking clicks, so no upload can start.
		if (userType == 2) {
			edtName.setEnabled(false);
			edtIdCard.setEnabled(false);
			txtCity.setEnabled(false);
			txtCity.setCompoundDrawables(null, null, null, null);
			edtPhone.setEnabled(false);
			ViewUtils.gone(findViewById(R.id.rlay_yzm));
			ViewUtils.gone(findViewById(R.id.btn_next));
			ViewUtils.gone(findViewById(R.id.img_sfz));
			findViewById(R.id.rlay_tx).setClickable(false);
		}

		// Starts empty so the city dialog check has a list before the response arrives.
		list = new ArrayList<CityList>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", SharedPreferencesUtils.getInt("userId"));
		AsyncHttpUtils.post("account/detail.do", map,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						// login(map) runs on every parsed response before ret is checked. Only ret
						// 1 counts as success; any other value shows the server's msg. If parsing
						// yields null, nothing happens and the form stays hidden.
						JsonMap map = JsonUtils.getJsonMap(response.result);
						DialogUtils.closeDialog();
						if (map != null) {
							login(map);
							if (map.getInt("ret") == 1) {
								JsonMap dataMap = map.getMap("data");
								if (dataMap != null) {
									userName = dataMap.getString("userName");
									nameLast = dataMap.getString("name");
									mobileLast = dataMap.getString("mobile");
									idNumberLast = dataMap.getString("idNumber");
									siteId = dataMap.getInt("siteId");
									cityName = dataMap.getString("cityName");
									headPic = dataMap.getString("headPic");
									idNumberPic = dataMap.getString("idNumberPic");
									list = dataMap.getList("cityList", CityList.class);

									handler(handler, 0);
								}
							} else {
								DialogUtils.showToast(map.getString("msg"));
							}
						}
					}

					@Override
					public void onFailure(HttpException exception, String message) {
						DialogUtils.closeDialog();
						DialogUtils.showToast("您的网络有问题，请检查！");
						// Without profile data there is nothing to show, so a network failure
						// closes the screen.
						finish();
					}
				});
	}

	/**
	 * Reached through message 1 after the save request returns ret 1.
	 */
	private void refresh() {
		DialogUtils.showToast("更新成功！");
		finish();
	}

	/**
	 * The avatar loads only when headPic is non-empty, with the tx drawable shown both while
	 * loading and on failure. The scroll view is revealed last.
	 */
	private void show() {
		if (!StringUtils.isEmpty(headPic)) {
			BitmapUtils bitmapUtils = BitmapHelp.getBitmapUtils();
			bitmapUtils.configDefaultLoadingImage(R.drawable.tx);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.tx);
			bitmapUtils.display(imgTx, headPic);
		}
		txtUserName.setText(userName);
		edtName.setText(nameLast);
		edtIdCard.setText(idNumberLast);
		txtCity.setText(cityName);
		edtPhone.setText(mobileLast);

		ViewUtils.visible(sv);
	}

	/**
	 * File URI of head.jpg: the camera writes the avatar photo there and captureCrop() hands the
	 * same URI to the crop activity.
	 */
	private Uri captureUriCrop = null;// 拍照裁剪的
	private Uri captureUri = null;

	/**
	 * Request codes: 0 camera avatar, which leads to the crop request 4; 1 gallery avatar already
	 * cropped; 2 camera ID photo; 3 gallery ID photo; 4 cropped camera avatar.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// ACTION_IMAGE_CAPTURE with EXTRA_OUTPUT set usually returns a null Intent, so a null data
		// with RESULT_OK is the success path that leads on to cropping.
		case 0:// 拍照头像
			if (resultCode == RESULT_OK && data == null) {
				captureCrop();
			}
			break;
		case 1:// 相册头像
			// resultCode is not checked here; a cancelled pick normally arrives with null data and
			// ends in the not-uploaded toast. The cropped bitmap comes back in the "data" extra
			// because the pick intent asked for return-data.
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					final Bitmap bmAlbumCrop = extras.getParcelable("data");
					if (bmAlbumCrop != null) {
						final File albumCropFile = bitmapToFile(true, "albumCrop", bmAlbumCrop);
						if (albumCropFile != null) {
							upload("account/upload/photo.do", albumCropFile, new OnUpLoadListener() {

								@Override
								public void onUpLoad(String url) {
									if (StringUtils.isEmpty(url)) {
										DialogUtils.showToast("头像上传失败！");
									} else {
										DialogUtils.showToast("头像上传成功！");
										headPic = url;
										BitmapUtils bu = BitmapHelp.getBitmapUtils();
										bu.configDefaultLoadingImage(R.drawable.tx);
										bu.configDefaultLoadFailedImage(R.drawable.tx);
										bu.display(imgTx, headPic);
										albumCropFile.delete();
									}
								}
							});
						}

					}
				} else {
					DialogUtils.showToast("头像未上传！");
				}
			} else {
				DialogUtils.showToast("头像未上传！");
			}
			break;
		case 2:// 拍照身份证
			// The camera wrote straight to identity.jpg, so a missing file means no photo was
			// taken. RGB_565 stores 2 bytes per pixel instead of 4, which halves the decoded size
			// of a large photo. OutOfMemoryError is caught so an oversized image is only logged.
			File f = new File(ConstantUtils.FYT_IMAGE_PATH, "identity.jpg");
			if (f.exists()) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				options.inPurgeable = true;
				options.inInputShareable = true;
				Bitmap decoded = null;
				try {
					FileInputStream in = new FileInputStream(f);
					decoded = BitmapFactory.decodeStream(in,
							null, options);
					in.close();
					final File captureFile = bitmapToFile(false, "capture", decoded);
					if (captureFile != null) {
						upload("account/upload/idcard.do", captureFile, new OnUpLoadListener() {

							@Override
							public void onUpLoad(String url) {
								if (StringUtils.isEmpty(url)) {
									DialogUtils.showToast("身份证上传失败！");
								} else {
									DialogUtils.showToast("身份证上传成功！");
									idNumberPic = url;
									// After a successful upload, both the rescaled copy and the
									// camera original are removed.
									captureFile.delete();
									f.delete();
								}
							}
						});
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			} else {
				DialogUtils.showToast("身份证未上传！");
			}
			break;
		case 3:// 相册身份证
			if (data != null) {
				// The full-size gallery bitmap is loaded through MediaStore. bitmapToFile writes
				// its JPEG synchronously, so recycling bmp in the finally block happens only after
				// the file exists.
				final Uri uri = data.getData();
				ContentResolver resolver = getContentResolver();
				Bitmap bmp = null;
				try {
					bmp = MediaStore.Images.Media.getBitmap(
							resolver, uri);

					if (bmp != null) {
						final File albumFile = bitmapToFile(false, "album", bmp);
						if (albumFile != null) {
							upload("account/upload/idcard.do", albumFile, new OnUpLoadListener() {

								@Override
								public void onUpLoad(String url) {
									if (StringUtils.isEmpty(url)) {
										DialogUtils.showToast("身份证上传失败！");
									} else {
										DialogUtils.showToast("身份证上传成功！");
										idNumberPic = url;
										albumFile.delete();
									}
								}
							});
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					DialogUtils.showToast("身份证上传失败！");
				} finally {
					if (bmp != null && (!bmp.isRecycled())) {
						bmp.recycle();
					}
					System.gc();
				}
			} else {
				DialogUtils.showToast("身份证未上传！");
			}
			break;
		case 4:// 拍照头像裁剪完成
			// Handles the crop result from captureCrop() the same way as gallery avatars, and
			// after a successful upload also deletes the camera original head.jpg.
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					final Bitmap bmCaptureCrop = bundle.getParcelable("data");// 获取返回的data
					if (bmCaptureCrop != null) {
						final File captureCrop = bitmapToFile(true, "captureCrop",
								bmCaptureCrop);
						if (captureCrop != null) {
							upload("account/upload/photo.do", captureCrop, new OnUpLoadListener() {

								@Override
								public void onUpLoad(String url) {
									if (StringUtils.isEmpty(url)) {
										DialogUtils.showToast("头像上传失败！");
									} else {
										DialogUtils.showToast("头像上传成功！");
										headPic = url;
										BitmapUtils bu = BitmapHelp.getBitmapUtils();
										bu.configDefaultLoadingImage(R.drawable.tx);
										bu.configDefaultLoadFailedImage(R.drawable.tx);
										bu.display(imgTx, headPic);
										captureCrop.delete();

										File f = new File(
												ConstantUtils.FYT_IMAGE_PATH,
												"head.jpg");
										if (f.exists()) {
											f.delete();
										}
									}
								}
							});
						}
					}
				} else {
					DialogUtils.showToast("头像未上传！");
				}
			} else {
				DialogUtils.showToast("头像未上传！");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Writes bmp as FYT_IMAGE_PATH/name.jpg and returns that file, or null if scaling or writing
	 * throws; a createNewFile failure is only logged. Each name is reused, so a later call
	 * overwrites the earlier file. Callers pass a non-null bitmap.
	 */
	private File bitmapToFile(boolean isAvatar, String name, Bitmap bmp) {
		File f = new File(ConstantUtils.FYT_IMAGE_PATH, name + ".jpg");

		// The image directory must exist before createNewFile and FileOutputStream can open the
		// file.
		f.getParentFile().mkdirs();

		try {
			f.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			Bitmap resizedBitmap = null;
			// The width and height scales are independent, so the avatar always becomes 100×130.
			// For example, 300×390 gives 1/3 on both axes. JPEG quality is 100.
			if (isAvatar) {// 头像
				float scaleWidth = 100f / bmp.getWidth();
				float scaleHeight = 130f / bmp.getHeight();
				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleHeight);
				resizedBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
						bmp.getHeight(), matrix, true);

				BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(f), 8 * 1024);
				resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				bos.flush();
				bos.close();
			} else {
				int w = bmp.getWidth();
				int h = bmp.getHeight();
				float scaleWidth = 0;
				float scaleHeight = 0;
				// Landscape input becomes 1280×768, and square or portrait input becomes 768×1280,
				// again with independent axis scales. For example, 4000×3000 scales by 0.32 and
				// 0.256. JPEG quality is 65.
				if (w > h) {
					scaleWidth = 1280f / bmp.getWidth();
					scaleHeight = 768f / bmp.getHeight();
				} else {
					scaleWidth = 768f / bmp.getWidth();
					scaleHeight = 1280f / bmp.getHeight();
				}

				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleHeight);
				resizedBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
						bmp.getHeight(), matrix, true);

				BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(f), 8 * 1024);
				resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 65, bos);
				bos.flush();
				bos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			f = null;
		}

		return f;
	}

	/**
	 * Posts the file and calls the listener exactly once per response: the data filename when ret
	 * is 1 and data exists, otherwise an empty string. Callers treat an empty string as failure.
	 * On network failure the listener runs before the toast.
	 */
	private void upload(String url, File f, final OnUpLoadListener listener) {
		AsyncHttpUtils.post(url, f, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String message) {
				listener.onUpLoad("");
				DialogUtils.closeDialog();
				DialogUtils.showToast("您的网络有问题，请检查！");
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				JsonMap map = JsonUtils.getJsonMap(response.result);
				DialogUtils.closeDialog();
				if (map != null) {
					login(map);
					if (map.getInt("ret") == 1) {
						JsonMap jsonMap = map.getMap("data");
						if (jsonMap != null) {
							listener.onUpLoad(jsonMap.getString("filename"));
						} else {
							listener.onUpLoad("");
						}
					} else {
						listener.onUpLoad("");
					}
				} else {
					listener.onUpLoad("");
				}
			}
		});
	}

	/**
	 * Sends the camera photo at captureUriCrop to the system crop activity. It asks for a 1:1.3
	 * frame, 100×130 output and the bitmap returned in extras, which case 4 reads. EXTRA_OUTPUT
	 * names the same head.jpg file.
	 */
	private void captureCrop() {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(captureUriCrop, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1.3);
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 130);
		intent.putExtra("return-data", true);// 是否返回 bitmap
		intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUriCrop);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);// face detection do not enable
		startActivityForResult(intent, 4);
	}

	/**
	 * Dispatches clicks by view id; the parent's handler runs first.
	 */
	@Override
	public void OnViewClick(View v) {
		super.OnViewClick(v);
		int vid = v.getId();
		switch (vid) {
		// Camera option: the output URI must be stored in captureUriCrop before launching, because
		// captureCrop() reads it when request 0 returns. Gallery option: ACTION_PICK carries the
		// same crop extras so request 1 gets a cropped bitmap directly.
		case R.id.rlay_tx:
			CharSequence choicesTx[] = new CharSequence[] { "拍照", "从手机相册选择" };
			DialogUtils.showChoseDialog(choicesTx, new OnDialogItemListener() {

				@Override
				public void onDialogItem(int which) {
					switch (which) {
					case 0:
						Intent captureCrop = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						captureUriCrop = Uri.fromFile(new File(ConstantUtils.FYT_IMAGE_PATH, "head.jpg"));
						captureCrop.putExtra(MediaStore.EXTRA_OUTPUT, captureUriCrop);
						startActivityForResult(captureCrop, 0);
						break;
					case 1:
						Intent albumCrop = new Intent(Intent.ACTION_PICK);
						albumCrop.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
						albumCrop.putExtra("crop", "true");
						albumCrop.putExtra("aspectX", 1);
						albumCrop.putExtra("aspectY", 1.3);
						albumCrop.putExtra("outputX", 100);
						albumCrop.putExtra("outputY", 130);
						albumCrop.putExtra("return-data", true); // 是否返回 bitmap
						albumCrop.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
						startActivityForResult(albumCrop, 1);
						break;
					default:
						break;
					}

				}
			});
			break;
		// Camera option saves to identity.jpg for request 2. Gallery option uses
		// ACTION_GET_CONTENT without cropping, and request 3 reads the returned content URI.
		case R.id.img_sfz:
			CharSequence cs[] = new CharSequence[] { "拍照", "从手机相册选择" };
			DialogUtils.showChoseDialog(cs, new OnDialogItemListener() {

				@Override
				public void onDialogItem(int which) {
					switch (which) {
					case 0:
						// 调用系统的拍照功能
						Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// 指定调用相机拍照后照片的储存路径
						captureUri = Uri.fromFile(new File(ConstantUtils.FYT_IMAGE_PATH, "identity.jpg"));
						capture.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
						startActivityForResult(capture, 2);
						break;
					case 1:
						Intent album = new Intent(Intent.ACTION_GET_CONTENT);
						album.setDataAndType(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								"image/*");
						startActivityForResult(album, 3);
						break;
					default:
						break;
					}

				}
			});
			break;
		case R.id.txt_city:

			// Labels are built in list order, so the dialog's which index maps straight back to
			// the matching CityList entry and its siteId.
			if (!StringUtils.isEmpty(list)) {
				CharSequence[] items = new CharSequence[list.size()];

				for (int i = 0; i < list.size(); i++) {
					items[i] = list.get(i).getCityName();
				}

				DialogUtils.showChoseDialog(items, new OnDialogItemListener() {

					@Override
					public void onDialogItem(int which) {
						CityList cl = list.get(which);
						siteId = cl.getSiteId();
						txtCity.setText(cl.getCityName());
					}
				});
			}
			break;
		// The text link and the icon share this path. The name must pass isCNChars and the mobile
		// must pass isPhone before the SMS request is sent. A non-1 ret shows no message.
		case R.id.txt_hq:// 获取验证
		case R.id.img_yzm:
			String nameYzm = edtName.getText().toString();
			String mobileYzm = edtPhone.getText().toString();
			if (StringUtils.isEmpty(nameYzm)) {
				DialogUtils.showToast("请输入姓名！");
			} else if (!ValidationUtils.isCNChars(nameYzm)) {
				DialogUtils.showToast("请输入正确的姓名！");
			} else if (StringUtils.isEmpty(mobileYzm)) {
				DialogUtils.showToast("请输入手机号！");
			} else if (!ValidationUtils.isPhone(mobileYzm)) {
				DialogUtils.showToast("请输入正确的手机号！");
			} else {
				DialogUtils.showProgressDialog();
				Map<String, Object> m = new HashMap<String, Object>();
				m.put("userId", SharedPreferencesUtils.getInt("userId"));
				m.put("name", nameYzm);
				m.put("mobile", mobileYzm);
				AsyncHttpUtils.post("account/smsSend.do", m, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						JsonMap map = JsonUtils.getJsonMap(response.result);
						DialogUtils.closeDialog();
						if (map != null) {
							login(map);
							if (map.getInt("ret") == 1) {
								DialogUtils.showToast("验证码发送成功，请注意查收！");
							}
						}
					}

					@Override
					public void onFailure(HttpException exception, String message) {
						DialogUtils.closeDialog();
						DialogUtils.showToast("您的网络有问题，请检查！");
					}
				});
			}
			break;
		case R.id.btn_next:
			String name = edtName.getText().toString();
			String mobile = edtPhone.getText().toString();
			String idNumber = edtIdCard.getText().toString();
			String code = edtYzm.getText().toString();

			// The checks run in this order and only the first failure is toasted. The ID number is
			// not validated and is sent as typed. The code must be exactly 6 characters, for
			// example "123456".
			if (StringUtils.isEmpty(headPic)) {
				DialogUtils.showToast("请上传头像！");
			} else if (StringUtils.isEmpty(name)) {
				DialogUtils.showToast("请输入姓名！");
			} else if (!ValidationUtils.isCNChars(name)) {
				DialogUtils.showToast("请输入正确的姓名！");
			} else if (siteId == 0) {
				DialogUtils.showToast("请选择城市！");
			} else if (StringUtils.isEmpty(mobile)) {
				DialogUtils.showToast("请输入手机号！");
			} else if (!ValidationUtils.isPhone(mobile)) {
				DialogUtils.showToast("请输入正确的手机号！");
			} else if (StringUtils.isEmpty(code)) {
				DialogUtils.showToast("请输入验证码！");
			} else if (code.length() != 6) {
				DialogUtils.showToast("请输入正确的验证码！");
			} else {
				DialogUtils.showProgressDialog();
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("userId", SharedPreferencesUtils.getInt("userId"));
				map.put("name", name);
				map.put("mobile", mobile);
				map.put("idNumber", idNumber);
				map.put("code", code);
				map.put("siteId", siteId);
				map.put("headPic", headPic);
				if (!StringUtils.isEmpty(idNumberPic)) {
					map.put("idNumberPic", idNumberPic);
				}
				AsyncHttpUtils.post("account/detailSave.do", map,
						new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> response) {
								JsonMap map = JsonUtils.getJsonMap(response.result);
								DialogUtils.closeDialog();
								if (map != null) {
									login(map);
									if (map.getInt("ret") == 1) {
										handler(handler, 1);
									} else {
										DialogUtils.showToast(map.getString("msg"));
									}
								}
							}

							@Override
							public void onFailure(HttpException exception,
									String message) {
								DialogUtils.closeDialog();
								DialogUtils.showToast("您的网络有问题，请检查！");
							}
						});
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Only forwards to the superclass; nothing on this screen is rebuilt.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

}
