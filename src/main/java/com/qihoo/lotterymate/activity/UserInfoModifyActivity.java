/*
 * Lets a signed-in user view and edit their profile: avatar, gender, name, position, height,
 * weight and birthday. On create it shows the cached session account, then fetches the full
 * profile from the server; pull-down and successful edits fetch it again. Network requests go
 * through the single mJob slot, so starting one cancels whichever was running, and each reply
 * lands in downloadEnd, which picks its branch by the reply model's type. Avatar changes run
 * camera or gallery, then the crop screen, then an upload, chained through onActivityResult
 * request codes. Picker edits stash the chosen value in tempData so the label can be updated once
 * the server confirms.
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

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.setting.AccountModifyUsernameActivity;
import com.qihoo.lotterymate.api.DebugSwitch;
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
import com.qihoo.lotterymate.fragment.VerifyUserFragment;
import com.qihoo.lotterymate.model.AccountTeamInfoModel;
import com.qihoo.lotterymate.model.ChangeBirthdayModel;
import com.qihoo.lotterymate.model.ChangeHeightModel;
import com.qihoo.lotterymate.model.ChangePositionModel;
import com.qihoo.lotterymate.model.ChangeWeightModel;
import com.qihoo.lotterymate.model.TeamManageEvents;
import com.qihoo.lotterymate.model.account.AccountCommenModel;
import com.qihoo.lotterymate.model.account.AccountRequestParams;
import com.qihoo.lotterymate.model.account.UpdateHeadImageModel;
import com.qihoo.lotterymate.model.user.UserAccount;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.AppSDCardManager;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.utils.DateUtils;
import com.qihoo.lotterymate.utils.ImageUtil;
import com.qihoo.lotterymate.utils.TokenGetter;
import com.qihoo.lotterymate.view.widget.DateTimePickerDialog;
import com.qihoo.lotterymate.widgets.pulltorefresh.PullLayout;
import com.qihoo.lotterymate.widgets.pulltorefresh.Pullable;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;
import com.qihoo.qhStatAgent.QHStatAgentHelper;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class UserInfoModifyActivity extends BaseActivity implements View.OnClickListener, PullLayout.OnPullDownListener {

    private SimpleDraweeView imgUserIcon;
    private TextView tvUserName, tvUserSex, tvUserArea, mTvPosition, mTvHeight, mTvWeight, mTvBirthday;

    /**
     * Latest profile reply from the server; null until the first fetch succeeds, and
     * updateAccountTeamInfo fills the position, height, weight and birthday rows only when it is
     * set.
     */
    private AccountTeamInfoModel mModel = null;

    private Button btnLogout;

    private View btnModifyIcon, btnModifyName, btnModifySex, btnModifyArea;
    /**
     * The one position, height or weight picker that may be open; dismissDialog closes it before a
     * new one is built and when the activity is destroyed.
     */
    private NormalPickerDialog dialog = null;
    /**
     * MAX_CROP_IMAGE_SIZE bounds the decode of a camera shot before cropping, and
     * DEFAULT_CROP_SIZE is the size handed to the crop screen.
     */
    private static final int MAX_CROP_IMAGE_SIZE = 1024;
    private static final int DEFAULT_CROP_SIZE = 180;
    /**
     * Request codes matched in one else-if chain in onActivityResult, so they must differ from
     * each other and from AccountModifyUsernameActivity.ACTIVITY_REQUEST_CODE, which is tested
     * last.
     */
    private static final int REQUEST_CODE_CAMARL = 100;
    private static final int REQUEST_CODE_GALLERY = 101;
    private static final int REQUEST_CODE_CLIP = 102;
    private static final int REQUEST_CODE_NAME_MODIFY = 103;
    private static final int REQUEST_CODE_SIGNATURE_MODIFY = 104;
    /**
     * Appended to imageCachePath, hence the leading slash; each new camera shot and crop
     * overwrites the same two files.
     */
    private static final String CROP_IMAGE_NAME = "/crop.jpg";
    private static final String PHOTO_NAME = "/head_photo.jpg";

    /**
     * Server gender codes produced by getGenderFlag; 3 also covers any label that is neither male
     * nor female.
     */
    private static final int GENDER_MALE = 1;
    private static final int GENDER_FEMALE = 2;
    private static final int GENDER_NOT_OPEN = 3;
    /**
     * Cache folder for avatar files, set in onCreate before anything builds a path from it.
     */
    private String imageCachePath = "";
    private ImageView arrowUserName;

    /**
     * Picker option lists built once in initData; a position is sent to the server as its array
     * index plus one.
     */
    private String[] POSITION = null;
    private List<String> HEIGHT;
    private List<String> WEIGHT;
    private static final String KEY_POSITION = "position";
    private static final String KEY_BIRTHDAY = "birthday";
    private static final String KEY_HEIGHT = "height";
    private static final String KEY_WEIGHT = "weight";
    /**
     * Values picked and sent but not yet confirmed, keyed by the KEY_ constants; downloadEnd reads
     * them back into the labels when the matching change reply reports success.
     */
    private HashMap<String, String> tempData = new HashMap<String, String>();
    private PullLayout pullLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo_modification);
        // Read first because the photo menu and the result handlers build file paths from this
        // folder.
        imageCachePath = AppSDCardManager.getInstance(this).getHeaderImageCacheFolder();
        initUI();
        initData();
        // Shows the locally cached account right away so the screen has content while the profile
        // request started next is pending.
        updateAccountInfo();
        requestUserInfo(true);
    }

    @Override
    protected void onDestroy() {
        // Closes the tracked picker and cancels the pending job before teardown, so no request is
        // left running for this activity.
        dismissDialog();
        resetJob();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 导航栏按钮
            case R.id.header_left_menu:
                abort();
                break;
            case R.id.header_right_menu:
                ShowFragmentActivity.lunch(this, VerifyUserFragment.class.getName());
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
                QHStatAgentHelper.onEvent(this, "clk_" + getActivityTag() + "_sex");
                showSexChangeDialog();
                break;
            case R.id.relative_modify_area:
                showAreaChooseDialog();
                break;
            case R.id.tv_position:
                QHStatAgentHelper.onEvent(this, "clk_" + getActivityTag() + "_pos");
                showPositionChooseDialog();
                break;
            case R.id.tv_height:
                QHStatAgentHelper.onEvent(this, "clk_" + getActivityTag() + "_hei");
                showHeightChooseDialog();
                break;
            case R.id.tv_weight:
                QHStatAgentHelper.onEvent(this, "clk_" + getActivityTag() + "_wei");
                showWeightChooseDialog();
                break;
            case R.id.relative_birthday:
                QHStatAgentHelper.onEvent(this, "clk_" + getActivityTag() + "_bir");
                showBirthdayChose();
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
            handleCamarlResult();
        } else if (requestCode == REQUEST_CODE_GALLERY) {
            if (resultCode != RESULT_OK) {
                return;
            }
            handleGalleryResult(data.getData());
        } else if (requestCode == REQUEST_CODE_CLIP) {
            if (Activity.RESULT_CANCELED == resultCode) {
                return;
            }
            if (resultCode != RESULT_OK) {
                AppToastUtil.showToast("图片裁剪失败");
                return;
            }
            // This progress is hidden again by downloadEnd, onNetError, onIntercept, or
            // onTokenLess in commintHeadImageSetting when no token is available.
            showProgress();
            commintHeadImageSetting(getCorpHeadImagePath());
        } else if (requestCode == REQUEST_CODE_NAME_MODIFY) {
            if (resultCode == RESULT_OK) {
                UserSessionManager.getInstance().updateUserName(data.getStringExtra("name"));
                requestUserInfo(true);
            }
        } else if (requestCode == REQUEST_CODE_SIGNATURE_MODIFY) {
            if (resultCode == RESULT_OK) {
                updateAccountInfo();
            }
        } else if (requestCode == AccountModifyUsernameActivity.ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                requestUserInfo(false);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initUI() {
        progress = new CustomProgressDialog(this);
        // The third header label is passed only when DebugSwitch.IS_SHOW_AMATEUR_LEAGUE is set;
        // otherwise null is passed, and header_right_menu taps open VerifyUserFragment.
        if (DebugSwitch.IS_SHOW_AMATEUR_LEAGUE) {
            initCustomeHeader(R.drawable.navigation_back, getString(R.string.modify_userinfo), getString(R.string.verify_user_info));
        } else {
            initCustomeHeader(R.drawable.navigation_back, getString(R.string.modify_userinfo), null);
        }
        btnLogout = (Button) findViewById(R.id.btn_logout);
        btnModifyIcon = findViewById(R.id.relative_modify_icon);
        btnModifyName = findViewById(R.id.relative_modify_name);
        btnModifySex = findViewById(R.id.relative_modify_sex);
        btnModifyArea = findViewById(R.id.relative_modify_area);
        pullLayout = (PullLayout) findViewById(R.id.pulllayout);
        // Each pull refetches the profile without a dialog; downloadEnd, onNetError and
        // onIntercept end the pull through notifyPullHandled.
        pullLayout.setOnPullDownListener(this);
        pullLayout.setPullable((Pullable) findViewById(R.id.pullable_scrollview));

        imgUserIcon = (SimpleDraweeView) findViewById(R.id.imgv_user_icon);
        tvUserName = (TextView) findViewById(R.id.tv_user_name);
        tvUserSex = (TextView) findViewById(R.id.tv_sex);
        tvUserArea = (TextView) findViewById(R.id.tv_area);

        // The name row gets no listener here; updateUserModifyState decides that.
        btnLogout.setOnClickListener(this);
        btnModifyIcon.setOnClickListener(this);
        btnModifySex.setOnClickListener(this);
        btnModifyArea.setOnClickListener(this);

        mTvPosition = (TextView) findViewById(R.id.tv_position);
        mTvPosition.setOnClickListener(this);
        mTvHeight = (TextView) findViewById(R.id.tv_height);
        mTvHeight.setOnClickListener(this);
        mTvWeight = (TextView) findViewById(R.id.tv_weight);
        mTvWeight.setOnClickListener(this);
        findViewById(R.id.relative_birthday).setOnClickListener(this);
        mTvBirthday = (TextView) findViewById(R.id.tv_birthday);
        arrowUserName = (ImageView) findViewById(R.id.imgv_arrow_2);
        // The name row starts locked; the server's nflag in the profile reply can unlock it in
        // downloadEnd.
        updateUserModifyState(0);
    }

    /**
     * Builds 71 heights (130 to 200) and 81 weights (40 to 120) as bare numbers without units, the
     * same form getStrWithoutUnit yields, so a current label with its unit stripped can be passed
     * as the picker's selected item.
     */
    private void initData() {
        POSITION = CommonUtils.getResources().getStringArray(R.array.assign_postion);
        HEIGHT = new ArrayList<String>();
        for (int i = 130; i <= 200; i++) {
            HEIGHT.add(i + "");
        }

        WEIGHT = new ArrayList<String>();
        for (int i = 40; i <= 120; i++) {
            WEIGHT.add(i + "");
        }
    }

    /**
     * Fills name, avatar and gender from the session and does nothing when no account is cached.
     * The name comes from UserSessionManager.getLatestUserAccount rather than from the account
     * object.
     */
    private void updateAccountInfo() {
        UserAccount account = UserSessionManager.getInstance().getCurAccount();
        if (account != null) {
            tvUserName.setText(UserSessionManager.getLatestUserAccount());
            imgUserIcon.setImageURI(Uri.parse(account.getAvatorUrl()));
            tvUserSex.setText(account.getGender());
        }
    }

    /**
     * Refreshes the session-based rows first, then the profile rows only if a server reply is
     * held.
     */
    private void updateAccountTeamInfo() {
        updateAccountInfo();
        if (mModel != null) {
            setEdtPositionText(mModel.getSpecialPositions());
            setEdtHeightText(mModel.getHeight());
            setEdtWeightText(mModel.getWeight());
            mTvBirthday.setText(mModel.getBirthday());
        }

    }

    private void setEdtPositionText(String position) {
        if (!TextUtils.isEmpty(position))
            mTvPosition.setText(position);
        else
            mTvPosition.setHint(R.string.hint_position);
    }

    /**
     * Empty or "0" counts as not set and shows the hint; otherwise the unit is appended, e.g.
     * "172" becomes "172cm", which getStrWithoutUnit later strips back to "172".
     */
    private void setEdtHeightText(String height) {
        if (TextUtils.isEmpty(height) || "0".equals(height)) {
            mTvHeight.setHint(R.string.hint_height);
        } else
            mTvHeight.setText(height + "cm");
    }

    /**
     * Same rule as height with a "kg" suffix, e.g. "65" becomes "65kg"; "0" shows the hint.
     */
    private void setEdtWeightText(String weight) {
        if (TextUtils.isEmpty(weight) || "0".equals(weight)) {
            mTvWeight.setHint(R.string.hint_weight);
        } else
            mTvWeight.setText(weight + "kg");
    }

    /**
     * Flag 1 attaches the click listener, which in Android also makes the view clickable, and
     * shows the arrow; any other value hides the arrow and turns clicks off.
     */
    private void updateUserModifyState(int flag) {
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

    /**
     * Delegates with request code 0.
     */
    public static void launch(Context context) {
        launch(context, 0);
    }

    /**
     * From an Activity it starts for result so the caller's onActivityResult sees requestCode; any
     * other Context gets a plain start and no result.
     */
    public static void launch(Context context, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(context, UserInfoModifyActivity.class);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }

    }

    /**
     * Starting through the fragment delivers the result to that fragment's onActivityResult.
     */
    public static void launchByFragment(Fragment f, int requestCode) {
        Intent intent = new Intent(f.getActivity(), UserInfoModifyActivity.class);
        f.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onPullDown(PullLayout pl) {
        requestUserInfo(false);
    }

    @Override
    public void downloadEnd(IModel response) {
        hideProgress();
        pullLayout.notifyPullHandled(0);
        if (response instanceof AccountTeamInfoModel) {
            if (((AccountTeamInfoModel) response).getCode() == 1007) {
                UserSessionManager.getInstance().logout();
                LoginMainActivity.launch(this);
                finish();
            } else {
                mModel = (AccountTeamInfoModel) response;
                saveNewUserInfo();
                updateAccountTeamInfo();
                // 判断个人信息页面是否可以修改
                updateUserModifyState(mModel.getNflag());
            }
        } else if (response instanceof AccountCommenModel) {
            if (((AccountCommenModel) response).getCode() == 0) {
                AppToastUtil.showToast("修改成功");
                requestUserInfo(true);
                EventBus.getDefault().post(new TeamManageEvents.ChangeUserInfoEvent());
            } else {
                AppToastUtil.showToast(((AccountCommenModel) response).getMessage());
            }
        } else if (response instanceof UpdateHeadImageModel) {
            if (((UpdateHeadImageModel) response).getCode() == 0) {
                AppToastUtil.showToast("修改成功");
                requestUserInfo(true);
                // The new avatar URL goes into the session at once, and the refetch started just
                // above will store the profile's URL again in saveNewUserInfo when it answers.
                UserSessionManager.getInstance().updateHeaderImageUrl(((UpdateHeadImageModel) response).getValue().getImageUrl());
                EventBus.getDefault().post(new TeamManageEvents.ChangeUserInfoEvent());
            } else {
                AppToastUtil.showToast(((UpdateHeadImageModel) response).getMessage());
            }
        } else if (response instanceof ChangePositionModel) {
            ChangePositionModel model = (ChangePositionModel) response;
            // For the four single-field replies the server message is toasted whatever the result,
            // and only an XCode of 0 moves the stashed tempData value into the label; on failure
            // the old label stays.
            AppToastUtil.showToast(model.getXMessage());
            if (model.getXCode() == 0) {
                mTvPosition.setText(tempData.get(KEY_POSITION));
                EventBus.getDefault().post(new TeamManageEvents.ChangeUserInfoEvent());
            }
        } else if (response instanceof ChangeHeightModel) {
            ChangeHeightModel model = (ChangeHeightModel) response;
            AppToastUtil.showToast(model.getXMessage());
            if (model.getXCode() == 0) {
                setEdtHeightText(tempData.get(KEY_HEIGHT));
                EventBus.getDefault().post(new TeamManageEvents.ChangeUserInfoEvent());
            }
        } else if (response instanceof ChangeWeightModel) {
            ChangeWeightModel model = (ChangeWeightModel) response;
            AppToastUtil.showToast(model.getXMessage());
            if (model.getXCode() == 0) {
                setEdtWeightText(tempData.get(KEY_WEIGHT));
                EventBus.getDefault().post(new TeamManageEvents.ChangeUserInfoEvent());
            }
        } else if (response instanceof ChangeBirthdayModel) {
            ChangeBirthdayModel model = (ChangeBirthdayModel) response;
            AppToastUtil.showToast(model.getXMessage());
            if (model.getXCode() == 0) {
                mTvBirthday.setText(tempData.get(KEY_BIRTHDAY));
                EventBus.getDefault().post(new TeamManageEvents.ChangeUserInfoEvent());
            }
        }
    }

    @Override
    public void onNetError() {
        hideProgress();
        pullLayout.notifyPullHandled(-1);
        AppToastUtil.showRequestErrorToast();
    }

    @Override
    public void onIntercept() {
        hideProgress();
        pullLayout.notifyPullHandled(-1);
    }

    /**
     * Copies avatar URL, gender and name from the server profile into the session so screens
     * reading it see the new values. A server sex of "未知" is stored as "保密"; any other value is
     * kept unchanged.
     */
    private void saveNewUserInfo() {
        if (mModel != null) {
            UserSessionManager.getInstance().updateHeaderImageUrl(mModel.getImageUrl());
            UserAccount account = UserSessionManager.getInstance().getCurAccount();
            String gender = mModel.getSex().equals("未知") ? "保密" : mModel.getSex();
            account.setAvatorUrl(mModel.getImageUrl());
            account.setGender(gender);
            UserSessionManager.getInstance().updateUserName(mModel.getUsername());
        }
    }

    /**
     * Single slot for the in-flight request; each request method cancels the held job before
     * storing a new one, so a quick second edit drops the reply to the first.
     */
    private DownloadJob mJob;
    /**
     * Built in initUI; showProgress and hideProgress check isShowing, so repeated calls do not
     * stack or fail.
     */
    private CustomProgressDialog progress;

    /**
     * The activity is passed to the job only when isShowDialog is true, null otherwise; pull-down
     * and the username activity's result use false.
     */
    private void requestUserInfo(boolean isShowDialog) {
        if (mJob != null) {
            mJob.cancel();
            mJob = null;
        }
        mJob = new DownloadJob(isShowDialog ? this : null, ServerUri.QUERY_ACCOUNT_TEAM_USERINFO, new AccountTeamInfoModel());
        mJob.setDownloadJobListener(this);
        mJob.start();
    }

    /**
     * Confirm logs out and closes this screen; cancel only dismisses the dialog.
     */
    private void showLogoutTipDialog() {
        CustomDialog.showCustomDialog(this, getString(R.string.logout_dialog_title), getString(R.string.logout_dialog_message),
                getString(R.string.dialog_btn_confirm), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout();
                        dialog.dismiss();
                    }
                }, getString(R.string.dialog_btn_cancle), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * 选择拍照或者本地相册
     */
    private void showPhotoPickMenuDialog() {
        // The chosen label is compared with resource strings. The camera option writes to
        // imageCachePath plus PHOTO_NAME, which handleCamarlResult reads back, and both options
        // return through onActivityResult.
        String[] menus = getResources().getStringArray(R.array.pick_photo_menu);
        BottomMenuDialog.showMenu(this, menus, new BottomMenuDialog.OnMenuClickListener() {

            @Override
            public void onMenuClicked(String menu) {
                if (!TextUtils.isEmpty(menu)) {
                    if (menu.equals(getString(R.string.takephotos))) {
                        CommonUtils.callSysPhoto(UserInfoModifyActivity.this, imageCachePath, PHOTO_NAME, REQUEST_CODE_CAMARL);
                    } else if (menu.equals(getString(R.string.choose_from_local))) {
                        CommonUtils.callLocalGalley(UserInfoModifyActivity.this, REQUEST_CODE_GALLERY);
                    }
                }
            }
        });
    }

    /**
     * 选择性别
     */
    private void showSexChangeDialog() {
        // The menu opens with the current gender preselected; a pick is mapped by getGenderFlag
        // and sent at once, even when it matches the current value.
        String[] menus = getResources().getStringArray(R.array.sex_choose_menu);
        BottomMenuDialog.showMenu(this, menus, UserSessionManager.getInstance().getCurAccount().getGender(), new BottomMenuDialog.OnMenuClickListener() {

            @Override
            public void onMenuClicked(String menu) {
                if (!TextUtils.isEmpty(menu)) {
                    showProgress();
                    submitGenderSetting(getGenderFlag(menu));
                }
            }
        });
    }

    /**
     * 选择地区
     */
    LocationPickerDialog.Province mProvince;
    /**
     * Last area chosen, passed back as the picker's starting selection the next time it opens.
     */
    LocationPickerDialog.City mCity;

    private void showAreaChooseDialog() {
        LocationPickerDialog dialog = new LocationPickerDialog(this, mProvince, mCity);
        dialog.setOnAreaChoosedListener(new LocationPickerDialog.OnAreaChoosedListener() {

            @Override
            public void onAreaChoosed(LocationPickerDialog.Province province, LocationPickerDialog.City city) {
                mProvince = province;
                mCity = city;
                showProgress();
                // Ids are joined with an underscore, e.g. province 11 and city 2 give "11_2".
                submitAddressSetting(mProvince.id + "_" + mCity.id);
            }
        });
        dialog.show();
    }

    /**
     * Opens on the current label, or on POSITION[6] when the label is empty, so the array needs at
     * least seven entries. Picking the same label does nothing; otherwise it sends the index plus
     * one, e.g. index 0 sends "1", and stashes the label.
     */
    private void showPositionChooseDialog() {
        dismissDialog();
        final String position = mTvPosition.getText().toString();
        dialog = new NormalPickerDialog(this, POSITION, true);
        dialog.setSelItem(TextUtils.isEmpty(position) ? POSITION[6] : position);
        dialog.setIsRecycle(false);
        dialog.setOnItemSelectedListener(new PickerDialog.OnItemSelectedListener() {

            @Override
            public void onItemSelected(int... pos) {
                final String newPosition = POSITION[pos[0]];
                if (!position.equals(newPosition)) {
                    commitPositionSetting(String.valueOf(pos[0] + 1));
                    tempData.put(KEY_POSITION, newPosition);
                }
            }
        });
        dialog.show();
    }

    private void showHeightChooseDialog() {
        dismissDialog();
        // The "cm" suffix is stripped so the value matches a HEIGHT entry; with no value the
        // picker starts at "175". A different pick is sent and stashed, and the same value sends
        // nothing.
        final String height = getStrWithoutUnit(mTvHeight.getText().toString());
        dialog = new NormalPickerDialog(this, HEIGHT, true);
        dialog.setSelItem(TextUtils.isEmpty(height) ? "175" : height);
        dialog.setOnItemSelectedListener(new PickerDialog.OnItemSelectedListener() {

            @Override
            public void onItemSelected(int... pos) {
                final String newHeight = HEIGHT.get(pos[0]);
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
        // The "kg" suffix is stripped so the value matches a WEIGHT entry; with no value the
        // picker starts at "65". Only a changed value is sent and stashed.
        final String weight = getStrWithoutUnit(mTvWeight.getText().toString());
        dialog = new NormalPickerDialog(this, WEIGHT, true);
        dialog.setSelItem(TextUtils.isEmpty(weight) ? "65" : weight);
        dialog.setOnItemSelectedListener(new PickerDialog.OnItemSelectedListener() {

            @Override
            public void onItemSelected(int... pos) {
                final String newWeight = WEIGHT.get(pos[0]);
                if (!weight.equals(newWeight)) {
                    commitWeightSetting(newWeight);
                    tempData.put(KEY_WEIGHT, newWeight);
                }
            }
        });
        dialog.show();
    }

    private void showBirthdayChose() {
        DateTimePickerDialog dialog = new DateTimePickerDialog(this, 100, 2, false);
        // Preselects the current birthday by splitting "yyyy-MM-dd", e.g. "1990-05-12" gives year
        // 1990, month 5, day 12. If a part is not a number the error is printed, parsing stops
        // there, and the dialog keeps its own defaults for the remaining parts.
        String birthday = mTvBirthday.getText().toString();
        if (!TextUtils.isEmpty(birthday)) {
            try {
                dialog.setDefaultYear(Integer.parseInt(birthday.split("-")[0]));
                dialog.setDefaultMonth(Integer.parseInt(birthday.split("-")[1]));
                dialog.setDefaultDay(Integer.parseInt(birthday.split("-")[2]));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        dialog.setOnDateTimeSelectListener(new DateTimePickerDialog.OnDateTimeSelectListener() {

            @Override
            public void onSelectDate(Date date) {
                // Formatted in the same pattern as the label, so an unchanged date compares equal
                // and nothing is sent.
                String birthday = DateUtils.format(date, "yyyy-MM-dd");
                if (!birthday.equals(mTvBirthday.getText().toString())) {
                    tempData.put(KEY_BIRTHDAY, birthday);
                    commitBirthdaySetting(birthday);
                }
            }
        });
        dialog.show();
    }

    /**
     * Drops the last two characters, the unit, when the text is longer than two: "175cm" gives
     * "175" and "65kg" gives "65". Text of two characters or fewer, such as an empty label, is
     * returned unchanged.
     */
    private String getStrWithoutUnit(String textStr) {
        return textStr.length() > 2 ? textStr.substring(0, textStr.length() - 2) : textStr;
    }

    /**
     * Closes only the tracked number picker; the area and birthday dialogs are locals and are not
     * reached here.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * Clears the session and closes the screen without opening login, unlike the 1007 branch in
     * downloadEnd.
     */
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

    /**
     * Decodes the shot through ImageUtil.revitionImageSize with MAX_CROP_IMAGE_SIZE, rotates it by
     * the angle read from the file when that angle is not zero, and writes it back through
     * compressHeadPhoto. The returned path goes to the crop screen, which is told to write to the
     * crop file that onActivityResult uploads.
     */
    private void handleCamarlResult() {
        File file = new File(getPhotoImagePath());
        Bitmap bm = ImageUtil.revitionImageSize(file.getAbsolutePath(), MAX_CROP_IMAGE_SIZE);
        int degree = ImageUtil.readPictureDegree(file.getAbsolutePath());
        if (degree != 0) {
            bm = ImageUtil.rotaingImageView(degree, bm);
        }
        String photoPath = ImageUtil.compressHeadPhoto(getPhotoImagePath(), bm);
        if (isNeedCorp()) {// 如果需要裁剪
            ClipImageActivity.launchForResult(this, REQUEST_CODE_CLIP, photoPath, getCorpHeadImagePath(), DEFAULT_CROP_SIZE);
        } else {
            showProgress();
            commintHeadImageSetting(photoPath);
        }
    }

    private void handleGalleryResult(Uri uri) {
        // Resolves the gallery content Uri to a file path for the crop screen.
        String photoPath = ImageUtil.getUriPath(this, uri);
        if (isNeedCorp()) {
            ClipImageActivity.launchForResult(this, REQUEST_CODE_CLIP, photoPath, getCorpHeadImagePath(), DEFAULT_CROP_SIZE);
        } else {
            showProgress();
            commintHeadImageSetting(photoPath);
        }
    }

    /**
     * 提交性别设置
     */
    private void submitGenderSetting(final int gender) {
        // Cancels any job, then builds the request only once TokenGetter delivers a token, because
        // the token goes into the params; with no token it hides the progress that
        // showSexChangeDialog opened.
        resetJob();
        new TokenGetter(this) {

            @Override
            public void onTokenAble(String token) {
                mJob = DownLoadJobFactory.creatDownLoadJob(UserInfoModifyActivity.this, ServerUri.QUERY_ACCOUNT_MODIFY_SEX, new AccountCommenModel(),
                        AccountRequestParams.getGenderModifyParams(gender, token));
                mJob.setDownloadJobListener(UserInfoModifyActivity.this);
                mJob.start();
            };

            @Override
            public void onTokenLess() {
                super.onTokenLess();
                hideProgress();
            };
        };
    }

    /**
     * 提交地区设置
     */
    private void submitAddressSetting(String address) {
        return;
    }

    /**
     * Does nothing when no job is held; otherwise cancels it and clears the slot.
     */
    private void resetJob() {
        if (mJob != null) {
            mJob.cancel();
            mJob = null;
        }
    }

    /**
     * A null path makes the File constructor throw, which ends the method before any upload. Once
     * a token arrives the file is sent as part "img" with the token params.
     */
    private void commintHeadImageSetting(String path) {
        resetJob();
        final File file;
        try {
            file = new File(path);
        } catch (Exception e) {
            return;
        }
        final DownloadJob.FileInfo fileInfo = new DownloadJob.FileInfo("img", file);
        new TokenGetter(null) {

            @Override
            public void onTokenAble(String token) {
                mJob = DownLoadJobFactory.creatDownLoadJob(UserInfoModifyActivity.this, ServerUri.QUERY_ACCOUNT_UPLOAD_AVATAR, new UpdateHeadImageModel(),
                        fileInfo, AccountRequestParams.getTokenParams(token));
                mJob.setDownloadJobListener(UserInfoModifyActivity.this);
                mJob.start();
            };

            @Override
            public void onTokenLess() {
                super.onTokenLess();
                hideProgress();
            };
        };
    }

    /**
     * For example the male label gives 1 and the female label 2; the secrecy label, any other text
     * and empty input all give 3.
     */
    private int getGenderFlag(String gender) {
        if (!TextUtils.isEmpty(gender)) {
            if (gender.equals(getString(R.string.male)))
                return GENDER_MALE;
            else if (gender.equals(getString(R.string.female)))
                return GENDER_FEMALE;
            else if (gender.equals(getString(R.string.secrecy)))
                return GENDER_NOT_OPEN;
            else
                return GENDER_NOT_OPEN;
        }
        return GENDER_NOT_OPEN;
    }

    /**
     * By EventBus naming, onEventMainThread receives ShowToastEvent on the main thread, and its
     * message is shown as a toast.
     */
    public void onEventMainThread(MyEvent.ShowToastEvent event) {
        AppToastUtil.showToast(event.msg);
    }

    private void modifyUserName() {
        AccountModifyUsernameActivity.launch(this);
    }

    /**
     * The four commit methods share one shape: cancel the current job, build one without a
     * context, listen and start. Unlike the gender and avatar requests they fetch no token first
     * and show no progress.
     */
    private void commitPositionSetting(String position) {
        resetJob();
        mJob = DownLoadJobFactory.creatDownLoadJob(ServerUri.COMMIT_CHANGE_POSITION, new ChangePositionModel(), ChangePositionModel.formatRequestParams(position));
        mJob.setDownloadJobListener(this);
        mJob.start();
    }

    private void commitHeightSetting(String height) {
        resetJob();
        mJob = DownLoadJobFactory.creatDownLoadJob(ServerUri.COMMIT_CHANGE_HEIGHT, new ChangeHeightModel(), ChangeHeightModel.formatRequestParams(height));
        mJob.setDownloadJobListener(this);
        mJob.start();
    }

    private void commitWeightSetting(String weight) {
        resetJob();
        mJob = DownLoadJobFactory.creatDownLoadJob(ServerUri.COMMIT_CHANGE_WEIGHT, new ChangeWeightModel(), ChangeWeightModel.formatRequestParams(weight));
        mJob.setDownloadJobListener(this);
        mJob.start();
    }

    private void commitBirthdaySetting(String birthday) {
        resetJob();
        mJob = DownLoadJobFactory.creatDownLoadJob(ServerUri.COMMIT_CHANGE_BIRTHDAY, new ChangeBirthdayModel(), ChangeBirthdayModel.formatRequestParams(birthday));
        mJob.setDownloadJobListener(this);
        mJob.start();
    }

    /**
     * Shows the shared progress dialog only if it exists and is not already showing.
     */
    private void showProgress() {
        if (progress != null && !progress.isShowing()) {
            progress.show();
        }
    }

    private void hideProgress() {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }

    /**
     * After a login event, reloads the cached account and refetches the profile with a dialog.
     */
    @Override
    public void onEventMainThread(MyEvent.LoginEvent event) {
        super.onEventMainThread(event);
        updateAccountInfo();
        requestUserInfo(true);
    }
}
