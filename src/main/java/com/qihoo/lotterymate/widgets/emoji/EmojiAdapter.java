/*
 * Adapts a list or array of Emojicon items into emoji_item cells for a grid. Every constructor
 * goes through init, which stores the board and the system-default flag. getView reuses cells
 * through a ViewHolder. It sizes each cell from the board's current keyboard height and sends taps
 * to the listener set with setEmojiClickListener, which must be set before any tap.
 */
package com.qihoo.lotterymate.widgets.emoji;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.utils.DensityUtil;
import com.qihoo.lotterymate.widgets.emoji.data.Emojicon;

import java.util.List;

class EmojiAdapter extends ArrayAdapter<Emojicon> {
	EmojiconGridView.OnEmojiconClickedListener emojiClickListener;

	private boolean mUseSystemDefault = false;

	private EmojiconBoard mEmojiconBoard;

	private int mItemHeight;

	private int mSpacing;

	public EmojiAdapter(Context context, EmojiconBoard emojiBoard,
			List<Emojicon> data) {
		super(context, R.layout.emoji_item, data);

		init(emojiBoard, false);
	}

	public EmojiAdapter(Context context, EmojiconBoard emojiBoard,
			List<Emojicon> data, boolean useSystemDefault) {
		super(context, R.layout.emoji_item, data);
		init(emojiBoard, useSystemDefault);
	}

	public EmojiAdapter(Context context, EmojiconBoard emojiBoard,
			Emojicon[] data) {
		super(context, R.layout.emoji_item, data);
		init(emojiBoard, false);
	}

	public EmojiAdapter(Context context, EmojiconBoard emojiBoard,
			Emojicon[] data, boolean useSystemDefault) {
		super(context, R.layout.emoji_item, data);
		init(emojiBoard, useSystemDefault);
	}

	public void setEmojiClickListener(EmojiconGridView.OnEmojiconClickedListener listener) {
		this.emojiClickListener = listener;
	}

	private void init(EmojiconBoard emojiBoard, boolean useSystemDefault) {
		this.mEmojiconBoard = emojiBoard;

		this.mUseSystemDefault = useSystemDefault;

		mItemHeight = DensityUtil.dip2px(24);
		mSpacing = DensityUtil.dip2px(38);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder; 
		if (v == null) {
			v = View.inflate(getContext(), R.layout.emoji_item, null);
			holder = new ViewHolder();

			holder.icon = (EmojiconTextView) v
					.findViewById(R.id.emojicon_icon);
			// The system-default flag is only applied when a cell is inflated. That works because
			// the flag never changes after init.
			holder.icon.setUseSystemDefault(this.mUseSystemDefault);
			
			v.setTag(holder);
		}else {
			holder = (ViewHolder) v.getTag();
		}

		Emojicon emoji = getItem(position);

		if (null != emoji) {
			// Recomputed on every bind, so the cells follow the keyboard height. For example, with
			// a height of 600, mSpacing of 114 and ROWS of 3, each cell is (600-114)/3 = 162 px.
			mItemHeight = (this.mEmojiconBoard.getKeyBoardHeight() - mSpacing)
					/ EmojiconGridView.ROWS;
			holder.icon.setText(emoji.getEmoji());

			// A newly inflated view reports height 0 before layout, so it always gets these params
			// on its first bind.
			if (holder.icon.getHeight() < mItemHeight) {
				holder.icon
						.setLayoutParams(new FrameLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								mItemHeight));
			}
		}
		// The listener is set again on every bind so that a recycled cell reports its current
		// position, even when the item is null.
		holder.icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EmojiAdapter.this.emojiClickListener
						.onEmojiconClicked(getItem(position));
			}
		});

		return v;
	}

	class ViewHolder {
		EmojiconTextView icon;
	}

}
