/*
 * Shows a task page in a web view and connects it to NewTaskPresenter and to a host listener.
 * Script on the page calls methods of the object registered as "bridge". Most of those calls go to
 * the presenter, and many first pass a one-second repeat-tap guard and a two-hour validity check
 * timed from onCreate. The presenter calls back through the INewTaskView methods to load pages,
 * run script, show dialogs or pass events to onStateLinstener. That listener is first set from the
 * activity in onAttach, then replaced in onCreate by the parent fragment when the parent's class
 * name contains "WelfareFragment". The lifecycle callbacks pause, resume, reload and destroy the
 * web view and the presenter.
 */
package com.belnofen.pedesxsdk.newTask.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import manager.BasicParamsManager;
import manager.BasicParamsProvider;
import manager.NewTaskManager;

import com.belnofen.pedesxsdk.R;
import com.belnofen.pedesxsdk.entity.NewTaskAction;
import com.belnofen.pedesxsdk.entity.NewTaskCommitResult;
import com.belnofen.pedesxsdk.entity.NewTaskData;
import com.belnofen.pedesxsdk.newTask.presenter.NewTaskPresenter;
import com.belnofen.pedesxsdk.newTask.sp.SharedPreferences;
import com.tencent.smtt.sdk.WebView;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.List;

import android.app.Fragment;

import utils.ClipboardUtils;

import org.json.JSONObject;

/**
 * Implements INewTaskView so the presenter can drive this screen. The host activity must implement
 * OnStateLinstener, because onAttach casts it without a check and the cast throws
 * ClassCastException otherwise.
 */
public class NewTaskFragment extends Fragment implements INewTaskView {
    public static final String TAG = "NewTaskFragment";
    /**
     * In milliseconds. The guarded bridge calls (upload, start, cancel, commit) share
     * lastClickTime, so taps at 0 ms and 800 ms keep only the first, while a tap at 1200 ms is
     * accepted. A commit right after an upload is also dropped.
     */
    public static final int FAST_CLICK_DELAY_TIME = 1000;  // 快速点击间隔
    //最后点击的时间
    public long lastClickTime = 0;
    /**
     * Null until onCreateView inflates the layout, which is why the lifecycle and loading methods
     * check it before use.
     */
    public NewTaskWebView webView;

    /**
     * Created in onCreate with the attached activity, before the arguments are read, because init
     * needs it.
     */
    public NewTaskPresenter newTaskPresenter;

    /**
     * Set only when the arguments hold "data". onResume, signIn and toNewUserWelfare dereference
     * it.
     */
    public NewTaskData newTaskData;

    /**
     * Receives page and presenter events. Every forwarding method dereferences it, so it must be
     * set before the page starts calling the bridge.
     */
    public OnStateLinstener onStateLinstener;

    public NewTaskManager newTaskManager;

    public BasicParamsManager basicParamsManager;

    /**
     * Wall-clock milliseconds at onCreate. The guarded bridge calls compare now minus this value
     * with stayTime, which is two hours (7,200,000 ms).
     */
    public Long enterTime;
    /**
     * Request code for the overlay-permission screen started by openFloatingWindow and matched in
     * onActivityResult.
     */
    public static int OVERLAY_PERMISSION_REQ_CODE = 1234;
    /**
     * Request code matched in onActivityResult. Its result counts as done only when the returned
     * intent carries isCommitTaskSuccess set to true.
     */
    public static int NEWSACTION_REQ_CODE = 1000;
    /**
     * Read from the "shelf_id" argument and passed to the presenter's reload on later resumes.
     */
    public String shelf_id;

    /**
     * False until the first onResume, so the first resume only refreshes step state instead of
     * reloading.
     */
    public boolean isNotFirstResume;

    //任务有效时长
    public Long stayTime = 2 * 60 * 60 * 1000L;

    //导流
    public boolean dialogEnable = true;

