/*
 * Lets the user pick up to nine images from the device gallery and shows them in a grid that can
 * be filtered by folder, keeping the running selection in the shared SelectPhotoUtil list.
 * onCreate builds the header and starts loadPhotos, which queries MediaStore on a background
 * thread to fill photos and folderNames. Back on the main thread it creates the folder dropdown
 * and hands photos to the grid adapter. Taps on grid cells come back through onSelect, which
 * toggles the checked flag and updates SelectPhotoUtil. The preview screen, launched with request
 * code 550, can change the selection, so onActivityResult re-syncs the flags afterwards.
 */
package com.qihoo.lotterymate.group.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.BaseActivity;
import com.qihoo.lotterymate.activity.PreviewImageActivity;
import com.qihoo.lotterymate.dialog.CustomProgressDialog;
import com.qihoo.lotterymate.group.SelectPhotoUtil;
import com.qihoo.lotterymate.group.adapter.SelectPhotoAdapter;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.FileType;
import com.qihoo.lotterymate.utils.ImageUtil;
import com.qihoo.lotterymate.widgets.ImageSpanAlignCenter;
import com.qihoo.lotterymate.widgets.MenuTab;
import com.qihoo.lotterymate.widgets.TitleBar;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 实现多图选择
 */
public class SelectPhotoActivity extends BaseActivity implements MenuTab.OnTabItemClickListener, SelectPhotoAdapter.OnSelectListener, View.OnClickListener {
	public static final String SEL_PHOTO_PATH = "sel_path";
	// 最多选择9张图片
	public static final int MAX_SEL_NUMS = 9;
	// gif 最大size(4M)
	public static final int MAX_GIF_SIZE = 4096 * 1000;

	/**
	 * Null whenever no progress dialog is showing; hidePrgDlg relies on this so repeated calls do
	 * nothing.
	 */
	private CustomProgressDialog mPrgDlg;
	private Button mBtnPreview;
	private Button mBtnFinish;
	private Button mBtnSelNum;

	private GridView mGridView;
	private MenuTab mMenuTab;
	private SelectPhotoAdapter mAdapter;
	private ImageSpanAlignCenter spanArrowDown;

