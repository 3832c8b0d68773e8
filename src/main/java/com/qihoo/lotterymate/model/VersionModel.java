/*
 * Parses the app update description from a JSON string by hand rather than through annotations,
 * which is why it implements ImodelManualParse. parse fills the fields in place on this same
 * object and returns it, so a caller reads the results through the getters afterwards, and a
 * failed parse returns null instead. The JSON key names live in the private constants, the one
 * place to change if the server renames a key.
 */
package com.qihoo.lotterymate.model;

import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.server.model.ImodelManualParse;
import com.qihoo.lotterymate.server.utils.JsonUtils;
import com.qihoo.lotterymate.server.utils.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionModel implements ImodelManualParse, Serializable {

    private static final long serialVersionUID = 2606899517381234180L;

    private static final String VERSION = "version";
    private static final String VERSION_NAME = "versionName";
    private static final String CONTENT = "update_content";
    private static final String LINK = "url";
    private static final String FORCE_UPGRADE = "force_upgrade";
    private static final String APK = "apk";
    private static final String UPGRADE_PERCENT = "upgrade_percent";

    private int version;
    private String versionName;
    private String content;
    /**
     * Filled from the force_upgrade key, so the field, its getter getForceUpgradeCode and the key
     * all differ in name.
     */
    private int forceUpgradeVersion;
    private String link;
    private String apk;


    private int upgradePercent;

    @Override
    public IModel parse(String jsonString) {
        try {
            Log.d(VersionModel.class, jsonString);
            // The JSONObject constructor throws JSONException on malformed text, which the catch
            // prints before returning null; the raw string is logged first so it is visible either
            // way.
            JSONObject json = new JSONObject(jsonString);
            version = JsonUtils.getJsonInt(json, VERSION);
            versionName = JsonUtils.getJsonString(json, VERSION_NAME);
            content = JsonUtils.getJsonString(json, CONTENT);
            forceUpgradeVersion = JsonUtils.getJsonInt(json, FORCE_UPGRADE);
            // Trimmed so stray whitespace around the download URL is dropped before use.
            link = JsonUtils.getJsonString(json, LINK).trim();
            apk = JsonUtils.getJsonString(json, APK);
            upgradePercent = JsonUtils.getJsonInt(json, UPGRADE_PERCENT);
            return this;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public int getVersion() {
        return version;
    }


    public int getForceUpgradeCode() {
        return forceUpgradeVersion;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getContent() {
        return content;
    }

    public String getLink() {
        return link;
    }

    public String getApk() {
        return apk;
    }

    public void setApk(String apk) {
        this.apk = apk;
    }

    public int getUpgradePercent() {
        return upgradePercent;
    }

    public void setUpgradePercent(int upgradePercent) {
        this.upgradePercent = upgradePercent;
    }

    @Override
    public String toString() {
        // apk and upgradePercent are left out of this text.
        return "VersionModel [version=" + version + ", versionName="
                + versionName + ", content=" + content + ", link=" + link
                + ", forceUpgrade=" + forceUpgradeVersion + "]";
    }
}
