package com.ixlara.book.activityComm;

class TextReader$ThemeSettingPanel$2$1 implements Runnable {
    final TextReader$ThemeSettingPanel$2 checkedListener;

    TextReader$ThemeSettingPanel$2$1(final TextReader$ThemeSettingPanel$2 checkedListener) {
        super();
        this.checkedListener = checkedListener;
    }

    @Override
    public void run() {
        // Posted 50 ms after a style change, so it runs after the list refreshes in the listener.
        this.checkedListener.panel.SetCurrentThemeStyle();
    }
}
