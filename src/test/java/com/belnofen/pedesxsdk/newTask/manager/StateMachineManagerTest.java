/*
 * Checks the state machine manager against FSM definitions loaded from a local task server. setUp
 * points the FSM URL at that server, subscribes to the RxBus for NewTaskEvent payloads that are
 * DslContext, clears the static manager field, builds the manager and waits until it reports that
 * its init is done. Each test then drives fire, fireWithEvent or getCurrentState. The tests check
 * either the returned state or the contexts gathered in posted, in the order the bus delivered
 * them.
 */
package com.belnofen.pedesxsdk.newTask.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.belnofen.pedesxsdk.entity.NewTaskAction;
import com.belnofen.pedesxsdk.entity.NewTaskFsm;
import com.belnofen.pedesxsdk.newTask.fsm.DslContext;
import com.belnofen.pedesxsdk.newTask.rx.RxBus;
import com.belnofen.pedesxsdk.newTask.rx.event.NewTaskEvent;
import com.belnofen.pedesxsdk.newTask.sp.SharedPreferences;
import com.google.gson.Gson;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.disposables.Disposable;
import manager.BasicParamsProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import taskserver.TaskServer;
import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class StateMachineManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A copy-on-write list, so the bus subscriber can add to it from any thread while the test
     * reads it.
     */
    private final List<DslContext> posted = new CopyOnWriteArrayList<>();
    private TaskServer server;
    private Disposable subscription;
    private StateMachineManager manager;

    @Before
    public void setUp() throws Exception {
        // Port 0 with the URL read back from getUrl keeps the test off a fixed port; the server
        // answers from the files under stubs/server/data.
        server = new TaskServer(0, new File("stubs/server/data"));
        // Set before the manager is built, because the manager loads its FSM file during init.
        BasicParamsProvider.get().setFsmUrl(server.getUrl() + "/fsm");
        subscription = RxBus.getInstance().toObservable(NewTaskEvent.class).subscribe(e -> {
            if (e.getData() instanceof DslContext) {
                posted.add((DslContext) e.getData());
            }
        });
        // Cleared so the following instance call does not start from a manager left over from an
        // earlier test and its server.
        StateMachineManager.stateMachineManager = null;
        manager = (StateMachineManager) StateMachineManager.getStateMachineManagerInstance(context, RxBus.getInstance());
        // Idles the main looper for up to ten seconds until the load finishes; fails the test if
        // it never does.
        Host.await(manager::isInitDone);
    }

    @After
    public void tearDown() {
        // Disposed so that later tests' events are not added to this test's list.
        subscription.dispose();
        server.stop();
    }

    /**
     * The action's fields cpa, app and 1 line up with the key cpaapp1 that the third test replaces
     * to change getCurrentState. A null state becomes the JSON literal null rather than the quoted
     * word. monitorTime 10 and monitorRate 50 feed the count threshold used in that test.
     */
    private static NewTaskAction action(String id, String state) {
        return new Gson().fromJson("{\"id\":\"" + id + "\",\"task_id\":\"t1\",\"action_type\":\"cpa\",\"displayCategory\":\"app\",\"newsType\":\"1\","
                + "\"state\":" + (state == null ? null : "\"" + state + "\"") + ",\"listenPkg\":\"com.listen\",\"monitorTime\":10,\"monitorRate\":50}", NewTaskAction.class);
    }

    @Test
    public void loadsTheServedFileAndFiresTransitionsOntoTheBus() {
        assertTrue(manager.newTaskFsmMap.containsKey("cpaapp1"));
        assertTrue(manager.newTaskFsmMap.containsKey("advideo1"));

        // A null action state starts at start. The posted context carries the action id as its
        // param and checkInBlacklist as its first step, and has no next event of its own, so the
        // flow waits for an outside event.
        manager.fire(action("a1", null));
        assertEquals(1, posted.size());
        assertEquals("a1", posted.get(0).getParam());
        assertEquals("checkInBlacklist", posted.get(0).getSteps().get(0).getStype());
        assertFalse(posted.get(0).hasNextEvent());

        // The manager keeps the current action between calls: the param is still a1 from the
        // earlier fire, and the new argument arrives as param2.
        manager.fireWithEvent("checkinblacklistsuccess", "extra");
        assertEquals("a1", posted.get(1).getParam());
        assertEquals("extra", posted.get(1).getParam2());
        assertEquals("checkInWifi", posted.get(1).getSteps().get(0).getStype());

        // no transition from the current state: nothing is posted
        manager.fireWithEvent("commitsuccess");
        assertEquals(2, posted.size());
    }

    @Test
    public void startsInTheStateOfTheActionsConditions() {
        assertEquals("qualified", manager.getCurrentState(action("a1", "qualified"), true).getName());
        assertEquals("accepted", manager.getCurrentState(action("a1", "accepted"), true).getName());
        assertEquals("start", manager.getCurrentState(action("a1", null), true).getName());

        // From qualified, the first step launches the listened package, and the context names its
        // own follow-up event, opened.
        manager.fire(action("a3", "qualified"));
        DslContext opened = posted.get(0);
        assertEquals("StartActionByPkName", opened.getSteps().get(0).getStype());
        assertEquals("listenPkg", opened.getSteps().get(0).getParams());
        assertEquals("opened", opened.nextEvent());

        // the three-argument fire starts where it is told and fires the given event
        manager.fire(action("a1", null), "overlay", "checkoverlaysuccess");
        assertEquals("downloadPkg", posted.get(1).getSteps().get(0).getParams());
        assertTrue(posted.get(1).hasNextEvent());
    }

    @Test
    public void conditionsJoinedByAndAndTheListenCountDecide() {
        // stateflow2 orders the states, and each isSatisfied joins condition codes with &. The
        // asserts below show that the first state in flow order whose codes all hold is returned,
        // with rest as the fallback.
        manager.newTaskFsmMap.put("cpaapp1", new Gson().fromJson("{'stateflow2':'complete-listening-installed-rest','states':{"
                + "'complete':{'name':'complete','isSatisfied':'2&1'},'listening':{'name':'listening','isSatisfied':'2'},"
                + "'installed':{'name':'installed','isSatisfied':'13&3'},'rest':{'name':'rest','isSatisfied':'0'}},'transitions':[]}", NewTaskFsm.class));
        // The same preferences file the manager reads the listen count from, under the SDK's NAME.
        android.content.SharedPreferences prefs = context.getSharedPreferences(SharedPreferences.NAME, Context.MODE_PRIVATE);
        NewTaskAction action = action("a1", null);

        assertEquals("rest", manager.getCurrentState(action, true).getName());
        PackageInfo listen = new PackageInfo();
        listen.packageName = "com.listen";
        // Installing the listened package makes installed hold, since complete and listening still
        // need a count.
        shadowOf(context.getPackageManager()).installPackage(listen);
        assertEquals("installed", manager.getCurrentState(action, true).getName());
        // The package is still installed, but an action in state start drops back to rest, so one
        // of installed's codes depends on the action's own state.
        assertEquals("rest", manager.getCurrentState(action("a1", "start"), true).getName());

        // monitorTime 10 * monitorRate 50 / 100: complete at a count of 5
        prefs.edit().putInt("t1_a1_cpaTimer", 1).commit();
        // A count of 1 is short of the 5 that complete needs. listening comes before installed in
        // the flow, and its single code now holds, so it wins.
        assertEquals("listening", manager.getCurrentState(action, true).getName());
        prefs.edit().putInt("t1_a1_cpaTimer", 5).commit();
        assertEquals("complete", manager.getCurrentState(action, true).getName());
    }

    @Test
    public void aBodyThatIsNotEncryptedIsKeptAsItIs() {
        // A body that is already plain JSON comes back unchanged.
        assertEquals("{\"k\":\"v\"}", StateMachineManager.DESCederBase64URLDecoder("{\"k\":\"v\"}"));
    }
}
