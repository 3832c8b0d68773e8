/*
 * Hosts one content child between a header and a footer and slides all three by a pull offset,
 * turning vertical drags into pull-down or pull-up requests. dispatchTouchEvent feeds
 * handlePullTouchEvent, which locks each gesture to one axis; for vertical drags doActionMove
 * grows mPullDownY or shrinks mPullUpY with damping and moves mState from PULLING to a release
 * state. ACTION_UP turns a release state into a handling state, calls the listener and starts
 * hide(). hide() runs RollbackTimer, whose timer thread posts messages to mRollbackHandler; each
 * message shrinks the offset and requests a layout, which onLayout applies. The caller ends the
 * work with notifyPullHandled or its per-direction forms, which show the result and then roll the
 * header or footer away.
 */
package com.qihoo.lotterymate.widgets.pulltorefresh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.server.utils.Log;

import java.lang.reflect.Constructor;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class PullLayout extends FrameLayout {
	public static final String TAG = PullLayout.class.getSimpleName();
	

	/**
	 * Values of mState; PULLING is also the idle state, and DONE marks a finished request whose
	 * result is still shown.
	 */
	public static final int PULLING = 0;
	public static final int RELEASE_TO_HANDLING_PULL_DOWN = 1;
	public static final int HANDLING_PULL_DOWN = 2;
	public static final int RELEASE_TO_HANDLING_PULL_UP = 3;
	public static final int HANDLING_PULL_UP = 4;
	public static final int DONE = 5;

	private int mState = PULLING;

	// 下拉头部回滚的距离
	private float mPullDownY = 0;
	// 上拉头部回滚的距离
	private float mPullUpY = 0;

	// 下拉头部回滚需要的距离
	private float mPullDownDistance = 200;
	// 上拉头部回滚需要的距离
	private float mPullUpDistance = 200;

	// 用来保存上一次触摸屏幕时的坐标，用于完成滑动
	private float mLastX;
	// 用来保存上一次触摸屏幕时的坐标，用于完成滑动
	private float mLastY;

	// 位移距离
	private float mDistanceX;
	// 位移距离
	private float mDistanceY;

	// 手指移动距离大于此值，即可开始进行滑动，防止事件抖动
	public static final int MIN_MOVE_DISTANCE = 20;

	// 自动回滚到处于处理状态时的速度
	private float MOVE_SPEED = 8;
	// 第一次执行布局
	private boolean mIsLayouted = false;
	// 是否已经完导致滑动的操作（触摸或按压）
	private boolean mIsTouching = false;
	// 阻尼系数
	private float mRadio = 2;

	// 是否可以进行下拉操作
	private boolean mCanPullDown = true;
	// 是否可以进行上拉操作
	private boolean mCanPullUp = true;
	// 是否已经完成了该次手势需要的触发事件
	private int mEvents;
	/**
	 * Content that decides whether a pull may start; set by setPullable or taken in onLayout from
	 * a content child that implements Pullable, and checked before mPullableView.
	 */
	private Pullable mPullable;
	/**
	 * Content child that does not implement Pullable; its checks go through PullHelper.
	 */
	private View mPullableView;
	/**
	 * Created in initView from the styled class names when they load, otherwise as the default
	 * header and footer, so neither is null after construction.
	 */
	private PullLayoutHandlerView mHeaderView, mFooterView;
	/**
	 * Class names from the pullDownStyle and pullUpStyle attributes; null when an attribute is
	 * absent.
	 */
	private String mHeaderStyle, mFooterStyle;
	private RollbackTimer mRollbackTimer;
	private OnPullDownListener mPullDownListener;
	private OnPullUpListener mPullUpListener;
	/**
	 * Pull-down is enabled by default and pull-up is not, so setPullUpable(true) is needed before
	 * any pull-up.
	 */
	private boolean mPullDownable = true;
	private boolean mPullUpable = false;

	/**
	 * Axis lock for the current gesture: set once one axis has moved MIN_MOVE_DISTANCE and cleared
	 * on ACTION_DOWN; only a vertical lock lets doActionMove run.
	 */
	private boolean mIsVerticalScrolling = false;
	private boolean mIsHorizontalScrolling = false;

	/**
	 * 执行自动回滚的handler
	 */
	private Handler mRollbackHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Speed grows with the visible offset: with a measured height of 1000 and an offset of
			// 500, tan(pi/4) is 1, so each tick moves 8 + 5 = 13 px; at offset 0 it is 8 px, and
			// it rises steeply as the offset nears the height.
			MOVE_SPEED = (float) (8 + 5 * Math.tan(Math.PI / 2 / getMeasuredHeight() * (mPullDownY + Math.abs(mPullUpY))));
			// With the finger up and a request running, the rollback is held at the header or
			// footer height by clamping and cancelling the timer, so the indicator stays visible;
			// if a drag during handling left mIsTouching set, this is skipped and the offset rolls
			// on to zero.
			if (!mIsTouching) {
				// 正在刷新，且没有完全停止下来
				if (mState == HANDLING_PULL_DOWN && mPullDownY <= mPullDownDistance) {
					mPullDownY = mPullDownDistance;
					mRollbackTimer.cancel();
				}
				// 正在加载，且没有完全停止下来
				else if (mState == HANDLING_PULL_UP && -mPullUpY <= mPullUpDistance) {
					mPullUpY = -mPullUpDistance;
					mRollbackTimer.cancel();
				}
			}

			// Only one offset moves per tick, pull-down first; the two are not expected to be
			// nonzero together.
			if (mPullDownY > 0) {
				mPullDownY -= MOVE_SPEED;
			} else if (mPullUpY < 0)
				mPullUpY += MOVE_SPEED;

			// An overshoot below zero means the header is hidden: clamp to 0, return to PULLING
			// unless a request is still running, and stop ticking.
			if (mPullDownY < 0) {
				// 已完成回弹
				mPullDownY = 0;

				// 隐藏后恢复正常状态
				if (mState != HANDLING_PULL_DOWN && mState != HANDLING_PULL_UP) {
					changeState(PULLING);
				}
				mRollbackTimer.cancel();
				requestLayout();
			}

			// Same as above for the footer, whose offset runs from negative values up to 0.
			if (mPullUpY > 0) {
				// 已完成回弹
				mPullUpY = 0;

				// 隐藏后恢复正常状态
				if (mState != HANDLING_PULL_DOWN && mState != HANDLING_PULL_UP) {
					changeState(PULLING);
				}
				mRollbackTimer.cancel();
				requestLayout();
			}
			// 刷新布局,会自动调用onLayout
			requestLayout();
			// 没有刷新或没有更多数据时→恢复初始状态
			if (mPullDownY + Math.abs(mPullUpY) == 0) {
				// Nothing is visible any more, so the timer stops.
				mRollbackTimer.cancel();
			}
		}
	};

	public PullLayout(Context context) {
		this(context, null);
	}

	public PullLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Both style attributes name header and footer view classes; a missing attribute leaves the
	 * name null and initView uses the default view.
	 */
	public PullLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PullLayout, defStyle, 0);
		mHeaderStyle = array.getString(R.styleable.PullLayout_pullDownStyle);
		mFooterStyle = array.getString(R.styleable.PullLayout_pullUpStyle);
		array.recycle();

		initView(context);
	}

	private void initView(Context context) {
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mHeaderView = newHandlerView(mHeaderStyle);
		if (mHeaderView == null) {
			mHeaderView = new PullLayoutHeaderView(getContext());
		}
		addView(mHeaderView, lp);

		mFooterView = newHandlerView(mFooterStyle);
		if (mFooterView == null) {
			mFooterView = new PullLayoutFooterView(getContext());
		}
		addView(mFooterView, lp);

		mRollbackTimer = new RollbackTimer(mRollbackHandler);
	}

	public PullLayoutHandlerView getHeaderView() {
		return mHeaderView;
	}

	public PullLayoutHandlerView getFooterView() {
		return mFooterView;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private PullLayoutHandlerView newHandlerView(String className) {
		PullLayoutHandlerView view = null;
		try {
			Class clazz = Class.forName(className);
			Constructor constructor = clazz.getDeclaredConstructor(Context.class);
			view = (PullLayoutHandlerView) constructor.newInstance(getContext());
		} catch (Exception e) {
		}
		return view;
	}

	/**
	 * Pull handling sees each event before the children, so the ACTION_CANCEL rewrite in
	 * doActionMove reaches them; returning true keeps this layout receiving the rest of every
	 * gesture whatever the children return.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (canPull()) {
			handlePullTouchEvent(ev);
		}
		super.dispatchTouchEvent(ev);
		return true;
	}

	private void handlePullTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A new gesture clears the distances, the axis lock and the multi-pointer flag, stops
			// any rollback and re-enables both pull directions.
			mDistanceX = 0;
			mDistanceY = 0;
			// 手指按下时，记录LastX，初始化mDistanceX
			mLastX = ev.getX();
			// 认为第一次的Y是手指真正按下时的Y，让RadioMove做位移；而不是FirstY，让RadioMove做位移
			mLastY = ev.getY();
			// 手指落地，结束回滚
			mRollbackTimer.cancel();
			mEvents = 0;
			releasePull();
			mIsHorizontalScrolling = false;
			mIsVerticalScrolling = false;
			break;
		case MotionEvent.ACTION_UP:
			doActionUp(ev);
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_POINTER_DOWN:
			// A second pointer going down or up sets mEvents to -1, so the next move only resets
			// it to 0 instead of applying the Y jump between pointers to the offsets.
			mEvents = -1;
			break;
		case MotionEvent.ACTION_MOVE:
			float x = ev.getX();
			float y = ev.getY();
			// 手指移动时，实时更新mDistanceX和mDistanceY
			mDistanceX = mDistanceX + Math.abs(x - mLastX);
			// Each axis adds absolute steps, and the larger one locks once it reaches
			// MIN_MOVE_DISTANCE: 25 px sideways against 10 px down locks horizontal, and nothing
			// pulls until the next ACTION_DOWN. The move that sets the lock does not pull.
			mDistanceY = mDistanceY + Math.abs(y - mLastY);
			// 根据两方向上的移动距离做条件判断，防止移动不灵敏的情况
			if (!mIsHorizontalScrolling && !mIsVerticalScrolling) {
				if (mDistanceX > mDistanceY) {
					if (mDistanceX >= MIN_MOVE_DISTANCE) {
						mIsHorizontalScrolling = true;
					}
				} else {
					if (mDistanceY >= MIN_MOVE_DISTANCE) {
						mIsVerticalScrolling = true;
					}
				}
			} else {
				if (mIsVerticalScrolling) {
					doActionMove(ev);
				}
			}
			// 手指移动完成后，更新LastX和LastY
			mLastX = x;
			// doActionMove reads mLastY before this update, so the delta it applies is exactly
			// this move's step.
			mLastY = y;
			break;
		}
	}

	private void doActionUp(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			// Only a release beyond the full header or footer height clears mIsTouching; otherwise
			// a flag set by dragging during handling stays set and lets the rollback run past the
			// handling height.
			if (mPullDownY > mPullDownDistance || -mPullUpY > mPullUpDistance)
				mIsTouching = false;

			// Releasing in a release state starts the request; in any other state nothing starts
			// and the view just rolls back.
			if (mState == RELEASE_TO_HANDLING_PULL_DOWN) {
				changeState(HANDLING_PULL_DOWN);
				if (mPullDownListener != null) {
					mPullDownListener.onPullDown(this);
				}
			} else if (mState == RELEASE_TO_HANDLING_PULL_UP) {
				changeState(HANDLING_PULL_UP);
				if (mPullUpListener != null) {
					mPullUpListener.onPullUp(this);
				}
			}
			hide();
		}
	}

	private void doActionMove(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			// 防止上下综合滑动
			if (mEvents == 0) {
				// A pull already showing continues even if canPullDown would now refuse, so the
				// user can drag it back; pull-up is tried only when no pull-down is showing.
				if (mPullDownY > 0 || (canPullDown())) {
					// 可以下拉，正在加载时不能下拉
					// 对实际滑动距离做缩小，造成用力拉的感觉
					mPullDownY += (ev.getY() - mLastY) / mRadio;
					// Dragging the header back past zero ends pull-down for this gesture and
					// allows pull-up, so one gesture can turn into a pull-up; ACTION_DOWN
					// re-enables both through releasePull.
					if (mPullDownY < 0) {
						mPullDownY = 0;
						mCanPullDown = false;
						mCanPullUp = true;
					}
					// Offsets are capped at the layout height, which keeps the tangent argument in
					// the speed and damping formulas at most pi/2.
					if (mPullDownY > getMeasuredHeight())
						mPullDownY = getMeasuredHeight();
					// Dragging during handling sets mIsTouching so the rollback handler does not
					// hold the header at its handling height.
					if (mState == HANDLING_PULL_DOWN) {
						mIsTouching = true;
					}
				} else if (mPullUpY < 0 || (canPullUp())) {
					// 可以上拉，正在刷新时不能上拉
					mPullUpY += (ev.getY() - mLastY) / mRadio;
					if (mPullUpY > 0) {
						mPullUpY = 0;
						mCanPullDown = true;
						mCanPullUp = false;
					}
					if (mPullUpY < -getMeasuredHeight())
						mPullUpY = -getMeasuredHeight();

					if (mState == HANDLING_PULL_UP) {
						mIsTouching = true;
					}
				} else {
					// No pull is showing and neither direction may start one, so both direction
					// flags are reset for later moves.
					releasePull();
				}
			} else
				mEvents = 0;

			// 阻尼系数随下拉距离变大而变大,即用力拉的感觉
			mRadio = (float) (2 + 2 * Math.tan(Math.PI / 2 / getMeasuredHeight() * (mPullDownY + Math.abs(mPullUpY))));

			// 请求PullLayout刷新，在这个过程中，会执行onLayout
			if (mPullDownY > 0 || mPullUpY < 0) {
				// mRadio, recomputed above for the next move, starts at 2 and grows with the
				// offset: a height of 1000 and an offset of 500 give 2 + 2 * tan(pi/4) = 4, so a
				// 100 px finger step then adds only 25 px.
				requestLayout();
			}

			// 下拉距离到达刷新所需距离
			if (mPullDownY > 0) {
				// 下拉松开可刷新状态
				if (mPullDownY <= mPullDownDistance && (mState == RELEASE_TO_HANDLING_PULL_DOWN || mState == DONE)) {
					// Falling back under the threshold, or dragging again after a result was shown
					// (DONE), returns to PULLING; crossing the threshold from PULLING arms the
					// release.
					changeState(PULLING);
				}

				// 下拉达到可刷新状态
				if (mPullDownY >= mPullDownDistance && mState == PULLING) {
					changeState(RELEASE_TO_HANDLING_PULL_DOWN);
				}
				// The header receives the positive offset; the footer call below receives the
				// negative mPullUpY.
				mHeaderView.onPostPullDistance((int) mPullDownY);
			}

			// 上拉距离到达刷新所需距离
			else if (mPullUpY < 0) {
				// 上拉松开可刷新状态
				if (-mPullUpY <= mPullUpDistance && (mState == RELEASE_TO_HANDLING_PULL_UP || mState == DONE)) {
					changeState(PULLING);
				}

				// 上拉达到可刷新状态
				if (-mPullUpY >= mPullUpDistance && mState == PULLING) {
					changeState(RELEASE_TO_HANDLING_PULL_UP);
				}
				mFooterView.onPostPullDistance((int) mPullUpY);
			}

			// 因为刷新和加载操作不能同时进行，所以pullDownY和pullUpY不会同时不为0，因此这里用(pullDownY +
			// Math.abs(pullUpY))就可以不对当前状态作区分了
			if (mPullDownY + Math.abs(mPullUpY) > 8) {
				// 防止下拉过程中误触发长按事件和点击事件
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}

		}
	}

	/**
	 * 是否可以拉动
	 * 
	 * @return true-可以拉动 false-不可以拉动
	 */
	protected boolean canPull() {
		// Pulling needs a listener, a content target set by setPullable or found in onLayout, and
		// at least one enabled direction; without setPullable, nothing pulls before the first
		// layout.
		return (mPullUpListener != null || mPullDownListener != null) //
				&& (mPullable != null || mPullableView != null) //
				&& (mPullDownable || mPullUpable);
	}

	protected boolean canPullDown() {
		// Pull-down is refused while HANDLING_PULL_UP is active. A Pullable takes precedence
		// over the plain view check.
		boolean ret = (mPullDownable && mCanPullDown && mState != HANDLING_PULL_UP);
		if (ret) {
			if (mPullable != null) {
				// The content is asked only after this layout's own checks pass; with neither
				// target set, the own checks decide alone.
				ret = ret && mPullable.canPullDown();
			} else if (mPullableView != null) {
				ret = ret && PullHelper.canPullDown(mPullableView);
			}
		}
		return ret;
	}

	protected boolean canPullUp() {
		// Pull-up is refused while HANDLING_PULL_DOWN is active.
		boolean ret = (mPullUpable && mCanPullUp && mState != HANDLING_PULL_DOWN);
		if (ret) {
			if (mPullable != null) {
				ret = ret && mPullable.canPullUp();
			} else if (mPullableView != null) {
				ret = ret && PullHelper.canPullUp(mPullableView);
			}
		}
		return ret;
	}

	public void setPullable(Pullable pullable) {
		mPullable = pullable;
	}

	public void setOnPullDownListener(OnPullDownListener l) {
		mPullDownListener = l;
	}

	public void setOnPullUpListener(OnPullUpListener l) {
		mPullUpListener = l;
	}

	public void setPullDownable(boolean enable) {
		mPullDownable = enable;
	}

	public boolean isPullDownable() {
		return mPullDownable;
	}

	public void setPullUpable(boolean enable) {
		mPullUpable = enable;
	}

	public boolean isPullUpable() {
		return mPullUpable;
	}

	/**
	 * 完成刷新操作，显示刷新结果。注意：必须当onLayout完成后执行 （因为需要获取刷新区域的高度）
	 */
	public void notifyPullHandled(Object result) {
		// Picks the direction whose indicator is showing; with neither visible it marks DONE and
		// starts a rollback that finds nothing to move and stops on its first tick.
		if (mPullDownY > 0) {
			notifyPullDownHandled(result);
		} else if (mPullUpY < 0) {
			notifyPullUpHandled(result);
		} else {
			changeState(DONE);
			hide();
		}
	}

	/**
	 * 完成下拉刷新操作，显示刷新结果。注意：必须当onLayout完成后执行 （因为需要获取刷新区域的高度）
	 */
	public void notifyPullDownHandled(Object result) {
		// The result stays on screen for 1000 ms before DONE and the rollback; since DONE is not a
		// handling state, the rollback runs to zero and then returns to PULLING. With the header
		// already hidden, it finishes at once.
		mHeaderView.onHandled(result);
		if (mPullDownY > 0) {
			postDelayed(new Runnable() {
				@Override
				public void run() {
					changeState(DONE);
					hide();
				}
			}, 1000);
		} else {
			changeState(DONE);
			hide();
		}
	}

	/**
	 * 完成上拉跟多加载操作，显示加载结果。注意：必须当onLayout完成后执行 （因为需要获取刷新区域的高度）
	 */
	public void notifyPullUpHandled(Object result) {
		// Same timing as the pull-down form, shown in the footer.
		mFooterView.onHandled(result);
		if (mPullUpY < 0) {
			postDelayed(new Runnable() {
				@Override
				public void run() {
					changeState(DONE);
					hide();
				}
			}, 1000);
		} else {
			changeState(DONE);
			hide();
		}
	}

	private void changeState(int to) {
		// Only the view for the affected direction is told; PULLING resets both, and DONE calls
		// neither, so a shown result stays until the next state.
		mState = to;
		switch (mState) {
		case PULLING:
			mHeaderView.onHintPull();
			mFooterView.onHintPull();
			break;
		case RELEASE_TO_HANDLING_PULL_DOWN:
			mHeaderView.onHintRelease();
			break;
		case HANDLING_PULL_DOWN:
			mHeaderView.onHandling();
			break;
		case RELEASE_TO_HANDLING_PULL_UP:
			mFooterView.onHintRelease();
			break;
		case HANDLING_PULL_UP:
			mFooterView.onHandling();
			break;
		default:
			break;
		}
	}

	/**
	 * 隐藏
	 */
	private void hide() {
		// Ticks every 5 ms, each tick being one handler step; calling again replaces the running
		// task.
		mRollbackTimer.schedule(5);
	}

	/**
	 * 当手指离开屏幕时，释放拉动手势，其它Listener才能继续进行滑动
	 */
	private void releasePull() {
		mCanPullDown = true;
		mCanPullUp = true;
	}

	public void autoPullDown() {
		autoPullDown(false);
	}

	public void autoPullDown(boolean show) {
		if (show) {
			// With show, an AsyncTask slides the header open one step per 20 ms and then starts
			// the request; without it the request starts with the header hidden.
			new AutoPullTask().execute(20);
		} else {
			mPullDownY = 0;
			// 刷新布局,会自动调用onLayout
			requestLayout();
			changeState(HANDLING_PULL_DOWN);
			if (mPullDownListener != null) {
				mPullDownListener.onPullDown(this);
			}
		}
	}

	public void autoPullUp() {
		autoPullUp(false);
	}

	public void autoPullUp(boolean show) {
		// Unlike pull-down, show opens the footer fully at once with no animation, and no rollback
		// is started here.
		mPullUpY = show ? -mPullUpDistance : 0;
		// 刷新布局,会自动调用onLayout
		requestLayout();
		changeState(HANDLING_PULL_UP);
		if (mPullUpListener != null) {
			mPullUpListener.onPullUp(this);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Content discovery and threshold measuring run only on the first layout; the flag is
		// never cleared, so later child or size changes are not picked up.
		if (!mIsLayouted) {
			mIsLayouted = true;
			final int childCnt = getChildCount();
			// Exactly three children means header, footer and one content view; a Pullable child
			// is used unless setPullable already gave one, otherwise the child becomes
			// mPullableView.
			if (childCnt == 3) {
				for (int i = 0; i < childCnt; i++) {
					View view = getChildAt(i);
					if (view != mHeaderView && view != mFooterView) {
						if (view instanceof Pullable) {
							if (mPullable == null) {
								mPullable = (Pullable) view;
							}
							mPullableView = null;
						} else
							mPullableView = view;
					}
				}
			} else {
				mPullableView = null;
			}
			// Thresholds are the measured heights of the first child inside the header and footer,
			// so their inflated layouts must have one.
			mPullDownDistance = mHeaderView.getChildAt(0).getMeasuredHeight();
			mPullUpDistance = mFooterView.getChildAt(0).getMeasuredHeight();
		}
		// Normally only one offset is nonzero, so this is the signed shift: mPullDownY 120 puts
		// the header's bottom at 120 with content below it, and mPullUpY -80 lifts the content 80
		// px to reveal the footer.
		int top = (int) (mPullDownY + mPullUpY);
		final int childCnt = getChildCount();
		mHeaderView.layout(0, top - mHeaderView.getMeasuredHeight(), r, top);
		for (int i = 0; i < childCnt; i++) {
			View view = getChildAt(i);
			if (view != mHeaderView && view != mFooterView) {
				// Content children are stacked top to bottom at full width, ignoring gravity and
				// margins, and the footer follows the last one.
				view.layout(0, top, r, top + view.getMeasuredHeight());
				top = top + view.getMeasuredHeight();
			}
		}
		mFooterView.layout(0, top, r, top + mFooterView.getMeasuredHeight());
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Resume a rollback that was still running when the view left the window.
		if (mRollbackTimer.mTask != null) {
			hide();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Timer.cancel ends its thread; mTask is kept so onAttachedToWindow can tell a rollback
		// was running, and schedule then creates a new Timer.
		if (mRollbackTimer.mTimer != null) {
			mRollbackTimer.mTimer.cancel();
			mRollbackTimer.mTimer = null;
		}
	}

	/**
	 * 回滚计时器
	 */
	class RollbackTimer {
		/**
		 * One Timer is reused across rollbacks with at most one task on it at a time; cancel stops
		 * only the task and leaves the timer thread alive.
		 */
		private Handler mHandler;
		private Timer mTimer;
		private RollbackTask mTask;

		public RollbackTimer(Handler handler) {
			this.mHandler = handler;
		}

		/**
		 * 立即开始执行回滚任务，每隔period毫秒执行一次
		 */
		public void schedule(long period) {
			if (mTask != null) {
				mTask.cancel();
				mTask = null;
			}
			mTask = new RollbackTask(mHandler);
			if (mTimer == null) {
				mTimer = new Timer();
			}
			// No initial delay, then repeats every period ms, each run timed from the previous
			// one.
			mTimer.schedule(mTask, 0, period);
		}

		/**
		 * 取消动画
		 */
		public void cancel() {
			if (mTask != null) {
				mTask.cancel();
				mTask = null;
			}
		}

		class RollbackTask extends TimerTask {
			private Handler handler;

			public RollbackTask(Handler handler) {
				this.handler = handler;
			}

			@Override
			public void run() {
				// Runs on the Timer thread, so it only posts an empty message; the step itself
				// runs in mRollbackHandler on the thread that created the layout.
				handler.obtainMessage().sendToTarget();
			}
		}
	}

	/**
	 * 下拉刷新监听
	 */
	public interface OnPullDownListener {
		void onPullDown(PullLayout view);
	}

	/**
	 * 上拉加载更多
	 */
	public interface OnPullUpListener {
		void onPullUp(PullLayout view);
	}

	/**
	 * Computes the opening offsets off the main thread and applies each one in onProgressUpdate on
	 * the main thread.
	 */
	private class AutoPullTask extends AsyncTask<Integer, Float, String> {
		@Override
		protected String doInBackground(Integer... data) {
			Log.d(PullLayout.this.getClass(), "doInBackground 走你");
			float pullDownY = mPullDownY;
			while (pullDownY < 1.0f * mPullDownDistance) {
				// Each step is MOVE_SPEED + 17 px: with MOVE_SPEED at 8 and a 200 px header
				// starting at 0, eight updates of 25 px reach 200 and the loop ends.
				pullDownY += MOVE_SPEED + 17;
				publishProgress(pullDownY);
				try {
					Thread.sleep(data[0]);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.d(PullLayout.this.getClass(), "onPostExecute(String result)");
			// The header is now open, and hide() starts the rollback, which holds it at the
			// handling height while mIsTouching is clear.
			changeState(HANDLING_PULL_DOWN);
			if (mPullDownListener != null) {
				mPullDownListener.onPullDown(PullLayout.this);
			}
			hide();
		}

		@Override
		protected void onProgressUpdate(Float... datas) {
			mPullDownY = datas[0];
			// Only an offset past the threshold shows the release hint; in the 200 px example the
			// last update equals 200 and leaves the hint unchanged.
			if (datas[0] > mPullDownDistance) {
				changeState(RELEASE_TO_HANDLING_PULL_DOWN);
			}
			// 刷新布局,会自动调用onLayout
			requestLayout();
		}
	}

}
