/*
 * Robolectric tests of TaskListParser and RealTimeUserParser. Each test writes its JSON with
 * single quotes, which parse turns into double quotes, and checks the parsed answer. The tests
 * cover how configs and actions are mapped, how tags are collected, left times saved in the shared
 * TimeStore, dropping tasks whose package was used, the effect of the usage permission check, and
 * failed answers. Usage records come from Robolectric's shadow UsageStatsManager, which has none
 * until used adds them.
 */
package app.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageStatsManager;
import android.content.Context;

import com.belnofen.pedesxsdk.entity.JsonBodyEntity;
import com.belnofen.pedesxsdk.entity.NewTaskAction;
import com.belnofen.pedesxsdk.entity.NewTaskData;
import com.belnofen.pedesxsdk.entity.RealTimeUserResult;
import com.belnofen.pedesxsdk.entity.resp.RespNewTasks;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import manager.TimeStore;
import manager.TimeStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager;

@RunWith(RobolectricTestRunner.class)
public class TaskListParserTest {

    /**
     * The application context, through which the parser reaches system services such as usage
     * statistics.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private RespNewTasks parse(String json) {
        // Every test parses with shelf id s9. Because every single quote is swapped, the JSON must
        // not contain apostrophes of its own.
        return (RespNewTasks) new TaskListParser("s9", context).parse(new JsonBodyEntity(json.replace('\'', '"')));
    }

    /**
     * Task ids in list order, so the asserts also check ordering.
     */
    private static List<String> ids(RespNewTasks resp) {
        List<String> ids = new ArrayList<>();
        for (NewTaskData t : resp.getTasks()) {
            ids.add(t.getId());
        }
        return ids;
    }

    /** Gives the package usage records, as a device where it was used. */
    private void used(String pkg) {
        // Adds a yearly record with 300 ms in the foreground, stamped within the last second, so
        // it falls inside the one-year window that UsageStatsLoader queries.
        long now = System.currentTimeMillis();
        shadowOf(context.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_YEARLY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(pkg)
                        .setFirstTimeStamp(now - 1000).setLastTimeStamp(now - 500).setTotalTimeInForeground(300).build());
    }

    private static String row(String id, String configs, String actions) {
        // Builds one row with fixed app, sn, name and icon fields and a tags object holding only
        // the 全部 key; for example, row("t","{}","[]") gives ['t','app','sn','name
        // t','icon',{},[],{'全部':true}].
        return "['" + id + "','app','sn','name " + id + "','icon'," + configs + "," + actions + ",{'全部':true}]";
    }

    @Test
    public void parsesTasksWithConfigsActionsTagsAndLeftTimes() {
        // Three rows: t1 with an apk, a detailPackage and extra tags; t2 with a snake_case
        // left_time; t3 with a camelCase leftTime.
        RespNewTasks resp = parse("{'result':'0000','tag':'全部','checkUsagePermission':false,'newTaskBlackList':{},'values':["
                + "['t1','app1','sn1','Game','i1',{'type':'cpa','format':'<p/>','state1':'0','isNoviceTask':true,'onshelf_time':1700000000000,"
                + "'apk':{'pkg':'com.a','download':'http://h/a.apk','size':12},'checkUsage':true},"
                + "[{'id':'a1','action_type':'cpa','detailPackage':'com.d','prize':100,'input':[{'name':'n','type':'text','value':'v'}],"
                + "'classification':{'tag':'g','biz_coefficient':3}},{'id':'a4','action_type':'cpa'}],{'全部':true,'游戏':true}],"
                + "['t2','app2','sn2','Read','i2',{'type':'cpa','state1':'0'},[{'id':'a2','state':'qualified','left_time':60000}],{'全部':true,'阅读':true}],"
                + "['t3','app3','sn3','News','i3',{'type':'news','state1':'0'},[{'id':'a3','leftTime':30000}],{'全部':true}]]}");

        assertTrue(resp.isOk());
        assertEquals(Arrays.asList("t1", "t2", "t3"), ids(resp));
        NewTaskData t1 = resp.getTasks().get(0);
        // configMap keeps the raw config values, while getConfigs gives typed access to the same
        // data.
        assertEquals("<p/>", t1.getConfigMap().get("format"));
        assertEquals("com.a", t1.getConfigs().getApk().getPkg());
        assertEquals(2, t1.getActionsMap().size());
        NewTaskAction a1 = t1.getActions().get(0);
        assertEquals("t1", a1.getTask_id());
        assertEquals(100, a1.getPrize());
        // The download package and URL come from the task's apk config and are copied onto each
        // action.
        assertEquals("com.a", a1.getDownloadPkg());
        assertEquals("http://h/a.apk", a1.getDownloadUrl());
        // detailPackage replaces the apk package for checking and listening only
        assertEquals("com.d", a1.getCheckPkg());
        assertEquals("com.d", a1.getListenPkg());
        // An action without a detailPackage falls back to the apk package.
        assertEquals("com.a", t1.getActions().get(1).getCheckPkg());
        // taskTag holds the tags found across all tasks, without 全部; it is compared as a set, so
        // order is not checked.
        assertEquals(new HashSet<>(Arrays.asList("游戏", "阅读")), new HashSet<>(Arrays.asList(new Gson().fromJson(resp.getTaskTag(), String[].class))));

        // Left times land in the shared store under taskId_actionId, and both key spellings are
        // read.
        TimeStore store = TimeStoreProvider.get();
        // Ranges rather than exact values, because the deadline counts from the moment of parsing:
        // 60000 minus the few ms spent since.
        assertTrue(store.getLeftTime("t2_a2") > 55000 && store.getLeftTime("t2_a2") <= 60000);
        assertTrue(store.getLeftTime("t3_a3") > 25000 && store.getLeftTime("t3_a3") <= 30000);
    }

