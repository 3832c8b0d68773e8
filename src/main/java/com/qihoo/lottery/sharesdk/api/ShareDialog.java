/*
 * Shows a centred share dialog with two grids of share targets: one built from the fixed SDK app
 * table and one from installed apps that accept a send intent for the current content type. A
 * caller builds the dialog and then calls share with a model. share stores the model, fills both
 * item lists and shows the dialog, which will not show without a model. Each grid's adapter holds
 * the same list object that share fills, so the grids read the new items when they draw. Tapping a
 * cell closes the dialog, reports a click event named after the item and passes the item and model
 * to ShareUtils.share with that grid's channel flag.
 */
package com.qihoo.lottery.sharesdk.api;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.lottery.sharesdk.R;
import com.qihoo.lottery.sharesdk.model.ImageShareModel;
import com.qihoo.lottery.sharesdk.model.ShareModel;
import com.qihoo.lottery.sharesdk.model.TextShareModel;
import com.qihoo.lottery.sharesdk.widgets.NoScrollGridView;
import com.qihoo.qhStatAgent.QHStatAgentHelper;

import java.util.ArrayList;

/**
 * The dialog is its own click listener, but only the cancel button is registered with it.
 */
public class ShareDialog extends Dialog implements View.OnClickListener {

    /**
     * Grid, adapter and backing list for the SDK channels; the list starts empty and is filled in
     * share.
     */
    private NoScrollGridView sdkChannelGridView;
    private ShareListAdapter sdkGridAdapter;
    private ArrayList<ShareItem> shareItemListSdk = new ArrayList<ShareItem>();

    /**
     * Grid, adapter and backing list for installed system apps, filled the same way as the SDK
     * trio.
     */
    private NoScrollGridView sysChannelGridView;
    private ShareListAdapter sysGridAdapter;
    private ArrayList<ShareItem> shareItemListSys = new ArrayList<ShareItem>();

    private Button btnCancle;
    private TextView tvTitle;
    /**
     * Null until share is called; show does nothing while this is null.
     */
    private ShareModel shareModel;

