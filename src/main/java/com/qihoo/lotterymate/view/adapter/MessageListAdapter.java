/*
 * Shows team messages in a ListView, choosing a layout and a tap action from each message's type.
 * Type 1 gets a request-to-join row with ignore and agree buttons, which report to an
 * OnMessageClickListener. Types 2 to 6 and all other types share one plain layout built by
 * dealBaseView; some of them open a finance or match page on tap. updateList replaces the data,
 * and addMoreItems appends to it.
 */
package com.qihoo.lotterymate.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.MatchHomePageActivity;
import com.qihoo.lotterymate.activity.TeamFinanceDetailActivity;
import com.qihoo.lotterymate.model.MessageListModel;

import java.util.ArrayList;
import java.util.List;

public class MessageListAdapter extends BaseAdapter {

	private Context mContext;
	private OnMessageClickListener mListener;
	/**
	 * Never null: it is created empty and both update methods ignore null input.
	 */
	private List<MessageListModel.BaseMessage> mMessages = null;

	public MessageListAdapter(Context mContext) {
		super();
		this.mContext = mContext;
		mMessages = new ArrayList<MessageListModel.BaseMessage>();
	}

	public void setOnMessageClickListener(OnMessageClickListener listener) {
		mListener = listener;
	}

	public void updateList(List<MessageListModel.BaseMessage> messages) {
		// Null is ignored without a refresh; any other list, even an empty one, replaces the
		// contents.
		if (messages != null) {
			this.mMessages.clear();
			this.mMessages.addAll(messages);
			notifyDataSetChanged();
		}
	}

