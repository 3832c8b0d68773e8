/*
 * Builds a themed confirm dialog from a layout with a title, a message, up to three buttons and a
 * close icon, all routed through one click handler. The chainable setters fill in text, show or
 * hide each button with its divider, and store the listener that a later click receives. The
 * static createDialog keeps one shared instance per Context and reuses it while it is not showing;
 * onStop releases that instance. The showCustomDialog helpers build and show the dialog in one
 * call, and the shorter form supplies default confirm and cancel labels.
 */
package com.qihoo.lotterymate.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.lotterymate.R;

public class CustomDialog extends Dialog implements View.OnClickListener {

    private TextView tvTitle, tvContent;
    private Button btnConfirm;
    private Button btnCancle;
    private Button btnNeutral;
    private ImageButton btnClose;
    private View divider1,divider2;

    private DialogInterface.OnClickListener confirmListener;
    private DialogInterface.OnClickListener cancleListener;
    private DialogInterface.OnClickListener neutralListener;

    /**
     * Shared dialog that createDialog reuses until it is dismissed, while callers pass the same Context.
     */
    private static CustomDialog instance;

    /**
     * The content view must be set before initUI, because initUI finds every view by id inside
     * that layout.
     */
    public CustomDialog(Context context) {
        super(context, R.style.Dialog_Theme);
        setContentView(R.layout.dialog_custom);
        initLayoutParams();
        initUI();
    }

    private void initLayoutParams() {
        // The back key cancels the dialog but a touch outside it does not, so only back, the
        // buttons or the close icon can close it.
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        Window win = this.getWindow();
        win.setGravity(Gravity.CENTER);// 设置弹出后的窗口在屏幕中心
        android.view.WindowManager.LayoutParams params = win.getAttributes();
        params.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;// 设置窗口的宽度与屏幕的宽度一致
    }

    private void initUI() {
        tvTitle = (TextView) findViewById(R.id.dialog_tv_title);
        tvContent = (TextView) findViewById(R.id.dialog_tv_content);
        btnCancle = (Button) findViewById(R.id.dialog_btn_cancle);
        btnConfirm = (Button) findViewById(R.id.dialog_btn_confirm);
        btnNeutral = (Button) findViewById(R.id.dialog_btn_neutral);
        divider1 = findViewById(R.id.divider_1);
        divider2 = findViewById(R.id.divider_2);
        btnClose = (ImageButton) findViewById(R.id.dialog_imgb_close);

        // All four controls share this dialog's onClick, which dispatches by view id.
        btnCancle.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        btnNeutral.setOnClickListener(this);
        btnClose.setOnClickListener(this);
    }

    public CustomDialog setDialogTitle(CharSequence title) {
        tvTitle.setText(title);
        return this;
    }

    public CustomDialog setMessage(CharSequence message) {
        tvContent.setText(message);
        return this;
    }

    /**
     * Null or empty text hides the confirm button and keeps any listener stored earlier. Otherwise
     * the button shows and the listener replaces the old one; passing null there makes a click
     * simply dismiss.
     */
    public CustomDialog setPositionButton(CharSequence text, DialogInterface.OnClickListener listener) {
        if (TextUtils.isEmpty(text)) {
            btnConfirm.setVisibility(View.GONE);
        } else {
            btnConfirm.setVisibility(View.VISIBLE);
            btnConfirm.setText(text);
            confirmListener = listener;
        }
        return this;
    }

