/*
 * Runs the screen where a user writes a group post with text, emoji and photos and sends it to the
 * group server. Selected photos live in the shared SelectPhotoUtil list. Posting uploads them one
 * at a time, and each upload response arriving in downloadEnd stores the server picture id in
 * local2Net under the local path, then starts the next photo that has no id. Once every selected
 * photo has an id, the topic request goes out with the text and the comma-joined ids. Only one
 * request runs at a time, held in mJob, and dismissing the progress dialog cancels it.
 */
package com.qihoo.lotterymate.group.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.BaseActivity;
import com.qihoo.lotterymate.activity.LoginMainActivity;
import com.qihoo.lotterymate.activity.PreviewImageActivity;
import com.qihoo.lotterymate.activity.PreviewImageActivity.ImageDao;
import com.qihoo.lotterymate.api.DownLoadJobFactory;
import com.qihoo.lotterymate.api.ServerUri;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.dialog.CustomDialog;
import com.qihoo.lotterymate.dialog.CustomProgressDialog;
import com.qihoo.lotterymate.dialog.ListDialog;
import com.qihoo.lotterymate.group.SelectPhotoUtil;
import com.qihoo.lotterymate.group.ServerGroup;
import com.qihoo.lotterymate.group.model.PostModel;
import com.qihoo.lotterymate.group.model.PostPictureModel;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.job.DownloadJob.FileInfo;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.utils.ImageUtil;
import com.qihoo.lotterymate.utils.Scheme;
import com.qihoo.lotterymate.widgets.emoji.EmojiconBoard;
import com.qihoo.lotterymate.widgets.emoji.EmojiconEditText;
import com.qihoo.lotterymate.widgets.emoji.data.Emojicon;
import com.qihoo.lotterymate.widgets.photopannel.PhotoPanel;
import com.qihoo.lotterymate.widgets.photopannel.PhotoPanelUtils;
import com.qihoo.lotterymate.widgets.photopannel.ThumbData;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The activity registers itself as listener on every job it starts, so downloadEnd, onNetError,
 * onIntercept, onCancelProgDlg and onPrepareParams receive the results of its own topic and photo
 * requests. Subclasses can swap the layout, URLs, topic params, extra picture params and upload
 * file info through the protected and public hooks.
 */
public class AbsCreatePostActivity extends BaseActivity implements View.OnClickListener {
    private static final int ACTIVITY_BASECODE = 500;
    public static final int ACTIVITY_REQUEST_CODE = 10010;
    /**
     * Derived request codes: 500 + 45 = 545 for camera, 500 + 46 = 546 for gallery, and 500 + 10 =
     * 510 for login below.
     */
    public static final int REQUEST_HEAD_IMAGE_FROM_CAMERA = ACTIVITY_BASECODE + 45;
    public static final int REQUEST_HEAD_IMAGE_FROM_GALLERY = ACTIVITY_BASECODE + 46;
    /**
     * onActivityResult returns at once for this code, whatever the result.
     */
    public static final int SELECTED_USER_ACTIVITY_REQUEST_CODE = 10011;
    public static final int REQUEST_LOGIN = ACTIVITY_BASECODE + 10;

    /** EditView设置显示最大行数 */
    protected static final int EDIT_MAX_LINE = 4;

    /**
     * Intent extra key for the group id; onCreate calls finish() when the extra is missing or
     * empty.
     */
    protected static final String GID = "gid";

    /** 群id */
    protected String gid;

    /**
     * The single request in flight, either a photo upload or the topic post. postTopic and
     * postPhotos cancel a running one before replacing it.
     */
    private DownloadJob mJob;

    private View mRootView;
    private EmojiconEditText mEditEmojicon;
    private EmojiconBoard emojBoard;
    private ImageView mImageEmojicon;
    private PhotoPanel mPhotoPanel;
    /**
     * Final, and reapplied by refreshPhotoPanel every time the thumbnails are rebuilt.
     */
    private final PhotoPanelUtils.PhotoPanelType mPanelType = PhotoPanelUtils.PhotoPanelType.PANEL_FOR_PUBLISH;

    private CustomDialog mCustomDialog;
    private ListDialog mListDialog;
    /** 标题栏右侧发帖按钮 */
    private Button mBtnRight;
    /** 按钮是否已点亮 */
    private boolean isPostEnable = false;
    /** 进度条提示 */
    private CustomProgressDialog progressDialog;

