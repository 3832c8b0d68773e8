/*
 * Callback that passes the clicked attention button together with an attention code.
 */
package com.qihoo.lotterymate.group.interfaces;

import android.widget.ImageButton;

public interface OnClickAttentionListener {

    public abstract void onClickAttention(ImageButton ibAttention, int attentionCode);

}
