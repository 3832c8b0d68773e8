/*
 * Runs the app's version check through one shared instance. checkUpgrade(context, background)
 * stores the caller's context and mode, then starts a download job against the version-check URL
 * with this instance as its listener. When the job ends, downloadEnded drops the stored context
 * and job and compares the server's version numbers with the installed version code. It then shows
 * an upgrade dialog or, in foreground mode, a toast. A new call cancels any job still running, and
 * the force-upgrade code decides whether declining the dialog quits the app.
 */
package com.qihoo.lotterymate.api;

import android.content.Context;
import android.content.DialogInterface;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.dialog.CustomDialog;
import com.qihoo.lotterymate.model.VersionModel;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.job.DownloadJobListener;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.AppUtils;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

public class UpgradeManager implements DownloadJobListener
{
    private static UpgradeManager sUpgradeManager = new UpgradeManager();
    /**
     * True means a silent check: no error or up-to-date toast is shown, and no context is passed
     * to the job.
     */
    private boolean mBackground = true;
    private Context mContext;
    private DownloadJob mJob;

    private UpgradeManager()
    {
    }

    public static synchronized UpgradeManager getInstance()
    {
        return sUpgradeManager;
    }

    private void checkUpgrade()
    {
        requestVersionModel();
    }

    @Override
    public void onPrepareParams()
    {
    }

    @Override
    public void onCancelProgDlg()
    {
    }

    @Override
    public void onResponseError()
    {
    }

    @Override
    public void downloadEnded(IModel result)
    {
        // The context and job are cleared before any early return, so a finished check never keeps
        // holding the caller's context.
        final Context context = mContext;
        mContext = null;
        mJob = null;

        if (null == result)
        {
            if (!mBackground)
            {
                AppToastUtil.showRequestErrorToast();
            }

            return;
        }

        if (null == context)
        {
            return;
        }

        // The cast relies on the job returning the VersionModel instance passed to it in
        // requestVersionModel.
        final VersionModel versionModel = (VersionModel) result;

        if (isNeedUpgrade(versionModel))
        {
            String title = context.getString(R.string.version_check);
            String leftText = context.getString(R.string.upgrade);
            String rightText = context.getString(R.string.dialog_btn_cancle);

            CustomDialog dialog = CustomDialog.createDialog(
                    context, title, versionModel.getContent(), leftText,
                    new android.content.DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            DownloadService.launch(context, versionModel.getLink());

                            dialog.dismiss();
                        }
                    }, rightText,
                    new android.content.DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            if (isNeedForceUpgrade(versionModel))
                            {
                                AppUtils.quitAPP();
                            }

                            dialog.dismiss();
                        }
                    }, null, null);

            // Both buttons call dismiss(), so this listener also runs after Upgrade. Under a
            // forced upgrade the app therefore quits once the download service has been launched,
            // as well as on Cancel.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    if (isNeedForceUpgrade(versionModel))
                    {
                        AppUtils.quitAPP();
                    }
                }
            });

            // Any failure to show the dialog is swallowed, so the check then ends with no visible
            // result.
            try
            {
                dialog.show();
            }
            catch (Throwable e)
            {
            }

        }
        else
        {
            if (!mBackground)
            {
                AppToastUtil.showToast(R.string.already_latest_version);
            }
        }
    }

    public void checkUpgrade(Context context, boolean background)
    {
        mContext = context;
        mBackground = background;
        checkUpgrade();
    }

    private void requestVersionModel()
    {
        // Only one check runs at a time. The new call's context and mode have already been stored
        // by checkUpgrade before the old job is cancelled.
        if (null != mJob)
        {
            mJob.cancel();
            mJob = null;
        }

        mJob = DownLoadJobFactory.creatDownLoadJob(!mBackground ? mContext : null, ServerUri.URL_VERSION_CHECK, new VersionModel());
        mJob.setDownloadJobListener(this);
        mJob.start();
    }

    /**
     * Example: an installed code of 10 and a force code of 12 give true; equal codes give false.
     */
    private static boolean isNeedForceUpgrade(VersionModel container)
    {
        int versionCode = AppUtils.getVersionCode();

        if (versionCode < container.getForceUpgradeCode())
        {
            return true;
        }

        return false;
    }

    /**
     * Example: an installed code of 10 and a server version of 11 show the dialog. With a force
     * code of 9, Cancel then only closes the dialog.
     */
    private static boolean isNeedUpgrade(VersionModel container)
    {
        int versionCode = AppUtils.getVersionCode();

        if (versionCode < container.getVersion())
        {
            return true;
        }

        return false;
    }
}
