/*
 * Generates one side's moves on a fixed 8x8 board where men move and capture only forward, and
 * kings move or jump one square along any diagonal. generate sends each enabled king to kingMoves
 * and each man to mensCaptures. Both build multi-jump chains recursively into one shared capture
 * list, editing and restoring the shared position array around each branch. Quiet one-step moves
 * are added only while no capture has been found. When captures exist they replace the quiet moves
 * and are filtered by capture count, then by how many kings each chain takes.
 */
package com.veldavia.italiancheckers;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CheckersGenerator extends Generator {
	//-----------------------------------------------------------------------
	public CheckersGenerator() {
		super();
		notationType = NotationType.Checkers;
	}

	//-----------------------------------------------------------------------
	@Override
	public List<Move> generate(Board board, int color) {
		List<Move> list = new ArrayList<Move>();
		List<Move> captList = new ArrayList<Move>();
		Move move = Types.getEmptyMove();
		Field field;
		byte oppColor = (byte)(color == 1 ? 2 : 1);
			
		int[][] position = board.getPosition();
			
		List<Field> figures = board.getBlackFigures();
		byte myColor = 2;

		if (color == 1) {
			figures = board.getWhiteFigures();
			myColor = 1;
		}
		if (figures.size() == 0) 
			return new LinkedList<Move>();
		for (byte i = 0; i < figures.size(); i++) {
			if (figures.get(i).enable) {
				byte yFrom = figures.get(i).y;
				byte xFrom = figures.get(i).x;
				// Squares sit inside a two-cell margin and rows are packed eight wide; y 3 and x 4
				// give 1*8 + 2 = 10.
				move.src = (byte)((yFrom - 2)*8 + xFrom - 2);
				move.transformation = false;
				move.captured = null;
				move.fields = null;
				int fig = position[yFrom][xFrom];
				// bit 8 marks a king, bit 4 a man
				if ((fig & 8) == 8) {
					kingMoves(xFrom, yFrom, position, oppColor, captList, Types.getEmptyMove());
					// A king steps one square along each of the four diagonals only if no capture
					// has been found for any piece so far.
					if (captList.size() == 0) {
						if (position[yFrom + 1][xFrom + 1] == 0)  {
							move.dst = (byte)((yFrom - 1)*8 + (xFrom - 1));
							list.add(0, Types.copyMove(move));
						}
						if (position[yFrom + 1][xFrom - 1] == 0) {
							move.dst = (byte)((yFrom - 1)*8 + (xFrom - 3));
							list.add(0, Types.copyMove(move));
						}
						if (position[yFrom - 1][xFrom + 1] == 0) {
							move.dst = (byte)((yFrom - 3)*8 + (xFrom - 1));
							list.add(0, Types.copyMove(move));
						}
						if (position[yFrom - 1][xFrom - 1] == 0) {
							move.dst = (byte)((yFrom - 3)*8 + (xFrom - 3));
							list.add(0, Types.copyMove(move));
						}
					} 
				} else if ((fig & 4) == 4) {
						mensCaptures(xFrom, yFrom, position, oppColor, captList, Types.getEmptyMove());
						if (captList.size() == 0) {
							byte vert = (byte)(myColor == 1 ? -1 : 1);
							// White promotes on entering row 2 and black on entering row 9, the
							// first and last playing rows.
							if ((myColor == 1 && yFrom + vert == 2) || (myColor == 2 && yFrom + vert == 9)) {
								move.transformation = true;
								move.initFigure = Types.CHECKER;
								move.finalFigure = Types.CHECKER_QUEEN;
							}
							if (position[yFrom + vert][xFrom + 1] == 0) {
								move.dst = (byte)((yFrom + vert - 2)*8 + xFrom - 1);
								if (move.transformation)
									list.add(0, Types.copyMove(move));
								else
									list.add(Types.copyMove(move));
							}
							if (position[yFrom + vert][xFrom - 1] == 0) {
								move.dst = (byte)((yFrom + vert - 2)*8 + xFrom - 3);
								if (move.transformation)
									list.add(0, Types.copyMove(move));
								else
									list.add(Types.copyMove(move));
							}
						}
						 
					} 
				}
			}
		if (captList.size() > 0) {
			list = new LinkedList<Move>();
			// maxCount is the size of the last recorded chain. Larger chains are always kept.
			// Equal chains are kept only if they take at least as many kings as the best so far,
			// and a new best clears the list. For two 2-capture chains taking 0 and then 1 king,
			// the first is added with countKings 0, and the second clears it and sets countKings
			// to 1.
			int maxCount = captList.get(captList.size() - 1).captured.size();
			int countKings = 0;
			
			for (int i = 0; i < captList.size(); i++) {
				move = captList.get(i);
				if (move.captured.size() > maxCount) {
					list.add(move);
				} else if (move.captured.size() == maxCount) {
					int tmpCountKings = 0;
					for (int j = 0; j < move.captured.size(); j++) {
						field = move.captured.get(j);
						// Reads the captured square from the restored position, where the 0x80
						// flag is gone, so bit 8 tells whether a king was taken.
						if ((position[field.y][field.x] & 8) == 8) {
							tmpCountKings++;
						}
					}
					if (countKings == tmpCountKings) {
						list.add(move);
					} else if (tmpCountKings > countKings) {
						list.clear();
						list.add(move);
						countKings = tmpCountKings;
					}
				}
			}
		}
		return list;
	}
	//-----------------------------------------------------------------------
	private void kingMoves(byte xFrom, byte yFrom, int[][]  position, byte oppColor, List<Move> captList, Move move) {
		// Single-square jumps along all four diagonals, recursing from each landing square; kings
		// never promote, so transformation stays false.
		Move move1 = Types.getEmptyMove();
		Field field;

		if (!Types.moveIsEmpty(move)) 
			move1.src = move.src;
		else
			move1.src = (byte)((yFrom - 2)*8 + xFrom - 2);
		for (byte k = 0; k <= 1; k++) {
			for (byte j = 0; j <= 1; j++) {
				if ((position[yFrom + DY_DIRECTION[k]][xFrom + DX_DIRECTION[j]] & oppColor) == oppColor
						&& position[yFrom + DY_DIRECTION[k]*2][xFrom + DX_DIRECTION[j]*2] == 0
						&& (position[yFrom + DY_DIRECTION[k]][xFrom + DX_DIRECTION[j]] & 0x80 ) == 0) {
					move1.transformation = false;
					byte x = (byte)(xFrom + DX_DIRECTION[j]*2);
					byte y = (byte)(yFrom + DY_DIRECTION[k]*2);
					move1.dst = (byte)((y - 2)*8 + (x - 2));
					field = new Field();
					field.x = (byte)(xFrom + DX_DIRECTION[j]);
					field.y = (byte)(yFrom + DY_DIRECTION[k]);
					field.figure = (byte)position[yFrom + DY_DIRECTION[k]][xFrom + DX_DIRECTION[j]];
					field.enable = false;
					field.numInList = 0;
					move1.captured = new LinkedList<Field>();
					move1.fields = new LinkedList<Byte>();
					if (!Types.moveIsEmpty(move)) {
						for (byte i = 0; i < move.captured.size(); i++) {
							move1.captured.add(move.captured.get(i));
						}
						for (byte i = 0; i < move.fields.size(); i++) {
							move1.fields.add(move.fields.get(i));
						}							
					}
					move1.captured.add(field);
					move1.fields.add(move1.dst);
					int oldCount = captList.size();
					byte figureFrom = (byte)position[yFrom][xFrom];
					// Lifts the king and flags the jumped piece for the recursion, then restores
					// both, leaving the caller's position unchanged.
					position[yFrom][xFrom] = 0;
					// temporarily mark the jumped piece as captured
					position[yFrom + DY_DIRECTION[k]][xFrom + DX_DIRECTION[j]] = (byte)(position[yFrom + DY_DIRECTION[k]][xFrom + DX_DIRECTION[j]] | 0x80);
					kingMoves(x, y, position, oppColor, captList, move1);
					position[yFrom][xFrom] = figureFrom;
					position[yFrom + DY_DIRECTION[k]][xFrom + DX_DIRECTION[j]] = (byte)(position[yFrom + DY_DIRECTION[k]][xFrom + DX_DIRECTION[j]] & 0x7F);
					// Keeps the chain only if no longer continuation was recorded and it is not
					// shorter than the last entry.
					if ((oldCount >= captList.size()) && !(captList.size() > 0 && move1.captured.size() < captList.get(captList.size() 
						 	- 1).captured.size())) { 
						captList.add(Types.copyMove(move1));
					}
				}
			}
		}
	}
	//-----------------------------------------------------------------------
	private void mensCaptures(byte xFrom, byte yFrom, int[][] position, byte oppColor, List<Move> captList, Move move) {
		// Builds chains the same way as kingMoves, limited to the single forward row.
		Move move1 = Types.getEmptyMove();
		Field field;

		if (!Types.moveIsEmpty(move)) 
			move1.src = move.src;
		else
			move1.src = (byte)((yFrom - 2)*8 + xFrom - 2);
		// men capture only forward, so only one vertical direction is tried
		byte dy = 0;
		// dy picks the DY_DIRECTION entry for the mover: index 1 when the opponent is white (color
		// 1), otherwise index 0.
		if (oppColor == 1) 
			dy = 1;
		for (byte j = 0; j <= 1; j++) {
			if ((position[yFrom + DY_DIRECTION[dy]][xFrom + DX_DIRECTION[j]] & oppColor) == oppColor
						&& position[yFrom + DY_DIRECTION[dy]*2][xFrom + DX_DIRECTION[j]*2] == 0
						&& (position[yFrom + DY_DIRECTION[dy]][xFrom + DX_DIRECTION[j]] & 0x80 ) == 0) {
					move1.transformation = false;
					byte x = (byte)(xFrom + DX_DIRECTION[j]*2);
					byte y = (byte)(yFrom + DY_DIRECTION[dy]*2);
					move1.dst = (byte)((y - 2)*8 + (x - 2));
					field = new Field();
					field.x = (byte)(xFrom + DX_DIRECTION[j]);
					field.y = (byte)(yFrom + DY_DIRECTION[dy]);
					field.figure = (byte)position[yFrom + DY_DIRECTION[dy]][xFrom + DX_DIRECTION[j]];
					field.enable = false;
					field.numInList = 0;
					move1.captured = new LinkedList<Field>();
					move1.fields = new LinkedList<Byte>();
					if (!Types.moveIsEmpty(move)) {
						for (byte i = 0; i < move.captured.size(); i++) {
							move1.captured.add(move.captured.get(i));
						}
						for (byte i = 0; i < move.fields.size(); i++) {
							move1.fields.add(move.fields.get(i));
						}							
					}
					// A jump that reaches the promotion row is recorded at once and ends the
					// chain, with no recursion from that square.
					if ((oppColor == 1 && yFrom + DY_DIRECTION[dy]*2 == 9) ||
						(oppColor == 2 && yFrom + DY_DIRECTION[dy]*2 == 2)) {
						move1.transformation = true;
						move1.initFigure = Types.CHECKER;
						move1.finalFigure = Types.CHECKER_QUEEN;
					}
					move1.captured.add(field);
					move1.fields.add(move1.dst);
					if (move1.transformation) 
						captList.add(Types.copyMove(move1));
 					else {
 						
 						int oldCount = captList.size();
 						byte figureFrom = (byte)position[yFrom][xFrom];
						position[yFrom][xFrom] = 0;
						position[yFrom + DY_DIRECTION[dy]][xFrom + DX_DIRECTION[j]] = (byte)(position[yFrom + DY_DIRECTION[dy]][xFrom + DX_DIRECTION[j]] | 0x80);
						mensCaptures(x, y, position, oppColor, captList, move1);
						position[yFrom][xFrom] = figureFrom;
						position[yFrom + DY_DIRECTION[dy]][xFrom + DX_DIRECTION[j]] = (byte)(position[yFrom + DY_DIRECTION[dy]][xFrom + DX_DIRECTION[j]] & 0x7F);
						if ((oldCount >= captList.size()) && !(captList.size() > 0 && move1.captured.size() < captList.get(captList.size() 
								 	- 1).captured.size())) { 
							captList.add(Types.copyMove(move1));
						}
					}
				}
			}
		return;
	}
	//-----------------------------------------------------------------------
}
