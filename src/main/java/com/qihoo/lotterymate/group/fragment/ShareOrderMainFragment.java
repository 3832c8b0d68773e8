package com.qihoo.lotterymate.group.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.api.MyEvent;
import com.qihoo.lotterymate.fragment.BaseFragment;
import com.qihoo.lotterymate.group.PostManager;
import com.qihoo.lotterymate.group.activity.ShareOrderPersonalActivity;
import com.qihoo.lotterymate.interfaces.OnRefreshListenter;
import com.qihoo.lotterymate.push.message.SocialGroupMessage;
import com.qihoo.lotterymate.server.utils.Log;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * Lint is suppressed because mFragmentMap uses Integer keys.
 */
@SuppressLint("UseSparseArrays")
public class ShareOrderMainFragment extends BaseFragment implements ShareOrderPersonalActivity.OnMsgCountUpdateListener,
																PostsReplyFragment.MsgNumRefreshListener {
	private RadioButton mTab1;
    private RadioButton mTab2;
    
    private int mPageType;
    private String mQid;
	
    private OnRefreshListenter mRefreshPageListener;
    
    public static final int POSTS_PAGE = 1;
    public static final int SHARE_ORDER_PAGE = 2;
    
    //消息数量
    private int msgCount = 0;
    
    private PostsListFragment postsListFragment;
	
	private View rootView;
	private View dotRedRight;
	
	/**
	 * Keyed by tab view id. Holds the fragment last built for each tab, which may no longer be on
	 * screen.
	 */
	private HashMap<Integer, BaseFragment> mFragmentMap = new HashMap<Integer, BaseFragment>();
	
	private static final String QID = "qid";
	private static final String TYPE = "type";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}
	
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Arguments must be set. A missing type reads as 0, which takes the posts branch.
		mQid = getArguments().getString(QID);
        mPageType = getArguments().getInt(TYPE);
		rootView = inflater.inflate(R.layout.share_order_main, container, false);
		return rootView;
	}
 
	public void onEventMainThread(MyEvent.SocialPushEvent event) {
        // 2 is the same value posted in ClearRedIndicatorEvent when tab2 is opened. The dot view
        // is null until initView runs.
        if (event.type == 2) {
            if (dotRedRight != null) {
                dotRedRight.setVisibility(View.VISIBLE);                
            }
        }
    }
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(rootView);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void initView(View rootView) {
		// The view is rebuilt, so fragments from the previous view are forgotten.
		mFragmentMap.clear();
		if (rootView != null) {
			if (getActivity() instanceof ShareOrderPersonalActivity) {
                ((ShareOrderPersonalActivity) getActivity()).setOnMsgCountUpdateListener(this);
            }
			
			dotRedRight = (View) rootView.findViewById(R.id.dot_right);
			RadioGroup radioGroup = (RadioGroup) rootView.findViewById(R.id.radio_group);
        	mTab1 = (RadioButton) radioGroup.findViewById(R.id.tab1);
    		mTab2 = (RadioButton) radioGroup.findViewById(R.id.tab2);
    		
    		// This runs before the change listener is attached, so the setChecked calls inside do
    		// not trigger setContent a second time.
    		setContent(R.id.tab1);
    		
    		if (mPageType == SHARE_ORDER_PAGE) {
    		    mTab1.setText("我的晒单");
    	        mTab2.setText("我的抄单");
    	    }
            else {
                mTab1.setText("我的贴子");
                mTab2.setText("回复我的");
            }
            
    		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
    			
    			@Override
    			public void onCheckedChanged(RadioGroup group, int checkedId) {
    				setContent(checkedId);
    			}
    		});
    		// The static count restores the reply dot for messages that arrived before this view
    		// existed.
    		if (SocialGroupMessage.replyMsgCount != 0) {
                dotRedRight.setVisibility(View.VISIBLE);
            }
		}
	}
	
	
	private void setTabBg(int checkedId) {
		if (checkedId == R.id.tab1) {
			mTab1.setChecked(true);
            mTab2.setChecked(false);
		}
		else {
			mTab2.setChecked(true);
            mTab1.setChecked(false);
		}
	}
	
	private void setContent(int checkedId) {
		BaseFragment contentFragment = null;
		setTabBg(checkedId);
		switch (checkedId) {
		case R.id.tab1:
			if (mPageType != SHARE_ORDER_PAGE) {
					postsListFragment = new PostsListFragment();
					Bundle bundle = new Bundle();
					bundle.putString(QID, mQid);
					postsListFragment.setArguments(bundle);
					// The listener is handed over only when a tab is built, so
					// setRefreshPageListener must be called before that to reach the new fragment.
					postsListFragment.setOnRefreshListener(mRefreshPageListener);
				contentFragment = postsListFragment;
			}
			break;
		case R.id.tab2:
			if (mPageType != SHARE_ORDER_PAGE) {
				// Opening the replies tab hides the dot, tells other subscribers to clear it, and
				// pushes any stored message count to PostManager.
				dotRedRight.setVisibility(View.GONE);
				EventBus.getDefault().post(new MyEvent.ClearRedIndicatorEvent(2));
				if (msgCount != 0) {
				    PostManager.getInstance().setMsgCount(msgCount);
				}
	            PostsReplyFragment replayFragment = new PostsReplyFragment();
	            Bundle bundle = new Bundle();
	            bundle.putString(QID, mQid);
	            replayFragment.setArguments(bundle);
	            replayFragment.setRefreshPageListener(mRefreshPageListener);
	            contentFragment = replayFragment;
	        }
			break;
		}
		mFragmentMap.put(checkedId, contentFragment);
		// Each switch builds a new fragment. Add is used when the container is empty, replace
		// otherwise. commitAllowingStateLoss avoids an exception if a switch happens after state
		// is saved, at the cost of the change being dropped on restore.
		Fragment frgment = (Fragment) getChildFragmentManager().findFragmentById(R.id.fragment_content);
		Log.d(getClass(), "fragment:" + frgment);
        if (frgment == null) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.add(R.id.fragment_content, contentFragment);
            ft.commitAllowingStateLoss();
        }
        else {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_content, contentFragment);
            ft.commitAllowingStateLoss();
        }
	}
	
	

	public void setRefreshPageListener(OnRefreshListenter refreshPageListener) {
		mRefreshPageListener = refreshPageListener;
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Results are passed on to both tab fragments held in the map.
	    if (mFragmentMap.get(R.id.tab1) != null) {
            mFragmentMap.get(R.id.tab1).onActivityResult(requestCode, resultCode, data);
        }
	    if (mFragmentMap.get(R.id.tab2) != null) {
            mFragmentMap.get(R.id.tab2).onActivityResult(requestCode, resultCode, data);
        }
	}
    
    @Override
    public void updateMsgCount(int count) {
        // Only stored here; it is applied when the replies tab is next opened.
        msgCount = count;
    }
    
    @Override
    public void refreshMsgNum(int num) {
        
    }
    
    @Override
    public void onClick(View v) {
        
    }
    
    @Override
    public void onFragmentRefresh() {
        BaseFragment curFragment = mFragmentMap.get(getCurTab());
        if (curFragment != null) {
            curFragment.onFragmentRefresh();
        }
    }
    
    @Override
    public boolean canScrollDown() {
        BaseFragment curFragment = mFragmentMap.get(getCurTab());
        return curFragment != null ? curFragment.canScrollDown() : super.canScrollDown();
    }
    
    private int getCurTab() {
        if (mTab1.isChecked()) {
            return R.id.tab1;
        }
        if (mTab2.isChecked()) {
            return R.id.tab2;
        }
        // Falls back to tab1 when neither button is checked.
        return R.id.tab1;
    }
    
}
