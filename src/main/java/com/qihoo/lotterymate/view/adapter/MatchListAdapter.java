/*
 * Flattens lists of match records into a sectioned list for a pinned-section list view, with a day
 * header before each run of records that share a match day. updateList rebuilds from scratch and
 * addMoreItems appends; both go through addItems, which keeps headers consistent across pages.
 * getView dispatches on each item's type to one of three row builders. Match rows and training or
 * activity rows share BasicViewHolder and setStateColor for their time, dot and status styling.
 * Taps open the match home page, and long presses go with an anchor view to the listener set
 * through setLongClickListener.
 */
package com.qihoo.lotterymate.view.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.FootballTeamHomeActivity;
import com.qihoo.lotterymate.activity.MatchHomePageActivity;
import com.qihoo.lotterymate.model.MatchListModel.MatchRecord;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.utils.DateUtils;
import com.qihoo.lotterymate.view.widget.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

public class MatchListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter{
	
	/**
	 * Row kinds held in the flattened list. The type constants double as Android view types, so
	 * they must stay within 0 to 3 to match getViewTypeCount, and each constant must map to one
	 * layout so a recycled view is cast to the right holder.
	 */
	public interface Item {
		int SECTION = 1;
		int ITEM_MATCH = 0;
		int ITEM_TRAINING = 2;
		int ITEM_PARTY = 3;
		
		int getType();
	}
	
	public static class SectionItem implements Item {
		public String time;

		@Override
		public int getType() {
			return SECTION;
		}
	}
	
	public static class MatchItem implements Item {
		public MatchRecord item;

		@Override
		public int getType() {
			// Maps the record's own type code to a row kind: 1 is a match, 2 a training, and any
			// other value falls through to the activity row.
			if (item.getType() == 1)
				return Item.ITEM_MATCH;
			else if (item.getType() == 2)
				return Item.ITEM_TRAINING;
			else
				return Item.ITEM_PARTY;
		}
		
		public String getMatchDay(){
			// A missing record yields an empty day rather than null.
			return item == null? "": item.getMatchDay();
		}
	}
	
	private Context mContext;
	private List<Item> mDatas;
	private ScoreOnLongClickListener mListener;
	private final int greenColor;
	private final int orangeColor;
	private final int grayColor;
	
	public MatchListAdapter(Context context) {
		mContext = context;
		mDatas = new ArrayList<Item>();
		// Colors are resolved once here so rebinding rows does not look them up on every call.
		greenColor = CommonUtils.getResColor(R.color.text_green);
		orangeColor = CommonUtils.getResColor(R.color.orange);
		grayColor = CommonUtils.getResColor(R.color.text_gray);
	}
	
	public void setLongClickListener(ScoreOnLongClickListener listener){
		mListener = listener;
	}
	
	@Override
	public int getCount() {
		return mDatas.size();
	}
	
	@Override
	public Item getItem(int position) {
		return mDatas.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Item item = getItem(position);
		// Each position is dispatched on the same value getItemViewType reports, so the recycled
		// convertView handed to each builder was inflated by that same builder and its tag cast
		// holds.
		if (item.getType() == Item.SECTION){
			return createSecViews(position, convertView, parent, item);
		}else if (item.getType() == Item.ITEM_MATCH){
			return createMatchView(position, convertView, parent, item);
		}else{
			// Training and activity rows share one layout builder; the type is passed on to choose
			// the label and the background.
			return createSchedueView(position, convertView, parent, item, item.getType());
		}
	}
	
	private View createSchedueView(final int position, View convertView, ViewGroup parent, Item item, int type) {
		final ScheduleViewHolder scheduleViewHolder;
		if (convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.schedule_item_view, parent, false);
			scheduleViewHolder = new ScheduleViewHolder(convertView);
			convertView.setTag(scheduleViewHolder);
		}else{
			scheduleViewHolder = (ScheduleViewHolder) convertView.getTag();
		}

		final MatchRecord matchItem = ((MatchItem)item).item;
		// Time is shown as month-day hour:minute, followed by a space and the pitch name.
		scheduleViewHolder.mTvTimeLocation.setText(DateUtils.formatStandardString(matchItem.getMatchTime(), "MM-dd HH:mm") + " " + matchItem.getMatchPitch());

		setStateColor(scheduleViewHolder, matchItem.getMatchState());
		scheduleViewHolder.mTvStatus.setText(matchItem.getStatus());
		
		String homeName = "";
		homeName += matchItem.getHomeName();
		
		if (type == Item.ITEM_TRAINING){
			// The label is built as HTML so the separator bar is drawn in a lighter color than the
			// name and the training or activity label.
			homeName += " <font color='#CECECE'> | </font>训练";
		}else{
			homeName += " <font color='#CECECE'> | </font>活动";
		}
		
		scheduleViewHolder.mTvHomeName.setText(Html.fromHtml(homeName));
		
