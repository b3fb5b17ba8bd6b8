package com.ixlara.book.activityComm;

/**
 * Posted 500 ms after ExtraReader is started, so the theme panel closes after the launch.
 */
class TextReader$ThemeSettingPanel$1$2 implements Runnable {
    final TextReader$ThemeSettingPanel$1 clickListener;

    TextReader$ThemeSettingPanel$1$2(final TextReader$ThemeSettingPanel$1 clickListener) {
        super();
        this.clickListener = clickListener;
    }

    @Override
    public void run() {
        this.clickListener.panel.reader.DestroyThemeSettingPanel();
    }
}