    /**
     * Follows the same rule, and divider2 is shown or hidden together with the cancel button.
     */
    public CustomDialog setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        if (TextUtils.isEmpty(text)) {
            btnCancle.setVisibility(View.GONE);
            divider2.setVisibility(View.GONE);
        } else {
            btnCancle.setVisibility(View.VISIBLE);
            divider2.setVisibility(View.VISIBLE);
            btnCancle.setText(text);
            cancleListener = listener;
        }
        return this;
    }

    /**
     * Follows the same rule, and divider1 is shown or hidden together with the neutral button.
     */
    public CustomDialog setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
        if (TextUtils.isEmpty(text)) {
            btnNeutral.setVisibility(View.GONE);
            divider1.setVisibility(View.GONE);
        } else {
            btnNeutral.setVisibility(View.VISIBLE);
            divider1.setVisibility(View.VISIBLE);
            btnNeutral.setText(text);
            neutralListener = listener;
        }

        return this;
    }

    @Override
    public void onClick(View v) {
        // The close icon always dismisses, whatever listeners are set.
        switch (v.getId()) {
            case R.id.dialog_imgb_close:
                dismiss();
                break;
            case R.id.dialog_btn_cancle:
                onNegativeButtonClicked();
                break;
            case R.id.dialog_btn_neutral:
                onNeutralButtonClicked();
                break;
            case R.id.dialog_btn_confirm:
                onPositiveButtonClicked();
                break;
        }
    }

    /**
     * A set listener receives BUTTON_POSITIVE and the dialog stays open, so that listener must
     * dismiss it itself; with no listener the click just dismisses.
     */
    private void onPositiveButtonClicked() {
        if (confirmListener != null) {
            confirmListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
        } else {
            dismiss();
        }
    }

    /**
     * Same rule as the positive button, with BUTTON_NEGATIVE.
     */
    private void onNegativeButtonClicked() {
        if (cancleListener != null) {
            cancleListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
        } else {
            dismiss();
        }
    }

    /**
     * Same rule as the positive button, with BUTTON_NEUTRAL.
     */
    private void onNeutralButtonClicked() {
        if (neutralListener != null) {
            neutralListener.onClick(this, DialogInterface.BUTTON_NEUTRAL);
        } else {
            dismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the static reference only while it still points at this dialog. If createDialog
        // has meanwhile built a dialog for another Context, stopping this older one leaves the
        // newer one in place.
        if (instance == this) {
            instance = null;
        }
    }

    // ----------------------------------------------------------------------
    // static method
    public static CustomDialog createDialog(Context context, CharSequence title, CharSequence message,

    CharSequence positiveText, DialogInterface.OnClickListener positiveListener,

    CharSequence negativeText, DialogInterface.OnClickListener netativeListener,

    CharSequence neturalText, DialogInterface.OnClickListener neturalListener) {
        // A new dialog is made when none is kept or when the Context is a different object. Returns
        // null when the dialog for this Context is already showing, so callers must check for
        // null. On reuse, every setter is applied again, so any button passed with empty text is
        // hidden.
        if (instance == null) {
            instance = new CustomDialog(context);
        } else if (((ContextWrapper) instance.getContext()).getBaseContext() != context) {
            instance = new CustomDialog(context);
        } else if (instance.isShowing()) {
            return null;
        }

        instance.setDialogTitle(title).setMessage(message).setPositionButton(positiveText, positiveListener)
        .setNegativeButton(negativeText, netativeListener)
        .setNeutralButton(neturalText, neturalListener);
        return instance;
    }

    public static void showCustomDialog(Context context, CharSequence title, CharSequence message,

    CharSequence positiveText, DialogInterface.OnClickListener positiveListener,

    CharSequence negativeText, DialogInterface.OnClickListener netativeListener) {
        // Null neutral text hides the neutral button and divider1. A null result means this
        // Context's dialog is already showing, and then nothing more is shown.
        CustomDialog dialog = createDialog(context, title, message, positiveText, positiveListener, negativeText,
                netativeListener, null, null);
        if (dialog != null)
            try {
                dialog.show();
            } catch (Exception ignored) {
            }
    }

    public static void showCustomDialog(Context context, CharSequence title, CharSequence message,
                                        DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener netativeListener) {
        // Both labels come from string resources, so both buttons are visible in this form.
        showCustomDialog(context, title, message, context.getString(R.string.dialog_btn_confirm), positiveListener,
                context.getString(R.string.dialog_btn_cancle), netativeListener);
    }

    /**
     * Parses message as HTML and draws the image to the left of the text. message must not be
     * null, because toString is called on it.
     */
    public void setHtmlMessage(int imgId ,CharSequence message) {
        // This branch builds a TextView in code only when no content view was bound. initUI binds
        // one from the layout, so normally only the lines after the branch run.
        if (tvContent == null) {

            int space = getContext().getResources().getDimensionPixelSize(R.dimen.spacing_large1);

            ScrollView scrollView = new ScrollView(getContext());
            scrollView.setBackgroundDrawable(null);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.rightMargin = space;
            layoutParams.leftMargin = space;
            scrollView.setLayoutParams(layoutParams);

            tvContent = new TextView(getContext());
            tvContent.setGravity(Gravity.CENTER);
            tvContent.setTextColor(getContext().getResources().getColor(R.color.text_black));
            tvContent.setTextSize(18);
            tvContent.setPadding(space, space, space, space);

            scrollView.addView(tvContent);

        }
        Drawable drawable = getContext().getResources().getDrawable(imgId);
        if (drawable != null) {
            // setCompoundDrawables draws nothing without bounds, so the drawable's intrinsic size
            // is applied first.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }

        tvContent.setCompoundDrawables(drawable,null, null, null);
        // The padding of 8 is in pixels.
        tvContent.setCompoundDrawablePadding(8);
        tvContent.setText(Html.fromHtml(message.toString()));
    }

    /**
     * Hides the header layout with id title_head and returns this for chaining.
     */
    public  CustomDialog setNoTitle(){
        LinearLayout ll=(LinearLayout)findViewById(R.id.title_head);
        ll.setVisibility(View.GONE);
        return this;
    }

}