		// Listeners are replaced on every bind, so a recycled row never keeps the position or
		// record of its previous occupant. Returning true consumes the long press so the click
		// listener does not also fire.
		scheduleViewHolder.mLayoutContent.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if (mListener != null) mListener.onLongClick(position, scheduleViewHolder.mLongClickAchorView, matchItem);
				return true;
			}
		});
		
		scheduleViewHolder.mLayoutContent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MatchHomePageActivity.lunch(mContext, matchItem, 3);				
			}
		});
		
		scheduleViewHolder.mImageHomeLogo.setImageURI(Uri.parse(matchItem.getHomeLogo()));
		
		// The drawee gets no image URI here, so the placeholder set below is what the row
		// background shows, chosen by row type.
		GenericDraweeHierarchy hierarchy = scheduleViewHolder.mItembg.getHierarchy();
		if (type == Item.ITEM_TRAINING){
			hierarchy.setPlaceholderImage(R.drawable.training_item_bg);
		}else{
			hierarchy.setPlaceholderImage(R.drawable.party_item_bg);
		}
		
		return convertView;
	}
	
	private View createMatchView(final int position, View convertView, ViewGroup parent, Item item) {
		final MatchViewHolder matchViewHolder;
		if (convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.match_item_view, parent, false);
			matchViewHolder = new MatchViewHolder(convertView);
			convertView.setTag(matchViewHolder);
		}else{
			matchViewHolder = (MatchViewHolder) convertView.getTag();
		}

		final MatchRecord matchItem = ((MatchItem)item).item;
		matchViewHolder.mTvTimeLocation.setText(DateUtils.formatStandardString(matchItem.getMatchTime(), "MM-dd HH:mm") + " " + matchItem.getMatchPitch());

		setStateColor(matchViewHolder, matchItem.getMatchState());
		matchViewHolder.mTvStatus.setText(matchItem.getStatus());
		
		matchViewHolder.mTvHomeName.setText(matchItem.getHomeName());
		matchViewHolder.mTvAwayName.setText(matchItem.getAwayName());
		
		
		
        // A score is shown only when both sides' goal strings are present, formatted through
        // format_score; if either is empty the row reads VS.
        if (!TextUtils.isEmpty(matchItem.getHomeWholeGoals()) && !TextUtils.isEmpty(matchItem.getAwayWholeGoals())){
        	matchViewHolder.mTvScore.setText(CommonUtils.getResString(R.string.format_score, matchItem.getHomeWholeGoals(), matchItem.getAwayWholeGoals()));
        }else{
        	matchViewHolder.mTvScore.setText("VS");
        }
		
		matchViewHolder.mLayoutContent.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if (mListener != null) mListener.onLongClick(position, matchViewHolder.mLongClickAchorView, matchItem);
				return true;
			}
		});
		
		matchViewHolder.mLayoutContent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MatchHomePageActivity.lunch(mContext, matchItem, 3);				
			}
		});
		
		matchViewHolder.mImageHomeLogo.setImageURI(Uri.parse(matchItem.getHomeLogo()));
		matchViewHolder.mImageAwayLogo.setImageURI(Uri.parse(matchItem.getAwayLogo()));
		
		// 如果不能跳转的置空
		if (!matchItem.canJump()){
			// Clearing matters for recycling: without it a reused row would keep the previous
			// record's team link.
			matchViewHolder.mImageAwayLogo.setOnClickListener(null);
		}else{// 否则设置
			matchViewHolder.mImageAwayLogo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					FootballTeamHomeActivity.startActivity(mContext, matchItem.getAwayId(), 4);
				}
			});
		}
				
		return convertView;
	}

	/**
	 * Styles the shared status parts by match state: 0 is green, 1 orange, anything else gray with
	 * the status badge hidden. Each branch sets text color, dot and status visibility because
	 * recycled rows carry the previous state's styling.
	 */
	private void setStateColor(BasicViewHolder viewHolder, int matchState) {
		switch(matchState){
		case 0:
			viewHolder.mTvTimeLocation.setTextColor(greenColor);
			viewHolder.mImageDot.setImageResource(R.drawable.green_dot);
			viewHolder.mTvStatus.setBackgroundResource(R.drawable.bg_btn_green);
			viewHolder.mTvStatus.setVisibility(View.VISIBLE);
			break;
		case 1:
			viewHolder.mTvTimeLocation.setTextColor(orangeColor);
			viewHolder.mImageDot.setImageResource(R.drawable.orange_dot);
			viewHolder.mTvStatus.setBackgroundResource(R.drawable.bg_btn_orange);
			viewHolder.mTvStatus.setVisibility(View.VISIBLE);
			break;
		default:
			viewHolder.mTvTimeLocation.setTextColor(grayColor);
			viewHolder.mImageDot.setImageResource(R.drawable.gray_dot);
			viewHolder.mTvStatus.setVisibility(View.GONE);
			break;
		
		}
	}

	private View createSecViews(int position, View convertView, ViewGroup parent, Item section) {
		SectionViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.match_section_view, parent, false);
			viewHolder = new SectionViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (SectionViewHolder) convertView.getTag();
		}
		viewHolder.mTvTitle.setText(((SectionItem)section).time);
		return convertView;
	}
	
	@Override
	public int getViewTypeCount() {
		// Counts the four Item kinds; getItemViewType returns the raw type constants, which all
		// fall in 0 to 3.
		return 4;
	}
	
	@Override
	public int getItemViewType(int position) {
		return getItem(position).getType();
	}
	
	@Override
	public boolean isItemViewTypePinned(int viewType) {
		// Only day headers stick to the top while scrolling.
		return viewType == Item.SECTION;
	}
	
	/**
	 * Appends a header whenever a record's day differs from the row before it, then the record's
	 * own row. lastItem advances to each new row so a run of the same day shares one header.
	 * Example: days A, A, B after an existing row of day A give M1, M2, header B, M3.
	 */
	private void addItems(Item lastItem, List<MatchRecord> record){
		if (record != null){
			for (MatchRecord matchRecord : record){
				if (isNewSection(lastItem, matchRecord.getMatchDay())){
					SectionItem section = new SectionItem();
					section.time = matchRecord.getMatchDay();
					mDatas.add(section);
				}
				
				MatchItem item = new MatchItem();
				item.item = matchRecord;
				lastItem = item;
				mDatas.add(item);
			}
		}
	}
	
	private boolean isNewSection(Item lastItem, String timeStr){
		// True when there is no previous row or its day differs, ignoring case. The cast to
		// MatchItem relies on callers passing null or a row, and addItems ends every non-empty
		// batch with a row.
		return lastItem != null && ((MatchItem)lastItem).getMatchDay().equalsIgnoreCase(timeStr)? false : true;
	}
	
	public void updateList(List<MatchRecord> record){
		mDatas.clear();
		// Passing null forces a header before the first record.
		addItems(null, record);
		notifyDataSetChanged();
	}
	
	public void addMoreItems(List<MatchRecord> record){
		Item item = null;
		// Passing the current last entry lets a page that continues the same day skip a duplicate
		// header.
		if ((mDatas != null && mDatas.size() > 0)){
			item = mDatas.get(mDatas.size()-1);
		}
		addItems(item, record);
		notifyDataSetChanged();
	}
	
	/**
	 * Removes one entry and, if that leaves a header with no rows under it, the header too.
	 * Position 0 is refused; addItems always puts a header there. This method does not call
	 * notifyDataSetChanged, so callers refresh the view. Example: [header A, M1, header B, M2] at
	 * position 3 removes M2, nothing follows header B, so header B is removed as well.
	 */
	public void removeItem(int position){
		if (position > 0 && position < mDatas.size()){
			mDatas.remove(position);
			Item nextItem = null;
			if (position < mDatas.size()){
				nextItem = mDatas.get(position);
			}
			if (mDatas.get(position-1).getType() == Item.SECTION && (nextItem == null || nextItem.getType() == Item.SECTION)){
				mDatas.remove(position-1);
			}
		}
	}
	
	public interface ScoreOnLongClickListener {
		/**
		 * Receives the row position, the view to anchor against, and the pressed record.
		 */
		void onLongClick(int position, View anchorView, MatchRecord matchItem);
	}
	
	class SectionViewHolder {
		public TextView mTvTitle;
		
		
		public SectionViewHolder(View convertView) {
			mTvTitle = (TextView) convertView.findViewById(R.id.tv_section_title);
		}
		
		
	}
	
	class ScheduleViewHolder extends BasicViewHolder {
		public SimpleDraweeView mItembg;

		public ScheduleViewHolder(View convertView) {
			super(convertView);
			mItembg = (SimpleDraweeView) convertView.findViewById(R.id.item_bg);
		}
		
	}
	
	
	class MatchViewHolder extends BasicViewHolder {
		public TextView mTvAwayName;
		public TextView mTvScore;
		public SimpleDraweeView mImageAwayLogo;

		public MatchViewHolder(View convertView) {
			super(convertView);
			mTvAwayName = (TextView) convertView.findViewById(R.id.tv_away_name);
			mTvScore = (TextView) convertView.findViewById(R.id.tv_score);
			mImageAwayLogo = (SimpleDraweeView) convertView.findViewById(R.id.image_away_logo);
		}
		
	}
	
	/**
	 * Views common to the match and schedule layouts, so setStateColor and the long-press code
	 * work on either holder; both layouts must supply these ids. The long-press anchor is looked
	 * up by layout_content, while the clickable area is content.
	 */
	class BasicViewHolder {
		public View mLayoutContent;
		public ImageView mImageDot;
		public TextView mTvTimeLocation;
		public TextView mTvHomeName;
		public TextView mTvStatus;
		public SimpleDraweeView mImageHomeLogo;
		public View mLongClickAchorView;
		
		public BasicViewHolder(View convertView){
			mImageDot = (ImageView) convertView.findViewById(R.id.image_dot);
			mTvTimeLocation = (TextView) convertView.findViewById(R.id.tv_time_location);
			mTvStatus = (TextView) convertView.findViewById(R.id.tv_status);
			mLayoutContent = convertView.findViewById(R.id.content);
			mLongClickAchorView = convertView.findViewById(R.id.layout_content);
			mTvHomeName = (TextView) convertView.findViewById(R.id.tv_home_name);
			mImageHomeLogo = (SimpleDraweeView) convertView.findViewById(R.id.image_home_logo);
		}
	}
	
	
}
