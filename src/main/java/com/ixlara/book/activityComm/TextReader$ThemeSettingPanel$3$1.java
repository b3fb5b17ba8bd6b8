package com.ixlara.book.activityComm;

class TextReader$ThemeSettingPanel$3$1 implements Runnable {
    final TextReader$ThemeSettingPanel$3 itemClickListener;

    TextReader$ThemeSettingPanel$3$1(final TextReader$ThemeSettingPanel$3 itemClickListener) {
        super();
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void run() {
        // Moves the list selection back to the background in use, iSelectedReadbg, after a
        // rejected click.
        this.itemClickListener.panel.iReadbgListView.setLayoutTag(true);
        this.itemClickListener.panel.iReadbgListView.setSelection(this.itemClickListener.panel.iSelectedReadbg);
    }
}
