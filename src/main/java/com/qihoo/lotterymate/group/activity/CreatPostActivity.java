/*
 * Offers two static ways to open the post editor for a group: a plain start, and a start for a
 * result that uses the inherited request code. Both pass the group id under "gid".
 */
package com.qihoo.lotterymate.group.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class CreatPostActivity extends AbsCreatePostActivity {
	
	
	
	
	public static void launch(Context ctx, String gid){
		Intent i = createIntent(ctx, CreatPostActivity.class);
		i.putExtra("gid", gid);
		
		ctx.startActivity(i);
	} 
	
	public static void launch4Result(Activity ctx, String gid){
		Intent i = createIntent(ctx, CreatPostActivity.class);
		i.putExtra("gid", gid);
		
		ctx.startActivityForResult(i, ACTIVITY_REQUEST_CODE);
	} 
	
}
