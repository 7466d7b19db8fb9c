/*
 * Callback with one argument-free method that signals a move.
 */
package com.veldavia.italiancheckers;

public interface OnMoveListener {
    void onMove();
}
