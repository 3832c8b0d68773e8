/*
 * Collapses a header by scrolling this vertical layout's content upward, by at most anchorView's
 * top, so the views below the anchor get more room. A state machine shared by
 * onInterceptTouchEvent, onTouchEvent and the Scroller callbacks decides when a vertical drag
 * belongs to the stage. handleMove then scrolls by each finger delta, clamped between 0 and the
 * anchor's top, and a fast release animates to one end of that range. After scroll and size
 * changes, the scrollable view's minimum height is reset to fill the space under the anchor.
 * anchorView and scrollableView should be set before touches arrive.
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

public class TeamMainStage extends LinearLayout implements Scrollable,Pullable {
	/**
	 * IDLE: no gesture is claimed and the header is not held collapsed. SCROLLING: the stage owns
	 * a vertical drag. STAGED: scrollY has reached the anchor's top. FLING: every touch is
	 * swallowed.
	 */
	private static final int TOUTH_STATE_IDLE = 0x000;
	private static final int TOUTH_STATE_SCROLLING = 0x001;
	private static final int TOUTH_STATE_STAGED = 0x002;
	private static final int TOUTH_STATE_FLING = 0x003;
	
	/**
	 * Milliseconds for animating across the full anchor-top distance; shorter distances get a
	 * proportional share.
	 */
	private static final double MAX_SMOOTH_SCROLL_DURATION = 500;
	
	private View anchorView;
	private View scrollableView;
	private int lastX;
	private int lastY;
	/**
	 * The ACTION_DOWN position, used to tell vertical gestures from horizontal ones; reset clears
	 * only the Y values.
	 */
	private int initX;
	private int initY;
	private int state = TOUTH_STATE_IDLE;
	private OnScrollListener mOnScrollListener;
	private ScrollDetector mScrollDetector;
	private VelocityTracker mVelocityTracker;
	private int mMaximumVelocity;  
    private int mMinimumVelocity;
    private int mTouchSlop;
	private Scroller mScroller;
	
	/**
	 * Touches landing inside any of these views' hit rectangles are not intercepted while IDLE.
	 */
	private  ArrayList<View> ignoreViewList = new ArrayList<View>();
	
	private Rect bufRect = new Rect();
	/**
	 * Pull-to-refresh gate: a touch inside scrollableView's visible rectangle while canScroll
	 * reports false blocks refresh; otherwise refresh is allowed only at scrollY 0.
	 */
	public boolean canRefreshNow(MotionEvent e){
	    scrollableView.getGlobalVisibleRect(bufRect);
		if(bufRect.contains((int) e.getRawX(), (int) e.getRawY()) && !canScroll()){
			return false;
		}else{
			return getScrollY() == 0;
		}
	}
	
	/**
	 * Animates back to scrollY 0 over 200 ms; scrollComplete sets IDLE once computeScroll finds
	 * the Scroller finished.
	 */
	public void returnInitState(){
		mScroller.startScroll(0, getScrollY(), 0, 0 - getScrollY(), 200);
		invalidate();
	}
	public boolean canPullDown() {
		return getScrollY() > 0;
	}

	public boolean canPullUp() {
		return false;
	}
	
	/**
	 * Lets the owner veto stage scrolling; when no detector is set, canScroll answers true.
	 */
	public interface ScrollDetector{
		public boolean canScroll();
	}
	public TeamMainStage(Context context) {
		 this(context, null);
	}
	public TeamMainStage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}
	
	
	public void setOnScrollListener(OnScrollListener onScrollListener){
		mOnScrollListener = onScrollListener;
	}
	
	public interface OnScrollListener{
		public void onScroll(int  scrollY, int topHight);
	}
	
	public void setAnchorView(View anchorView){
		this.anchorView = anchorView;
	}
	public void setScrollableView(View scrollableView){
		this.scrollableView = scrollableView;
	}
	public void setScrollDetector(ScrollDetector scrollDetector){
		this.mScrollDetector = scrollDetector;
	}
	
	/**
	 * The slop is half the platform's paging slop, and the velocity limits, in pixels per second,
	 * feed checkForFling. The vertical orientation overrides any orientation given in XML.
	 */
	private void init(){
		ViewConfiguration configuration = ViewConfiguration.get(getContext());  
	    mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration)/2;  
	    mMinimumVelocity = configuration.getScaledMinimumFlingVelocity(); 
	    Log.d(getClass(), "MinimumFlingVelocity = " + mMinimumVelocity);
	    mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
	    mScroller = new Scroller(getContext());
	    setOrientation(LinearLayout.VERTICAL);
	}

	public  interface OnTouchCallback{
		void onTouch();
	}
	
	 /**
	  * Called on ACTION_DOWN so a new gesture does not inherit velocity samples from the previous
	  * one.
	  */
	 private void initOrResetVelocityTracker() {
	        if (mVelocityTracker == null) {
	            mVelocityTracker = VelocityTracker.obtain();
	        } else {
	            mVelocityTracker.clear();
	        }
	    }

	    private void initVelocityTrackerIfNotExists() {
	        if (mVelocityTracker == null) {
	            mVelocityTracker = VelocityTracker.obtain();
	        }
	    }

	    private void recycleVelocityTracker() {
	        if (mVelocityTracker != null) {
	            mVelocityTracker.recycle();
	            mVelocityTracker = null;
	        }
	    }
	
	/**
	 * In FLING every event is taken, so children receive nothing.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		boolean isIntercept = false;
		if(state ==  TOUTH_STATE_FLING){
			return true;
		}
		if(state == TOUTH_STATE_IDLE){
			Log.d(getClass() , "ignoreViewList.size() is " + ignoreViewList.size() );
			for(View view : ignoreViewList){
				// The hit rectangle is in this layout's coordinates, matching ev.getX and getY, so
				// the ignored views have to be direct children.
				view.getHitRect(bufRect);
				if(bufRect.contains((int)ev.getX(), (int)ev.getY())){
					Log.d(getClass(), "ignore");
					return false;
				}
			}
		}
		int action = ev.getAction();
		int y = (int)ev.getY();
		int x = (int)ev.getX();
		
		switch(action){
		case MotionEvent.ACTION_DOWN:
			lastY = y;
			initY = y;
			lastX = x;
			initX = x;
			initOrResetVelocityTracker();  
	        mVelocityTracker.addMovement(ev);  
			break;
		case MotionEvent.ACTION_MOVE:
			Log.d(getClass(), "action move : move=" + Math.abs(lastY - initY) + " mTouchSlop=" + mTouchSlop);
			initVelocityTrackerIfNotExists();  
	        mVelocityTracker.addMovement(ev); 
			// The test uses lastY from the previous event. With a slop of 8 and a down at y=100,
			// moves to 105, 112 and 115 intercept on the 115 event, when |112-100| = 12 exceeds 8.
			if(Math.abs(lastY - initY) > mTouchSlop && interestInIntercept(ev)){
				isIntercept = true;
				state = TOUTH_STATE_SCROLLING;
			}
			lastY = y;
			lastX = x;
			break;
		case MotionEvent.ACTION_UP:
			Log.d(getClass(), "onIntercept:ACTION_UP");
			initVelocityTrackerIfNotExists();  
	        mVelocityTracker.addMovement(ev); 
			checkForFling(ev);
			recycleVelocityTracker();
			reset();
			break;
		case MotionEvent.ACTION_CANCEL:
			Log.d(getClass(), "Action Cancel.........");
			recycleVelocityTracker();
			reset();
			break;
		}
		if(isIntercept)
			Log.d(getClass(),"intercept now...");
		return isIntercept;
	}
	
	
	
		/**使用速度检测判断是否fling，如果是的话，开始flinging滚动*/  
		private void checkForFling(MotionEvent ev) {
			// Velocity is computed in pixels per second, capped at the maximum, and only its Y
			// part is compared with the minimum; the gesture must still pass interestInIntercept.
			if (interestInIntercept(ev)) {
				mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
				float velocity = mVelocityTracker.getYVelocity();
				Log.d(getClass(), "velocity=" + velocity);
				if (Math.abs(velocity) >= mMinimumVelocity) {
					Log.d(getClass(), "start fling....");
					state = TOUTH_STATE_FLING;
					// 开始fling
							scrollToStagedPosition(velocity > 0);
				}
			}
		}
	
	
	/**
	 * up is true for a positive, downward-finger velocity and targets scrollY 0; otherwise the
	 * target is the anchor's top. Example: with an anchor top of 300 and scrollY 120, dy is -120
	 * or +180.
	 */
	private void scrollToStagedPosition(boolean up) {
		int dy;
		if(up){
			dy = 0 - getScrollY();
		}else{
			dy = anchorView.getTop() - getScrollY();
		}
		mScroller.startScroll(getScrollX(), getScrollY(), getScrollX(), dy,
				computeScrollDuration(Math.abs(dy)));
		invalidate();
	}
	
	/**
	 * Scales the maximum duration by the fraction of the anchor distance to travel: 180 px of a
	 * 300 px anchor top gives 180/300*500 = 300 ms.
	 */
	private int computeScrollDuration(int yFinal) {
		final int anchorTop = anchorView.getTop();
		return (int) ((double) yFinal / anchorTop * MAX_SMOOTH_SCROLL_DURATION);
	}

	@Override
	public void computeScroll() {
		// Once the Scroller is finished, every later call runs scrollComplete, which reports the
		// position to the listener again.
		if (!mScroller.isFinished() && mScroller.computeScrollOffset()) {
			int oldX = getScrollX();
			int oldY = getScrollY();

			int x = mScroller.getCurrX();
			int y = mScroller.getCurrY();

			if (oldX != x || oldY != y) {
				scrollTo(x, y);
			}
			if (mOnScrollListener != null) {
				mOnScrollListener.onScroll(getScrollY(), anchorView.getTop());
			}
			invalidate(); // 导致重新绘制，绘制之前又会执行computeScroll
		} else {// 滚动结束之后
			scrollComplete();
		}
	}
	/**
	 * Sets IDLE at the top end and STAGED at or past the anchor end; a position strictly between
	 * leaves the state unchanged.
	 */
	private void scrollComplete() {
		if(getScrollY() <= 0){
			state = TOUTH_STATE_IDLE;
		}else if(getScrollY() >= anchorView.getTop()){
			state = TOUTH_STATE_STAGED;
		}
		if(mOnScrollListener != null){
			mOnScrollListener.onScroll(getScrollY(), anchorView.getTop());
		}
	}
	
	/**
	 * Mostly horizontal movement from the down point is refused. IDLE takes an upward drag, or any
	 * vertical drag once partly collapsed, if canScroll or canScrollForTouch agrees. SCROLLING
	 * keeps the gesture. STAGED takes only downward drags, and only when canScroll and
	 * canScrollForTouch are not both true. FLING refuses.
	 */
	private boolean interestInIntercept(MotionEvent ev) {
		float dy = ev.getY() - initY;
		float dx = ev.getX() - initX;
		boolean diagonalAngle = Math.abs(dy) < Math.abs(dx); // 说明是斜方向滑动
		if (diagonalAngle) {
			return false;
		}
		boolean isScrollUp = dy < 0;// 向上滑动

		boolean interest = false;
		switch (state) {
		case TOUTH_STATE_FLING:
			return false;
		case TOUTH_STATE_IDLE: //滚动条状态为IDLE的时候
			if (canScroll() || canScrollForTouch(ev)) {
				interest = (isScrollUp || getScrollY() > 0) ? true : false;	//往上拉伸或者本身已经伸出某些头部
			} else {
				interest = false;
			}
			break;
		case TOUTH_STATE_SCROLLING:
			interest = true;
			break;
		case TOUTH_STATE_STAGED:
			interest = (isScrollUp || (canScroll() && canScrollForTouch(ev))) ? false : true;
			break;
		}
		return interest;
	}
	
	
	/**
	 * FLING and unknown values map to an empty string.
	 */
	private String getStateText(int state){
		String text = "";
		switch(state){
		case TOUTH_STATE_IDLE:
			
			text = "IDLE";
			break;
		case TOUTH_STATE_SCROLLING:
			text = "SCROLLING";
			break;
		case TOUTH_STATE_STAGED:
			text = "STAGED";
			break;
		}
		return text;
	}

	/**
	 * Accepts only a y strictly between getTop() and getTop() plus the anchor's top plus this
	 * view's height; false without an anchor.
	 */
	private boolean canScrollForTouch(MotionEvent ev) {
		return anchorView != null && ev.getY() > getTop() && ev.getY() < getTop()
				+ anchorView.getTop() + getHeight();
	}
	
	private boolean canScroll(){
		if (mScrollDetector != null) {
			Log.e("mScrollDetector.canScroll()"+mScrollDetector.canScroll());
			return mScrollDetector.canScroll();
		}else{
			return true;
		}
	}
	
	
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Log.e("state=:"+state);
		return super.dispatchTouchEvent(ev);
	}
	
	
	/**
	 * Only logs unless both anchorView and scrollableView are set. lastX and lastY are updated
	 * after every handled event, so handleMove sees the delta since the previous one.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(state == TOUTH_STATE_FLING){
			return true;
		}
		if (scrollableView != null && anchorView != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				Log.d(getClass(), "onTouchDown....");
				mesureScrollAbleView();
				break;
			case MotionEvent.ACTION_MOVE: {
				initVelocityTrackerIfNotExists();
		        mVelocityTracker.addMovement(event);
				handleMove(event);
				break;
			}
			case MotionEvent.ACTION_CANCEL:
				recycleVelocityTracker();
				mesureScrollAbleView();
				reset();
				break;
			case MotionEvent.ACTION_UP:
				Log.d(getClass(), "onTouch:ACTION_UP");
				checkForFling(event);
				mesureScrollAbleView();
				recycleVelocityTracker();
				mesureScrollAbleView();
				reset();
				break;
			}
			lastY = (int) event.getY();
			lastX = (int) event.getX();
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if(anchorView !=  null && scrollableView != null){
			// Re-fits after jumps over 15 px or at either end, so small drag steps do not each
			// post a measurement.
			if(Math.abs(t-oldt) > 15 || getScrollY() >= anchorView.getTop() || getScrollY() <=0){
				mesureScrollAbleView();
			}
		}
	}

	/**
	 * STAGED survives, so interestInIntercept applies its STAGED rules to the next gesture; every
	 * other state returns to IDLE.
	 */
	private void reset() {
		if(state != TOUTH_STATE_STAGED){
			state =  TOUTH_STATE_IDLE;
		}
		initY = 0;
		lastY = 0;
	}

	/**
	 * Example: with an anchor top of 300 and scrollY 280, a 35 px upward move leaves 20 ≤ 35, so
	 * it scrolls 20 and enters STAGED, while a 10 px move scrolls 10. A downward move leaves
	 * STAGED for SCROLLING and scrolls back by the delta, or only as far as 0. The listener gets
	 * the position before the move.
	 */
	private void handleMove(MotionEvent ev) {
		float difY = ev.getY() - lastY;

		int canScrollDistance = anchorView.getTop() - getScrollY();// 可滚动的距离
		int disMoveAbs = (int) Math.abs(difY);
		boolean isScrollUp = difY < 0;// 向上滑动

		if(mOnScrollListener != null){
			mOnScrollListener.onScroll(getScrollY(), anchorView.getTop());
		}
		// 判断上的滑动距离是否大于可滚动的距离
		if (isScrollUp && canScrollDistance > 0) { //向上滑动
			if(canScrollDistance  <=  disMoveAbs){
				scrollBy(getScrollX(), canScrollDistance );
				state = TOUTH_STATE_STAGED;
			}else{
				scrollBy(getScrollX(), disMoveAbs);
			}
		} else if (!isScrollUp && getScrollY() >= 0) {
			if(state ==  TOUTH_STATE_STAGED){
				state = TOUTH_STATE_SCROLLING;
			}
			if(getScrollY() <=  disMoveAbs){
				scrollBy(getScrollX(),0- getScrollY() );
			}else{
				scrollBy(getScrollX(), -disMoveAbs);
			}
		}
	}

	/**
	 * If the measured height differs from the target, sets the minimum height and relayouts 100 ms
	 * later, computing the target again at that time.
	 */
	private void mesureScrollAbleView(){
		if(scrollableView.getMeasuredHeight() != getScrollableHeight()){
			postDelayed(new Runnable() {
				
				public void run() {
					scrollableView.setMinimumHeight(getScrollableHeight());
					requestLayout();
				}
			}, 100);
		}
	}
	
	/**
	 * Space below the anchor plus the part of the header scrolled away, with scrollY clamped to
	 * the range 0 to the anchor's top. Example: with height 1000, anchor bottom 400 and anchor top
	 * 300, scrollY 150 gives 600 + 150 = 750, and scrollY 500 is clamped to 300, giving 900.
	 */
	private int getScrollableHeight(){
		int offSet;
		if(getScrollY() > anchorView.getTop()){
			offSet = anchorView.getTop();
		}else if(getScrollY() < 0){
			offSet = 0;
		}else{
			offSet = getScrollY();
		}
		return getHeight() - anchorView.getBottom() + offSet;
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (anchorView != null) {
			// Enlarges the size part of the height spec by the anchor's top, keeping its mode
			super.onMeasure(widthMeasureSpec, anchorView.getTop() + heightMeasureSpec);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}
	
	/**
	 * Children can block interception only while the gesture is mostly horizontal;
	 * vertical-dominant requests are dropped, so the stage can still take a vertical drag.
	 */
	@Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		if(Math.abs(lastY - initY) < Math.abs(lastX - initX)){
			super.requestDisallowInterceptTouchEvent(disallowIntercept);
		}
		
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Only height changes over 50 px trigger a re-fit.
		if(Math.abs(h - oldh) > 50){
			mesureScrollAbleView();
		}
	}
	
	
}
