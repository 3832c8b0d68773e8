/*
 * Creates a new match for a team, or edits an existing one when a serialized match record arrives
 * in the launch intent. onCreate reads the intent, binds the views, fills the fields from the
 * record when editing, then picks a TypeMonitor for the current type, and updateCurrentShow uses
 * it to decide which form rows are visible. Picker dialogs, a date-time dialog and two child
 * screens (opponent team and field search) write into fields such as mMatchType, mAwayId,
 * mLocationId, mComptitionId and mMatchTimeStr, which the public getters expose. On commit the
 * monitor validates and supplies the request parameters, a DownloadJob posts to the create or edit
 * URL, and downloadEnd broadcasts a list-change event and closes the screen on success.
 */
package com.qihoo.lotterymate.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.dialog.NormalPickerDialog;
import com.qihoo.lotterymate.dialog.PickerDialog;
import com.qihoo.lotterymate.model.MatchCommonInfo;
import com.qihoo.lotterymate.model.MatchListModel;
import com.qihoo.lotterymate.model.TeamInfoModel;
import com.qihoo.lotterymate.model.TeamManageEvents;
import com.qihoo.lotterymate.net.ParamsTools;
import com.qihoo.lotterymate.net.ServerUri;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.utils.ScheduleConstant;
import com.qihoo.lotterymate.view.helper.LengthFilter;
import com.qihoo.lotterymate.view.helper.form.MatchMonitor;
import com.qihoo.lotterymate.view.helper.form.PartyMonitor;
import com.qihoo.lotterymate.view.helper.form.ShowItemType;
import com.qihoo.lotterymate.view.helper.form.TrainMonitor;
import com.qihoo.lotterymate.view.helper.form.TypeMonitor;
import com.qihoo.lotterymate.view.widget.DateTimePickerDialog;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 创建赛事
 *
 */
public class CreateMatchActivity extends BaseActivity {


    //Intent参数的Key
    private static final String KEY_TEAM_ID = "team_id";
    /**
     * The presence of this extra switches the screen into edit mode, because initData stores it in
     * mMatchRecord and every create/edit branch tests that field for null.
     */
    private static final String KEY_MATCH_INFO = "match_info";
    //选择对方球队的Activity的Request
    public static final int REQUEST_GET_TEMA_INFO = 10;
    //==============以下是布局相关，下面UI的布局文件是一样的，只是显示的项目不一样是需要隐藏和显示来提供给使用者而已
    //TypeContainer
    protected View mTypeLayout;
    //MatchTeamContainer
    protected View mMatchTeamLayout;
    //TimeContainer
    protected View mTimeLayout;
    //MatchLocationContainer
    protected View mMatchLocationLayout;
    // 选择位置输入
    protected View mMatchLocationInputLayout;
    //CompetitionContainer
    protected View mCompetitionLayout;
    //CommentContainer
    protected View mCommentLayout;
    //==============以下是布局相关
    //类型选择
    private TextView mExerciseType;
    //对方球队
    private TextView mTeamName;
    //比赛时间选择
    private TextView mMatchTime;
    //比赛地点选择--地图选择
    private TextView mMatchLocation;
    //比赛地点选择--手动输入
    private EditText mMatchLocationInput;
    //赛事规则选择
    private TextView mCompetition;
    //赛事备注
    private EditText mMatchComment;
    //赛事提交按钮
    private Button mCommit;
    /**
     * Chosen from mMatchType; it supplies the visible rows, the validation and the request
     * parameters. It is null until initView runs, and dealMatch calls it directly.
     */
    private TypeMonitor mTypeMonitor = null;
    //PickerDialog
    private NormalPickerDialog mNormalPickerDialog;
    //数据项目
    private String[] mTypeValues = CommonUtils.getResources().getStringArray(R.array.schedule_type);
    /**
     * Defaults to the match type for a new entry; it is replaced by the record's type when editing
     * and by the type picker otherwise.
     */
    private int mMatchType = ScheduleConstant.TYPE_MATCH;
    /**
     * Map id from the field search result or the record; it stays an empty string until a place is
     * picked.
     */
    private String mLocationId = "";
    /**
     * Opponent team id, set from the team picker result or from the record.
     */
    private String mAwayId = "";

