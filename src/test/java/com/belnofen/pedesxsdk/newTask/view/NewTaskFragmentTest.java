/*
 * Drives the SDK's task fragment end to end inside the example activity. Each test builds a Host
 * for a shelf and task served from local data. It then acts through the page's JS bridge,
 * lifecycle callbacks or presenter methods. It checks the scripts sent to the web view, the
 * commits the server recorded, dialogs, toasts, started intents and the lines the host activity
 * logged under its tag. Host.await idles the main looper until a condition holds, so asserts
 * placed after it see work that was posted to the main thread. Every test assigns host, which
 * tearDown closes.
 */
package com.belnofen.pedesxsdk.newTask.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;

import com.belnofen.pedesxsdk.entity.NewTaskConfigs;
import com.belnofen.pedesxsdk.entity.NewTaskFsm;
import com.belnofen.pedesxsdk.newTask.manager.StateMachineManager;
import com.belnofen.pedesxsdk.newTask.presenter.NewTaskPresenter;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.google.gson.Gson;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import example.ExampleActivity;
import manager.BasicParamsProvider;
import manager.TimeStoreProvider;
import testsupport.Host;
import testsupport.ShadowRecordingWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRecordingWebView.class)
public class NewTaskFragmentTest {

    private Host host;

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Host callbacks are observed only through the log lines ExampleActivity writes under its TAG,
     * which Robolectric captures.
     */
    private boolean hostLogged(String prefix) {
        return ShadowLog.getLogsForTag(ExampleActivity.TAG).stream().anyMatch(l -> l.msg.startsWith(prefix));
    }

    /**
     * True when any commit the server recorded carries both this action id and this param.
     */
    private boolean committed(String actionId, String param) {
        for (Map<String, String> commit : host.server.commits) {
            if (commit.get("action_id").equals(actionId) && commit.get("param").equals(param)) {
                return true;
            }
        }
        return false;
    }

    /** Waits for an alert dialog and answers its message. */
    private String dialogShown() {
        // The latest dialog stays set after it is dismissed, which is why a test that builds a
        // second Host resets ShadowAlertDialog first.
        Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Taps the shown dialog's positive button and answers the intent that it started. */
    private Intent confirmDialog() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted, so the activity start it causes is recorded before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the next started intent off Robolectric's queue, so each intent is returned once.
        return shadowOf(host.controller.get()).getNextStartedActivity();
    }

    @Test
    public void opensTheRenderedTaskAndCountsDownQualifiedActions() throws Exception {
        host = new Host("s1", "t3");
        String page = host.shadow().getLastLoadData().data;
        assertTrue(page.contains("<h1>阅读试用</h1>"));
        // The page is built from the task data and loaded with loadData. Here a3 is shown as 打开阅读
        // with 50 and its state in a span keyed by its id.
        assertTrue(page.contains("<b>打开阅读</b> 50 <span id='s_a3'>qualified</span>"));
        // the qualified a6 before it has no countdown, and a3's still starts
        assertTrue(page.contains("<span id='s_a6'>qualified</span>"));
        // A qualified action gets a countdown script; the prefix 00:09:5 means between 9:50 and
        // 9:59 were left when the script was sent.
        Host.await(() -> host.shadow().scripts.stream().anyMatch(s -> s.startsWith("javascript:qualify_timer(\"a3\",\"00:09:5")));

        // an activity task reloads its page on a later resume
        host.controller.pause().resume();
        // The reload after resume goes through loadDataWithBaseURL, unlike the first load through
        // loadData, so the two can be told apart.
        Host.await(() -> host.shadow().getLastLoadDataWithBaseURL() != null);
        assertTrue(host.shadow().getLastLoadDataWithBaseURL().data.contains("<h1>阅读试用</h1>"));
    }

    @Test
    public void aQualifiedActionWhoseTimeRanOutIsToldToTheHost() throws Exception {
        host = new Host("s1", "t3");
        // Zero time left for the key built from task t3 and action a3; refreshStepState is called
        // at once rather than waiting for a tick.
        TimeStoreProvider.get().put("t3_a3", 0L);
        host.fragment().newTaskPresenter.refreshStepState();
        assertTrue(hostLogged("taskTimeout()"));
        // The timed-out action is shown back in state start.
        assertTrue(host.sent("javascript:refresh(\"a3\",\"cpa\",\"start\");"));
    }

