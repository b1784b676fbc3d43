package com.belnofen.pedesxsdk.newTask.view;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

/**
 * The X5 web view of the task page.
 */
public class NewTaskWebView extends WebView {

    public NewTaskWebView(Context context) {
        super(context);
    }

    public NewTaskWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
