/*
 * Creates or edits an income record in a team ledger, on top of AbsFinanceEditActivity, which
 * holds mModel and the shared money, type, time and memo views. Two income kinds are handled: a
 * member fee, where the entered money is a per-member average and the user picks paying and unpaid
 * members in FinanceSelMemberActivity, and other income, booked as one total to the public
 * account. The money watcher, the type picker and member-selection results all write into mModel
 * and then redraw the member counts and subtotals. setCommitInfo clears the fields of the kind
 * that was not chosen.
 */
package com.qihoo.lotterymate.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.dialog.NormalPickerDialog;
import com.qihoo.lotterymate.dialog.PickerDialog;
import com.qihoo.lotterymate.model.TeamFinanceDetailModel;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.utils.DateUtils;
import com.qihoo.lotterymate.utils.FinanceConstant;
import com.qihoo.lotterymate.utils.NumberFormatUtil;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

public class FinanceIncomeActivity extends AbsFinanceEditActivity {

	private TextView mMemberOrAccount;
	private TextView mTvPayMoney, mTvUnpayMoney;
	private View mLayoutPayMember, mLayoutUnpayMember;
	private View mImagePayArrow;
	private TextView mTvPayMember, mTvUnpayMember;
	private NormalPickerDialog mTypeDialog;

