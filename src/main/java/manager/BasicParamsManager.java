/*
 * Plain holder of the SDK's settings. It carries the user id sent with every server call, the task
 * server base URL that request paths are appended to, the download directory, a reward-video code
 * id and the FSM file URL. Only the FSM URL has a default; every other field stays null until the
 * host sets it.
 */
package manager;

/**
 * Settings that the host app sets before it opens a task page.
 */
public class BasicParamsManager {

    private String userId;
    private String rewardVideoCodeId;
    // Ends with "/": package names and ".apk" are appended directly.
    private String downloadDir;
    /**
     * Base URL with no trailing slash: NewTaskManager appends paths that start with one, such as
     * /task/list.
     */
    private String taskServerUrl;
    private String fsmUrl = "https://static.cdn.example/public/tcms/fsm/state1_2_5.json";

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRewardVideoCodeId() {
        return rewardVideoCodeId;
    }

    public void setRewardVideoCodeId(String rewardVideoCodeId) {
        this.rewardVideoCodeId = rewardVideoCodeId;
    }

    public String getDownloadDir() {
        return downloadDir;
    }

    public void setDownloadDir(String downloadDir) {
        this.downloadDir = downloadDir;
    }

    public String getTaskServerUrl() {
        return taskServerUrl;
    }

    public void setTaskServerUrl(String taskServerUrl) {
        this.taskServerUrl = taskServerUrl;
    }

    public String getFsmUrl() {
        return fsmUrl;
    }

    public void setFsmUrl(String fsmUrl) {
        this.fsmUrl = fsmUrl;
    }
}
