/*
 * Holds the state-machine definitions for task actions and drives one state machine at a time for
 * a chosen action. The constructor fetches a payload from the FSM URL, decodes it, and parses it
 * into NewTaskFsm objects. Each definition is registered with DslFsm and then stored in
 * newTaskFsmMap under a string key. An action finds its definition by the key getAction_type() +
 * getDisplayCategory() + getNewsType(). Its start state is the first state in the dash-separated
 * stateflow2 whose &-joined condition codes all hold. The fire overloads build a fresh machine and
 * store it in taskController and action_id; fireWithEvent reuses that shared machine, so a fire
 * overload must run first.
 */
package com.belnofen.pedesxsdk.newTask.manager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import manager.BasicParamsProvider;
import manager.BasicParamsManager;

import com.belnofen.pedesxsdk.entity.NewTaskAction;
import com.belnofen.pedesxsdk.entity.NewTaskFsm;
import com.belnofen.pedesxsdk.entity.NewTaskFsmState;
import com.belnofen.pedesxsdk.newTask.fsm.DslContext;
import com.belnofen.pedesxsdk.newTask.fsm.DslFsm;
import com.belnofen.pedesxsdk.newTask.rx.RxBus;
import com.belnofen.pedesxsdk.newTask.sp.ISharedPreferences;
import com.belnofen.pedesxsdk.newTask.sp.SharedPreferences;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import utils.TransformUtils;
import android.util.Base64;
import utils.DesUtils;

import org.squirrelframework.foundation.fsm.StateMachine;

import com.google.gson.Gson;

import io.reactivex.Observable;

import com.google.gson.reflect.TypeToken;

/**
 * 用来处理请求获取到的每一个NewTaskAction
 */
public class StateMachineManager implements IStateMachineManager {

    /**
     * Condition codes that may appear, joined by '&', in a state's isSatisfied string;
     * parseStateFlow matches on these exact values. Codes 1 to 11 test listening progress and the
     * listen, download and check packages.
     */
    public static final String LISTENCOMPLETE = "1";
    public static final String LISTENPKGINSTALLED = "3";
    public static final String LISTENPKGEXIT = "4";
    public static final String LISTENPKGDOWNLOADING = "5";
    public static final String DOWNLOADPKGINSTALLED = "6";
    public static final String DOWNLOADPKGEXIT = "7";
    public static final String DOWNLOADPKGDOWNLOADING = "8";
    public static final String CHECKPKGINSTALLED = "9";
    public static final String CHECKPKGEXIT = "10";
    public static final String CHECKPKGDOWNLOADING = "11";
    public static final String LISTENING = "2";

    //条件转换
    public static final String SATISFIED = "0";

    /**
     * Codes 12 to 22 each compare newTaskAction.getState() with one fixed status string, except
     * 13, which holds when the state is null.
     */
    public static final String ACTIONSTATESTART = "12";
    public static final String ACTIONSTATENULL = "13";
    public static final String ACTIONSTATE0000 = "14";
    public static final String ACTIONSTATECANCELED = "15";
    public static final String ACTIONSTATEQUALIFIED = "16";
    public static final String ACTIONSTATEEXPIRED = "17";
    public static final String ACTIONSTATEFILEUPLOAD = "18";
    public static final String ACTIONSTATELIMITED = "19";
    public static final String ACTIONSTATEACCEPTABLE = "20";
    public static final String ACTIONSTATEACCEPTED = "21";
    public static final String ACTIONSTATEAPPEXPIRE = "22";

