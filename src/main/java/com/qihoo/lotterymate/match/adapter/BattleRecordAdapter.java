/*
 * Builds and renders the recent-record section of a match details list. getBattleHistory turns one
 * team's RecordArray into a flat item list: a filter header, a trend summary and one row per past
 * match, or a placeholder when there are none. The getBattle*View methods then bind those items
 * from mChildList to recycled views. Changing either selector in the filter header calls
 * downloadRecordIfNecessary, which reuses a record cached in mAllRecord or downloads one. Both
 * paths end in notifyDataSetChanged(key, record), which caches the record, passes mAllRecord back
 * through setAnalysisData and redraws the list.
 */
package com.qihoo.lotterymate.match.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.match.ServerOdds;
import com.qihoo.lotterymate.match.fragment.details.MatchDetailsFragment;
import com.qihoo.lotterymate.match.model.old.RecordArray;
import com.qihoo.lotterymate.match.model.old.RecordKey;
import com.qihoo.lotterymate.match.model.old.RecordModel;
import com.qihoo.lotterymate.match.model.old.adapteritem.BattleExpandItem;
import com.qihoo.lotterymate.match.model.old.adapteritem.ExpandItem;
import com.qihoo.lotterymate.match.model.old.adapteritem.FilterExpandItem;
import com.qihoo.lotterymate.match.model.old.adapteritem.SubTitleExpandItem;
import com.qihoo.lotterymate.match.model.old.adapteritem.TrendExpandItem;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.job.DownloadJobListener;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.widgets.JcLinearTrendView;
import com.qihoo.lotterymate.widgets.Selector;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressLint("InflateParams")
public class BattleRecordAdapter extends BaseBattleRecordAdapter {
	/**
	 * Options for the competition filter (all competitions / current competition). Each option's
	 * key equals its index, so a RecordKey league flag can be passed straight to get().
	 */
	public static final List<Selector.KeyValueOption<Integer, String>> OPTIONS_LEAGUE = new ArrayList<>();
	/**
	 * Options for the venue filter (all / home / away), indexed by the same key that RecordKey
	 * stores as its place flag.
	 */
	public static final List<Selector.KeyValueOption<Integer, String>> OPTIONS_PLACE = new ArrayList<>();

	static {
		add(OPTIONS_LEAGUE, 0, "全部赛事");
		add(OPTIONS_LEAGUE, 1, "当前赛事");

		add(OPTIONS_PLACE, 0, "全部");
		add(OPTIONS_PLACE, 1, "主场");
		add(OPTIONS_PLACE, 2, "客场");
	}

	/**
	 * Inserts at position key instead of appending, which keeps list index equal to option key for
	 * the lookups in getBattleHistoryHeadView. Keys must therefore be added in order 0, 1, 2;
	 * adding key 2 to an empty list throws IndexOutOfBoundsException.
	 */
	private static void add(List<Selector.KeyValueOption<Integer, String>> list, int key, String value) {
		Selector.KeyValueOption<Integer, String> o;

		o = new Selector.KeyValueOption<>();
		o.key = key;
		o.value = value;
		list.add(key, o);
	}

	public BattleRecordAdapter(Activity activity, MatchDetailsFragment.MatchDetailsCallback callback) {
		super(activity, callback);
	}

	/**
	 * With a non-empty record the item order is: filter header, trend summary from
	 * getBattleHistoryTrend, then every BattleExpandItem in the record. With a null or empty
	 * record it is the filter header, a subtitle with the team name (skipped when the name is
	 * empty) and a type-2 no-history item. The header always comes first, so the selectors stay
	 * reachable even when a filter returns nothing.
	 */
	@Override
	protected ArrayList<ExpandItem> getBattleHistory(String team, RecordArray record, boolean isConfrontation) {
		ArrayList<ExpandItem> result = new ArrayList<ExpandItem>();
		ExpandItem item;

		{
			FilterExpandItem filterItem;

			// 5: filter head item
			filterItem = new FilterExpandItem(5);
			filterItem.setTeam(team);
			result.add(filterItem);
		}

		if (record != null && record.size() > 0) {
			result.add(getBattleHistoryTrend(team, record));
			result.addAll(record.getList());
		} else {
			if (!TextUtils.isEmpty(team)) {
				SubTitleExpandItem historyTitle = new SubTitleExpandItem();
				historyTitle.setMatch(team);
				result.add(historyTitle);
			}

			// 2: no history info item
			item = new ExpandItem(2);
			result.add(item);
		}

		return result;
	}