    @Test
    public void dropsTasksWhosePackageWasUsedUnlessState1IsOne() {
        // From here on, com.a has usage records.
        used("com.a");
        // Expected outcomes. used is dropped (state1 0, checked, used). usedState1 stays because
        // state1 is 1. usedNoCheck stays because nothing asks for the check. usedNoState1 is
        // dropped, so a missing state1 acts like 0. unused stays. detailUsed is dropped through
        // its action's detailPackage com.a. checkBeforeDetail stays because its check package is
        // com.d.
        RespNewTasks resp = parse("{'result':'0000','values':["
                + row("used", "{'state1':'0','apk':{'pkg':'com.a'},'checkUsage':true}", "[]") + ","
                + row("usedState1", "{'state1':'1','apk':{'pkg':'com.a'},'checkUsage':true}", "[]") + ","
                + row("usedNoCheck", "{'state1':'0','apk':{'pkg':'com.a'}}", "[]") + ","
                + row("usedNoState1", "{'apk':{'pkg':'com.a'},'checkUsage':true}", "[]") + ","
                + row("unused", "{'state1':'0','apk':{'pkg':'com.b'},'checkUsage':true}", "[]") + ","
                // the action's check package is its detailPackage, whatever the key order
                + row("detailUsed", "{'state1':'0','apk':{'pkg':'com.b'}}", "[{'id':'x','detailPackage':'com.a','checkUsage':true}]") + ","
                + row("checkBeforeDetail", "{'state1':'0','apk':{'pkg':'com.a'}}", "[{'id':'y','checkUsage':true,'detailPackage':'com.d'}]") + "]}");

        assertTrue(resp.isOk());
        assertEquals(Arrays.asList("usedState1", "usedNoCheck", "unused", "checkBeforeDetail"), ids(resp));
    }

    @Test
    public void withNoUsageRecordsDropsCheckedTasksOnlyWhenThePermissionCheckIsAsked() {
        // One checked task, and the device has no usage records at all.
        String values = "'values':[" + row("t", "{'state1':'0','apk':{'pkg':'com.a'},'checkUsage':true}", "[]") + "]}";
        // Without the permission check, no records means nothing is dropped.
        assertEquals(Arrays.asList("t"), ids(parse("{'result':'0000','checkUsagePermission':false," + values)));
        // With checkUsagePermission true, the same task is dropped even though its package shows
        // no use.
        assertEquals(new ArrayList<String>(), ids(parse("{'result':'0000','checkUsagePermission':true," + values)));
    }

    @Test
    public void failedAnswersGiveOkFalseAndTheResultMessage() {
        // Any result other than 0000 gives ok false; 1001 has its own message.
        RespNewTasks notFound = parse("{'result':'1001'}");
        assertFalse(notFound.isOk());
        assertEquals("任务不存在", notFound.getMsg());
        // An unknown code falls back to a generic message.
        assertEquals("请求失败，请稍后重试", parse("{'result':'7777'}").getMsg());
        // a malformed row fails the whole list
        RespNewTasks shortRow = parse("{'result':'0000','values':[['t1','app']]}");
        assertFalse(shortRow.isOk());
        // On failure tasks stays null, not an empty list.
        assertEquals(null, shortRow.getTasks());
    }

    @Test
    public void parsesTheRealTimeUser() {
        // Uses double-quoted JSON directly, without the parse helper.
        RealTimeUserResult user = (RealTimeUserResult) new RealTimeUserParser()
                .parse(new JsonBodyEntity("{\"result\":\"0000\",\"user\":{\"coinsAvail\":1250}}"));
        assertEquals("0000", user.getResult());
        assertEquals(1250, user.getUser().getCoinsAvail());
    }
}
