package utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.tencent.smtt.sdk.WebView;

public class ClipboardUtils {

    /**
     * Puts text on the clipboard and toasts msg.
     */
    public static void copy(String text, String msg, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Type "webview" opens the URL in the page's web view; any other type hands it to the app that
     * takes it.
     */
    public static void openUrlByType(String type, final String schemes, Context context, final WebView webView) {
        if ("webview".equals(type)) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(schemes);
                }
            });
        } else {
            openByIntent(schemes, context);
        }
    }

    public static void openByIntent(String schemes, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(schemes));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, "无法跳转", Toast.LENGTH_SHORT).show();
        }
    }
}
