/*
 * Callback receiving a player color and the result when a game ends.
 */
package com.veldavia.italiancheckers;

public interface OnGameOverListener {
    void onGameOver(int playerColor, GameResult result);
}
