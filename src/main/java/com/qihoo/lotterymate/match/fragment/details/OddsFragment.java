/*
 * Abstract base for a match-details page that shows one odds type as two tabs. The two tabs are an
 * odds-data child fragment and a Kelly-data child fragment, sharing one container and switched by
 * a radio group. onCreateView wires the views and adds both children in one transaction, with the
 * odds tab shown first. onResume starts a download while no model is held, and getOddsType picks
 * the endpoint and model class. downloadEnded stores the model and hands the same company list to
 * both children, or puts a tip in the status view. Pull-down and pull-up checks go to whichever
 * tab mTabId names, unless the status view is visible.
 */
package com.qihoo.lotterymate.match.fragment.details;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.fragment.BaseFragment;
import com.qihoo.lotterymate.match.OddsHelper;
import com.qihoo.lotterymate.match.ServerOdds;
import com.qihoo.lotterymate.match.model.old.AsiaOddsModel;
import com.qihoo.lotterymate.match.model.old.EuropeOddsModel;
import com.qihoo.lotterymate.match.model.old.OddsModel;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.widgets.StatusView;

import java.util.HashMap;
import java.util.List;

/**
 * 彩种赔率
 */
public abstract class OddsFragment extends MatchDetailsFragment implements
		RadioGroup.OnCheckedChangeListener{

	/**
	 * Tab ids kept in mTabId; they decide which child answers canPullDown and canPullUp.
	 */
	public static final int TAB_ODDS_DATA = 0;
	public static final int TAB_KELLY_DATA = 1;

	protected View mRootView;
	protected View mContainerView;
	protected StatusView mStatusView;
	protected RadioGroup mDataTypes;
	protected RadioButton mOddsDataType;
	protected RadioButton mKellyDataType;

	private View mBottomLineView;

	/**
	 * Both children are created lazily by their getters and receive the same company list in
	 * downloadEnded.
	 */
	protected OddsDataFragment mOddsDataFragment;
	protected KellyDataFragment mKellyDataFragment;

	/**
	 * Stays null until a download returns an OddsModel; onResume uses null to decide whether to
	 * show loading and request data.
	 */
	protected OddsModel mModel;
	/**
	 * Current download; requestData will not start another while this one is running.
	 */
	protected DownloadJob mJob;

	/**
	 * Starts on the odds tab to match addTabs, which shows the odds child first; the show methods
	 * update it on each radio change.
	 */
	private int mTabId = TAB_ODDS_DATA;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_odds, container, false);
		initUi();
		return mRootView;
	}



	/**
	 * Only runs when inflation produced a root view. Button labels come from the odds type, and
	 * the child fragments are added last so the container ids already exist.
	 */
	private void initUi() {
		if (mRootView != null) {
			mDataTypes = (RadioGroup) mRootView
					.findViewById(R.id.odds_data_types);
			mOddsDataType = (RadioButton) mRootView
					.findViewById(R.id.odds_odds_data_type);
			mKellyDataType = (RadioButton) mRootView
					.findViewById(R.id.odds_kelly_data_type);
			mContainerView = mRootView.findViewById(R.id.odds_container_view);
			mStatusView = (StatusView) mRootView.findViewById(R.id.odds_status_view);
			mStatusView.attach(mContainerView);
			mBottomLineView = mRootView.findViewById(R.id.bottom_line);
			
			mDataTypes.setOnCheckedChangeListener(this);
			mOddsDataType.setText(getOddsDataTypeText());
			mKellyDataType.setText(getKellyDataTypeText());
			
			addTabs();
		}
	}

	/**
	 * The null checks keep the children from being added twice if the view is recreated while the
	 * fields still hold them. The hide and show calls run every time, so the odds tab is always
	 * the one visible after this transaction.
	 */
	private void addTabs() {
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		if (mOddsDataFragment == null) {
			mOddsDataFragment = getOddsDataFragment();
			ft.add(R.id.odds_data_container, mOddsDataFragment);
		}
		if (mKellyDataFragment == null) {
			mKellyDataFragment = getKellyDataFragment();
			ft.add(R.id.odds_data_container, mKellyDataFragment);
		}

		ft.hide(mKellyDataFragment);
		ft.show(mOddsDataFragment);
		ft.commit();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A loaded model suppresses reloading on later resumes; refresh() is the path that fetches
		// again.
		if (mModel == null) {
			mStatusView.showLoading();
			requestData();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any other checked id is ignored, leaving mTabId and the visible child unchanged.
		switch (checkedId) {
		case R.id.odds_odds_data_type:
			showOddsData();
			break;
		case R.id.odds_kelly_data_type:
			showKellyData();
			break;
		}
	}

	/**
	 * Sets the tab id before the transaction so pull checks follow the new tab at once. The odds
	 * child is created and added only if missing.
	 */
	private void showOddsData() {
		mTabId = TAB_ODDS_DATA;
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		if (mOddsDataFragment == null) {
			mOddsDataFragment = getOddsDataFragment();
			ft.add(R.id.odds_data_container, mOddsDataFragment);
		}

		// The Kelly child may not exist yet, so it is hidden only when present.
		if (mKellyDataFragment != null)
			ft.hide(mKellyDataFragment);

		ft.show(mOddsDataFragment);
		ft.commit();
	}

	private void showKellyData() {
		mTabId = TAB_KELLY_DATA;

		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		if (mKellyDataFragment == null) {
			mKellyDataFragment = getKellyDataFragment();
			ft.add(R.id.odds_data_container, mKellyDataFragment);
		}

		// The odds child may not exist yet, so it is hidden only when present.
		if (mOddsDataFragment != null)
			ft.hide(mOddsDataFragment);

		ft.show(mKellyDataFragment);
		ft.commit();

	}

	/**
	 * Drives the download endpoint and model in getDownloadJob, the first button label, and the
	 * type passed to both children. OddsHelper.TYPE_EUROPE and TYPE_ASIA are the values handled.
	 */
	protected abstract int getOddsType();

	public int getTabId() {
		return mTabId;
	}

	protected int getMatchId() {
		// Returns -1 without a callback, which makes requestData do nothing because it needs a
		// positive id.
		return mCallback != null ? mCallback.getMatchId() : -1;
	}

	/**
	 * Creates the child once and passes it the odds type; later calls return the same instance.
	 */
	private OddsDataFragment getOddsDataFragment() {
		if (mOddsDataFragment == null) {
			mOddsDataFragment = new OddsDataFragment();
			mOddsDataFragment.setOddsType(getOddsType());
		}
		return mOddsDataFragment;
	}

	private KellyDataFragment getKellyDataFragment() {
		if (mKellyDataFragment == null) {
			mKellyDataFragment = new KellyDataFragment();
			mKellyDataFragment.setOddsType(getOddsType());
		}
		return mKellyDataFragment;
	}

	@Override
	public void refresh() {
		// Unlike onResume, this does not show the loading state before requesting.
		requestData();
	}

	/**
	 * Example: with match id 123 and no running job, param becomes {"match": "123"} and a new job
	 * starts with this fragment as listener. With a running job the call is ignored, so repeated
	 * refreshes never run downloads in parallel.
	 */
	protected void requestData() {
		int matchId = getMatchId();
		if (matchId > 0 && (mJob == null || !mJob.isRunning())) {
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("match", String.valueOf(matchId));
			mJob = getDownloadJob(param);
			mJob.setDownloadJobListener(this);
			mJob.start();
		}
	}

	/**
	 * Europe maps to ServerOdds.ODDS_EUROPE with an EuropeOddsModel, and Asia maps to
	 * ServerOdds.ODDS_ASIA with an AsiaOddsModel.
	 */
	protected DownloadJob getDownloadJob(HashMap<String, String> param) {
		DownloadJob job = null;
		switch (getOddsType()) {
		case OddsHelper.TYPE_EUROPE:
			job = new DownloadJob(ServerOdds.ODDS_EUROPE, new EuropeOddsModel(), param);
			break;
		case OddsHelper.TYPE_ASIA:
			job = new DownloadJob(ServerOdds.ODDS_ASIA, new AsiaOddsModel(), param);
			break;
		}
		return job;
	}


	@Override
	public void downloadEnded(IModel model) {
		// A failed or wrong-typed result shows a network-error tip and leaves mModel untouched, so
		// the next onResume retries.
		if (model == null || !(model instanceof OddsModel)) {
			if (mStatusView != null) {
				mStatusView.showEmptyTips("网络异常！");
			}
			return;
		}
		
		// An empty company list still stores the model, so onResume will not retry; only refresh
		// fetches again.
		mModel = (OddsModel) model;
		List<OddsModel.OddsCompany> list = mModel.getOddsCompanyList();
		if (list == null || list.isEmpty()) {
			if (mStatusView != null) {
				mStatusView.showEmptyTips("暂无数据！");
			}
		} else {
			if (mStatusView != null) {
				mStatusView.hide();
			}
			// Relies on addTabs having created both children when the view was built.
			mOddsDataFragment.setOddsCompanyList(list);
			mKellyDataFragment.setOddsCompanyList(list);
		}
	}

	@Override
	public void onCancelProgDlg() {
		cancelCurrentJob();
	}

	/**
	 * Cancels only a running job, but clears the field in every case, so the next requestData can
	 * start fresh.
	 */
	protected void cancelCurrentJob() {
		if (mJob != null && mJob.isRunning())
			mJob.cancel();

		mJob = null;
	}

	/**
	 * The default label is used for Asia and any other type; only TYPE_EUROPE switches to the
	 * odds-data label.
	 */
	private CharSequence getOddsDataTypeText() {
		String text = "盘口数据";
		switch (getOddsType()) {
		case OddsHelper.TYPE_EUROPE:
			text = "赔率数据";
			break;
		}
		return text;
	}

	private CharSequence getKellyDataTypeText() {
		return "凯利数据";
	}

	@Override
	public boolean isScrollToBottom() {
		// True only when some part of the bottom line view is on screen, per getGlobalVisibleRect,
		// and the current tab also allows pulling up.
		return mBottomLineView != null
				&& mBottomLineView
						.getGlobalVisibleRect(new Rect()) && canPullUp();
	}
	

    /**
     * While the status view is visible (loading or a tip) pulling is always allowed; otherwise the
     * current tab's child decides. This needs mStatusView, so it must follow onCreateView.
     */
    @Override
    public boolean canPullDown() {
        boolean canPullDown = true;
        if (mStatusView.getVisibility() != View.VISIBLE) {
            switch (mTabId) {
                case TAB_ODDS_DATA:
                    if (mOddsDataFragment != null) canPullDown = mOddsDataFragment.canPullDown();
                    break;
                case TAB_KELLY_DATA:
                    if (mKellyDataFragment != null) canPullDown = mKellyDataFragment.canPullDown();
                    break;
            }
        }
        return canPullDown;
    }

    /**
     * Same rule as canPullDown, applied to pulling up.
     */
    public boolean canPullUp() {
        boolean canPullUp = true;
        if (mStatusView.getVisibility() != View.VISIBLE) {
            switch (mTabId) {
                case TAB_ODDS_DATA:
                    if (mOddsDataFragment != null) canPullUp = mOddsDataFragment.canPullUp();
                    break;
                case TAB_KELLY_DATA:
                    if (mKellyDataFragment != null) canPullUp = mKellyDataFragment.canPullUp();
                    break;
            }
        }
        return canPullUp;
    }

	@Override
	protected BaseFragment.FragmentType getFragmentType() {
		return BaseFragment.FragmentType.VIEWPAGER_CHILD;
	}

}