    /**
     * Appended directly to a package name to build the file name tested in isExistInFile.
     */
    public final static String APK = ".apk";
    /**
     * Single shared instance created by getStateMachineManagerInstance; once it exists, later
     * calls return it and ignore their context and bus arguments.
     */
    public static StateMachineManager stateMachineManager;
    /**
     * Definitions keyed by action type + display category + news type. The map is filled
     * asynchronously by the constructor's subscription, so it is empty until the download has been
     * handled; isInitDone reports this.
     */
    public Map<String, NewTaskFsm> newTaskFsmMap;
    public Context context;
    public RxBus newTaskBus;
    public Gson gson;
    /**
     * Machine built by the most recent fire overload. fireWithEvent fires on it, so it is null
     * until a fire overload has reached createStateMachine.
     */
    public StateMachine taskController;
    public ISharedPreferences sharedPreferences;
    /**
     * Id sent as the DslContext param with each fire; set by every fire overload and by
     * setAction_id.
     */
    public String action_id;
    public BasicParamsManager basicParamsManager;

    public StateMachineManager(Context context, RxBus newTaskBus) {
        this.context = context;
        this.newTaskBus = newTaskBus;
        newTaskFsmMap = new HashMap<>();
        gson = new Gson();
        basicParamsManager = BasicParamsProvider.get();
        sharedPreferences = new SharedPreferences(context);
        // The download source comes from the basic params, so every instance loads from the same
        // configured URL.
        String url = basicParamsManager.getFsmUrl();
        // Download and decode happen before ioToMain, and the parsing runs in the subscriber. The
        // map is therefore filled only when this emits, usually after the constructor has
        // returned.
        Observable.just(url).compose(TransformUtils.downloadBytes())
                .map(new Function<byte[], String>() {
                    @Override
                    public String apply(byte[] bytes) {
                        // Bytes become a String using the default charset. If decoding fails, the
                        // raw text is passed on unchanged and reaches the JSON parse as is.
                        return DESCederBase64URLDecoder(new String(bytes));
                    }
                }).compose(TransformUtils.ioToMain())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String string) {
                        try {
                            // The payload is a JSON object whose values are themselves JSON
                            // strings, one NewTaskFsm per key. An entry that fails to build is
                            // skipped, and the entries after it are still loaded.
                            Map<String, String> map = gson.fromJson(string, new TypeToken<HashMap<String, String>>() {
                            }.getType());
                            Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
                            while (it.hasNext()) {
                                Map.Entry<String, String> entry = it.next();
                                // A key that is already present keeps its existing definition, so
                                // a duplicate key in the payload cannot replace it.
                                if (newTaskFsmMap.get(entry.getKey()) == null) {
                                    try {
                                        NewTaskFsm newTaskFsm = gson.fromJson(entry.getValue(), NewTaskFsm.class);
                                        // Registration happens before storing, so a definition
                                        // whose build throws never enters the map.
                                        DslFsm.builder(newTaskFsm, entry.getKey(), newTaskBus);
                                        newTaskFsmMap.put(entry.getKey(), newTaskFsm);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // A payload that is not a JSON map of strings ends up here, and the
                            // map stays as it was. This includes an empty payload, for which Gson
                            // yields null and entrySet throws.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Reverses the transport encoding. The text is URL-decoded as UTF-8, then Base64-decoded, then
     * passed through DesUtils.decrypt, and the result is built as a default-charset String. Any
     * exception is logged together with the input, and the input itself is returned, so callers
     * cannot tell a failed decode from an unencoded payload.
     */
    public static String DESCederBase64URLDecoder(String text) {
        try {
            String decoder = URLDecoder.decode(text, "UTF-8");
            return new String(DesUtils.decrypt(Base64.decode(decoder, Base64.DEFAULT)));
        } catch (Exception e) {
            Log.e("MrzdNetwork", text, e);
            return text;
        }
    }

    /**
     * 获取StateMachineManager的实例
     *
     * @param context
     * @return
     */
    public static IStateMachineManager getStateMachineManagerInstance(Context context, RxBus bus) {
        // Lazy creation: the first caller's context and bus become the permanent ones for the
        // process.
        if (stateMachineManager == null) {
            stateMachineManager = new StateMachineManager(context, bus);
        }
        return stateMachineManager;
    }

    /**
     * 初始化状态机
     *
     * @param newTaskAction
     * @return
     */
    private String initStateMachine(NewTaskAction newTaskAction, boolean isCheck) {
        String startStateName = "";
        // Both lookups use the same key. If no definition is loaded for that key, get returns null
        // and the call chain throws NullPointerException, for example before initialization is
        // done.
        String stateFlow = newTaskFsmMap.get(newTaskAction.getAction_type() + newTaskAction.getDisplayCategory() + newTaskAction.getNewsType()).getStateflow2();
        Map<String, NewTaskFsmState> maps = newTaskFsmMap.get(newTaskAction.getAction_type() + newTaskAction.getDisplayCategory() + newTaskAction.getNewsType()).getStates();
        if (stateFlow != null && !"".equals(stateFlow)) {
            // States are tried in flow order and the first match wins. For flow "a-b-c" where a
            // fails and b holds, the result is "b" and c is never tested. If none holds, or the
            // flow is empty, the result is the empty string. A name missing from the states map
            // throws when its condition is read.
            String[] stateStrings = stateFlow.split("-");
            for (String str : stateStrings) {
                if (parseStateFlow(maps.get(str).getIsSatisfied(), newTaskAction, isCheck)) {
                    startStateName = str;
                    break;
                }
            }
        }
        return startStateName;
    }

    /**
     * 状态监听判断是否下载任务监听完成
     * 本地记录的cpaTimer次数达到 监控周期*监控频率/100 时，就完成了监控。
     *
     * @param newTaskAction
     * @return
     */
    private boolean isListenCompleted(NewTaskAction newTaskAction) {
        //新创建的任务，没有记录本地记录，就会从0开始。
        int cycle = (newTaskAction.getMonitorTime() * newTaskAction.getMonitorRate()) / 100;
        // The counter key is task id + "_" + action id + "_cpaTimer", and an absent counter reads
        // as 0. For example, monitorTime 60 and monitorRate 50 give a cycle of 30 by integer
        // division, so the listen completes once the counter reaches 30. With a cycle of 0, even
        // an action with no record counts as complete.
        int iscpaLogicFinishDownloadCount = sharedPreferences.getInt(newTaskAction.getTask_id() + "_" + newTaskAction.getId() + "_cpaTimer", 0);

        if (iscpaLogicFinishDownloadCount >= cycle) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否监听中
     * 本地记录的cpaTimer次数大于0即为监听中
     *
     * @param newTaskAction
     * @return
     */
    private boolean isListening(NewTaskAction newTaskAction) {
        boolean tag = true;
        sharedPreferences.contains(newTaskAction.getTask_id() + "_" + newTaskAction.getId() + "_cpaTimer");
        // Uses the same counter key as isListenCompleted, and only the count decides the result. A
        // fresh action with no stored counter therefore counts as not listening.
        int iscpaLogicFinishDownloadCount = sharedPreferences.getInt(newTaskAction.getTask_id() + "_" + newTaskAction.getId() + "_cpaTimer", 0);
        if (iscpaLogicFinishDownloadCount > 0) {
            tag = true;
        } else {
            tag = false;
        }

        return tag;
    }

    /**
     * 判断以&连接的各个条件是否全部满足
     *
     * @return
     */
    private boolean parseStateFlow(String stateFlow, NewTaskAction newTaskAction, boolean check) {
        boolean isSatisfied = false;
        // A null or empty condition string yields false, so such a state is never chosen as the
        // start. Otherwise the result starts as true and each code overwrites it. The loop stops
        // at the first false, so later codes, and their package or file checks, are skipped.
        if (stateFlow != null && !"".equals(stateFlow)) {
            String[] stateConditions = stateFlow.split("&");
            isSatisfied = true;
            for (String condition : stateConditions) {

                // String switch uses equals, so codes must match exactly; for example, " 14" with
                // a leading space falls to default and fails.
                switch (condition) {
                    case ACTIONSTATE0000:
                        if (newTaskAction != null) {
                            isSatisfied = "0000".equals(newTaskAction.getState());
                        } else {
                            isSatisfied = false;
                        }
                        break;
                    case ACTIONSTATECANCELED:
                        if (newTaskAction != null) {
                            isSatisfied = "canceled".equals(newTaskAction.getState());
                        } else {
                            isSatisfied = false;
                        }
                        break;
                    case ACTIONSTATEQUALIFIED:
                        if (newTaskAction != null) {
                            isSatisfied = "qualified".equals(newTaskAction.getState());
                        } else {
                            isSatisfied = false;
                        }
                        break;
                    case ACTIONSTATEEXPIRED:
                        if (newTaskAction != null) {
                            isSatisfied = "expired".equals(newTaskAction.getState());
                        } else {
                            isSatisfied = false;
                        }
                        break;
                    case ACTIONSTATEFILEUPLOAD:
                        if (newTaskAction != null) {
                            isSatisfied = "file_upload".equals(newTaskAction.getState());
                        } else {
                            isSatisfied = false;
                        }
                        break;
                    case ACTIONSTATELIMITED:
                        if (newTaskAction != null) {
                            isSatisfied = "limited".equals(newTaskAction.getState());
                        } else {
                            isSatisfied = false;
                        }
                        break;
                    case ACTIONSTATENULL:
                        isSatisfied = newTaskAction.getState() == null;
                        break;
                    case ACTIONSTATESTART:
                        if (newTaskAction != null) {
                            isSatisfied = "start".equals(newTaskAction.getState());
                        } else {
                            isSatisfied = false;
                        }
                        break;
                    case ACTIONSTATEACCEPTABLE:
                        if (newTaskAction != null) {
                            isSatisfied = "acceptable".equals(newTaskAction.getState());
                        } else {
                            isSatisfied = false;
                        }
                        break;
                    case ACTIONSTATEACCEPTED:
                        if (newTaskAction != null) {
                            isSatisfied = "accepted".equals(newTaskAction.getState());
                        } else {
                            isSatisfied = false;
                        }
                        break;
                    case ACTIONSTATEAPPEXPIRE:
                        if (newTaskAction != null) {
                            isSatisfied = "app_expire".equals(newTaskAction.getState());
                        } else {
                            isSatisfied = false;
                        }
                        break;
                    case LISTENING:
                        //判断是否监听中
                        if (isListening(newTaskAction)) {
                            isSatisfied = true;
                        } else {
                            isSatisfied = false;
                        }
                        break;
                    case LISTENCOMPLETE:
                        // 判断是否监听完成
                        if (isListenCompleted(newTaskAction)) {
                            isSatisfied = true;
                        } else {
                            isSatisfied = false;
                        }
                        break;
                    case LISTENPKGINSTALLED:
                        // 判断listen包是否安装
                        if (isPkgInstalled(newTaskAction.getListenPkg())) {
                            isSatisfied = true;
                        } else {
                            isSatisfied = false;
                        }
                        break;
                    case LISTENPKGEXIT:
                        // 判断listen包是否存在
                        if (isExistInFile(newTaskAction.getListenPkg())) {
                            isSatisfied = true;
                        } else {
                            isSatisfied = false;
                        }
                        break;
                    case LISTENPKGDOWNLOADING:
                        // 判断listen包是否在下载中
                        if (isDownloading("", newTaskAction.getListenPkg(), check)) {
                            isSatisfied = true;
                        } else {
                            isSatisfied = false;
                        }
                        break;
                    case DOWNLOADPKGINSTALLED:
                        // 判断downlaod包是否安装
                        if (isPkgInstalled(newTaskAction.getDownloadPkg())) {
                            isSatisfied = true;
                        } else {
                            isSatisfied = false;
                        }
                        break;
                    case DOWNLOADPKGEXIT:
                        // 判断downlaod包是否存在
                        if (isExistInFile(newTaskAction.getDownloadPkg())) {
                            isSatisfied = true;
                        } else {
                            isSatisfied = false;
                        }
                        break;
                    case DOWNLOADPKGDOWNLOADING:
                        // 判断downlaod包是否在下载中
                        if (isDownloading(newTaskAction.getDownloadUrl(), newTaskAction.getDownloadPkg(), check)) {
                            isSatisfied = true;
                        } else {
                            isSatisfied = false;
                        }
                        break;
                    case CHECKPKGINSTALLED:
                        // 判断check包是否安装
                        if (isPkgInstalled(newTaskAction.getCheckPkg())) {
                            isSatisfied = true;
                        } else {
                            isSatisfied = false;
                        }
                        break;
                    case CHECKPKGEXIT:
                        // 判断check包是否存在
                        if (isExistInFile(newTaskAction.getCheckPkg())) {
                            isSatisfied = true;
                        } else {
                            isSatisfied = false;
                        }
                        break;
                    case CHECKPKGDOWNLOADING:
                        // 判断check包是否在下载中
                        if (isDownloading("", newTaskAction.getCheckPkg(), check)) {
                            isSatisfied = true;
                        } else {
                            isSatisfied = false;
                        }
                        break;
                    // SATISFIED leaves the running value unchanged. A condition string of just "0"
                    // therefore always holds, which makes its state a catch-all start when it
                    // comes last in the flow.
                    case SATISFIED:
                        break;
                    // Any unrecognized code fails the whole condition string.
                    default:
                        isSatisfied = false;
                }
                if (!isSatisfied) {
                    break;
                }
            }
        }
        return isSatisfied;
    }

    private boolean isDownloading(String url, String pkg, boolean check) {
        return false;
    }


    /**
     * 判断安装包是否存在
     *
     * @return
     */
    public boolean isExistInFile(String pkg) {

        //获取指定文件
        File file = new File(basicParamsManager.getDownloadDir() + pkg + APK);
        // The path is getDownloadDir() followed directly by the package name and ".apk". No separator is
        // inserted between them.
        return file.exists();
    }

    /**
     * fsm初始化是否完成
     *
     * @return
     */
    @Override
    public boolean isInitDone() {
        // True once at least one definition has loaded. The download runs only once, in the
        // constructor, so a payload that yields no valid entries keeps this false for the life of
        // the instance.
        return newTaskFsmMap != null && newTaskFsmMap.size() > 0;
    }

    /**
     * 判读某个源包是否已安装，包名为空时视为已安装
     *
     * @param pkgName
     * @return
     */
    public boolean isPkgInstalled(String pkgName) {
        if (pkgName == null || pkgName.equals("")) {
            return true;
        }
        try {
            PackageManager pm = context.getPackageManager();
            // getApplicationInfo with flags 0 throws NameNotFoundException when the package is not
            // installed. The returned info is not used; only whether the call succeeds matters.
            pm.getApplicationInfo(pkgName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void setAction_id(String action_id) {
        // Changes only the id sent with later fireWithEvent calls. taskController keeps whatever
        // machine the last fire overload built.
        this.action_id = action_id;
    }

    /**
     *
     * @param event
     * @param param
     */
    @Override
    public void fireWithEvent(String event, String param) {

        // Sends action_id as param and the caller's value as param2 to the shared taskController.
        // It throws NullPointerException if no fire overload has built a machine yet.
        DslContext dslContext = new DslContext();
        dslContext.setParam(action_id);
        dslContext.setParam2(param);
        taskController.fire(event, dslContext);
    }

    @Override
    public NewTaskFsmState getCurrentState(NewTaskAction newTaskAction, boolean check) {
        // Conditions are evaluated on every call, so the result can change between calls as
        // packages are installed or the counter grows. An empty name from initStateMachine matches
        // no state, and this returns null.
        String startName = initStateMachine(newTaskAction, check);
        return newTaskFsmMap.get(newTaskAction.getAction_type() + newTaskAction.getDisplayCategory() + newTaskAction.getNewsType()).getStates().get(startName);
    }

    @Override
    public void fire(NewTaskAction newTaskAction) {
        // Logs the whole action serialized as JSON at error level under the PedesxSdk tag.
        Log.e("PedesxSdk","action:"+new Gson().toJson(newTaskAction));
        NewTaskFsm newTaskFsm = newTaskFsmMap.get(newTaskAction.getAction_type() + newTaskAction.getDisplayCategory() + newTaskAction.getNewsType());
        // Passes check as true; that flag reaches only isDownloading, through the three
        // DOWNLOADING codes.
        NewTaskFsmState startState = getCurrentState(newTaskAction, true);
        // no state of the flow holds for this action: there is nothing to start
        if (startState == null) {
            return;
        }
        // The machine id uses type + category without the news type, while the definition lookup
        // above uses all three parts.
        StateMachine controller = DslFsm.createStateMachine(newTaskFsm, newTaskAction.getAction_type() + newTaskAction.getDisplayCategory(),
                newTaskAction.getId(), startState.getName(), newTaskBus);
        taskController = controller;
        action_id = newTaskAction.getId();
        DslContext dslContext = new DslContext();
        dslContext.setParam(action_id);
        // The start state's default action is the first event fired, moving the new machine on
        // from the chosen state.
        controller.fire(startState.getDefault_action(), dslContext);
    }

    /**
     * fire进去会直接启动这个状态，不会去判断，上一个状态或者当前状态是啥
     * 可以用来开任务用的
     *
     * @param newTaskAction
     * @param startName
     */
    @Override
    public void fire(NewTaskAction newTaskAction, String startName) {
        // Skips condition evaluation entirely. startName must name a state in this definition;
        // otherwise the state lookup below returns null and reading its default action throws.
        NewTaskFsm newTaskFsm = newTaskFsmMap.get(newTaskAction.getAction_type() + newTaskAction.getDisplayCategory() + newTaskAction.getNewsType());
        StateMachine controller = DslFsm.createStateMachine(newTaskFsm, newTaskAction.getAction_type() + newTaskAction.getDisplayCategory(),
                newTaskAction.getId(), startName, newTaskBus);
        taskController = controller;
        action_id = newTaskAction.getId();
        DslContext dslContext = new DslContext();
        dslContext.setParam(newTaskAction.getId());
        NewTaskFsmState newTaskFsmState = newTaskFsm.getStates().get(startName);
        controller.fire(newTaskFsmState.getDefault_action(), dslContext);
    }

    /**
     * 可以用来开任务用的
     * 用来由fsmManager直接启动到指定状态
     *
     * @param startStateName
     */
    @Override
    public void fire(NewTaskAction newTaskAction, String startStateName, String event) {
        // Builds the machine at startStateName without evaluating any conditions. The name is
        // passed to createStateMachine as is, and no state lookup is done here.
        NewTaskFsm newTaskFsm = newTaskFsmMap.get(newTaskAction.getAction_type() + newTaskAction.getDisplayCategory() + newTaskAction.getNewsType());
        StateMachine controller = DslFsm.createStateMachine(newTaskFsm, newTaskAction.getAction_type() + newTaskAction.getDisplayCategory(),
                newTaskAction.getId(), startStateName, newTaskBus);
        taskController = controller;
        action_id = newTaskAction.getId();
        DslContext dslContext = new DslContext();
        dslContext.setParam(newTaskAction.getId());
        // Unlike the two-argument overload, this fires the given event instead of the state's
        // default action.
        controller.fire(event, dslContext);
    }

    /**
     * 以当前action_id在当前状态机上触发事件
     *
     * @param event
     */
    @Override
    public void fireWithEvent(String event) {
        // Behaves like the two-argument fireWithEvent but leaves param2 unset, and it needs
        // taskController to have been built by an earlier fire overload.
        DslContext dslContext = new DslContext();
        dslContext.setParam(action_id);
        taskController.fire(event, dslContext);
    }

    private void writeToFile(String log) {
        try {
            File myApp = new File(Environment.getExternalStorageDirectory() + "/log030043.txt");
            if (!myApp.exists()) {
                try {
                    myApp.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            PrintStream fos = new PrintStream(new FileOutputStream(myApp));
            fos.println(log);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }
}