    /**
     * setContentView must run before initView, because findViewById only searches the inflated
     * content.
     */
    public ShareDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_share);

        initView();

    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.shared_view_tv_title);

        sdkChannelGridView = (NoScrollGridView) findViewById(R.id.shared_view_grid_channel_sdk);
        sysChannelGridView = (NoScrollGridView) findViewById(R.id.shared_view_grid_channel_sys);

        btnCancle = (Button) findViewById(R.id.shared_view_btn_cancel);

        btnCancle.setOnClickListener(this);

        // The adapter is given the list reference while the list is still empty; share later
        // appends to that same object.
        sdkGridAdapter = new ShareListAdapter(getContext());
        sdkChannelGridView.setAdapter(sdkGridAdapter);
        sdkGridAdapter.setItemList(shareItemListSdk);
        sdkChannelGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Dismiss runs first, so the dialog closes whatever ShareUtils.share does next.
                dismiss();
                // The position indexes the backing list directly, since the adapter shows that
                // list in the same order.
                ShareItem item = shareItemListSdk.get(position);
                // The event name is a fixed prefix plus the display name, e.g. an item named "X"
                // reports "clk_sdkshare_X".
                QHStatAgentHelper.onEvent(getContext(), "clk_sdkshare_"+item.getName());
                ShareUtils.share(ShareSettings.SDK_SHARE, item,
                        shareModel);
            }
        });

        sysGridAdapter = new ShareListAdapter(getContext());
        sysChannelGridView.setAdapter(sysGridAdapter);
        sysGridAdapter.setItemList(shareItemListSys);
        sysChannelGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Same sequence as the SDK grid, but with the system channel flag and its own
                // event prefix.
                dismiss();
                ShareItem item = shareItemListSys.get(position);
                QHStatAgentHelper.onEvent(getContext(), "clk_sysshare_"+item.getName());
                ShareUtils.share(ShareSettings.SYSTEM_SHARE, item,
                        shareModel);
            }
        });

        getWindow().setGravity(Gravity.CENTER);
    }

    private String getShareContentType() {
        String type = ShareSettings.SHARE_TYPE_TEXT;
        if (null == shareModel) {
            type = ShareSettings.SHARE_TYPE_TEXT;
        } else if (shareModel instanceof TextShareModel) {
            type = ShareSettings.SHARE_TYPE_TEXT;
        } else if (shareModel instanceof ImageShareModel) {
            type = ShareSettings.SHARE_TYPE_IMAGE;
        } else {
            type = ShareSettings.SHARE_TYPE_TEXT;
        }

        return type;
    }

    /**
     * Only the cancel button uses this listener, so any click that arrives here just closes the
     * dialog.
     */
    @Override
    public void onClick(View v) {
        dismiss();
    }

    /**
     * Showing is skipped until a model is set, so calling show before share has no effect.
     */
    @Override
    public void show() {
        if (null != shareModel) {
            super.show();
        }
    }

    /**
     * Overloads Dialog's title method: it writes into the layout's title TextView rather than the
     * window title, and it returns the dialog so calls can be chained.
     */
    public ShareDialog setTitle(String title) {
        if (null != tvTitle) {
            tvTitle.setText(title);
        }
        return this;
    }

    /**
     * The model is stored before the lists are filled because getShareContentType reads it. Items
     * are appended with addAll rather than replacing the lists. show then passes its null check
     * unless the model itself is null.
     */
    public void share(final ShareModel shareModel) {
        this.shareModel = shareModel;
        shareItemListSdk.addAll(ShareSettings.getSdkShareItems());
        shareItemListSys.addAll(ShareSettings.getSysShareItems(getShareContentType()));
        show();
    }

    /**
     * Plain holder for one grid cell: id is one of the ShareSettings APP_FLAG values, and sortID
     * comes from the share_apps table.
     */
    public static class ShareItem {
        int id;
        String name;
        Drawable logo;
        int sortID;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Drawable getLogo() {
            return logo;
        }

        public void setLogo(Drawable logo) {
            this.logo = logo;
        }

        public int getSortID() {
            return sortID;
        }

        public void setSortID(int sortID) {
            this.sortID = sortID;
        }
    }

    /**
     * Adds the package and activity class name of a resolved share activity; both stay null for
     * the manually added SMS item.
     */
    public static class SysShareItem extends ShareItem{
        String pkgName;
        String className;
        public String getPkgName() {
            return pkgName;
        }
        public void setPkgName(String pkgName) {
            this.pkgName = pkgName;
        }
        public String getClassName() {
            return className;
        }
        public void setClassName(String className) {
            this.className = className;
        }
    }

    /**
     * Cached in each cell view's tag so recycled views skip findViewById.
     */
    public static class ShareItemViewHolder {
        public ImageView imgLogo;
        public TextView tvName;
    }

    public static class ShareListAdapter extends BaseAdapter {

        public ArrayList<ShareItem> itemList = null;
        public Context context;

        public ShareListAdapter(Context context) {
            this.context = context;
        }

        /**
         * Keeps the caller's list reference rather than a copy, so later additions to that list
         * are shown.
         */
        public void setItemList(ArrayList<ShareItem> itemList) {
            this.itemList = itemList;
        }

        @Override
        public int getCount() {
            // Reports zero cells when no list has been set.
            return null == itemList ? 0 : itemList.size();
        }

        @Override
        public Object getItem(int position) {
            // Always returns null; the dialog's click handlers read items from their own lists by
            // position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A new cell is inflated only when there is no view to recycle. A recycled view reuses the
         * holder stored in its tag, and both paths then bind the item at this position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ShareItemViewHolder holder = null;

            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_shared_view, parent, false);

                holder = new ShareItemViewHolder();
                holder.imgLogo = (ImageView) convertView
                        .findViewById(R.id.share_item_img_icon);
                holder.tvName = (TextView) convertView
                        .findViewById(R.id.shared_item_tv_name);
                convertView.setTag(holder);
            } else {
                holder = (ShareItemViewHolder) convertView.getTag();
            }

            ShareItem item = itemList.get(position);

            // The logo is applied as the image view's background, not as its image content.
            holder.imgLogo.setBackgroundDrawable(item.getLogo());
            holder.tvName.setText(item.getName());

            return convertView;
        }
    }

}