    /**
     * Created on the first tap on the time row and reused afterwards; its listener is set again on
     * every tap.
     */
    private DateTimePickerDialog dialog;
    /**
     * Rule labels, indexed through ScheduleConstant.getMatchRulePosition rather than by the rule
     * id itself.
     */
    private String[] mComptitionValues = MatchListModel.MatchRecord.MATCH_TYPE;

    /**
     * -1 means no rule has been chosen yet; the rule picker treats any value outside 5..11 as
     * unset.
     */
    private int mComptitionId = -1;
    /**
     * Tracks the submit request; commitRequest cancels any earlier one before replacing it.
     */
    private DownloadJob mJob;
    private String mTeamId;

    //赛事记录
    private MatchListModel.MatchRecord mMatchRecord = null;

    /**
     * Full time string with seconds that is sent to the server, while the label shows minutes
     * only. It is null for a new match until a time is picked.
     */
    private String mMatchTimeStr;

    /**
     * Create mode: no match extra is added, so mMatchRecord stays null.
     */
    public static void startActivity(Context context, String teamId) {
        Intent intent = new Intent(context, CreateMatchActivity.class);
        intent.putExtra(KEY_TEAM_ID, teamId);
        context.startActivity(intent);
    }
    /**
     * 编辑比赛
     * @param context
     * @param teamId
     * @param matchRecord
     */
    public static void startActivity(Context context, String teamId, MatchListModel.MatchRecord matchRecord) {
        // Edit mode: the record travels as a Serializable extra and is read back with
        // getSerializableExtra.
        Intent intent = new Intent(context, CreateMatchActivity.class);
        intent.putExtra(KEY_TEAM_ID, teamId);
        intent.putExtra(KEY_MATCH_INFO, matchRecord);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_match);
        // initData must run before initView, because initView branches on the mMatchRecord that
        // initData loads.
        initData();
        initView();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        mTeamId = getIntent().getStringExtra(KEY_TEAM_ID);
        mMatchRecord = (MatchListModel.MatchRecord) getIntent().getSerializableExtra(KEY_MATCH_INFO);
    }

    /**
     * 初始化UI显示
     */
    private void initView() {
        // The views have to be looked up before listeners are attached and before the branch below
        // writes into them.
        initLayout();
        //初始化显示项目
        initShowView();
        initListener();

        if (mMatchRecord == null) {
            initCustomeHeader(R.drawable.navigation_back, getString(R.string.create_match_title), null);
            mCommit.setText(R.string.create_match_btn);
            mExerciseType.setText(mTypeValues[ScheduleConstant.getMatchTypePosition(mMatchType)]);
        } else {
            initCustomeHeader(R.drawable.navigation_back, getString(R.string.modify_match_title), null);
            //处理区分几种比赛类型默认选择
            mMatchType = mMatchRecord.getType();
            // The label is looked up by position, not by type value, so the type goes through
            // getMatchTypePosition first.
            mExerciseType.setText(mTypeValues[ScheduleConstant.getMatchTypePosition(mMatchType)]);
            mCommit.setText(R.string.modify_match_btn);
            mTeamName.setText(mMatchRecord.getAwayName());
            mAwayId = mMatchRecord.getAwayId();
            mMatchTimeStr = mMatchRecord.getMatchTime();
            // Drops the last three characters to hide the seconds; for example a stored
            // "...18:30:00" shows as "...18:30". The stored string must be at least three
            // characters long.
            mMatchTime.setText(mMatchTimeStr.substring(0,mMatchTimeStr.length()-3));

            mMatchLocation.setText(mMatchRecord.getMatchPitch());
            // The pitch text fills both the map label and the manual input, so whichever row the
            // monitor shows is already filled.
            mMatchLocationInput.setText(mMatchRecord.getMatchPitch());
            mLocationId = mMatchRecord.getMapId();

            mComptitionId = mMatchRecord.getMatchRule();
            // The stored rule is normalized by dealMatchRule before it is used to look up the
            // label and before it is sent back on save.
            mComptitionId = ScheduleConstant.dealMatchRule(mComptitionId);
            mCompetition.setText(mComptitionValues[ScheduleConstant.getMatchRulePosition(mComptitionId)]);
            CommonUtils.setEditText(mMatchComment, mMatchRecord.getMatchMemo());
        }
        // The monitor is chosen only after mMatchType may have been replaced by the record's
        // type, so editing uses the saved type's rules. For a type other than 1, 2 or 3
        // mTypeMonitor stays null and updateCurrentShow falls back to its default items.
        if (mMatchType == ScheduleConstant.TYPE_MATCH) {
            mTypeMonitor = new MatchMonitor(this);
        } else if (mMatchType == ScheduleConstant.TYPE_TRAINING) {
            mTypeMonitor = new TrainMonitor(this);
        } else if (mMatchType == ScheduleConstant.TYPE_PARTY) {
            mTypeMonitor = new PartyMonitor(this);
        }
        updateCurrentShow();
    }

    /**
     * 初始化UI布局
     */
    private void initLayout() {
        mTypeLayout = findViewById(R.id.type_layout);

        mMatchTeamLayout = findViewById(R.id.match_team_layout);

        mTimeLayout = findViewById(R.id.sel_time);

        mMatchLocationLayout = findViewById(R.id.match_location_layout);
        mMatchLocationInputLayout = findViewById(R.id.match_location_input_layout);

        mCompetitionLayout = findViewById(R.id.sel_competition);

        mCommentLayout = findViewById(R.id.comment_layout);
    }

    /**
     * 初始化显示的数据项目
     */
    private void initShowView() {
        mExerciseType = (TextView) findViewById(R.id.tv_type);

        mTeamName = (TextView) findViewById(R.id.match_team_name);

        mMatchTime = (TextView) findViewById(R.id.match_time);

        mMatchLocation = (TextView) findViewById(R.id.match_location);

        mMatchLocationInput = (EditText) findViewById(R.id.match_location_input);
        // Manual location entry is capped with LengthFilter(40); the comment field below gets the
        // same cap.
        mMatchLocationInput.setFilters(new InputFilter[]{new LengthFilter(40)});

        mCompetition = (TextView) findViewById(R.id.competition);

        mMatchComment = (EditText) findViewById(R.id.match_comment);
        mMatchComment.setFilters(new InputFilter[]{new LengthFilter(40)});

        mCommit = (Button) findViewById(R.id.commit);
    }

    /**
     * 初始化点击监听
     */
    private void initListener() {
        // Only the tappable rows and the button get a listener; the manual location row and the
        // comment row hold editable text instead.
        mTypeLayout.setOnClickListener(this);
        mMatchTeamLayout.setOnClickListener(this);
        mTimeLayout.setOnClickListener(this);
        mMatchLocationLayout.setOnClickListener(this);
        mCompetitionLayout.setOnClickListener(this);
        mCommit.setOnClickListener(this);
    }

    @Override
    public void downloadEnd(IModel response) {
        // Responses of any other model type are ignored.
        if (response instanceof MatchCommonInfo) {
            MatchCommonInfo result = (MatchCommonInfo) response;
            // An xCode of 0 means success; any other code shows the server message and leaves the
            // form open for another try.
            if (result.getxCode() == 0) {
                //赛程列表更新
                EventBus.getDefault().post(new TeamManageEvents.MatchListChangeEvent());
                if(mMatchRecord != null){
                    //编辑比赛完成
                    finish();
                }else{
                    //赛程创建成功，跳到主页
                    MatchHomePageActivity.lunch(this, result.getMatchId());
                    //创建比赛完成
                    finish();
                }

            } else {
                AppToastUtil.showToast(result.getxMessage());
            }
        }
    }

    @Override
    public void onNetError() {
        AppToastUtil.showRequestErrorToast();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_left_menu:
                finish();
                break;
            case R.id.type_layout:
                //编辑的时候不能修改类型
                if(mMatchRecord != null){
                    return;
                }
                List<String> datas = Arrays.asList(mTypeValues);
                mNormalPickerDialog = new NormalPickerDialog(this, datas, true);
                // Preselects the label of the current type so the picker opens on it.
                mNormalPickerDialog.setSelItem(datas.get(ScheduleConstant.getMatchTypePosition(mMatchType)));
                mNormalPickerDialog.setOnItemSelectedListener(new PickerDialog.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int... positions) {
                        // Maps the picked row back to a type constant. Unlike initView, the else
                        // branch below gives PartyMonitor to any type other than match or
                        // training.
                        mMatchType = ScheduleConstant.getMatchType(positions[0]);
                        mExerciseType.setText(mTypeValues[ScheduleConstant.getMatchTypePosition(mMatchType)]);

                        if (mMatchType == ScheduleConstant.TYPE_MATCH) {
                            mTypeMonitor = new MatchMonitor(CreateMatchActivity.this);
                        } else if (mMatchType == ScheduleConstant.TYPE_TRAINING) {
                            mTypeMonitor = new TrainMonitor(CreateMatchActivity.this);
                        } else {
                            mTypeMonitor = new PartyMonitor(CreateMatchActivity.this);
                        }
                        updateCurrentShow();
                    }
                });

                mNormalPickerDialog.setIsRecycle(false);
                mNormalPickerDialog.show();
                break;
            case R.id.match_team_layout:
                // The chosen team comes back through onActivityResult under REQUEST_GET_TEMA_INFO.
                GetFindTeamInfoActivity.start(this, REQUEST_GET_TEMA_INFO);
                break;
            case R.id.sel_time:
                if(dialog==null){
                    dialog=new DateTimePickerDialog(this);
                }
                dialog.setOnDateTimeSelectListener(new DateTimePickerDialog.OnDateTimeSelectListener() {
                    @Override
                    public void onSelectDate(Date date) {
                        // Two formats from one date: the label uses minutes, and the stored value
                        // adds seconds. For example, picking 18:30 shows "...18:30" and stores
                        // "...18:30:00".
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        SimpleDateFormat sdfUpdate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        mMatchTimeStr = sdfUpdate.format(date);
                        mMatchTime.setText(sdf.format(date));
                    }
                });
                dialog.show();
                break;
            case R.id.match_location_layout:
                // The chosen field comes back through onActivityResult under
                // FieldSearchActivity.ACTIVITY_REQUEST_CODE.
                FieldSearchActivity.launcher(this);
                break;
            case R.id.sel_competition:
                List<String> comDatas = Arrays.asList(mComptitionValues);
                mNormalPickerDialog = new NormalPickerDialog(this, comDatas, true);
                // Preselects the current rule. A new match has -1, so the row of rule 11 is
                // preselected instead.
                if (mComptitionId >= 5 && mComptitionId <= 11) {
                    mNormalPickerDialog.setSelItem(comDatas.get(ScheduleConstant.getMatchRulePosition(mComptitionId)));
                } else {
                    mNormalPickerDialog.setSelItem(comDatas.get(ScheduleConstant.getMatchRulePosition(11)));
                }
                mNormalPickerDialog.setOnItemSelectedListener(new PickerDialog.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int... positions) {
                        // The rule id comes from the row position through getMatchRule, while the
                        // label is taken straight from that position.
                        mComptitionId = ScheduleConstant.getMatchRule(positions[0]);
                        mCompetition.setText(mComptitionValues[positions[0]]);
                    }
                });
                mNormalPickerDialog.show();
                break;
            case R.id.commit:
                dealMatch();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK is handled, so a cancelled pick keeps the earlier opponent or location.
        if (requestCode == REQUEST_GET_TEMA_INFO && resultCode == RESULT_OK) {
            // The opponent arrives as a serialized TeamInfoModel under the "data" extra.
            TeamInfoModel model = (TeamInfoModel) data.getExtras().getSerializable("data");
            mAwayId = model.getTeamId();
            mTeamName.setText(model.getTeamName());
        } else if (requestCode == FieldSearchActivity.ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
            //设置地址信息
            mLocationId = data.getExtras().getString("id");
            mMatchLocation.setText(data.getExtras().getString("name"));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void dealMatch() {
        // Nothing is sent unless the current monitor's validator passes; the URL then depends on
        // create or edit mode.
        if (mTypeMonitor.validator()) {
            if(mMatchRecord != null){
                commitRequest(ServerUri.URL_EDIT_MATCH);
            }else {
                commitRequest(ServerUri.URL_CREATE_MATCH);
            }
        }
    }

    private void commitRequest(String serverUri) {
        // Any earlier submit job is cancelled and dropped first, so only the newest request stays
        // tracked.
        if (mJob != null) {
            mJob.cancel();
            mJob = null;
        }
        // Parameters come from the monitor and pass through ParamsTools.dealParamsTools. The reply
        // is parsed into MatchCommonInfo and delivered to downloadEnd or onNetError on this
        // activity.
        mJob = new DownloadJob(this, serverUri, new MatchCommonInfo(), ParamsTools.dealParamsTools(mTypeMonitor.getParams()));
        mJob.setDownloadJobListener(this);
        mJob.start();
    }

    /**
     * 可见性设置
     *
     * @param isShow
     * @param views
     */
    protected void setItemLayoutVisiable(boolean isShow, View... views) {
        // A null or empty views array changes nothing; hidden rows use GONE, so they take no
        // space.
        if (views != null && views.length > 0) {
            int value = isShow ? View.VISIBLE : View.GONE;
            for (View v : views) {
                v.setVisibility(value);
            }
        }
    }

    /**
     * 根据类型选择现实的项目
     */
    protected void updateCurrentShow() {
        ShowItemType[] showItems = null;
        if (mTypeMonitor != null) {
            showItems = mTypeMonitor.getShowItems();
        }
        // With no monitor, or one that lists no rows, six default rows are shown; the manual
        // location row is not among them.
        if (showItems == null || showItems.length <= 0) {
            showItems = new ShowItemType[]{ShowItemType.ITEM_TYPE_LAYOUT, ShowItemType.ITEM_TYPE_MATCH_TEAM, ShowItemType.ITEM_TYPE_TIME, ShowItemType.ITEM_TYPE_MATCH_LOCATION, ShowItemType.ITEM_TYPE_COMPETITION, ShowItemType.ITEM_TYPE_COMMENT};
        }
        // Every row is hidden first, so rows from a previously selected type do not stay visible.
        setItemLayoutVisiable(false, mTypeLayout);
        setItemLayoutVisiable(false, mMatchTeamLayout);
        setItemLayoutVisiable(false, mTimeLayout);
        setItemLayoutVisiable(false, mMatchLocationLayout);
        setItemLayoutVisiable(false, mMatchLocationInputLayout);
        setItemLayoutVisiable(false, mCompetitionLayout);
        setItemLayoutVisiable(false, mCommentLayout);
        // Shows only the rows the monitor listed, on top of the all-hidden state.
        for (ShowItemType showItem : showItems) {
            switch (showItem) {
                case ITEM_TYPE_LAYOUT:
                    setItemLayoutVisiable(true, mTypeLayout);
                    break;
                case ITEM_TYPE_MATCH_TEAM:
                    setItemLayoutVisiable(true, mMatchTeamLayout);
                    break;
                case ITEM_TYPE_TIME:
                    setItemLayoutVisiable(true, mTimeLayout);
                    break;
                case ITEM_TYPE_MATCH_LOCATION:
                    setItemLayoutVisiable(true, mMatchLocationLayout);
                    break;
                case ITEM_TYPE_MATCH_LOCATION_INPUT:
                    setItemLayoutVisiable(true, mMatchLocationInputLayout);
                    break;
                case ITEM_TYPE_COMPETITION:
                    setItemLayoutVisiable(true, mCompetitionLayout);
                    break;
                case ITEM_TYPE_COMMENT:
                    setItemLayoutVisiable(true, mCommentLayout);
                    break;
            }
        }
    }

    /**
     * Swapping the monitor refreshes row visibility at once.
     */
    public void setTypeMonitor(TypeMonitor typeMonitor) {
        mTypeMonitor = typeMonitor;
        updateCurrentShow();
    }

    public int getExcriseType() {
        // Returns the type constant, not the picker position.
        return mMatchType;
    }

    public String getAwayName() {
        // Read live from the label, so it reflects the record's name or the last team picked.
        return mTeamName.getText().toString();
    }

    public String getAwayId() {
        return mAwayId;
    }

    public String getTime() {
        // Carries the seconds-precision string and is null for a new match until a time is chosen.
        return mMatchTimeStr;
    }

    public String getMatchLocation() {
        // Text of the map-picked place, as opposed to getMatchLocationByInput, which returns the
        // typed text.
        return mMatchLocation.getText().toString();
    }

    public String getMatchLocationByInput() {
        return mMatchLocationInput.getText().toString();
    }

    public String getMatchLocationId() {
        return mLocationId;
    }

    public int getMathchComptition() {
        // Returns -1 when no rule has been chosen in create mode.
        return mComptitionId;
    }

    public String getMatchComment() {
        return mMatchComment.getText().toString();
    }

    public String getCurrentTeamId() {
        return mTeamId;
    }

    public String getMatchId() {
        // Returns an empty string in create mode, where no record exists.
        return mMatchRecord == null ?"":mMatchRecord.getMatchId();
    }
}
