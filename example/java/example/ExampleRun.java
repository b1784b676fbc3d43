package example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;

import testsupport.Host;
import testsupport.ShadowRecordingWebView;

/**
 * Runs the example host under Robolectric on the stand-in task server: prints the page of task
 * t1, taps start on its cpa action and prints each script the page was sent.
 * Run: mvn -B test -Dtest=ExampleRun
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRecordingWebView.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        Host host = new Host("s1", "t1");
        System.out.println("== page\n" + host.shadow().getLastLoadData().data);
        // The apk is already downloaded, so the wifi check passes.
        new File(host.controller.get().getCacheDir(), "com.example.game.apk").createNewFile();
        host.bridge("start", "begin", "a1");
        Host.await(() -> host.sent("javascript:change_btn_value(\"a1\",\"已完成\");"));
        System.out.println("== scripts sent to the page");
        for (String script : host.shadow().scripts) {
            System.out.println(script);
        }
        System.out.println("== commits the server holds\n" + host.server.commits);
        host.close();
    }
}