	/**
	 * Index 0 is always the localized all-photos label, so a dropdown position maps straight to an
	 * entry here.
	 */
	private ArrayList<String> folderNames = new ArrayList<String>();
	/**
	 * Holds every accepted image, newest first; the per-folder lists built in resetPhotoInfo
	 * reference these same objects rather than new ones.
	 */
	private ArrayList<PreviewImageActivity.ImageDao> photos = new ArrayList<PreviewImageActivity.ImageDao>();
	private StringBuffer sb = new StringBuffer();
	private SpannableStringBuilder builder = new SpannableStringBuilder();
	private static final String ICON_CODE = "g21s5grw";//标题中替换为下拉箭头的占位符

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_photo);

		// The span needs bounds to draw, and it must exist before strToSmiley is first called a
		// few steps below.
		Drawable arrowDown = getResources().getDrawable(R.drawable.ic_arrow_down);
		arrowDown.setBounds(0, 0, arrowDown.getMinimumWidth(), arrowDown.getMinimumHeight());
		spanArrowDown = new ImageSpanAlignCenter(arrowDown);

		TitleBar.TitleMenu navMenuLeft = new TitleBar.TitleMenu(Integer.valueOf(R.drawable.navigation_back), R.id.header_left_menu);
		// mMenuTab is still null at this point, so getTabTitle falls back to the all-photos label
		// for the first title.
		TitleBar.TitleMenu navMenuMid = new TitleBar.TitleMenu(strToSmiley(getTabTitle(0)), R.id.header_title);
		initHeader(new TitleBar.TitleMenu[] { navMenuLeft }, navMenuMid, null);
		titleBar.setTitleClickable(true);

		// Runs before loading starts; the back paths later call cancalChanges, while the finish
		// paths leave the list as it is.
		SelectPhotoUtil.saveTempList();
		//加载相册图片，并恢复之前选中的状态
		loadPhotos(SelectPhotoUtil.getSelList());

		mBtnPreview = (Button) findViewById(R.id.btn_preview);
		mBtnFinish = (Button) findViewById(R.id.btn_finish);
		mBtnSelNum = (Button) findViewById(R.id.btn_sel_num);

		mGridView = (GridView) findViewById(R.id.gridView);
		// The activity is passed twice, as the context and as its OnSelectListener, so grid taps
		// arrive in onSelect.
		mAdapter = new SelectPhotoAdapter(this, this);
		mGridView.setAdapter(mAdapter);

		mBtnPreview.setOnClickListener(this);
		mBtnFinish.setOnClickListener(this);
	}

	private void onCreateMenuTab() {
		mMenuTab = new MenuTab(this, this, folderNames.toArray(new String[folderNames.size()]), 0);
	}

	/**
	 * 获取相册名字
	 */
	private String getTabTitle(int index) {
		String str = "";
		try {
			// Until loading finishes mMenuTab is null and this throws; any exception yields the
			// all-photos label instead.
			str = mMenuTab.getItemTitle(0, index);
		} catch (Exception e) {
			e.printStackTrace();
			str = getString(R.string.allPhotoFolder);
		}
		return str;
	}

	/**
	 * 刷新选中数目及预览、完成按钮的状态
	 */
	private void refreshSelNum(int nums) {
		// Buttons are switched only when their state changes, judged by the preview button; alpha
		// 0xFF shows them fully, while 0x32 (50 of 255) greys them out.
		if (nums > 0) {
			mBtnSelNum.setText(String.valueOf(nums));
			mBtnSelNum.setVisibility(View.VISIBLE);
			if (!mBtnPreview.isEnabled()) {
				mBtnPreview.setEnabled(true);
				mBtnFinish.setEnabled(true);
				mBtnPreview.setTextColor(Color.argb(0xFF, 0x49, 0x49, 0x49));
				mBtnFinish.setTextColor(Color.argb(0xFF, 0x49, 0x49, 0x49));
			}
		} else {
			mBtnSelNum.setVisibility(View.GONE);
			if (mBtnPreview.isEnabled()) {
				mBtnPreview.setEnabled(false);
				mBtnFinish.setEnabled(false);
				mBtnPreview.setTextColor(Color.argb(0x32, 0x49, 0x49, 0x49));
				mBtnFinish.setTextColor(Color.argb(0x32, 0x49, 0x49, 0x49));
			}
		}
	}

	/**
	 * 获取相册的图片信息
	 * @param selLists 
	 */
	private void initFolderData(List<PreviewImageActivity.ImageDao> selLists) {
		// Runs on the background thread of loadPhotos, so it only fills lists; views are touched
		// later in onPostExecute.
		folderNames.add(0, getString(R.string.allPhotoFolder));
		String[] proj = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.SIZE };
		// Ordered by _ID descending, so recently added images come first in photos, and a folder's
		// first accepted image fixes its place in folderNames.
		Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, null, null, MediaStore.Images.Media._ID + " desc");
		if (c != null) {
			c.moveToFirst();
			for (int i = 0; i < c.getCount(); ++i) {
				String folderName = c.getString(c.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
				String filePath = c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA));
				int size = c.getInt(c.getColumnIndex(MediaStore.Images.Media.SIZE));
				// size 单位是字节,不超过5K的图片不显示
				if (size > 1024 * 5) {
					if (filterImage(filePath, folderName, size)) {//过滤一些图片格式
						// A folder is listed only once, and only when at least one of its images
						// passes the filters.
						if (!folderNames.contains(folderName)) {
							folderNames.add(folderName);
						}
					}
				}
				c.moveToNext();
			}
			c.close();
		}
		// Restores checked flags from the shared list; indexOf matches by ImageDao's equals, and
		// entries not found in photos are ignored.
		for(PreviewImageActivity.ImageDao sel : SelectPhotoUtil.getSelList()){
			int index = photos.indexOf(sel);
			if(index >= 0){
				photos.get(index).isChecked = true;//恢复之前的选中状态
			}
		}
	}

	/**
	 * 过滤图片，GIF图片不能超过MAX_GIF_SIZE，符合条件的加入photos
	 */
	private boolean filterImage(String filePath, String folderName, int size) {
		// Adds to photos as a side effect and returns whether it did. A 3,000,000-byte GIF is
		// added, but a 5,000,000-byte GIF is rejected; other supported types are added at any
		// size.
		if (isSupportImage(filePath)) {
			if (!ImageUtil.isGIFImage(filePath)) {
				photos.add(new PreviewImageActivity.ImageDao(filePath, folderName));
				return true;
			} else if (size <= MAX_GIF_SIZE) {
				photos.add(new PreviewImageActivity.ImageDao(filePath, folderName));
				return true;
			}
		}
		return false;
	}

	private boolean isSupportImage(String filePath) {
		// Any exception, including a null type from FileType, marks the file unsupported instead
		// of stopping the scan.
		try {
			String type = FileType.getFileType(filePath);
			return type.equalsIgnoreCase("jpg") || type.equalsIgnoreCase("gif") || type.equalsIgnoreCase("png") || type.equalsIgnoreCase("jpeg") || type.equalsIgnoreCase("wbmp")
					|| type.equalsIgnoreCase("bmp");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 根据选中的文件夹类型重置显示的图片信息
	 */
	private void changePhotoInfo(int index) {
		String folderName = folderNames.get(index);
		resetPhotoInfo(folderName);
	}


	private void resetPhotoInfo(String folderName) {
		// The folder is identified by name: the all-photos label shows the full list, and any
		// other name gets a new filtered list of the same objects.
		if (folderName.equals(getString(R.string.allPhotoFolder))) {
			mAdapter.setPhotoInfo(photos);
		} else {
			ArrayList<PreviewImageActivity.ImageDao> curInfo = new ArrayList<PreviewImageActivity.ImageDao>();
			for (PreviewImageActivity.ImageDao info : photos) {
				if (info.folderName.equals(folderName)) {
					curInfo.add(info);
				}
			}
			mAdapter.setPhotoInfo(curInfo);
		}
	}

	@Override
	public void downloadEnd(IModel responseModel) {
	}

	@Override
	public void onNetError() {
	}

	/**
	 * 点击标题栏的三角下拉选择相册
	 */
	@Override
	public void onTabItemClick(int tabGridId, int position) {
		// position indexes folderNames because the MenuTab was built from that array.
		changePhotoInfo(position);
		mMenuTab.dismiss();
		setTitleText(strToSmiley(getTabTitle(position)));
	}

	/**
	 * 选中或取消图片
	 */
	@Override
	public void onSelect(int position) {
		PreviewImageActivity.ImageDao info = mAdapter.getItem(position);
		if (info == null) {
			return;
		}
		// Deselecting is always allowed. Selecting is refused once SelectPhotoUtil already holds
		// MAX_SEL_NUMS entries: with nine selected, a tenth tap only shows the toast.
		if (info.isChecked) {
			info.isChecked = false;
			SelectPhotoUtil.remove(info);
		} else {
			if (SelectPhotoUtil.size() + 1 > MAX_SEL_NUMS) {
				AppToastUtil.showToast(getString(R.string.post_sel_nums_at_most, MAX_SEL_NUMS));
				return;
			}
			info.isChecked = true;
			SelectPhotoUtil.add(info);
		}
		refreshSelNum(SelectPhotoUtil.size());
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 550 is the request code used for the preview launch in onClick.
		case 550:
			// RESULT_OK from the preview means the user finished there, so the result is passed on
			// and this screen closes without refreshing.
			if (resultCode == Activity.RESULT_OK) {
				setResult(RESULT_OK);
				finish();
				return;
			}
			//如果是在预览界面进行了图片选择，则需要重新刷新下当前GridView的选择状态
			refreshSelList();
			refreshSelNum(SelectPhotoUtil.size());//刷新选中的图片数目
			// Recovers the current folder name by stripping the arrow placeholder from the title,
			// so "Camera " plus ICON_CODE becomes "Camera", then rebuilds the grid for that
			// folder.
			resetPhotoInfo(getTitleText().toString().replace(" " + ICON_CODE, ""));
			break;
		}
	}

	private void refreshSelList() {
		// Each flag is set from scratch, so both additions and removals made in the preview are
		// reflected.
		for (PreviewImageActivity.ImageDao image : photos) {
			if (SelectPhotoUtil.getSelList().contains(image)) {
				image.isChecked = true;
			} else {
				image.isChecked = false;
			}
		}
	}

	@Override
	protected void onDestroy() {
		hidePrgDlg();
		super.onDestroy();
	}

	public static void launchForResult(Activity activity, int requestCode) {
		Intent intent = createIntent(activity, SelectPhotoActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}

	private void loadPhotos(final List<PreviewImageActivity.ImageDao> selLists) {
		// Cancelling the dialog only closes the dialog; the background task still runs and fills
		// the grid when it is done.
		showPrgDlg();
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				initFolderData(selLists);//查找文件夹目录
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// The dropdown is built only here, after folderNames is complete; until then,
				// title taps in onClick do nothing.
				onCreateMenuTab();//初始化相册下拉选项
				hidePrgDlg();
				refreshSelNum(SelectPhotoUtil.size());//刷新选中的图片数目
				mAdapter.setPhotoInfo(photos);//GridView显示图片
			}
		}.execute();
	}

	private void showPrgDlg() {
		try {
			mPrgDlg = new CustomProgressDialog(this);
			mPrgDlg.setCanceledOnTouchOutside(false);
			// The dialog can be cancelled with the back key but not by an outside touch. Any
			// exception while creating or showing it is only logged.
			mPrgDlg.setCancelable(true);
			mPrgDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					hidePrgDlg();
				}
			});
			mPrgDlg.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void hidePrgDlg() {
		if (mPrgDlg != null) {
			mPrgDlg.dismiss();
			mPrgDlg = null;
		}
	}

	@Override
	public void onBackPressed() {
		// The back key and the header back button both call cancalChanges before closing, unlike
		// the finish paths.
		SelectPhotoUtil.cancalChanges();
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_left_menu://返回按钮
			SelectPhotoUtil.cancalChanges();
			finish();
			break;
		case R.id.header_title://点击标题悬浮相册选择
			if (mMenuTab != null) {
				mMenuTab.showAsDropDown(v, getTitleText().toString());
			}
			break;
		case R.id.btn_preview:
			PreviewImageActivity.launchForResult(this, 550, 0, 1);
			break;
		case R.id.btn_finish:
		// The finish button and the count badge both return RESULT_OK without calling
		// cancalChanges.
		case R.id.btn_sel_num:
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

	private CharSequence strToSmiley(CharSequence res) {
		// Each call clears and refills the shared buffers and returns the same builder object, so
		// a title returned earlier changes as well.
		sb.delete(0, sb.length());
		sb.append(res).append(" ").append(ICON_CODE);
		builder.delete(0, builder.length());
		builder.append(sb.toString());
		Pattern mPattern = Pattern.compile(ICON_CODE);
		Matcher mMatcher = mPattern.matcher(sb.toString());
		while (mMatcher.find()) {
			// The image span covers the placeholder text, so it is drawn as the down arrow after
			// the title.
			builder.setSpan(spanArrowDown, mMatcher.start(), mMatcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}

}
