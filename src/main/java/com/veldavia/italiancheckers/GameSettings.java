/*
 * Mutable option set that Game fills from SharedPreferences and copies field by field.
 */
package com.veldavia.italiancheckers;

public class GameSettings {
    public boolean sounds;
    public boolean lastMove;
    public boolean legalMoves;
    public boolean autosave;
    public int gameKind;
    public int fieldsSkin;
    public int figuresSkin;
    public int level;
    public boolean useOpeningsBook;
    public String lang;
}
