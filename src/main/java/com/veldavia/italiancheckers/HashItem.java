/*
 * One stored search entry: position key, score, depth and move.
 */
package com.veldavia.italiancheckers;

public class HashItem {
    public long key;
    public float score;
    public byte depth;
    public Move move;
}
