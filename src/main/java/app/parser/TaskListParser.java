/*
 * Turns a task-list response into a RespNewTasks. Gson reads the result JSON into rows of
 * positional values, and each row becomes a NewTaskData with parsed configs and a list of
 * NewTaskAction objects. The device's usage statistics are loaded once per call through the
 * Context and decide whether a task is dropped. A time store receives remaining-time values for
 * some actions. Tags from every task are collected and replace the response tag as a JSON array.
 * Any exception inside the main block turns the response into a failure with no task list, so one
 * malformed row loses the whole list.
 */
package app.parser;

import android.content.Context;

import manager.TimeStore;
import manager.TimeStoreProvider;

import com.belnofen.pedesxsdk.contacts.ResultDict;
import com.belnofen.pedesxsdk.entity.Classification;
import com.belnofen.pedesxsdk.entity.JsonBodyEntity;
import com.belnofen.pedesxsdk.entity.NewTaskAction;
import com.belnofen.pedesxsdk.entity.NewTaskApk;
import com.belnofen.pedesxsdk.entity.NewTaskConfigs;
import com.belnofen.pedesxsdk.entity.NewTaskData;
import com.belnofen.pedesxsdk.entity.NewTaskInput;
import com.belnofen.pedesxsdk.entity.NewTaskListResult;
import com.belnofen.pedesxsdk.entity.UsageStatsBean;
import com.belnofen.pedesxsdk.entity.resp.BaseResp;
import com.belnofen.pedesxsdk.entity.resp.RespNewTasks;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import usage.UsageStatsLoader;

/**
 * Each call to parseTasks keeps its working state in locals, so only shelfId and context carry
 * over between calls.
 */
public class TaskListParser extends ResultParser {

    public static final String TAG = "TaskListParser";

    /**
     * Copied onto every parsed task as its shelf id; it is public and mutable, so a change takes
     * effect on the next parse.
     */
    public String shelfId;

    /**
     * Used only to load usage statistics at the start of each parse.
     */
    public Context context;

    public TaskListParser(String shelfId, Context context) {
        this.shelfId = shelfId;
        this.context = context;
    }

