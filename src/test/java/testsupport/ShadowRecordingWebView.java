/*
 * Records every script sent to a WebView through evaluateJavascript, in call order, then passes it
 * to the normal Robolectric handling so the last script is still tracked.
 */
package testsupport;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps every script that a web view was sent, not only the last. */
@Implements(WebView.class)
public class ShadowRecordingWebView extends ShadowWebView {

    /**
     * Copy-on-write, so tests can stream over it while new scripts are added.
     */
    public final List<String> scripts = new CopyOnWriteArrayList<>();

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        scripts.add(script);
        super.evaluateJavascript(script, callback);
    }
}
