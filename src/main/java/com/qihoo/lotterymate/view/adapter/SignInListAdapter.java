/*
 * Lists members who signed in for a match, each with avatar, name, number and position, and opens
 * a member's user page on tap. For a team leader, set through setRole, updateItems appends one
 * placeholder item whose data type is 1. Any view type other than 0 inflates the blank footer
 * layout, and those rows get no binding.
 */
package com.qihoo.lotterymate.view.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.UserMainActivity;
import com.qihoo.lotterymate.model.SigninMember;
import com.qihoo.lotterymate.utils.RolePermissionManager;

import java.util.Collection;

public class SignInListAdapter extends BaseRecyclerAdapter<SigninMember> {

    private Context mContext;
    /**
     * Defaults to 0 until setRole is called, and it must be set before updateItems for the leader
     * check to see it.
     */
    private int mRole;

    public SignInListAdapter(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected int getItemLayoutRes(int viewType) {
        return viewType == 0 ? R.layout.adapterview_match_member : R.layout.blank_footer;
    }

    @Override
    public void convert(BaseRecyclerViewHolder holder, final SigninMember item, final int position) {
        if (getItemViewType(position) == 0) {
            // The last position gets the closing background and every earlier row gets the plain
            // one.
            if (position >= getItemCount() - 1) {
                holder.getItemView().setBackgroundResource(R.drawable.bg_match_list_child_end);
            } else {
                holder.getItemView().setBackgroundResource(R.drawable.bg_match_list_child);
            }
            SimpleDraweeView avatar = (SimpleDraweeView) holder.getView(R.id.img_avatar);
            if (!TextUtils.isEmpty(item.getImageUrl())) {
                avatar.setImageURI(Uri.parse(item.getImageUrl()));
            } else {
                avatar.setImageURI((Uri) null);
            }

            // The team nickname is used when present; otherwise the account user name is shown.
            holder.setText(R.id.tv_name, TextUtils.isEmpty(item.getNickInTeam()) ? item.getUserName() : item.getNickInTeam());
            holder.setText(R.id.tv_number, getStrWithEmpty(item.getAssignedNumber()));
            holder.setText(R.id.tv_part, item.getAssignedPosition());

            holder.getItemView().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    UserMainActivity.launch(mContext, item.getQid());
                }
            });
        }
    }

    @Override
    public void updateItems(Collection<SigninMember> datas) {
        if (RolePermissionManager.isTeamLeader(mRole)) {
            // The passed collection itself gains the placeholder, so it must support add, and
            // callers will see the extra item in it.
            datas.add(new EmptyItemModel());
        }
        super.updateItems(datas);
    }

    public void setRole(int role) {
        mRole = role;
    }

    private String getStrWithEmpty(String str) {
        // A null or empty number gives the fixed none text; otherwise the number is suffixed, so
        // "7" becomes "7号".
        return TextUtils.isEmpty(str) ? "无" : str + "号";
    }

    class EmptyItemModel extends SigninMember {
        @Override
        public int getDataType() {
            return 1;
        }

    }

}
