/*
 * Runs the settings screen for the signed-in user. It expands or collapses the profile and
 * reminder sections, opens popups to edit the name or sex and to confirm the password, changes the
 * avatar, and opens the other option screens. onCreate builds four PopupWindows once and reuses
 * them. Each branch that shows one dims the window to 0.3 alpha, and each dismiss listener sets it
 * back to 1. A new avatar comes from the camera (request 2) or the gallery (request 1), goes
 * through a crop (request 3), is written to temp.jpg in the cache directory, is uploaded, and is
 * then stored on the user. The shared state is the current user, which is null when nobody is
 * logged in, the cache file and the popups.
 */
package com.fentatia.cw.time.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;
import cn.bmob.v3.listener.UploadFileListener;

import com.fentatia.cw.time.R;
import com.fentatia.cw.time.bean.User;
import com.fentatia.cw.time.tool.AsyncImageLoader;
import com.fentatia.cw.time.tool.Constant;
import com.fentatia.cw.time.tool.Tool;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * One listener handles every click. onClick compares the clicked view with the stored fields, so
 * any new button needs both a field and its own branch there.
 */
public class OptionActivity extends Activity implements View.OnClickListener {
	// 个人信息
	private RelativeLayout option_back;
	private RelativeLayout myinfo_button;
	private RelativeLayout remind_button;
	private RelativeLayout checkupdate_button;
	private RelativeLayout suggest_button;
	private RelativeLayout aboutus_button;
	private LinearLayout myinfo_layout;
	private LinearLayout remind_layout;
	private RelativeLayout option_myinfo_data_name;
	private RelativeLayout option_myinfo_data_six;
	private RelativeLayout photo_button;
	private RelativeLayout pass_button;
	private RelativeLayout record_button;
	private TextView viewName;
	private TextView viewSix;
	private EditText nameWindow_nameText;
	private EditText passText;
	private ImageView viewPhoto;
	private ImageView name_dialog_cancel;
	private ImageView name_dialog_ok;
	private ImageView pass_dialog_cancel;
	private ImageView pass_dialog_ok;
	private ImageView takePhoto;
	private ImageView chosePhoto;
	private ImageView option_myinfo_photo_cancle;
	// 提醒设置
	private RelativeLayout sound_button;
	private RelativeLayout shock_button;
	private RelativeLayout beep_button;
	private ImageView option_remind_sound;
	private ImageView option_remind_shock;
	// 退出
	private ImageView option_quit;
	/**
	 * Several onClick branches reuse this field, and so does the password-login success callback.
	 */
	private Intent intent;
	// pop
	private PopupWindow nameWindow;
	private PopupWindow passWindow;
	private PopupWindow popWindow;
	private PopupWindow sixWindow;
	private LayoutInflater inflater; // 导入布局
	/**
	 * Comes from BmobUser.getCurrentUser in onCreate and is null when no user is logged in.
	 * onCreate then skips filling the name, the sex and the remote photo.
	 */
	private User user;
	private Dialog dialog;
	private Context context;
	private RadioGroup group;
	/**
	 * The index is the sex flag: 0 for the man radio and 1 for any other choice. changeSix indexes
	 * this array with that flag.
	 */
	private String[] arraysex = { "男", "女" };
	/**
	 * Holds whatever loadDrawable returns. When it is non-null it is shown at once; otherwise the
	 * photo waits for the loader callback.
	 */
	private Drawable cacheImage;
	/**
	 * 缓存文件
	 */
	private File tempFile;
	private int mSingleChoiceID = -1;

