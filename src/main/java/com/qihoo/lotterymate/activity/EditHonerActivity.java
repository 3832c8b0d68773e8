/*
 * Adds, edits or deletes a team honor record, made of a description and a month in "yyyy-MM" form.
 * A team id must arrive in the intent; a serialized Honor in the intent switches the screen to
 * edit mode and shows a delete action. Submitting needs both the description and the month. A
 * record without an honor id is created, and one with an id is modified. Every server request goes
 * through mJob, which is cancelled before a new one starts; a success code shows a toast, returns
 * RESULT_OK and closes the screen.
 */
package com.qihoo.lotterymate.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.api.DownLoadJobFactory;
import com.qihoo.lotterymate.dialog.CustomDialog;
import com.qihoo.lotterymate.model.Honor;
import com.qihoo.lotterymate.model.HonorCreateModel;
import com.qihoo.lotterymate.model.HonorDeleteModel;
import com.qihoo.lotterymate.model.HonorModifyModel;
import com.qihoo.lotterymate.model.ManageCommenModel;
import com.qihoo.lotterymate.net.ParamsTools;
import com.qihoo.lotterymate.net.ServerUri;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.DateUtils;
import com.qihoo.lotterymate.view.widget.DateTimePickerDialog;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

import java.util.Date;

public class EditHonerActivity extends BaseActivity {

    //teamId,honor
    private static final String KEY_TEAM_ID = "teamId";
    /**
     * Intent key for the serialized Honor; its presence marks edit mode.
     */
    private static final String KEY_HONOR = "honor";

    /**
     * At most one request is kept; resetJob cancels it before each new request.
     */
    private DownloadJob mJob;
    private String teamId;
    private Honor honor;
    private TextView tvDate;
    private EditText editDescription;
    private Button btnSubmit;
    /**
     * Created lazily on the first date click and reused after that.
     */
    private DateTimePickerDialog mTimePickerDialog = null;

