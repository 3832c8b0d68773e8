/*
 * Single-choice member list for a ListView: each row shows a SigninMember's avatar, text and radio
 * button, and a tap makes that member the only checked one. The checked state is held on the
 * SigninMember objects in list. Subclasses fill list through updateList and may adjust each row in
 * initViews, which getView calls after the default binding. Each choice is reported to the hosting
 * context when it implements OnMemberRadioCheckedListener.
 */
package com.qihoo.lotterymate.view.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.model.SigninMember;

import java.util.ArrayList;
import java.util.List;

/**
 * 成员单选列表：点中一名成员即选中，其余取消
 */
public abstract class BaseMemberRadioAdapter extends BaseAdapter {

    /**
     * ischecked is false when the tap unchecked the member that was already chosen.
     */
    public interface OnMemberRadioCheckedListener {
        void onMemberRadioChecked(boolean ischecked, SigninMember signinMember);
    }

    protected Context context;
    protected List<SigninMember> list = new ArrayList<SigninMember>();

    public BaseMemberRadioAdapter(Context context) {
        this.context = context;
    }

    /**
     * Called at the end of getView, so changes made here override the default avatar, name and
     * radio binding.
     */
    public abstract void initViews(int position, ViewHolder holder);

    public abstract void updateList(List<SigninMember> objects);

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public SigninMember getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SigninMember item = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapterview_member_radio, parent, false);
            holder = new ViewHolder();
            holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.img_avatar);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.radio = (RadioButton) convertView.findViewById(R.id.radio);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (!TextUtils.isEmpty(item.getImageUrl())) {
            holder.avatar.setImageURI(Uri.parse(item.getImageUrl()));
        } else {
            // Cleared so a recycled row does not keep another member's avatar.
            holder.avatar.setImageURI((Uri) null);
        }
        holder.tvName.setText(item.getText());
        holder.radio.setChecked(item.isChecked());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is read before all flags are cleared. Tapping another member moves
                // the check to it, and tapping the checked one leaves none checked: with B
                // checked, tapping A gives only A, and tapping A again gives none.
                boolean checked = !item.isChecked();
                for (SigninMember member : list) {
                    member.setChecked(false);
                }
                item.setChecked(checked);
                notifyDataSetChanged();
                if (context instanceof OnMemberRadioCheckedListener) {
                    ((OnMemberRadioCheckedListener) context).onMemberRadioChecked(checked, item);
                }
            }
        });
        initViews(position, holder);
        return convertView;
    }

    public static class ViewHolder {
        public SimpleDraweeView avatar;
        public TextView tvName;
        public RadioButton radio;
    }
}
