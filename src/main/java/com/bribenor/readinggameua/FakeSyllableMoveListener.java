/*
 * Waits for each choice button's scatter animation to end. For the button at child index
 * correctIndex + 2, and only while the hint is unshown, it runs the one-time drag hint. The hidden
 * copy of the correct syllable is placed on that button's final spot and joined by a hand image.
 * Both then glide to the active slot, HintFadeRunnable fades them, and saveHintShown stops any
 * repeat.
 */
package com.bribenor.readinggameua;

import android.animation.Animator;
import android.graphics.Color;
import android.graphics.Point;
import android.view.ViewGroup;
import android.widget.Button;

class FakeSyllableMoveListener implements Animator.AnimatorListener {
    final FakeSyllableLayouter layouter;
    final int index;
    final Point point;

    FakeSyllableMoveListener(FakeSyllableLayouter layouter, int index, Point point){
        this.layouter = layouter;
        this.index = index;
        this.point = point;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Show the drag hint once, when the button two positions after the correct index has moved
        if (index == layouter.correctIndex + 2 && !layouter.activity.hintShown)
        {
            // The copy exists only for the qualifying first card built by showFakeSyllables, so
            // elsewhere nothing happens here.
            if (layouter.button != null){
                try {
                    layouter.button.setX(point.x);
                    layouter.button.setY(point.y);
                    if (layouter.button.getWidth() != layouter.activity.activeSyllButton.getWidth()) {
                        ViewGroup.LayoutParams param = layouter.button.getLayoutParams();
                        param.width = layouter.activity.activeSyllButton.getWidth();
                        layouter.button.setLayoutParams(param);
                    }
                    Button fingerBtn = new Button(layouter.activity.context);
                    fingerBtn.setBackgroundResource(layouter.activity.getResources().getIdentifier("hint_hand", "drawable",  layouter.activity.getPackageName()));
                    fingerBtn.setShadowLayer(24.0f, 4.0f, 4.0f, Color.BLACK);
                    // The hand sits at 40% of the syllable width and 80% of the button size from
                    // the copy's corner, and keeps that offset at the target. With syllableWidth
                    // 140 and buttonSize 120 the offset is (56, 96).
                    fingerBtn.setX((float)(layouter.button.getX() + layouter.activity.syllableWidth * 0.4));
                    fingerBtn.setY((float)(layouter.button.getY() + layouter.activity.buttonSize * 0.8));
                    fingerBtn.setLayoutParams(new ViewGroup.LayoutParams(layouter.activity.buttonSize, layouter.activity.buttonSize));
                    fingerBtn.setAlpha(0);
                    layouter.activity.fakeSyllablesContainer.addView(layouter.button);
                    layouter.activity.fakeSyllablesContainer.addView(fingerBtn);
                    fingerBtn.animate().alpha(1)
                            .x((float)(layouter.activity.activeSyllButton.getX() + layouter.activity.syllableWidth * 0.4))
                            .y((float)(layouter.activity.activeSyllButton.getY() + layouter.activity.buttonSize * 0.8))
                            .setDuration(2000).setStartDelay(500).start();

                    layouter.button.animate().alpha(1)
                            .x(layouter.activity.activeSyllButton.getX())
                            .y(layouter.activity.activeSyllButton.getY())
                            .setDuration(2000).setStartDelay(500).withEndAction(new HintFadeRunnable(this, fingerBtn)).start();

                    // This line is reached only if every step above succeeds; any exception is
                    // swallowed by the empty catch, which leaves hintShown unchanged here.
                    layouter.activity.saveHintShown();

                }
                catch (Exception hint_err) {
                }
            }
         }
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
