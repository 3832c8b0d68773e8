/*
 * Vertical layout that scrolls its own content between two resting positions, scrollY 0 and the
 * top of anchorView, and resizes scrollableView to fill the visible space below the anchor. Touch
 * handling is a state machine kept in state. onInterceptTouchEvent claims a vertical drag when
 * interestInIntercept approves it for the current state, then handleMove follows the finger with
 * clamping. A fast enough release starts a Scroller snap toward the stage in the fling's
 * direction, which computeScroll drives frame by frame. The intercept and touch paths of one
 * gesture share lastX, lastY, initX, initY and the velocity tracker. anchorView and scrollableView
 * must both be set before dragging moves anything, and anchorView before the first draw, because
 * computeScroll reads its top.
 */
package com.qihoo.lotterymate.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.qihoo.lotterymate.interfaces.Scrollable;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.widgets.pulltorefresh.Pullable;

import java.util.ArrayList;

/**
 * 阶段式滚动布局，他拥有两个阶段，scrollY == 0时候为第一阶段，当scrollY == anchorView.top时候，为第二阶段 
 * 
 */
public class StagedScrollLayout extends LinearLayout implements Scrollable, Pullable {
	
	/**
	 * Lets the host veto scrolling; when no detector is set, canScroll treats scrolling as
	 * allowed.
	 */
	public static interface ScrollDetector {
		/**
		 * 判断是否拦截touchEvent
		 * @return
		 */
		public boolean canScroll();
	}
	
	/**
	 * Called before every dispatched touch event and on every computeScroll pass, not only on
	 * touches.
	 */
	public interface OnTouchCallback
	{
		public void onTouch();
	}
	
	/**
	 * Milliseconds for a snap covering the whole span from 0 to the anchor's top; shorter snaps
	 * get a proportional share.
	 */
	private static final double MAX_SMOOTH_SCROLL_DURATION = 500;
	/**
	 * IDLE rests at scrollY 0, SCROLLING is mid-drag, STAGED rests at the anchor's top, and FLING
	 * lasts from a fling until the snap ends at one of the stages.
	 */
	private static final int TOUTH_STATE_IDLE = 0;
	private static final int TOUTH_STATE_SCROLLING = 1;
	private static final int TOUTH_STATE_STAGED = 2;
	private static final int TOUTH_STATE_FLING = 3;
	/**
	 *点击区域，scrollable，跟随手势scroll之后落在的区域
	 */
	private View anchorView;
	/**
	 *滚动的view要写动态计算如, listview， 这个write在上滑的时候决定下滑块的滑动，没有他无法滑动
	 */
	private View scrollableView;
	
	/**
	 * 滚动状态
	 */
	private int state = TOUTH_STATE_IDLE;
	/**
	 * lastX and lastY hold the previous event's position for per-event deltas; initX and initY
	 * hold the ACTION_DOWN position for judging the whole gesture's direction.
	 */
	private int lastX;
	private int lastY;
	private int initY;
	private int initX;
	private Scroller mScroller;
	private int mTouchSlop;
	private OnScrollListener mOnScrollListener;
	/**
	 * 忽略响应scroll的view列表
	 */
	private ArrayList<View> ignoreViewList = new ArrayList<View>();
	private ScrollDetector mScrollDetector;
	private Rect bufRect = new Rect();
	private OnTouchCallback mOnTouchCallback;
	private int mMinimumVelocity;
	private int mMaximumVelocity;
	private VelocityTracker mVelocityTracker;
	protected int mPersistentDrawingCache;
	
	public void setOnScrollListener(OnScrollListener onScrollListener) {
		mOnScrollListener = onScrollListener;
	}
	
	public void addIgnoreView(View view) {
		ignoreViewList.add(view);
	}
	
	public void removeIgnoreView(View view) {
		ignoreViewList.remove(view);
	}
	
	public void removeAllIgnoreViews() {
		ignoreViewList.clear();
	}

	public interface OnScrollListener{
		/**
		 * scrolly的变化
		 * @param scrollY
		 * @param anchorTop
		 */
		void onScroll(int scrollY,int anchorTop);
	}

