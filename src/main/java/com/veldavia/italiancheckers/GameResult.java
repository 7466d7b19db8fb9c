/*
 * Game outcomes; None marks a game ended without a decided result.
 */
package com.veldavia.italiancheckers;

public enum GameResult {
    None,
    WhiteWin,
    BlackWin,
    Draw,
    DrawRepetitionPosition,
    DrawStalemate,
    DrawInsufficientMaterial
}