    @Test
    public void aResumeRefreshesTheButtonsOfTheStateMachine() throws Exception {
        host = new Host("s1", "t1");
        // A resume rebuilds the button texts from the state machine, here 开始任务 for a1.
        host.controller.pause().resume();
        Host.await(() -> host.sent("javascript:change_btn_value(\"a1\",\"开始任务\");"));
    }

    @Test
    public void startingACpaActionRunsItsStepsToTheCommit() throws Exception {
        // Overlay permission is refused at first, so the overlay step has to ask for it.
        ShadowSettings.setCanDrawOverlays(false);
        host = new Host("s1", "t1");
        // An empty file named for the game package counts as the downloaded apk. Without it, the
        // WiFi check stops the flow, as the failed-check test shows.
        new File(host.controller.get().getCacheDir(), "com.example.game.apk").createNewFile();
        host.bridge("start", "begin", "a1");
        // the overlay check asks for the permission and waits for its result
        android.content.SharedPreferences prefs = host.controller.get().getSharedPreferences("pedesxsdk", Context.MODE_PRIVATE);
        // The fragment records in its preferences that it is waiting for the overlay result and
        // which action it belongs to.
        Host.await(() -> prefs.getBoolean("isOpenFloating", false) && "a1".equals(prefs.getString("actionId", "")));
        // Nothing is committed while the permission request is open.
        assertTrue(host.server.commits.isEmpty());
        ShadowActivity.IntentForResult request = shadowOf(host.controller.get()).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        assertEquals("package:" + host.controller.get().getPackageName(), request.intent.getDataString());
        assertEquals(NewTaskFragment.OVERLAY_PERMISSION_REQ_CODE, request.requestCode);

        ShadowSettings.setCanDrawOverlays(true);
        // Granting the permission and delivering the result lets the remaining steps run through
        // to the commit.
        host.fragment().onActivityResult(NewTaskFragment.OVERLAY_PERMISSION_REQ_CODE, Activity.RESULT_OK, null);
        Host.await(() -> host.sent("javascript:change_btn_value(\"a1\",\"已完成\");"));
        // The refresh carries the server's accepted state and gain of 100.
        assertTrue(host.sent("javascript:refresh(\"a1\",\"cpa\",\"accepted\",\"100\");"));
        assertEquals("commit", host.server.commits.get(0).get("event"));
        assertTrue(hostLogged("startFloating(t1, <html>"));
    }