    /**
     * Request code used when launch is called from an Activity, so the caller can refresh on
     * RESULT_OK.
     */
    public static final int ACTIVITY_REQUEST_CODE = 10114;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_honor);
        initData();
        initUi();
    }

    private void initUi() {
        tvDate = (TextView) findViewById(R.id.tv_honor_time);
        tvDate.setOnClickListener(this);
        editDescription = (EditText) findViewById(R.id.edit_honor_description);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);

        // Only a passed-in honor has values to pre-fill; a new Honor leaves both fields empty.
        if(!TextUtils.isEmpty(honor.getHonorTime())){
            tvDate.setText(DateUtils.formatDateOnlyString(honor.getHonorTime(), "yyyy-MM"));
        }
        if(!TextUtils.isEmpty(honor.getHonorTitle())){
            editDescription.setText(honor.getHonorTitle());
        }
    }

    private void initData() {
        teamId = getIntent().getStringExtra(KEY_TEAM_ID);
        // Every request needs the team id, so the screen is closed when it is missing.
        if (TextUtils.isEmpty(teamId)) {
            finish();
        }

        // An honor extra means edit mode, whose header adds a delete action; otherwise a blank
        // Honor is filled in as the user goes.
        if (getIntent().hasExtra(KEY_HONOR)) {
            honor = (Honor) getIntent().getSerializableExtra(KEY_HONOR);
            initCustomeHeader(R.drawable.navigation_back, getString(R.string.set_honor_record), getString(R.string.delete));
        } else {
            initCustomeHeader(R.drawable.navigation_back, getString(R.string.add_honor_record), null);
            honor = new Honor();
        }

    }



    public static void launch(Context context, String teamId, Honor honor) {
        Intent intent = new Intent();
        intent.setClass(context, EditHonerActivity.class);
        if (honor != null) {
            intent.putExtra(KEY_HONOR, honor);
        }
        intent.putExtra(KEY_TEAM_ID, teamId);

        // A non-Activity context cannot receive a result, and starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, ACTIVITY_REQUEST_CODE);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

    }

    @Override
    public void downloadEnd(IModel response) {
        // Only ManageCommenModel responses are handled. Code 0 picks the success toast by response
        // type and then closes with RESULT_OK. Any other code shows the server message and keeps
        // the screen open.
        if (response instanceof ManageCommenModel) {
            if (((ManageCommenModel) response).getCode() == 0) {
                if (response instanceof HonorCreateModel) {
                    AppToastUtil.showToast("新建成功");
                } else if (response instanceof HonorDeleteModel) {
                    AppToastUtil.showToast("删除成功");
                } else if (response instanceof HonorModifyModel) {
                    AppToastUtil.showToast("修改成功");
                }
                setResult(RESULT_OK);
                finish();
            } else {
                AppToastUtil.showToast(((ManageCommenModel) response).getMessage());
            }
        }
    }




    @Override
    public void onNetError() {
        AppToastUtil.showRequestErrorToast();
    }

    @Override
    public void onIntercept() {
        super.onIntercept();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.header_left_menu) {//返回
            finish();

        } else if (v.getId() == R.id.btn_submit) {
            submitClick();
        } else if (v.getId() == R.id.header_right_menu) {
            // Delete runs only after the user confirms in the dialog; "否" just closes the dialog.
            CustomDialog.showCustomDialog(EditHonerActivity.this, "提示", "是否删除该荣誉记录？", "是", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    job4DeleteHoner();

                }
            }, "否", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else if (v.getId() == R.id.tv_honor_time) {
            showTimeChooseDialog();
        }

    }

    private void submitClick() {

        // The month comes only from the passed honor or from the picker, so a new record needs a
        // picked date before it can be saved.
        if (TextUtils.isEmpty(editDescription.getText().toString()) || TextUtils.isEmpty(honor.getHonorTime())) {
            AppToastUtil.showToast("描述或时间不能为空");
        } else {
            // A missing honor id means the record was never saved on the server. The description
            // is copied into honor before either request, because the request parameters are built
            // from honor.
            if (TextUtils.isEmpty(honor.getHonorId())) {
                honor.setHonorTitle(editDescription.getText().toString());
                job4CreateHoner();
            } else {
                honor.setHonorTitle(editDescription.getText().toString());
                job4ModifyHoner();
            }

        }
    }

    /**
     * Cancels any pending request so that two responses cannot both finish the screen.
     */
    private void resetJob() {
        if (mJob != null) {
            mJob.cancel();
            mJob = null;
        }
    }

    /**
     * 请求删除荣誉
     */
    private void job4DeleteHoner() {
        resetJob();

        // Deleting needs only the team id and the honor id.
        mJob = DownLoadJobFactory.creatDownLoadJob(this, ServerUri.URL_DEL_HONOUR, new HonorDeleteModel(),
                ParamsTools.getDeleteHonorParams(teamId, honor.getHonorId()));
        mJob.setDownloadJobListener(this);
        mJob.start();
    }

    /**
     * 新建荣誉
     */
    private void job4CreateHoner() {
        resetJob();

        mJob = DownLoadJobFactory.creatDownLoadJob(this, ServerUri.URL_ADD_HONOUR, new HonorCreateModel(),
                ParamsTools.getHonorSetParams(teamId, honor));
        mJob.setDownloadJobListener(this);
        mJob.start();
    }

    /**
     * 修改荣誉
     */
    private void job4ModifyHoner() {
        resetJob();

        mJob = DownLoadJobFactory.creatDownLoadJob(this, ServerUri.URL_EDIT_HONOUR, new HonorModifyModel(),
                ParamsTools.getHonorSetParams(teamId, honor));
        mJob.setDownloadJobListener(this);
        mJob.start();
    }

    /**
     * 弹出时间选择对话框，并选择时间
     */
    private void showTimeChooseDialog() {

        // The listener is set again on each show and writes into the current honor.
        if (mTimePickerDialog == null) {
            mTimePickerDialog = new DateTimePickerDialog(this, 20, 2, false, false);
        }
        mTimePickerDialog
                .setOnDateTimeSelectListener(new DateTimePickerDialog.OnDateTimeSelectListener() {

                    @Override
                    public void onSelectDate(Date date) {
                        // Stored in the same "yyyy-MM" form that is shown and sent.
                        honor.setHonorTime(DateUtils.format(date, "yyyy-MM"));
                        tvDate.setText(honor.getHonorTime());
                    }
                });
        mTimePickerDialog.show();
    }
}
