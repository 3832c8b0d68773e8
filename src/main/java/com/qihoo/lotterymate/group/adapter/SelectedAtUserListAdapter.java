/*
 * Feeds an expandable list of users who can be picked with a checkbox, grouped under keys such as
 * the latest and all groups. Group keys and user lists live in two parallel lists that must stay
 * index-aligned: getGroupView reads groups, while getChildrenCount and the child rows read
 * userItemList. Each row's checkbox state is stored on the AttentionUserItem itself, and
 * getSelectedCount sums those flags. Row taps go through ChildViewHolder, which toggles the item
 * and then tells the OnUserSelectedListener. No setter here calls notifyDataSetChanged, so callers
 * refresh the list.
 */
package com.qihoo.lotterymate.group.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.group.model.AttentionUserItem;

import java.util.ArrayList;

public class SelectedAtUserListAdapter extends BaseExpandableListAdapter {

    /**
     * These keys are shown unchanged as the header text by getGroupView.
     */
    public static final String GROUP_LATEST = "latest";
    public static final String GROUP_ALL = "all";
    private ArrayList<String> groups = new ArrayList<>();
    /**
     * userItemList.get(i) holds the users under groups.get(i).
     */
    private ArrayList<ArrayList<AttentionUserItem>> userItemList = new ArrayList<>();
    private Context context;
    private OnUserSelectedListener selectedListener;

    public SelectedAtUserListAdapter(Context context) {
        this.context = context;
    }


    public void setOnUserSelectedListener(OnUserSelectedListener listener) {
        this.selectedListener = listener;
    }


    /**
     * The key is appended, but the list is inserted at index 0. The two lists therefore line up
     * only when this runs before any other group has been added.
     */
    public void setLatestAttentionUserList(ArrayList<AttentionUserItem> userList) {
        groups.add(GROUP_LATEST);
        userItemList.add(0, userList);
    }

    public void setAllAttentionUserList(ArrayList<AttentionUserItem> userList) {
        groups.add(GROUP_ALL);
        // Appended at the end, so when this group is added last, addMoreUserItemList extends its
        // list.
        userItemList.add(userList);
    }


    /**
     * If either argument is null, nothing is added. Otherwise both are appended, so the caller
     * must pass lists of equal length to keep them aligned.
     */
    public void setUserItemList(ArrayList<String> groups, ArrayList<ArrayList<AttentionUserItem>> userItemList) {

        if (null == groups || null == userItemList) {
            return;
        }

        this.groups.addAll(groups);
        this.userItemList.addAll(userItemList);
    }


    /**
     * Pages are added in place to the last group's list, which is the same list object the caller
     * passed in. At least one group must already exist, because index size() - 1 is read.
     */
    public void addMoreUserItemList(ArrayList<AttentionUserItem> userList) {

        if (null == this.userItemList || null == userList || groups == null) {
            return;
        }

        userItemList.get(userItemList.size() - 1).addAll(userList);

    }

    public void clear() {
        groups.clear();
        userItemList.clear();
    }

    public String getSelectedUser() {

        String selectedUsers = "";


        return selectedUsers;
    }


    /**
     * Sums row counts across groups, so a user listed under two groups counts twice.
     */
    public int getAllUserCount() {
        int count = 0;
        for (ArrayList<AttentionUserItem> child : userItemList) {
            count += child.size();
        }
        return count;
    }

    /**
     * Counts items whose attention flag is set, which is the same flag the checkbox writes in
     * onClick.
     */
    public int getSelectedCount() {
        int count = 0;
        for (ArrayList<AttentionUserItem> child : userItemList) {
            for (AttentionUserItem item : child) {
                if (item.isAttention()) {
                    count++;
                }
            }
        }

        return count;
    }


    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return userItemList.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Packed positions give every group and child a distinct id. hasStableIds is false, so the
        // list does not rely on these ids across data changes.
        return ExpandableListView.getPackedPositionForGroup(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return ExpandableListView.getPackedPositionForChild(groupPosition, childPosition);
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A new TextView is made on every call and convertView is ignored.
        TextView tv = new TextView(context);
        tv.setText(groups.get(groupPosition));
        return tv;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;

        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(R.layout.item_at_user_item, parent, false);

            holder = new ChildViewHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        holder.updateData(groupPosition, childPosition);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable through the list itself. Taps are handled instead by the row
        // container's own click listener in ChildViewHolder.
        return false;
    }


    /**
     * Keeps one row's views plus the group and child positions it was last bound to. onClick uses
     * these stored positions, so updateData must refresh them each time a recycled row is rebound.
     */
    private class ChildViewHolder implements View.OnClickListener {


        private int groupPosition;
        private int childPosition;
        private View rootView;
        private SimpleDraweeView imgHeadImage;
        private TextView tvUserName;
        private CheckBox cbxSelector;
        private LinearLayout linearContainer;

        public ChildViewHolder(View rootView) {
            this.rootView = rootView;
            init();
        }

        private void init() {

            if (rootView != null) {
                imgHeadImage = (SimpleDraweeView) rootView.findViewById(R.id.img_user_headimage);
                tvUserName = (TextView) rootView.findViewById(R.id.tv_userName);
                cbxSelector = (CheckBox) rootView.findViewById(R.id.cbx_check_flag);
                linearContainer = (LinearLayout) rootView.findViewById(R.id.linear_at_user_parent);
                // The whole container takes the tap, so touching the row anywhere toggles the
                // checkbox.
                linearContainer.setOnClickListener(this);

            }

        }

        public void updateData(int groupPosition, int childPosition) {

            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
            AttentionUserItem item = userItemList.get(groupPosition).get(childPosition);
            imgHeadImage.setImageURI(Uri.parse(item.getHeadIamgeUrl()));
            // An empty name is shown as "--".
            tvUserName.setText(TextUtils.isEmpty(item.getUserName()) ? "--" : item.getUserName());
            cbxSelector.setChecked(item.isAttention()); //true: 选中
        }


        @Override
        public void onClick(View v) {

            // The checkbox toggles first and its state is then copied to the item, so the model
            // follows what is visible. The listener runs last and sees the updated selection
            // count.
            cbxSelector.toggle();
            AttentionUserItem item = userItemList.get(groupPosition).get(childPosition);
            item.setAttention(cbxSelector.isChecked());

            if (null != selectedListener) {

                selectedListener.onUserSelected();
            }
        }
    }


    public interface OnUserSelectedListener {
        void onUserSelected();
    }

}
