/*
 * Plain holder for parsed update data; the strings start as empty text rather than null.
 */
package app.ui;

public final class UpdateInfo {
    public int versionCode, buildNumber, minSdk;
    public String versionName = "", downloadUrl = "", checksum = "", releaseNotes = "";
}
