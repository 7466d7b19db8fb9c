/*
 * Plain data holder for one square: coordinates, figure code, enable flag, numInList.
 */
package com.veldavia.italiancheckers;

public class Field {
    public boolean enable;
    public byte x;
    public byte y;
    public byte figure;
    public byte numInList;
}
