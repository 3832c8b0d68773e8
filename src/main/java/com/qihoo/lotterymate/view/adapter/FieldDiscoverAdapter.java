/*
 * Shows a list of sports fields with name, address, distance and phone, and routes taps to the
 * field detail page, a phone dialog or a route page. convert binds type-0 rows and attaches one
 * shared listener to the row frame, phone label and route label. That listener tells the three
 * apart by view id. The stored AppLocation, taken from shared preferences at construction or
 * replaced through setAppLocation, is what the route URL is built from.
 */
package com.qihoo.lotterymate.view.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.BrowserActivity;
import com.qihoo.lotterymate.api.LocationEventManager;
import com.qihoo.lotterymate.dialog.CustomDialog;
import com.qihoo.lotterymate.model.AppLocation;
import com.qihoo.lotterymate.model.Field;
import com.qihoo.lotterymate.sharedPref.AppSharedPrefrence;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.qhStatAgent.QHStatAgentHelper;

/**
 * Description: 球场发现适配器
 */
public class FieldDiscoverAdapter extends BaseRecyclerAdapter<Field> {

    private Context mContext;

    /**
     * Current user location passed to the route URL builder; update it with setAppLocation when
     * the location changes so later route taps use it.
     */
    private AppLocation mAppLocation;

    public FieldDiscoverAdapter(Context context) {
        super(context);

        mContext = context;
        mAppLocation = AppSharedPrefrence.getAppLocation();
    }

    public void setAppLocation(AppLocation appLocation) {
        this.mAppLocation = appLocation;
    }


    @Override
    protected int getItemLayoutRes(int viewType) {
        return R.layout.adapterview_field_discover;
    }


    @Override
    public void convert(BaseRecyclerViewHolder holder, final Field item, int position) {

        int itemType = getItemViewType(position);
        if (itemType == 0) {
            holder.setText(R.id.tv_name, item.getName());
            holder.setText(R.id.tv_address, item.getAddr());
            // A null or empty distance is shown as "" so a recycled row does not keep the previous
            // field's distance.
            holder.setText(R.id.tv_distance, (TextUtils.isEmpty(item.getDistanceStr()))
                    ? "" : item.getDistanceStr());

            TextView tvTel = (TextView) holder.getView(R.id.tv_tel);
            // A missing phone shows the no_tel text in gray, and the color is set in both branches
            // because rows are recycled. When a field lists several numbers, only the first one is
            // shown.
            if (TextUtils.isEmpty(item.getTel())) {
                tvTel.setText(mContext.getResources().getString(R.string.no_tel));
                tvTel.setTextColor(mContext.getResources().getColor(R.color.text_gray));
            }
            else {
                tvTel.setTextColor(mContext.getResources().getColor(R.color.text_black));
                tvTel.setText(getSingleTel(item.getTel()));
            }
            // One listener is shared by the three views; its onClick branches on the id of the
            // tapped view.
            View.OnClickListener listener = getOnClickListener(item);
            tvTel.setOnClickListener(listener);

            holder.getView(R.id.layout_frame).setOnClickListener(listener);
            holder.getView(R.id.tv_route).setOnClickListener(listener);
        }
    }

    private View.OnClickListener getOnClickListener(final Field item) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(v.getId() == R.id.layout_frame) { //点击球场区域，则跳转至球场详情页
                    BrowserActivity.launch(mContext,
                            LocationEventManager.getFieldDetailUrl(item.getId()),
                            item.getName());
                }
                else if(v.getId() == R.id.tv_tel) { //点拨打电话
                    // Only fields with a phone number trigger the statistics event and the dialog;
                    // a tap on the no_tel label does nothing.
                    if (!TextUtils.isEmpty(item.getTel())) {

                        // 统计
                        QHStatAgentHelper.onEvent(getContext(), "clk_" + getContext().getClass().getName() + "_tel");

                        showDialogTel(getSingleTel(item.getTel()));
                    }
                }
                else if(v.getId() == R.id.tv_route) { //点击了路线
                    // 打开路线H5页面
                    BrowserActivity.launch(mContext,
                            LocationEventManager.getFieldRouteUrl(mAppLocation, item),
                            item.getName());

                    // 统计
                    QHStatAgentHelper.onEvent(getContext(), "clk_" + getContext().getClass().getName() + "_route");
                }
            }
        };
    }


    /**
     * Keeps the part before the first ";", so "010-1;010-2" gives "010-1"; a string without ";" is
     * returned unchanged.
     */
    private String getSingleTel(String tel) {
        if (tel.indexOf(";")>-1) {
            return tel.split(";")[0];
        }
        else {
            return tel;
        }
    }

    private void showDialogTel(final String tel) {

        CustomDialog.showCustomDialog(mContext, CommonUtils.getResources()
                        .getString(R.string.call_failed),
                tel, CommonUtils.getResources().getString(R.string.dialog_btn_confirm),
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_CALL places the call directly rather than opening the dialer, and
                        // it runs only after the dialog's confirm button is pressed. The cancel
                        // button is passed a null listener.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
                        mContext.startActivity(intent);
                        dialog.dismiss();
                    }
                }, CommonUtils.getResources().getString(R.string.dialog_btn_cancle), null);
    }
}
