package com.veldavia.italiancheckers;

public class CheckersPosition {
	public int[][] elements;
	//------------------------------------------------------------------
	public CheckersPosition(boolean brazilian) {
		if (brazilian) 
			 elements = new int[14][14];
		else 
			elements = new int[12][12];
	}
	//------------------------------------------------------------------
	
}
