package com.ixlara.book.action;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/**
 * A background worker: messages sent to workHandler run {@link #work(Message)} on its own
 * HandlerThread; messages sent to uiHandler reach the UI observer on the main thread.
 */
public abstract class Worker {
    protected boolean isReady;
    protected Handler workHandler;
    protected Handler uiHandler;

    private HandlerThread iThread;
    private IAction$UiObserverCallBack iUiObserver;

    public Worker() {
        uiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message aMsg) {
                if (iUiObserver != null) {
                    iUiObserver.onUpdate(aMsg);
                }
            }
        };
    }

    /** The screen that receives this worker's uiHandler messages (null: none). */
    public void setUiObserver(IAction$UiObserverCallBack aObserver) {
        iUiObserver = aObserver;
    }

    /** Starts the worker thread; workHandler is usable when this returns. */
    public void startAttachToMainThread() {
        iThread = new HandlerThread(getClass().getSimpleName());
        iThread.start();
        workHandler = new Handler(iThread.getLooper()) {
            @Override
            public void handleMessage(Message aMsg) {
                work(aMsg);
            }
        };
        isReady = true;
    }

    public void quit() {
        isReady = false;
        if (iThread != null) {
            iThread.quit();
        }
    }

    /** Runs on the worker thread. */
    protected abstract void work(Message msg);
}
