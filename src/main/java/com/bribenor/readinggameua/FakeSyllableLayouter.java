/*
 * Scatters the choice buttons in the choice container to random spots that mostly do not overlap,
 * once that container has been laid out, and then unregisters itself. Each button is widened to
 * the active slot's width and slides to its spot over one second. A FakeSyllableMoveListener on
 * each slide may start the one-time drag hint; the correct index and the hidden hint button come
 * from the caller and are only passed on.
 */
package com.bribenor.readinggameua;

import android.content.res.Resources;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Random;

class FakeSyllableLayouter implements ViewTreeObserver.OnGlobalLayoutListener {

    final TestActivity activity;
    final int correctIndex;
    final Button button;

    FakeSyllableLayouter(TestActivity activity, int correctIndex, Button button){
        this.activity = activity;
        this.correctIndex = correctIndex;
        this.button = button;
    }

    @Override
    public void onGlobalLayout() {
        try {
            int containerWidth = activity.fakeSyllablesContainer.getWidth();
            int containerHeight = activity.fakeSyllablesContainer.getHeight();

            Resources resources = activity.context.getResources();
            // Looks up the platform's navigation bar height by resource name so the vertical range
            // leaves room for it; it is 0 when no such id exists.
            int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            int navigationBarHeight = (id > 0) ? resources.getDimensionPixelSize(id) : 0;

            Random random = new Random();
            ArrayList<Point> takenPositions = new ArrayList<>(4);
            for (int i = 0; i < activity.fakeSyllablesContainer.getChildCount(); i++) {
                View childView = activity.fakeSyllablesContainer.getChildAt(i);
                if (childView != null && childView instanceof Button && childView.getId() != R.id.nextBtn) {

                    // The new width applies on the next layout pass, so getWidth below still
                    // returns the old width during this pass.
                    if (childView.getWidth() != activity.activeSyllButton.getWidth()) {
                        ViewGroup.LayoutParams param = childView.getLayoutParams();
                        param.width = activity.activeSyllButton.getWidth();
                        childView.setLayoutParams(param);
                    }

                    // Pick a random free position; after 10 tries any position is accepted
                    int randomTriesNumber = 0;
                    boolean positionIsFree = true;
                    do {
                        positionIsFree = true;
                        randomTriesNumber++;
                        // If the container is no wider than the active slot, the bound is zero or
                        // negative, nextInt throws, and the catch records it. For y, with
                        // container height 1000, button 100, bar 48 and margin 5, y runs from 110
                        // to 861.
                        int randomX = random.nextInt(containerWidth - activity.activeSyllButton.getWidth());
                        int randomY = random.nextInt(containerHeight - (childView.getHeight() * 2) - navigationBarHeight) + childView.getHeight() + activity.syllMargin * 2;

                        Point topLeftPoint = new Point();
                        topLeftPoint.x = randomX;
                        topLeftPoint.y = randomY;

                        Point bottomRightPoint = new Point();
                        bottomRightPoint.x = topLeftPoint.x + childView.getWidth();
                        bottomRightPoint.y = topLeftPoint.y + childView.getHeight();

                        // Each taken spot is sized with this button's width and height, because
                        // all choices get the same width.
                        for (int j = 0; j < takenPositions.size(); j++) {
                            Point takenBottomRightPoint = new Point();
                            takenBottomRightPoint.x = takenPositions.get(j).x + childView.getWidth();
                            takenBottomRightPoint.y = takenPositions.get(j).y + childView.getHeight();

                            if (!activity.areApart(topLeftPoint, bottomRightPoint, takenPositions.get(j), takenBottomRightPoint) && randomTriesNumber < 10) {
                                positionIsFree = false;
                                break;
                            }

                        }

                        if (positionIsFree) {
                            takenPositions.add(topLeftPoint);
                            childView.animate().setListener(new FakeSyllableMoveListener(this, i, topLeftPoint)).x(topLeftPoint.x).y(topLeftPoint.y).setDuration(1000).start();
                            // When the hint was already shown, each placed button also shakes the
                            // active slot, so the shake repeats once per button.
                            if (activity.hintShown)
                                activity.animateActiveSyllable();
                            break;

                        }
                    } while (!positionIsFree);
                }
            }
            takenPositions.clear();
            // Removing the listener makes it run once; otherwise the width changes above would
            // trigger another pass and scatter the buttons again. If an exception skips this line,
            // the listener stays registered and tries again on the next pass.
            activity.fakeSyllablesContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
        catch (Exception moveSyllEx) {
            activity.crashlytics.recordException(new Throwable("FakeSylls initial moving failed: " + moveSyllEx.getMessage()));
        }


    }
}
