package com.belnofen.pedesxsdk.newTask.presenter;

import java.lang.ref.WeakReference;

public class BasePresenter {

    public WeakReference<Object> mViewReference;
}
