/*
 * Sets the shared base parameters from the launch intent before the task request is built, then
 * requests one task's data from NewTaskManager. When the data arrives, the subscriber wraps it
 * with the shelf id in a Bundle and adds a NewTaskFragment to the activity's content view, so the
 * fragment exists only after data has arrived. Every listener callback passes through log, giving
 * one logcat line per call shaped like name(arg, arg).
 */
package example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.belnofen.pedesxsdk.entity.NewTaskAction;
import com.belnofen.pedesxsdk.entity.NewTaskData;
import com.belnofen.pedesxsdk.newTask.view.NewTaskFragment;

import org.json.JSONObject;

import io.reactivex.functions.Consumer;
import manager.BasicParamsManager;
import manager.BasicParamsProvider;
import manager.NewTaskManager;
import utils.TransformUtils;

/**
 * A host app of the SDK: points it at the task server named by the "server" extra, gets the task
 * "task" of shelf "shelf" and shows it in a NewTaskFragment. Each callback only logs.
 */
public class ExampleActivity extends Activity implements NewTaskFragment.OnStateLinstener {

    public static final String TAG = "ExampleHost";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Either extra may be absent, and getStringExtra then returns null; string concatenation
        // below would then turn the FSM URL into the text "null/fsm".
        final String server = getIntent().getStringExtra("server");
        final String shelf = getIntent().getStringExtra("shelf");
        BasicParamsManager params = BasicParamsProvider.get();
        params.setTaskServerUrl(server);
        params.setFsmUrl(server + "/fsm");
        params.setUserId("u1");
        params.setRewardVideoCodeId("945000001");
        // getCacheDir returns a File, and concatenation uses its path, so a cache dir of /c is
        // passed as the string "/c/" with a trailing slash.
        params.setDownloadDir(getCacheDir() + "/");
        // Only an accept consumer is subscribed, so the fragment is added only when this request
        // emits a NewTaskData.
        NewTaskManager.getInstance(this).getNewTaskData(shelf, getIntent().getStringExtra("task"))
                .compose(TransformUtils.ioToMain())
                .subscribe(new Consumer<NewTaskData>() {
                    @Override
                    public void accept(NewTaskData data) {
                        Bundle args = new Bundle();
                        // Serializing the Bundle needs the data and every object it holds,
                        // including any values in its maps, to be Serializable.
                        args.putSerializable("data", data);
                        args.putString("shelf_id", shelf);
                        NewTaskFragment fragment = new NewTaskFragment();
                        fragment.setArguments(args);
                        // android.R.id.content is the activity's root content container, which is
                        // used because onCreate sets no layout of its own; commit is asynchronous,
                        // so the fragment is attached on a later pass of the main loop.
                        getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
                    }
                });
    }

    /**
     * Builds name(arg1, arg2, ...) and writes it to logcat at info level; with no arguments the
     * output is just the name and empty parentheses, such as taskTimeout().
     */
    private void log(String name, Object... args) {
        StringBuilder b = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            // Actions and task data are printed by their id rather than their default toString,
            // and anything else, including null, goes through StringBuilder.append(Object), so
            // null prints as null; data with id t1 and an action with id a1 give
            // qualifySuccess(t1, a1).
            b.append(i > 0 ? ", " : "").append(args[i] instanceof NewTaskAction ? ((NewTaskAction) args[i]).getId()
                    : args[i] instanceof NewTaskData ? ((NewTaskData) args[i]).getId() : args[i]);
        }
        Log.i(TAG, b.append(')').toString());
    }

    @Override
    public void gudieEnd() {
        log("gudieEnd");
    }

    @Override
    public void onScrollChanged(int dy) {
        log("onScrollChanged", dy);
    }

    @Override
    public void onProgressChanged(int newProgress) {
        log("onProgressChanged", newProgress);
    }

    @Override
    public void qualifySuccess(NewTaskData newTaskData, NewTaskAction action) {
        log("qualifySuccess", newTaskData, action);
    }

    @Override
    public void gotoWebViewActivity(String url, String title) {
        log("gotoWebViewActivity", url, title);
    }

    @Override
    public void gotoFail(String actionId, String task_id) {
        log("gotoFail", actionId, task_id);
    }

    @Override
    public void taskTimeout() {
        log("taskTimeout");
    }

    @Override
    public void onPageEnd() {
        log("onPageEnd");
    }

    @Override
    public void gotoWithDraw() {
        log("gotoWithDraw");
    }

    @Override
    public void onPageTop() {
        log("onPageTop");
    }

    @Override
    public void gotoCplList() {
        log("gotoCplList");
    }

    @Override
    public void gioPoint(String action, JSONObject jsonObject) {
        log("gioPoint", action, jsonObject);
    }

    @Override
    public void commitSuccess(NewTaskAction action) {
        log("commitSuccess", action);
    }

    @Override
    public void guideStart() {
        log("guideStart");
    }

    @Override
    public void androidOBanner() {
        log("androidOBanner");
    }

    @Override
    public void toNewUserWelfare(String stepId, NewTaskAction action, String commit) {
        log("toNewUserWelfare", stepId, action, commit);
    }

    @Override
    public void gotoCpl(String url) {
        log("gotoCpl", url);
    }

    @Override
    public void gotoDetail(NewTaskData newTaskData) {
        log("gotoDetail", newTaskData);
    }

    @Override
    public void cancelSuccess() {
        log("cancelSuccess");
    }

    @Override
    public void playVideo(String url) {
        log("playVideo", url);
    }

    @Override
    public void gotoEdit(NewTaskAction action) {
        log("gotoEdit", action);
    }

    @Override
    public void showWeChatDialog(String title, String msg, String negative, String positive, boolean form) {
        log("showWeChatDialog", title, msg, negative, positive, form);
    }

    @Override
    public void udeskEntry() {
        log("udeskEntry");
    }

    @Override
    public void qualifyNeedCancelDialog(NewTaskAction action, String stepId, String negative, String positive) {
        log("qualifyNeedCancelDialog", action, stepId, negative, positive);
    }

    @Override
    public void startFloating(NewTaskData newTaskData, String actionId) {
        log("startFloating", newTaskData, actionId);
    }

    @Override
    public void notOpenFloating() {
        log("notOpenFloating");
    }

    @Override
    public void closeFloatingWindow() {
        log("closeFloatingWindow");
    }

    @Override
    public void toTaskWelfare(String stepId, NewTaskAction action) {
        log("toTaskWelfare", stepId, action);
    }
}
