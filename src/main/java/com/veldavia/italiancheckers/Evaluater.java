/*
 * Base for position scorers: evaluate returns a score for board from color's side.
 */
package com.veldavia.italiancheckers;

public abstract class Evaluater {

    public Board board;
    public int checkerValue;
    public int queenValue;
    public boolean onlyMaterial;

    public abstract float evaluate(int color);
}
