/*
 * Runs as the end action of the hint copy's glide and fades both the hand button and that copy to
 * transparent over 100 ms.
 */
package com.bribenor.readinggameua;

import android.widget.Button;

class HintFadeRunnable implements Runnable {

    final FakeSyllableMoveListener listener;
    final Button fingerBtn;

    HintFadeRunnable(FakeSyllableMoveListener listener,  Button fingerBtn){
        this.listener = listener;
        this.fingerBtn = fingerBtn;
    }

    @Override
    public void run() {
        fingerBtn.animate().alpha(0).setDuration(100);
        listener.layouter.button.animate().alpha(0).setDuration(100);
    }
}
