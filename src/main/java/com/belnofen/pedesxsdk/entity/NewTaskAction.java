/*
 * Describes one action of a task: its ids, display text, download, check and listen package names,
 * download URL, state, monitoring and timing values, reward fields and per-action settings. It is
 * a plain bean that NewTaskData holds in a list and that ExampleActivity logs by id. It implements
 * Serializable, and its fields are primitives, Strings, boxed numbers, a Serializable
 * Classification, or Lists and Maps. A whole action can therefore travel in a Bundle as long as
 * the list and map instances it holds are themselves serializable.
 */
package com.belnofen.pedesxsdk.entity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class NewTaskAction implements Serializable {

    /**
     * The action's own id; ExampleActivity.log prints this in place of the object, so it is the
     * value seen in logs for each callback that passes an action.
     */
    private String id;
    private String task_id;
    private String task_name;
    private String snapshot_id;
    private String name;
    private String icon;
    private String details;
    private String price;
    private String action_type;
    private String displayCategory;
    private String newsType;
    private String state;
    private String state1;
    /**
     * Each NewTaskInput is Serializable, so this list serializes with the action provided the list
     * implementation does, as ArrayList does.
     */
    private List<NewTaskInput> input;
    /**
     * downloadPkg, checkPkg and listenPkg are kept as three independent strings, so setting one
     * leaves the other two unchanged.
     */
    private String downloadPkg;
    private String checkPkg;
    private String listenPkg;
    private String downloadUrl;
    private String detailPackage;
    private String protocol;
    private String keyword;
    /**
     * keywordTask is set separately from keyword and is false until setKeywordTask is called,
     * whatever keyword holds.
     */
    private boolean keywordTask;
    /**
     * monitorTime and monitorRate are ints that default to 0, so a getter returning 0 cannot tell
     * an unset value from an explicit zero.
     */
    private int monitorTime;
    private int monitorRate;
    /**
     * prize is an int while price is a String, so comparing the two numerically needs price to be
     * parsed first.
     */
    private int prize;
    private String msg;
    private String descr;
    /**
     * uploadDate is a primitive long and reads 0 when it was never set.
     */
    private long uploadDate;
    private int repeated;
    private String auditTime;
    private boolean checkUsage;
    /**
     * leftTime and newsLeftTime are boxed Longs that hold null until set, and unboxing a null into
     * a long throws NullPointerException.
     */
    private Long leftTime;
    private Long newsLeftTime;
    /**
     * Classification implements Serializable, which this field needs for the action to serialize
     * with a non-null classification.
     */
    private Classification classification;
    private int qualify_limited;
    private String transitTips;
    private String tips;
    private int readTime;
    private String newsDetails;
    private int watchTime;
    private String sdkConfig;
    private int newsRepeated;
    private int availNewsRepeated;
    private int availRepeated;
    private List<String> samplePicUrls;
    private int pictureNum;
    private String appRank;
    private boolean markupAction;
    private int submitInterval;
    private String market;
    private boolean noviceAction;
    private boolean recommandTask;
    /**
     * Declared as Map, an interface that does not extend Serializable, so serializing the action
     * needs the runtime map, for example a HashMap, to be Serializable.
     */
    private Map<String, String> params;
    private String info_json;
    private String image_json;
    private boolean commentTask;
    private String comment;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTask_id() {
        return task_id;
    }

    public void setTask_id(String task_id) {
        this.task_id = task_id;
    }

    public void setTask_name(String task_name) {
        this.task_name = task_name;
    }

    public String getSnapshot_id() {
        return snapshot_id;
    }

    public void setSnapshot_id(String snapshot_id) {
        this.snapshot_id = snapshot_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getAction_type() {
        return action_type;
    }

    public void setAction_type(String action_type) {
        this.action_type = action_type;
    }

    public String getDisplayCategory() {
        return displayCategory;
    }

    public void setDisplayCategory(String displayCategory) {
        this.displayCategory = displayCategory;
    }

    public String getNewsType() {
        return newsType;
    }

    public void setNewsType(String newsType) {
        this.newsType = newsType;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setState1(String state1) {
        this.state1 = state1;
    }

    public void setInput(List<NewTaskInput> input) {
        this.input = input;
    }

    public String getDownloadPkg() {
        return downloadPkg;
    }

    public void setDownloadPkg(String downloadPkg) {
        this.downloadPkg = downloadPkg;
    }

    public String getCheckPkg() {
        return checkPkg;
    }

    public void setCheckPkg(String checkPkg) {
        this.checkPkg = checkPkg;
    }

    public String getListenPkg() {
        return listenPkg;
    }

    public void setListenPkg(String listenPkg) {
        this.listenPkg = listenPkg;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setDetailPackage(String detailPackage) {
        this.detailPackage = detailPackage;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setKeywordTask(boolean keywordTask) {
        this.keywordTask = keywordTask;
    }

    public int getMonitorTime() {
        return monitorTime;
    }

    public void setMonitorTime(int monitorTime) {
        this.monitorTime = monitorTime;
    }

    public int getMonitorRate() {
        return monitorRate;
    }

    public void setMonitorRate(int monitorRate) {
        this.monitorRate = monitorRate;
    }

    public int getPrize() {
        return prize;
    }

    public void setPrize(int prize) {
        this.prize = prize;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public void setUploadDate(long uploadDate) {
        this.uploadDate = uploadDate;
    }

    public void setRepeated(int repeated) {
        this.repeated = repeated;
    }

    public void setAuditTime(String auditTime) {
        this.auditTime = auditTime;
    }

    public boolean isCheckUsage() {
        return checkUsage;
    }

    public void setCheckUsage(boolean checkUsage) {
        this.checkUsage = checkUsage;
    }

    /**
     * Returns the Long as it is held, so the result can be null.
     */
    public Long getLeftTime() {
        return leftTime;
    }

    public void setLeftTime(Long leftTime) {
        this.leftTime = leftTime;
    }

    public Long getNewsLeftTime() {
        return newsLeftTime;
    }

    public void setNewsLeftTime(Long newsLeftTime) {
        this.newsLeftTime = newsLeftTime;
    }

    public void setClassification(Classification classification) {
        this.classification = classification;
    }

    public int getQualify_limited() {
        return qualify_limited;
    }

    public void setQualify_limited(int qualify_limited) {
        this.qualify_limited = qualify_limited;
    }

    public void setTransitTips(String transitTips) {
        this.transitTips = transitTips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public void setReadTime(int readTime) {
        this.readTime = readTime;
    }

    public void setNewsDetails(String newsDetails) {
        this.newsDetails = newsDetails;
    }

    public void setWatchTime(int watchTime) {
        this.watchTime = watchTime;
    }

    public void setSdkConfig(String sdkConfig) {
        this.sdkConfig = sdkConfig;
    }

    public void setNewsRepeated(int newsRepeated) {
        this.newsRepeated = newsRepeated;
    }

    public void setAvailNewsRepeated(int availNewsRepeated) {
        this.availNewsRepeated = availNewsRepeated;
    }

    public void setAvailRepeated(int availRepeated) {
        this.availRepeated = availRepeated;
    }

    /**
     * Stores the caller's list reference rather than a copy, so later changes to that list show
     * through this action; setInput and setParams behave the same way.
     */
    public void setSamplePicUrls(List<String> samplePicUrls) {
        this.samplePicUrls = samplePicUrls;
    }

    public void setPictureNum(int pictureNum) {
        this.pictureNum = pictureNum;
    }

    public void setAppRank(String appRank) {
        this.appRank = appRank;
    }

    public void setMarkupAction(boolean markupAction) {
        this.markupAction = markupAction;
    }

    public void setSubmitInterval(int submitInterval) {
        this.submitInterval = submitInterval;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public void setNoviceAction(boolean noviceAction) {
        this.noviceAction = noviceAction;
    }

    public void setRecommandTask(boolean recommandTask) {
        this.recommandTask = recommandTask;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public void setInfo_json(String info_json) {
        this.info_json = info_json;
    }

    public void setImage_json(String image_json) {
        this.image_json = image_json;
    }

    /**
     * Boolean getters use the is prefix, like isCheckUsage; commentTask reads false and comment
     * reads null when neither has been assigned.
     */
    public boolean isCommentTask() {
        return commentTask;
    }

    public String getComment() {
        return comment;
    }
}
