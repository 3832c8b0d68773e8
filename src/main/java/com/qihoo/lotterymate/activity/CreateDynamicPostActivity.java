/*
 * Screen for posting to a team's dynamic feed, built on AbsCreatePostActivity. It supplies the
 * layout, the picture-upload and post URLs under ServerGroup.GROUP_SERVER_PATH, and request
 * parameters keyed by the team id gid. A SlipButton toggle, checked by default, is passed into the
 * post parameters.
 */
package com.qihoo.lotterymate.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.api.ServerUri;
import com.qihoo.lotterymate.group.ServerGroup;
import com.qihoo.lotterymate.group.activity.AbsCreatePostActivity;
import com.qihoo.lotterymate.group.model.PostModel;
import com.qihoo.lotterymate.view.widget.SlipButton;

import java.util.HashMap;

public class CreateDynamicPostActivity extends AbsCreatePostActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_creat_dynamic_post;
    }

    @Override
    public HashMap<String, String> getPostPicParams() {
        // Picture uploads carry only teamId.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("teamId", gid);
        return params;
    }

    @Override
    protected String getPostPhotosUrl() {
        return ServerUri.combinUri(ServerGroup.GROUP_SERVER_PATH, "/Team/uploadPicture");
    }

    @Override
    protected String getPostTopicUrl() {
        return ServerUri.combinUri(ServerGroup.GROUP_SERVER_PATH, "/Team/addPosts");
    }

    @Override
    protected HashMap<String, String> getPostTopicParams(PostModel postModel) {
        // Builds the post parameters from gid, getEmojText(), getPhotoIds() and the toggle state;
        // the second argument is null here.
        return postModel.formatDynamicRequestParams(gid, null, getEmojText(), getPhotoIds(), mSlipButton.isChecked());
    }

    private SlipButton mSlipButton;

    public static void launch(Context context, String gid) {
        Intent intent = createIntent(context, CreateDynamicPostActivity.class);
        intent.putExtra("gid", gid);
        context.startActivity(intent);
    }

    /**
     * Both result launchers use request code 102, so callers must match that value in
     * onActivityResult.
     */
    public static void launch4Result(Activity context, String gid) {
        Intent intent = createIntent(context, CreateDynamicPostActivity.class);
        intent.putExtra("gid", gid);
        context.startActivityForResult(intent, 102);
    }
    
    public static void launch4Result(Fragment fragment, String gid){
        Intent intent = createIntent(fragment.getActivity(), CreateDynamicPostActivity.class);
        intent.putExtra("gid", gid);
        fragment.startActivityForResult(intent, 102);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSlipButton = (SlipButton) findViewById(R.id.slip_button);
        // The toggle starts checked, and its state is read only when getPostTopicParams builds the
        // post parameters.
        mSlipButton.setChecked(true);
    }
}
