/*
 * A form for creating a football team, or for editing one once updateTeamInfo hands it an existing
 * TeamInfoModel. The user picks a logo, name, province and city, founding date, slogan and whether
 * joining needs verification; screens opened from onClick send their answers back through
 * onActivityResult into the fields. On submit, createFootballTeam checks the input, then uploads a
 * local logo first. downloadEnded receives the uploaded URL and passes it on to createFootball or
 * modifyFootball. A TeamCommonInfo reply with code 0 closes the activity with RESULT_OK and posts
 * ChangeTeamInfoEvent. mJob holds the request in flight, and this fragment is the listener of
 * every job.
 */
package com.qihoo.lotterymate.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.HonorListActivity;
import com.qihoo.lotterymate.activity.ManifestoInputActivity;
import com.qihoo.lotterymate.activity.ShowFragmentActivity;
import com.qihoo.lotterymate.activity.TeamLogoSelActivity;
import com.qihoo.lotterymate.api.DownLoadJobFactory;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.dialog.LocationPickerDialog;
import com.qihoo.lotterymate.model.TeamCommonInfo;
import com.qihoo.lotterymate.model.TeamInfoModel;
import com.qihoo.lotterymate.model.TeamManageEvents;
import com.qihoo.lotterymate.model.user.UserAccount;
import com.qihoo.lotterymate.net.ParamsTools;
import com.qihoo.lotterymate.net.ServerUri;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.BaseArrayModel;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.utils.DateUtils;
import com.qihoo.lotterymate.utils.TokenGetter;
import com.qihoo.lotterymate.view.helper.LengthFilter;
import com.qihoo.lotterymate.view.widget.DateTimePickerDialog;
import com.qihoo.lotterymate.widgets.SlideCheckBox;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 创建球队
 */
public class CreateFootballTeamFragment extends BaseFragment {

    /**
     * mProvince and mCity are set together, by the location dialog or by updateTeamInfo; submit
     * only checks mProvince for null, while dealParams reads the ids of both.
     */
    private LocationPickerDialog.Province mProvince = null;
    private LocationPickerDialog.City mCity;
    private View mRootView;
    private EditText mTeamName;
    private TextView mLocationInfo;
    private TextView mTimeInfo;
    private TextView mManifesto;
    private SimpleDraweeView mTeamLogo;
    private SlideCheckBox mCheckBox;
    private View mLocationSelect;
    /**
     * Chosen founding date; while it is null, teamBirth is left out of the request.
     */
    private Date mCreatetime;
    private LocationPickerDialog mLocationDialog;
    private DateTimePickerDialog mTimePickerDialog = null;
    /**
     * Kept in sync with the switch and sent as verifyFlag "1" or "0".
     */
    private boolean isNeedVerify = false;//1需要验证\0不需要