    /**
     * Callbacks the host implements, either the activity or a welfare parent fragment. They are
     * fired by the web page through the bridge and by presenter results through this view.
     */
    public interface OnStateLinstener {
        void gudieEnd();

        /**
         * Receives the scroll value the page reports through the bridge, delivered on the UI
         * thread.
         */
        void onScrollChanged(int dy);

        /**
         * Receives the load progress (0 to 100) from the web chrome client.
         */
        void onProgressChanged(int newProgress);

        void qualifySuccess(NewTaskData newTaskData, NewTaskAction action);

        void gotoWebViewActivity(String url, String title);

        void gotoFail(String actionId, String task_id);

        /**
         * Fired by showTimeoutDialog. The task and action ids are not passed on.
         */
        void taskTimeout();

        void onPageEnd();

        void gotoWithDraw();

        void onPageTop();

        void gotoCplList();

        void gioPoint(String action, JSONObject jsonObject);

        void commitSuccess(NewTaskAction action);

        void guideStart();

        void androidOBanner();

        /**
         * The action is the entry in newTaskData whose id matched the page's actionId, and commit
         * is the next commit string the page supplied.
         */
        void toNewUserWelfare(String stepId, NewTaskAction action,String commit);

        void gotoCpl(String url);

        void gotoDetail(NewTaskData newTaskData);

        void cancelSuccess();

        void playVideo(String url);

        void gotoEdit(NewTaskAction action);

        void showWeChatDialog(String title,String msg,String negative,String positive, boolean form);

        void udeskEntry();

        void qualifyNeedCancelDialog(NewTaskAction action, String stepId, String negative, String positive);

        void startFloating(NewTaskData newTaskData, String actionId);

        void notOpenFloating();

        void closeFloatingWindow();

        /**
         * The bridge always calls this with a null action; only the step is forwarded.
         */
        void toTaskWelfare(String stepId, NewTaskAction action);
    }



    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View inflate = inflater.inflate(R.layout.pd_fragment_newtask, container, false);
        webView = inflate.findViewById(R.id.webview);
        // Settings and the bridge object are installed before any load, so the first page already
        // sees "bridge" and has JavaScript enabled.
        InitWebViewAtr();
        initJavascriptInterface();

