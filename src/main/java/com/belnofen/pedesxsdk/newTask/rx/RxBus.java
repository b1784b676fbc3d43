/*
 * A process-wide event bus. post pushes any object to every current subscriber, and toObservable
 * narrows the stream to one type. A subscriber sees only events posted after it subscribes,
 * because a PublishSubject keeps no history.
 */
package com.belnofen.pedesxsdk.newTask.rx;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * One app-wide event bus.
 */
public class RxBus {

    private static final RxBus INSTANCE = new RxBus();

    /**
     * toSerialized lets post be called from several threads at once without breaking the stream's
     * order rules.
     */
    private final Subject<Object> subject = PublishSubject.create().toSerialized();

    public static RxBus getInstance() {
        return INSTANCE;
    }

    public void post(Object event) {
        subject.onNext(event);
    }

    public <T> Observable<T> toObservable(Class<T> type) {
        return subject.ofType(type);
    }
}
