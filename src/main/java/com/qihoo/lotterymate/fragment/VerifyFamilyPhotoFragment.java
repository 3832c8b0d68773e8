/*
 * Specialises the image verification screen for a team family photo: the photo gets no watermark,
 * a reduced copy is uploaded, and the returned URL is posted together with the team id from the
 * arguments. updateNativePic uploads once a token is available. The base downloadEnded then takes
 * the returned URL and calls saveVerifyInfo, which here posts the team id and URL. When that
 * post's ManageCommenModel arrives, the dialog is closed and the picked file deleted. On code zero
 * the activity finishes with the URL returned under FAMILY_PHOTO.
 */
package com.qihoo.lotterymate.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.qihoo.lotterymate.api.DownLoadJobFactory;
import com.qihoo.lotterymate.model.ManageCommenModel;
import com.qihoo.lotterymate.net.ParamsTools;
import com.qihoo.lotterymate.net.ServerUri;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.ImageUtil;
import com.qihoo.lotterymate.utils.TokenGetter;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

import java.io.File;
import java.util.HashMap;

public class VerifyFamilyPhotoFragment extends VerifyImagFragment {

    /**
     * Extra key under which the uploaded URL is returned to the calling activity.
     */
    public static final String FAMILY_PHOTO = "family_photo";
    private String teamId;
    private String mPickedFilePath;

    /**
     * Adds "team_id" to the base bundle; initData reads it back under the same key.
     */
    public static Bundle generateBundle(InputHitText inputHitText, String key, String currentValue, String teamId) {
        Bundle b = BaseVerifyInputFragment.generateBundle(inputHitText, key, currentValue);
        b.putString("team_id", teamId);
        return b;
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            teamId = bundle.getString("team_id");
        }
        super.initData();
    }

    @Override
    protected Bitmap markBitmap(Bitmap bm) {
        // Returns the bitmap unchanged, replacing the base markBitmap so family photos carry no
        // watermark.
        return bm;
    }

    @Override
    protected void saveVerifyInfo(String value) {
        super.saveVerifyInfo(value);
        mSaveValue = value;
        // An earlier commit is cancelled and dropped so only the latest value is posted.
        if (mCommitVerifyInfoJob != null) {
            mCommitVerifyInfoJob.cancel();
            mCommitVerifyInfoJob = null;
        }
        mCommitVerifyInfoJob = DownLoadJobFactory.creatDownLoadJob(getActivity(),ServerUri.URL_UP_FAMILY_PHOTO,
                new ManageCommenModel(), ParamsTools.getUpFamilyPhotoParams(teamId,mSaveValue));
        mCommitVerifyInfoJob.setDownloadJobListener(this);
        mCommitVerifyInfoJob.start();
    }

    @Override
    protected void updateNativePic() {
        if (mUpdatePicJob != null) {
            mUpdatePicJob.cancel();
            mUpdatePicJob = null;
        }
        // The path is remembered here because the base downloadEnded clears mNativeFilePath once
        // the URL arrives, and the file still has to be deleted afterwards.
        mPickedFilePath = mNativeFilePath;
        // A reduced copy of the file is uploaded, not the picked file itself.
        File f = ImageUtil.getReducePictureFile(mNativeFilePath);
        DownloadJob.FileInfo info = new DownloadJob.FileInfo("photo", f);
        showDialog();
        // The upload starts only when onTokenAble delivers a token; onTokenLess closes the dialog
        // so the spinner does not stay up.
        new TokenGetter(null) {
            @Override
            public void onTokenAble(String token) {
                HashMap<String, String> params = new HashMap<>();
                params.put("token", token);
                mUpdatePicJob = DownLoadJobFactory.creatDownLoadJob(null, ServerUri.URL_UPLOAD_PHOTO,
                        new UrlListModel(), info, ParamsTools.dealParamsTools(params));
                mUpdatePicJob.setDownloadJobListener(VerifyFamilyPhotoFragment.this);
                mUpdatePicJob.start();
            }

            @Override
            public void onTokenLess() {
                super.onTokenLess();
                dismissDialog();
            }
        };
    }

    @Override
    public void downloadEnded(final IModel info) {
        super.downloadEnded(info);
        if (info instanceof ManageCommenModel) {
            dismissDialog();
            // The picked file is deleted whether or not the server accepted the photo.
            ImageUtil.deleteTempFile(mPickedFilePath);
            if (((ManageCommenModel) info).getCode() == 0) {
                AppToastUtil.showToast("上传成功");
                Intent intent = new Intent();
                // mCurrentValue holds the uploaded URL that the base downloadEnded stored before
                // calling saveVerifyInfo.
                intent.putExtra(FAMILY_PHOTO, mCurrentValue);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            } else {
                AppToastUtil.showToast(((ManageCommenModel) info).getMessage());
            }
        }
    }
}