	/**
	 * Shows a modal progress dialog during the avatar upload. The upload callbacks dismiss
	 * whatever is in the dialog field, so each call replaces that reference before they run.
	 */
	private void showDialog() {
		dialog = new Dialog(OptionActivity.this, R.style.dialog);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.progress);
		dialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.option_layout);
		// 缓存文件
		tempFile = new File(getCacheDir(), "temp.jpg");
		context = getApplicationContext();
		// Returns null when nobody is logged in. Branches that use user without a check assume
		// that it is set.
		user = BmobUser.getCurrentUser(getApplicationContext(), User.class);

		option_back = (RelativeLayout) findViewById(R.id.option_back);
		option_back.setOnClickListener(this);
		myinfo_button = (RelativeLayout) findViewById(R.id.option_myinfo_bt);
		myinfo_button.setOnClickListener(this);
		remind_button = (RelativeLayout) findViewById(R.id.option_remind_bt);
		checkupdate_button = (RelativeLayout) findViewById(R.id.option_checkUpdate_bt);
		checkupdate_button.setOnClickListener(this);
		suggest_button = (RelativeLayout) findViewById(R.id.option_suggestion_bt);
		suggest_button.setOnClickListener(this);
		aboutus_button = (RelativeLayout) findViewById(R.id.option_aboutus_bt);
		aboutus_button.setOnClickListener(this);
		photo_button = (RelativeLayout) findViewById(R.id.option_myinfo_data_photo);
		viewPhoto = (ImageView) findViewById(R.id.option_mydata_photo);
		option_myinfo_data_name = (RelativeLayout) findViewById(R.id.option_myinfo_data_name);
		viewName = (TextView) findViewById(R.id.option_mydata_name);
		option_myinfo_data_name.setOnClickListener(this);
		option_myinfo_data_six = (RelativeLayout) findViewById(R.id.option_myinfo_data_six);
		viewSix = (TextView) findViewById(R.id.option_mydata_six);
		option_myinfo_data_six.setOnClickListener(this);
		pass_button = (RelativeLayout) findViewById(R.id.option_myinfo_data_pass);
		option_remind_sound = (ImageView) findViewById(R.id.option_remind_sound);
		option_remind_shock = (ImageView) findViewById(R.id.option_remind_shock);
		record_button = (RelativeLayout) findViewById(R.id.option_record_bt);
		sound_button = (RelativeLayout) findViewById(R.id.option_remind_data_shound);
		shock_button = (RelativeLayout) findViewById(R.id.option_remind_data_shock);
		beep_button = (RelativeLayout) findViewById(R.id.option_remind_data_beep);
		option_quit = (ImageView) findViewById(R.id.option_quit_imageview);
		option_quit.setOnClickListener(this);
		sound_button.setOnClickListener(this);
		shock_button.setOnClickListener(this);
		beep_button.setOnClickListener(this);
		remind_button.setOnClickListener(this);
		record_button.setOnClickListener(this);
		myinfo_layout = (LinearLayout) findViewById(R.id.option_myinfo_data);
		remind_layout = (LinearLayout) findViewById(R.id.option_remind_data);
		photo_button.setOnClickListener(this);
		pass_button.setOnClickListener(this);
		if (user != null) {
			viewName.setText(user.getName());
			viewSix.setText(user.getSix());
		}
		inflater = LayoutInflater.from(context);
		// The photo chooser layout is inflated by hand so its three buttons get listeners here.
		// The same view then becomes the content of popWindow below.
		View view = inflater.inflate(R.layout.option_photo_dialog, null);
		takePhoto = (ImageView) view.findViewById(R.id.option_takePhoto);
		chosePhoto = (ImageView) view.findViewById(R.id.option_chosePhoto);
		option_myinfo_photo_cancle = (ImageView) view
				.findViewById(R.id.option_myinfo_photo_cancle);

		takePhoto.setOnClickListener(this);
		chosePhoto.setOnClickListener(this);
		option_myinfo_photo_cancle.setOnClickListener(this);
		// One transparent oval background is shared by all four popups. Giving a PopupWindow a
		// background together with outside-touchable and focusable lets it close on outside
		// touches and the back key.
		ShapeDrawable bgdrawable = new ShapeDrawable(new OvalShape());
		bgdrawable.getPaint().setColor(
				getResources().getColor(android.R.color.transparent));
		sixWindow = new PopupWindow(inflater.inflate(R.layout.chosesix_dialog,
				null), WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				false);
		sixWindow.setBackgroundDrawable(bgdrawable);
		sixWindow.setOutsideTouchable(true);
		sixWindow.setFocusable(true);
		// sixPop
		sixWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Restores the full opacity that the showing branch lowered to 0.3. The other
				// three popups use the same listener body.
				WindowManager.LayoutParams lp = OptionActivity.this.getWindow()
						.getAttributes();
				lp.alpha = 1f;
				OptionActivity.this.getWindow().setAttributes(lp);
			}

		});
		// The radio group is found once here. onClick sets its checked button before showing the
		// popup and reads it in the OK handler.
		group = (RadioGroup) sixWindow.getContentView().findViewById(
				R.id.option_sixRadio);

		popWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, false);
		popWindow.setBackgroundDrawable(bgdrawable);
		popWindow.setOutsideTouchable(true);
		popWindow.setFocusable(true);
		// photoPop
		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = OptionActivity.this.getWindow()
						.getAttributes();
				lp.alpha = 1f;
				OptionActivity.this.getWindow().setAttributes(lp);
			}

		});
		passWindow = new PopupWindow(inflater.inflate(
				R.layout.option_pass_dialog, null),
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, false);
		passWindow.setBackgroundDrawable(bgdrawable);
		passWindow.setOutsideTouchable(true);
		passWindow.setFocusable(true);
		// passPop
		passWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = OptionActivity.this.getWindow()
						.getAttributes();
				lp.alpha = 1f;
				OptionActivity.this.getWindow().setAttributes(lp);
			}

		});
		nameWindow = new PopupWindow(inflater.inflate(
				R.layout.option_mydata_changename, null),
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, false);
		nameWindow.setBackgroundDrawable(bgdrawable);
		nameWindow.setOutsideTouchable(true);
		nameWindow.setFocusable(true);
		// namePop

		nameWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = OptionActivity.this.getWindow()
						.getAttributes();
				lp.alpha = 1f;
				OptionActivity.this.getWindow().setAttributes(lp);
			}

		});
		// The name popup's views are looked up once and keep these references. The OK branch reads
		// the edit text each time it is tapped.
		name_dialog_cancel = (ImageView) nameWindow.getContentView()
				.findViewById(R.id.option_name_cancel);
		name_dialog_ok = (ImageView) nameWindow.getContentView().findViewById(
				R.id.option_name_ok);
		nameWindow_nameText = (EditText) nameWindow.getContentView()
				.findViewById(R.id.option_name_edit);
		name_dialog_cancel.setOnClickListener(this);
		name_dialog_ok.setOnClickListener(this);
		pass_dialog_cancel = (ImageView) passWindow.getContentView()
				.findViewById(R.id.option_pass_dialog_cancel);
		pass_dialog_ok = (ImageView) passWindow.getContentView().findViewById(
				R.id.option_pass_dialog_ok);
		passText = (EditText) passWindow.getContentView().findViewById(
				R.id.option_pass);
		pass_dialog_cancel.setOnClickListener(this);
		pass_dialog_ok.setOnClickListener(this);
		// 缓存图片
		Bitmap bitmap = BitmapFactory.decodeFile(getCacheDir().getPath()
				+ "/temp.jpg");
		// decodeFile returns null when temp.jpg is missing or cannot be decoded; the image view
		// then keeps its layout default.
		if (bitmap != null) {
			viewPhoto.setImageBitmap(bitmap);
		}
		// The remote photo loads after the cached file is shown, so it replaces the cached image
		// once it is available.
		if (user != null)
			loadImage();
	}

	/**
	 * 加载头像
	 */
	private void loadImage() {
		// Requires a non-null user. Nothing happens when the user has no photo or its URL is
		// empty.
		if (user.getPhoto() != null
				&& !TextUtils.isEmpty(user.getPhoto().getFileUrl())) {
			String path = user.getPhoto().getFileUrl();
			AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
			cacheImage = asyncImageLoader.loadDrawable(path,
					new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable) {
							viewPhoto.setImageDrawable(imageDrawable);
						}
					});
			if (cacheImage != null) {
				viewPhoto.setImageDrawable(cacheImage);
			}
		}
	}

	/**
	 * 修改性别
	 * 
	 * @param flag
	 */
	private void changeSix(int flag) {
		// The label and the local user change before the server replies. A failed update only
		// shows a toast, so the screen keeps the new value. The flag must be 0 or 1.
		viewSix.setText(arraysex[flag]);
		user.setSix(arraysex[flag]);
		user.update(context, new UpdateListener() {

			@Override
			public void onSuccess() {
				Tool.myToast(OptionActivity.this, "修改性别成功");

			}

			@Override
			public void onFailure(int arg0, String arg1) {
				Tool.myToast(OptionActivity.this, "修改性别失败");
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Each branch matches one view by identity. Only one branch runs per click.
		if (v == option_back) {
			intent = new Intent();
			intent.setClass(OptionActivity.this, MainActivity.class);
			startActivity(intent);// 返回
		} else if (v == checkupdate_button) {
			intent = new Intent();
			intent.setClass(context, OptionCheckupdateActivity.class);
			startActivity(intent);
		} else if (v == suggest_button) {
			intent = new Intent();
			intent.setClass(context, OptionSuggestionActivity.class);
			startActivity(intent);// 提出建议
		} else if (v == aboutus_button) {
			intent = new Intent();
			intent.setClass(context, Option_aboutus_activity.class);
			startActivity(intent);// 关于我们
		} else if (v == record_button) {
			if (user != null) {
				intent = new Intent();
				intent.setClass(context, Option_history_activity.class);
				startActivity(intent);// 历史记录
			} else {
				Toast.makeText(getApplicationContext(), "亲，您需要登陆才能使用这个功能",
						Toast.LENGTH_SHORT).show();
			}
		} else if (v == myinfo_button) {
			if (user != null) {
				// Shows or hides the profile section, and only for a logged-in user; anyone else
				// gets a login toast instead.
				if (myinfo_layout.getVisibility() != View.VISIBLE) {
					myinfo_layout.setVisibility(View.VISIBLE);
				} else {
					myinfo_layout.setVisibility(View.GONE);
				}
			} else {
				Toast.makeText(getApplicationContext(), "亲，您需要登陆才能使用这个功能",
						Toast.LENGTH_SHORT).show();
			}
		} else if (v == option_myinfo_data_name) {
			// Dims the screen before showing the name popup; nameWindow's dismiss listener
			// restores it.
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = 0.3f;
			getWindow().setAttributes(lp);
			nameWindow.showAtLocation((View) findViewById(R.id.option_main1),
					Gravity.CENTER, 0, 0);
		} else if (v == name_dialog_ok) {
			// An empty name is refused with a toast. Otherwise the label and the local user change
			// at once. The popup closes only when the server update succeeds and stays open on
			// failure.
			String name = nameWindow_nameText.getText().toString();
			if (!TextUtils.isEmpty(name)) {
				viewName.setText(name);
				user.setName(name);
				user.update(context, new UpdateListener() {

					@Override
					public void onSuccess() {
						nameWindow.dismiss();
						Tool.myToast(OptionActivity.this, "修改姓名成功");

					}

					@Override
					public void onFailure(int arg0, String arg1) {
						Tool.myToast(OptionActivity.this, "修改姓名失败");
					}
				});
			} else {
				Tool.myToast(OptionActivity.this, "请输入姓名 再按确定");
			}

		} else if (v == name_dialog_cancel) {
			nameWindow.dismiss();
		} else if (v == option_myinfo_data_six) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = 0.3f;
			getWindow().setAttributes(lp);
			sixWindow.showAtLocation((View) findViewById(R.id.option_main1),
					Gravity.CENTER, 0, 0);
			// Preselects the radio from the stored sex: "男" picks the man radio, and any other
			// value, null included, picks the woman radio.
			if ("男".equals(user.getSix()))
				group.check(R.id.option_ManRadio);
			else
				group.check(R.id.option_woManRadio);
			// Both popup buttons get new listeners each time the popup opens, replacing the
			// previous ones.
			sixWindow.getContentView()
					.findViewById(R.id.option_sixCancel)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							sixWindow.dismiss();
						}
					});
			sixWindow.getContentView().findViewById(R.id.option_sixOk)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Any checked id other than the man radio gives flag 1. For example,
							// with the woman radio checked, changeSix(1) stores arraysex[1].
							int flag = 0;
							if (group.getCheckedRadioButtonId() == R.id.option_ManRadio) {
								flag = 0;
							} else {
								flag = 1;
							}
							changeSix(flag);
							sixWindow.dismiss();
						}
					});
		} else if (v == remind_button) {
			if (remind_layout.getVisibility() != View.VISIBLE) {
				remind_layout.setVisibility(View.VISIBLE);
			} else {
				remind_layout.setVisibility(View.GONE);
			}
		} else if (v == beep_button) {
			intent = new Intent();
			intent.setClass(context, OptionBeepActivity.class);
			startActivity(intent);
			// This activity finishes after starting the ringtone screen.
			finish();// 闹钟铃声
		} else if (v == photo_button) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = 0.3f;
			getWindow().setAttributes(lp);
			popWindow.showAtLocation((View) findViewById(R.id.option_main1),
					Gravity.BOTTOM, 0, 0);

		} else if (v == pass_button) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = 0.3f;
			getWindow().setAttributes(lp);
			passWindow.showAtLocation((View) findViewById(R.id.option_main1),
					Gravity.CENTER, 0, 0);

		} else if (v == pass_dialog_ok) {
			// Checks the current password by logging in a fresh User with the current username and
			// the trimmed input. On success it opens the password screen, closes the popup and
			// clears the field. On failure it only shows a toast and leaves the popup open.
			User myuser=new User();
			myuser.setUsername(user.getUsername());
			myuser.setPassword(passText.getText().toString().trim());
		    myuser.login(context, new SaveListener() {
						
				@Override
				public void onSuccess() {
					intent = new Intent(OptionActivity.this,
							OptionPassActvity.class);
	                startActivity(intent);
	                passWindow.dismiss();
	                passText.setText("");
					
				}
				
				@Override
				public void onFailure(int code, String msg) {
					Tool.myToast(OptionActivity.this, "密码错误");
				}
			});

		} else if (v == pass_dialog_cancel) {
			passWindow.dismiss();
		} else if (v == sound_button) {
			// Flips the shared sound flag, and the icon then shows the new value. The shock branch
			// below works the same way with its own flag.
			Constant.SOUND = !Constant.SOUND;
			// 切换铃声
			option_remind_sound
					.setImageResource(Constant.SOUND ? R.drawable.option_remind_choiced
							: R.drawable.option_remind_choice);
		} else if (v == shock_button) {
			Constant.SHOCK = !Constant.SHOCK;
			option_remind_shock
					.setImageResource(Constant.SHOCK ? R.drawable.option_remind_choiced
							: R.drawable.option_remind_choice);
			// 切换震动

		} else if (v == takePhoto) {
			// The camera writes the full image to superspace.jpg in external storage. Case 2 of
			// onActivityResult rebuilds that same path, so both names must match.
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), "superspace.jpg")));
			startActivityForResult(intent, 2);
		} else if (v == chosePhoto) {
			// Picks an image from the external media store; the chosen URI arrives in
			// data.getData() under request 1.
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			startActivityForResult(intent, 1);
		} else if (v == option_myinfo_photo_cancle) {
			popWindow.dismiss();
		} else if (v == option_quit) {
			if (user != null) {
				// Logs the user out, registers push again with the account string "*", then opens
				// the login screen and finishes. With no user it only finishes.
				User.logOut(context);
				XGPushManager.registerPush(context, "*");
				Intent intent = new Intent(OptionActivity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
			} else {
				finish();
			}

		}
	}

	/**
	 * 开启截图
	 * 
	 * @param uri
	 * @param number
	 */
	private void startPhotoZoom(Uri uri, int number) {

		// Asks the system crop action for a 1:1 crop scaled to 150x150. Because return-data is
		// true, the cropped bitmap comes back in the result extras under "data", which
		// setPicToView reads for request 3.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * 保存
	 * 
	 * @param picdata
	 */
	private void setPicToView(final Intent picdata) {
		// Does nothing when the result has no extras. Otherwise the steps run in order: show the
		// progress dialog, display the bitmap, write it to tempFile, upload the file, and only
		// after the upload succeeds set it as the user's photo and update the user.
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			showDialog();
			final Bitmap photo = bundle.getParcelable("data");
			viewPhoto.setImageBitmap(photo);
			saveBitmap2file(photo);
			// The BmobFile is built after the write, so the upload sends the JPEG just saved to
			// tempFile.
			final BmobFile bmobFile = new BmobFile(tempFile);
			bmobFile.uploadblock(context, new UploadFileListener() {

				@Override
				public void onSuccess() {
					user.setPhoto(bmobFile);
					user.update(context, new UpdateListener() {

						@Override
						public void onSuccess() {
							Tool.myToast(OptionActivity.this, "修改头像成功");
							// The progress dialog closes on every outcome, but the photo popup
							// closes only after both the upload and the user update succeed.
							dialog.dismiss();
							popWindow.dismiss();
						}

						@Override
						public void onFailure(int arg0, String arg1) {
							Tool.myToast(OptionActivity.this, "修改头像失败");
							dialog.dismiss();
						}

					});
				}

				@Override
				public void onFailure(int arg0, String arg1) {
					Tool.myToast(OptionActivity.this, "修改头像失败");
					dialog.dismiss();
				}
			});

		}
	}

	/**
	 * 将头像保存到缓存文件
	 * 
	 * @param photo
	 */
	private void saveBitmap2file(Bitmap photo) {
		// Each call overwrites temp.jpg with a full-quality JPEG of the cropped bitmap.
		Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
		int quality = 100;
		OutputStream stream = null;
		try {
			stream = new FileOutputStream(tempFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		photo.compress(format, quality, stream);
		try {
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 crops the picked gallery URI. Request 2 crops the camera file only on
		// RESULT_OK. Request 3 saves and uploads the cropped bitmap when data is present. Any
		// other request code is ignored.
		switch (requestCode) {
		case 1:
			if (data != null) {
				startPhotoZoom(data.getData(), 150);
			}
			break;
		case 2:
			// 裁剪相机拍下的照片，取消拍照时不裁剪
			if (resultCode == RESULT_OK) {
				File temp = new File(Environment.getExternalStorageDirectory()
						+ "/superspace.jpg");
				startPhotoZoom(Uri.fromFile(temp), 150);
			}
			break;
		case 3:
			// 获取返回的数据，并显示出来
			if (data != null) {
				setPicToView(data);
			}
			break;
		}
	}
}
