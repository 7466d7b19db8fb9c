/*
 * Plain pair of byte board coordinates, x and y.
 */
package com.veldavia.italiancheckers;

public class FieldCoord {
    public byte x;
    public byte y;
}
