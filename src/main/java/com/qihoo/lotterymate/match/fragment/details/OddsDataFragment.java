/*
 * Shows bookmaker odds for a match in an expandable tree, one group per company, and loads each
 * company's odds-change history only when its group is first expanded. The owner sets the odds
 * type with setOddsType and then passes the companies to setOddsCompanyList. mOddsType chooses the
 * column titles and which server endpoint and model the change request uses. Each request gets its
 * own listener that records the company id, so its result is stored for that company in the
 * adapter. Clicking the "more" child row opens OddsChangeActivity. Subclasses can override the
 * layout, title and job factory methods.
 */
package com.qihoo.lotterymate.match.fragment.details;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.fragment.BaseFragment;
import com.qihoo.lotterymate.match.LessonHelper;
import com.qihoo.lotterymate.match.OddsHelper;
import com.qihoo.lotterymate.match.ServerOdds;
import com.qihoo.lotterymate.match.activity.OddsChangeActivity;
import com.qihoo.lotterymate.match.adapter.OddsDataAdapter;
import com.qihoo.lotterymate.match.model.old.AsiaOddsChangeModel;
import com.qihoo.lotterymate.match.model.old.EuropeOddsChangeModel;
import com.qihoo.lotterymate.match.model.old.OddsChangeModel;
import com.qihoo.lotterymate.match.model.old.OddsModel;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.job.DownloadJobListener;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.ListViewHelper;
import com.qihoo.lotterymate.widgets.IphoneTreeView;

import java.util.HashMap;
import java.util.List;

public class OddsDataFragment extends BaseFragment {
	/**
	 * Same host contract as in MatchDetailsFragment, checked again here because this class extends
	 * BaseFragment directly.
	 */
	protected MatchDetailsFragment.MatchDetailsCallback mCallback;
	protected OddsDataAdapter mAdapter;

	protected View mRootView;
	protected ViewGroup mHeaderView;

	protected IphoneTreeView mIphoneTreeView;
	protected TextView mTitle0;
	protected TextView mTitle1;
	protected TextView mTitle3;
	protected View mSameOdds;

	/**
	 * Compared against OddsHelper.TYPE_EUROPE and TYPE_ASIA. Any other value gets the default
	 * titles and no odds-change job.
	 */
	protected int mOddsType;

	@Override
	protected FragmentType getFragmentType() {
		return FragmentType.VIEWPAGER_CHILD;
	}

	public OddsDataFragment() {

	}

	/**
	 * @param type
	 *            odds type: 1 for Europe odds, 2 for Asia odds
	 */
	public void setOddsType(int type) {
		mOddsType = type;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAdapter = new OddsDataAdapter(getActivity());
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (!(activity instanceof MatchDetailsFragment.MatchDetailsCallback)) {
			throw new RuntimeException(
					"Activity must implements MatchDetailsCallback!");
		}
		mCallback = (MatchDetailsFragment.MatchDetailsCallback) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mCallback = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The root is inflated against the container but not attached; the header has no parent
		// until setHeaderView takes it.
		mRootView = inflater.inflate(getFragmentLayout(), container, false);
		mHeaderView = (ViewGroup) inflater.inflate(getHeaderViewLayout(), null);

		initUi();
		return mRootView;
	}

