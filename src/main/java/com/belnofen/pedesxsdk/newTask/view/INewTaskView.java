/*
 * Callbacks the presenter uses to drive the task page. They cover showing and dismissing dialogs,
 * loading content into the page's web view, starting other screens, apps, floating windows or the
 * usage settings, and reporting the outcome of commits, uploads, applies, qualifications and
 * cancellations. Each call names the task, action or package it concerns, so the page keeps no
 * task state of its own for these calls.
 */
package com.belnofen.pedesxsdk.newTask.view;

import android.net.Uri;
import com.belnofen.pedesxsdk.entity.NewTaskAction;
import com.belnofen.pedesxsdk.entity.NewTaskCommitResult;
import com.belnofen.pedesxsdk.entity.NewTaskData;
import java.util.List;
import org.json.JSONObject;

/**
 * What the presenter asks of the task page.
 */
public interface INewTaskView {

    void qualifyNeedCancelDialog(NewTaskAction action, String stepId, String negative, String positive);

    void dismissLeftTimeDialog();

    void showCpaCommitDialog(String prize, String avail, boolean showCloseButton, boolean enable);

    void showTimeoutDialog(String taskId, String actionId);

    void showListenLeftTimeDialog(NewTaskAction action);

    void picGuide(String url);

    void evaluateJavascript(String value);

    void checkFailUpload(String actin_id, String task_id);

    void checkUpload(String actin_id, String task_id);

    void notifyTaskApplyStatus(String taskId, String applyId, String pkgName, String text, NewTaskAction action, boolean success);

    /**
     * Parameters follow the web view's own loadDataWithBaseURL order: base URL, data, MIME type,
     * encoding and history URL.
     */
    void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl);

    void loadData(String s);

    void loadUrl(String url);

    void showLoading();

    void hideLoading();

    void finishActivity();

    void uploadSuccess(NewTaskAction action, NewTaskCommitResult data, boolean isSuccess);

    void startWebviewListenFirActivity(NewTaskAction action);

    void startWebviewListenSecActivity(NewTaskAction action, List<NewTaskAction> list);

    void showWithdrawDialog();

    void commitSuccess(NewTaskAction action);

    void cancelSuccess();

    void guideStart();

    /**
     * The only query in the interface; every other method returns nothing and just acts on the
     * page.
     */
    boolean isDialogEnable();

    void showCancelDialog(String title, String taskId, String actionId, int qualifyLimited, NewTaskAction action);

    void gioPoint(String name, JSONObject jsonObject);

    void showBlackListDialog(String message);

    void showUninstallDialog(String pkg);

    void showOpenWifiDialog();

    void showWarningDialog(NewTaskAction action);

    void startFloating(NewTaskData newTaskData, String actionId);

    void openFloatingWindow(String actionId);

    void closeFloatingWindow();

    void openUsageStats();

    void statrActivityByUri(Uri uri, String packageName);

    void startActionByPkName(String pkg);

    void startEditActivity(NewTaskAction action);

    void qualifySuccess(NewTaskData mData, NewTaskAction newTaskAction);
}
