/*
 * Lets the signed-in user view and edit their account and team profile: avatar, gender, area,
 * signature, team nickname, position, height and weight. onCreate builds the views, fills the
 * picker lists, shows the cached session data and then fetches the full profile from the server.
 * Each server call created here is stored in the single mJob field, and every path that starts one
 * cancels whatever job that field still holds. All responses come back through downloadEnd, which
 * branches on the model type: a profile model refreshes the session and the screen, while a change
 * model shows the server message and, on code 0, applies the value stashed in tempData when the
 * pick was made. An avatar change runs camera or gallery, then the crop screen, then an upload;
 * name, signature and nickname are edited in other activities whose results trigger a reload.
 */
package com.qihoo.lotterymate.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.setting.AccountModifyUsernameActivity;
import com.qihoo.lotterymate.api.DownLoadJobFactory;
import com.qihoo.lotterymate.api.MyEvent;
import com.qihoo.lotterymate.api.ServerUri;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.dialog.BottomMenuDialog;
import com.qihoo.lotterymate.dialog.CustomDialog;
import com.qihoo.lotterymate.dialog.CustomProgressDialog;
import com.qihoo.lotterymate.dialog.LocationPickerDialog;
import com.qihoo.lotterymate.dialog.NormalPickerDialog;
import com.qihoo.lotterymate.dialog.PickerDialog;
import com.qihoo.lotterymate.model.AccountTeamInfoModel;
import com.qihoo.lotterymate.model.ChangeHeightModel;
import com.qihoo.lotterymate.model.ChangePositionModel;
import com.qihoo.lotterymate.model.ChangeWeightModel;
import com.qihoo.lotterymate.model.TeamManageEvents;
import com.qihoo.lotterymate.model.account.AccountCommenModel;
import com.qihoo.lotterymate.model.account.AccountRequestParams;
import com.qihoo.lotterymate.model.user.UserAccount;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.AppSDCardManager;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.utils.ImageUtil;
import com.qihoo.lotterymate.utils.TokenGetter;
import com.qihoo.lotterymate.widgets.RoundImageView;
import com.qihoo.lotterymate.widgets.pulltorefresh.PullLayout;
import com.qihoo.lotterymate.widgets.pulltorefresh.Pullable;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as the click listener for every editable row and as the pull-to-refresh listener;
 * downloadEnd receives the result of every job this screen starts.
 */