	private void initUi() {
		// Both views come from onCreateView; the lookups below need them.
		if (null == mRootView || null == mHeaderView) {
			return;
		}

		mTitle3 = (TextView) mRootView.findViewById(R.id.odds_title_3);
		mTitle1 = (TextView) mRootView.findViewById(R.id.odds_title_1);
		mTitle0 = (TextView) mRootView.findViewById(R.id.odds_title_0);
		mSameOdds = mRootView.findViewById(R.id.odds_same_odds);

		mIphoneTreeView = (IphoneTreeView) mRootView
				.findViewById(R.id.odds_iphone_tree_view);

		mTitle3.setText(getTitle3Text());
		mTitle1.setText(getTitle1Text());
		mTitle0.setText(getTitle0Text());

		// Taps on this view go to this fragment's onClick.
		mSameOdds.setOnClickListener(this);

		mIphoneTreeView.setHeaderView(mHeaderView);
		// onAttach runs before onCreateView, so the adapter receives the live callback here.
		mAdapter.setCallback(mCallback);
		mIphoneTreeView.setAdapter(mAdapter);
		mIphoneTreeView
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
					@Override
					public void onGroupExpand(int groupPosition) {
						OddsModel.OddsCompany company = mAdapter.getGroup(groupPosition);
						// Each expand asks for that company's changes; requestOddsChange skips
						// companies the adapter already holds, so expanding a group again does not
						// fetch again.
						requestOddsChange(company.getId());
					}
				});

		mIphoneTreeView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(
							ExpandableListView parent,
							View v,
							int groupPosition,
							int childPosition,
							long id) {
						int type = mAdapter.getChildType(groupPosition,
								childPosition);
						// child type 3 opens the odds change details
						if (type == OddsDataAdapter.TYPE_MORE_ODDS_CHANGE) {
							int companyId = mAdapter.getGroup(groupPosition)
									.getId();
							String companyName = mAdapter.getGroup(
									groupPosition).getName();
							int matchId = mCallback.getMatchId();
							String homeName = mCallback.getHomeName();
							String awayName = mCallback.getAwayName();

							OddsChangeActivity.launch(getActivity(),
									mOddsType, companyId, companyName, matchId,
									homeName, awayName);
						}
						// Returning false leaves the click to the list's default handling.
						return false;
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.odds_same_odds:
			LessonHelper.showSameOdds(getActivity());
			break;

		default:
			break;
		}
	}

	protected DownloadJob mOddsChangeJob;

	protected void requestOddsChange(int companyId) {
		// No request is made before onCreate has built the adapter, or for a company whose changes
		// are already stored.
		if (mAdapter != null && !mAdapter.containsOddsChange(companyId)) {
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("match", String.valueOf(mCallback.getMatchId()));
			param.put("gcid", String.valueOf(companyId));
			param.put("cnt", String.valueOf(10));
			// Only the latest job is kept in this field. Earlier jobs still deliver their results
			// through their own listeners, tagged with the right company.
			mOddsChangeJob = getOddsChangeDownloadJob(param);
			// An unknown odds type has no endpoint, so nothing is requested.
			if (mOddsChangeJob == null) {
				return;
			}
			mOddsChangeJob
					.setDownloadJobListener(new OddsChangeDownloadJobListener(
							companyId));
			mOddsChangeJob.start();
		}
	}

	protected class OddsChangeDownloadJobListener implements
			DownloadJobListener {
		/**
		 * The company this result belongs to, fixed when the request starts, so results that
		 * arrive out of order still go to the right group.
		 */
		private int mCompanyId;

		public OddsChangeDownloadJobListener(int id) {
			mCompanyId = id;
		}

		@SuppressWarnings("rawtypes")
		@Override
		public void downloadEnded(IModel model) {
			if (model != null && model instanceof OddsChangeModel) {
				OddsChangeModel mModel = (OddsChangeModel) model;
				mAdapter.addOddsChange(mCompanyId,
						mModel.getOddsChangeRecordList());
			} else {
				// A missing or unexpected model is stored as a null list for this company, and the
				// list is redrawn anyway.
				mAdapter.addOddsChange(mCompanyId, null);
			}
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void onPrepareParams() {

		}

		@Override
		public void onResponseError() {

		}

		@Override
		public void onCancelProgDlg() {

		}

	}

	public void setOddsCompanyList(List<OddsModel.OddsCompany> list) {
		// A list passed before onCreate is dropped. The type is pushed along with the list so the
		// adapter formats the rows to match.
		if (null != mAdapter) {
			mAdapter.setOddsType(mOddsType);
			mAdapter.setOddsCompanyList(list);
		}
	}

	/********************************
	 * 以下方法子类可以重写，进行定制化
	 **********************************************************/

	protected int getHeaderViewLayout() {
		return R.layout.item_odds_data;
	}

	protected int getFragmentLayout() {
		return R.layout.fragment_odds_data;
	}

	/**
	 * The Europe type gets its own label; every other value, including Asia, falls to the default
	 * label. The two other title methods below follow the same pattern.
	 */
	protected CharSequence getTitle3Text() {
		switch (mOddsType) {
		case OddsHelper.TYPE_EUROPE:
			return "胜";
		default:
			return "主";
		}
	}

	protected CharSequence getTitle1Text() {
		switch (mOddsType) {
		case OddsHelper.TYPE_EUROPE:
			return "平";
		default:
			return "盘口";
		}
	}

	protected CharSequence getTitle0Text() {
		switch (mOddsType) {
		case OddsHelper.TYPE_EUROPE:
			return "负";
		default:
			return "客";
		}
	}

	/**
	 * Picks the endpoint and parsing model from mOddsType, and returns null for an unknown type so
	 * that requestOddsChange stops. Subclasses can override it.
	 */
	protected DownloadJob getOddsChangeDownloadJob(
			HashMap<String, String> param) {
		switch (mOddsType) {
		case OddsHelper.TYPE_EUROPE:
			return new DownloadJob(ServerOdds.ODDS_EUROPE_CHANGED,
					new EuropeOddsChangeModel(), param);
		case OddsHelper.TYPE_ASIA:
			return new DownloadJob(ServerOdds.ODDS_ASIA_CHANGED,
					new AsiaOddsChangeModel(), param);
		default:
			return null;
		}
	}
	
	public boolean canPullDown() {
		return ListViewHelper.canPullDown(mIphoneTreeView);
	}

	/**
	 * Lets the parent decide whether a pull-up gesture should go to this list.
	 */
	public boolean canPullUp() {
		return ListViewHelper.canPullUp(mIphoneTreeView);
	}

	@Override
	public void onNetError() {

	}

	@Override
	public void onResponseIntercept() {

	}

}
