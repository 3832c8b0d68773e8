/*
 * Shows explanatory dialogs for the Kelly index and same-odds topics. Each public method passes
 * title and text resource IDs to the int overload of showDialog. That overload resolves the
 * strings through the activity and hands them to the String overload, which builds and shows a
 * CustomDialog.
 */
package com.qihoo.lotterymate.match;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.dialog.CustomDialog;
import com.qihoo.lotterymate.utils.CommonUtils;

public final class LessonHelper {

	/**
	 * Private constructor, so the class is used only through its static methods.
	 */
	private LessonHelper() {
	}

	/**
	 * 显示凯利指数说明对话框
	 */
	public static void showKelly(Activity activity) {
		showDialog(activity, R.string.kelly_title, R.string.kelly_text);
	}

	/**
	 * 显示同赔说明对话框
	 */
	public static void showSameOdds(Activity activity) {
		showDialog(activity, R.string.same_odds_title, R.string.same_odds_text);
	}

	protected static void showDialog(Activity activity, int titleResId, int textResId) {
		Resources resources = activity.getResources();
		final String title = resources.getString(titleResId);
		final String text = resources.getString(textResId);
		showDialog(activity, title, text);
	}

	protected static void showDialog(Activity activity, final String title, final String text) {
		CustomDialog dialog = new CustomDialog(activity);
		dialog.setTitle(title);
		dialog.setMessage(text);
		// The confirm label comes from CommonUtils.getResources(), not from the activity passed
		// in.
		String confirm = CommonUtils.getResources().getString(R.string.dialog_btn_confirm);
		dialog.setPositionButton(confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		// The back key can close the dialog, but a touch outside it cannot.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

}
