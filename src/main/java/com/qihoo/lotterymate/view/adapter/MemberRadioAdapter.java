/*
 * Holds sign-in members for a single-choice list on top of BaseMemberRadioAdapter. New members are
 * appended to the inherited list, and setCheckedMemberId moves the checked mark by rewriting each
 * member's flag.
 */
package com.qihoo.lotterymate.view.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.lotterymate.model.SigninMember;

import java.util.List;

public class MemberRadioAdapter extends BaseMemberRadioAdapter {

    public MemberRadioAdapter(Context context) {
        super(context);
    }

    @Override
    public void initViews(int position, BaseMemberRadioAdapter.ViewHolder holder) {

    }

    @Override
    public void updateList(List<SigninMember> objects) {
        // Appends to the inherited list rather than replacing it; null or empty input leaves the
        // list as is but still refreshes.
        if (objects != null && objects.size() > 0) {
            list.addAll(objects);
        }
        notifyDataSetChanged();
    }

    public void setCheckedMemberId(String qid) {
        // Empty or null qid changes nothing and skips the refresh; otherwise only members whose
        // qid equals it end up checked, so no match clears every mark.
        if (!TextUtils.isEmpty(qid)) {
            for (SigninMember member : list) {
                if (member.getQid().equals(qid)) {
                    member.setChecked(true);
                } else {
                    member.setChecked(false);
                }
            }
            notifyDataSetChanged();
        }
    }
}