	public StagedScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public StagedScrollLayout(Context context) {
		this(context, null);
	}
	/**
	 * 设置可点击区域
	 * @param anchorView
	 */
	public void setAnchorView(View anchorView) {
		this.anchorView = anchorView;
	}
	
	/**
	 * 设置可滚动View
	 * @param scrollableView
	 */
	public void setScrollableView(View scrollableView) {
		this.scrollableView = scrollableView;
	}
	
	public void setScrollDetector(ScrollDetector scrollDetector) {
		mScrollDetector = scrollDetector;
	}
	
	private void init() {
		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		// Half the paging slop, so a vertical drag is claimed after less travel than a pager
		// needs.
		mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration) / 2;
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		Log.d(getClass(), "MinimumFlingVelocity = " + mMinimumVelocity);
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
		mScroller = new Scroller(getContext());
		setOrientation(VERTICAL);
	}
	
	/**
	 * Called on ACTION_DOWN so samples from an earlier gesture never affect this one's velocity.
	 */
	private void initOrResetVelocityTracker() {  
        if(mVelocityTracker == null) {  
            mVelocityTracker = VelocityTracker.obtain();  
        } else {  
            mVelocityTracker.clear();  
        }  
    }  
	
	private void initVelocityTrackerIfNotExists() {  
        if(mVelocityTracker == null) {  
            mVelocityTracker = VelocityTracker.obtain();  
        }  
    }

    private void recycleVelocityTracker() {  
        if(mVelocityTracker != null) {  
            mVelocityTracker.recycle();  
            mVelocityTracker = null;  
        }  
    }

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		// While a snap is running, every event is taken here so children cannot interrupt it.
		if (state== TOUTH_STATE_FLING) {
			return true;
		}
		
		// The ignore list is checked only in IDLE; once scrolling or staged, touches on those
		// views can still be intercepted.
		if (state== TOUTH_STATE_IDLE) {
			Log.d(getClass(), "ignoreViewList.size() is " + ignoreViewList.size());
			for (View view : ignoreViewList) {
				//触摸点落在忽略的view上时不拦截touchEvent
				view.getHitRect(bufRect);
				if (bufRect.contains((int) e.getX(), (int) e.getY())) {
					Log.d(getClass(), "ignore");
					return false;
				}
			}
		}
		
		int action = e.getAction();
		int y = (int) e.getY();
		int x = (int) e.getX();
		boolean isIntercept = false;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastY = y;
			initY = y;
			lastX = x;
			initX = x;
			initOrResetVelocityTracker();  
            mVelocityTracker.addMovement(e);  
			break;
		case MotionEvent.ACTION_MOVE:
			Log.d(getClass(), "action move : move=" + Math.abs(lastY - initY) + " mTouchSlop=" + mTouchSlop);
			initVelocityTrackerIfNotExists();   
            mVelocityTracker.addMovement(e);
			// lastY is updated after this check, so the slop test uses the position from the
			// previous move event.
			if (Math.abs(lastY - initY)> mTouchSlop){
				if (interestInIntercept(e)) {
					isIntercept = true;
					state = TOUTH_STATE_SCROLLING;
				}
			}
			lastY = y;
			lastX = x;
			break;
		case MotionEvent.ACTION_UP:
			Log.d(getClass(), "onIntercept:ACTION_UP");
			initVelocityTrackerIfNotExists();
			mVelocityTracker.addMovement(e);
			// A fast enough release can start a fling even when the drag was never intercepted.
			checkForFling(e);
			recycleVelocityTracker();
			reset();
			break;
		case MotionEvent.ACTION_CANCEL:
			Log.d(getClass(), "Action Cancel.........");
			recycleVelocityTracker();
			reset();
			break;
		}
		if (isIntercept) {
			Log.d(getClass(), "intercept now...");
		}
		return isIntercept;
	}

	/**
	 * Velocity is in pixels per second, capped at the maximum fling speed; the gesture must also
	 * pass interestInIntercept. Positive Y velocity (finger moving down) passes true and snaps to
	 * scrollY 0; negative snaps to the anchor's top.
	 */
	private void checkForFling(MotionEvent ev) {
		//fling
		if (interestInIntercept(ev)) {
			mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
			float velocity = mVelocityTracker.getYVelocity();
			Log.d(getClass(), "velocity=" + velocity);
			if (Math.abs(velocity) >= mMinimumVelocity) {
				Log.d(getClass(), "start fling....");
				state = TOUTH_STATE_FLING;
				scrollToStagedPosition(velocity>0);
			}
		}
	}

	/**
	 * Example with anchor top 400 and scrollY 150: true gives distance -150, false gives 250.
	 */
	private void scrollToStagedPosition(boolean up) {
		int distance = -1;
		if (up) {
			distance = 0 - getScrollY();
		} else {
			distance = anchorView.getTop() - getScrollY();
		}
		Log.d(getClass(), "distance=" + distance);
		mScroller.startScroll(
				getScrollX(),
				getScrollY(), getScrollX(),
				distance,
				computeScrollDuration(Math.abs(distance)));
		invalidate();
	}
	
	/**
	 * Duration is the share of the anchor's top covered: distance 200 with anchor top 400 gives
	 * 200 / 400 * 500 = 250 ms.
	 */
	private int computeScrollDuration(int distance) {
		int pageHeight = anchorView.getTop();
		return (int) ((distance) / (double)pageHeight * MAX_SMOOTH_SCROLL_DURATION);
	}

	/**
	 * Runs on every draw; while the Scroller is active it moves the content, reports to the
	 * listener and invalidates to get the next frame, otherwise scrollComplete settles the state.
	 */
	@Override
	public void computeScroll() {
		
		if (mOnTouchCallback != null) {
			mOnTouchCallback.onTouch();
		}
		if (!mScroller.isFinished() && mScroller.computeScrollOffset()) {
			int oldX = getScrollX();
			int oldY = getScrollY();
			int x = mScroller.getCurrX();
			int y = mScroller.getCurrY();

			if (oldX != x || oldY != y) {
				scrollTo(x, y);
			}
			if(mOnScrollListener!=null){
				mOnScrollListener.onScroll(getScrollY(), anchorView.getTop());
			}
			invalidate();
		} else {
			scrollComplete();
		}
	}

	/**
	 * The state leaves FLING or SCROLLING only at either end; a stop in between keeps the current
	 * state.
	 */
	private void scrollComplete() {
		if (getScrollY() <= 0) {
			state = TOUTH_STATE_IDLE;
		} else if (getScrollY() >= anchorView.getTop()) {
			state = TOUTH_STATE_STAGED;
		}
		if(mOnScrollListener!=null){
			mOnScrollListener.onScroll(getScrollY(), anchorView.getTop());
		}
	}
	
	/**
	 * Gestures more horizontal than vertical are never claimed. In IDLE, a move is claimed when
	 * scrolling is allowed and the finger goes up or content is already offset. In SCROLLING,
	 * every move is claimed. In STAGED, only a downward pull is claimed, and only when the
	 * detector vetoes scrolling or the touch lies outside the scroll area.
	 */
	private boolean interestInIntercept(MotionEvent ev) {
		float interval_Y = ev.getY() - initY;
		float interval_X = ev.getX() - initX;
		if (Math.abs(interval_Y) < Math.abs(interval_X)) {
			return false;
		}
		boolean interest = false;
		boolean isUp = interval_Y < 0;
		Log.d(getClass(), "interestInIntercept: " + (isUp?"向上推":"向下拉") + " state=" + getStateText(state));
		switch (state) {
		case TOUTH_STATE_IDLE:
			if (canScroll() || canScrollForTouch(ev)) {//可滑动时，向上推或已有偏移才拦截
				if (isUp  || getScrollY() > 0) {
					interest = true;
				}
			}
			break;
		case TOUTH_STATE_SCROLLING:
			//中间过程，继续拦截
			interest = true;
			break;
		case TOUTH_STATE_STAGED: 
			if (!isUp && (!canScroll()||!canScrollForTouch(ev)) ) {//静止状态的时候，不能拦截向上推和view可以滑动时候的touchEvent事件响应
				//向下拉时
				interest = true;
			} 
			break;
		default:
			break;
		}
		return interest;
	}

	private String getStateText(int state) {
		String stateText = "";
		switch (state) {
		case TOUTH_STATE_IDLE:stateText = "IDLE";break;
		case TOUTH_STATE_STAGED:stateText = "STAGED";break;
		case TOUTH_STATE_SCROLLING:stateText = "SCROLLING";break;
		}
		return stateText;
	}
	
	/**
	 * True when the touch Y lies strictly between getTop() and getTop() plus the anchor's top plus
	 * this view's height; always false without an anchor.
	 */
	private boolean canScrollForTouch(MotionEvent ev) {
		//触摸点是否落在可滑动区域内
		boolean inScrollArea = false;
		if (anchorView != null) {
			Log.d(getClass(), "canScroll判定 ev.getY() is " + ev.getY() + " getTop() + " + getTop()
					+ " anchorView.getHeight() is " + anchorView.getHeight());
			if (ev.getY() > getTop() 
					&& 
					ev.getY() < getTop() + anchorView.getTop() + getHeight()) {
				inScrollArea = true;
			}
		}
		return inScrollArea;
	}

	private boolean canScroll() {
		if (mScrollDetector != null) {
			return mScrollDetector.canScroll();
		}
		return true;
	}

	public void setOnTouchCallback(OnTouchCallback l) {
		mOnTouchCallback =l;
	}
	
	/**
	 * The callback fires before any child sees the event.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mOnTouchCallback != null) {
			mOnTouchCallback.onTouch();
		}
		return super.dispatchTouchEvent(ev);
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (state== TOUTH_STATE_FLING) {//在惯性滑动的时候拦截所有的TouchEvent事件
			return true;
		}
		// Without both views set, drags do not move the content, and events only reach the
		// superclass.
		if (scrollableView != null && anchorView != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				Log.d(getClass(), "onTouchDown....");
				mesureScrollAbleView();
				break;

			case MotionEvent.ACTION_MOVE:
				initVelocityTrackerIfNotExists();
				mVelocityTracker.addMovement(event);
				
				handleMove(event);
				break;
			case MotionEvent.ACTION_UP:
				Log.d(getClass(), "onTouch:ACTION_UP");
				checkForFling(event);
				mesureScrollAbleView();
				// 抬起后同样做取消时的清理
			case MotionEvent.ACTION_CANCEL:
				recycleVelocityTracker();
				mesureScrollAbleView();
				reset();
				break;
			}
			// Stored after each event so the next handleMove sees only the movement since this
			// one.
			lastY = (int) event.getY();
			lastX = (int) event.getX();
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (anchorView != null && scrollableView != null) {
			// The scrollable view's height is rechecked only after jumps over 15 px or on reaching
			// either stage, not on every pixel.
			if(Math.abs(t - oldt) > 15 || getScrollY() >= anchorView.getTop() || getScrollY() <= 0){
				mesureScrollAbleView();
			}
		}
	}

	private void reset() {
		// STAGED and FLING outlive the gesture; any other state returns to IDLE.
		if (state != TOUTH_STATE_STAGED && state != TOUTH_STATE_FLING) {
			state = TOUTH_STATE_IDLE;
		}
		initY = 0;
		lastY = 0;
	}

	/**
	 * Example with anchor top 300, scrollY 280 and the finger 50 px up: maxScroll is 20, which is
	 * at most 50, so content scrolls by 20 and state becomes STAGED. Downward moves are clamped so
	 * scrollY does not go below 0.
	 */
	private void handleMove(MotionEvent ev) {
		float intervalY = ev.getY() - lastY;
		int maxScroll = anchorView.getTop() - getScrollY();//剩下就只是可滑动的距离
		int intervalAbsY = (int) Math.abs(intervalY);
		boolean isUp = intervalY < 0;
		Log.d(getClass(), "handleMove: " + (isUp?"向上推":"向下拉") + " state=" + getStateText(state));
		
		if(mOnScrollListener!=null){
			mOnScrollListener.onScroll(getScrollY(), anchorView.getTop());
		}
		
		if (isUp && maxScroll > 0) {
			if (maxScroll <= intervalAbsY) {
				scrollBy(getScrollX(), maxScroll);
				state = TOUTH_STATE_STAGED;
				adjustScrollableViewHeight();
			} else {
				scrollBy(getScrollX(), intervalAbsY);
				adjustScrollableViewHeight();
			}
		} else if (!isUp  && getScrollY() >= 0) {
			// Pulling down from the stage returns to SCROLLING so later moves keep being
			// intercepted.
			if (state == TOUTH_STATE_STAGED) {
				state = TOUTH_STATE_SCROLLING;
			}
			if (getScrollY() <= intervalAbsY) {
				scrollBy(getScrollX(), -getScrollY());
			} else {
				scrollBy(getScrollX(), -intervalAbsY);
			}
		}
	}

	/**
	 * setLayoutParams requests a new layout, and onLayout calls this method, so the equality check
	 * stops the requests once the height matches.
	 */
	private void adjustScrollableViewHeight() {
		if (scrollableView != null) {
			LayoutParams layoutParams	= (LayoutParams) scrollableView.getLayoutParams();
			if(layoutParams.height!= getScrollableHeight()){
				layoutParams.height = getScrollableHeight();
				scrollableView.setLayoutParams(layoutParams);
			}
		}
	}

	/**
	 * The update is posted 100 ms later rather than applied during the current touch or layout
	 * pass; it raises the minimum height and requests a layout.
	 */
	private void mesureScrollAbleView(){
		if(scrollableView.getMeasuredHeight()!= getScrollableHeight()){
			postDelayed(new Runnable() {
				public void run() {
					scrollableView.setMinimumHeight(getScrollableHeight());
					requestLayout();
				}
			}, 100L);
		}
	}
	
	/**
	 * scrollY is clamped to the range 0 to the anchor's top; for example, height 1000, anchor
	 * bottom 400 and scrollY 150 give 750.
	 */
	private int getScrollableHeight() {
		int clampedScrollY;
		if(getScrollY() > anchorView.getTop()){
			clampedScrollY = anchorView.getTop();
		}else if(getScrollY() < 0){
			clampedScrollY = 0;
		}else{
			clampedScrollY = getScrollY(); 
		}
		return getHeight() - anchorView.getBottom() + clampedScrollY;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		adjustScrollableViewHeight();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Only height changes larger than 50 px trigger a remeasure.
		if (Math.abs(h - oldh)>50) {//高度变化较大时重新计算
			mesureScrollAbleView();
		}
	}

	/**
	 * A child's request is passed on only during horizontally dominant gestures, so a child cannot
	 * stop this layout from intercepting a vertical drag.
	 */
	@Override
	public void requestDisallowInterceptTouchEvent(
			boolean disallowIntercept) {
		if (Math.abs(lastY - initY) < Math.abs(lastX - initX)) {
			super.requestDisallowInterceptTouchEvent(disallowIntercept);
		}
		Log.d(getClass(), "requestDisallowInterceptTouchEvent:" + disallowIntercept);
	}

	@Override
	public boolean canRefreshNow(MotionEvent e) {
		Log.d(getClass(), "motionEvent : x=" + e.getRawX() + " y=" + e.getRawY());
		scrollableView.getGlobalVisibleRect(bufRect);
		return ((!bufRect.contains((int)e.getRawX(), (int)e.getRawY()))||canScroll()) && getScrollY()==0;
	}

	/**
	 * Animates back to scrollY 0 over 200 ms; scrollComplete updates the state once the Scroller
	 * finishes.
	 */
	public void returnInitState() {
		mScroller.startScroll(0,getScrollY(), 0, -getScrollY(), 200);
		invalidate();
	}

	@Override
	public boolean canPullDown() {
		return getScrollY() > 0;
	}

	@Override
	public boolean canPullUp() {
		return false;
	}
}