public class UserInfoModifyActivityNew extends BaseActivity implements
		View.OnClickListener, PullLayout.OnPullDownListener {

	/**
	 * Side length handed to the crop screen for the cropped avatar.
	 */
	private static final int DEFAULT_CROP_SIZE = 180;
	/**
	 * Both names are appended to imageCachePath, so the same two files are used for every photo
	 * pick: the camera target and the crop output.
	 */
	private static final String PHOTO_NAME = "/head_photo.jpg";
	private static final String CROP_IMAGE_NAME = "/crop.jpg";

	/** 最大的图片宽度或者高度 px **/
	private static final int MAX_CROP_IMAGE_SIZE = 1024;
	/**
	 * Request codes that let onActivityResult tell the camera, gallery, crop, name and signature
	 * results apart.
	 */
	private static final int REQUEST_CODE_CAMARL = 100;
	private static final int REQUEST_CODE_GALLERY = 101;
	private static final int REQUEST_CODE_CLIP = 102;
	private static final int REQUEST_CODE_NAME_MODIFY = 103;
	private static final int REQUEST_CODE_SIGNATURE_MODIFY = 104;

	/**
	 * Codes sent to the server by submitGenderSetting; 3 is also the fallback getGenderFlag
	 * returns for an unmatched label.
	 */
	private static final int GENDER_MALE = 1;
	private static final int GENDER_FEMALE = 2;
	private static final int GENDER_NOT_OPEN = 3;// 保密
	/**
	 * Latest profile from the server; it stays null until the first successful load, so taps on
	 * the nickname row do nothing before then.
	 */
	private AccountTeamInfoModel mModel = null;

	/**
	 * The one request kept by this screen; requestUserInfo, resetJob and every commit method
	 * cancel it before replacing it.
	 */
	private DownloadJob mJob;
	private CustomProgressDialog progress;
	/** 头像 **/
	private RoundImageView imgUserIcon;
	/** 昵称 **/
	private TextView mTvNickname;
	private TextView tvUserName;
	private TextView tvUserSex;
	private TextView tvUserArea;
	private TextView tvUserIndividualSignature;
	/** 号码位置 **/
	private TextView mTvPosition;
	/** 身高 **/
	private TextView mTvHeight;
	/** 体重 **/
	private TextView mTvWeight;

	private View btnModifyIcon;
	private View btnModifyName;
	private View btnModifySex;
	private View btnModifyArea;
	private View btnModifyIndividualSignature;
	private Button btnLogout;

	private ImageView arrowUserName;
	private PullLayout pullLayout;
	/**
	 * Last position, height or weight picker, kept so it can be dismissed before another opens and
	 * when the activity is destroyed.
	 */
	private NormalPickerDialog dialog = null;

	private DisplayImageOptions mOptions;

	private String imageCachePath = "";

	/**
	 * Picker options filled by initData; they must exist before any picker opens.
	 */
	private String[] POSITION = null;
	private List<String> HEIGHT, WEIGHT;
	private static final String KEY_POSITION = "position";
	private static final String KEY_HEIGHT = "height";
	private static final String KEY_WEIGHT = "weight";
	/**
	 * Holds the value just picked for position, height or weight until the server answers;
	 * downloadEnd reads it by the matching key only when the reply code is 0.
	 */
	private HashMap<String, String> tempData = new HashMap<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo_modification_new);
		imageCachePath = AppSDCardManager.getInstance(this)
				.getHeaderImageCacheFolder();
		mOptions = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(false).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(0)).build();
		// initUI has to run first because updateAccountInfo writes into the views it looks up.
		initUI();
		initData();
		updateAccountInfo();
		// Cached session values show at once, then the full profile is fetched with the progress
		// dialog.
		requestUserInfo(true);
	}
	@Override
	protected void onDestroy() {
		// Closes an open picker and cancels the pending job so no dialog or request outlives the
		// screen.
		dismissDialog();
		resetJob();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_left_menu:
			abort();
			break;
		case R.id.btn_logout:
			showLogoutTipDialog();
			break;
		case R.id.relative_modify_icon:
			showPhotoPickMenuDialog();
			break;
		case R.id.relative_modify_name:
			modifyUserName();
			break;
		case R.id.relative_modify_sex:
			showSexChangeDialog();
			break;
		case R.id.relative_modify_area:
			showAreaChooseDialog();
			break;
		case R.id.relative_modify_individual_signature:
			ModifySignatureActivity.launch(this, REQUEST_CODE_SIGNATURE_MODIFY);
			break;
		case R.id.relative_nickname:
			// The team nickname is only editable once a profile has loaded, since its current
			// value comes from mModel.
			if (mModel != null) {
				ChangeNicknameInTeamActivity.launchForResult(this,
						mModel.getNickInTeam());
			}
			break;
		case R.id.tv_position:
			showPositionChooseDialog();
			break;
		case R.id.tv_height:
			showHeightChooseDialog();
			break;
		case R.id.tv_weight:
			showWeightChooseDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_CAMARL) {
			if (resultCode != RESULT_OK) {
				return;
			}
			// handleCamarlResult reads the photo from the same folder and file name that were
			// passed to callSysPhoto.
			handleCamarlResult();
		}

		else if (requestCode == REQUEST_CODE_GALLERY) {
			if (resultCode != RESULT_OK) {
				return;
			}
			// The gallery returns a content URI, which handleGalleryResult turns into a file path.
			handleGalleryResult(data.getData());
		}

		else if (requestCode == REQUEST_CODE_CLIP) {
			// Backing out of the crop screen is silent, while any other non-OK code shows a
			// toast.
			if (resultCode == RESULT_CANCELED) {
				return;
			}
			if (resultCode != RESULT_OK) {
				AppToastUtil.showToast("图片裁剪失败");
				return;
			}
			// The progress dialog shown here is dismissed either in downloadEnd or in onTokenLess
			// when no token is available.
			showProgress();
			commintHeadImageSetting(getCorpHeadImagePath());
		}

		else if (requestCode == REQUEST_CODE_NAME_MODIFY) {
			if (resultCode == RESULT_OK) {
				// The session name is updated right away from the returned extra, then the full
				// profile is reloaded.
				UserSessionManager.getInstance().updateUserName(
						data.getStringExtra("name"));
				requestUserInfo(true);
			}
		}

		else if (requestCode == REQUEST_CODE_SIGNATURE_MODIFY) {
			if (resultCode == RESULT_OK) {
				updateAccountInfo();
			}
		} else if (requestCode == AccountModifyUsernameActivity.ACTIVITY_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				requestUserInfo(false);
			}
		} else if (requestCode == ChangeNicknameInTeamActivity.REQUEST_CODE_CHANGE_NICKNAME_IN_TEAM
				&& resultCode == RESULT_OK && data != null) {
			// Shows the new nickname immediately instead of waiting for the reload to finish.
			mTvNickname.setText(data.getStringExtra("nicknameInTeam"));
			requestUserInfo(false);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPullDown(PullLayout pullLayout) {
		// A pull refresh reloads without the progress dialog; downloadEnd reports the outcome back
		// to the pull layout.
		requestUserInfo(false);
	}

	private void initUI() {
		progress = new CustomProgressDialog(this);
		initCustomeHeader(R.drawable.navigation_back,
				getString(R.string.modify_userinfo), null);
		btnLogout = (Button) findViewById(R.id.btn_logout);
		btnModifyIcon = findViewById(R.id.relative_modify_icon);
		btnModifyName = findViewById(R.id.relative_modify_name);
		btnModifySex = findViewById(R.id.relative_modify_sex);
		btnModifyArea = findViewById(R.id.relative_modify_area);
		btnModifyIndividualSignature = findViewById(R.id.relative_modify_individual_signature);

		pullLayout = (PullLayout) findViewById(R.id.pulllayout);
		pullLayout.setOnPullDownListener(this);
		// The layout needs the scrollable child to decide when a pull-down may start.
		pullLayout.setPullable((Pullable) findViewById(R.id.pullable_scrollview));

		imgUserIcon = (RoundImageView) findViewById(R.id.imgv_user_icon);
		tvUserName = (TextView) findViewById(R.id.tv_user_name);
		tvUserSex = (TextView) findViewById(R.id.tv_sex);
		tvUserArea = (TextView) findViewById(R.id.tv_area);
		tvUserIndividualSignature = (TextView) findViewById(R.id.tv_individual_signture);

		btnLogout.setOnClickListener(this);
		btnModifyIcon.setOnClickListener(this);
		btnModifySex.setOnClickListener(this);
		btnModifyArea.setOnClickListener(this);
		btnModifyIndividualSignature.setOnClickListener(this);

		mTvNickname = (TextView) findViewById(R.id.tv_nickname);
		findViewById(R.id.relative_nickname).setOnClickListener(this);
		
		mTvPosition = (TextView) findViewById(R.id.tv_position);
		mTvPosition.setOnClickListener(this);
		mTvHeight = (TextView) findViewById(R.id.tv_height);
		mTvHeight.setOnClickListener(this);
		mTvWeight = (TextView) findViewById(R.id.tv_weight);
		mTvWeight.setOnClickListener(this);
		arrowUserName = (ImageView) findViewById(R.id.imgv_arrow_2);
		// Name editing stays disabled until a loaded profile reports flag 1.
		updateUserModifyState(0);
	}

	private void initData() {
		POSITION = CommonUtils.getResources()
				.getStringArray(R.array.assign_postion);
		HEIGHT = new ArrayList<String>();
		// Gives 71 height options from 130 to 200 inclusive; the picker's default of 175 lies
		// inside this range.
		for (int i = 130; i <=200; i++) {
			HEIGHT.add(i + "");
		}
		WEIGHT = new ArrayList<String>();
		// Gives 81 weight options from 40 to 120 inclusive; the picker's default of 65 lies inside
		// this range.
		for (int i = 40; i <=120; i++) {
			WEIGHT.add(i + "");
		}
	}

	private void updateAccountInfo() {
		UserAccount account = UserSessionManager.getInstance().getCurAccount();
		if (account != null) {
			// The displayed name comes from a static session lookup, while avatar and gender come
			// from the current account object.
			tvUserName.setText(UserSessionManager.getLatestUserAccount());
			ImageLoader.getInstance()
					.displayImage(account.getAvatorUrl(), imgUserIcon);
			tvUserSex.setText(account.getGender());
		}
	}

	private void updateAccountTeamInfo() {
		updateAccountInfo();
		// Team fields are applied only after a server profile exists; before that only the session
		// values are shown.
		if (mModel != null) {
			mTvNickname.setText(mModel.getNickInTeam());
			setEdtPositionText(mModel.getSpecialPositions());
			setEdtHeightText(mModel.getHeight());
			setEdtWeightText(mModel.getWeight());
		}
	}

	private void setEdtPositionText(String position) {
		// An empty position leaves the hint showing instead of blank text.
		if (!TextUtils.isEmpty(position)) {
			mTvPosition.setText(position);
		} else {
			mTvPosition.setHint(R.string.hint_position);
		}
	}

	private void setEdtHeightText(String height) {
		// A stored 0 counts as unset, so "0" shows the hint while "178" shows 178cm.
		if (!TextUtils.isEmpty(height) && !"0".equals(height)) {
			mTvHeight.setText(height + "cm");
		} else {
			mTvHeight.setHint(R.string.hint_height);
		}
	}

	private void setEdtWeightText(String weight) {
		if (!TextUtils.isEmpty(weight) && !"0".equals(weight)) {
			mTvWeight.setText(weight + "kg");
		} else {
			mTvWeight.setHint(R.string.hint_weight);
		}
	}

	private void updateUserModifyState(int flag) {
		// Flag 1 shows the arrow and wires the name row; any other value hides the arrow and makes
		// the row unclickable.
		if (flag == 1) {
			btnModifyName.setOnClickListener(this);
			arrowUserName.setVisibility(View.VISIBLE);
		} else {
			arrowUserName.setVisibility(View.INVISIBLE);
			btnModifyName.setClickable(false);
		}
	}

	private void abort() {
		finish();
	}

	public static void launch(Context context) {
		// Request code 0 is used when the caller does not need to tell this result apart.
		launch(context, 0);
	}

	public static void launch(Context context, int requestCode) {
		Intent intent = new Intent();
		intent.setClass(context, UserInfoModifyActivityNew.class);
		// Only an Activity can receive a result, so any other context starts the screen without
		// one.
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, requestCode);
		} else {
			context.startActivity(intent);
		}
	}

	public static void launchByFragment(Fragment fragment, int requestCode) {
		Intent intent = new Intent(fragment.getActivity(),
				UserInfoModifyActivityNew.class);
		fragment.startActivityForResult(intent, requestCode);
	}

	@Override
	public void downloadEnd(IModel response) {
		hideProgress();
		// A null response is treated as a failed request: the pull is reported with -1 and an
		// error toast is shown.
		if (response == null) {
			pullLayout.notifyPullHandled(-1);
			AppToastUtil.showToast(R.string.tip_request_error);
		} else {
			pullLayout.notifyPullHandled(0);
			if (response instanceof AccountTeamInfoModel) {
				// A profile response replaces mModel, pushes its values into the session, redraws,
				// then applies the name-edit flag.
				mModel = (AccountTeamInfoModel) response;
				saveNewUserInfo();
				updateAccountTeamInfo();
				updateUserModifyState(mModel.getNflag());
			} else if (response instanceof AccountCommenModel) {
				// Code 0 from an avatar or gender change triggers a full reload so the new value
				// is displayed.
				if (((AccountCommenModel) response).getCode() == 0) {
					AppToastUtil.showToast("修改成功");
					requestUserInfo(true);
				} else {
					AppToastUtil.showToast(((AccountCommenModel) response)
							.getMessage());
				}
			} else if (response instanceof ChangePositionModel) {
				ChangePositionModel model = (ChangePositionModel) response;
				AppToastUtil.showToast(model.getXMessage());
				// The confirmed position is the label stashed when it was picked, not anything
				// read from the response.
				if (model.getXCode() == 0)
					mTvPosition.setText(tempData.get(KEY_POSITION));
			} else if (response instanceof ChangeHeightModel) {
				ChangeHeightModel model = (ChangeHeightModel) response;
				AppToastUtil.showToast(model.getXMessage());
				if (model.getXCode() == 0)
					setEdtHeightText(tempData.get(KEY_HEIGHT));
			} else if (response instanceof ChangeWeightModel) {
				ChangeWeightModel model = (ChangeWeightModel) response;
				AppToastUtil.showToast(model.getXMessage());
				if (model.getXCode() == 0)
					setEdtWeightText(tempData.get(KEY_WEIGHT));
			}
			// Posted after every non-null response, including failed change codes, so other
			// screens can refresh their user info.
			EventBus.getDefault()
					.post(new TeamManageEvents.ChangeUserInfoEvent());
		}
	}

	private void saveNewUserInfo() {
		if (mModel != null) {
			UserSessionManager.getInstance().updateHeaderImageUrl(
					mModel.getImageUrl());
			UserAccount account = UserSessionManager.getInstance()
					.getCurAccount();
			// The server's "未知" is stored as "保密" so it matches the secrecy label used by the
			// gender menu.
			String gender =mModel.getSex().equals("未知")?"保密":mModel.getSex();
			account.setAvatorUrl(mModel.getImageUrl());
			account.setGender(gender);
			UserSessionManager.getInstance().updateUserName(
					mModel.getUsername());
		}
	}

	private void requestUserInfo(boolean isShowDialog) {
		// Cancels any running request first, so a reload during a change request drops that
		// change's response.
		if (mJob != null) {
			mJob.cancel();
			mJob = null;
		}
		// isShowDialog decides whether the job receives the activity or null as its first
		// argument.
		mJob = new DownloadJob(isShowDialog ? this : null,
				ServerUri.QUERY_ACCOUNT_TEAM_USERINFO,
				new AccountTeamInfoModel());
		mJob.setDownloadJobListener(this);
		mJob.start();
	}

	private void showLogoutTipDialog() {
		CustomDialog.showCustomDialog(this,
				getString(R.string.logout_dialog_title),
				getString(R.string.logout_dialog_message),
				getString(R.string.dialog_btn_confirm),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Logging out also finishes this screen, so the dialog is dismissed on an
						// activity that is closing.
						logout();
						dialog.dismiss();
					}
				}, getString(R.string.dialog_btn_cancle),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}

	private void showPhotoPickMenuDialog() {
		String[] menus = getResources().getStringArray(R.array.pick_photo_menu);
		BottomMenuDialog.showMenu(this, menus,
				new BottomMenuDialog.OnMenuClickListener() {
					@Override
					public void onMenuClicked(String menu) {
						// The chosen entry is matched against string resources, so the menu array
						// and these strings must use the same text.
						if (!TextUtils.isEmpty(menu)) {
							if (menu.equals(getString(R.string.takephotos))) {
								CommonUtils.callSysPhoto(
										UserInfoModifyActivityNew.this,
										imageCachePath, PHOTO_NAME,
										REQUEST_CODE_CAMARL);
							} else if (menu.equals(getString(R.string.choose_from_local))) {
								CommonUtils.callLocalGalley(
										UserInfoModifyActivityNew.this,
										REQUEST_CODE_GALLERY);
							}
						}
					}
				});
	}

	private void showSexChangeDialog() {
		String[] menus = getResources().getStringArray(R.array.sex_choose_menu);
		// The current gender is passed so the menu can mark the option that is already set.
		BottomMenuDialog.showMenu(
				this,
				menus,
				UserSessionManager.getInstance().getCurAccount().getGender(),
				new BottomMenuDialog.OnMenuClickListener() {
					@Override
					public void onMenuClicked(String menu) {
						if (!TextUtils.isEmpty(menu)) {
							showProgress();
							// The menu label is turned into a code, for example the male label
							// gives 1 and an unknown label gives 3.
							submitGenderSetting(getGenderFlag(menu));
						}
					}
				});
	}

	/**
	 * Last area chosen, fed back into the location picker so it reopens on that province and city.
	 */
	LocationPickerDialog.Province mProvince;
	LocationPickerDialog.City mCity;

	private void showAreaChooseDialog() {
		LocationPickerDialog dialog = new LocationPickerDialog(this, mProvince,
				mCity);
		dialog.setOnAreaChoosedListener(new LocationPickerDialog.OnAreaChoosedListener() {

			@Override
			public void onAreaChoosed(LocationPickerDialog.Province province,
					LocationPickerDialog.City city) {
				mProvince = province;
				mCity = city;
				showProgress();
				// Province and city ids are joined with an underscore, so province 11 and city
				// 1101 give "11_1101".
				submitAddressSetting(mProvince.id + "_" + mCity.id);
			}
		});

		dialog.show();
	}

	private void showPositionChooseDialog() {
		dismissDialog();
		// Reads the label currently on screen; when only the hint is shown this is empty.
		final String position = mTvPosition.getText().toString();
		dialog = new NormalPickerDialog(this, POSITION, true);
		// With no current position the picker starts on the seventh entry of the position array.
		dialog.setSelItem(TextUtils.isEmpty(position) ? POSITION[6] : position);
		dialog.setIsRecycle(false);
		dialog.setOnItemSelectedListener(new PickerDialog.OnItemSelectedListener() {
			@Override
			public void onItemSelected(int... poss) {
				String newPosition = POSITION[poss[0]];
				if (!position.equals(newPosition)) {
					// The server gets a one-based index, so picking the first entry sends "1".
					commitPositionSetting((poss[0] + 1) + "");
					tempData.put(KEY_POSITION, newPosition);
				}
			}
		});
		dialog.show();
	}

	private void showHeightChooseDialog() {
		dismissDialog();
		// The displayed text carries a unit, so "175cm" becomes "175" before it is matched against
		// the option list.
		final String height = getStrWithoutUnit(mTvHeight.getText().toString());
		dialog = new NormalPickerDialog(this, HEIGHT, true);
		dialog.setSelItem(TextUtils.isEmpty(height) ? "175" : height);
		dialog.setOnItemSelectedListener(new PickerDialog.OnItemSelectedListener() {
			@Override
			public void onItemSelected(int... poss) {
				String newHeight = HEIGHT.get(poss[0]);
				// Picking the value already shown sends nothing.
				if (!height.equals(newHeight)) {
					commitHeightSetting(newHeight);
					tempData.put(KEY_HEIGHT, newHeight);
				}
			}
		});
		dialog.show();
	}

	private void showWeightChooseDialog() {
		dismissDialog();
		final String weight = getStrWithoutUnit(mTvWeight.getText().toString());
		dialog = new NormalPickerDialog(this, WEIGHT, true);
		dialog.setSelItem(TextUtils.isEmpty(weight) ? "65" : weight);
		dialog.setOnItemSelectedListener(new PickerDialog.OnItemSelectedListener() {
			@Override
			public void onItemSelected(int... poss) {
				String newWeight = WEIGHT.get(poss[0]);
				if (!weight.equals(newWeight)) {
					commitWeightSetting(newWeight);
					tempData.put(KEY_WEIGHT, newWeight);
				}
			}
		});
		dialog.show();
	}

	private String getStrWithoutUnit(String textStr) {
		// Drops the last two characters, the unit: "65kg" gives "65"; text of two characters or
		// fewer, including empty, is returned as is.
		return textStr.length() > 2 ? textStr.substring(0, textStr.length() - 2)
				: textStr;
	}

	private void dismissDialog() {
		// Only the most recent picker is tracked, so this runs before each new one is created.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	private void logout() {
		UserSessionManager.getInstance().logout();
		finish();
	}

	private String getPhotoImagePath() {
		return imageCachePath + PHOTO_NAME;
	}

	private String getCorpHeadImagePath() {
		return imageCachePath + CROP_IMAGE_NAME;
	}

	private boolean isNeedCorp() {
		return true;
	}

	private void handleCamarlResult() {
		File file = new File(getPhotoImagePath());
		// The photo is loaded with MAX_CROP_IMAGE_SIZE as the size limit before any rotation is
		// done.
		Bitmap bm = ImageUtil.revitionImageSize(file.getAbsolutePath(),
				MAX_CROP_IMAGE_SIZE);
		// A non-zero angle read from the photo file rotates the bitmap so the crop screen shows it
		// upright.
		int degree = ImageUtil.readPictureDegree(file.getAbsolutePath());
		if (degree != 0) {
			bm = ImageUtil.rotaingImageView(degree, bm);
		}
		// The corrected bitmap is written back through compressHeadPhoto, and the path it returns
		// is what gets cropped or uploaded.
		String photoPath = ImageUtil.compressHeadPhoto(getPhotoImagePath(), bm);
		if (isNeedCorp()) {
			// The crop screen writes its result to getCorpHeadImagePath, which the
			// REQUEST_CODE_CLIP branch of onActivityResult then uploads.
			ClipImageActivity.launchForResult(this, REQUEST_CODE_CLIP,
					photoPath, getCorpHeadImagePath(), DEFAULT_CROP_SIZE);
		} else {
			showProgress();
			commintHeadImageSetting(photoPath);
		}
	}

	private void handleGalleryResult(Uri uri) {
		// The gallery image is cropped from its own location without the resize and rotation
		// applied to camera photos.
		String photoPath = ImageUtil.getUriPath(this, uri);
		if (isNeedCorp()) {
			ClipImageActivity.launchForResult(this, REQUEST_CODE_CLIP,
					photoPath, getCorpHeadImagePath(), DEFAULT_CROP_SIZE);
		} else {
			showProgress();
			commintHeadImageSetting(photoPath);
		}
	}

	private void submitGenderSetting(final int gender) {
		// Cancels the previous request before the token callback stores a new one in mJob.
		resetJob();
		new TokenGetter(this) {

			@Override
			public void onTokenAble(String token) {
				mJob = DownLoadJobFactory.creatDownLoadJob(
						UserInfoModifyActivityNew.this,
						ServerUri.QUERY_ACCOUNT_MODIFY_SEX,
						new AccountCommenModel(),
						AccountRequestParams.getGenderModifyParams(gender,
								token));
				mJob.setDownloadJobListener(UserInfoModifyActivityNew.this);
				mJob.start();
			}

			@Override
			public void onTokenLess() {
				// Without a token no request is made, so the progress dialog shown by the caller
				// is hidden here.
				super.onTokenLess();
				hideProgress();
			}

		};

	}

	private void submitAddressSetting(String locationId) {

	}

	private void resetJob() {
		if (mJob != null) {
			mJob.cancel();
			mJob = null;
		}
	}

	private void commintHeadImageSetting(String headImage) {
		resetJob();
		File file = null;
		try {
			// Any failure while building the File returns without a request, and the progress
			// dialog shown by the caller is not hidden on that path.
			file = new File(headImage);
		} catch (Exception e) {
			return;
		}
		// The image is attached to the upload under the name img.
		final DownloadJob.FileInfo fileInfo = new DownloadJob.FileInfo("img", file);
		new TokenGetter(null) {

			@Override
			public void onTokenAble(String token) {
				// The upload is sent with a token parameter and its reply is parsed as an
				// AccountCommenModel, which downloadEnd handles like a gender change.
				mJob = DownLoadJobFactory.creatDownLoadJob(
						UserInfoModifyActivityNew.this,
						ServerUri.QUERY_ACCOUNT_UPLOAD_AVATAR,
						new AccountCommenModel(), fileInfo,
						AccountRequestParams.getTokenParams(token));
				mJob.setDownloadJobListener(UserInfoModifyActivityNew.this);
				mJob.start();
			}

			@Override
			public void onTokenLess() {
				super.onTokenLess();
				hideProgress();
			}

		};

	}

	private int getGenderFlag(String gender) {
		// Starting from 3 means an empty or unmatched label maps to the secrecy code.
		int flag = GENDER_NOT_OPEN;
		if (!TextUtils.isEmpty(gender)) {
			if (gender.equals(getString(R.string.male))) {
				flag = GENDER_MALE;
			} else if (gender.equals(getString(R.string.female))) {
				flag = GENDER_FEMALE;
			} else if (gender.equals(getString(R.string.secrecy))) {
				flag = GENDER_NOT_OPEN;
			}
		}
		return flag;
	}

	/**
	 * greenrobot EventBus delivers events of this type on the main thread to a registered
	 * subscriber through this method name.
	 */
	public void onEventMainThread(MyEvent.ShowToastEvent event) {
		AppToastUtil.showToast(event.msg);
	}

	private void modifyUserName() {
		AccountModifyUsernameActivity.launch(this);
	}

	private void commitPositionSetting(String site) {
		// Position, height and weight commits are built without a context argument, so they never
		// show the job's dialog and report only through downloadEnd.
		resetJob();
		mJob = DownLoadJobFactory.creatDownLoadJob(
				ServerUri.COMMIT_CHANGE_POSITION, new ChangePositionModel(),
				ChangePositionModel.formatRequestParams(site));
		mJob.setDownloadJobListener(this);
		mJob.start();
	}

	private void commitHeightSetting(String height) {
		resetJob();
		mJob = DownLoadJobFactory.creatDownLoadJob(
				ServerUri.COMMIT_CHANGE_HEIGHT, new ChangeHeightModel(),
				ChangeHeightModel.formatRequestParams(height));
		mJob.setDownloadJobListener(this);
		mJob.start();
	}

	private void commitWeightSetting(String weight) {
		resetJob();
		mJob = DownLoadJobFactory.creatDownLoadJob(
				ServerUri.COMMIT_CHANGE_WEIGHT, new ChangeWeightModel(),
				ChangeWeightModel.formatRequestParams(weight));
		mJob.setDownloadJobListener(this);
		mJob.start();
	}

	private void showProgress() {
		// Guards against showing twice, since several paths call this before a request starts.
		if (progress != null && !progress.isShowing()) {
			progress.show();
		}
	}

	private void hideProgress() {
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
	}

}
