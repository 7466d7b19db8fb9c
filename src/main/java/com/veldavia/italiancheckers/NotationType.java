package com.veldavia.italiancheckers;

/**
 * Styles for writing squares in move notation.
 */
public enum NotationType {
    Russian,        //Notation used in russian checkers
    Brazilian,      //Notation used in brazilian checkers
    Checkers        //Notation used in English draughts (Checkers)
}
