/*
 * Turns touch gestures on the playback visualization into view commands. Every scroll passes its
 * horizontal distance to the view. A fling is forwarded only when its horizontal speed, in either
 * direction, reaches 1000 pixels per second. onDown returns true so the detector keeps tracking
 * the gesture, and vertical movement is ignored.
 */
package com.renverex.temi.PlaybackVisualization;

import android.view.GestureDetector;
import android.view.MotionEvent;

class PlaybackVisualizationGestureListener extends GestureDetector.SimpleOnGestureListener {
    private final int MINIMUM_POINTS_PER_SECOND_TO_ACTIVATE_FLINGING = 1000;

    private PlaybackVisualizationView view;

    public PlaybackVisualizationGestureListener(PlaybackVisualizationView view) {
        this.view = view;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        view.scrollVisualization(distanceX);

        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        float velX = Math.abs(velocityX);

        if (velX >= MINIMUM_POINTS_PER_SECOND_TO_ACTIVATE_FLINGING) {
            view.flingVisualization(velocityX);
        }

        return true;
    }
}