    @Test
    public void anOverlayRefusedIsToldToTheHostAndTheStepsGoOn() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        host = new Host("s1", "t1");
        new File(host.controller.get().getCacheDir(), "com.example.game.apk").createNewFile();
        host.bridge("start", "begin", "a1");
        // Only the waiting flag is awaited before the result is sent back refused.
        Host.await(() -> host.controller.get().getSharedPreferences("pedesxsdk", Context.MODE_PRIVATE).getBoolean("isOpenFloating", false));
        host.fragment().onActivityResult(NewTaskFragment.OVERLAY_PERMISSION_REQ_CODE, Activity.RESULT_CANCELED, null);
        assertTrue(hostLogged("notOpenFloating()"));
        // After a refusal the steps still reach a commit, with an empty param.
        Host.await(() -> committed("a1", ""));
    }

    @Test
    public void anAdActionPlaysTheVideoAndCommitsItsReward() throws Exception {
        // The ad classes on the test classpath answer a load at once with an ad whose show reports
        // a verified reward.
        host = new Host("s1", "t2");
        host.bridge("start", "begin", "a2");
        // The commit's param carries the reward name built for the slot.
        Host.await(() -> committed("a2", "dftt_金币"));
        Host.await(() -> host.sent("javascript:change_btn_value(\"a2\",\"再看一次\");"));
        // A repeatable ad action refreshes with refreshRepeated and shows 再看一次 instead of a done
        // label.
        assertTrue(host.sent("javascript:refreshRepeated(\"a2\",\"ad\",null,null,20,20,null);"));

        // a reward that the ad SDK could not verify commits nothing
        host.fragment().lastClickTime = 0;
        host.bridge("start", "begin", "a2");
        NewTaskPresenter presenter = host.fragment().newTaskPresenter;
        Host.await(() -> presenter.mttRewardVideoAd != null);
        // The ad's private listener is read by reflection and wrapped in a proxy. The proxy flips
        // onRewardVerify's first argument to false and passes every call on to the original
        // listener.
        Field listener = TTRewardVideoAd.class.getDeclaredField("listener");
        listener.setAccessible(true);
        Object verified = listener.get(presenter.mttRewardVideoAd);
        presenter.mttRewardVideoAd.setRewardAdInteractionListener((TTRewardVideoAd.RewardAdInteractionListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{TTRewardVideoAd.RewardAdInteractionListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onRewardVerify")) {
                        args[0] = false;
                    }
                    return method.invoke(verified, args);
                }));
        // Waits until the presenter has logged the unverified reward.
        Host.await(() -> ShadowLog.getLogsForTag("jiliVideo").stream().anyMatch(l -> l.msg.startsWith("rewardVerify = false")));
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one Commit step was logged over the whole test, the first video's, so the
        // unverified reward added none.
        assertEquals(1, ShadowLog.getLogsForTag("PedesxSdk").stream().filter(l -> l.msg.equals("stype:Commit")).count());
    }

    @Test
    public void aCommitFromThePageRefreshesTheActionAndOffersTheWithdrawal() throws Exception {
        host = new Host("s1", "t3");
        // A commit from the page goes to the server directly, and the server answers with state
        // accepted and gain 50 for a3.
        host.bridge("commit", "commit", "a3");
        Host.await(() -> host.sent("javascript:refresh(\"a3\",\"cpa\",\"accepted\",\"50\");"));
        assertEquals("奖励已领取成功，快去完成其他任务吧~", ShadowToast.getTextOfLatestToast());
        assertTrue(hostLogged("gotoWithDraw()"));
        assertTrue(hostLogged("commitSuccess(a3)"));

        // an action without the withdrawal shows the reward with the user's balance
        host.fragment().lastClickTime = 0;
        // a4 gets a dialog with the reward and balance instead of the toast and withdrawal offer.
        host.bridge("commit", "commit", "a4");
        assertEquals("获得0.03元，当前余额0.08元", dialogShown());
        assertTrue(hostLogged("commitSuccess(a4)"));
    }

    @Test
    public void aFailedBalanceLookupAfterACommitIsNoUnhandledError() throws Exception {
        List<Throwable> unhandled = new CopyOnWriteArrayList<>();
        // Collects RxJava errors that no subscriber handled, which would otherwise be thrown.
        RxJavaPlugins.setErrorHandler(unhandled::add);
        try {
            host = new Host("s1", "t3");
            host.bridge("commit", "commit", "a4");
            // Polls for up to 500 × 20 steps until the server has the commit, so only the balance
            // lookup after it sees the changed URL.
            for (int i = 0; i < 500 && host.server.commits.isEmpty(); i++) {
                Thread.sleep(20);
            }
            // the commit went through; the balance lookup after it fails
            BasicParamsProvider.get().setTaskServerUrl(host.server.getUrl() + "/gone");
            Host.await(() -> hostLogged("commitSuccess(a4)"));
            // Roughly a second of looper idling, so a late error would reach the handler before
            // the check.
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertTrue(unhandled.isEmpty());
        } finally {
            // Reset in finally so the collecting handler never outlives this test.
            RxJavaPlugins.setErrorHandler(null);
        }
    }

    @Test
    public void cancellingAnActionAsksFirstThenCommitsTheCancel() throws Exception {
        host = new Host("s1", "t1");
        // The one-argument cancel shows a confirm dialog naming the task and commits nothing until
        // it is confirmed.
        host.bridge("cancel", "a1");
        assertEquals("确定放弃任务“试玩游戏”吗？", dialogShown());
        assertTrue(host.server.commits.isEmpty());
        confirmDialog();
        Host.await(() -> host.sent("javascript:refresh(\"a1\",\"cpa\",\"canceled\");"));
        assertEquals("cancel", host.server.commits.get(0).get("event"));
        // The cancel commit carries USER_CANCEL as its param.
        assertTrue(committed("a1", "USER_CANCEL"));
        assertTrue(hostLogged("cancelSuccess()"));
    }

    @Test
    public void aFailedCheckShowsItsDialogAndCommitsNothing() throws Exception {
        host = new Host("s2", "t4");
        // On shelf s2, a5 fails its first check, and the dialog explains why.
        host.bridge("start", "begin", "a5");
        assertEquals("你已做过同类任务，暂不能参与", dialogShown());
        assertTrue(host.server.commits.isEmpty());
        host.close();

        // no WiFi, and the apk neither installed nor downloaded
        ShadowAlertDialog.reset();
        host = new Host("s1", "t1");
        host.bridge("start", "begin", "a1");
        assertEquals("请先连接WiFi，再下载应用", dialogShown());
        // The dialog's positive button opens the WiFi settings.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, confirmDialog().getAction());
        assertTrue(host.server.commits.isEmpty());
        host.close();

        // the check package is installed already
        ShadowAlertDialog.reset();
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        // The package is installed on the shared application's package manager, which the next
        // Host uses too.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(game);
        host = new Host("s1", "t1");
        host.bridge("start", "begin", "a1");
        assertEquals("请先卸载com.example.game，再开始任务", dialogShown());
        Intent uninstall = confirmDialog();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.game", uninstall.getDataString());
        assertTrue(host.server.commits.isEmpty());
    }

    @Test
    public void aFailureReachesTheHostWithTheActionFirst() throws Exception {
        host = new Host("s1", "t1");
        host.bridge("goto_failed", "a1");
        // The host receives the action id before the task id.
        assertTrue(hostLogged("gotoFail(a1, t1)"));
    }

    @Test
    public void actionsThatNoStateOfTheirFlowHoldsForStartNothing() throws Exception {
        host = new Host("s1", "t3");
        // The flow is replaced by one whose only state, listening, needs a count that a4 does not
        // have, so its start finds no state.
        StateMachineManager.stateMachineManager.newTaskFsmMap.put("cpaapp1", new Gson().fromJson(
                "{'stateflow2':'listening','states':{'listening':{'name':'listening','isSatisfied':'2'}},'transitions':[]}", NewTaskFsm.class));
        // Cleared so that only scripts sent after this point are checked.
        host.shadow().scripts.clear();
        host.bridge("start", "begin", "a4");
        // and a novice task whose configs have no state1
        NewTaskConfigs configs = host.fragment().newTaskPresenter.newTaskData.getConfigs();
        configs.setNoviceTask(true);
        configs.setState1(null);
        // A novice task with no state1 also leaves the buttons alone on refresh.
        host.fragment().newTaskPresenter.refreshStepState();
        assertTrue(host.shadow().scripts.stream().noneMatch(s -> s.startsWith("javascript:change_btn_value(")));
        assertTrue(host.server.commits.isEmpty());
    }

    @Test
    public void aLinkToAnOutsideSiteOpensInTheBrowserNotInThePage() throws Exception {
        host = new Host("s1", "t1");
        // Returning true stops the page load and hands the outside URL to the browser through an
        // ACTION_VIEW intent.
        assertTrue(host.shadow().getWebViewClient().shouldOverrideUrlLoading(host.webView(), "https://example.com/page"));
        Intent browser = shadowOf(host.controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/page", browser.getDataString());
        assertEquals(null, host.shadow().getLastLoadedUrl());
    }

    @Test
    public void copyingTheKeywordPutsItOnTheClipboard() throws Exception {
        host = new Host("s1", "t1");
        // The bridge call takes the keyword first and the action id second.
        host.bridge("details_btn_click", "奇妙游戏", "a1");
        ClipboardManager clipboard = (ClipboardManager) host.controller.get().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("奇妙游戏", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