    /** 本地图片与网络图片映射关系 */
    private HashMap<String, String> local2Net = new HashMap<String, String>();

    /** 图片请求返回对象 */
    private PostPictureModel pictureModel;
    /** 相机拍摄图片Uri */
    private Uri photoUri = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());

        gid = getIntent().getStringExtra(GID);
        if (TextUtils.isEmpty(gid)) {
            finish();
        }

        initCustomeHeader(R.drawable.navigation_back, getString(R.string.circle_post),
                getString(R.string.post));
        titleBar.setTitleClickable(true);
        mRootView = findViewById(R.id.root_view);
        mBtnRight = (Button) findViewById(R.id.header_right_menu);
        mEditEmojicon = (EmojiconEditText) findViewById(R.id.edit_emojicon);
        mImageEmojicon = (ImageView) findViewById(R.id.image_emotion);
        mPhotoPanel = (PhotoPanel) findViewById(R.id.photo_panel);

        progressDialog = new CustomProgressDialog(this);
        // Any dismissal, whether by the user or by code such as onNetError or onDestroy, cancels
        // the job with a toast, but only while mJob still reports running.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mJob != null && mJob.isRunning()) {
                    AppToastUtil.showToast("\u53d6\u6d88\u53d1\u8d34");
                    mJob.cancel();
                    mJob = null;
                }
            }
        });

        initEmojiconKeyboard();
        setEditMaxLen();
        // Sets the initial button state before the watcher below is attached, e.g. disabled for
        // empty text and no photos.
        refreshPostBtn();
        findViewById(R.id.image_photo).setOnClickListener(this);
        findViewById(R.id.image_camera).setOnClickListener(this);

        // Each text change re-evaluates the post button, so typing the first non-blank character
        // enables it.
        mEditEmojicon.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                refreshPostBtn();
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        // 设置图片预览参数
        mPhotoPanel.setPhotoPanelType(mPanelType);
        // A thumbnail with Scheme.RES opens the camera/album chooser. Any other thumbnail opens
        // the preview with request code 550, and onActivityResult answers that code by refreshing
        // the panel.
        mPhotoPanel.setOnPhotoPanelListener(new PhotoPanel.OnPhotoPanelListener() {

            @Override
            public void onItemClick(ThumbData thumbData, int position) {
                if (thumbData.getScheme() == Scheme.RES) {
                    showSelectTypeDialog();
                } else {
                    PreviewImageActivity.launchForResult(AbsCreatePostActivity.this,
                            550, position, PreviewImageActivity.PREVIEW_COMPLETE_SELECTED);
                }
            }
        });
    }

    protected int getLayoutResId() {
        return R.layout.activity_creat_post;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The new Handler binds to the main looper because onResume runs there, so the keyboard
        // opens 100 ms after resuming.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // 弹出软键盘
                EmojiconBoard.openSoftKeyboard(mEditEmojicon);
            }
        }, 100);
    }

    /**
     * 拍照或相册选择
     */
    private void showSelectTypeDialog() {
        dismissListDialog();
        mListDialog = new ListDialog(this);

        // Item index 0 takes a photo and index 1 opens the album picker with the gallery request
        // code.
        mListDialog.setItems(new String[] {
                getString(R.string.camera), getString(R.string.album)
        }, new ListDialog.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which, CharSequence text) {
                switch (which) {
                    case 0:
                        takePhoto();
                        dialog.dismiss();
                        break;
                    case 1:
                        SelectPhotoActivity.launchForResult(AbsCreatePostActivity.this,
                                REQUEST_HEAD_IMAGE_FROM_GALLERY);
                        dialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
        mListDialog.show();
    }

    /**
     * dismiss ListDialog
     */
    private void dismissListDialog() {
        if (mListDialog != null && mListDialog.isShowing()) {
            mListDialog.dismiss();
        }
    }

    private void initEmojiconKeyboard() {

        emojBoard = new EmojiconBoard(mRootView, this);
        // When the system keyboard opens while the emoji board is showing, the board closes and
        // the icon goes back to the emoji glyph.
        emojBoard.setOnEmojiBoardListener(new EmojiconBoard.OnEmojiconBoardListener() {

            @Override
            public void onEmojiconClicked(Emojicon emojicon) {
                EmojiconBoard.input(mEditEmojicon, emojicon);
            }

            @Override
            public void onEmojiconBackspaceClicked(View v) {
                EmojiconBoard.onKeyDelete(mEditEmojicon);
            }

            @Override
            public void onOpenKeyBoard(EmojiconBoard emojiboard, int keyboardHeight) {
                if (emojiboard.isShowing()) {
                    changeEmojiKeyboardIcon(mImageEmojicon, R.drawable.toolbar_emoji);
                    emojiboard.closeEmojiBoard();
                }
            }

            @Override
            public void onCloseKeyBoard(EmojiconBoard emojiboard, int keyboardHeight) {
            }
        });
        // Toggles between the emoji board and the soft keyboard, with the icon showing the panel a
        // tap would switch to.
        mImageEmojicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!emojBoard.isShowing()) {
                    changeEmojiKeyboardIcon(mImageEmojicon, R.drawable.toolbar_keyboard);
                    emojBoard.openEmojiBoard();
                } else {
                    changeEmojiKeyboardIcon(mImageEmojicon, R.drawable.toolbar_emoji);
                    EmojiconBoard.openSoftKeyboard(mEditEmojicon);
                    emojBoard.closeEmojiBoard();
                }
            }
        });
    }

    private void changeEmojiKeyboardIcon(ImageView iconToBeChanged, int drawableResourceId) {
        iconToBeChanged.setImageResource(drawableResourceId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_left_menu: {
                cancelPage();
                break;
            }
            case R.id.header_right_menu: {
                // Without a session the login screen opens instead and nothing is sent. With a
                // session the progress dialog is shown before post() so that setProgressTip can
                // change its text.
                if (!UserSessionManager.isUserLoggedIn()) {
                    LoginMainActivity.launch(this);
                } else {
                    progressDialog.show();
                    post();
                }
                break;
            }
            case R.id.image_photo: {
                SelectPhotoActivity.launchForResult(this, REQUEST_HEAD_IMAGE_FROM_GALLERY);
                break;
            }
            case R.id.image_camera: {
                // Blocks the camera once the shared selection reaches
                // SelectPhotoActivity.MAX_SEL_NUMS and shows the cap in a toast.
                if (SelectPhotoUtil.size() >= SelectPhotoActivity.MAX_SEL_NUMS) {
                    AppToastUtil.showToast(getString(R.string.post_sel_nums_at_most, SelectPhotoActivity.MAX_SEL_NUMS));
                } else {
                    takePhoto();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Back handling in priority order: first close an open emoji board, then ask for confirmation
     * if there is content to lose, otherwise finish.
     */
    private void cancelPage() {
        if (emojBoard != null && emojBoard.isShowing()) {
            changeEmojiKeyboardIcon(mImageEmojicon, R.drawable.toolbar_emoji);
            emojBoard.closeEmojiBoard();
        } else if (isPostEnable) {
            showCancelConfirmDialog();
        } else {
            finish();
        }
    }

    /**
     * 点击返回时，弹出对话框以确认不再继续编辑
     */
    private void showCancelConfirmDialog() {
        dismissCustomDialog();
        mCustomDialog = CustomDialog.createDialog(this, getString(R.string.warmly_tip),
                getString(R.string.cancel_post), getString(R.string.dialog_btn_confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        AbsCreatePostActivity.this.finish();
                    }
                }, getString(R.string.dialog_btn_cancle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, null, null);
        mCustomDialog.show();
    }

    /**
     * 调用系统相机摄相
     */
    private void takePhoto() {
        // Requires mounted external storage because the photo file goes in the public Pictures
        // directory. An IOException from createImageFile or a missing camera app ends in a toast,
        // and no request is started.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent intent;
            try {
                photoUri = createImageFile();
                if (photoUri != null) {
                    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra("orientation", 0);

                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    startActivityForResult(intent, REQUEST_HEAD_IMAGE_FROM_CAMERA);
                }
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                AppToastUtil.showToast("\u6253\u5f00\u76f8\u673a\u5931\u8d25");
            } catch (IOException e) {
                e.printStackTrace();
                AppToastUtil.showToast("\u6253\u5f00\u76f8\u673a\u5931\u8d25");
            }
        } else {
            AppToastUtil.showToast("\u624b\u673a\u65e0SD\u5361");
        }
    }

    protected Uri createImageFile() throws IOException {
        // The prefix is "JPEG_" plus a yyyyMMdd_HHmmss timestamp and an underscore. createTempFile
        // adds a unique part before ".jpg", so two shots in the same second still get different
        // files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        File image = File.createTempFile(imageFileName, /* prefix */
                ".jpg", /* suffix */
                storageDir /* directory */
                );
        return Uri.fromFile(image);
    }

    /**
     * 点击发帖
     */
    private void post() {
        // With no photos, or when every selected photo already has an id, the topic is sent at
        // once. Otherwise upload resumes at the first photo without an id. For example, with 3
        // photos and an id only for index 0, getFirstUnpostPos(-1) gives 1 and postPhotos(1) runs.
        int size = SelectPhotoUtil.size();
        if (size <= 0 || getFirstUnpostPos(-1) >= size) {
            postTopic();
            if (emojBoard != null && emojBoard.isShowing()) {
                changeEmojiKeyboardIcon(mImageEmojicon, R.drawable.toolbar_emoji);
                emojBoard.closeEmojiBoard();
            }
        } else {
            int index = getFirstUnpostPos(-1);
            if (index < size) {
                postPhotos(index);
            }
        }
    }

    /**
     * The text only changes while the dialog is showing, so tips set after a dismissal are
     * dropped.
     */
    private void setProgressTip(CharSequence tip) {
        if (tip != null && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.changeTips(tip);
        }
    }

    private void postTopic() {
        setProgressTip("\u8d34\u5b50\u5185\u5bb9\u4e0a\u4f20\u4e2d...");

        if (null != mJob && mJob.isRunning()) {
            mJob.cancel();
        }

        PostModel model = new PostModel();
        // A fresh PostModel receives the response, and its request params come from
        // getPostTopicParams, which subclasses may override.
        mJob = DownLoadJobFactory.creatDownLoadJob(getPostTopicUrl(), model, getPostTopicParams(model));
        mJob.setDownloadJobListener(this);
        mJob.start();
    }

    protected String getPostTopicUrl() {
        return ServerUri.combinUri(ServerGroup.GROUP_SERVER_PATH, "/Comment/addPosts");
    }

    protected HashMap<String, String> getPostTopicParams(PostModel model) {
        return model.formatGroupRequestParams(gid, null, getEmojText(), getPhotoIds());
    }

    /**
     * 图片上传
     * 
     * @param position
     *            ：图片在列表中的位置
     */
    private void postPhotos(int position) {
        setProgressTip("\u56fe\u7247\u4e0a\u4f20\u4e2d...");

        if (null != mJob && mJob.isRunning()) {
            mJob.cancel();
        }

        pictureModel = null;
        // Carries the photo index, and downloadEnd uses it to find the ImageDao and the next
        // photo. The request is created without params; onPrepareParams attaches the params and
        // file info.
        pictureModel = new PostPictureModel(this, position);
        mJob = DownLoadJobFactory.creatDownLoadJob(getPostPhotosUrl(), pictureModel);
        mJob.setDownloadJobListener(this);
        mJob.start();
    }

    protected String getPostPhotosUrl() {
        return ServerUri.combinUri(ServerGroup.GROUP_SERVER_PATH, "/Comment/uploadPicture");
    }

    /**
     * 获取发帖时文字内容
     */
    protected String getEmojText() {
        return mEditEmojicon.getText().toString().trim();
    }

    /**
     * @return 图片ID(以,分割)
     */
    protected String getPhotoIds() {
        // Returns null when no photo has been uploaded. Ids follow the selection order, not the
        // upload order, and the trailing comma is cut off. For example, selection [a, b, c] with
        // ids 11 for a and 33 for c gives "11,33".
        String result = null;
        if (!local2Net.isEmpty()) {
            StringBuffer photoIds = new StringBuffer();
            for (ImageDao dao : SelectPhotoUtil.getSelList()) {
                if (local2Net.containsKey(dao.imagePath)) {
                    photoIds.append(local2Net.get(dao.imagePath));
                    photoIds.append(",");
                }
            }
            result = photoIds.length() > 0 ? photoIds.substring(0, photoIds.length() - 1)
                    : photoIds.toString();
        }

        return result;
    }

    /**
     * Scans forward from pos + 1 and returns the first index whose path has no id, or the list
     * size when none is left. For example, with 4 photos and ids for 0, 1 and 3, pos -1 gives 2
     * and pos 2 gives 4.
     */
    private int getFirstUnpostPos(int pos) {
        int i = pos + 1;

        // 跳过已上传成功的图片
        while (i < SelectPhotoUtil.size() && local2Net.containsKey(SelectPhotoUtil.get(i).imagePath)) {
            i++;
        }
        return i;
    }

    private void setEditMaxLen() {
        if (mEditEmojicon != null) {
            // No photos gives unlimited lines; one or more photos cap the editor at EDIT_MAX_LINE.
            int lineCount = SelectPhotoUtil.size() <= 0 ? Integer.MAX_VALUE : EDIT_MAX_LINE;
            mEditEmojicon.setMaxLines(lineCount);
        }
    }

    private void refreshPostBtn() {
        boolean curEnable = isPostEnable();
        if (isPostEnable != curEnable) {
            isPostEnable = curEnable;
        }

        // Enabled shows opaque white text; disabled uses alpha 50 of 255 on the same white.
        if (isPostEnable) {
            mBtnRight.setEnabled(true);
            mBtnRight.setTextColor(Color.argb(255, 255, 255, 255));
        } else {
            mBtnRight.setEnabled(false);
            mBtnRight.setTextColor(Color.argb(50, 255, 255, 255));
        }
    }

    private boolean isPostEnable() {
        // Text is trimmed first, so whitespace alone with no photo keeps posting disabled.
        return getEmojText().length() > 0 || SelectPhotoUtil.size() > 0;
    }

    private void refreshPhotoPanel() {
        // Rebuilt from the whole shared selection each time, so additions and removals made by
        // other screens show up.
        List<ThumbData> selData = new ArrayList<ThumbData>();

        for (ImageDao dao : SelectPhotoUtil.getSelList()) {
            selData.add(new ThumbData(PhotoPanelUtils.getFileName(dao.imagePath)));
        }

        mPhotoPanel.setPhotoPanelType(mPanelType);
        mPhotoPanel.setThumbData(selData);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled camera, changes nothing.
        if (requestCode == AbsCreatePostActivity.SELECTED_USER_ACTIVITY_REQUEST_CODE
                || resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            // The camera result first broadcasts a media scan of the new file, then adds it to the
            // shared selection and refreshes the dependent views.
            case AbsCreatePostActivity.REQUEST_HEAD_IMAGE_FROM_CAMERA:
                addPhotoToGallery();

                if (photoUri != null) {
                    selectCameraPhoto();
                    setEditMaxLen();
                    refreshPostBtn();
                    refreshPhotoPanel();
                }
                break;
            case AbsCreatePostActivity.REQUEST_HEAD_IMAGE_FROM_GALLERY:
            // The gallery picker and the preview (550) work on the shared selection themselves, so
            // only the views derived from it are refreshed here.
            case 550:
                setEditMaxLen();
                refreshPostBtn();
                refreshPhotoPanel();
                break;
            // Request code 1002 resumes sending through post(), which skips photos that already
            // have ids.
            case 1002:
                post();
            default:
                break;
        }
    }

    protected void addPhotoToGallery() {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(photoUri);
        sendBroadcast(mediaScanIntent);
    }

    /** 拍照后将照片加入已选中照片数据 */
    private void selectCameraPhoto() {
        if (photoUri != null) {
            // Stores the file path of the camera Uri, which is the same string later used as the
            // local2Net key.
            SelectPhotoUtil.add(new ImageDao(photoUri.getPath(), true));
        }
    }

    @Override
    public void finish() {
        // Clears the shared selection on every exit, including the early finish for a missing gid,
        // so the next compose screen starts empty.
        SelectPhotoUtil.removeAllData();
        super.finish();
    }

    @Override
    public void onBackPressed() {
        cancelPage();
    }

    @Override
    protected void onStop() {
        super.onStop();
        dismissCustomDialog();
        dismissListDialog();
        CommonUtils.hideInputMethod(mEditEmojicon);
    }

    @Override
    protected void onDestroy() {
        // Dismissing here also runs the dismiss listener, which cancels a job still running.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void downloadEnd(IModel data) {
        if (data != null) {
            if (data instanceof PostPictureModel) {
                PostPictureModel returnedModel = (PostPictureModel) data;
                // The fields are copied into the activity's own pictureModel, because its
                // position, not the returned object's, decides which photo was uploaded.
                pictureModel.setCode(returnedModel.getCode());
                pictureModel.setMessage(returnedModel.getMessage());
                pictureModel.setValue(returnedModel.getValue());

                ImageDao curImg = SelectPhotoUtil.get(pictureModel.getPos());
                // 请求成功或失败都删除临时文件
                ImageUtil.deleteTempFile(curImg.imagePath);
                // Only code 9999 records an id. Codes 1101 and 1110 stop the chain after a toast.
                // Code 1003 also ends the session and opens login. Any other code continues the
                // chain without an id, so that photo later counts as failed.
                switch (pictureModel.getCode()) {
                    case 9999: {
                        local2Net.put(curImg.imagePath, pictureModel.getValue().getPicId());
                        Log.d(getClass(), curImg.imagePath + " is posted successfully!");
                        break;
                    }
                    case 1101: {
                        progressDialog.dismiss();
                        AppToastUtil.showToast(pictureModel.getMessage());
                        return;
                    }
                    case 1003: {
                        AppToastUtil.showToast(pictureModel.getMessage());
                        if (UserSessionManager.isUserLoggedIn()) {
                            UserSessionManager.getInstance().logout();
                        }
                        LoginMainActivity.launch(this);
                        progressDialog.dismiss();
                        return;
                    }
                    case 1110: {
                        progressDialog.dismiss();
                        AppToastUtil.showToast(pictureModel.getMessage());
                        return;
                    }
                    default:
                        break;
                }

                // While a later photo is not yet in local2Net, continue with it. Once none is
                // left, go on to the topic only if every selected photo has an id; otherwise
                // offer a retry.
                if (getFirstUnpostPos(pictureModel.getPos()) < SelectPhotoUtil.size()) {
                    // For example, with 3 photos where index 1 returned no id: after index 2
                    // succeeds, getFirstUnpostPos(2) is 3, equal to the size, but
                    // getFirstUnpostPos(-1) is 1, so the retry dialog appears.
                    postPhotos(getFirstUnpostPos(pictureModel.getPos()));
                } else {
                    if (getFirstUnpostPos(-1) < SelectPhotoUtil.size()) {
                        progressDialog.dismiss();
                        showConfirmDialog();
                    } else {
                        postTopic();
                    }
                }

            } else if (data instanceof PostModel) {
                // Dismissed first for every topic result. Only 9999 sets RESULT_OK and finishes.
                // For other codes the text and local2Net stay as they are, so the next post reuses
                // the uploaded ids.
                progressDialog.dismiss();
                PostModel postModel = (PostModel) data;

                if (postModel.getCode() == 9999) {
                    AppToastUtil.showToast(postModel.getMessage());
                    setResult(RESULT_OK);
                    finish();
                } else if (postModel.getCode() == 1003) {
                    AppToastUtil.showToast(postModel.getMessage());
                    if (UserSessionManager.isUserLoggedIn()) {
                        UserSessionManager.getInstance().logout();
                    }
                    // Unlike the photo branch, this launch passes REQUEST_LOGIN and leaves the
                    // progress dialog already dismissed above.
                    LoginMainActivity.launch(this, REQUEST_LOGIN);
                } else {
                    AppToastUtil.showToast(postModel.getMessage());
                }
            }
        }

    }

    @Override
    public void onNetError() {
        // The dismissal cancels the job through the dismiss listener if it still reports running.
        progressDialog.dismiss();
        AppToastUtil.showRequestErrorToast();
    }

    @Override
    public void onIntercept() {
        super.onIntercept();
        progressDialog.dismiss();
    }

    @Override
    public void onCancelProgDlg() {
        super.onCancelProgDlg();

        // Cancels explicitly as well, and clears mJob so that no later check sees the old job.
        progressDialog.dismiss();
        if (mJob != null && mJob.isRunning()) {
            mJob.cancel();
            mJob = null;
        }
    }

    @Override
    public void onPrepareParams() {
        super.onPrepareParams();

        // Acts only when the pending job carries a PostPictureModel; topic jobs already received
        // their params at creation.
        if (mJob != null) {
            IModel model = mJob.getModel();
            if (model instanceof PostPictureModel) {
                PostPictureModel picModel = (PostPictureModel) model;
                // 更新参数
                HashMap<String, String> params = getPostPicParams();
                if (params != null) {
                    mJob.setmParams(params);
                }
                // 更新文件参数
                ImageDao image = SelectPhotoUtil.get(picModel.getPos());
                FileInfo file = getPostFileInfo(picModel, image);
                if (file != null) {
                    mJob.setFileInfo(file);
                } else {
                    // Both the cancel and the toast are posted to toastHandler and run later from
                    // the main looper's queue instead of inline here. The shown number is 1-based,
                    // e.g. position 0 appears as 1.
                    cancelJobMessage();
                    setToastMessage(getString(R.string.group_image_loading_fail, picModel.getPos() + 1));
                }
            }
        }
    }

    /**
     * @description 获取发布图片时的附加参数,子类根据需要自行选择是否重载. 注意: onPrepareParams()调用该方法
     */
    public HashMap<String, String> getPostPicParams() {
        // Default hook that adds no extra params; override it to send more fields with each
        // picture.
        return null;
    }

    /**
     * @description 获取上传图片的文件信息,子类根据需要自行选择是否重载 注意: onPrepareParams()调用该方法
     * @param model
     *            图片请求对象
     * @param imgPath
     *            图片地址
     */
    protected FileInfo getPostFileInfo(PostPictureModel model, ImageDao imgPath) {
        // Default builds the upload file info from the image path through the picture model.
        // Returning null makes onPrepareParams cancel the upload.
        return model.formatRequestParams(imgPath.imagePath);
    }

    /** 图片重传对话框 */
    private void showConfirmDialog() {
        dismissCustomDialog();
        // The failed count is the selected photos without an id, e.g. 5 selected and 3 uploaded
        // gives 2.
        int failed = 0;
        for (ImageDao dao : SelectPhotoUtil.getSelList()) {
            if (!local2Net.containsKey(dao.imagePath)) {
                failed++;
            }
        }
        String msg = failed
                + "\u5f20\u56fe\u7247\u4e0a\u4f20\u5931\u8d25\uff0c\u662f\u5426\u91cd\u8bd5\uff1f";

        mCustomDialog = new CustomDialog(this);
        mCustomDialog.setTitle(getString(R.string.warmly_tip));
        mCustomDialog.setHtmlMessage(R.drawable.ic_anzai, msg);
        // Retry resumes at the first photo without an id and shows the progress dialog again so
        // that upload tips are visible. Ids already stored stay in local2Net.
        mCustomDialog.setPositionButton(getString(R.string.msg_try_again), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                int index = getFirstUnpostPos(-1);
                if (index < SelectPhotoUtil.size()) {
                    postPhotos(index);
                }
                dialog.dismiss();
                progressDialog.show();
            }
        });
        // Giving up only closes the dialog; the text, the selection and the stored ids remain for
        // a later post.
        mCustomDialog.setNegativeButton(getString(R.string.give_up), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        mCustomDialog.show();
    }

    /**
     * 关闭当前CustomDialog
     */
    private void dismissCustomDialog() {
        if (mCustomDialog != null && mCustomDialog.isShowing()) {
            mCustomDialog.dismiss();
        }
    }

    /**
     * Message 1 carries the text under the "msg" key, and toastHandler shows it.
     */
    protected void setToastMessage(String msg) {
        Bundle bundle = new Bundle();
        bundle.putString("msg", msg);
        Message message = new Message();
        message.what = 1;
        message.setData(bundle);
        toastHandler.sendMessage(message);
    }

    /**
     * Message 2 makes toastHandler call onCancelProgDlg, which dismisses the progress dialog and
     * cancels the job.
     */
    protected void cancelJobMessage() {
        Message message = new Message();
        message.what = 2;
        toastHandler.sendMessage(message);
    }

    /**
     * Created with the no-argument constructor during field setup, so it is bound to the looper of
     * the thread that builds the activity and handles messages 1 and 2 there.
     */
    Handler toastHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        AppToastUtil.showToast(bundle.getString("msg"));
                    }
                    break;
                case 2:
                    onCancelProgDlg();
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };
}