    /**
     * These codes tell child results apart in onActivityResult; the honor list answers with
     * HonorListActivity's own code.
     */
    private static final int REQUEST_CODE_MANIFESTO = 100;
    private static final int REQUEST_CODE_SEL_TEAM_LOGO = 101;
    private static final int REQUEST_CODE_SEL_FAMILY_PHOTO = 102;
    /**
     * Holds either a local file path (isNativePic true) or a remote logo URL; after a successful
     * upload it is replaced by the server URL.
     */
    private String mPicUri;
    private DownloadJob mJob;
    private boolean isNativePic;
    /**
     * Set only by updateTeamInfo; it selects the edit endpoint instead of the create one.
     */
    private boolean isEditTeam = false;
    /**
     * Stays null in create mode; the honor and portrait rows are made visible only by the update
     * methods once this is set.
     */
    private TeamInfoModel mTeamInfoModel;
    private TextView mHonorText;
    private TextView mFamilyPhotoText;
    private View mHonorLayout;
    private View mPortraitsLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the inflated view when the view is recreated, detaching it from its old parent
        // first, since a view attached to two parents makes addView throw.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_create_football_team, container, false);
        } else {
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initCustomeHeader(R.drawable.navigation_back, getString(R.string.create_football_team_title), null);
        initView();
    }

    public void initView() {
        mLocationSelect = mRootView.findViewById(R.id.location_select);
        mTeamName = (EditText) mRootView.findViewById(R.id.team_name);
        // Caps team name input through a LengthFilter of 14.
        mTeamName.setFilters(new InputFilter[]{new LengthFilter(14)});
        mLocationInfo = (TextView) mRootView.findViewById(R.id.location_info);
        mLocationSelect.setOnClickListener(this);
        mRootView.findViewById(R.id.time_select).setOnClickListener(this);
        mTimeInfo = (TextView) mRootView.findViewById(R.id.time_info);
        mCheckBox = (SlideCheckBox) mRootView.findViewById(R.id.check_switch);
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Keeps isNeedVerify equal to the switch so dealParams can read the flag without
                // touching the view.
                isNeedVerify = isChecked;
            }
        });
        mRootView.findViewById(R.id.manifesto_layout).setOnClickListener(this);
        mManifesto = (TextView) mRootView.findViewById(R.id.team_manifesto);
        mRootView.findViewById(R.id.sel_team_logo).setOnClickListener(this);
        mTeamLogo = (SimpleDraweeView) mRootView.findViewById(R.id.team_logo);
        mRootView.findViewById(R.id.create_footbal_team_btn).setOnClickListener(this);
        mHonorLayout = mRootView.findViewById(R.id.honor_layout);
        mHonorText = (TextView) mRootView.findViewById(R.id.team_honor);
        mFamilyPhotoText = (TextView) mRootView.findViewById(R.id.team_portraits);
        mHonorLayout.setOnClickListener(this);
        mPortraitsLayout = mRootView.findViewById(R.id.portraits_layout);
        mPortraitsLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_left_menu:
                getActivity().finish();
                break;
            case R.id.sel_team_logo:
                TeamLogoSelActivity.startActivityForResult(this, REQUEST_CODE_SEL_TEAM_LOGO);
                break;
            case R.id.location_select:
                showAreaChooseDialog();
                break;
            case R.id.time_select:
                showTimeChooseDialog();
                break;
            case R.id.manifesto_layout:
                // Passes the current slogan so the input screen can prefill it; the edited text
                // returns under REQUEST_CODE_MANIFESTO.
                ManifestoInputActivity.launchByFragment(this, REQUEST_CODE_MANIFESTO, mManifesto.getText().toString());
                break;
            case R.id.honor_layout:
                HonorListActivity.launch(this, mTeamInfoModel.getTeamId());
                break;
            case R.id.portraits_layout:
                String name = VerifyFamilyPhotoFragment.class.getName();
                // Builds the arguments for the family photo screen: title and hint texts, the
                // field key "headImageUrl", the current photo and the team id; the result returns
                // as extra "family_photo".
                Bundle bundle = VerifyFamilyPhotoFragment.generateBundle(new BaseVerifyInputFragment.InputHitText(getString(R.string.family_photo_title), null,
                                getString(R.string.family_photo_hit)), "headImageUrl", mTeamInfoModel.getFamilyPhoto(), mTeamInfoModel.getTeamId()
                );
                ShowFragmentActivity.lunchForResult(this, name, bundle, REQUEST_CODE_SEL_FAMILY_PHOTO);
                break;
            case R.id.create_footbal_team_btn:
                createFootballTeam();
                break;
        }
    }

    /**
     * Checks logo, then name, then location; the first missing item shows a toast and stops the
     * submit.
     */
    private void createFootballTeam() {
        if (TextUtils.isEmpty(mPicUri)) {
            AppToastUtil.showToast(R.string.toast_sel_logo);
            return;
        }
        String teamName = mTeamName.getText().toString();
        if (TextUtils.isEmpty(teamName)) {
            AppToastUtil.showToast(R.string.toast_input_team_name);
            return;
        }
        if (null == mProvince) {
            AppToastUtil.showToast(R.string.toast_sel_location);
            return;
        }

        // 本地图片需先上传
        if (isNativePic) {
            // A local logo must become a server URL before the team request; downloadEnded carries
            // on with create or modify.
            updateNativePic();
        } else if (isEditTeam) {
            modifyFootball(mPicUri);
        } else {
            createFootball(mPicUri);
        }
    }

    private void updateNativePic() {
        // Cancels any earlier job so only one request is in flight and reports to this fragment.
        resetJob();
        File file = new File(mPicUri);
        final DownloadJob.FileInfo fileInfo = new DownloadJob.FileInfo("logo", file);
        // TokenGetter hands over a token asynchronously through onTokenAble; the upload job is
        // built and started only then, with the file sent as form field "logo".
        new TokenGetter(getActivity()) {

            @Override
            public void onTokenAble(String token) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("token", token);
                // The reply is parsed into UrlListModel, which is how downloadEnded recognises an
                // upload result.
                mJob = DownLoadJobFactory.creatDownLoadJob(CreateFootballTeamFragment.this.getActivity(),
                        ServerUri.URL_UPDATE_TEMA_LOGO, new UrlListModel(), fileInfo, ParamsTools.dealParamsTools(params));
                mJob.setDownloadJobListener(CreateFootballTeamFragment.this);
                mJob.start();
            }
        };
    }

    private void resetJob() {
        if (null != mJob) {
            mJob.cancel();
            mJob = null;
        }
    }

    private void createFootball(String picUrl) {
        HashMap<String, String> params = dealParams(picUrl);
        // The reply is parsed into TeamCommonInfo, which downloadEnded treats as the final create
        // or edit result.
        mJob = new DownloadJob(getActivity(), ServerUri.URL_CREATE_TEAM,
                new TeamCommonInfo(), ParamsTools.dealParamsTools(params));
        mJob.setDownloadJobListener(this);
        mJob.start();
    }

    private void modifyFootball(String picUrl) {
        HashMap<String, String> params = dealParams(picUrl);
        // Editing sends the same fields as creating, plus the team id.
        params.put("teamId", mTeamInfoModel.getTeamId());
        mJob = new DownloadJob(getActivity(), ServerUri.URL_EDIT_TEAM,
                new TeamCommonInfo(), ParamsTools.dealParamsTools(params));
        mJob.setDownloadJobListener(this);
        mJob.start();
    }

    private HashMap<String, String> dealParams(String picUrl) {
        String teamName = mTeamName.getText().toString();
        // Joins the province id and city id with an underscore; for example ids 11 and 1101 give
        // "11_1101".
        String location = "" + mProvince.id + "_" + mCity.id;
        UserAccount userAccount = UserSessionManager.getInstance().getCurAccount();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("teamLeader", userAccount.getQid());
        params.put("teamName", teamName);
        params.put("teamLogo", picUrl);
        params.put("location", location);
        params.put("verifyFlag", String.valueOf(isNeedVerify ? 1 : 0));
        params.put("teamSlogan", mManifesto.getText().toString());
        if (null != mCreatetime) {
            // Sends only the day part of the chosen date, followed by a fixed 00:00:00 time.
            params.put("teamBirth", DateUtils.format(mCreatetime, "yyyy-MM-dd") + " 00:00:00");
        }
        return params;
    }

    private void showAreaChooseDialog() {
        // The dialog is built once, seeded with the current selection, and reused on later taps.
        if (null == mLocationDialog) {
            mLocationDialog = new LocationPickerDialog(getActivity(), mProvince, mCity);
        }
        // The listener is set again on every show; it stores the choice and displays "province
        // city".
        mLocationDialog.setOnAreaChoosedListener(new LocationPickerDialog.OnAreaChoosedListener() {
            @Override
            public void onAreaChoosed(LocationPickerDialog.Province province, LocationPickerDialog.City city) {
                mProvince = province;
                mCity = city;
                mLocationInfo.setText(mProvince.name + " " + mCity.name);
            }
        });
        mLocationDialog.show();
    }

    private void showTimeChooseDialog() {
        if (mTimePickerDialog == null) {
            // Built once on first use; each selected date is stored in mCreatetime and shown as
            // yyyy-MM-dd.
            mTimePickerDialog = new DateTimePickerDialog(getActivity(), 20, 2, false);
        }
        mTimePickerDialog.setOnDateTimeSelectListener(new DateTimePickerDialog.OnDateTimeSelectListener() {
            @Override
            public void onSelectDate(Date date) {
                mCreatetime = date;
                mTimeInfo.setText(DateUtils.format(date, "yyyy-MM-dd"));
            }
        });
        mTimePickerDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_MANIFESTO:
                if (resultCode == Activity.RESULT_OK) {
                    //添加数据
                    String manifesto = data.getStringExtra("manifesto");
                    updateTeamSloganUI(manifesto);
                }
                break;
            case REQUEST_CODE_SEL_TEAM_LOGO:
                if (resultCode == Activity.RESULT_OK) {
                    // The logo screen reports whether the path is a local file; submit uses this
                    // to decide whether to upload first.
                    isNativePic = data.getBooleanExtra("isNativeFile", false);
                    mPicUri = data.getStringExtra("path");
                    updateTeamLogo();
                }
                break;
            case REQUEST_CODE_SEL_FAMILY_PHOTO:
                if (resultCode == Activity.RESULT_OK && null != data) {
                    // Updates the model, refreshes the row and posts ChangeTeamInfoEvent so that
                    // subscribers elsewhere reload the team.
                    mTeamInfoModel.setFamilyPhoto(data.getStringExtra("family_photo"));
                    updateFamilyPhotoUI();
                    EventBus.getDefault().post(new TeamManageEvents.ChangeTeamInfoEvent());
                }
                break;
            case HonorListActivity.ACTIVITY_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK && null != data) {
                    // A missing extra counts as 0 honors, which shows the "not set" hint.
                    mTeamInfoModel.setTotalHonour(data.getIntExtra("honor_num", 0));
                    updateHonorUI();
                    EventBus.getDefault().post(new TeamManageEvents.ChangeTeamInfoEvent());
                }
                break;
        }
        // The base class receives every result after the cases here have been handled.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void updateTeamLogo() {
        if (!TextUtils.isEmpty(mPicUri)) {
            if (isNativePic) {
                mTeamLogo.setImageURI(Uri.parse("file://" + mPicUri));
            } else {
                mTeamLogo.setImageURI(Uri.parse(mPicUri));
            }
        }
    }

    private void updateTeamSloganUI(String manifesto) {
        if (!TextUtils.isEmpty(manifesto)) {
            mManifesto.setText(manifesto);
        } else {
            // An empty slogan leaves the text unchanged and shows a "not set" hint.
            mManifesto.setHint(R.string.not_set);
        }
    }

    private void updateHonorUI() {
        if (null != mTeamInfoModel) {
            // Any honor count above 0 shows "has set", and 0 shows "not set".
            if (mTeamInfoModel.getTotalHonour() > 0) {
                mHonorText.setHint(R.string.has_set);
            } else {
                mHonorText.setHint(R.string.not_set);
            }
            mHonorLayout.setVisibility(View.VISIBLE);
        }
    }

    private void updateFamilyPhotoUI() {
        if (null != mTeamInfoModel) {
            if (!TextUtils.isEmpty(mTeamInfoModel.getFamilyPhoto())) {
                mFamilyPhotoText.setHint(R.string.manager_setted);
            } else {
                mFamilyPhotoText.setHint(R.string.manager_not_set);
            }
            mPortraitsLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void downloadEnded(IModel response) {
        // Two kinds of reply arrive here: the logo upload, followed by the team create or edit
        // result.
        if (response instanceof UrlListModel) {
            // 获取图片地址
            ArrayList<String> items = ((UrlListModel) response).getItems();
            // An empty URL list ends the flow silently, with no request and no toast.
            if (null != items && items.size() > 0) {
                // Clearing the local flag means a later resubmit uses the uploaded URL instead of
                // uploading again.
                isNativePic = false;
                mPicUri = items.get(0);
                if (isEditTeam) {
                    modifyFootball(mPicUri);
                } else {
                    createFootball(mPicUri);
                }
            }
        } else if (response instanceof TeamCommonInfo) {
            TeamCommonInfo teamCommonInfo = (TeamCommonInfo) response;
            // Code 0 means success; any other code shows the server's message and keeps the form
            // open.
            if (teamCommonInfo.getxCode() == 0) {
                String teamId = teamCommonInfo.getTeamId();
                // The result is set before finish so the caller receives RESULT_OK.
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
                EventBus.getDefault().post(new TeamManageEvents.ChangeTeamInfoEvent());
            } else {
                AppToastUtil.showToast(teamCommonInfo.getxMessage());
            }
        }
    }

    @Override
    public void onConnectedError(int xCode) {
        super.onConnectedError(xCode);
    }

    @Override
    public void onNetError() {

    }

    /**
     * Switches the form to edit mode and fills it from the model. It needs initView to have run
     * already, because it writes to the views directly.
     */
    public void updateTeamInfo(TeamInfoModel teamInfoModel) {
        if (null != teamInfoModel) {
            this.mTeamInfoModel = teamInfoModel;
            isEditTeam = true;
            mTeamLogo.setImageURI(Uri.parse(mTeamInfoModel.getTeamLogo()));
            mPicUri = mTeamInfoModel.getTeamLogo();
            CommonUtils.setEditText(mTeamName, mTeamInfoModel.getTeamName());
            // Only "1" turns verification on; any other value turns it off.
            if (mTeamInfoModel.getVerifyFlag().equals("1")) {
                mCheckBox.setChecked(true);
                isNeedVerify = true;
            } else {
                mCheckBox.setChecked(false);
                isNeedVerify = false;
            }
            updateTeamSloganUI(mTeamInfoModel.getTeamSlogan());
            setTitleText(getString(R.string.modify_football_team_title));

            String location = teamInfoModel.getLocation();
            // The stored location string is resolved to a province, then to a city within that
            // province; the label comes from the same string.
            mProvince = LocationPickerDialog.getProviceById(location);
            mCity = LocationPickerDialog.getCityById(mProvince, location);
            mLocationInfo.setText(LocationPickerDialog.getLocationName(location));
            // The stored birth date is parsed back into a Date so a resubmit sends it again.
            mCreatetime = DateUtils.parseStringToDate(teamInfoModel.getTeamBirth());
            mTimeInfo.setText(DateUtils.format(mCreatetime, "yyyy-MM-dd"));
            updateHonorUI();
            updateFamilyPhotoUI();
        }
    }

    @Override
    protected FragmentType getFragmentType() {
        return FragmentType.NORMAL;
    }

    @Override
    public void onResponseIntercept() {
    }

    /**
     * Lets downloadEnded tell upload replies apart by type; its items are the uploaded image URLs.
     */
    private class UrlListModel extends BaseArrayModel<String> {
        @Override
        public String getItemType() {
            return "";
        }
    }
}
