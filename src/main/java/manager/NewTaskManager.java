/*
 * Talks to the task server. getNewTaskData and getRealTimeUser send GET requests through get and
 * parse the body with the app parsers. fireNewTaskCommit posts a URL-encoded form to /task/commit
 * and reads the JSON answer with Gson. Each method returns a cold Observable; no scheduler is set
 * here, so the network work runs on whichever thread subscribes, and network or parse errors reach
 * onError. For the GET calls, the user id and server URL are read when the method is called; for
 * the commit they are read at subscription.
 */
package manager;

import android.content.Context;

import app.parser.RealTimeUserParser;
import app.parser.TaskListParser;

import com.belnofen.pedesxsdk.entity.JsonBodyEntity;
import com.belnofen.pedesxsdk.entity.NewTaskCommitResult;
import com.belnofen.pedesxsdk.entity.NewTaskData;
import com.belnofen.pedesxsdk.entity.RealTimeUserResult;
import com.belnofen.pedesxsdk.entity.resp.RespNewTasks;
import com.google.gson.Gson;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import utils.TransformUtils;

/**
 * Calls to the task server, at the URL and for the user that BasicParamsManager holds.
 */
public class NewTaskManager {

    private static NewTaskManager instance;

    private final Context context;
    private final BasicParamsManager basicParamsManager = BasicParamsProvider.get();
    private final Gson gson = new Gson();

    private NewTaskManager(Context context) {
        // Keeps the application context, so the singleton never holds on to an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Created once, lazily; later calls ignore their context argument.
     */
    public static synchronized NewTaskManager getInstance(Context context) {
        if (instance == null) {
            instance = new NewTaskManager(context);
        }
        return instance;
    }

    /**
     * The task of the shelf's list, or an empty NewTaskData (no configs) when the list failed or
     * does not hold it.
     */
    public Observable<NewTaskData> getNewTaskData(final String shelfId, final String taskId) {
        // Worked example: shelfId "s 9" becomes shelf_id=s+9, and a null user id becomes an empty
        // user_id value.
        return get("/task/list?shelf_id=" + encode(shelfId) + "&user_id=" + encode(basicParamsManager.getUserId()))
                .map(new Function<String, NewTaskData>() {
                    @Override
                    public NewTaskData apply(String body) {
                        // The parser uses the context to check device usage and may drop tasks
                        // from the list; a failed answer gives ok false.
                        RespNewTasks resp = (RespNewTasks) new TaskListParser(shelfId, context).parse(new JsonBodyEntity(body));
                        if (resp.isOk()) {
                            // Linear search by id; the first matching task wins.
                            for (NewTaskData task : resp.getTasks()) {
                                if (task.getId().equals(taskId)) {
                                    return task;
                                }
                            }
                        }
                        // A failed answer and an absent task both end here, as an empty
                        // NewTaskData rather than an error, so subscribers detect failure by its
                        // missing configs.
                        return new NewTaskData();
                    }
                });
    }

    public Observable<NewTaskCommitResult> fireNewTaskCommit(final String taskId, final String actionId, final String snapshotId,
                                                             final String event, final String param, final String param2) {
        return Observable.fromCallable(new Callable<NewTaskCommitResult>() {
            @Override
            public NewTaskCommitResult call() throws Exception {
                // All seven fields are URL-encoded, and null values are sent as empty ones; for
                // example, param null gives "&param=".
                String form = "user_id=" + encode(basicParamsManager.getUserId()) + "&task_id=" + encode(taskId)
                        + "&action_id=" + encode(actionId) + "&snapshot_id=" + encode(snapshotId) + "&event=" + encode(event)
                        + "&param=" + encode(param) + "&param2=" + encode(param2);
                // The server URL is read now, at subscription, unlike the GET calls, which build
                // their URL when they are called.
                HttpURLConnection connection = (HttpURLConnection) new URL(basicParamsManager.getTaskServerUrl() + "/task/commit").openConnection();
                connection.setRequestMethod("POST");
                // setDoOutput allows a request body; getOutputStream below needs it.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // Writing the body sends the request. readBody then reads the answer and
                // disconnects.
                OutputStream out = connection.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
                // An error status of 400 or above makes getInputStream throw inside readBody, so
                // the Observable errors instead of emitting a result.
                return gson.fromJson(new String(TransformUtils.readBody(connection), "UTF-8"), NewTaskCommitResult.class);
            }
        });
    }

    public Observable<RealTimeUserResult> getRealTimeUser() {
        return get("/user/realtime?user_id=" + encode(basicParamsManager.getUserId()))
                .map(new Function<String, RealTimeUserResult>() {
                    @Override
                    public RealTimeUserResult apply(String body) {
                        // The parser reads result and user.coinsAvail, as the test shows.
                        return (RealTimeUserResult) new RealTimeUserParser().parse(new JsonBodyEntity(body));
                    }
                });
    }

    private Observable<String> get(String path) {
        // Observable.just takes the URL at call time, so a server URL set afterwards does not
        // change this request.
        return Observable.just(basicParamsManager.getTaskServerUrl() + path)
                .compose(TransformUtils.downloadBytes())
                .map(new Function<byte[], String>() {
                    @Override
                    public String apply(byte[] bytes) throws Exception {
                        // Decodes the body as UTF-8 whatever charset the response declares.
                        return new String(bytes, "UTF-8");
                    }
                });
    }

    private static String encode(String value) {
        // Null encodes to an empty string, and so does any encoding failure.
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