        // Progress updates go straight to the listener; it must be set by now.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                onStateLinstener.onProgressChanged(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // After every page finishes, the presenter refreshes step state so the page
                // reflects the current task status.
                newTaskPresenter.refreshStepState();
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null) {
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        if (url.startsWith("http:") || url.startsWith("https:")) {
                            // an outside site opens in the browser, away from the page's bridge
                            ClipboardUtils.openByIntent(url, getActivity());
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        // Any non-http scheme is offered to other apps. If none can handle it,
                        // startActivity throws, the catch shows a "cannot jump" toast, and true is
                        // still returned so the web view never tries to load it.
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), "无法跳转", Toast.LENGTH_SHORT).show();
                        }
                        return true;
                    }

                }
                return false;
            }
        });

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        return inflate;
    }


    /**
     * Configures scrolling, zoom, caching and storage on the web view. JavaScript must be on for
     * the bridge to work. Text zoom fixed at 100 keeps page text from following the system font
     * scale.
     */
    private void InitWebViewAtr() {
        webView.setVerticalScrollBarEnabled(false);//垂直滚动条是否有显示
        webView.setHorizontalScrollBarEnabled(false);//水平滚动条是否有显示

        WebSettings webSetting = webView.getSettings();
        //设置进度
        webSetting.setTextZoom(100);
        //设置webview缩放比例
        webSetting.setDefaultZoom(getWebviewZoomDensity());
        //设置优先级
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        //设置允许文件访问
        webSetting.setAllowFileAccess(false);
        //设置允许浏览
        webSetting.setLoadsImagesAutomatically(true);
        //设置允许存储
        webSetting.setDomStorageEnabled(true);
        //是否设置缩放
        webSetting.setSupportZoom(true);
        //排版算法是否智能化
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //是否显示web视图的内置缩放工具
        webSetting.setDisplayZoomControls(false);
        //启用或禁用web视图使用usewidewviewport支持的HTML “viewport” 标签或使用宽视图端口屏幕大小的功能
        webSetting.setUseWideViewPort(false);
        webSetting.setLoadWithOverviewMode(true);
        //设置是否应使用其内置的缩放机制
        webSetting.setBuiltInZoomControls(false);
        //允许加载javascript
        webSetting.setJavaScriptEnabled(true);
        //启用或禁用web视图使用javascript打开窗口
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        //启用或禁用子窗口,如果设置为true
        webSetting.setSupportMultipleWindows(true);
        //使用数据库存储API。应该提供一个绝对路径的app应该使用数据库存储
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        //设置cache缓存模式
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        //设置使用缓存的最大大小
        webSetting.setCacheMode(WebSettings.LOAD_NORMAL);
        //启用或禁用访问文件内容
        webSetting.setAllowContentAccess(true);
        //设置默认编码
        webSetting.setDefaultTextEncodingName("UTF-8");
        //设置是否支持多视图窗口会滚和支持相应的JS方法
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Database storage is enabled only from KitKat (API 19) on.
            webSetting.setDatabaseEnabled(true);
        }
        //是否允许内容内容不同来源的访问和加载内容
        webSetting.setAllowUniversalAccessFromFileURLs(true);
        //是否允许内容内容文件访问从一个文件方案
        webSetting.setAllowFileAccessFromFileURLs(false);
    }

    /**
     * Maps screen density to a zoom density: low gives CLOSE, medium gives MEDIUM, and TV, high
     * and every other value give FAR. For example, a 480 dpi screen matches no case and falls to
     * the default, FAR.
     */
    private WebSettings.ZoomDensity getWebviewZoomDensity() {

        int densityDpi = getResources().getDisplayMetrics().densityDpi;
        WebSettings.ZoomDensity zoomDensity;
        switch (densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                zoomDensity = WebSettings.ZoomDensity.CLOSE;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                zoomDensity = WebSettings.ZoomDensity.MEDIUM;
                break;
            case DisplayMetrics.DENSITY_TV:
            case DisplayMetrics.DENSITY_HIGH:
                zoomDensity = WebSettings.ZoomDensity.FAR;
                break;
            default:
                zoomDensity = WebSettings.ZoomDensity.FAR;
                break;
        }
        return zoomDensity;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // A non-null bundle means the fragment is being recreated from saved state. The activity
        // is finished instead, so a task page is never rebuilt from a restore.
        if (savedInstanceState != null) {
            getActivity().finish();
        }
        super.onActivityCreated(savedInstanceState);

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        newTaskPresenter = new NewTaskPresenter(this, getActivity());
        // Starts the validity window used by the guarded bridge calls.
        enterTime = System.currentTimeMillis();
        Bundle bundle = this.getArguments();
        if (bundle != null && bundle.containsKey("data")) {
            newTaskData = (NewTaskData) bundle.get("data");
            // The presenter receives the task only when the "data" argument exists; without it
            // newTaskData stays null.
            newTaskPresenter.init(newTaskData);
        }

        if (bundle != null && bundle.containsKey("shelf_id")) {
            shelf_id = bundle.getString("shelf_id");
        }

        newTaskManager = NewTaskManager.getInstance(getActivity());
        basicParamsManager = BasicParamsProvider.get();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

        // The parent is chosen by a substring of its class name, and its listener replaces the
        // activity set in onAttach. The parent must implement OnStateLinstener or the cast throws.
        if (getParentFragment() != null && getParentFragment().getClass().toString().contains("WelfareFragment")) {
            onStateLinstener = (OnStateLinstener) getParentFragment();
        }

        super.onCreate(savedInstanceState);
    }


    /**
     * Registers one anonymous object under the name "bridge", so the page calls methods such as
     * bridge.commit(...). These methods run on a web view background thread, which is why the ones
     * that touch views or dialogs post their work with runOnUiThread.
     */
    private void initJavascriptInterface() {

        webView.addJavascriptInterface(new Object() {
            //任务类请求上传结果
            @JavascriptInterface
            public void upload(final String actionId) {
                // Drops the call when the last accepted guarded call was less than
                // FAST_CLICK_DELAY_TIME ago.
                if (System.currentTimeMillis() - lastClickTime < FAST_CLICK_DELAY_TIME) {
                    return;
                }

                // For example, with enterTime at 0, a call at 7,200,001 ms is past stayTime. It
                // shows the "task expired, re-enter from the list" toast and does nothing else.
                if(System.currentTimeMillis() - enterTime > stayTime){
                    Toast.makeText(getActivity(), "任务失效，请返回任务列表重新进入", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The timestamp is stored only after both checks pass, so rejected calls don't
                // extend the debounce window.
                lastClickTime = System.currentTimeMillis();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        newTaskPresenter.fire(actionId);
                    }
                });
            }

            // This two-argument overload has no guard and calls fire2 directly on the bridge
            // thread.
            @JavascriptInterface
            public void upload(final String eventName, final String actionId) {
                newTaskPresenter.fire2(eventName, actionId);
            }

            //开始
            @JavascriptInterface
            public void start(final String eventName, final String actionId) {
                // Same guard and path as upload: eventName is not used, and only fire(actionId)
                // runs on the UI thread.
                if (System.currentTimeMillis() - lastClickTime < FAST_CLICK_DELAY_TIME) {
                    return;
                }

                if(System.currentTimeMillis() - enterTime > stayTime){
                    Toast.makeText(getActivity(), "任务失效，请返回任务列表重新进入", Toast.LENGTH_SHORT).show();
                    return;
                }

                lastClickTime = System.currentTimeMillis();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        newTaskPresenter.fire(actionId);
                    }
                });
            }

            @JavascriptInterface
            public void fire(final String eventName, final String actionId, final String cplItemId) {
                // Passes all three values straight to the presenter on the bridge thread, with no
                // guard.
                newTaskPresenter.fire(eventName, actionId, cplItemId);
            }

            //用户点击取消按钮
            @JavascriptInterface
            public void cancel(final String actionId) {
                // Same repeat-tap and expiry guard as upload; passing it leads to cancelTask on
                // the UI thread.
                if (System.currentTimeMillis() - lastClickTime < FAST_CLICK_DELAY_TIME) {
                    return;
                }

                if(System.currentTimeMillis() - enterTime > stayTime){
                    Toast.makeText(getActivity(), "任务失效，请返回任务列表重新进入", Toast.LENGTH_SHORT).show();
                    return;
                }

                lastClickTime = System.currentTimeMillis();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        newTaskPresenter.cancelTask(actionId);
                    }
                });
            }

            //前往详情页
            @JavascriptInterface
            public void details(final String actionId) {
                // Unguarded. It triggers the same fire(actionId) path as upload.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        newTaskPresenter.fire(actionId);
                    }
                });
            }

            //  获取WebView的宽
            @JavascriptInterface
            public int width() {
                // Sizes are in physical pixels. The page can divide them by getDensity to get CSS
                // pixels; for example, 1080 / 3.0 gives 360.
                return webView.getWidth();
            }

            // 获取WebView的高
            @JavascriptInterface
            public int height() {
                return webView.getHeight();
            }

            // 获取手机屏幕的像素密度
            @JavascriptInterface
            public float getDensity() {
                // Returns the display scale factor, for example 3.0 on a 480 dpi screen (480 /
                // 160).
                WindowManager windowManager = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics dm = new DisplayMetrics();
                windowManager.getDefaultDisplay().getMetrics(dm);
                return dm.density;
            }


            //复制文本
            @JavascriptInterface
            public void copyText(String text) {
                // Copies the text and shows the given "copied" message.
                ClipboardUtils.copy(text, "复制成功",getActivity());
            }

            //任务失败的原因
            @JavascriptInterface
            public void goto_failed(String value) {
                // Passes the page's value to the presenter, which can answer through
                // checkFailUpload and then gotoFail.
                newTaskPresenter.checkFailUpload(value);
            }

            //步骤关闭任务
            @JavascriptInterface
            public void finishActivity() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may have gone between posting and running, so it is checked
                        // again here.
                        if(getActivity() != null){
                            getActivity().finish();
                        }
                    }
                });

            }

            //友盟
            @JavascriptInterface
            public void umengLog(String action, String msg) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put(msg, msg);
            }

            //复制关键词
            @JavascriptInterface
            public void details_btn_click(final String KeyWord, String actionId) {
                // The KeyWord argument is not used; the presenter copies the keyword it finds from
                // actionId.
                newTaskPresenter.copyKeywordText(actionId);
            }

            //播放视频
            @JavascriptInterface
            public void playVideo(String url){
                // Called on the bridge thread without posting to the UI thread, unlike
                // onScrollChanged below.
                onStateLinstener.playVideo(url);
            }

            @JavascriptInterface
            public void gotoCplList() {
                onStateLinstener.gotoCplList();
            }

            @JavascriptInterface
            public void gotoWebViewActivity(String url, String title) {
                onStateLinstener.gotoWebViewActivity(url, title);
            }

            @JavascriptInterface
            public void onScrollChanged(final int t) {
                // Posted to the UI thread so the listener can move views.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onStateLinstener.onScrollChanged(t);
                    }
                });
            }

            @JavascriptInterface
            public void udeskEntry() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onStateLinstener.udeskEntry();
                    }
                });
            }

            @JavascriptInterface
            public void slide_open(String url){
            }

            @JavascriptInterface
            public String getPkgState(String actionId, String packageName){
                return "";
            }
            
            @JavascriptInterface
            public String getPkgState2(String actionId, String packageName){
                return "";

            }
            
            @JavascriptInterface
            public void openPkg(String url){

            }
            
            @JavascriptInterface
            public void installPkg(String url){
            }

            @JavascriptInterface
            public void uninstallPkg(String url){
            }

            @JavascriptInterface
            public void downloadPkg(String url, String actionId){
            }
            
            @JavascriptInterface
            public void transfer(String eventName, String actionId){
            }

            @JavascriptInterface
            public void redownload(String url, String actionId){
            }

            @JavascriptInterface
            public void qualify(String url){
            }

            @JavascriptInterface
            public void saveQrCode(String name){
            }

            @JavascriptInterface
            public void signIn(String actionId){
                // Only tasks with more than one action react. For each action whose id equals
                // actionId, commitTask(actionId, "commit") is posted. The repeat-tap and expiry
                // guards are not applied here.
                if(newTaskData.getActions().size() > 1){
                    for(final NewTaskAction action: newTaskData.getActions()){
                        if(action.getId().equals(actionId)){
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    newTaskPresenter.commitTask(actionId, "commit");
                                }
                            });
                        }
                    }
                }
            }

            //提交任务
            @JavascriptInterface
            public void commit(final String commit, final String actionId) {
                Log.e("mokuLog", "event:" + commit + "   action_id" + actionId);

                // Same repeat-tap and expiry guard as upload and cancel.
                if (System.currentTimeMillis() - lastClickTime < FAST_CLICK_DELAY_TIME) {
                    return;
                }

                if(System.currentTimeMillis() - enterTime > stayTime){
                    Toast.makeText(getActivity(), "任务失效，请返回任务列表重新进入", Toast.LENGTH_SHORT).show();
                    return;
                }

                lastClickTime = System.currentTimeMillis();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The commit string chosen by the page is passed through as the event
                        // name.
                        newTaskPresenter.commitTask(actionId, commit);
                    }
                });

            }

            @JavascriptInterface
            public void showToast(final String msg){
                // Posted because a Toast must be shown from the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @JavascriptInterface
            public void xiaomiSet(){
                try {
                    // Tries a device-specific settings action by its action string. When no
                    // activity resolves it, startActivity throws and the catch opens the general
                    // settings screen instead.
                    final Intent intent = new Intent("miui.intent.action.POWER_HIDE_MODE_APP_LIST");
                    getActivity().startActivity(intent);
                } catch (Exception e) { // 否则跳转到系统设置
                    Intent localIntent = new Intent(Settings.ACTION_SETTINGS);
                    getActivity().startActivity(localIntent);
                    e.printStackTrace();
                }
            }

            @JavascriptInterface
            public void requestExtraInfo(String cpl_item_id){
                // Asks the presenter for extra information about the given cpl_item_id.
                newTaskPresenter.requestExtraInfo(cpl_item_id);
            }

            @JavascriptInterface
            public void openUrlByType(String type, String schemes){
                // Passes the type, the schemes, the activity and this web view to
                // ClipboardUtils.openUrlByType.
                ClipboardUtils.openUrlByType(type, schemes, getActivity(), webView);
            }

            @JavascriptInterface
            public void openByIntent(String schemes){
                ClipboardUtils.openByIntent(schemes, getActivity());
            }

            //新人福利跳转
            @JavascriptInterface
            public void toNewUserWelfare(String step, String actionId, String nextCommit){
                // Same matching rule as signIn: with more than one action, each action whose id
                // matches is passed to the listener on the UI thread, together with the step and
                // the next commit string.
                if(newTaskData.getActions().size() > 1){
                    for(final NewTaskAction action: newTaskData.getActions()){
                        if(action.getId().equals(actionId)){
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onStateLinstener.toNewUserWelfare(step, action, nextCommit);
                                }
                            });
                        }
                    }
                }
            }

            @JavascriptInterface
            public void toTaskWelfare(String step, String actionId){
                // actionId is not looked up here; the listener receives a null action.
                onStateLinstener.toTaskWelfare(step, null);
            }
        }, "bridge");
    }


    /**
     * Handles results from the overlay-permission screen and from the NEWSACTION request. Other
     * request codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(requestCode == OVERLAY_PERMISSION_REQ_CODE){
            if(newTaskPresenter != null){
                // The presenter is notified that the overlay check returned, before the permission
                // itself is examined.
                newTaskPresenter.fireWithEvent("checkoverlaysuccess");
            }

            // Before API 23 the overlay permission needs no runtime check, so only the event above
            // is fired.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                if(!Settings.canDrawOverlays(getContext())){
                    onStateLinstener.notOpenFloating();
                }else {
                    //在任务中
                    SharedPreferences sharedPreferences =new SharedPreferences(getActivity());
                    // The stored actionId marks a task in progress. An empty default (or null)
                    // skips the floating window.
                    String actionId = sharedPreferences.getString("actionId", "");
                    if(!TextUtils.isEmpty(actionId)){
                        newTaskPresenter.showFloatingWindow(actionId);
                    }
                }
            }
        }else if(requestCode == NEWSACTION_REQ_CODE){
            // A null intent, for example after pressing back, counts as an unfinished read and
            // shows the "invalid read" toast.
            if(data == null || !data.getBooleanExtra("isCommitTaskSuccess", false)) {
                Toast.makeText(getActivity(), "无效阅读，请按要求完成阅读", Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Sets the default listener; onCreate may replace it with a welfare parent fragment.
        onStateLinstener = (OnStateLinstener) activity;
    }

    @Override
    public void qualifyNeedCancelDialog(NewTaskAction action, String stepId, String negative, String positive) {
        // Forwards the cancel-confirmation request unchanged to the host.
        onStateLinstener.qualifyNeedCancelDialog(action, stepId, negative, positive);
    }

    @Override
    public void dismissLeftTimeDialog() {

    }

    @Override
    public void showCpaCommitDialog(String prize, String avail, boolean showCloseButton, boolean enable) {
        // For example, a prize of "0.5" and an available balance of "12.3" give a message saying
        // 0.5 yuan was earned and the balance is 12.3 yuan. The close button is added only when
        // showCloseButton is true; otherwise the dialog has no buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle("奖励已到账")
                .setMessage("获得" + prize + "元，当前余额" + avail + "元");
        if (showCloseButton) {
            builder.setNegativeButton("关闭", null);
        }
        builder.show();
    }

    @Override
    public void showTimeoutDialog(String taskId, String actionId) {
        // Turns the presenter's timeout into the listener's taskTimeout.
        onStateLinstener.taskTimeout();
    }

    public boolean isLeftTimeDialogFirst = true;

    @Override
    public void showListenLeftTimeDialog(NewTaskAction action) {

    }

    @Override
    public void picGuide(String url) {

    }


    @Override
    public void evaluateJavascript(final String value) {
        // After detach there is no activity to post to, so the script is dropped silently.
        if(getActivity() == null){
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // evaluateJavascript needs KitKat or later. The script's return value is received
                // and discarded.
                if (webView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(value, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {

                        }
                    });
                }
            }
        });

    }


    @Override
    public void onPause() {
        super.onPause();
        // pauseTimers pauses JavaScript timers for every web view in the process, not just this
        // one; onResume resumes them.
        if (webView != null) {
            webView.onPause();
            webView.pauseTimers();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
            webView.resumeTimers();

            // On later resumes, tasks whose configs mark them as an activity are reloaded from the
            // server with shelf_id; others only refresh step state. For example, resume 1
            // refreshes, and resume 2 reloads when isActivity() is true and refreshes when it is
            // false. newTaskData must be set here.
            if (isNotFirstResume && newTaskData.getConfigs().isActivity()) {
                newTaskPresenter.reload(shelf_id, newTaskData.getId());
            } else {
                isNotFirstResume = true;
                newTaskPresenter.refreshStepState();
            }

        }
    }

    @Override
    public void onDestroy() {
        // The presenter is torn down before the web view, and the web view is destroyed last.
        super.onDestroy();
        newTaskPresenter.destroy();
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    public void checkFailUpload(String actin_id, String task_id) {
        // Passes the action and task ids from the presenter to the host's failure screen.
        onStateLinstener.gotoFail(actin_id, task_id);
    }

    @Override
    public void checkUpload(String actin_id, String task_id) {

    }

    @Override
    public void notifyTaskApplyStatus(String taskId, String applyId, String pkgName, String text, NewTaskAction action, boolean success) {

    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        if (webView != null) {
            // Relative links in data resolve against baseUrl, and historyUrl becomes the
            // back-history entry.
            webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }
    }

    @Override
    public void loadData(String s) {
        if (webView != null) {
            // The charset goes in the MIME type, so the separate encoding argument is null.
            webView.loadData(s, "text/html;charset=UTF-8", null);
        }
    }


    @Override
    public void loadUrl(final String url) {
        if(getActivity() == null){
            return;
        }
        // Posted so the presenter can call it from any thread; loading must happen on the UI
        // thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void finishActivity() {
        // Does nothing once the fragment is detached.
        if(getActivity() == null){
            return;
        }
        getActivity().finish();
    }

    @Override
    public void uploadSuccess(NewTaskAction action, NewTaskCommitResult data, boolean isSuccess) {
    }

    @Override
    public void startWebviewListenFirActivity(NewTaskAction action) {
    }

    @Override
    public void startWebviewListenSecActivity(NewTaskAction action, List<NewTaskAction> list) {
    }

    @Override
    public void showWithdrawDialog() {

                // The withdraw request is handed to the host and no dialog is shown here.
                onStateLinstener.gotoWithDraw();

    }

    @Override
    public void commitSuccess(NewTaskAction action) {
        onStateLinstener.commitSuccess(action);
    }

    @Override
    public void cancelSuccess() {
        onStateLinstener.cancelSuccess();
    }

    @Override
    public void guideStart() {
        // Turns off dialogEnable, which the presenter reads through isDialogEnable. Nothing in
        // this class sets it back to true.
        dialogEnable = false;
        onStateLinstener.guideStart();
    }

    @Override
    public boolean isDialogEnable() {
        return dialogEnable;
    }

    @Override
    public void showCancelDialog(String title, String taskId, String actionId, int qualifyLimited, NewTaskAction action) {
        // The positive button "give up" sends commitCancel for the action. The negative button
        // "continue task" just dismisses the dialog.
        new AlertDialog.Builder(getActivity())
                .setMessage("确定放弃任务“" + title + "”吗？")
                .setPositiveButton("放弃", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        newTaskPresenter.commitCancel(action);
                    }
                })
                .setNegativeButton("继续任务", null)
                .show();
    }

    @Override
    public void gioPoint(String name, JSONObject jsonObject) {
    }

    @Override
    public void showBlackListDialog(String message) {
        // Shows the given message with a single "got it" button that dismisses the dialog.
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton("知道了", null)
                .show();
    }

    @Override
    public void showUninstallDialog(String pkg) {
        new AlertDialog.Builder(getActivity())
                .setMessage("请先卸载" + pkg + "，再开始任务")
                .setPositiveButton("去卸载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_DELETE with a package: URI opens the system uninstall prompt for
                        // that package.
                        startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + pkg)));
                    }
                })
                .show();
    }

    @Override
    public void showOpenWifiDialog() {
        new AlertDialog.Builder(getActivity())
                .setMessage("请先连接WiFi，再下载应用")
                .setPositiveButton("去连接", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system Wi-Fi settings so the user can connect before
                        // downloading.
                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    }
                })
                .show();
    }

    @Override
    public void showWarningDialog(NewTaskAction action) {

    }

    @Override
    public void startFloating(NewTaskData newTaskData,String actionId) {
        // The host decides how to show the floating window for this task and action.
        onStateLinstener.startFloating(newTaskData, actionId);
    }

    @Override
    public void openFloatingWindow(String actionId) {
        // Opens this app's overlay-permission page. The result returns to onActivityResult with
        // OVERLAY_PERMISSION_REQ_CODE, which reads the action id from SharedPreferences rather
        // than from this argument.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getActivity().getPackageName()));
        startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
    }

    @Override
    public void closeFloatingWindow() {
        onStateLinstener.closeFloatingWindow();
    }

    @Override
    public void openUsageStats() {
    }

    @Override
    public void statrActivityByUri(Uri uri,String packageName) {
        if(getActivity() == null){
            return;
        }
        // setPackage limits the view intent to one app, and the flags start it in a new task and
        // clear activities above an existing instance.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(uri);
        intent.setPackage(packageName);
        getActivity().startActivity(intent);
    }

    @Override
    public void startActionByPkName(String pkg) {
        if(getActivity() == null){
            return;
        }

        // A null package name is ignored without feedback.
        if(pkg == null){
            return;
        }

        PackageManager packageManager = getActivity().getPackageManager();
        Intent localIntent = new Intent();
        localIntent.setAction(Intent.ACTION_VIEW);
        localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Returns null when the package has no launcher entry. Any exception thrown by
        // startActivity is caught below and shows the "cannot jump" toast.
        Intent intent = packageManager.getLaunchIntentForPackage(pkg);


        try{
            getActivity().startActivity(intent);
        }catch(Exception e){
            e.printStackTrace();
            Toast.makeText(getActivity(), "无法跳转", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void startEditActivity(NewTaskAction action) {
        // Forwards the action to the host's edit screen.
        onStateLinstener.gotoEdit(action);
    }

    @Override
    public void qualifySuccess(NewTaskData mData, NewTaskAction newTaskAction) {
        // Forwards the task data and the qualifying action to the host.
        onStateLinstener.qualifySuccess(mData, newTaskAction);
    }



}
