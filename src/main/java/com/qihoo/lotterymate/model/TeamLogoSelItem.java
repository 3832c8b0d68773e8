/*
 * Holds one selectable logo as three URLs, the original plus small and large variants, and reports
 * a fixed list item type of 0.
 */
package com.qihoo.lotterymate.model;

import com.qihoo.lotterymate.view.model.BaseRecyclerItem;

public class TeamLogoSelItem implements BaseRecyclerItem {

    private String defaultUrl;
    private String maxUrl;
    private String realUrl;

    public TeamLogoSelItem(String defaultUrl, String maxUrl) {
        realUrl = defaultUrl;
        this.defaultUrl = defaultUrl;
        this.maxUrl = maxUrl;
    }

    /**
     * Derives both variants by inserting a size segment before the last path part, so a/b.png
     * gives a/dm/100_100_/b.png and a/dm/400_400_/b.png. A URL without a slash throws
     * StringIndexOutOfBoundsException.
     */
    public TeamLogoSelItem(String realUrl) {
        this.realUrl = realUrl;
        int index = realUrl.lastIndexOf("/");
        String preUrl = realUrl.substring(0, index);
        String endUrl = realUrl.substring(index + 1);
        defaultUrl = preUrl + "/dm/100_100_/" + endUrl;
        maxUrl = preUrl + "/dm/400_400_/" + endUrl;
    }

    public String getDefaultUrl() {
        return defaultUrl;
    }

    public String getRealUrl() {
        return realUrl;
    }

    public void setDefaultUrl(String defaultUrl) {
        this.defaultUrl = defaultUrl;
    }

    public String getMaxUrl() {
        return maxUrl;
    }

    public void setMaxUrl(String maxUrl) {
        this.maxUrl = maxUrl;
    }

    @Override
    public int getDataType() {
        return 0;
    }
}
