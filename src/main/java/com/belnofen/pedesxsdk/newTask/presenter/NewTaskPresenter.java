/*
 * Drives a task detail screen whose actions are rendered as an HTML page in a web view and
 * advanced through a state machine. init indexes the task's actions by id, renders a template from
 * the task data off the main thread, loads the result into the view and starts countdowns for
 * running actions. Page buttons call the fire variants, which hand the chosen action to the state
 * machine manager. Step lists come back as NewTaskEvent objects on the shared RxBus, and
 * setCallbacks dispatches each step to a check, a commit, an app launch or a reward video; each of
 * these answers the machine with a named event. Commit and cancel results are posted on the same
 * bus, so one subscriber updates action state, calls page JavaScript and restarts timers.
 * actionsMap, countTimerSubscriptionMap and the countdown store are shared by all of these paths,
 * and destroy disposes the stored subscriptions.
 */
package com.belnofen.pedesxsdk.newTask.presenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.belnofen.pedesxsdk.contacts.ResultDict;
import com.belnofen.pedesxsdk.contacts.TaskConf.Fsm.Transition.Step;
import com.belnofen.pedesxsdk.entity.NewTaskAction;
import com.belnofen.pedesxsdk.entity.NewTaskBlackList;
import com.belnofen.pedesxsdk.entity.NewTaskCommitResult;
import com.belnofen.pedesxsdk.entity.NewTaskData;
import com.belnofen.pedesxsdk.entity.NewTaskFsmState;
import com.belnofen.pedesxsdk.entity.NewTaskFsmStep;
import com.belnofen.pedesxsdk.entity.RealTimeUserResult;
import com.belnofen.pedesxsdk.newTask.fsm.DslContext;
import com.belnofen.pedesxsdk.newTask.manager.IStateMachineManager;
import com.belnofen.pedesxsdk.newTask.manager.StateMachineManager;
import com.belnofen.pedesxsdk.newTask.rx.RxBus;
import com.belnofen.pedesxsdk.newTask.rx.event.NewTaskEvent;
import com.belnofen.pedesxsdk.newTask.sp.ISharedPreferences;
import com.belnofen.pedesxsdk.newTask.sp.SharedPreferences;
import com.belnofen.pedesxsdk.newTask.utils.FreemarkerUtils;
import com.belnofen.pedesxsdk.newTask.view.INewTaskView;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.google.gson.Gson;

import dialog.LoadingDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.observables.ConnectableObservable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import manager.BasicParamsManager;
import manager.BasicParamsProvider;
import manager.NewTaskManager;
import manager.TimeStore;
import manager.TimeStoreProvider;

import utils.ClipboardUtils;
import utils.JsonUtils;
import utils.TTAdManagerHolder;
import utils.TransformUtils;

public class NewTaskPresenter extends BasePresenter<INewTaskView> {


    public static final String TAG = "NewTaskPresenter";
    /**
     * Comes from a factory keyed on the context and is built with the same RxBus instance that
     * setCallbacks subscribes to.
     */
    public IStateMachineManager stateMachineManager;

    public NewTaskManager newTaskManager;
    public BasicParamsManager basicParamsManager;
    /**
     * Left times are stored under the key taskId + "_" + actionId, for example "t1_a2". Its
     * countDown stream yields milliseconds, because formatCountTime divides each value by 1000.
     */
    public TimeStore countTimeManager;

    public Disposable disposableMarketList;
    public Disposable disposableWebviewData;
    public Disposable disposableTaskCommit;
    public Disposable disposableNewTaskBus;
    public Disposable disposableTaskApplyCommit;
    public Disposable disposableCancelTask;
    public Disposable floatingDisposable;
    public Disposable cancelTaskwithReasonDispose;
    public Disposable downloadDispose;
    public Disposable uploadDispose;


    /**
     * Replaced by each call to init or init2; checkInBlackList and setTransferParmas allow it to
     * be null.
     */
    public NewTaskData newTaskData;
    public Context context;
    /**
     * Sent as the event name when a cancel is committed; CAUSE_USER_CANCEL goes with it as the
     * cause.
     */
    public static final String CANCEL_EVENT = "cancel";
    public static final String QUALIFY_EVENT = "qualify";
    public static final String CAUSE_USER_CANCEL = "USER_CANCEL";
    public static final String CAUSE_TIMEOUT = "APK_TIMEOUT";
    public static final String APP_EXPIRE = "app_expire";

    /**
     * Appended to the download directory and a package name to form the path of a downloaded
     * package file, in deletePkg and isExistInFile.
     */
    public static final String APK = ".apk";

    /**
     * The field is typed as HashMap, but the instance is a LinkedHashMap, so iteration follows the
     * order actions were first put. Putting an id that is already present keeps its position. The
     * "next action" search in commitTask relies on this order.
     */
    public HashMap<String, NewTaskAction> actionsMap = new LinkedHashMap<>();
    public boolean downloadFromAction = true;

    /**
     * Keyed by action id alone, unlike the countdown store. It is null until showCountTime runs
     * for the first time, and showCountTime replaces it on every render.
     */
    public HashMap<String, Disposable> countTimerSubscriptionMap;

    public ISharedPreferences sharedPreferences;

    public RxBus newTaskBus;

    public Gson gson;

    /**
     * Set by the load callback in loadAd. playJiliVideo polls it to see whether the ad has loaded,
     * and sets it back to null once the ad is shown.
     */
    public TTRewardVideoAd mttRewardVideoAd;
    public TTAdNative mTTAdNative;
    /**
     * Static, so these two streams are shared by every presenter instance. Each call to
     * playJiliVideo disposes whatever the previous call left running.
     */
    public static Disposable trueStream;
    public static Disposable falseStream;
    /**
     * Text shown by showVideoTips. It is set when a news or ad commit result arrives, and again
     * when a reward video starts playing.
     */
    public String videoTips = "";
    public boolean adLoaded;

    /**
     * The view is held through a WeakReference, and every later call reaches it with get(). The
     * managers come from shared instances or providers, so several presenters can share countdown
     * and parameter state.
     */
    public NewTaskPresenter(INewTaskView newTaskView, Context context) {
        mViewReference = new WeakReference<>(newTaskView);
        newTaskManager = NewTaskManager.getInstance(context);
        countTimeManager = TimeStoreProvider.get();
        basicParamsManager = BasicParamsProvider.get();
        sharedPreferences = new SharedPreferences(context);
        newTaskBus = RxBus.getInstance();
        stateMachineManager = StateMachineManager.getStateMachineManagerInstance(context, newTaskBus);
        gson = new Gson();
        this.context = context;
    }