	/**
	 * Request code for opening this screen; 33 and 34 tell the two member-selection results apart
	 * in onActivityResult.
	 */
	public static final int REQUEST_FINANCE_INCOME = 10021;
	public static final int REQUEST_FINANCE_SEL_PAY_MEMBER = 10022;
	public static final int REQUEST_FINANCE_SEL_UNPAY_MEMBER = 10023;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finance_income);

		initData();
		initView();

		if (!TextUtils.isEmpty(mItemId))
			initCustomeHeader(R.drawable.navigation_back,
					getString(R.string.finance_income_edit), null);
		else
			initCustomeHeader(R.drawable.navigation_back,
					getString(R.string.finance_income_create), null);
	}

	@Override
	protected void createInfoModel() {
		// A new record starts as fee income dated today, so the fee layout is the first one shown.
		mModel = new TeamFinanceDetailModel.FinanceDetail();
		mModel.setmType(FinanceConstant.FINANCE_TYPE_INCOME);
		mModel.setmInType(FinanceConstant.FINANCE_TYPE_INCOME_FEE);
		mModel.setmGenTime(DateUtils.getCurDateStr());
	}

	@Override
	protected void initView() {
		super.initView();
		mMemberOrAccount = (TextView) getView(R.id.tv_member_account);
		mTvPayMoney = (TextView) getView(R.id.tv_pay_momey);
		mTvUnpayMoney = (TextView) getView(R.id.tv_unpay_money);

		mLayoutPayMember = getView(R.id.layout_sel_pay_member);
		mLayoutUnpayMember = getView(R.id.layout_sel_unpay_member);
		mImagePayArrow = getView(R.id.image_pay_arrow);
		mTvPayMember = (TextView) getView(R.id.tv_pay_member);
		mTvUnpayMember = (TextView) getView(R.id.tv_unpay_member);

		mLayoutPayMember.setOnClickListener(this);
		mLayoutUnpayMember.setOnClickListener(this);

		mEdtMoney.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				try {
					// Text that does not parse, such as an empty field or a lone dot, leaves the
					// previous average untouched. The value is stored as an average whatever the
					// kind, and setCommitInfo zeroes it for other income.
					double d = Double.parseDouble(s.toString());
					mModel.setAvgAmount(Double.toString(d));
				} catch (Exception e) {
				}

				// Only fee income derives subtotals from the average; updateNow is true so rows
				// with zero members are redrawn too.
				if (mModel.getmInType() == FinanceConstant.FINANCE_TYPE_INCOME_FEE) {
					setSelMoneyTips(true);
				}
			}
		});

	}

	/**
	 * Only relabels the type, title and hint; callers pair it with setSelMemberInfo to switch the
	 * member rows.
	 */
	private void changeInType(int inType) {
		mTvType.setText(FinanceConstant.getInTypeTitle(inType));
		switch (inType) {
		case FinanceConstant.FINANCE_TYPE_INCOME_FEE:
			mTvMoneyTitle.setText(R.string.average_money_title);
			mEdtMoney.setHint(R.string.hint_average_income);
			break;

		case FinanceConstant.FINANCE_TYPE_INCOME_OTHER:
			mTvMoneyTitle.setText(R.string.all_money_title);
			mEdtMoney.setHint(R.string.hint_all_income);
			break;
		}
	}

	private void setSelMemberInfo(boolean updateNow) {
		switch (mModel.getmInType()) {
		case FinanceConstant.FINANCE_TYPE_INCOME_FEE:
			mTvPayMoney.setVisibility(View.VISIBLE);
			mTvUnpayMoney.setVisibility(View.VISIBLE);

			mLayoutPayMember.setVisibility(View.VISIBLE);
			mImagePayArrow.setVisibility(View.VISIBLE);
			mLayoutPayMember.setClickable(true);
			mLayoutUnpayMember.setVisibility(View.VISIBLE);

			mMemberOrAccount.setText(R.string.sel_account);
			setSelMoneyTips(updateNow);
			break;

		case FinanceConstant.FINANCE_TYPE_INCOME_OTHER:
			mTvPayMoney.setVisibility(View.GONE);
			mTvUnpayMoney.setVisibility(View.GONE);

			mLayoutPayMember.setVisibility(View.VISIBLE);
			// The arrow is hidden but keeps its space, and the row stops responding, so the public
			// account shows as a fixed choice.
			mImagePayArrow.setVisibility(View.INVISIBLE);
			mLayoutPayMember.setClickable(false);

			mLayoutUnpayMember.setVisibility(View.GONE);
			mTvPayMember.setText(R.string.account_public);
			mMemberOrAccount.setText(R.string.choose_account);
			break;
		}
	}

	private void setSelMoneyTips(boolean updateNow) {
		// With updateNow false, a row whose count is zero keeps its layout text. Example: payNum 3
		// and average "50" show a paid subtotal of 150.0.
		if (updateNow || mModel.getPayNum() > 0) {
			mTvPayMoney.setText(getString(R.string.sel_pay_money,
					mModel.getPayNum() * getDoubleValue(mModel.getAvgAmount())));
			mTvPayMember.setText(getString(R.string.sel_member,
					mModel.getPayNum()));
		}

		if (updateNow || mModel.getUnpayNum() > 0) {
			mTvUnpayMoney.setText(getString(R.string.sel_unpay_money,
					mModel.getUnpayNum()
							* getDoubleValue(mModel.getAvgAmount())));
			mTvUnpayMember.setText(getString(R.string.sel_member,
					mModel.getUnpayNum()));
		}

	}

	@Override
	protected void refreshData() {
		// After refreshData runs, the income kind can no longer be changed through the type
		// picker.
		mLayoutType.setClickable(false);

		changeInType(mModel.getmInType());

		mTvTime.setText(mModel.getmGenTime());

		// Fee income shows the average in the field, other income shows the total (see
		// getDealMoneyByType).
		CommonUtils.setEditText(mEdtMoney,
				NumberFormatUtil.formatMoney1(getDealMoneyByType()));

		mEdtDesc.setText(mModel.getmMemo());

		setSelMemberInfo(false);

	}

	private double getDealMoneyByType() {
		double money;
		switch (mModel.getmInType()) {
		case FinanceConstant.FINANCE_TYPE_INCOME_FEE:
			money = getDoubleValue(mModel.getAvgAmount());
			break;

		default:
			money = getDoubleValue(mModel.getTotalAmount());
			break;
		}

		return money;
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);

		switch (view.getId()) {
		case R.id.layout_sel_pay_member: {
			// checkInputMoney first writes the checked amount into mModel, so the selector gets
			// the current average; 1 or 2 marks the paid or unpaid list, with the current count.
			if (checkInputMoney()) {
				FinanceSelMemberActivity.launchForResult(this, FinanceConstant.FINANCE_TYPE_INCOME,
						mModel.getmFtId(),
						getDoubleValue(mModel.getAvgAmount()),
						1, mModel.getPayNum(),
						REQUEST_FINANCE_SEL_PAY_MEMBER);
			}
			break;
		}

		case R.id.layout_sel_unpay_member: {
			if (checkInputMoney()) {
				FinanceSelMemberActivity.launchForResult(this, FinanceConstant.FINANCE_TYPE_INCOME,
						mModel.getmFtId(),
						getDoubleValue(mModel.getAvgAmount()),
						2, mModel.getUnpayNum(),
						REQUEST_FINANCE_SEL_UNPAY_MEMBER);
			}
			break;
		}

		case R.id.layout_sel_type:
			mTypeDialog = new NormalPickerDialog(this,
					FinanceConstant.TYPE_TITLE, false);
			mTypeDialog.setSelItem(mTvType.getText().toString());
			mTypeDialog
					.setOnItemSelectedListener(new PickerDialog.OnItemSelectedListener() {

						@Override
						public void onItemSelected(int... positions) {
							// Picker positions start at 0 while in-type ids are position plus one,
							// so position 0 gives in-type 1; the order of
							// FinanceConstant.TYPE_TITLE must match these ids.
							mModel.setmInType(positions[0] + 1);
							changeInType(mModel.getmInType());
							setSelMemberInfo(true);
						}
					});
			mTypeDialog.show();
			break;
		}

	}

	@Override
	protected boolean checkInputMoney() {
		boolean checkVal = false;
		// An empty field shows the hint that matches the current kind as a toast.
		if (mEdtMoney.length() <= 0) {
			if (mModel.getmInType() == FinanceConstant.FINANCE_TYPE_INCOME_FEE)
				AppToastUtil.showToast(R.string.hint_average_income);
			else
				AppToastUtil.showToast(R.string.hint_all_income);
		} else {
			try {
				double income = Double.parseDouble(mEdtMoney.getText()
						.toString());
				// Accepted range is above 0 and up to 99,999,999 inclusive.
				if (income <= 0 || income > 99999999d) {
					AppToastUtil.showToast(R.string.input_right_income);
				} else {
					// The amount is formatted, written back and parsed again so the field and the
					// stored string show the same rounded value.
					String incomeStr = NumberFormatUtil.formatMoney1(income);
					mEdtMoney.setText(incomeStr);
					income = Double.parseDouble(incomeStr);
					if (mModel.getmInType() == FinanceConstant.FINANCE_TYPE_INCOME_FEE) {
						mModel.setAvgAmount((Double.toString(income)));
					} else {
						// Other income books the whole amount as both the total and the
						// public-account amount.
						mModel.setTotalAmount((Double.toString(income)));
						mModel.setPubAmount((Double.toString(income)));
					}
					checkVal = true;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

		return checkVal;
	}

	@Override
	protected void setCommitInfo() {
		switch (mModel.getmInType()) {
		// Fee income zeroes the total and uses the member account. Other income zeroes the
		// average, uses the public account, clears the four member strings and does not call the
		// base method.
		case FinanceConstant.FINANCE_TYPE_INCOME_FEE:
			mModel.setTotalAmount("0");
			mModel.setmAccountType(FinanceConstant.getAccountTypeById(FinanceConstant.FINANCE_ACCOUNT_MEMBER));
			super.setCommitInfo();
			break;
		case FinanceConstant.FINANCE_TYPE_INCOME_OTHER:
			mModel.setAvgAmount("0");
			mModel.setmAccountType(FinanceConstant.getAccountTypeById(FinanceConstant.FINANCE_ACCOUNT_PUBLIC));
			mModel.setPayStr(null);
			mModel.setUnpayStr(null);
			mModel.setPayOuterStr(null);
			mModel.setUnpayOuterStr(null);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_FINANCE_SEL_PAY_MEMBER:
			if (resultCode == RESULT_OK && data != null) {
				// A missing selCount extra counts as zero members.
				mModel.setPayNum(data.getIntExtra("selCount", 0));
				setSelMoneyTips(true);
			}
			break;

		case REQUEST_FINANCE_SEL_UNPAY_MEMBER:
			if (resultCode == RESULT_OK && data != null) {
				mModel.setUnpayNum(data.getIntExtra("selCount", 0));
				setSelMoneyTips(true);
			}
			break;
		}

	}

	@Override
	protected void onDestroy() {
		// The picker is dismissed before the window goes away, so it is not left attached to a
		// destroyed activity.
		if (mTypeDialog != null && mTypeDialog.isShowing()) {
			mTypeDialog.dismiss();
		}

		super.onDestroy();
	}

	public static void launchForResult(Activity context) {
		// A null item id opens the screen in create mode.
		launchForResult(context, null);
	}

	public static void launchForResult(Activity context, String itemId) {
		Intent intent = new Intent(context, FinanceIncomeActivity.class);
		// The id travels under the "ftId" extra; the result comes back with
		// REQUEST_FINANCE_INCOME.
		intent.putExtra("ftId", itemId);
		context.startActivityForResult(intent, REQUEST_FINANCE_INCOME);
	}

	@Override
	protected boolean checkMemberCount() {
		boolean access = true;
		// Only fee income needs members: paid plus unpaid must reach one, so 0 and 0 is blocked
		// while 0 and 1 passes.
		if (mModel.getPayNum() + mModel.getUnpayNum() < 1
				&& mModel.getmInType() == FinanceConstant.FINANCE_TYPE_INCOME_FEE) {
			AppToastUtil.showToast(R.string.tips_one_at_least);
			access = false;
		}

		return access;
	}
}
