package com.ixlara.book.action;

import android.os.Message;

/** Base of the actions: doAction does nothing unless a subclass overrides it. */
public abstract class TAction implements IAction {
    public TAction() {
    }

    @Override
    public Object doAction(Object... data) {
        return null;
    }

    @Override
    public void updateToUi(Message msg) {
    }
}
