/*
 * Keeps the rows of a chat list view in one linked list in which message items are grouped under
 * TIME divider items, and turns each row into a view. Older history is put in front through
 * setChatRecordList and addFirst, and new messages go at the end through addLast. An own (ME)
 * record whose vt matches a real-time ME row updates that row in place rather than adding one.
 * Each record's user name and icon are handed to ChatHelper by qid and then cleared on the record,
 * so the view holders look them up by qid. The status methods walk back from the tail on API 9+
 * and stop at the first row that fails their test; below API 9 they walk the whole list from the
 * head.
 */
package com.qihoo.lotterymate.chat.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.LoginMainActivity;
import com.qihoo.lotterymate.activity.UserMainActivity;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.chat.ChatHelper;
import com.qihoo.lotterymate.chat.ChatRecordCallback;
import com.qihoo.lotterymate.chat.adapter.ChatItem.ChatItemType;
import com.qihoo.lotterymate.chat.model.ChatRecord;
import com.qihoo.lotterymate.chat.model.ChatRecord.AckState;
import com.qihoo.lotterymate.chat.model.ChatRecord.SendState;
import com.qihoo.lotterymate.match.GameLiveHelper;
import com.qihoo.lotterymate.utils.DateUtils;
import com.qihoo.lotterymate.widgets.emoji.EmojiconTextView;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ChatRecordAdapter extends BaseAdapter {
	/**
	 * Gap in seconds above which two neighbouring messages fall into separate time groups:
	 * 10:00:00 and 10:02:01 differ by 121 s and get a divider, while 10:00:00 and 10:02:00 differ
	 * by 120 s and share one.
	 */
	public static final long TIME_DELTA = 2 * 60;
	
	/**
	 * Holds TIME rows and message rows mixed together, and every method that changes it runs under
	 * this adapter's lock.
	 */
	private final LinkedList<ChatItem> mItemList = new LinkedList<ChatItem>();
	private final Activity mActivity;
	private ChatRecordCallback mCallback;
	
	public ChatRecordAdapter(Activity activity) {
		mActivity = activity;
		// An activity that implements ChatRecordCallback becomes the default callback, and
		// setCallback may replace it. With no callback set, read reporting and the long-press menu
		// do nothing.
		if (mActivity instanceof ChatRecordCallback) {
			mCallback = (ChatRecordCallback) mActivity;
		}
	}
	
	public void setCallback(ChatRecordCallback callback) {
		mCallback = callback;
	}
	
	/**
	 * Each record is put in front in turn, so the last element of recordList ends up at the head
	 * of the list.
	 */
	public synchronized void setChatRecordList(List<ChatRecord> recordList) {
		mItemList.clear();
		ChatHelper.clearUsers();
		if (recordList != null) {
			for (ChatRecord record : recordList) {
				addFirstInternal(record);
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * The result counts every row inserted: each record adds its message row plus a new TIME row
	 * when one is created, so 1 or 2 per record.
	 */
	public synchronized int addFirst(List<ChatRecord> recordList) {
		int addedItemCount = 0;
		if (recordList != null && !recordList.isEmpty()) {
			for (ChatRecord record : recordList) {
				addedItemCount += addFirstInternal(record);
			}
			notifyDataSetChanged();
		}
		//方法返回 前面添加的item数量
		return addedItemCount;
	}
	
	public synchronized void addLast(List<ChatRecord> recordList) {
		if (recordList != null && !recordList.isEmpty()) {
			for (ChatRecord record : recordList) {
				addLastInternal0(record);
			}
			notifyDataSetChanged();
		}
	}
	
	public synchronized void addLast(ChatRecord record) {
		if (record != null) {
			addLastInternal0(record);
			notifyDataSetChanged();
		}
	}
	
	@SuppressLint("NewApi")
	private synchronized void addLastInternal0(ChatRecord record) {
		if (record != null) {
			if (record.getType() == ChatItemType.ME) {
				ChatRecord found = null;
				Iterator<ChatItem> itor;
				// descendingIterator needs API 9, and it lets the search start from the newest
				// rows.
				if (isSdk9Plus()) {
					itor = mItemList.descendingIterator();
				} else {
					itor = mItemList.iterator();
				}
				while (itor.hasNext()) {
					ChatItem item = itor.next();
					if (item.getType() != ChatItemType.ME) continue;
					ChatRecord cr = item.getChatRecord();
					// Only real-time rows can be matched, and only by an equal vt. A record with a
					// null vt never matches and is appended.
					if (cr.isRealTime()) {
						String vt = record.getVt();
						if (vt == null || !vt.equals(cr.getVt())) {
							continue;
						}
						found = cr;
						break;
					} else {
						if (isSdk9Plus()) {
							// From the tail, the first non-real-time ME row ends the search. The
							// forward walk below API 9 has to pass over such rows instead.
							break;
						} else {
							continue;
						}
					}
				}
				// The matched row keeps its place and content and only takes the new id and
				// states. The incoming record's user details still go to ChatHelper.
				if (found != null) {
					found.setId(record.getId());
					found.setSendState(record.getSendState());
					found.setAckState(record.getAckState());
					saveUser(record);
				} else {
					addLastInternal(record);
				}
			} else {
				addLastInternal(record);
			}
		}
	}
	
	/**
	 * Puts the record at index 1, just under a TIME row at the head, and returns how many rows
	 * were added.
	 */
	private synchronized int addFirstInternal(ChatRecord record) {
		int addedItemCount = 0;
		if (record != null) {
			saveUser(record);
			ChatItem item = new ChatItem(record.getType());
			item.setChatRecord(record);
			
			if (!mItemList.isEmpty()) {
				ChatItem first = mItemList.getFirst();
				// With a TIME head of 10:05:00, a record from 10:04:00 (60 s gap) moves that
				// divider back to 10:04:00 and joins its group. A record from 10:00:00 (300 s gap)
				// gets a new divider in front.
				boolean isTimeDivider = isTimeDivider(record.getTime(), first.getTime());
				if (isTimeDivider) {
					ChatItem newItem = new ChatItem(ChatItemType.TIME);
					newItem.setTime(record.getTime());
					mItemList.addFirst(newItem);
					
					addedItemCount++;
				} else {
					if (first.getType() == ChatItemType.TIME) {
						//更新时间记录
						first.setTime(record.getTime());
					} else {
						// The head is a message within the gap, yet a new divider is still put in
						// front so the list always starts with a TIME row.
						ChatItem newItem = new ChatItem(ChatItemType.TIME);
						newItem.setTime(record.getTime());
						mItemList.addFirst(newItem);  //添加时间
						
						addedItemCount++;
					}
				}
			} else {
				//添加第一条记录的同时，添加时间item
				ChatItem newItem = new ChatItem(ChatItemType.TIME);
				newItem.setTime(record.getTime());
				mItemList.addFirst(newItem);
				
				addedItemCount++;
			}
			
			//添加消息item
			mItemList.add(1, item);
			addedItemCount++;
		}
		return addedItemCount;
	}
	
	/**
	 * Appends the record, adding a TIME row only when the list is empty or the gap to the last
	 * message is over TIME_DELTA.
	 */
	private synchronized void addLastInternal(ChatRecord record) {
		if (record != null) {
			saveUser(record);
			ChatItem item = new ChatItem(record.getType());
			item.setChatRecord(record);
			
			if (!mItemList.isEmpty()) {
				ChatItem last = mItemList.get(mItemList.size() - 1);
				// A trailing TIME row with nothing under it takes the new record's time and serves
				// as its divider.
				if (last.getType() == ChatItemType.TIME) {
					//更新时间记录
					last.setTime(item.getTime());
				} else {
					boolean isTimeDivider = isTimeDivider(last.getChatRecord().getTime(), 
							record.getTime());
					if (isTimeDivider) {
						ChatItem newItem = new ChatItem(ChatItemType.TIME);
						newItem.setTime(record.getTime());
						mItemList.addLast(newItem);
					}
				}
			} else {
				//添加第一条记录的同时，添加时间item
				ChatItem newItem = new ChatItem(ChatItemType.TIME);
				newItem.setTime(record.getTime());
				mItemList.addLast(newItem);
			}
			
			//添加消息item
			mItemList.addLast(item);
		}
	}
	
	/**
	 * Finds the first non-TIME row whose record has this id, counting TIME rows in the index, and
	 * removes it while keeping the dividers consistent. Matching an own message stops the search
	 * without deleting anything.
	 */
	public synchronized void delete(long id) {
		if (!mItemList.isEmpty()) {
			Iterator<ChatItem> itor = mItemList.iterator();
			int index = 0;
			int find = -1;
			while (itor.hasNext()) {
				ChatItem item = itor.next();
				if (item.getType() == ChatItemType.TIME) {
					index++;
					continue;
				}
				ChatRecord cr = item.getChatRecord();
				if (cr.getId() == id) {
					if (cr.getType() == ChatItemType.ME) {
						//我发送的消息不能删
						break;
					} else {
						find = index;
						break;
					}
				}
				index++;
			}
			
			if (find != -1) {
				int size = mItemList.size();
				// A message at the head has no divider above it, so it is removed on its own.
				if (find == 0) {
					mItemList.remove(find);
				} else if (find == size - 1) {
					int leftPos = find - 1;
					if (leftPos < 0) {
						mItemList.remove(find);
					} else {
						ChatItem left = mItemList.get(leftPos);
						if (left.getType() == ChatItemType.TIME) {
							// The item at find is removed before its divider at find - 1 so the
							// smaller index still points to the divider.
							mItemList.remove(find);
							mItemList.remove(leftPos);
						} else {
							mItemList.remove(find);
						}
					}
				} else if (find > 0 && find < (size - 1)) {
					ChatItem left = mItemList.get(find - 1);
					ChatItem current = mItemList.get(find);
					ChatItem right = mItemList.get(find + 1);
					// The message was alone in its group, so its divider goes too.
					if (left.getType() == ChatItemType.TIME && right.getType() == ChatItemType.TIME) {
						mItemList.remove(find);
						mItemList.remove(find - 1);
					} else if (left.getType() == ChatItemType.TIME && right.getType() != ChatItemType.TIME) {
						mItemList.remove(find);
						// The message was first in its group, so the divider moves on to the next
						// message's time.
						left.setTime(right.getChatRecord().getTime());
					} else if (left.getType() != ChatItemType.TIME && right.getType() == ChatItemType.TIME) {
						mItemList.remove(find);
					} else {
						// Between two messages, the row turns into a divider when its neighbours
						// are more than TIME_DELTA apart, which keeps them in separate groups:
						// 10:00:00 and 10:05:00 give a divider with 10:05:00.
						boolean isCurrentTime = isTimeDivider(
								left.getChatRecord().getTime(), 
								right.getChatRecord().getTime());
						if (isCurrentTime) {
							//将当前聊天item改造成时间item
							current.setType(ChatItemType.TIME);
							current.setTime(right.getChatRecord().getTime());
						} else {
							//删除当前item
							mItemList.remove(find);
						}
					}
				}
				
				notifyDataSetChanged();
			}
		}
	}
	
	@SuppressLint("NewApi")
	public synchronized void readAll() {
		Iterator<ChatItem> itor;
		if (isSdk9Plus()) {
			itor = mItemList.descendingIterator();
		} else {
			itor = mItemList.iterator();
		}
		while (itor.hasNext()) {
			ChatItem item = itor.next();
			if (item.getType() == ChatItemType.TIME) {
				continue;
			}
			ChatRecord cr = item.getChatRecord();
			if (cr.isRealTime()) {
				cr.read();
			} else {
				if (isSdk9Plus()) {
					break;
				}
			}
		}
	}
	
	@SuppressLint("NewApi")
	public synchronized int getUnreadRealTimeMessageCount() {
		int count = 0;
		Iterator<ChatItem> itor;
		if (isSdk9Plus()) {
			itor = mItemList.descendingIterator();
		} else {
			itor = mItemList.iterator();
		}
		while (itor.hasNext()) {
			ChatItem item = itor.next();
			ChatItemType type = item.getType();
			if (type == ChatItemType.TIME) {
				continue;
			}
			ChatRecord cr = item.getChatRecord();
			if (cr != null && cr.isRealTime() && cr.isUnread()) {
				count++;
			} else {
				if (isSdk9Plus()) {
					break;
				} else {
					count = 0;
				}
			}
		}
		return count;
	}
	
	@SuppressLint("NewApi")
	public synchronized void onForbidden() {
		boolean changed = false;
		Iterator<ChatItem> itor;
		if (isSdk9Plus()) {
			itor = mItemList.descendingIterator();
		} else {
			itor = mItemList.iterator();
		}
		while (itor.hasNext()) {
			ChatItem item = itor.next();
			ChatItemType type = item.getType();
			if (type != ChatItemType.ME) {
				continue;
			}
			ChatRecord cr = item.getChatRecord();
			if (cr != null && cr.isRealTime() && cr.isWaitingAck()) {
				cr.setAckState(AckState.FORBIDDEN);
				changed = true;
			} else {
				if (isSdk9Plus()) {
					break;
				}
			}
		}
		if (changed) {
			notifyDataSetChanged();
		}
	}
	
	@SuppressLint("NewApi")
	public synchronized void onConnectionLost() {
		boolean changed = false;
		Iterator<ChatItem> itor;
		if (isSdk9Plus()) {
			itor = mItemList.descendingIterator();
		} else {
			itor = mItemList.iterator();
		}
		while (itor.hasNext()) {
			ChatItem item = itor.next();
			ChatItemType type = item.getType();
			if (type == ChatItemType.TIME) {
				continue;
			}
			ChatRecord cr = item.getChatRecord();
			if (cr.isRealTime()) {
				if (type == ChatItemType.ME) {
					if (cr.isSending()) {
						cr.setSendState(SendState.FAILURE);
						changed = true;
					}
					if (cr.isWaitingAck()) {
						cr.setSendState(SendState.FAILURE);
						changed = true;
					}
				}
			} else {
				if (isSdk9Plus()) {
					break;
				}
			}
		}
		if (changed) {
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Moves the name and icon into ChatHelper under the record's qid. A second call on the same
	 * record would pass nulls to ChatHelper.setUser.
	 */
	private void saveUser(ChatRecord record) {
		if (record != null) {
			ChatHelper.setUser(record.getQid(), record.getUserName(), record.getUserIcon());
			record.setUserName(null);
			record.setUserIcon(null);
		}
	}
	
	private boolean isTimeDivider(String time1, String time2) {
		// The absolute value makes the order of the arguments irrelevant.
		long deltaMilliSecond = Math.abs(diff(time1, time2));
		long deltaSecond = deltaMilliSecond / 1000;
		
		return deltaSecond > (TIME_DELTA);
	}
	
	/**
	 * Returns time1 minus time2 in milliseconds. If either string fails to parse, the exception is
	 * swallowed and 0 is returned, so no divider is made.
	 */
	private long diff(String time1, String time2) {
		long diff = 0;
		try {
			Date date1 = DateUtils.parse(time1, "yyyy-MM-dd HH:mm:ss");
			Date date2 = DateUtils.parse(time2, "yyyy-MM-dd HH:mm:ss");
			diff = date1.getTime() - date2.getTime();
		} catch (Exception e) {
		}
		return diff;
	}
	
	private boolean isSdk9Plus() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}

	@Override
	public int getCount() {
		return mItemList.size();
	}

	@Override
	public ChatItem getItem(int pos) {
		return mItemList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// The position serves as the id, so an id does not follow a row after items are added in
		// front.
		return pos;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		ChatItem item = getItem(pos);
		LayoutInflater inflater = LayoutInflater.from(mActivity);
		
		View recycleView = null;
		ViewHolder holder = null;
		
		// A recycled view is reused only when its holder was built for the same row type.
		// Otherwise a new view is inflated for the right layout.
		if (view != null) {
			ViewHolder viewHolder = (ViewHolder) view.getTag();
			if (viewHolder != null) {
				if (viewHolder.getType() == item.getType()) {
					recycleView = view;
					holder = viewHolder;
				}
			}
		}

		if (recycleView == null) {
			View newView = null;
			switch (item.getType()) {
			case TIME:
				newView = inflater.inflate(R.layout.item_chat_time, parent, false);
				holder = new TimeViewHolder(newView);
				newView.setTag(holder);
				break;
			case ME:
				newView = inflater.inflate(R.layout.item_chat_me, parent, false);
				holder = new MeViewHolder(newView);
				newView.setTag(holder);
				break;
			case OTHER:
				newView = inflater.inflate(R.layout.item_chat_other, parent, false);
				holder = new OtherViewHolder(newView);
				newView.setTag(holder);
				break;
			case ADMIN:
				newView = inflater.inflate(R.layout.item_chat_admin, parent, false);
				holder = new AdminViewHolder(newView);
				newView.setTag(holder);
				break;
			}
			recycleView = newView;
		}
		
		if (holder != null) {
			// Binding also marks an unread record read and reports it through the callback.
			holder.setChatItem(item);
		}
		
		return recycleView;
	}
	
	/**
	 * Base for the per-type row holders. getType decides whether a recycled view fits an item.
	 */
	abstract class ViewHolder {
		View mRootView;
		ChatItem mItem;
		
		public ViewHolder(View view) {
			mRootView = view;
		}
		
		protected abstract ChatItemType getType();
		
		protected abstract void updateUi();
		
		/**
		 * Updates the views first, then marks the record read, so a record is reported once, when
		 * it is first shown unread.
		 */
		public void setChatItem(ChatItem item) {
			mItem = item;
			if (mItem != null) {
				updateUi();
				readChatRecord();
			}
		}
		
		private void readChatRecord() {
			if (mItem != null && mCallback != null) {
				ChatRecord cr = mItem.getChatRecord();
				if (cr != null && cr.isUnread()) {
					cr.read();
					// The record is marked read before the callback, so binding it again does not
					// report it twice.
					mCallback.onReadChatRecord(cr);
				}
			}
		}
	}
	
	class TimeViewHolder extends ViewHolder {
		TextView mTimeView;
		
		public TimeViewHolder(View view) {
			super(view);
			mTimeView = (TextView) view.findViewById(R.id.chat_time);
		}

		@Override
		protected ChatItemType getType() {
			return ChatItemType.TIME;
		}

		@Override
		protected void updateUi() {
			if (mItem != null) {
				// Any exception, such as a time that cannot be parsed, leaves the view's previous
				// text in place.
				try {
					mTimeView.setText(getTimeText());
				} catch (Exception e) {
				}
			}
		}
		
		private String getTimeText() {
			String timeText = null;
			if (mItem == null) {
				timeText = "--";
			} else {
				long time = GameLiveHelper.getCurrentTime();
				// todayStart is today's midnight and yesterdayStart is yesterday's midnight, based on
				// GameLiveHelper's clock. A message at 23:10 the day before shows as "昨天 23:10";
				// anything older shows the full date.
				Date today = DateUtils.parse(DateUtils.format(new Date(time), "yyyy-MM-dd"), "yyyy-MM-dd");
				long todayStart = today.getTime();
				long yesterdayStart = todayStart - 24 * 60 * 60 * 1000;
				Date date = DateUtils.parse(mItem.getTime(), "yyyy-MM-dd HH:mm:ss");
				long itemTime = date.getTime();
				if (itemTime < yesterdayStart) {
					timeText = DateUtils.format(date, "yyyy-MM-dd HH:mm");
				} else if (itemTime < todayStart) {
					timeText = DateUtils.format(date, "昨天 HH:mm");
				} else {
					timeText = DateUtils.format(date, "HH:mm");
				}
			}
			return timeText;
		}
	}
	
	class MeViewHolder extends ViewHolder {
		SimpleDraweeView mUserIconView;
		EmojiconTextView mContentView;
		View mErrorView;
		ImageView mSendingView;

		public MeViewHolder(View view) {
			super(view);
			mUserIconView = (SimpleDraweeView) view.findViewById(R.id.chat_user_icon);
			mContentView = (EmojiconTextView) view.findViewById(R.id.chat_content);
			mErrorView = view.findViewById(R.id.chat_error);
			mSendingView = (ImageView) view.findViewById(R.id.chat_sending);
		}
		
		@Override
		protected ChatItemType getType() {
			return ChatItemType.ME;
		}

		@Override
		protected void updateUi() {
			if (mItem != null) {
				final ChatRecord record = mItem.getChatRecord();
				if (record != null) {
					//设置用户头像
					String userIcon = ChatHelper.getUserIcon(record.getQid());
					// The icon comes from ChatHelper by qid because saveUser cleared it on the
					// record.
					mUserIconView.setImageURI(Uri.parse(userIcon));
					
					//设置正文
					mContentView.setText(record.getContent());
					
					//start sending animation
					Drawable drawable = mSendingView.getDrawable();
					// The animation is restarted on every bind. Visibility below decides whether
					// it is seen.
					if (drawable instanceof AnimationDrawable) {
						AnimationDrawable ad = (AnimationDrawable) drawable;
						ad.start();
					}
					
					// Failure and forbidden take precedence: the error mark shows and the sending
					// mark is hidden. The sending mark shows only while sending or waiting for an
					// ack.
					if (record.isSendFailure() || record.isForbidden()) {
						mErrorView.setVisibility(View.VISIBLE);
						mSendingView.setVisibility(View.GONE);
					} else {
						mErrorView.setVisibility(View.GONE);
						if (record.isSending() || record.isWaitingAck()) {
							mSendingView.setVisibility(View.VISIBLE);
						} else {
							mSendingView.setVisibility(View.GONE);
						}
					}
					
					//设置用户头像点击事件
					mUserIconView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!UserSessionManager.isUserLoggedIn()) {
								LoginMainActivity.launch(mActivity);
							} else {
								String qid = record.getQid();
								// Blocks profile launches for an empty qid and for the strings "0"
								// and "null".
								if (!TextUtils.isEmpty(qid) && !"0".equals(qid) && !"null".equalsIgnoreCase(qid)) {
									UserMainActivity.launch(mActivity, qid);
								}
							}
						}
					});
					
					//设置长按消息文字弹出菜单
					mContentView.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							if (mCallback != null) {
								// Reads the holder's current item at press time, so a recycled
								// view opens the menu for the record it now shows. Returning true
								// consumes the long press.
								mCallback.onPopupChatMenu(mItem.getChatRecord());
							}
							return true;
						}
					});
				}
			}
		}
	}
	
	class OtherViewHolder extends ViewHolder {
		SimpleDraweeView mUserIconView;
		TextView mUserNameView;
		EmojiconTextView mContentView;
		
		public OtherViewHolder(View view) {
			super(view);
			mUserIconView = (SimpleDraweeView) view.findViewById(R.id.chat_user_icon);
			mUserNameView = (TextView) view.findViewById(R.id.chat_user_name);
			mContentView = (EmojiconTextView) view.findViewById(R.id.chat_content);
		}
		
		@Override
		protected ChatItemType getType() {
			return ChatItemType.OTHER;
		}

		@Override
		protected void updateUi() {
			if (mItem != null) {
				final ChatRecord record = mItem.getChatRecord();
				if (record != null) {
					//设置用户头像
					String userIcon = ChatHelper.getUserIcon(record.getQid());
					mUserIconView.setImageURI(Uri.parse(userIcon));
					
					//设置用户昵称
					mUserNameView.setText(ChatHelper.getUserName(record.getQid()));
					
					//设置正文
					mContentView.setText(record.getContent());
					
					//设置用户头像点击事件
					mUserIconView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!UserSessionManager.isUserLoggedIn()) {
								LoginMainActivity.launch(mActivity);
							} else {
								String qid = record.getQid();
								if (!TextUtils.isEmpty(qid) && !"0".equals(qid) && !"null".equalsIgnoreCase(qid)) {
									UserMainActivity.launch(mActivity, qid);
								}
							}
						}
					});
					
					//设置长按消息文字弹出菜单
					mContentView.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							if (mCallback != null) {
								mCallback.onPopupChatMenu(mItem.getChatRecord());
							}
							return true;
						}
					});
				}
			}
		}
	}
	
	/**
	 * Binds its views exactly like OtherViewHolder. Its own type keeps admin rows and other rows
	 * from reusing each other's views, which come from different layouts.
	 */
	class AdminViewHolder extends OtherViewHolder {

		public AdminViewHolder(View view) {
			super(view);
		}

		@Override
		protected ChatItemType getType() {
			return ChatItemType.ADMIN;
		}
	}
}
