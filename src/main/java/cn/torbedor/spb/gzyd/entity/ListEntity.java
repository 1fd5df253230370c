/*
 * Plain holder for one task row's string fields, filled through setters and read back unchanged;
 * no field is parsed or checked here.
 */
package cn.torbedor.spb.gzyd.entity;

/**
 * One reward task (taskList). openType "1" is a screen of the app, others an H5 page; value is in cents for cash.
 */
public class ListEntity {

    private String taskId;
    private String content;
    /**
     * moneyOrGold tells whether value counts cash or gold; only for cash is value in cents.
     */
    private String moneyOrGold;
    /**
     * Kept as digit text, so showing cash in yuan means dividing by 100: "150" becomes 1.50.
     */
    private String value;
    private String status;
    private String count;
    /**
     * Compared as text against "1"; any other value, null included, takes the H5 case, where
     * taskUrl is the page to load.
     */
    private String openType;
    private String taskUrl;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMoneyOrGold() {
        return moneyOrGold;
    }

    public void setMoneyOrGold(String moneyOrGold) {
        this.moneyOrGold = moneyOrGold;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getOpenType() {
        return openType;
    }

    public void setOpenType(String openType) {
        this.openType = openType;
    }

    public String getTaskUrl() {
        return taskUrl;
    }

    public void setTaskUrl(String taskUrl) {
        this.taskUrl = taskUrl;
    }
}
