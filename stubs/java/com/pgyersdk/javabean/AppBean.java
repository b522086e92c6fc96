// Stand-in for the Pgyer app-update service SDK (com.pgyersdk), written for this project from what its
// callers need. It is not the original SDK and talks to no hosted service.
package com.pgyersdk.javabean;

/**
 * The newest version as the update source describes it.
 */
public class AppBean {

    private String versionName;
    private String versionCode;
    private String downloadURL;
    private String releaseNote;

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public void setDownloadURL(String downloadURL) {
        this.downloadURL = downloadURL;
    }

    public String getReleaseNote() {
        return releaseNote;
    }

    public void setReleaseNote(String releaseNote) {
        this.releaseNote = releaseNote;
    }
}
