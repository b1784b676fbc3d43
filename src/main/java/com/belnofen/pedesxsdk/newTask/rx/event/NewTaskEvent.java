/*
 * Immutable wrapper that carries one payload of any type over the event bus.
 */
package com.belnofen.pedesxsdk.newTask.rx.event;

public class NewTaskEvent<T> {

    private final T data;

    public NewTaskEvent(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }
}
