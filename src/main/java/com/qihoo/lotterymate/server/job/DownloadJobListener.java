/*
 * Callbacks a DownloadJob makes: preparing params, dialog cancel, response error, and the final
 * result.
 */
package com.qihoo.lotterymate.server.job;

import com.qihoo.lotterymate.server.model.IModel;

public interface DownloadJobListener {
    public void downloadEnded(IModel attachedobject);
    public void onPrepareParams();
    public void onCancelProgDlg();
    public void onResponseError();
}
