package com.ixlara.book.activityComm;

class TextReader$HideSystemUIRunnable implements Runnable {
    /**
     * Defaults to false, so running this before setParams shows the system bars.
     */
    private boolean iHideEnable;
    final /*synthetic*/ TextReader this$0;

    TextReader$HideSystemUIRunnable(final TextReader this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void run() {
        // Starts from the current flags so that unrelated bits are kept.
        int systemUiVisibility = this.this$0.getWindow().getDecorView().getSystemUiVisibility();
        // toggles hide-navigation, fullscreen and immersive-sticky flags together
        if (this.iHideEnable) {
            systemUiVisibility = ((systemUiVisibility | 0x2 | 0x4) | 0x1000);
        }
        else {
            // These masks clear exactly the same three bits that the other branch sets.
            systemUiVisibility = (((systemUiVisibility & 0xFFFFFFFD) & 0xFFFFFFFB) & 0xFFFFEFFF);
        }
        this.this$0.getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
    }

    public void setParams(final boolean iHideEnable) {
        this.iHideEnable = iHideEnable;
    }
}
