/*
 * Runnable that sets or clears three system UI visibility flags on the reader window's decor view
 * and leaves every other bit unchanged. Callers pick the direction with setParams before running
 * it. The flag starts as false, so a run before any setParams call clears the flags.
 */
package com.ixlara.book.activityComm;

import com.ixlara.book.config.ConstantValues;

class TextReader$HideSystemUIRunnable implements Runnable {
    /**
     * Read on every run, so when one instance is reused, each run follows the most recent
     * setParams value.
     */
    private boolean iHideEnable;
    final TextReader reader;

    TextReader$HideSystemUIRunnable(final TextReader reader) {
        this.reader = reader;
    }

    @Override
    public void run() {
        // Starting from the current visibility keeps bits set elsewhere intact: OR adds the three
        // flags, and AND with their complements removes them.
        int systemUiVisibility = this.reader.getWindow().getDecorView().getSystemUiVisibility();
        // toggles hide-navigation, fullscreen and immersive-sticky flags together
        if (this.iHideEnable) {
            systemUiVisibility = systemUiVisibility | ConstantValues.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | ConstantValues.SYSTEM_UI_FLAG_FULLSCREEN | ConstantValues.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        else {
            systemUiVisibility = systemUiVisibility & ~ConstantValues.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    & ~ConstantValues.SYSTEM_UI_FLAG_FULLSCREEN & ~ConstantValues.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        this.reader.getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
    }

    public void setParams(final boolean iHideEnable) {
        this.iHideEnable = iHideEnable;
    }
}