    /**
     * Decodes the body, then walks each row of values. Row positions are fixed: 0 id, 1 app id, 2
     * snapshot id, 3 name, 4 icon, 5 config map, 6 list of action maps, 7 tag map. A shorter row,
     * or a value of another type, throws and fails the whole response.
     */
    public RespNewTasks parseTasks(JsonBodyEntity jsonBodyEntity) {

        // Runs outside the try, so a Gson syntax error here reaches the caller instead of
        // producing a failed RespNewTasks.
        NewTaskListResult listResult = gson.fromJson(jsonBodyEntity.getResult(), NewTaskListResult.class);

        // Loaded once, before the success check, and shared by every task and action below; the
        // lookups by apk package and check package show that it is keyed by package name.
        Map<String, UsageStatsBean> usageStatsMap = UsageStatsLoader.load(context);

        RespNewTasks rs = new RespNewTasks();
        try {

            if (ResultDict.SUCCESS.getCode().equals(listResult.getResult())) {
                // 成功

                TimeStore store = TimeStoreProvider.get();
                // ok is set before any row is read; the catch block resets it to false if a row
                // fails part way.
                rs.setOk(true);
                // Provisional: after the loop it is replaced by the JSON of the tags collected
                // from the tasks.
                rs.setTaskTag(listResult.getTag());
                ArrayList<NewTaskData> tasks = new ArrayList<>();
                // The pattern "0" prints a number with no fraction digits and no grouping. A Gson
                // Double such as 1.7E12 therefore becomes "1700000000000", which Long.parseLong
                // accepts where Double.toString output would not. Fractions are rounded half-even:
                // 2.5 gives "2" and 3.5 gives "4".
                DecimalFormat df = new DecimalFormat("0");
                // Collects tags from all tasks. The HashSet removes duplicates but gives no stable
                // order to the JSON array written at the end.
                Set<String> taskTags = new HashSet<>();
                // A null or empty values list still yields a successful response, with an empty
                // task list.
                if (listResult.getValues() != null && listResult.getValues().size() > 0) {
                    Iterator<List<Object>> itListResult = listResult.getValues().iterator();
                    while (itListResult.hasNext()) {
                        List<Object> v = itListResult.next();
                        Set<String> tagSet = new HashSet<>();
                        NewTaskData t = new NewTaskData();
                        // Positional values are cast straight to String, so a number or map at
                        // these positions throws ClassCastException and fails the response.
                        t.setId((String) v.get(0));
                        t.setApp_id((String) v.get(1));
                        t.setSnapshot_id((String) v.get(2));
                        t.setName((String) v.get(3));
                        t.setIcon((String) v.get(4));
                        // The tag map is required: if it is missing, entrySet throws and the
                        // response fails. Every key except 全部 goes into the shared tag set
                        // whatever its Boolean value, including keys of tasks that are later
                        // dropped.
                        Map<String, Boolean> taskTagList = (Map<String, Boolean>) v.get(7);
                        t.setTag(taskTagList);
                        for (Map.Entry<String, Boolean> taskTagEntry : taskTagList.entrySet()) {
                            if (!taskTagEntry.getKey().equals("全部")) {
                                taskTags.add(taskTagEntry.getKey());
                                tagSet.add(taskTagEntry.getKey());
                            }
                        }
                        // Every task receives the same blacklist object from the list result.
                        t.setBlackList(listResult.getNewTaskBlackList());
                        Map<String, Object> configMap = (Map<String, Object>) v.get(5);
                        t.setConfigMap(configMap);
                        t.setShelf_id(shelfId);
                        // Filled from the config map below. Keys the switch does not know are
                        // ignored, and a value of the wrong type throws ClassCastException, which
                        // fails the whole response.
                        NewTaskConfigs configs = new NewTaskConfigs();
                        Iterator<Map.Entry<String, Object>> it = configMap.entrySet().iterator();

                        // A per-task flag, set either by the apk check or by any action's check.
                        // Once true it stays true for that task, and the task is then kept only if
                        // its state1 is "1".
                        boolean checkUsage = false;
                        while (it.hasNext()) {
                            Map.Entry<String, Object> item = it.next();
                            switch (item.getKey()) {
                                case "type":
                                    configs.setType((String) item.getValue());
                                    break;
                                case "format":
                                    configs.setFormat((String) item.getValue());
                                    break;
                                // state1, state2, t1, t2 and price are stored both in configs and
                                // on the task itself. state1 on the task later decides whether a
                                // flagged task survives.
                                case "state1":
                                    configs.setState1((String) item.getValue());
                                    t.setState1((String) item.getValue());
                                    break;
                                case "state2":
                                    configs.setState2((String) item.getValue());
                                    t.setState2((String) item.getValue());
                                    break;
                                case "t1":
                                    configs.setT1((String) item.getValue());
                                    t.setT1((String) item.getValue());
                                    break;
                                case "t2":
                                    configs.setT2((String) item.getValue());
                                    t.setT2((String) item.getValue());
                                    break;
                                case "keyPoint":
                                    t.setKeyPoint((String) item.getValue());
                                    break;
                                case "t3":
                                    configs.setT3((List<String>) item.getValue());
                                    break;
                                case "tabs":
                                    configs.setTabs((List<String>) item.getValue());
                                    break;
                                case "recommended_reason":
                                    configs.setRecommended_reason((String) item.getValue());
                                    break;
                                case "task_tag_list":
                                    configs.setTask_tag_list((List<String>) item.getValue());
                                    break;
                                case "task_category_list":
                                    configs.setTask_category_list((List<String>) item.getValue());
                                    break;
                                case "t4":
                                    configs.setT4((String) item.getValue());
                                    break;
                                case "onshelf_time":
                                    configs.setOnshelf_time(Long.parseLong(df.format(item.getValue())));
                                    break;
                                case "price":
                                    configs.setPrice((String) item.getValue());
                                    t.setPrice((String) item.getValue());
                                    break;
                                case "checkApk":
                                    configs.setCheckApk((Boolean) item.getValue());
                                    break;
                                case "pass_rate":
                                    // Read through Number so the fraction is kept, unlike the
                                    // integer fields, which go through df.
                                    configs.setPass_rate(((Number) item.getValue()).floatValue());
                                    break;
                                case "isRecommendTask":
                                    configs.setRecommendTask((Boolean) item.getValue());
                                    break;
                                case "isNoviceTask":
                                    configs.setNoviceTask((Boolean) item.getValue());
                                    break;
                                case "isMarkupTask":
                                    configs.setMarkupTask((Boolean) item.getValue());
                                    break;
                                case "originalPrize":
                                    configs.setOriginalPrize((String) item.getValue());
                                    break;
                                case "novicePrize":
                                    configs.setNovicePrize((String) item.getValue());
                                    break;
                                case "activity":
                                    configs.setActivity(((Boolean) item.getValue()));
                                    break;
                                case "checkSrc":
                                    configs.setCheckSrc(((Boolean) item.getValue()));
                                    break;
                                // The nested apk map is parsed into its own object, and keys it
                                // does not know are ignored. size goes through df and parseInt, so
                                // a size above Integer.MAX_VALUE throws NumberFormatException and
                                // fails the whole response.
                                case "apk":
                                    NewTaskApk _apk = new NewTaskApk();
                                    Iterator<Map.Entry<String, Object>> iterator = ((Map<String, Object>) item.getValue()).entrySet().iterator();
                                    while (iterator.hasNext()) {
                                        Map.Entry<String, Object> entry = iterator.next();
                                        switch (entry.getKey()) {
                                            case "download":
                                                _apk.setDownload((String) entry.getValue());
                                                break;
                                            case "md5":
                                                _apk.setMd5((String) entry.getValue());
                                                break;
                                            case "pkg":
                                                _apk.setPkg((String) entry.getValue());
                                                break;
                                            case "version":
                                                _apk.setVersion((String) entry.getValue());
                                                break;
                                            case "size":
                                                _apk.setSize(Integer.parseInt(df.format(entry.getValue())));
                                                break;
                                        }
                                    }
                                    configs.setApk(_apk);
                                    break;
                                case "online":
                                    // online, left_day and totalGain are rounded to whole numbers
                                    // by df. A value outside int range throws
                                    // NumberFormatException.
                                    configs.setOnline(Integer.parseInt(df.format(item.getValue())));
                                    break;
                                case "markupPrize":
                                    configs.setMarkupPrize((String) item.getValue());
                                    break;
                                case "left_day":
                                    configs.setLeft_day(Integer.parseInt(df.format(item.getValue())));
                                    break;
                                case "totalGain":
                                    configs.setTotalGain(Integer.parseInt(df.format(item.getValue())));
                                    break;
                                case "checkUsage":
                                    configs.setCheckUsage((Boolean) item.getValue());
                                    break;
                                default:
                                    break;
                            }
                        }
                        // Flag the task when the package already has usage records, or when there are
                        // no records at all and the usage permission check is required
                        if (configs.getApk() != null && configs.getApk().getPkg() != null) {
                            if (configs.isCheckUsage()) {
                                if (usageStatsMap.get(configs.getApk().getPkg()) == null) {
                                    if (usageStatsMap.size() == 0) {
                                        if (listResult.isCheckUsagePermission()) {
                                            checkUsage = true;
                                        }
                                    }
                                } else {
                                    checkUsage = true;
                                }
                            }
                        }

                        t.setConfigs(configs);

                        // action
                        List<Map<String, Object>> listMapSubActions = (List<Map<String, Object>>) v.get(6);
                        // The raw action maps are kept on the task alongside the parsed list built
                        // from them. The list must be present, or size throws and the response
                        // fails.
                        t.setActionsMap(listMapSubActions);
                        List<NewTaskAction> subActions = new ArrayList<>();
                        for (int l = 0; l < listMapSubActions.size(); l++) {
                            Map<String, Object> subActionMap = listMapSubActions.get(l);
                            NewTaskAction action = new NewTaskAction();
                            // Only the first action of a novice task is marked as the novice
                            // action, while the recommend flag is set on every action.
                            if (l == 0 && configs.isNoviceTask()) {
                                action.setNoviceAction(true);
                            }
                            if (configs.isRecommendTask()) {
                                action.setRecommandTask(true);
                            }

                            // The apk package seeds the download, check and listen packages. A
                            // detailPackage entry read later in the loop overrides the check and
                            // listen packages but leaves the download package unchanged.
                            if (configs.getApk() != null) {
                                action.setDownloadPkg(configs.getApk().getPkg());
                                action.setCheckPkg(configs.getApk().getPkg());
                                action.setListenPkg(configs.getApk().getPkg());
                                action.setDownloadUrl(configs.getApk().getDownload());
                            }
                            // Task id and name come from row positions 0 and 3. The task id forms
                            // the first half of the action's time-store key.
                            action.setTask_id((String) v.get(0));
                            action.setTask_name((String) v.get(3));
                            Iterator<Map.Entry<String, Object>> subIt = subActionMap.entrySet().iterator();
                            while (subIt.hasNext()) {

                                Map.Entry<String, Object> subMapItem = subIt.next();
                                switch (subMapItem.getKey()) {
                                    case "snapshot_id":
                                        action.setSnapshot_id((String) subMapItem.getValue());
                                        break;
                                    case "name":
                                        action.setName((String) subMapItem.getValue());
                                        break;
                                    case "icon":
                                        action.setIcon((String) subMapItem.getValue());
                                        break;
                                    case "details":
                                        action.setDetails((String) subMapItem.getValue());
                                        break;
                                    case "price":
                                        action.setPrice((String) subMapItem.getValue());
                                        break;
                                    case "action_type":
                                        action.setAction_type((String) subMapItem.getValue());
                                        break;
                                    // Each element of input must be a map of strings, since a
                                    // non-string value throws when passed to a setter. Keys other
                                    // than name, type and value are dropped.
                                    case "input":
                                        ArrayList<NewTaskInput> inputs = new ArrayList<>();
                                        for (Map<String, String> map : (List<Map<String, String>>) subMapItem.getValue()) {
                                            NewTaskInput input = new NewTaskInput();
                                            Iterator<Map.Entry<String, String>> subSubIt = map.entrySet().iterator();
                                            while (subSubIt.hasNext()) {
                                                Map.Entry<String, String> subSubMapItem = subSubIt.next();
                                                switch (subSubMapItem.getKey()) {
                                                    case "name":
                                                        input.setName(subSubMapItem.getValue());
                                                        break;
                                                    case "type":
                                                        input.setType(subSubMapItem.getValue());
                                                        break;
                                                    case "value":
                                                        input.setValue(subSubMapItem.getValue());
                                                        break;

                                                }
                                            }

                                            inputs.add(input);

                                        }
                                        action.setInput(inputs);
                                        break;
                                    case "state":
                                        action.setState((String) subMapItem.getValue());
                                        break;
                                    case "state1":
                                        action.setState1((String) subMapItem.getValue());
                                        break;
                                    case "monitorTime":
                                        action.setMonitorTime(Integer.parseInt(df.format(subMapItem.getValue())));
                                        break;
                                    case "monitorRate":
                                        action.setMonitorRate(Integer.parseInt(df.format(subMapItem.getValue())));
                                        break;
                                    case "prize":
                                        action.setPrize(Integer.parseInt(df.format(subMapItem.getValue())));
                                        break;
                                    case "detailPackage":
                                        action.setDetailPackage((String) subMapItem.getValue());
                                        action.setCheckPkg((String) subMapItem.getValue());
                                        action.setListenPkg((String) subMapItem.getValue());
                                        break;
                                    case "id":
                                        action.setId((String) subMapItem.getValue());
                                        break;
                                    case "msg":
                                        action.setMsg((String) subMapItem.getValue());
                                        break;
                                    case "descr":
                                        action.setDescr((String) subMapItem.getValue());
                                        break;
                                    case "uploadDate":
                                        action.setUploadDate(Long.parseLong(df.format(subMapItem.getValue())));
                                        break;
                                    case "repeated":
                                        action.setRepeated(Integer.parseInt(df.format(subMapItem.getValue())));
                                        break;
                                    case "hpAuditTime":
                                        action.setAuditTime((String) subMapItem.getValue());
                                        break;
                                    case "checkUsage":
                                        action.setCheckUsage((Boolean) subMapItem.getValue());
                                        break;
                                    // These are two distinct keys: left_time fills leftTime, which
                                    // is stored for qualified actions, and leftTime fills
                                    // newsLeftTime. Both are rounded to whole numbers by df before
                                    // parseLong.
                                    case "left_time":
                                        action.setLeftTime(Long.parseLong(df.format(subMapItem.getValue())));
                                        break;
                                    case "leftTime":
                                        action.setNewsLeftTime(Long.parseLong(df.format(subMapItem.getValue())));
                                        break;
                                    // The classification map is parsed like the apk map, with its
                                    // coefficients rounded to int through df.
                                    case "classification":
                                        Classification classification = new Classification();
                                        Iterator<Map.Entry<String, Object>> classSubIt = ((Map<String, Object>) subMapItem.getValue()).entrySet().iterator();
                                        while (classSubIt.hasNext()) {
                                            Map.Entry<String, Object> classSubItem = classSubIt.next();
                                            switch (classSubItem.getKey()) {
                                                case "biz_coefficient":
                                                    classification.setBiz_coefficient(Integer.parseInt(df.format(classSubItem.getValue())));
                                                    break;
                                                case "tag":
                                                    classification.setTag((String) classSubItem.getValue());
                                                    break;
                                                case "category":
                                                    classification.setCategory((String) classSubItem.getValue());
                                                    break;
                                                case "dif_coefficient":
                                                    classification.setDif_coefficient(Integer.parseInt(df.format(classSubItem.getValue())));
                                                    break;
                                            }
                                        }
                                        action.setClassification(classification);
                                        break;
                                    case "qualify_limited":
                                        action.setQualify_limited(Integer.parseInt(df.format(subMapItem.getValue())));
                                        break;
                                    case "transitTips":
                                        action.setTransitTips((String) subMapItem.getValue());
                                        break;
                                    case "tips":
                                        action.setTips((String) subMapItem.getValue());
                                        break;
                                    case "readTime":
                                        action.setReadTime(Integer.parseInt(df.format(subMapItem.getValue())));
                                        break;
                                    case "newsDetails":
                                        action.setNewsDetails((String) subMapItem.getValue());
                                        break;
                                    case "watchTime":
                                        action.setWatchTime(Integer.parseInt(df.format(subMapItem.getValue())));
                                        break;
                                    case "sdkConfig":
                                        action.setSdkConfig((String) subMapItem.getValue());
                                        break;
                                    case "newsRepeated":
                                        action.setNewsRepeated(Integer.parseInt(df.format((subMapItem.getValue()))));
                                        break;
                                    case "availNewsRepeated":
                                        action.setAvailNewsRepeated(Integer.parseInt(df.format((subMapItem.getValue()))));
                                        break;
                                    case "availRepeated":
                                        action.setAvailRepeated(Integer.parseInt(df.format((subMapItem.getValue()))));
                                        break;
                                    case "keyword":
                                        action.setKeyword((String) subMapItem.getValue());
                                        break;
                                    case "displayCategory":
                                        action.setDisplayCategory((String) subMapItem.getValue());
                                        break;
                                    case "isKeywordTask":
                                        action.setKeywordTask((Boolean) subMapItem.getValue());
                                        break;
                                    case "samplePicUrls":
                                        action.setSamplePicUrls(((List<String>) subMapItem.getValue()));
                                        break;
                                    case "pictureNum":
                                        action.setPictureNum(Integer.parseInt(df.format(subMapItem.getValue())));
                                        break;
                                    case "appRank":
                                        action.setAppRank((String) subMapItem.getValue());
                                        break;
                                    case "isMarkupTask":
                                        // Sets the action's own markup flag, which is separate
                                        // from the same key in the task config.
                                        action.setMarkupAction((Boolean) subMapItem.getValue());
                                        break;
                                    case "newsType":
                                        action.setNewsType((String) subMapItem.getValue());
                                        break;
                                    case "submitInterval":
                                        action.setSubmitInterval(Integer.parseInt(df.format(subMapItem.getValue())));
                                        break;
                                    case "market":
                                        action.setMarket((String) subMapItem.getValue());
                                        break;

                                    default:
                                        break;
                                }

                            }
                            // Evaluated once after the loop, on the action's final check package
                            // (detailPackage when given, else the apk package).
                            if (action.getCheckPkg() != null && !"".equals(action.getCheckPkg()) && action.isCheckUsage()) {

                                if (usageStatsMap.get(action.getCheckPkg()) == null) {
                                    if (usageStatsMap.size() == 0) {
                                        if (listResult.isCheckUsagePermission()) {
                                            checkUsage = true;
                                        }
                                    }
                                } else {
                                    checkUsage = true;
                                }
                            }
                            if (action.getState() != null && action.getState().equals("qualified")) {
                                // Remaining time is stored under task_id + "_" + action id; for
                                // example, task "t9" and action "a2" give "t9_a2". A qualified
                                // action stores leftTime, and a positive newsLeftTime is written
                                // next under the same key, so when both apply the news value wins.
                                store.put(action.getTask_id() + "_" + action.getId(), action.getLeftTime());
                            }
                            if (action.getNewsLeftTime() != null && action.getNewsLeftTime() > 0) {
                                store.put(action.getTask_id() + "_" + action.getId(), action.getNewsLeftTime());

                            }

                            // Every action is added whatever its state; filtering happens only at
                            // task level.
                            subActions.add(action);
                        }
                        t.setActions(subActions);

                        // A flagged task is dropped unless its state1 is "1", and an unflagged
                        // task is always kept. For example, if the apk package has usage records
                        // and checkUsage is true, the task is flagged, so with state1 "0" it is
                        // left out.
                        if (!checkUsage || "1".equals(t.getState1())) {

                            tasks.add(t);
                        }

                    }
                }
                // Tasks are set only here, after every row has parsed, so a failure in any row
                // leaves the response without a task list.
                rs.setTasks(tasks);
                // Overwrites the tag from the list result with a JSON array of the collected tags.
                rs.setTaskTag(gson.toJson(taskTags));

            } else {
                // A non-success code gives the message that ResultDict holds for that code, and no
                // task list.
                rs.setOk(false);
                rs.setMsg(ResultDict.getByCode(listResult.getResult()).getValue());
            }

        } catch (Exception e) {
            e.printStackTrace();
            rs.setOk(false);
        }

        return rs;
    }

    @Override
    public BaseResp parse(Object obj) {
        // The cast is outside the try in parseTasks, so an argument that is not a JsonBodyEntity
        // throws ClassCastException to the caller.
        return parseTasks((JsonBodyEntity) obj);
    }

}
