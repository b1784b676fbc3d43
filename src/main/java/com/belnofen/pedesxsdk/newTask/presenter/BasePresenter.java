/*
 * Holds the presenter's view weakly, so the view can be collected while the presenter lives.
 */
package com.belnofen.pedesxsdk.newTask.presenter;

import java.lang.ref.WeakReference;

public class BasePresenter<V> {

    public WeakReference<V> mViewReference;
}
