/*
 * Allocates a square integer grid for a position, 14 by 14 when international is set and 12 by 12
 * otherwise.
 */
package com.veldavia.italiancheckers;

public class CheckersPosition {
	public int[][] elements;
	//------------------------------------------------------------------
	public CheckersPosition(boolean international) {
		if (international) 
			 elements = new int[14][14];
		else 
			elements = new int[12][12];
	}
	//------------------------------------------------------------------
	
}
