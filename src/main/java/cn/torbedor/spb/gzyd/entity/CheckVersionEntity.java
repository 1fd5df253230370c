/*
 * Holds the update check's reply as strings, set through the setters and read when an update
 * dialog is built.
 */
package cn.torbedor.spb.gzyd.entity;

/**
 * The update check's answer (checkVersion). method "0" and "1" pick the two update dialogs.
 */
public class CheckVersionEntity {

    /**
     * versionNum appears in the dialog title and names the downloaded file,
     * update-<versionNum>.apk.
     */
    private String versionNum;
    private String method;
    /**
     * apkSize, updateTime and prompt go into the dialog text as given; nothing here parses them.
     */
    private String apkSize;
    private String updateTime;
    private String prompt;

    public String getVersionNum() {
        return versionNum;
    }

    public void setVersionNum(String versionNum) {
        this.versionNum = versionNum;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getApkSize() {
        return apkSize;
    }

    public void setApkSize(String apkSize) {
        this.apkSize = apkSize;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }
}