	/**
	 * Appends after the current messages, e.g. for a further page; null is ignored.
	 */
	public void addMoreItems(List<MessageListModel.BaseMessage> messages) {
		if (messages != null) {
			this.mMessages.addAll(messages);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mMessages.size();
	}

	@Override
	public MessageListModel.BaseMessage getItem(int position) {
		return mMessages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// view type is the message type
		switch (getItemViewType(position)) {
		case 1:
			view = getRequestJoinView(position, convertView, parent);
			break;
		case 2:
			view = getTeamMemberView(position, convertView, parent);
			break;
		case 3:
			view = getMatchSignupView(position, convertView, parent);
			break;
		case 4:
			view = getMatchStatisticView(position, convertView, parent);
			break;
		case 5:
			view = getMatchNormalView(position, convertView, parent);
			break;

		case 6:
			view = getFinanceMessageView(position, convertView, parent);
			break;
		default:
			view = getNormalView(position, convertView, parent);
			break;
		}
		return view;
	}

	private View getFinanceMessageView(int position, View convertView,
			ViewGroup parent) {
		NormalMessageViewHolder holder = null;
		final MessageListModel.BaseMessage item = getItem(position);
		return dealBaseView(convertView, item, holder,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the finance detail, with the message's team id, only when the
						// finance id is non-empty.
						if (!TextUtils.isEmpty(item.getmFtId())) {
							TeamFinanceDetailActivity.launch(mContext,
									item.getmFtId(), item.getTeamId());
						}
					}
				});
	}

	private View getRequestJoinView(final int position, View convertView,
			ViewGroup parent) {
		// Uses its own layout and holder; ListView recycles views only within a view type, so the
		// tag here is always a RequestJoinViewHolder.
		RequestJoinViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_request_join, null);
			holder = new RequestJoinViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (RequestJoinViewHolder) convertView.getTag();
		}

		final MessageListModel.BaseMessage item = getItem(position);

		String content = null;
		String meno = item.getMsgMemo();
		if (TextUtils.isEmpty(meno)) {
			content = item.getMsgContent();
		} else {
			content = item.getMsgContent() + "\n" + item.getMsgMemo();
		}

		holder.mTvContent.setText(content);
		holder.mTvTime.setText(item.getFormatTime());

		// Both button handlers are attached again on every bind, so a recycled row reports its
		// current position and message, not the ones it first showed.
		holder.mBtnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MessageListAdapter.this.mListener != null) {
					MessageListAdapter.this.mListener.onIgnoreRequestJoin(
							position, item);
				}
			}
		});

		holder.mBtnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MessageListAdapter.this.mListener != null) {
					MessageListAdapter.this.mListener.onAgreeRequestJoin(
							position, item);
				}
			}
		});

		return convertView;
	}

	private View getMatchSignupView(int position, View convertView,
			ViewGroup parent) {
		NormalMessageViewHolder holder = null;
		final MessageListModel.BaseMessage item = getItem(position);
		return dealBaseView(convertView, item, holder,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Signup, statistic and match-normal rows differ only in the number passed
						// with the match id: 0 here, 1 for statistic and 3 for match normal.
						if (!TextUtils.isEmpty(item.getMatchId())) {
							MatchHomePageActivity.lunch(mContext,
									item.getMatchId(),
									0);
						}
					}
				});
	}

	private View getMatchStatisticView(int position, View convertView,
			ViewGroup parent) {
		NormalMessageViewHolder holder = null;
		final MessageListModel.BaseMessage item = getItem(position);
		return dealBaseView(convertView, item, holder,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!TextUtils.isEmpty(item.getMatchId())) {
							MatchHomePageActivity.lunch(mContext,
									item.getMatchId(),
									1);
						}
					}
				});
	}

	private View getMatchNormalView(int position, View convertView,
			ViewGroup parent) {
		NormalMessageViewHolder holder = null;
		final MessageListModel.BaseMessage item = getItem(position);
		return dealBaseView(convertView, item, holder,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!TextUtils.isEmpty(item.getMatchId())) {
							MatchHomePageActivity.lunch(mContext,
									item.getMatchId(),
									3);
						}
					}
				});
	}

	private View getTeamMemberView(int position, View convertView,
			ViewGroup parent) {
		NormalMessageViewHolder holder = null;
		final MessageListModel.BaseMessage item = getItem(position);
		return dealBaseView(convertView, item, holder,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!TextUtils.isEmpty(item.getTeamId())) {
						}
					}
				});
	}

	private View getNormalView(int position, View convertView, ViewGroup parent) {
		NormalMessageViewHolder holder = null;
		// Passes no tap handler, so these rows do nothing when tapped.
		return dealBaseView(convertView, getItem(position), holder, null);
	}

	private View dealBaseView(View convertView,
			MessageListModel.BaseMessage item, NormalMessageViewHolder holder,
			View.OnClickListener itemClickListener) {
		// The holder argument is always null from callers and is replaced here, either by a new
		// holder or by the recycled view's tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_normal_message, null);
			holder = new NormalMessageViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (NormalMessageViewHolder) convertView.getTag();
		}
		String content = null;
		String meno = item.getMsgMemo();
		// A non-empty memo is appended on its own line; content "A" with memo "B" displays "A\nB".
		if (TextUtils.isEmpty(meno)) {
			content = item.getMsgContent();
		} else {
			content = item.getMsgContent() + "\n" + item.getMsgMemo();
		}
		holder.mTvContent.setText(content);
		holder.mTvTime.setText(item.getFormatTime());

		// Only a non-null handler is attached; plain rows are recycled only among themselves, so
		// they never pick up another type's handler.
		if (itemClickListener != null) {
			holder.mRootView.setOnClickListener(itemClickListener);
		}

		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		MessageListModel.BaseMessage item = getItem(position);
		// The message type is the view type, so it must lie within the range that getViewTypeCount
		// allows.
		return item.getType();
	}

	@Override
	public int getViewTypeCount() {
		// Seven covers view types 0 through 6; ListView expects every getItemViewType value to be
		// below this count.
		return 7;
	}

	class NormalMessageViewHolder {
		public View mRootView;
		public TextView mTvTime;
		public TextView mTvContent;

		public NormalMessageViewHolder(View convertView) {
			mRootView = convertView.findViewById(R.id.root_view);
			mTvTime = (TextView) convertView.findViewById(R.id.tv_time);
			mTvContent = (TextView) convertView.findViewById(R.id.tv_content);
		}
	}

	/**
	 * Adds the request-join row's two buttons to the shared time and content views.
	 */
	class RequestJoinViewHolder extends NormalMessageViewHolder {

		public Button mBtnLeft;
		public Button mBtnRight;

		public RequestJoinViewHolder(View convertView) {
			super(convertView);
			mBtnLeft = (Button) convertView.findViewById(R.id.btn_left);
			mBtnRight = (Button) convertView.findViewById(R.id.btn_right);
		}
	}

	/**
	 * Callbacks for the request-join buttons: the left button ignores the request and the right
	 * button agrees to it.
	 */
	public interface OnMessageClickListener {
		void onIgnoreRequestJoin(int position,
				MessageListModel.BaseMessage message);

		void onAgreeRequestJoin(int position,
				MessageListModel.BaseMessage message);

		void onCheckDetail(int position, MessageListModel.BaseMessage message);
	}

}
