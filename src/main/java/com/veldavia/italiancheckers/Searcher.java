/*
 * Base class for move searchers: subclasses run search for a colour using the shared board,
 * generator and evaluator, and store the result that getBestMove returns.
 */
package com.veldavia.italiancheckers;

// Абстрактный класс поиска
public abstract class Searcher {
    public Evaluater evaluater;
    public Generator generator;
    public Board     board;
    protected byte   fSearchDepth;
    public  byte     depth;
    public  boolean  overtime;
    protected Move fBestMove;

    public abstract Move search(byte color);
    public          Move getBestMove() {return fBestMove;}
}