	/**
	 * Converts the record into a win/draw/loss trend chart plus a summary line. Matches are read
	 * from the last list entry to the first, so the chart order is the reverse of the list order.
	 * Rows 0, 1 and 2 match the row names win, draw and loss from this team's point of view.
	 */
	protected ExpandItem getBattleHistoryTrend(String team, RecordArray record) {
		com.qihoo.lotterymate.widgets.JcLinearTrendView.TrendData td = new com.qihoo.lotterymate.widgets.JcLinearTrendView.TrendData();

		td.rowNames = new ArrayList<>();
		td.rowNames.add("胜");
		td.rowNames.add("平");
		td.rowNames.add("负");

		td.items = new ArrayList<>();

		int i;
		ArrayList<BattleExpandItem> list = record.getList();

		for (i = record.size() - 1; i > -1; i--) {
			BattleExpandItem bei = list.get(i);

			com.qihoo.lotterymate.widgets.JcLinearTrendView.TrendItem ti = new com.qihoo.lotterymate.widgets.JcLinearTrendView.TrendItem();
			// A negative final score marks a match without a result. Such matches are not
			// classified and are drawn hollow on the middle row.
			if (bei.getLeftFinalScore() >= 0 && bei.getRightFinalScore() >= 0) {
				int symbol = symbol(bei.getLeftFinalScore(), bei.getRightFinalScore());

				/**
				 * 有比分的比赛显示为实体，本队胜、平、负分别在第一、二、三行
				 */
				if (team.equals(bei.getLeftTeam().toString())) {
					ti.hint = com.qihoo.lotterymate.widgets.JcLinearTrendView.TrendItem.HINT_HOME;
				} else // right
				{
					// symbol() is computed from the left side (-1 when left wins), so it is
					// negated when this team played on the right. Example: left 0, right 2 with
					// the team on the right gives symbol 1, negated to -1, which is row 0 (win).
					symbol = -symbol;
					ti.hint = com.qihoo.lotterymate.widgets.JcLinearTrendView.TrendItem.HINT_AWAY;
				}

				// Maps -1/0/1 to rows 0/1/2. For example, the team on the left winning 2:1 gives
				// symbol -1 and row 0.
				ti.row = symbol + 1;
				ti.solid = true;
			} else {
				if (team.equals(bei.getLeftTeam().toString())) {
					ti.hint = com.qihoo.lotterymate.widgets.JcLinearTrendView.TrendItem.HINT_HOME;
				} else // right
				{
					ti.hint = com.qihoo.lotterymate.widgets.JcLinearTrendView.TrendItem.HINT_AWAY;
				}

				ti.row = 1;
				ti.solid = false;
			}

			td.items.add(ti);
		}

		// 7: history trend item
		TrendExpandItem item = new TrendExpandItem(7);
		item.setTrendData(td);
		item.setMatch(team);

		// Example: 3 wins, 1 draw and 1 loss give a total of 5, a win ratio of 0.6 and a displayed
		// win rate of 60%.
		int total = record.getWin() + record.getDraw() + record.getLose();

		SpannableStringBuilder builder = new SpannableStringBuilder();

		// The total > 0 check avoids dividing by zero; with no counted results the summary falls
		// back to the no_battle_info string.
		if (total > 0) {
			double winRatio = record.getWin() / (double) (total);

			builder.append("共" + record.getCount() + "场 ");

			builder.append(record.getWin() + "胜");
			builder.append(record.getDraw() + "平");
			builder.append(record.getLose() + "负");
			builder.append(" 胜率" + (int) Math.round(100 * winRatio) + "%");
		} else {
			builder.append(CommonUtils.getResources().getString(R.string.no_battle_info));
		}

		// Shrinks the whole summary to 90% of the TextView's text size.
		builder.setSpan(new RelativeSizeSpan(0.9f), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		item.setExtra(builder);

		return item;
	}

	/**
	 * Binds the filter header. Initial selector values come from the RecordKey currently shown for
	 * this team: the home key when the item's team equals mAllRecord's home name, otherwise the
	 * away key. Its flags index straight into OPTIONS_LEAGUE and OPTIONS_PLACE, so they must stay
	 * within 0-1 and 0-2.
	 */
	@Override
	protected View getBattleHistoryHeadView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View view;
		final SelectorHolder holder;

		if (convertView == null) {
			view = CommonUtils.getLayoutInflater().inflate(R.layout.item_battle_history_head, null);
			holder = new SelectorHolder(view);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (SelectorHolder) convertView.getTag();
		}

		final FilterExpandItem item = (FilterExpandItem) mChildList.get(groupPosition).get(childPosition);

		RecordKey key;

		if (item.getTeam().equals(mAllRecord.getHome())) {
			key = mAllRecord.getCurrentHomeKey();
		} else {
			key = mAllRecord.getCurrentAwayKey();
		}

		// Listeners are set again on every bind because a recycled header may now belong to the
		// other team; the callbacks capture this bind's item.
		holder.mLeagueSelector.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				holder.mLeagueSelector.showInListView();
			}
		});
		holder.mLeagueSelector.setCallback(new Selector.SelectorCallback() {
			@Override
			public String formatOptionValue(Object value) {
				return value.toString();
			}

			@Override
			public String formatSelectedOptionValue(Object value) {
				return value.toString();
			}

			@Override
			public void onOptionSelected(Object value) {
				// A change in either selector re-reads both selectors, so the lookup always uses
				// the current league and venue pair.
				downloadRecordIfNecessary(item.getTeam(), holder.mLeagueSelector, holder.mPlaceSelector);
			}
		});
		holder.mLeagueSelector.setDefaultValue(OPTIONS_LEAGUE.get(key.getLeaugeFlag()));
		holder.mLeagueSelector.setOptions(OPTIONS_LEAGUE);

		holder.mPlaceSelector.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				holder.mPlaceSelector.showInListView();
			}
		});
		holder.mPlaceSelector.setCallback(new Selector.SelectorCallback() {
			@Override
			public String formatOptionValue(Object value) {
				return value.toString();
			}

			@Override
			public String formatSelectedOptionValue(Object value) {
				// The selected venue is shown with a venue prefix, e.g. 场地(主场), while the
				// drop-down list shows the bare option text.
				return String.format(Locale.getDefault(), "场地(%s)", value.toString());
			}

			@Override
			public void onOptionSelected(Object value) {
				downloadRecordIfNecessary(item.getTeam(), holder.mLeagueSelector, holder.mPlaceSelector);
			}
		});
		holder.mPlaceSelector.setDefaultValue(OPTIONS_PLACE.get(key.getPlaceFlag()));
		holder.mPlaceSelector.setOptions(OPTIONS_PLACE);

		return view;
	}

	/**
	 * Binds one past match and makes the whole row open that match's details.
	 */
	@Override
	protected View getBattleHistoryView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View view;
		BattleHolder holder;

		if (convertView == null) {
			view = CommonUtils.getLayoutInflater().inflate(R.layout.item_battle_history, null);

			holder = new BattleHolder();
			holder.textLeague = (TextView) view.findViewById(R.id.battle_history_league_text);
			holder.textLeftTeam = (TextView) view.findViewById(R.id.battle_history_text_home);
			holder.textRightTeam = (TextView) view.findViewById(R.id.battle_history_text_away);
			holder.textTime = (TextView) view.findViewById(R.id.battle_history_date_text);
			holder.textScore = (TextView) view.findViewById(R.id.battle_history_text_score);

			view.setTag(holder);
		} else {
			view = convertView;
			holder = (BattleHolder) view.getTag();
		}

		final BattleExpandItem battle = (BattleExpandItem) mChildList.get(groupPosition).get(childPosition);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchMatchDetailsActivity(battle.getMatchId(), false);
			}
		});

		holder.textLeftTeam.setText(battle.getLeftTeam());
		holder.textRightTeam.setText(battle.getRightTeam());
		holder.textLeague.setText(battle.getLeague());
		holder.textTime.setText(battle.getTime());
		holder.textScore.setText(battle.getScore());

		// Only the team named by getColorName is coloured by result, and getTeamNameColor always
		// receives that team's score first. The other name is reset to black so a recycled row
		// does not keep an earlier colour.
		if (holder.textLeftTeam.getText().toString().equals(battle.getColorName())) {
			int nameColor = getTeamNameColor(battle.getLeftFinalScore(), battle.getRightFinalScore());

			// 左边队名按胜负着色，右边为普通的黑色
			holder.textLeftTeam.setText(CommonUtils.setSubStrColor(holder.textLeftTeam.getText().toString(), CommonUtils.getResColor(nameColor)));
			holder.textRightTeam.setText(CommonUtils.setSubStrColor(holder.textRightTeam.getText().toString(), CommonUtils.getResColor(R.color.black)));
		} else {
			int nameColor = getTeamNameColor(battle.getRightFinalScore(), battle.getLeftFinalScore());

			// 右边队名按胜负着色，左边为普通的黑色
			holder.textRightTeam.setText(CommonUtils.setSubStrColor(holder.textRightTeam.getText().toString(), CommonUtils.getResColor(nameColor)));
			holder.textLeftTeam.setText(CommonUtils.setSubStrColor(holder.textLeftTeam.getText().toString(), CommonUtils.getResColor(R.color.black)));
		}

		return view;
	}

	/**
	 * Binds the trend chart and its summary. No holder is used, so the child views are looked up
	 * on every bind.
	 */
	@Override
	protected View getBattleHistoryTrendView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = CommonUtils.getLayoutInflater().inflate(R.layout.item_battle_history_trend_view, null);
		}

		JcLinearTrendView trendView = (JcLinearTrendView) convertView.findViewById(R.id.trend_view);

		TrendExpandItem trendExpandItem = (TrendExpandItem) mChildList.get(groupPosition).get(childPosition);
		trendView.setData(trendExpandItem.getTrendData());

		TextView textTeam = (TextView) convertView.findViewById(R.id.text_battle_sub_title_team);
		TextView textExtra = (TextView) convertView.findViewById(R.id.text_battle_sub_title_extra);

		textTeam.setText(trendExpandItem.getMatch());

		// An empty extra is cleared explicitly so a recycled view does not keep another group's
		// summary.
		if (TextUtils.isEmpty(trendExpandItem.getExtra())) {
			textExtra.setText("");
		} else {
			textExtra.setText(trendExpandItem.getExtra());
		}

		return convertView;
	}

	/**
	 * Returns -1 when first is higher, 0 when equal and 1 when second is higher; for example,
	 * symbol(3, 1) is -1.
	 */
	private int symbol(int first, int second) {
		return first > second ? -1 : (first == second ? 0 : 1);
	}


	/**
	 * Resolves the team id by comparing the name with the home team name; any other name counts as
	 * away. It then reads the selected option keys from both selectors and looks up the (teamId,
	 * league, place) key in mAllRecord. A cached record is shown at once; otherwise downloadRecord
	 * fetches it asynchronously.
	 */
	protected void downloadRecordIfNecessary(String team, Selector league, Selector place) {
		int teamId;

		if (team.equals(mAllRecord.getHome())) {
			teamId = mAllRecord.getHomeId();
		} else {
			teamId = mAllRecord.getAwayId();
		}

		Selector.KeyValueOption<?, ?> kv = (Selector.KeyValueOption<?, ?>) (league.getSelectedValue());
		// The selected values are KeyValueOption objects from OPTIONS_LEAGUE or OPTIONS_PLACE,
		// whose keys are Integers, so these casts hold as long as the selectors receive only those
		// lists.
		int leagueFlag = (Integer) (kv.key);
		kv = (Selector.KeyValueOption<?, ?>) (place.getSelectedValue());
		int placeFlag = (Integer) (kv.key);

		RecordKey key = new RecordKey(teamId, leagueFlag, placeFlag);

		RecordArray record = mAllRecord.getRecord(key);

		if (record != null) {
			notifyDataSetChanged(key, record);
		} else {
			downloadRecord(team, teamId, leagueFlag, placeFlag);
		}
	}

	/**
	 * Stores the record under its key, then hands mAllRecord to setAnalysisData together with the
	 * credits and ranks kept in the adapter, and redraws. Both cache hits and finished downloads
	 * arrive here.
	 */
	protected void notifyDataSetChanged(RecordKey key, RecordArray record) {
		mAllRecord.cache(key, record);
		setAnalysisData(mAllRecord, mCredits, mHomeRank, mAwayRank);
		notifyDataSetChanged();
	}

	/**
	 * Starts a request to QUERY_JCZQ_HISTROY_RECORD using a RecordModel built from the team, both
	 * filter flags and mAllRecord's league id and match time. The same model supplies the request
	 * parameters.
	 */
	protected void downloadRecord(String team, int teamId, int leagueFlag, int placeFlag) {
		RecordModel model = new RecordModel(team, teamId, mAllRecord.getLeagueId(), leagueFlag, mAllRecord.getMatchTime(), placeFlag);
		String url = ServerOdds.QUERY_JCZQ_HISTROY_RECORD;
		DownloadJob job = new DownloadJob(getActivity(), url, model, model.getParamters());
		job.setDownloadJobListener(new DownloadJobListener() {
			@Override
			public void onPrepareParams() {
			}

			@Override
			public void onResponseError() {
			}

			@Override
			public void downloadEnded(IModel model) {
				// Only a RecordModel result is shown, using the key and record it returns. A null
				// result, like the empty error and cancel callbacks, leaves the list unchanged.
				if (model != null && model instanceof RecordModel) {
					RecordModel rm = (RecordModel) model;
					notifyDataSetChanged(rm.getKey(), rm.getRecord());
				}
			}

			@Override
			public void onCancelProgDlg() {
			}
		});

		job.start();
	}

	/**
	 * Keeps the two selectors of the filter header so a rebind skips findViewById.
	 */
	protected static class SelectorHolder {
		public Selector mLeagueSelector;
		public Selector mPlaceSelector;

		public SelectorHolder(View v) {
			mLeagueSelector = (Selector) v.findViewById(R.id.league_selector);
			mPlaceSelector = (Selector) v.findViewById(R.id.place_selector);
		}
	}
}
