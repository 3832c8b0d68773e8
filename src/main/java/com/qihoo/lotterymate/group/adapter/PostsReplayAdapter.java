/*
 * Binds a list of PostsReplayItem rows. Each row shows the original post text with a fixed prefix,
 * the replier's name with an optional gender icon and manager badge, the reply time, head image
 * and reply text, and an optional quoted earlier reply. Data comes in through update or
 * addMoreItem; neither notifies the list, while removeItems does. getView reuses row views through
 * ViewHolder and rebinds click listeners on every call, so clicks report the current position to
 * the registered OnItemViewClickListener. strToSmileyRight reuses one StringBuffer and one
 * SpannableStringBuilder owned by the adapter, so the next call overwrites its result.
 */
package com.qihoo.lotterymate.group.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.group.model.PostsReplayItem;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.widgets.ImageSpanAlignCenter;
import com.qihoo.lotterymate.widgets.PostsTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PostsReplayAdapter extends BaseAdapter{

	/**
	 * Put before non-empty post text; when the post has no text, POSTSIMAGETEXT is shown instead.
	 */
	private final String POSTSPREFIX = "[原贴]";
	private final String POSTSIMAGETEXT = "[原贴]分享图片 ";
    protected ArrayList<PostsReplayItem> mDataList = new ArrayList<PostsReplayItem>();
    private OnItemViewClickListener onItemViewClickListener ;
    private Context context;
    private Drawable iconBoy,iconGirl;
    private ImageSpanAlignCenter spanBoy,spanGirl;
    /**
     * Placeholder token that is appended after a user name and then covered by an image span; if a
     * name contains the same token, that occurrence gets the span too.
     */
    private static final  String ICON_CODE = "g21s5grw";
    /**
     * Shared buffers cleared and refilled by strToSmileyRight on each call instead of allocating
     * new ones per row.
     */
    private SpannableStringBuilder builder = new SpannableStringBuilder();
    private  StringBuffer  sb = new StringBuffer();
    
	public PostsReplayAdapter(Context context) {
		super();
		this.context = context;
		// Bounds must be set before the drawable is wrapped, because an image span draws at the
		// drawable's bounds; the resulting span object is reused for every row.
		iconBoy = this.context.getResources().getDrawable(R.drawable.personal_boy);
		
		iconBoy.setBounds(0, 0, iconBoy.getMinimumWidth(), iconBoy.getMinimumHeight());
		spanBoy = new ImageSpanAlignCenter(iconBoy);
		
		iconGirl = this.context.getResources().getDrawable(R.drawable.personal_girl);
		
		iconGirl.setBounds(0, 0, iconGirl.getMinimumWidth(), iconGirl.getMinimumHeight());
		spanGirl = new ImageSpanAlignCenter(iconGirl);
	}
	public void setOnItemViewClickListener(OnItemViewClickListener l ){
        this.onItemViewClickListener = l ;
    }
	
	@Override
	public int getCount() {
		return mDataList == null? 0 :mDataList.size();
	}

	@Override
	public PostsReplayItem getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	 /**
	  * Appends without calling notifyDataSetChanged, so the caller must notify afterwards; a null
	  * list is ignored.
	  */
	 public void addMoreItem(List<PostsReplayItem> moreList) {
	        if (moreList != null) {
	        	mDataList.addAll(moreList);
	        }
	    }
	 
	 /**
	  * Replaces all rows, and a null list leaves the adapter empty; like addMoreItem, it does not
	  * notify.
	  */
	 public void update( List<PostsReplayItem> billList) { 
			mDataList.clear();
			if (billList != null) {
				mDataList.addAll(billList);
			}
	 }
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = CommonUtils.getLayoutInflater().inflate(R.layout.adapterview_posts_replay, null);
			holder.initView(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		PostsReplayItem item = mDataList.get(position);
		String postsText = item.getPostsText();
		
			// Empty text shows the image-share label; otherwise the prefix is joined to the text.
			if (TextUtils.isEmpty(postsText)) {
				holder.mPostsText.setText(POSTSIMAGETEXT);
			}else {
				String  mContent = POSTSPREFIX + postsText;
				holder.mPostsText.setText(mContent);
			}
			// Level 1 gets the manager drawable to the right of the name. Other levels clear it,
			// because a recycled view still holds the previous row's drawable.
			if (item.getLevel() == 1) {
				Drawable img = context.getResources().getDrawable(R.drawable.group_manager);
				img.setBounds( 0, 0, img.getMinimumWidth(), img.getMinimumHeight());
				holder.tvUserName.setCompoundDrawables(null, null, img, null);
			} else {
				holder.tvUserName.setCompoundDrawables(null, null, null, null);
			}
			holder.tvReplayTime.setText(item.getReplayTime());
			setImage(item.getUserHeadImage(), holder.ivHeadImage);
			holder.mReplayText.setText(item.getReplayText());
			// A previous-message id of 0 means there is no quoted reply, so its layout is hidden.
			if (item.getPeriousMid() == 0) {
				holder.mPeriousReplayLayout.setVisibility(View.GONE);
			}else {
				holder.mPeriousReplayLayout.setVisibility(View.VISIBLE);
				holder.mPeriousReplay.setText(item.getPeriousReplay());
			}
			// Listeners are set on every bind so that a recycled row reports its new position, not
			// the one it was created for.
			setPostsViewClick(holder, position);
			// Only the two values mapped to the boy and girl icons get an icon; an empty or any
			// other value shows the bare name.
			if ((TextUtils.isEmpty(item.getSex()))) {
				holder.tvUserName.setText(item.getUserName());
			}else {
				if (item.getSex().equals("男")) {
					holder.tvUserName.setText(strToSmileyRight(item.getUserName() , R.drawable.personal_boy));
				}else if (item.getSex().equals("女")) {
					holder.tvUserName.setText(strToSmileyRight(item.getUserName() , R.drawable.personal_girl));
				}else {
					holder.tvUserName.setText(item.getUserName());
				}
			}
		return convertView;
	}
	
	private void setImage(String imageUrl, SimpleDraweeView imageView){
		if (!TextUtils.isEmpty(imageUrl)) {
			imageView.setImageURI(Uri.parse(imageUrl));
		} else {
			// Clearing the URI stops a recycled view from keeping the previous row's head image.
			imageView.setImageURI((Uri) null);
		}
		
	}
	
	 protected class ViewHolder {
		 private PostsTextView mPostsText;
		 private View  mUserLayout ,mPeriousReplayLayout;
		 private SimpleDraweeView ivHeadImage;
		 private TextView tvUserName;
		 private TextView tvReplayTime;
		 protected  PostsTextView mPeriousReplay, mReplayText;
		
		private void initView(View rootView) {
			if (rootView != null) {
				mPostsText = (PostsTextView)rootView.findViewById(R.id.posts);
				mUserLayout = rootView.findViewById(R.id.posts_user_ly);
				mPeriousReplayLayout = rootView.findViewById(R.id.perious_replay_ly);
				ivHeadImage = (SimpleDraweeView)rootView.findViewById(R.id.head_img);
				tvUserName = (TextView)rootView.findViewById(R.id.post_user);
				tvReplayTime = (TextView)rootView.findViewById(R.id.post_time);
				mPeriousReplay = (PostsTextView)rootView.findViewById(R.id.posts_replay);
				mReplayText = (PostsTextView)rootView.findViewById(R.id.replay_text);
				
			}
		}
	}
	 
	 /**
	  * Both the post text and the user area call onItemViewPostsClick with the same position;
	  * clicks do nothing until a listener is registered.
	  */
	 public void setPostsViewClick(final ViewHolder holder, final int position) {
		 holder.mPostsText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (onItemViewClickListener != null) {
					onItemViewClickListener.onItemViewPostsClick(v, position);
				}
			}
		});
		 holder.mUserLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (onItemViewClickListener != null) {
					onItemViewClickListener.onItemViewPostsClick(v, position);
				}
			}
		});
	 }
	  public void removeItems(final String pid ) {
			// Matching items are removed from a copy while the original is iterated, so the list
			// is never changed under its own iterator. Every item whose posts id equals pid is
			// dropped, and then the list is notified.
			ArrayList<PostsReplayItem> list = new ArrayList<PostsReplayItem>();
			list.addAll(mDataList);
			for(PostsReplayItem item:mDataList){
				if(item.getPostsId().equals( pid) ){
					list.remove(item);
				}
			}
			mDataList.clear();
			mDataList.addAll(list);
			notifyDataSetChanged();
		}
		/**
		 * Appends a placeholder code after the text and replaces it with the given icon span.
		 */
		private CharSequence strToSmileyRight(final CharSequence text, final int imgRes) {
			/** 完整的文本 */
			sb.delete(0, sb.length());
			// For the name Tom, the buffer becomes "Tom " followed by the token; the span covers
			// only the token, so a space stays between the name and the icon.
			sb.append(text).append(" ").append(ICON_CODE);
			/** 完整的文本处理成Spannable */
			builder.delete(0, builder.length());
			builder.append(sb.toString());
			Pattern mPattern = Pattern.compile(ICON_CODE);
			Matcher matcher = mPattern.matcher(sb.toString());
			while (matcher.find()) {
				builder.setSpan(getImageSpan(imgRes),
						matcher.start(), matcher.end(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// Returns the shared builder itself, whose contents change on the next call.
			return builder;

		}
		
		/**
		 * Maps the two gender drawable ids to the spans built in the constructor; any other id
		 * yields null.
		 */
		private ImageSpanAlignCenter getImageSpan(final int res) {
			if (res == R.drawable.personal_boy) {
				
				return spanBoy;
			}else if(res == R.drawable.personal_girl){
				return spanGirl;
			}
			return null;
		}
		 
		 /**
		  * Callback for clicks on a row's post text or user area, given the row's adapter
		  * position.
		  */
		 public interface OnItemViewClickListener{
		        public void onItemViewPostsClick(View view, int position);
		    }
		 
}
