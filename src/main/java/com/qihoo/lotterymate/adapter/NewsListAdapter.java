/*
 * Feeds a ListView of news items from an internal list that callers fill with addNewsInfo and
 * empty with clear. getView chooses one of two row layouts for each item from its news type,
 * inflating a new row or reusing a recycled one, and keeps the matching holder in the row's tags.
 * The holder then binds the title, read state, comment count, pictures and a time or pin label.
 * The isTouTiao and from values given at construction go to each new holder and decide which pin
 * flag and which time text are shown. getDelopyTimeTip turns a "yyyy-MM-dd HH:mm:ss" string into
 * the relative time label that both holders use.
 */
package com.qihoo.lotterymate.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.match.GameLiveHelper;
import com.qihoo.lotterymate.model.NewsListModel.NewsInfo;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.utils.DateUtils;
import com.qihoo.lotterymate.utils.DensityUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class NewsListAdapter extends BaseAdapter{

	/**
	 * Values for from: FROM_NEWSLIST makes NormalViewHolder show a pin badge or the publish time
	 * in its source field, and any other value shows the favorite time instead.
	 */
	public static final int FROM_NEWSLIST = 1;
	public static final int FROM_FRAVOURITE = 2;
	
	/**
	 * Backing list read by getCount, getItem and getView; getNewsInfoList hands out this same
	 * instance rather than a copy, so changes made through it change the rows.
	 */
	private ArrayList<NewsInfo> newsList = new ArrayList<NewsInfo>();
	private Context context;
	private boolean isTouTiao = false;
	private int from = FROM_NEWSLIST;

	// 新闻列表有两种显示方式,所以需要区分两种不同的adapter viewHolder
	private static final int VIEW_TYPE_NORMAL = 1; // 标准形式（一张图片）
	private static final int VIEW_TYPE_MULTI_IMAGE = 2; // 多图列表

	public NewsListAdapter(Context context, int from) {
		this.context = context;
		this.from = from;
	}
	public NewsListAdapter(Context context, boolean isTouTiao, int from) {
		this.context = context;
		this.isTouTiao = isTouTiao;
		this.from = from;
	}

	/**
	 * 添加newsInfo的list
	 */
	public void addNewsInfo(ArrayList<NewsInfo> newsInfoList) {
		// Null or empty input is ignored. Items are appended after any already present, and
		// notifyDataSetChanged is not called here, so the list redraws only once that is called.
		if (newsInfoList == null || newsInfoList.isEmpty()) {
			return;
		}
		this.newsList.addAll(newsInfoList);
	}

	/**
	 * 获取newsinfo的list
	 */
	public ArrayList<NewsInfo> getNewsInfoList() {
		return this.newsList;
	}

	public void clear() {
		this.newsList.clear();
	}
	
	@Override
	public int getCount() {
		return newsList.size();
	}

	@Override
	public NewsInfo getItem(int position) {
		return newsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// 由于存在多种不同的形式，要重新区分不同的viewholder
		int viewType = getItemViewType(position);

		// 如果convertview是存在的，并且viewtype和原来的不同，则将convertView置为null
		if (null != convertView
				&& viewType != ((Integer) convertView.getTag(R.id.news_type))
						.intValue()) {
			// A recycled row carries its layout type under the R.id.news_type tag. Since
			// getViewTypeCount is not overridden, the list can offer a row of the other layout, so
			// on a mismatch the row is dropped and a fresh one is inflated below.
			convertView = null;
		}
		
		if (convertView == null) {
			int layoutId = getLayoutResID(viewType);
			convertView = LayoutInflater.from(this.context).inflate(layoutId,
					parent, false);
			// 多张图片显示
			if (viewType == VIEW_TYPE_MULTI_IMAGE) {
				holder = new MultiImageViewHolder(convertView, this.isTouTiao);

			} else {
				holder = new NormalViewHolder(convertView, this.isTouTiao, from);
			}
			// Two tags are kept: the default tag holds the holder and the news_type tag holds the
			// layout type. The reuse check above relies on both being set on every row inflated
			// here.
			convertView.setTag(holder);
			convertView.setTag(R.id.news_type, Integer.valueOf(viewType));
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Binding runs on every call, whether the row is new or reused, so any field a holder sets
		// must be set for each item or it keeps the previous item's value.
		holder.showInfo(newsList.get(position));

		return convertView;
	}

	// 重写获取Item类型
	@Override
	public int getItemViewType(int position) {
		NewsInfo newsInfo = getItem(position);
		// Only news type 2 gets the three-picture layout; every other type, including type 3 which
		// NormalViewHolder marks with a video icon, uses the single-picture layout.
		if (newsInfo.getNewsType() != 2) {
			return VIEW_TYPE_NORMAL; // 一张图片列表
		} else {
			return VIEW_TYPE_MULTI_IMAGE; // 三张图片列表
		}
	}

	// 通过viewtype决定使用那个layout
	private int getLayoutResID(int viewType) {
		if (viewType == VIEW_TYPE_MULTI_IMAGE) { // 多张图片项
			return R.layout.item_news_multiimage;
		} else { // 一张图片项
			return R.layout.item_news_normal;
		}
	}
	
	/**
	 * 通过发布时间获取提示:
	 * 
	 * <p>
	 * 1) --(时间为空或无法解析)；<br/> 2) N分钟前；<br/> 3) N小时前；<br/> 4) 昨天；<br/> 5)
	 * 08-19(其他情况)
	 * </p>
	 */
	public static String getDelopyTimeTip(String delopyTime) {
		// The calendar year, month and day of the publish time are compared with those of
		// GameLiveHelper.getCurrentTime. Any exception, such as a parse failure, is swallowed and
		// falls through to "--".
		if (!TextUtils.isEmpty(delopyTime)) {
			try {
				Date deployDate = DateUtils.parse(delopyTime,
						"yyyy-MM-dd HH:mm:ss");// 发布时间
				Date current = new Date(GameLiveHelper.getCurrentTime());// 当前时间
				long interval;

				final int MI = 60; // 一小时的分钟数
				Calendar c = Calendar.getInstance();
				c.setTime(deployDate);
				int deployYear = c.get(Calendar.YEAR);
				int deployMonth = c.get(Calendar.MONTH);
				int deployDay = c.get(Calendar.DAY_OF_MONTH);
				c = Calendar.getInstance();
				c.setTime(current);
				int currentYear = c.get(Calendar.YEAR);
				int currentMonth = c.get(Calendar.MONTH);
				int currentDay = c.get(Calendar.DAY_OF_MONTH);

				// 如果同年、同月
				if (deployYear == currentYear && deployMonth == currentMonth) {

					// 同月、同日
					if (deployDay == currentDay) {
						// Same day: published at 10:05 and now 12:30, if calInterval reports 145
						// minutes the label is 145 / 60 = 2, "2小时前". A result of 0 still shows
						// "1分钟前", and a negative one (publish time ahead of the clock) shows the
						// MM-dd date.
						interval = DateUtils.calInterval(deployDate, current, "mi");// 分钟
						// 发布时间晚于当前时间时显示MM-dd
						if (interval < 0) {
							return DateUtils.format(delopyTime,
									"yyyy-MM-dd HH:mm:ss", "MM-dd");
						} else if (interval == 0) { // 小于一分钟
							return "1分钟前";
						} else if (interval < MI) { // 小于一小时
							return interval + "分钟前";
						}
						return (interval / MI) + "小时前"; // 超过一小时

					} else {
						// Only the day of month is compared here, so the 19th against the 20th of
						// the same month gives "昨天". The last day of a previous month seen on the
						// 1st fails the same-month test above and shows as MM-dd.
						interval = currentDay - deployDay; // 日
						if (interval == 1) { // 昨天
							return "昨天";
						}
						return DateUtils.format(delopyTime,
								"yyyy-MM-dd HH:mm:ss", "MM-dd");
					}
				} else {
					return DateUtils.format(delopyTime,
							"yyyy-MM-dd HH:mm:ss", "MM-dd");
				}
			} catch (Exception e) {
			}
		}
		return "--";
	}

	/**
	 * Base for row holders. The constructor calls init before the subclass constructor body runs,
	 * so init must not read fields such as isTouTiao or from, which are assigned afterwards.
	 */
	public abstract static class ViewHolder {

		protected View rootView;

		public ViewHolder(View rootView) {
			this.rootView = rootView;
			init();
		}

		protected abstract void init();

		public abstract void showInfo(NewsInfo newsInfo);
	}

	// 多种图片列表
	public static class MultiImageViewHolder extends ViewHolder {

		/**
		 * These view fields have no initializers, so the values init assigns from inside the super
		 * constructor are kept. An initializer here would run after init and overwrite them.
		 */
		TextView tvTitle;
		TextView tvMsgCount; // 评论条数
		TextView tvTop; // 置顶标识
		TextView tvTime;
		SimpleDraweeView imgFirst;
		SimpleDraweeView imgSecond;
		SimpleDraweeView imgThird;

		/**
		 * Set at construction: when true the pin label follows isHeadLineTop, otherwise it follows
		 * isTop.
		 */
		boolean isTouTiao = false;

		public MultiImageViewHolder(View rootView, boolean isTouTiao) {
			super(rootView);
			this.isTouTiao = isTouTiao;
		}

		@Override
		protected void init() {
			if (null != rootView) {
				tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
				tvMsgCount = (TextView) rootView
						.findViewById(R.id.tv_comment_count);
				imgFirst = (SimpleDraweeView) rootView
						.findViewById(R.id.img_first_image);
				imgSecond = (SimpleDraweeView) rootView
						.findViewById(R.id.img_second_image);
				imgThird = (SimpleDraweeView) rootView
						.findViewById(R.id.img_third_image);

				tvTop = (TextView) rootView.findViewById(R.id.text_top);
				tvTime = (TextView) rootView.findViewById(R.id.tv_time);
			}
		}

		@Override
		public void showInfo(NewsInfo newsInfo) {
			if (null != rootView) {
				// 标题
				tvTitle.setText(newsInfo.getTitle());

				if (this.isTouTiao) {
					if (newsInfo.isHeadLineTop()) {
						tvTop.setVisibility(View.VISIBLE);
					} else {
						tvTop.setVisibility(View.GONE);
					}
				} else {
					if (newsInfo.isTop()) {
						tvTop.setVisibility(View.VISIBLE);
					} else {
						tvTop.setVisibility(View.GONE);
					}
				}
				
				// Items already read get a gray title and the rest black. Both branches set a
				// color because a reused row would otherwise keep the previous item's color.
				if(newsInfo.isEverRead()){
					tvTitle.setTextColor(CommonUtils.getColor(R.color.text_gray));
				}else{
					tvTitle.setTextColor(CommonUtils.getColor(R.color.text_black));
				}
				
				// 设置评论条数
				tvMsgCount.setText(newsInfo.getTotalPv() + "");

				// 显示图片
				// A picture that fails is cleared, and the other pictures and the time are still
				// set.
				setPicture(imgFirst, newsInfo.getTitlePicture());
				setPicture(imgSecond, newsInfo.getTitlePicTwo());
				setPicture(imgThird, newsInfo.getTitlePicThree());

				// 通过发布时间来创建需要显示的时间文本
				tvTime.setText(getDelopyTimeTip(newsInfo.getDeployTime()));
			}
		}

		/**
		 * A null URL makes Uri.parse throw, and that or any other exception while setting the
		 * image clears the view instead of propagating.
		 */
		private static void setPicture(SimpleDraweeView view, String url) {
			try {
				view.setImageURI(Uri.parse(url));
			} catch (Exception e) {
				view.setImageURI((Uri) null);
			}
		}
	}

	// 普通列表（一张图片）
	public static class NormalViewHolder extends ViewHolder {

		TextView tvTitle;
		TextView tvFrom;
		TextView tvTag;
		TextView tvMsgCount; // 评论条数
		SimpleDraweeView imgImage;
		ImageView imgVideoIcon;

		boolean isTouTiao = false;
		int from;

		public NormalViewHolder(View rootView, boolean isTouTiao, int from) {
			super(rootView);
			this.isTouTiao = isTouTiao;
			this.from = from;
		}

		@Override
		protected void init() {
			if (null != rootView) {
				tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
				tvFrom = (TextView) rootView.findViewById(R.id.tv_news_source);
				tvMsgCount = (TextView) rootView
						.findViewById(R.id.tv_comment_count);

				imgImage = (SimpleDraweeView) rootView
						.findViewById(R.id.img_news_picture);
				imgVideoIcon = (ImageView) rootView
						.findViewById(R.id.img_news_picture_video);
				tvTag = (TextView) rootView.findViewById(R.id.tv_news_tag);
			}
		}

		@Override
		public void showInfo(NewsInfo newsInfo) {
			// Unlike the multi-image holder, this one also skips a null item.
			if (null != rootView && null != newsInfo) {
				// 标题
				tvTitle.setText(newsInfo.getTitle());
				
				if(newsInfo.isEverRead()){
					tvTitle.setTextColor(CommonUtils.getColor(R.color.text_gray));
				}else{
					tvTitle.setTextColor(CommonUtils.getColor(R.color.text_black));
				}

				// In the news list the source field shows either a red framed "置顶" badge with 2dp
				// side padding or, when the item is not pinned, the relative publish time with the
				// padding and background reset. Which pin flag is read depends on isTouTiao.
				if (from == FROM_NEWSLIST) {
					if (this.isTouTiao) {
						if (newsInfo.isHeadLineTop()) {// 设置置顶
							tvFrom.setTextColor(CommonUtils.getResources()
									.getColor(R.color.red));
							tvFrom.setBackgroundResource(R.drawable.shap_red_frame_rectangle);
							int horizontal = DensityUtil.dip2px(2);
							tvFrom.setPadding(horizontal, 0, horizontal, 0);
							tvFrom.setText("置顶");
						} else {
							tvFrom.setTextColor(CommonUtils
									.getResColor(R.color.text_gray));
							tvFrom.setBackgroundResource(R.color.transparent);
							tvFrom.setPadding(0, 0, 0, 0);
							tvFrom.setText(getDelopyTimeTip(newsInfo
									.getDeployTime()));
						}
					} else {
						if (newsInfo.isTop()) { // 设置置顶
							tvFrom.setTextColor(CommonUtils.getResources()
									.getColor(R.color.red));
							tvFrom.setBackgroundResource(R.drawable.shap_red_frame_rectangle);
							int horizontal = DensityUtil.dip2px(2);
							tvFrom.setPadding(horizontal, 0, horizontal, 0);
							tvFrom.setText("置顶");
						} else {
							tvFrom.setTextColor(CommonUtils
									.getResColor(R.color.text_gray));
							tvFrom.setBackgroundResource(R.color.transparent);
							tvFrom.setPadding(0, 0, 0, 0);
							tvFrom.setText(getDelopyTimeTip(newsInfo
									.getDeployTime()));
						}
					}
				} else {

					// Other lists show the favorite time cut to its year-month-day part; if it
					// cannot be reformatted, the raw string is shown as it is.
					try {
						// 设置收藏时间
						tvFrom.setText(DateUtils.format(
								newsInfo.getFavoriteTime(),
								"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
					} catch (Exception e) {
						tvFrom.setText(newsInfo.getFavoriteTime());
					}
				}

				// 设置评论条数
				tvMsgCount.setText(newsInfo.getTotalPv() + "");

				// 图片
				try {
					// A picture that fails here is skipped, leaving whatever image the view
					// already held.
					imgImage.setImageURI(Uri.parse(newsInfo.getTitlePicture()));
				} catch (Exception e) {
				}

				// 如果是视频类型，则显示标识icon
				if (newsInfo.getNewsType() == 3) {
					imgVideoIcon.setVisibility(View.VISIBLE);
				} else {
					imgVideoIcon.setVisibility(View.GONE);
				}

				// The tag is changed only for the headline list; otherwise its visibility stays as
				// the layout or an earlier binding left it.
				if(isTouTiao){
					if (TextUtils.isEmpty(newsInfo.getHeadTag())) {
						tvTag.setVisibility(View.GONE);
					} else {
						tvTag.setVisibility(View.VISIBLE);
						tvTag.setText(newsInfo.getHeadTag());
					}
				}
			}
		}
	}
}
