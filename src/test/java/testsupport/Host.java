/*
 * Starts the example activity against a fresh local task server for one shelf and task, and gives
 * tests its fragment, web view and recording shadow. The constructor passes the server URL, shelf
 * and task as intent extras. It waits until the page data has loaded and the new state machine
 * manager has finished its init. bridge, sent and await let tests act as the page script and poll
 * for results; close ends the activity and stops the server.
 */
package testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.belnofen.pedesxsdk.newTask.manager.StateMachineManager;
import com.belnofen.pedesxsdk.newTask.view.NewTaskFragment;

import java.io.File;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

import example.ExampleActivity;
import taskserver.TaskServer;

/** The example host on the stand-in server, and ways to drive its task page. */
public class Host {

    public final TaskServer server;
    public final ActivityController<ExampleActivity> controller;

    public Host(String shelf, String task) throws Exception {
        server = new TaskServer(0, new File("stubs/server/data"));
        // the state machines load the FSM file of this server
        StateMachineManager.stateMachineManager = null;
        Intent intent = new Intent().putExtra("server", server.getUrl()).putExtra("shelf", shelf).putExtra("task", task);
        // setup runs the activity through create, start and resume before the waits below.
        controller = Robolectric.buildActivity(ExampleActivity.class, intent).setup();
        // The fragment is looked up in the content view through the platform FragmentManager; each
        // check here is null until the previous one is ready.
        await(() -> fragment() != null && webView() != null && shadow().getLastLoadData() != null);
        await(() -> StateMachineManager.stateMachineManager.isInitDone());
    }

    public NewTaskFragment fragment() {
        return (NewTaskFragment) controller.get().getFragmentManager().findFragmentById(android.R.id.content);
    }

    public WebView webView() {
        // webView is a holder whose view is the WebView; null until the fragment has made it.
        return fragment().webView == null ? null : (WebView) fragment().webView.getView();
    }

    public ShadowRecordingWebView shadow() {
        // Yields the recording shadow because the test config installs ShadowRecordingWebView.
        return Shadow.extract(webView());
    }

    /** Calls a method of the page's JS bridge, as the page's script would. */
    public Object bridge(String name, String... args) throws Exception {
        // The interface is registered under the name bridge. The first public method with a
        // matching name and argument count is called, with every argument a string.
        Object bridge = shadow().getJavascriptInterface("bridge");
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                // Needed when the bridge's class itself is not public.
                m.setAccessible(true);
                return m.invoke(bridge, (Object[]) args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    public boolean sent(String script) {
        return shadow().scripts.contains(script);
    }

    public void close() {
        controller.pause().stop().destroy();
        server.stop();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) {
        // 500 rounds of 20 each, about ten seconds; the condition is checked before each idle, so
        // an already true condition returns at once.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Fails the calling test when time ran out.
        assertTrue(condition.getAsBoolean());
    }
}
