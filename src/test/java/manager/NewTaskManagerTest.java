/*
 * Exercises NewTaskManager's network calls against a local task server with user id u7; each call
 * returns an Observable that is read with blockingFirst. The first test shows that a commit
 * changes what the server reports afterwards: the action's state goes from null to accepted, and
 * the user's available coins become 100. The second shows that an unknown action gets result code
 * 1001. It also shows that an unknown shelf or task id gives task data with null configs rather
 * than an error.
 */
package manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belnofen.pedesxsdk.contacts.ResultDict;
import com.belnofen.pedesxsdk.entity.NewTaskCommitResult;
import com.belnofen.pedesxsdk.entity.NewTaskData;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import taskserver.TaskServer;

@RunWith(RobolectricTestRunner.class)
public class NewTaskManagerTest {

    private TaskServer server;
    private NewTaskManager manager;

    @Before
    public void setUp() throws Exception {
        server = new TaskServer(0, new File("stubs/server/data"));
        // Set before getInstance, so the manager's calls go to this server.
        BasicParamsProvider.get().setTaskServerUrl(server.getUrl());
        BasicParamsProvider.get().setUserId("u7");
        manager = NewTaskManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void getsATaskCommitsAnActionAndReadsTheUsersCoins() {
        NewTaskData task = manager.getNewTaskData("s1", "t1").blockingFirst();
        assertEquals("t1", task.getId());
        assertEquals("a1", task.getActions().get(0).getId());
        assertNull(task.getActions().get(0).getState());

        // Arguments are task id, action id, sn, event, param and a final null.
        NewTaskCommitResult result = manager.fireNewTaskCommit("t1", "a1", "sn1", "commit", "p", null).blockingFirst();
        assertEquals(ResultDict.SUCCESS.getCode(), result.getResult());
        assertEquals("accepted", result.getState());
        assertEquals("100", result.getGain());
        // The server recorded the param as sent and the user id from BasicParamsProvider.
        assertEquals("p", server.commits.get(0).get("param"));
        assertEquals("u7", server.commits.get(0).get("user_id"));

        assertEquals("accepted", manager.getNewTaskData("s1", "t1").blockingFirst().getActions().get(0).getState());
        assertEquals(100, manager.getRealTimeUser().blockingFirst().getUser().getCoinsAvail());
    }

    @Test
    public void unknownActionsShelvesAndTasksFail() {
        NewTaskCommitResult result = manager.fireNewTaskCommit("t1", "nope", "sn1", "commit", null, null).blockingFirst();
        assertEquals("1001", result.getResult());
        // ResultDict maps the code 1001 back to its message.
        assertEquals("任务不存在", ResultDict.getByCode(result.getResult()).getValue());
        assertNull(manager.getNewTaskData("nope", "t1").blockingFirst().getConfigs());
        assertNull(manager.getNewTaskData("s1", "nope").blockingFirst().getConfigs());
    }
}
