/*
 * Shows one group's post list under a header with the group's name, member and post counts, icon
 * and background image. It reuses the hot-list paging but reads the group id from the "gid"
 * argument and fetches from the general posts endpoint. The header comes from a separate
 * group-info request whose GroupItemModel response goes through the parent's downloadEnded to
 * updateViewHeader. The header replaces the parent's channel grid.
 */
package com.qihoo.lotterymate.group.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.api.DownLoadJobFactory;
import com.qihoo.lotterymate.api.ServerUri;
import com.qihoo.lotterymate.group.ServerGroup;
import com.qihoo.lotterymate.group.model.GroupItemModel;
import com.qihoo.lotterymate.group.model.PostsListRequestBody;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;

public class PostsListFragmentWithHeaderView extends PostsHotListFragment {

    protected View headerView;

    protected GroupItemModel groupItemModel;
    protected TextView tvGroupName;
    protected TextView tvPeopleNum;
    protected TextView tvPostNum;
    protected SimpleDraweeView imgIcon;
    protected SimpleDraweeView imgTopBg;

    /**
     * Pending group-info request; a running one is cancelled before a new one starts.
     */
    private DownloadJob job4GroupInfo;

    public PostsListFragmentWithHeaderView() {
        url = "/Comment/getPostsList";
    }


    /**
     * Only orders 1 and 2 pass through unchanged; any other value falls back to 1, so
     * setPostType(5) sends order 1. Each change reloads from page 1.
     */
    @Override
    public void setPostType(int type) {
        switch (type) {
            case 1:
            case 2:
                requestBody.setOrder(type);
                break;
            default:
                requestBody.setOrder(1);
                break;
        }
        loadFirstPage();
    }

    @Override
    protected boolean isRecordRefresh() {
        return true;
    }

    @Override
    protected void initHeaderView() {
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.view_header_post_list, null);
        tvGroupName = (TextView) headerView.findViewById(R.id.tv_group_name);
        tvPeopleNum = (TextView) headerView.findViewById(R.id.tv_people);
        tvPostNum = (TextView) headerView.findViewById(R.id.tv_posts);
        imgIcon = (SimpleDraweeView) headerView.findViewById(R.id.img_icon);
        imgTopBg = (SimpleDraweeView) headerView.findViewById(R.id.img_top_bg);
        listView.addHeaderView(headerView, null, false);
    }

    @Override
    protected void job4LoadingGroupInfo() {
        // Only a running request is cancelled, so at most one group-info request is active.
        if (job4GroupInfo != null && job4GroupInfo.isRunning()) {
            job4GroupInfo.cancel();
            job4GroupInfo = null;
        }
        job4GroupInfo = DownLoadJobFactory.creatDownLoadJob(
                getActivity(), ServerUri.combinUri(ServerGroup.GROUP_SERVER_PATH, "/Comment/getGroupsList"),
                new GroupItemModel(), GroupItemModel.formatRequestParms(gid));
        job4GroupInfo.setDownloadJobListener(this);
        job4GroupInfo.start();
    }


    /**
     * The gid and the default order 2 are set only when arguments are present.
     */
    @Override
    protected void setRequestData() {
        if (requestBody == null)
            requestBody = new PostsListRequestBody();
        Bundle bundle = getArguments();
        if (bundle != null) {
            gid = bundle.getString("gid");
            requestBody.setOrder(2);
            requestBody.setGid(gid);
        }
    }


    @Override
    protected void updateViewHeader(IModel model) {
        groupItemModel = (GroupItemModel) model;
        if (groupItemModel != null) {
            initHeaderView(groupItemModel);
        }
    }

    /**
     * The shared buffer is cleared before each label. For example, a people count of 12 produces
     * "人数12", and the buffer is cleared again before the post-count label.
     */
    private void initHeaderView(GroupItemModel model) {
        tvGroupName.setText(model.getTitle());
        sb.delete(0, sb.length());
        sb.append("人数").append(model.getPeopleNo());
        tvPeopleNum.setText(sb.toString());
        sb.delete(0, sb.length());
        sb.append("贴子").append(model.getPostsNo());
        tvPostNum.setText(sb.toString());
        imgTopBg.setImageURI(Uri.parse(model.getImgBgUrl()));
        imgIcon.setImageURI(Uri.parse(model.getImgUrl()));
    }
}