    /**
     * Entry point for a fresh screen. It indexes the actions, starts rendering, then registers the
     * bus listener. Call it once per presenter: unlike init2, it subscribes setCallbacks again on
     * each call.
     */
    public void init(final NewTaskData newTaskData) {
        this.newTaskData = newTaskData;

        for (NewTaskAction action : newTaskData.getActions()) {
            actionsMap.put(action.getId(), action);
        }
        // Builds the template model on an io thread, renders it, then delivers the HTML on the
        // main thread. Errors at any stage are only printed, so the page simply stays empty.
        disposableWebviewData = Observable.create(new ObservableOnSubscribe<Map<String, Object>>() {
            @Override
            public void subscribe(ObservableEmitter<Map<String, Object>> e) throws Exception {
                Map<String, Object> root = new HashMap<>();
                root.put("id", newTaskData.getId());
                root.put("name", newTaskData.getName());
                root.put("icon", newTaskData.getIcon());
                // Config entries and the action list are added only when getActionsMap is
                // non-null. Without them the model holds just id, name and icon, and has no
                // "format" entry.
                if (newTaskData.getActionsMap() != null) {
                    try {
                        Map<String, Object> configMap = newTaskData.getConfigMap();
                        List<Map<String, Object>> actionList = newTaskData.getActionsMap();
                        // Config entries are put after id, name and icon, so a config key with one
                        // of those names overwrites the task's own value.
                        for (Map.Entry<String, Object> entry : configMap.entrySet()) {
                            root.put(entry.getKey(), entry.getValue());
                        }

                        root.put("actions", actionList);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }

                e.onNext(root);
                e.onComplete();
            }
        }).concatMap(new Function<Map<String, Object>, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(Map<String, Object> root) {
                // The template text itself is read from the model's "format" entry, which comes
                // from the config map, so the page layout is supplied by the task's configuration.
                String template = (String) root.get("format");
                return FreemarkerUtils.format(template, root);
            }
        }).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String str) {
                        // Timers start only after the page has been loaded, so that qualify_timer
                        // and refresh calls target elements that exist in the page.
                        mViewReference.get().loadData(str);

                        showCountTime();

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        e.printStackTrace();
                    }
                });

        // Runs right after the render is scheduled on the io thread, so the bus listener is in
        // place before any state machine event can touch the page.
        setCallbacks();
    }


    /**
     * Re-render path used by reload. New actions are merged into the existing actionsMap without
     * clearing it: matching ids are replaced and stale ids stay. It does not call setCallbacks, so
     * the single bus subscription from init is kept.
     */
    private void init2(final NewTaskData newTaskData) {
        this.newTaskData = newTaskData;

        for (NewTaskAction action : newTaskData.getActions()) {
            actionsMap.put(action.getId(), action);
        }
        disposableWebviewData = Observable.create(new ObservableOnSubscribe<Map<String, Object>>() {
            @Override
            public void subscribe(ObservableEmitter<Map<String, Object>> e) throws Exception {
                Map<String, Object> root = new HashMap<>();
                root.put("id", newTaskData.getId());
                root.put("name", newTaskData.getName());
                root.put("icon", newTaskData.getIcon());
                if (newTaskData.getActionsMap() != null) {
                    try {
                        Map<String, Object> configMap = newTaskData.getConfigMap();
                        List<Map<String, Object>> actionList = newTaskData.getActionsMap();
                        for (Map.Entry<String, Object> entry : configMap.entrySet()) {
                            root.put(entry.getKey(), entry.getValue());
                        }
                        root.put("actions", actionList);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }

                e.onNext(root);
                e.onComplete();
            }
        }).concatMap(new Function<Map<String, Object>, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(Map<String, Object> root) {
                String template = (String) root.get("format");
                return FreemarkerUtils.format(template, root);
            }
        }).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String str) {
                        // Loads through loadDataWithBaseURL with an empty base URL and an explicit
                        // UTF-8 HTML type, instead of the plain loadData used in init.
                        mViewReference.get().loadDataWithBaseURL("", str, "text/html;charset=UTF-8", null, "");
                        showCountTime();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        e.printStackTrace();
                    }
                });
    }


    //任务逻辑，进入下一个状态机
    public void fire(String action_id) {
        // An unknown action id looks up null, and that null is passed straight to the state
        // machine manager.
        stateMachineManager.fire(actionsMap.get(action_id));
    }

    public void fire(String action_id, String param) {
        stateMachineManager.fire(actionsMap.get(action_id), param);
    }

    public void fire(String action_id, String param, String second_param) {
        stateMachineManager.fire(actionsMap.get(action_id), param, second_param);
    }

    /**
     * Turns a slash-separated string into numbered parameters, stores them on the action, then
     * fires it. Example: "a/b/c" becomes {param1=a, param2=b, param3=c}. String.split drops
     * trailing empty parts, so "a/b/" gives only two entries.
     */
    public void fire2(String action_id, String params) {
        String[] param_arry = params.split("/");
        Map map = new HashMap<>();
        int index = 0;
        for (String param : param_arry) {
            index++;
            String name = "param" + index;
            map.put(name, param);
        }
        // The map is stored on the shared action object itself, so later fires of the same action
        // see these parameters until they are overwritten.
        actionsMap.get(action_id).setParams(map);
        stateMachineManager.fire(actionsMap.get(action_id));
    }

    /**
     * Stores the info JSON and image JSON on the action before firing, in the same way fire2
     * stores its parameters.
     */
    public void fire3(String action_id, String params, String images) {
        actionsMap.get(action_id).setInfo_json(params);
        actionsMap.get(action_id).setImage_json(images);
        stateMachineManager.fire(actionsMap.get(action_id));
    }

    public void fireWithEvent(String event) {
        stateMachineManager.fireWithEvent(event);
    }


    /**
     * Re-syncs the page buttons with the stored action state and the countdown store, for example
     * after the screen comes back to the front.
     */
    public void refreshStepState() {
        // Runs before the init check, so the download button is refreshed even while the state
        // machine is not ready.
        mViewReference.get().evaluateJavascript(String.format("javascript:updateDownloadBtn();"));
        if (!stateMachineManager.isInitDone()) {
            return;
        }
        // Novice branch: when the configs' state1 is "6", it is moved to "5" and the novice action
        // is reset. Its left time and snapshot are cleared, its page button is set back to
        // "start", and a timeout dialog is shown.
        if (newTaskData.getConfigs().isNoviceTask() && "6".equals(newTaskData.getConfigs().getState1())) {
            newTaskData.getConfigs().setState1("5");
            NewTaskAction action = actionsMap.get(newTaskData.getConfigs().getNoviceActionId());
            if (action != null) {
                action.setLeftTime(null);
                action.setSnapshot_id(null);
                actionsMap.put(action.getId(), action);
                mViewReference.get().evaluateJavascript(String.format("javascript:refresh(\"%s\",\"%s\",\"%s\");", action.getId(), action.getAction_type(), "start"));
                mViewReference.get().showTimeoutDialog(action.getTask_id(), action.getId());
            }
        }

        // Only qualified actions that have a stored left time, idle cpa actions, and expired
        // actions change the page here. Every other state is left alone.
        for (NewTaskAction action : actionsMap.values()) {
            if ("qualified".equals(action.getState())) {
                if (countTimeManager.getLeftTime(action.getTask_id() + "_" + action.getId()) != null) {
                    // An expired countdown clears the action's timing and snapshot and tells the
                    // page "start". The Java-side state stays "qualified".
                    if (countTimeManager.getLeftTime(action.getTask_id() + "_" + action.getId()) <= 0) {
                        action.setLeftTime(null);
                        action.setSnapshot_id(null);
                        actionsMap.put(action.getId(), action);
                        mViewReference.get().showTimeoutDialog(action.getTask_id(), action.getId());
                        mViewReference.get().evaluateJavascript(String.format("javascript:refresh(\"%s\",\"%s\",\"%s\");", action.getId(), action.getAction_type(), "start"));

                    } else {
                        // The countdown is still running: the page is re-sent the current state,
                        // and the button label is set from the state machine's current state for
                        // this action, when it has one.
                        mViewReference.get().evaluateJavascript(String.format("javascript:refresh(\"%s\",\"%s\",\"%s\");", action.getId(), action.getAction_type(), action.getState()));
                        NewTaskFsmState state = stateMachineManager.getCurrentState(action, true);
                        if (state != null) {
                            mViewReference.get().evaluateJavascript(String.format("javascript:change_btn_value(\"%s\",\"%s\");", action.getId(), state.getValue()));
                        }
                    }
                }

            } else if (action.getState() == null || "start".equals(action.getState()) || "0000".equals(action.getState())) {
                // Idle actions get a new button label only when their type is "cpa".
                if (action.getAction_type().equals("cpa")) {
                    NewTaskFsmState state = stateMachineManager.getCurrentState(action, true);
                    if (state != null) {
                        mViewReference.get().evaluateJavascript(String.format("javascript:change_btn_value(\"%s\",\"%s\");", action.getId(), state.getValue()));
                    }
                }

            } else if (action.getState() != null && action.getState().equals(APP_EXPIRE)) {
                // An expired app action has its state pushed to the page unchanged.
                mViewReference.get().evaluateJavascript(String.format("javascript:refresh(\"%s\",\"%s\",\"%s\");", action.getId(), action.getAction_type(), action.getState()));
            }
        }
    }

    /**
     * Re-fetches the task on an io thread. A null or empty shelfId does nothing at all.
     */
    public void reload(String shelfId, String taskId) {
        if (shelfId != null && !"".equals(shelfId)) {
            // Blanks the page first, so the old page is not shown while new data loads.
            mViewReference.get().loadUrl("about:blank");
            newTaskManager.getNewTaskData(shelfId, taskId).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<NewTaskData>() {
                @Override
                public void accept(NewTaskData newTaskData) throws Exception {
                    // A response without configs is treated like a failure: the current page is
                    // re-synced with refreshStepState instead of being rebuilt.
                    if (newTaskData.getConfigs() != null) {
                        init2(newTaskData);
                    } else {

                        refreshStepState();
                    }

                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable e) throws Exception {
                    e.printStackTrace();
                    refreshStepState();
                }
            });
        }
    }

    /**
     * Renders the floating-window variant of the page with the given action shown as "qualified"
     * and every other action as "start". These states are written into the maps returned by
     * getActionsMap.
     */
    public void showFloatingWindow(final String actionId) {

        floatingDisposable = Observable.create(new ObservableOnSubscribe<Map<String, Object>>() {
            @Override
            public void subscribe(ObservableEmitter<Map<String, Object>> e) throws Exception {
                Map<String, Object> root = new HashMap<>();
                root.put("id", newTaskData.getId());
                root.put("name", newTaskData.getName());
                root.put("icon", newTaskData.getIcon());
                if (newTaskData.getActionsMap() != null) {
                    try {
                        Map<String, Object> configMap = newTaskData.getConfigMap();
                        for (Map.Entry<String, Object> entry : configMap.entrySet()) {
                            root.put(entry.getKey(), entry.getValue());
                        }
                        List<Map<String, Object>> actionList = newTaskData.getActionsMap();
                        // Ids are compared with equals against the map's "id" value, so an id
                        // stored as a non-string value never matches and its action is marked
                        // "start".
                        if (actionList != null && actionList.size() > 0) {
                            for (int i = 0; i < actionList.size(); i++) {
                                if (actionId.equals(actionList.get(i).get("id"))) {
                                    actionList.get(i).put("state", "qualified");
                                } else {
                                    actionList.get(i).put("state", "start");
                                }
                            }
                        }
                        root.put("actions", actionList);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }

                e.onNext(root);
                e.onComplete();
            }
        }).concatMap(new Function<Map<String, Object>, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(Map<String, Object> root) {
                String template = (String) root.get("format");
                // With no template, null is returned from concatMap. RxJava then signals an error,
                // which the error consumer only prints, so no floating window starts.
                if (template != null) {
                    // replaceAll treats "task" as a regular expression and replaces every
                    // occurrence in the template text. Example: "task_list" becomes
                    // "floating_list".
                    template = template.replaceAll("task", "floating");
                    return FreemarkerUtils.format(template, root);
                } else {
                    return null;
                }

            }
        }).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String str) {
                        mViewReference.get().startFloating(newTaskData, str);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Same as the one-argument version, but it leaves each action's state as the data already
     * holds it. showCountTime uses this version.
     */
    public void showFloatingWindow() {
        floatingDisposable = Observable.create(new ObservableOnSubscribe<Map<String, Object>>() {
            @Override
            public void subscribe(ObservableEmitter<Map<String, Object>> e) throws Exception {
                Map<String, Object> root = new HashMap<>();
                root.put("id", newTaskData.getId());
                root.put("name", newTaskData.getName());
                root.put("icon", newTaskData.getIcon());
                if (newTaskData.getActionsMap() != null) {
                    try {
                        Map<String, Object> configMap = newTaskData.getConfigMap();
                        for (Map.Entry<String, Object> entry : configMap.entrySet()) {
                            root.put(entry.getKey(), entry.getValue());
                        }
                        root.put("actions", newTaskData.getActionsMap());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }

                e.onNext(root);
                e.onComplete();
            }
        }).concatMap(new Function<Map<String, Object>, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(Map<String, Object> root) {
                String template = (String) root.get("format");
                if (template != null) {
                    template = template.replaceAll("task", "floating");
                    return FreemarkerUtils.format(template, root);
                } else {
                    return null;
                }
            }
        }).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String str) {
                        mViewReference.get().startFloating(newTaskData, str);

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        e.printStackTrace();
                    }
                });
    }


    /**
     * Shows the cancel dialog only; the cancel is sent later by commitCancel with the action the
     * dialog returns. An unknown id fails on action.getTask_id().
     */
    public void cancelTask(String id) {
        NewTaskAction action = actionsMap.get(id);
        mViewReference.get().showCancelDialog(newTaskData.getName(), action.getTask_id(), action.getId(), action.getQualify_limited(), action);

    }

    //用户确认放弃任务，提交取消
    public void commitCancel(final NewTaskAction action) {
        // Sends the cancel event with the user-cancel cause and the action's snapshot id.
        disposableCancelTask = newTaskManager.fireNewTaskCommit(action.getTask_id(), action.getId(), action.getSnapshot_id(), CANCEL_EVENT, CAUSE_USER_CANCEL, null)
                .compose(TransformUtils.ioToMain())
                .subscribe(new Consumer<NewTaskCommitResult>() {
                    @Override
                    public void accept(NewTaskCommitResult newTaskCommitResult) {
                        // On success the result is tagged with the action id and type, then posted
                        // on the bus. The setCallbacks subscriber then updates the page state and
                        // clears the action's timer.
                        if (ResultDict.SUCCESS.getCode().equals(newTaskCommitResult.getResult())) {
                            newTaskCommitResult.setActionId(action.getId());
                            newTaskCommitResult.setActionType(action.getAction_type());
                            newTaskBus.post(new NewTaskEvent<>(newTaskCommitResult));
                            mViewReference.get().cancelSuccess();
                        } else {
                            // Any other code is turned into a toast using the text that ResultDict
                            // holds for it.
                            Toast.makeText(context, ResultDict.getByCode(newTaskCommitResult.getResult()).getValue(), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    //任务状态改变后，更新 webview 的 ui
    private void setCallbacks() {

        // The one subscriber that turns bus events into page updates. It handles three payload
        // types: DslContext step lists, commit results and updated actions. Payloads of any other
        // type are ignored.
        disposableNewTaskBus = newTaskBus.toObservable(NewTaskEvent.class)
                .compose(TransformUtils.ioToMain())
                .subscribe(new Consumer<NewTaskEvent>() {
                    @Override
                    public void accept(NewTaskEvent newTaskEvent) throws Exception {
                        if (newTaskEvent.getData() instanceof DslContext) {
                            DslContext dslContext = (DslContext) newTaskEvent.getData();
                            // The state machine passes the action id as the context's first
                            // parameter, and this code casts it to String.
                            String actionId = (String) dslContext.getParam();
                            NewTaskAction action = actionsMap.get(actionId);
                            if (dslContext.getSteps() != null && dslContext.getSteps().size() > 0) {
                                for (NewTaskFsmStep step : dslContext.getSteps()) {
                                    String stype = step.getStype();
                                    Log.e("PedesxSdk", "stype:" + stype);
                                    // Several step types are only recognised here and need no
                                    // presenter work, so the machine goes on without a reply from
                                    // this code.
                                    if (Step.Download.equals(stype) || Step.Install.equals(stype) || Step.Listen.equals(stype)) {

                                    } else if (Step.Commit.equals(stype)) {
                                        // The commit step name arrives as the context's second
                                        // parameter and is passed to the private commitTask, which
                                        // answers with commitsuccess or commitfail.
                                        String commitStep = (String) dslContext.getParam2();
                                        commitTask(action, commitStep);
                                    } else if (Step.Verify.equals(stype)) {
                                        verify(action.getDownloadUrl(), action.getDownloadPkg());
                                    } else if (Step.checkUninstallPkg.equals(stype)) {
                                    } else if (Step.checkInWifi.equals(stype)) {
                                        checkInWifi(action.getDownloadPkg());
                                    } else if (Step.qualify.equals(stype)) {
                                    } else if (Step.ListenComplete.equals(stype)) {
                                        mViewReference.get().dismissLeftTimeDialog();
                                        mViewReference.get().closeFloatingWindow();
                                    } else if (Step.OpenByIntent.equals(stype)) {
                                    } else if (Step.StartActionByPkName.equals(stype)) {
                                        // The step's params select which package to launch:
                                        // "listenPkg" launches the listen package, and
                                        // "downloadPkg" launches the download package.
                                        if ("listenPkg".equals(step.getParams())) {
                                            mViewReference.get().startActionByPkName(action.getListenPkg());
                                        } else if ("downloadPkg".equals(step.getParams())) {
                                            // When the action has a protocol, the app is opened
                                            // through a URI made of the protocol followed by the
                                            // keyword, instead of by package name.
                                            if (action.getProtocol() != null && !"".equals(action.getProtocol())) {
                                                Uri uri = Uri.parse(action.getProtocol() + action.getKeyword());
                                                mViewReference.get().statrActivityByUri(uri, action.getDownloadPkg());
                                            } else {
                                                mViewReference.get().startActionByPkName(action.getDownloadPkg());
                                            }
                                        }
                                    } else if (Step.StartMonitorService.equals(stype)) {
                                    } else if (Step.checkHasSim.equals(stype)) {
                                        checkHasSim();
                                    } else if (Step.checkUsageStats.equals(stype)) {
                                    } else if (Step.checkInBlacklist.equals(stype)) {
                                        checkInBlackList();
                                    } else if (Step.StartEditActivity.equals(stype)) {
                                    } else if (Step.checkUninstallPkgAnyWay.equals(stype)) {
                                        checkUninstallPkgAnyWay(action.getCheckPkg());
                                    } else if (Step.DownloadAnyWay.equals(stype)) {
                                    } else if (Step.checkFloatingWindow.equals(stype)) {
                                        // The action id is also saved to shared preferences under
                                        // "actionId", in addition to being passed to the overlay
                                        // check.
                                        checkFloatingWindow(actionId);
                                        sharedPreferences.putString("actionId", actionId);
                                    } else if (Step.checkNoviceFloatingWindow.equals(stype)) {
                                        checkNoviceFloatingWindow();
                                    } else if (Step.showListenLeftTime.equals(stype)) {
                                    } else if (Step.StartWebViewListenFirActivity.equals(stype)) {
                                        mViewReference.get().startWebviewListenFirActivity(action);
                                    } else if (Step.StartWebViewListenSecActivity.equals(stype)) {
                                        // Collects every action in the task whose display category
                                        // is "news", and passes them with the current action to
                                        // the second listen activity.
                                        List<NewTaskAction> list = new ArrayList<>();
                                        for (NewTaskAction a : newTaskData.getActions()) {
                                            if (a.getDisplayCategory() != null && "news".equals(a.getDisplayCategory())) {
                                                list.add(a);
                                            }
                                        }
                                        mViewReference.get().startWebviewListenSecActivity(action, list);
                                    } else if (Step.PlayJiliVideo.equals(stype)) {
                                        playJiliVideo();
                                    } else if (Step.refreshButton.equals(stype)) {
                                        // The step's params value is used directly as the new
                                        // button label for this action.
                                        mViewReference.get().evaluateJavascript(String.format("javascript:change_btn_value(\"%s\",\"%s\");", action.getId(), step.getParams()));
                                    }
                                }
                            }

                            // The next event is fired only after every step has been dispatched,
                            // so the synchronous checks above can still answer the machine first.
                            if (dslContext.hasNextEvent()) {
                                stateMachineManager.fireWithEvent(dslContext.nextEvent());
                            }
                        } else if (newTaskEvent.getData() instanceof NewTaskCommitResult) {

                            // Commit results arrive here from commitCancel and from both
                            // commitTask methods, after they have stamped the action id and type
                            // on the result.
                            NewTaskCommitResult newTaskCommitResult = (NewTaskCommitResult) newTaskEvent.getData();
                            final NewTaskAction action = actionsMap.get(newTaskCommitResult.getActionId());

                            // News and ad actions can repeat, so they get the refreshRepeated call
                            // with counts, gain, avail and left time, instead of a state change.
                            if ("news".equals(action.getAction_type()) || "ad".equals(action.getAction_type())) {
                                // The last five arguments are written without quotes, so they
                                // reach JavaScript as numbers, or as the literal null when a value
                                // is missing.
                                mViewReference.get().evaluateJavascript(String.format("javascript:refreshRepeated(\"%s\",\"%s\",%s,%s,%s,%s,%s);", action.getId(), action.getAction_type(),
                                        newTaskCommitResult.getAvailRepeated(), newTaskCommitResult.getAvailNewsRepeated(), newTaskCommitResult.getGain(), newTaskCommitResult.getAvail(), newTaskCommitResult.getLeftTime()));

                                videoTips = "观看视频次数+1";
                                // For news-category actions, the matching entry in newTaskData's
                                // own action list is set to "1401". The map entry is not touched
                                // here.
                                if ("news".equals(action.getDisplayCategory())) {
                                    for (NewTaskAction a : newTaskData.getActions()) {
                                        if (newTaskCommitResult.getActionId().equals(a.getId())) {
                                            a.setState("1401");
                                        }
                                    }
                                }

                            } else {
                                // Every other type takes the server's state. The gain is passed as
                                // a fourth refresh argument only when it is non-empty.
                                action.setState(newTaskCommitResult.getState());
                                if (newTaskCommitResult.getGain() != null && !"".equals(newTaskCommitResult.getGain())) {
                                    mViewReference.get().evaluateJavascript(String.format("javascript:refresh(\"%s\",\"%s\",\"%s\",\"%s\");", action.getId(), action.getAction_type(), action.getState(), newTaskCommitResult.getGain()));
                                } else {
                                    mViewReference.get().evaluateJavascript(String.format("javascript:refresh(\"%s\",\"%s\",\"%s\");", action.getId(), action.getAction_type(), action.getState()));
                                }
                                actionsMap.put(newTaskCommitResult.getActionId(), action);
                            }


                            // The stored left time for taskId_actionId is always dropped, so a
                            // countdown only continues if the result carries a new one.
                            countTimeManager.remove(action.getTask_id() + "_" + action.getId());
                            // Reads countTimerSubscriptionMap directly, so this branch depends on
                            // showCountTime having run at least once. An existing timer is
                            // disposed and removed only while it is still active.
                            if (countTimerSubscriptionMap.get(action.getId()) != null) {
                                if (!countTimerSubscriptionMap.get(action.getId()).isDisposed()) {
                                    countTimerSubscriptionMap.get(action.getId()).dispose();
                                    countTimerSubscriptionMap.remove(action.getId());
                                }
                            }

                            // A positive left time is stored and a fresh countdown is started.
                            // Each tick sends the formatted time to qualify_timer.
                            if (newTaskCommitResult.getLeftTime() != null && newTaskCommitResult.getLeftTime() > 0) {
                                countTimeManager.put(action.getTask_id() + "_" + action.getId(), newTaskCommitResult.getLeftTime());
                                Disposable disposable = countTimeManager.countDown(action.getTask_id() + "_" + action.getId()).compose(TransformUtils.ioToMain()).subscribe(new Consumer<Long>() {
                                            @Override
                                            public void accept(Long time) {
                                                mViewReference.get().evaluateJavascript(String.format("javascript:qualify_timer(\"%s\",\"%s\");", action.getId(), formatCountTime(time)));
                                            }
                                        }, new Consumer<Throwable>() {
                                            @Override
                                            public void accept(Throwable throwable) {
                                                throwable.printStackTrace();
                                            }
                                        }, new Action() {
                                            @Override
                                            public void run() {
                                                // On completion the page timer is sent "0000".
                                                // Unlike showCountTime, the action state is not
                                                // reset here.
                                                mViewReference.get().evaluateJavascript(String.format("javascript:qualify_timer(\"%s\",\"%s\");", action.getId(), "0000"));
                                            }
                                        }
                                );
                                countTimerSubscriptionMap.put(action.getId(), disposable);
                            }

                        } else if (newTaskEvent.getData() instanceof NewTaskAction) {
                            // An updated action replaces its entry in actionsMap and opens the
                            // listen left-time dialog.
                            NewTaskAction action = (NewTaskAction) newTaskEvent.getData();
                            actionsMap.put(action.getId(), action);
                            mViewReference.get().showListenLeftTimeDialog(action);
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        e.printStackTrace();
                    }
                });

    }

    /**
     * Commits a named step for an action the page chooses. The step name is sent as the event,
     * with no cause.
     */
    public void commitTask(final String action_id, String commitStep) {
        final NewTaskAction action = actionsMap.get(action_id);
        disposableTaskCommit = newTaskManager.fireNewTaskCommit(action.getTask_id(), action_id, action.getSnapshot_id(), commitStep, null, null)
                .compose(TransformUtils.ioToMain())
                .subscribe(new Consumer<NewTaskCommitResult>() {
                    @Override
                    public void accept(final NewTaskCommitResult newTaskCommitResult) {
                        // The success toast and the bus post come first, so the page state and
                        // timers are updated before the floating window closes and commitSuccess
                        // runs.
                        if (ResultDict.SUCCESS.getCode().equals(newTaskCommitResult.getResult())) {
                            Toast.makeText(context, "奖励已领取成功，快去完成其他任务吧~", Toast.LENGTH_LONG).show();
                            newTaskCommitResult.setActionId(action.getId());
                            newTaskCommitResult.setActionType(action.getAction_type());
                            newTaskBus.post(new NewTaskEvent<>(newTaskCommitResult));

                            mViewReference.get().closeFloatingWindow();
                            if (newTaskCommitResult.getGain() != null && !"".equals(newTaskCommitResult.getGain())) {
                                mViewReference.get().evaluateJavascript(String.format("javascript:refresh(\"%s\",\"%s\",\"%s\");", action_id, actionsMap.get(action_id).getAction_type(), newTaskCommitResult.getState()));
                            } else {
                                mViewReference.get().evaluateJavascript(String.format("javascript:refresh(\"%s\",\"%s\",\"%s\");", action_id, actionsMap.get(action_id).getAction_type(), newTaskCommitResult.getState(), newTaskCommitResult.getGain()));
                            }

                            mViewReference.get().commitSuccess(actionsMap.get(action_id));
                            // A withdraw result takes precedence, and no user lookup is made for
                            // it. Otherwise only the cpa-style types and ql_keyword_auto fetch the
                            // user's balance.
                            if (newTaskCommitResult.isWithdraw()) {
                                mViewReference.get().showWithdrawDialog();
                            } else if ("ql_cpa".equals(action.getAction_type()) || "ql_cpa2".equals(action.getAction_type()) || "cpa".equals(action.getAction_type())) {
                                // After a live user lookup succeeds, the action is marked
                                // "accepted" and the page is refreshed. The page then moves to the
                                // next open action, and a dialog shows the prize and the balance.
                                newTaskManager.getRealTimeUser().compose(TransformUtils.ioToMain()).subscribe(new Consumer<RealTimeUserResult>() {
                                    @Override
                                    public void accept(RealTimeUserResult userResult) throws Exception {
                                        if (userResult.getResult() != null && ResultDict.SUCCESS.getCode().equals(userResult.getResult()) && userResult.getUser() != null) {
                                            action.setState("accepted");
                                            actionsMap.put(action.getId(), action);
                                            mViewReference.get().evaluateJavascript(String.format("javascript:refresh(\"%s\",\"%s\",\"%s\");", action.getId(), action.getAction_type(), action.getState()));
                                            //查询下一个可执行的action_id
                                            String next_action_id = "";
                                            // Picks the first action, in insertion order, whose
                                            // state is null, "0000" or "start". An empty result
                                            // means every action has moved on.
                                            for (NewTaskAction a : actionsMap.values()) {
                                                if (a.getState() == null || "0000".equals(a.getState()) || "start".equals(a.getState())) {
                                                    next_action_id = a.getId();
                                                    break;
                                                }
                                            }
                                            if (!"".equals(next_action_id)) {
                                                mViewReference.get().evaluateJavascript(String.format("javascript:selectAction(\"%s\");", next_action_id));
                                                // Scrolls the page's ".d1" container back to the top
                                                // with a 100 ms animation, so the newly selected
                                                // action is visible.
                                                mViewReference.get().evaluateJavascript(String.format("javascript:$(\".d1\").animate({scrollTop: 0}, 100);"));
                                            }
                                            // Prize and balance go through formatAvail, which
                                            // divides by 1000. The third argument is true for the
                                            // cpa types, and the last one is true when no open
                                            // action is left.
                                            mViewReference.get().showCpaCommitDialog(formatAvail(action.getPrize()), formatAvail(userResult.getUser().getCoinsAvail()), true, "".equals(next_action_id));
                                        }
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) {
                                        throwable.printStackTrace();
                                    }
                                });

                            } else if ("ql_keyword_auto".equals(action.getAction_type())) {
                                // Same flow as the cpa branch, but the dialog's third argument is
                                // false.
                                newTaskManager.getRealTimeUser().compose(TransformUtils.ioToMain()).subscribe(new Consumer<RealTimeUserResult>() {
                                    @Override
                                    public void accept(RealTimeUserResult userResult) throws Exception {
                                        if (userResult.getResult() != null && ResultDict.SUCCESS.getCode().equals(userResult.getResult()) && userResult.getUser() != null) {
                                            action.setState("accepted");
                                            actionsMap.put(action.getId(), action);
                                            mViewReference.get().evaluateJavascript(String.format("javascript:refresh(\"%s\",\"%s\",\"%s\");", action.getId(), action.getAction_type(), action.getState()));
                                            //查询下一个可执行的action_id
                                            String next_action_id = "";
                                            for (NewTaskAction a : actionsMap.values()) {
                                                if (a.getState() == null || "0000".equals(a.getState()) || "start".equals(a.getState())) {
                                                    next_action_id = a.getId();
                                                    break;
                                                }
                                            }
                                            if (!"".equals(next_action_id)) {
                                                mViewReference.get().evaluateJavascript(String.format("javascript:selectAction(\"%s\");", next_action_id));
                                                mViewReference.get().evaluateJavascript(String.format("javascript:$(\".d1\").animate({scrollTop: 0}, 100);"));
                                            }
                                            mViewReference.get().showCpaCommitDialog(formatAvail(action.getPrize()), formatAvail(userResult.getUser().getCoinsAvail()), false, "".equals(next_action_id));
                                        }
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) {
                                        throwable.printStackTrace();
                                    }
                                });
                            }
                        } else {
                            // Failure codes are shown as a toast; the state and the page are left
                            // unchanged.
                            Toast.makeText(context, ResultDict.getByCode(newTaskCommitResult.getResult()).getValue(), Toast.LENGTH_LONG).show();
                        }

                    }
                }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        }
                );


    }

    // Commit step triggered by the state machine; reports the outcome back to it
    private void commitTask(final NewTaskAction action, String commitStep) {
        // Commit driven by the state machine: "commit" is always the event, and the step name
        // travels as the cause. The result is reported back to the machine.
        newTaskManager.fireNewTaskCommit(action.getTask_id(), action.getId(), action.getSnapshot_id(), "commit", commitStep, null)
                .compose(TransformUtils.ioToMain())
                .subscribe(new Consumer<NewTaskCommitResult>() {
                    @Override
                    public void accept(NewTaskCommitResult newTaskCommitResult) {
                        Log.e("PedesxSdk", "newTaskCommitResult:" + JsonUtils.toJson(newTaskCommitResult));
                        if (ResultDict.SUCCESS.getCode().equals(newTaskCommitResult.getResult())) {
                            mViewReference.get().commitSuccess(action);
                            newTaskCommitResult.setActionId(action.getId());
                            newTaskCommitResult.setActionType(action.getAction_type());
                            newTaskBus.post(new NewTaskEvent<>(newTaskCommitResult));
                            // commitsuccess is fired only after the result has been posted on the
                            // bus, so the page is updated before the machine moves on.
                            stateMachineManager.fireWithEvent("commitsuccess");
                        } else {
                            stateMachineManager.fireWithEvent("commitfail");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Log.e("PedesxSdk", "throwable:" + throwable.getMessage());
                        throwable.printStackTrace();
                        // Network or parsing errors are reported to the machine as commitfail, the
                        // same as a non-success code.
                        stateMachineManager.fireWithEvent("commitfail");
                    }
                });
    }


    /**
     * Disposes each stored subscription that is non-null and still active, then every countdown
     * timer that is still running.
     */
    public void destroy() {

        if (disposableMarketList != null && !disposableMarketList.isDisposed()) {
            disposableMarketList.dispose();
        }

        if (disposableWebviewData != null && !disposableWebviewData.isDisposed()) {
            disposableWebviewData.dispose();
        }

        if (disposableTaskCommit != null && !disposableTaskCommit.isDisposed()) {
            disposableTaskCommit.dispose();
        }

        if (disposableNewTaskBus != null && !disposableNewTaskBus.isDisposed()) {
            disposableNewTaskBus.dispose();
        }

        if (disposableTaskApplyCommit != null && !disposableTaskApplyCommit.isDisposed()) {
            disposableTaskApplyCommit.dispose();
        }

        if (disposableCancelTask != null && !disposableCancelTask.isDisposed()) {
            disposableCancelTask.dispose();
        }

        if (floatingDisposable != null && !floatingDisposable.isDisposed()) {
            floatingDisposable.dispose();
        }

        if (cancelTaskwithReasonDispose != null && !cancelTaskwithReasonDispose.isDisposed()) {
            cancelTaskwithReasonDispose.dispose();
        }

        if (downloadDispose != null && !downloadDispose.isDisposed()) {
            downloadDispose.dispose();
        }


        if (countTimerSubscriptionMap != null) {
            for (Disposable subscription : countTimerSubscriptionMap.values()) {
                if (subscription != null && !subscription.isDisposed()) {
                    subscription.dispose();
                }
            }
        }

    }


    /**
     * Wi-Fi counts as connected only when it is enabled and has a non-zero IP address. If
     * getConnectionInfo throws, the address is treated as 0, so the result is false.
     */
    @SuppressLint("MissingPermission")
    public boolean isPhoneCurrWifiOpen() {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = null;
        try {
            wifiInfo = wifiManager.getConnectionInfo();
        } catch (Exception e2) {
        }
        boolean isWifiConnect;
        int ipAddress = wifiInfo == null ? 0 : wifiInfo.getIpAddress();
        isWifiConnect = wifiManager.isWifiEnabled() && ipAddress != 0;
        return isWifiConnect;
    }


    /**
     * Always answers verifysuccess at once; the URL and package arguments are not read.
     */
    private void verify(final String downloadUrl, final String pkg) {
        stateMachineManager.fireWithEvent("verifysuccess");
    }

    private void checkHasSim() {

    }


    /**
     * The open-Wi-Fi dialog appears only if a package is named, is not installed, has no
     * downloaded package file, and Wi-Fi is not connected. Every other case fires
     * checkinWifisuccess.
     */
    private void checkInWifi(String pkg) {
        if (!TextUtils.isEmpty(pkg) && !isPkgInstalled(pkg) && !isExistInFile(pkg) && !isPhoneCurrWifiOpen()) {
            mViewReference.get().showOpenWifiDialog();
        } else {
            stateMachineManager.fireWithEvent("checkinWifisuccess");
        }

    }

    /**
     * Passes when the task has no blacklist, or has one with both from and to empty. Missing task
     * data blocks with a fallback message.
     */
    private void checkInBlackList() {
        boolean canPass = true;
        NewTaskBlackList blackList = null;
        if (newTaskData != null) {
            blackList = newTaskData.getBlackList();
            if (blackList != null) {
                boolean fromEmpty = TextUtils.isEmpty(blackList.getFrom());
                boolean toEmpty = TextUtils.isEmpty(blackList.getTo());
                // Either bound being set is enough to block. Example: from = "x" and to = "" shows
                // the blacklist dialog with its message, and no event is fired.
                if (!fromEmpty || !toEmpty) {
                    canPass = false;
                }
            }
        } else {
            canPass = false;
        }
        if (!canPass) {
            if (blackList != null) {
                mViewReference.get().showBlackListDialog(blackList.getMessage());
            } else {
                mViewReference.get().showBlackListDialog("任务数据缺失");
            }
        } else {
            stateMachineManager.fireWithEvent("checkinblacklistsuccess");
        }
    }

    /**
     * Below API 23 overlays need no runtime grant, so the check passes straight away.
     */
    private void checkFloatingWindow(String actionId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean isOpenFloating = sharedPreferences.getBoolean("isOpenFloating", false);
            // Asks for the overlay permission only once: the saved flag is set when the request
            // opens, so later calls pass even if the permission was refused. The request path
            // fires no event here.
            if (!Settings.canDrawOverlays(context) && !isOpenFloating) {
                mViewReference.get().openFloatingWindow(actionId);
                sharedPreferences.putBoolean("isOpenFloating", true);
            } else {
                stateMachineManager.fireWithEvent("checkoverlaysuccess");
            }
        } else {
            stateMachineManager.fireWithEvent("checkoverlaysuccess");
        }
    }


    /**
     * Fails only on API 23 or newer, when the overlay permission is missing, the request has never
     * been shown, and the view reports dialogs as not enabled. Every other case succeeds.
     */
    private void checkNoviceFloatingWindow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean isOpenFloating = sharedPreferences.getBoolean("isOpenFloating", false);
            if (!Settings.canDrawOverlays(context) && !isOpenFloating && !mViewReference.get().isDialogEnable()) {
                stateMachineManager.fireWithEvent("checknovicefloatingwindowfail");
            } else {
                stateMachineManager.fireWithEvent("checknovicefloatingwindowsuccess");
            }
        } else {
            stateMachineManager.fireWithEvent("checknovicefloatingwindowsuccess");
        }
    }


    /**
     * A named package that is installed opens the uninstall dialog, and no event is fired here. An
     * empty name or a package that is not installed passes.
     */
    private void checkUninstallPkgAnyWay(String pkg) {
        if (!TextUtils.isEmpty(pkg)) {
            boolean flag = isPkgInstalled(pkg);
            if (flag) {
                mViewReference.get().showUninstallDialog(pkg);
            } else {
                stateMachineManager.fireWithEvent("checkuninstallsuccess");
            }
        } else {
            stateMachineManager.fireWithEvent("checkuninstallsuccess");
        }

    }


    /**
     * Rebuilds every countdown from the stored left times. It is called after each render, so
     * earlier timers are disposed first and the map is replaced.
     */
    private void showCountTime() {
        if (countTimerSubscriptionMap != null) {
            for (Disposable subscription : countTimerSubscriptionMap.values()) {
                subscription.dispose();
            }
        }
        countTimerSubscriptionMap = new HashMap<>();

        for (final NewTaskAction action : actionsMap.values()) {
            // Qualified actions with a positive stored left time get a countdown, and a floating
            // window when overlays are allowed.
            if ("qualified".equals(action.getState()) && countTimeManager.getLeftTime(action.getTask_id() + "_" + action.getId()) != null && countTimeManager.getLeftTime(action.getTask_id() + "_" + action.getId()) > 0) {//展示倒计时

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(context)) {
                    showFloatingWindow();
                }
                // Each tick is shown on the page as HH:MM:SS. When the countdown completes, the
                // floating window closes and the action is set back to "start" on both sides.
                Disposable disposable = countTimeManager.countDown(action.getTask_id() + "_" + action.getId()).compose(TransformUtils.ioToMain())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long time) {
                                mViewReference.get().evaluateJavascript(String.format("javascript:qualify_timer(\"%s\",\"%s\");", action.getId(), formatCountTime(time)));
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        }, new Action() {
                            @Override
                            public void run() {
                                mViewReference.get().closeFloatingWindow();
                                action.setState("start");
                                actionsMap.put(action.getId(), action);
                                mViewReference.get().evaluateJavascript(String.format("javascript:refresh(\"%s\",\"%s\",\"%s\");", action.getId(), action.getAction_type(), action.getState()));
                            }
                        }
                );
                countTimerSubscriptionMap.put(action.getId(), disposable);
            }

            // Actions with a positive news left time also get a countdown under the same key. This
            // one only sends "0000" when it completes, and it is stored under the same action id.
            if (action.getNewsLeftTime() != null && action.getNewsLeftTime() > 0 && countTimeManager.getLeftTime(action.getTask_id() + "_" + action.getId()) > 0) {//展示倒计时
                Disposable disposable = countTimeManager.countDown(action.getTask_id() + "_" + action.getId()).compose(TransformUtils.ioToMain())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long time) {
                                mViewReference.get().evaluateJavascript(String.format("javascript:qualify_timer(\"%s\",\"%s\");", action.getId(), formatCountTime(time)));
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        }, new Action() {
                            @Override
                            public void run() {
                                mViewReference.get().evaluateJavascript(String.format("javascript:qualify_timer(\"%s\",\"%s\");", action.getId(), "0000"));
                            }
                        }
                );
                countTimerSubscriptionMap.put(action.getId(), disposable);
            }
        }

    }

    /**
     * The path is the download directory joined directly to the package name and ".apk". The
     * directory string must end with a separator, for example "dir/" + "pkg" gives "dir/pkg.apk".
     */
    public void deletePkg(String pkg) {

        File marketFile = new File(basicParamsManager.getDownloadDir() + pkg + APK);
        if (marketFile.exists()) {
            marketFile.delete();
        }


    }


    /**
     * An unknown id makes action null, and getKeyword then fails.
     */
    public void copyKeywordText(String actionId) {
        NewTaskAction action = actionsMap.get(actionId);
        ClipboardUtils.copy(action.getKeyword(), "复制成功", context);

    }

    public NewTaskAction getAction(String actionId) {
        return actionsMap.get(actionId);
    }

    /**
     * An empty or null name counts as installed, so callers such as checkInWifi treat a missing
     * package as nothing to download.
     */
    private boolean isPkgInstalled(String pkgName) {
        if (pkgName == null || pkgName.equals("")) {
            return true;
        }

        try {
            // getApplicationInfo throws NameNotFoundException for a package that is not installed,
            // and that exception is the only signal this method reads.
            context.getPackageManager().getApplicationInfo(pkgName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    //已下载的文件中是否存在
    private boolean isExistInFile(String pkg) {
        // Uses the same path rule as deletePkg, so the two methods always agree on which file they
        // mean.
        String filePath = basicParamsManager.getDownloadDir() + pkg + APK;
        File file = new File(filePath);
        return file.exists();
    }


    /**
     * Formats milliseconds as zero-padded HH:MM:SS. Example: 3725000 gives 3725 s, which is hour
     * 1, then 125 s left, min 2 and sec 5, so the result is "01:02:05". Hours are not capped at
     * 24, so 100 hours gives "100:00:00".
     */
    private String formatCountTime(Long time) {
        StringBuilder builder = new StringBuilder();
        long totalSec = time / 1000;
        int hour = (int) (totalSec / 3600);
        totalSec = totalSec - hour * 60 * 60;
        int min = (int) (totalSec / 60);
        totalSec = totalSec - min * 60;
        int sec = (int) totalSec;
        builder.append((hour < 10 ? "0" : "") + hour).append(":")
                .append((min < 10 ? "0" : "") + min).append(":")
                .append((sec < 10 ? "0" : "") + sec);
        return builder.toString();
    }

    /**
     * Same split as formatCountTime, but with Chinese unit markers, and the hour part is dropped
     * when it is zero. Example: 125000 gives "02分05秒", and 3725000 gives "01时02分05秒".
     */
    private String formatCountTime2(Long time) {
        StringBuilder builder = new StringBuilder();
        long totalSec = time / 1000;
        int hour = (int) (totalSec / 3600);
        totalSec = totalSec - hour * 60 * 60;
        int min = (int) (totalSec / 60);
        totalSec = totalSec - min * 60;
        int sec = (int) totalSec;
        if (hour == 0) {
            builder.append((min < 10 ? "0" : "") + min).append("分")
                    .append((sec < 10 ? "0" : "") + sec).append("秒");
        } else {
            builder.append((hour < 10 ? "0" : "") + hour).append("时")
                    .append((min < 10 ? "0" : "") + min).append("分")
                    .append((sec < 10 ? "0" : "") + sec).append("秒");
        }

        return builder.toString();
    }

    /**
     * Shows the extra info only for comment tasks that have a non-empty comment.
     */
    public void requestExtraInfo(String actionId) {
        NewTaskAction action = actionsMap.get(actionId);
        if (action.isCommentTask() && !TextUtils.isEmpty(action.getComment())) {
            // Escape the comment so it stays inside the single-quoted JS string
            String comment = action.getComment().replace("\\", "\\\\").replace("'", "\\'")
                    .replace("\n", "\\n").replace("\r", "\\r");
            // Backslashes are doubled before quotes and newlines are escaped, so those added
            // backslashes are not doubled again. Example: it's becomes it\'s inside
            // showExtraInfo('...').
            mViewReference.get().loadUrl("javascript:showExtraInfo('" + comment + "')");
        }
    }

    public void checkFailUpload(String actionId) {
        NewTaskAction action = actionsMap.get(actionId);
        // Passes action id then task id, the reverse of the order checkUpload uses.
        mViewReference.get().checkFailUpload(action.getId(), action.getTask_id());
    }

    public void checkUpload(String actionId) {
        NewTaskAction action = actionsMap.get(actionId);
        mViewReference.get().checkUpload(action.getTask_id(), action.getId());
    }

    /**
     * Shows the guide while the saved counter is below 3. This method reads the counter but does
     * not increment it.
     */
    public void showPicGuide() {
        int num = sharedPreferences.getInt("NewTaskDetailNum", 0);
        if (num < 3) {
            mViewReference.get().picGuide("javascript:showPicGuide();");
        }
    }

    /**
     * Ignored until init or init2 has set task data.
     */
    public void setTransferParmas(String tranferParams1, String tranferParams2) {
        if (newTaskData != null) {
            newTaskData.setTranferParams1(tranferParams1);
            newTaskData.setTranferParams2(tranferParams2);
        }

    }


    /**
     * Converts an amount in thousandths to a float rounded to three decimals. Example: 1500 gives
     * "1.500" and then 1.5f.
     */
    public float formatFloatAvail(int avail) {
        String availStr = formatPriceThree(avail * 1.0F / 1000);
        return Float.valueOf(availStr);
    }

    /**
     * Formats to three decimals and then strips at most one trailing zero. Example: 1500 gives
     * "1.500", then "1.50"; 1234 stays "1.234"; 0 gives "0.00".
     */
    public String formatAvail(int avail) {
        String availStr = formatPriceThree(formatFloatAvail(avail));
        if (availStr.endsWith("0")) {
            availStr = availStr.substring(0, availStr.length() - 1);
        }
        return availStr;
    }

    /**
     * The pattern always shows at least one integer digit and exactly three decimals. Example: 0.5
     * gives "0.500".
     */
    public String formatPriceThree(float avail) {
        DecimalFormat decimalFormat = new DecimalFormat("##0.000");
        return decimalFormat.format(avail);
    }

    /**
     * Starts a reward video load and waits up to ten seconds for it to arrive. Success shows the
     * video and fires jilivideoloadsuccess; a timeout fires jilivideoloadfail.
     */
    private void playJiliVideo() {
        TTAdManager ttAdManager = TTAdManagerHolder.get();
        // The ad manager's permission request and the native loader are set up before loadAd,
        // which uses mTTAdNative.
        TTAdManagerHolder.get().requestPermissionIfNecessary(context);
        mTTAdNative = ttAdManager.createAdNative(context.getApplicationContext());
        Log.e("PedesxSdk", "codeId:" + basicParamsManager.getRewardVideoCodeId());
        loadAd(basicParamsManager.getRewardVideoCodeId(), 1, context);

        // Both streams from any earlier call are disposed before new ones are made, so an earlier
        // poll cannot show or fail this attempt.
        if (trueStream != null && !trueStream.isDisposed()) {
            trueStream.dispose();
        }

        if (falseStream != null && !falseStream.isDisposed()) {
            falseStream.dispose();
        }

        // The loading dialog is dismissed by whichever stream fires first.
        LoadingDialog.show(context, "视频加载中，请稍后~");

        // Polls once a second, up to 10 times, whether the reward video has loaded
        ConnectableObservable<Boolean> mMsgConnectStream = Observable.interval(1, TimeUnit.SECONDS)
                .take(10)
                .map(new Function<Long, Boolean>() {
                    @Override
                    public Boolean apply(Long aLong) throws Exception {
                        // Each tick reports whether an ad object is present or adLoaded is set.
                        // Ticks come at 1 s through 10 s.
                        return null != mttRewardVideoAd || adLoaded;
                    }


                })
                .publish();

        // Handles the first tick that reports true. Nulling the ad afterwards makes later ticks
        // report false unless adLoaded is set, so the video is shown once.
        trueStream = mMsgConnectStream
                .filter(new Predicate<Boolean>() {
                    @Override
                    public boolean test(Boolean aBoolean) throws Exception {
                        return aBoolean;
                    }
                })
                .compose(TransformUtils.toMain())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            LoadingDialog.dismiss();
                            videoLoadCompleted = false;
                            stateMachineManager.fireWithEvent("jilivideoloadsuccess");
                            isShowVideoTips = true;
                            videoTips = "需要点击视频，才能计算次数哦~";
                            // context is cast to Activity here, so this path needs the presenter
                            // to have been built with an Activity.
                            mttRewardVideoAd.showRewardVideoAd((Activity) context);
                            mttRewardVideoAd = null;
                            if (falseStream != null && !falseStream.isDisposed()) {
                                falseStream.dispose();
                            }
                        }
                    }
                });

        // takeLast(1) waits for all ten ticks to finish, then emits the last false one. If
        // trueStream has already disposed this stream, the failure never fires. If no tick is ever
        // false, nothing is emitted.
        falseStream = mMsgConnectStream
                .filter(new Predicate<Boolean>() {
                    @Override
                    public boolean test(Boolean aBoolean) throws Exception {
                        return !aBoolean;
                    }
                })
                .takeLast(1)
                .compose(TransformUtils.ioToMain())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        LoadingDialog.dismiss();
                        videoLoadCompleted = true;
                        stateMachineManager.fireWithEvent("jilivideoloadfail");
                        // isShowYlh suppresses the failure toast while still firing the fail
                        // event.
                        if (!isShowYlh) {
                            Toast.makeText(context, "视频加载失败，请重试", Toast.LENGTH_LONG).show();
                        }

                        if (trueStream != null && !trueStream.isDisposed()) {
                            trueStream.dispose();
                        }
                    }
                });

        // The published stream starts ticking only on connect, which comes after both subscribers
        // are attached, so neither misses the early ticks.
        mMsgConnectStream.connect();
    }

    /**
     * Set on the first download progress callback and cleared when the download goes idle.
     */
    public boolean mHasShowDownloadActive = false;

    /**
     * Builds the ad request with the given code id, orientation and user id, and loads a reward
     * video. Load errors are only logged; playJiliVideo's poll then runs out and fires the fail
     * event.
     */
    private void loadAd(String codeId, int orientation, Context context) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(640, 360)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("金币") //奖励的名称
                .setRewardAmount(3)   //奖励的数量
                .setUserID(basicParamsManager.getUserId())
                .setMediaExtra("media_extra")
                .setOrientation(orientation)
                .build();

        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.i("jiliVideo", "error code = " + code + "  message = " + message);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                Log.i("jiliVideo", "onRewardVideoAdLoad");
                // Storing the ad here is what the poll in playJiliVideo checks for.
                mttRewardVideoAd = ad;
                mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {

                    }

                    @Override
                    public void onAdVideoBarClick() {
                        // A click on the video's bar is reported to the state machine as
                        // playjilivideoclickdownload.
                        stateMachineManager.fireWithEvent("playjilivideoclickdownload");
                    }

                    @Override
                    public void onAdClose() {
                        Log.i("jiliVideo", "onAdClose");
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        Log.i("jiliVideo", "rewardVerify = " + rewardVerify + "  rewardAmount = " + rewardAmount + "  reeardName = " + rewardName);
                        if (rewardVerify) {
                            // Only a verified reward completes the step. The reward name is passed
                            // with the prefix "dftt_" as the event parameter.
                            stateMachineManager.fireWithEvent("playjilivideocomplete", "dftt_" + rewardName);
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                        Log.i("jiliVideo", "onVideoComplete");
                    }

                    @Override
                    public void onVideoError() {
                        Log.i("jiliVideo", "error");

                    }

                    @Override
                    public void onSkippedVideo() {
                        Log.i("jiliVideo", "onSkippedVideo");
                    }
                });
                mttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {

                        mHasShowDownloadActive = false;
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {

                        // Records only the first progress callback of a download.
                        if (!mHasShowDownloadActive) {
                            mHasShowDownloadActive = true;

                        }

                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        // Download finish and install of the advertised app are each reported to
                        // the state machine as their own event.
                        stateMachineManager.fireWithEvent("playjilivideodownloadfinished");
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        stateMachineManager.fireWithEvent("playjilivideoinstalled");
                    }
                });
            }

            @Override
            public void onRewardVideoCached() {
                Log.i("jiliVideo", "onRewardVideoCached");
            }
        });
    }

    /**
     * Shows the pending tip once and clears the flag, so repeated calls show nothing until a new
     * video starts.
     */
    public void showVideoTips() {
        if (isShowVideoTips) {
            Toast.makeText(context, videoTips, Toast.LENGTH_SHORT).show();
            isShowVideoTips = false;
        }
    }

    /**
     * Set to false when the video loads and true when loading times out.
     */
    public boolean videoLoadCompleted = false;
    public boolean isShowVideoTips = false;
    public boolean isShowYlh = false;
}
