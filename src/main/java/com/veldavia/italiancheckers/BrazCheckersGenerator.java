/*
 * Generates one side's moves on a board whose size comes from the Board, where men capture along
 * every diagonal the direction tables give and kings slide any distance. generate walks the side's
 * enabled pieces and sends kings to queenMoves and men to checkersCaptures. A man's forward steps
 * are added only while no capture has been found. Both helpers recurse through multi-jump chains,
 * editing the shared position array and restoring it after each branch, and append finished chains
 * to one shared capture list. If that list is non-empty it replaces the quiet moves, keeping only
 * the chains with the most captures.
 */
package com.veldavia.italiancheckers;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BrazCheckersGenerator extends Generator {
    /**
     * Set from the board at the start of each generate call; both helpers read it for index
     * arithmetic, so its value holds only within that call.
     */
    private byte boardSize = Types.BOARD_SIZE;
	//-----------------------------------------------------------------------
	public BrazCheckersGenerator() {
		super();
		notationType = NotationType.Brazilian;
	}
	//-----------------------------------------------------------------------
	@Override
	public List<Move> generate(Board board, int color) {
		List<Move> list = new ArrayList<Move>();
		List<Move> captList = new ArrayList<Move>();
		// Scratch move reused for every piece; each stored entry is a copy, and its per-piece
		// fields are reset below before use.
		Move move = Types.getEmptyMove();
		byte oppColor = (byte)(color == 1 ? 2 : 1);

		boardSize = board.getBoardSize();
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
				// Squares sit inside a two-cell margin, so subtracting 2 from each coordinate
				// gives board coordinates, and rows are packed with a stride of boardSize + 1; for
				// boardSize 8, y 3 and x 4 give 1*9 + 2 = 11.
				move.src = (byte)((yFrom - 2)*(boardSize + 1) + xFrom - 2);
				move.transformation = false;
				move.captured = null;
				move.fields = null;
				int fig = position[yFrom][xFrom];
				// bit 8 marks a king, bit 4 a man
				if ((fig & 8) == 8) 
					queenMoves(xFrom, yFrom, position, oppColor, captList, list, Types.getEmptyMove());
				else {
					if ((fig & 4) == 4) {
						checkersCaptures(xFrom, yFrom, position, oppColor, captList, Types.getEmptyMove());
						// captList is shared by all pieces, so once any earlier piece has a
						// capture, later men skip their quiet steps too; quiet moves already in
						// list are replaced at the end anyway.
						if (captList.size() == 0) {
							byte vert = (byte)(myColor == 1 ? -1 : 1);
							// White steps toward row 2 and black toward row boardSize + 2, the
							// first and last playing rows inside the margin.
							if ((myColor == 1 && yFrom + vert == 2) || (myColor == 2 && yFrom + vert == boardSize + 2)) {
								move.transformation = true;
								move.initFigure = Types.CHECKER;
								move.finalFigure = Types.CHECKER_QUEEN;
							}
							if (position[yFrom + vert][xFrom + 1] == 0) {
								move.dst = (byte)((yFrom + vert - 2)*(boardSize + 1) + xFrom - 1);
								// Promoting moves go to the front of the list, other quiet moves
								// to the back.
								if (move.transformation)
									list.add(0, Types.copyMove(move));
								else
									list.add(Types.copyMove(move));
							}
							if (position[yFrom + vert][xFrom - 1] == 0) {
								move.dst = (byte)((yFrom + vert - 2)*(boardSize + 1) + xFrom - 3);
								if (move.transformation)
									list.add(0, Types.copyMove(move));
								else
									list.add(Types.copyMove(move));
							}
						}
					}
				}
			}
		}
		if (captList.size() > 0) {
			list = new LinkedList<Move>();
			// A chain is appended only when it is no shorter than the current last entry, so
			// capture counts never decrease along captList and the last entry holds the maximum.
			int maxCount = captList.get(captList.size() - 1).captured.size();
			for (byte i = 0; i < captList.size(); i++) {
				if (captList.get(i).captured.size() >= maxCount) {
					list.add(captList.get(i));
				}
			}
		}
		return list;
	}
	//-----------------------------------------------------------------------
	private void checkersCaptures(byte xFrom, byte yFrom, int[][]  position, byte oppColor, List<Move> captList, Move move) {
		// Extends the partial chain in move by one jump in each direction; an empty move means the
		// chain starts here, so src is computed from the current square.
		Move move1 = Types.getEmptyMove();
		Field field;

		if (!Types.moveIsEmpty(move)) 
			move1.src = move.src;
		else
			move1.src = (byte)((yFrom - 2)*(boardSize +1) + xFrom - 2);
		for (byte k = 0; k <= 1; k++) {
			for (byte j = 0; j <= 1; j++) {
				// A jump needs an opponent piece next to this square, an empty square right behind
				// it, and the neighbour not already carrying the 0x80 flag set on pieces jumped
				// earlier in this chain.
				if ((position[yFrom + DY_DIRECTION[k]][xFrom + DX_DIRECTION[j]] & oppColor) == oppColor
						&& position[yFrom + DY_DIRECTION[k]*2][xFrom + DX_DIRECTION[j]*2] == 0
						&& (position[yFrom + DY_DIRECTION[k]][xFrom + DX_DIRECTION[j]] & 0x80 ) == 0) {
					move1.transformation = false;
					byte x = (byte)(xFrom + DX_DIRECTION[j]*2);
					byte y = (byte)(yFrom + DY_DIRECTION[k]*2);
					move1.dst = (byte)((y - 2)*(boardSize + 1) + (x - 2));
					field = new Field();
					field.x = (byte)(xFrom + DX_DIRECTION[j]);
					field.y = (byte)(yFrom + DY_DIRECTION[k]);
					field.figure = (byte)position[yFrom + DY_DIRECTION[k]][xFrom + DX_DIRECTION[j]];
					field.enable = false;
					field.numInList = 0;
					move1.captured = new LinkedList<Field>();
					move1.fields = new LinkedList<Byte>();
					// Copies the earlier jumps into fresh lists so sibling branches do not share
					// or alter one another's chains.
					if (!Types.moveIsEmpty(move)) {
						for (byte i = 0; i < move.captured.size(); i++) {
							move1.captured.add(move.captured.get(i));
						}
						for (byte i = 0; i < move.fields.size(); i++) {
							move1.fields.add(move.fields.get(i));
						}							
					}
					// Landing on the far row marks promotion, but the chain still continues from
					// that square.
					if ((oppColor == 1 && yFrom + DY_DIRECTION[k]*2 == boardSize + 2) ||
						(oppColor == 2 && yFrom + DY_DIRECTION[k]*2 == 2)) {
						move1.transformation = true;
						move1.initFigure = Types.CHECKER;
						move1.finalFigure = Types.CHECKER_QUEEN;
					}
					move1.captured.add(field);
					move1.fields.add(move1.dst);
					int oldCount = captList.size();
					byte figureFrom = (byte)position[yFrom][xFrom];
					// Lifting the piece off its start square and flagging the jumped piece lets
					// the recursion see the board as it stands mid-chain; both edits are undone
					// right after the call, so the caller's position is unchanged on return.
					position[yFrom][xFrom] = 0;
					// temporarily mark the jumped piece as captured
					position[yFrom + DY_DIRECTION[k]][xFrom + DX_DIRECTION[j]] = (byte)(position[yFrom + DY_DIRECTION[k]][xFrom + DX_DIRECTION[j]] | 0x80);
					checkersCaptures(x, y, position, oppColor, captList, move1);
					position[yFrom][xFrom] = figureFrom;
					position[yFrom + DY_DIRECTION[k]][xFrom + DX_DIRECTION[j]] = (byte)(position[yFrom + DY_DIRECTION[k]][xFrom + DX_DIRECTION[j]] & 0x7F);
					// Records this chain only when the recursion added no longer continuation and
					// the chain is not shorter than the last stored one; with a 2-capture chain
					// last, a 1-capture chain here is discarded.
					if ((oldCount >= captList.size()) && !(captList.size() > 0 && move1.captured.size() < captList.get(captList.size() 
						 	- 1).captured.size())) { 
						captList.add(Types.copyMove(move1));
					}
				}
			}
		}
	}
	//-----------------------------------------------------------------------
	private void queenMoves(byte xFrom, byte yFrom, int[][] position, byte oppColor, List<Move> captList, List<Move> list, Move move) {
		// Inherits the source and any promotion data from the partial chain so that continuations
		// keep them.
		Move move1 = Types.getEmptyMove();

		if (!Types.moveIsEmpty(move)) {
			move1.src = move.src;
			move1.initFigure = move.initFigure;
			move1.finalFigure = move.finalFigure;
			move1.transformation = move.transformation;
		} else
			move1.src = (byte)((yFrom - 2)*(boardSize + 1) + xFrom - 2);
		// Quiet slides are produced only when no capture exists yet and this call is not
		// continuing a capture chain.
		boolean bShortMove = (captList.size() > 0) || (!Types.moveIsEmpty(move) && 
					(Types.moveIsCapture(move) == true));
		for (byte k = 0; k <= 1; k++) {
			for (byte j = 0; j <= 1; j++) {
				byte step = 1;
				// Slides while squares are empty, and the loop stops only at a non-zero cell, so
				// the margin cells must be non-zero. Each free square becomes a quiet move placed
				// at the front of list.
				while (position[yFrom + DY_DIRECTION[k]*step][xFrom + DX_DIRECTION[j]*step] == 0) {
					if (!bShortMove) {
						move1.dst = (byte)((yFrom - 2 + DY_DIRECTION[k]*step)*(boardSize + 1) + (xFrom - 2 + DX_DIRECTION[j]*step));
						list.add(0, Types.copyMove(move1));
					}
					step++;
				}
				// The first occupied square after the slide can be jumped if it holds an unflagged
				// opponent piece; every empty square behind it is a separate landing choice, each
				// explored recursively.
				if (((position[yFrom + DY_DIRECTION[k]*step][xFrom + DX_DIRECTION[j]*step] & oppColor) == oppColor) &&
					(position[yFrom + DY_DIRECTION[k]*step][xFrom + DX_DIRECTION[j]*step] & 0x80 ) == 0) {
					Field field = new Field();
					field.x = (byte)(xFrom + DX_DIRECTION[j]*step);
					field.y = (byte)(yFrom + DY_DIRECTION[k]*step);
					field.figure = (byte)position[yFrom + DY_DIRECTION[k]*step][xFrom + DX_DIRECTION[j]*step];
					field.enable = false;
					field.numInList = 0;
					byte step1 = 1;
					while (position[yFrom + DY_DIRECTION[k]*(step + step1)][xFrom + DX_DIRECTION[j]*(step + step1)] == 0) {
						byte x = (byte)(xFrom + DX_DIRECTION[j]*(step + step1));
						byte y = (byte)(yFrom + DY_DIRECTION[k]*(step + step1));
						move1.dst = (byte)((y - 2)*(boardSize + 1) + (x - 2));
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
						byte oldCount = (byte)captList.size();
						byte figureFrom = (byte)position[yFrom][xFrom];
						// The origin is cleared so that a later slide in the chain can pass
						// through it, and the jumped piece keeps its flag, so it blocks the path
						// and cannot be taken twice.
						position[yFrom][xFrom] = 0;
						position[yFrom + DY_DIRECTION[k]*step][xFrom + DX_DIRECTION[j]*step] = (byte)(position[yFrom + DY_DIRECTION[k]*step][xFrom + DX_DIRECTION[j]*step] | 0x80);
						queenMoves(x, y, position, oppColor, captList, list, move1);
						position[yFrom][xFrom] = figureFrom;
						position[yFrom + DY_DIRECTION[k]*step][xFrom + DX_DIRECTION[j]*step] = (byte)(position[yFrom + DY_DIRECTION[k]*step][xFrom + DX_DIRECTION[j]*step] & 0x7F);
						// Same recording rule as for men: keep the chain only if nothing longer
						// was added and it is not shorter than the last entry.
						if (oldCount >= captList.size() && !(captList.size() > 0 && move1.captured.size() < captList.get(captList.size() 
								- 1).captured.size())) { 
							captList.add(Types.copyMove(move1));
						}
						step1++;
					}
				}
			}
		}
	}
	//-----------------------------------------------------------------------
}
