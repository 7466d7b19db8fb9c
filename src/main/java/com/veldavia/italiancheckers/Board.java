/*
 * Holds a checkers position and keeps the derived state that a search needs in step with it while
 * moves are made and unmade. The padded grid fPosition stores piece codes. fillFigures builds the
 * white and black piece lists and a parallel grid, fFiguresPosition, that holds each piece's
 * 1-based list index. makeMove and unmakeMove update the grid, the lists, the index grid, a
 * running material score and an incremental hash together, pushing hash and score onto fixed
 * stacks, so unmakes must come in the reverse order of the makes. isDraw reads the hash stack and
 * evaluate reads the running score.
 */
package com.veldavia.italiancheckers;

import java.util.ArrayList;
import java.util.List;

public class Board
{
    /**
     * This is the largest 0-based coordinate, not the side length: squares run from 2 to
     * fBoardSize+2 on each axis, inside a two-cell margin of arrays fBoardSize+5 wide.
     */
    private byte fBoardSize;
    /**
     * Piece code per square. The bit with value 1 marks white (colour bits are 1 for white and 2
     * for black), and masking with 60 gives the kind: 4 for a checker, 8 for a queen.
     */
    private CheckersPosition fPosition;
    /**
     * For each occupied square this holds its piece's index in the owner's list plus one, and 0
     * means empty, so entries must be decremented before a list lookup.
     */
    private CheckersPosition fFiguresPosition;

    /**
     * Captured pieces stay in these lists with enable false, so the indices held in
     * fFiguresPosition and in captured Fields stay valid for unmakeMove.
     */
    private List<Field> fWhiteFigures;
    private List<Field> fBlackFigures;

    private List<Move> movesList;
    private int[][] queenFieldsValues;
    private int[][] wCheckerFieldsValues;
    private int[][] bCheckerFieldsValues;

    protected final int CHECKER_VALUE = 100;
    protected final int QUEEN_VALUE = 300;

    private boolean internationalBoard = false;
    private int currentMove = 0;
    private int countMoves = 0;
    private int[] kindWhitePieces = new int[9];
    private int[] kindBlackPieces = new int[9];
    /**
     * Stack of hashes pushed by each makeMove, holding at most 1000 entries; the starting hash
     * from setPosition is not pushed.
     */
    private long[] hashes = new long[1000];
    private int countHashes = 0;
    /**
     * Stack of running scores: slot 0 holds the full count from fillFigures and each makeMove
     * pushes one more.
     */
    private float[] evals = new float[1000];
    private int countEvals = 0;

    public long hash;
    private float currentValue = 0;
    private int queenValue = QUEEN_VALUE;
    private int checkerValue = CHECKER_VALUE;

    /**
     * Zeroes the whole index grid, margins included, so squares occupied in an earlier position
     * read as empty.
     */
    private void clearFiguresPosition()
    {
        for (byte y=0; y<fBoardSize+5; y++)
            for (byte x=0; x<fBoardSize+5; x++)
            {
                fFiguresPosition.elements[y][x] = 0;
            }
    }

    private void fillFigures()
    {
        byte x, y, i;
        float value = 0;

        // Fresh lists drop the Field objects that earlier makes and unmakes mutated.
        fWhiteFigures = new ArrayList<>();
        fBlackFigures = new ArrayList<>();

        clearFiguresPosition();
        countEvals = 0;
        // The piece-square tables are picked here, so figureValue cannot be used before
        // fillFigures has run.
        queenFieldsValues = internationalBoard ? InterCheckersFieldsValues.QUEEN_FIELDS : RusCheckersFieldsValues.QUEEN_FIELDS;
        wCheckerFieldsValues = internationalBoard ? InterCheckersFieldsValues.WHITE_CHECKER_FIELDS : RusCheckersFieldsValues.WHITE_CHECKER_FIELDS;
        bCheckerFieldsValues = internationalBoard ? InterCheckersFieldsValues.BLACK_CHECKER_FIELDS : RusCheckersFieldsValues.BLACK_CHECKER_FIELDS;

        for (y=2; y <= fBoardSize+2; y++)
            for (x=2; x <= fBoardSize+2; x++)
            {
                if (fPosition.elements[y][x] != 0)
                {
                    Field field = new Field();
                    field.x = x;
                    field.y = y;
                    // Keeps only the kind bits; colour is implied by the list the Field joins, and
                    // unmakeMove restores it from capturedColor.
                    field.figure = (byte)(fPosition.elements[y][x] & 60);
                    field.enable = true;
                    field.numInList = 0;
                    value += figureValue(fPosition.elements[y][x], x, y);
                    if ((fPosition.elements[y][x] & 1) == 1)
                    {
                        // Queens go to the front and checkers to the back, so each list holds
                        // queens first; indices are written only after both loops because front
                        // insertion shifts positions.
                        if ((fPosition.elements[y][x] & 8) == 8)
                        {
                            fWhiteFigures.add(0, field);
                        } else
                        {
                            fWhiteFigures.add(field);
                        }
                    } else
                    {
                        if ((fPosition.elements[y][x] & 8) == 8)
                        {
                            fBlackFigures.add(0, field);
                        } else
                        {
                            fBlackFigures.add(field);
                        }
                    }
                }
            }

        for (i = 0; i < fWhiteFigures.size(); i++)
        {
            Field field = fWhiteFigures.get(i);
            // Example: the third entry of the white list stores 3 at its square.
            fFiguresPosition.elements[field.y][field.x] = i+1;
        }

        for (i = 0; i < fBlackFigures.size(); i++)
        {
            Field field = fBlackFigures.get(i);
            fFiguresPosition.elements[field.y][field.x] = i+1;
        }
        currentValue = value;
        // Restarts the score stack at slot 0 with the full recount.
        evals[countEvals++] = value;
    }

    private void init()
    {
        fBoardSize = (byte)(internationalBoard ? Types.INTER_BOARD_SIZE : Types.BOARD_SIZE);
        fWhiteFigures = null;
        fBlackFigures = null;
        // hash piece kinds indexed by figure type (4 = checker, 8 = queen)
        kindWhitePieces[4] = 1;
        kindWhitePieces[8] = 3;
        // The four kinds are 0 to 3 (black checker, white checker, black queen, white queen), and
        // figureKey gives each its own block of 64 random keys.
        kindBlackPieces[4] = 0;

        kindBlackPieces[8] = 2;
        // The index grid must exist before setPosition, because fillFigures clears and refills it.
        fFiguresPosition = new CheckersPosition(internationalBoard);
        fPosition = new CheckersPosition(internationalBoard);
        setPosition(internationalBoard ? Types.INIT_INTER_CHECKERS_POSITION : Types.INIT_CHECKERS_POSITION);
    }

    /**
     * Creates a new board with default initial position
     */
    public Board()
    {
        init();
    }

    /**
     * Creates a new board, international or not
     */
    public Board(boolean inter)
    {
        internationalBoard = inter;
        init();
    }

    public ArrayList<Field> getWhiteFigures()
    {
        // The cast holds because fillFigures creates ArrayLists. The returned list is the live one
        // and still contains captured pieces with enable false.
        return (ArrayList<Field>)fWhiteFigures;
    }

    public ArrayList<Field> getBlackFigures()
    {
        return (ArrayList<Field>)fBlackFigures;
    }

    public byte getBoardSize()
    {
        return fBoardSize;
    }

    public int[][] getPosition()
    {
        // clone on an int[][] copies only the outer array, so the row arrays are still those of
        // the board.
        return fPosition.elements.clone();
    }

    /**
     * Set the position without side to move
     */
    public void setPosition(int[][] position)
    {
        // Copies only the padded area, so the position must be at least fBoardSize+5 in both
        // dimensions.
        for (byte y=0; y<fBoardSize+5; y++)
            for (byte x=0; x<fBoardSize+5; x++)
                fPosition.elements[y][x] = position[y][x];
        // Clears the move history and both stacks before fillFigures recounts.
        movesList = new ArrayList<>();
        currentMove = 0;
        countMoves = 0;
        countHashes = 0;
        countEvals = 0;
        fillFigures();
        // The hash is computed from scratch after the lists exist, since Hash reads this board.
        hash = Hash.getPositionKeyWithoutColor(this);
    }

    /**
     * Set the position
     */
    public void setPosition(int[][] position, int color)
    {
        // Unlike the other overload, this one leaves resetting countEvals to fillFigures and
        // hashes the side to move into the key.
        for (byte y=0; y<fBoardSize+5; y++)
            for (byte x=0; x<fBoardSize+5; x++)
                fPosition.elements[y][x] = position[y][x];
        movesList = new ArrayList<>();
        currentMove = 0;
        countHashes = 0;
        fillFigures();
        hash = Hash.getPositionKey(this, color);
    }

    public void makeMove(Move move)
    {
        byte fromX, fromY, toX, toY;
        // Square numbers count row by row over fBoardSize+1 columns. With fBoardSize 7, src 10
        // gives x = 2 + 10 % 8 = 4 and y = 2 + 10 / 8 = 3.
        fromX = (byte)(2 + (move.src % (fBoardSize + 1)));
        fromY = (byte)(2 + (move.src / (fBoardSize + 1)));
        toX = (byte)(2 + (move.dst % (fBoardSize + 1)));
        toY = (byte)(2 + (move.dst / (fBoardSize + 1)));

        int figure = fPosition.elements[fromY][fromX];
        // The score changes by removing the piece's old value and adding its new one, so a
        // promotion changes both the kind and the square term.
        currentValue -= figureValue(figure, fromX, fromY);
        fPosition.elements[fromY][fromX] = 0;
        fPosition.elements[toY][toX] = figure;
        if (move.transformation)
            fPosition.elements[toY][toX] = (fPosition.elements[toY][toX] & 3) | move.finalFigure;
        currentValue += figureValue(fPosition.elements[toY][toX], toX, toY);

        // The XOR removes the old piece's key at the origin and adds the key of the piece as it
        // now stands at the destination; unmakeMove applies the same pair to undo it.
        hash ^= figureKey(figure, fromX, fromY) ^ figureKey(fPosition.elements[toY][toX], toX, toY);
        hashes[countHashes++] = hash;

        // A capture sequence can end on its starting square. The index then stays put, because
        // copying and then zeroing would erase it.
        if ((toX != fromX) || (toY != fromY))
        {
            fFiguresPosition.elements[toY][toX] = fFiguresPosition.elements[fromY][fromX];
            fFiguresPosition.elements[fromY][fromX] = 0;
        }

        List<Field> friend;
        List<Field> enemy;
        // The colour comes from the moved piece, not from any stored side to move.
        if ((fPosition.elements[toY][toX] & 1) == 1)
        {
            friend = fWhiteFigures;
            enemy = fBlackFigures;
        } else
        {
            friend = fBlackFigures;
            enemy = fWhiteFigures;
        }

        if ((move.captured != null) && (move.captured.size() > 0))
        {
            byte i;
            for (i = 0; i < move.captured.size(); i++)
            {
                Field field = move.captured.get(i);
                // Captured squares still hold their index at this point. It is saved in the
                // captured Field's numInList so unmakeMove can re-enable the same list entry, and
                // the piece's value is subtracted before its square is cleared.
                Field fig = enemy.get(fFiguresPosition.elements[field.y][field.x] - 1);
                fig.enable = false;
                field.numInList = (byte)(fFiguresPosition.elements[field.y][field.x] - 1);
                currentValue -= figureValue(fPosition.elements[field.y][field.x], field.x, field.y);
                fFiguresPosition.elements[field.y][field.x] = 0;
                fPosition.elements[field.y][field.x] = 0;
            }
        }

        // Finds the mover through the index now at the destination and keeps its Field coordinates
        // and kind in step.
        Field fig = friend.get(fFiguresPosition.elements[toY][toX] - 1);
        fig.x = toX;
        fig.y = toY;
        if (move.transformation)
            fig.figure = move.finalFigure;

        evals[countEvals++] = currentValue;
        movesList.add(move);
    }

    /**
     * Unmake move
     */
    public void unmakeMove(Move move)
    {
        // Reverses makeMove but leaves movesList unchanged; the no-argument overload removes the
        // entry afterwards. A promoted piece goes back to the origin with its initFigure kind.
        byte fromX, fromY, toX, toY, i;
        fromX = (byte)(2 + (move.src % (fBoardSize + 1)));
        fromY = (byte)(2 + (move.src / (fBoardSize + 1)));
        toX = (byte)(2 + (move.dst % (fBoardSize + 1)));
        toY = (byte)(2 + (move.dst / (fBoardSize + 1)));

        int figureColor = fPosition.elements[toY][toX] & 1;
        int figure = fPosition.elements[toY][toX];
        fPosition.elements[toY][toX] = 0;
        if (move.transformation)
            fPosition.elements[fromY][fromX] = (figure & 3) | move.initFigure;
        else
            fPosition.elements[fromY][fromX] = figure;

        hash ^= figureKey(fPosition.elements[fromY][fromX], fromX, fromY) ^ figureKey(figure, toX, toY);
        // Only the counter drops; the popped slot is overwritten by the next makeMove.
        countHashes -= 1;

        if ((toX != fromX) || (toY != fromY))
        {
            fFiguresPosition.elements[fromY][fromX] = fFiguresPosition.elements[toY][toX];
            fFiguresPosition.elements[toY][toX] = 0;
        }
        List<Field> friend;
        List<Field> enemy;
        // color bits to restore on captured pieces
        int capturedColor;
        if (figureColor == 1)
        {
            friend = fWhiteFigures;
            enemy = fBlackFigures;
            // Captured pieces get the opposite colour bits: 2 (black) when white moved, and 1
            // (white) when black moved.
            capturedColor = 2;
        } else
        {
            enemy = fWhiteFigures;
            friend = fBlackFigures;
            capturedColor = 1;
        }

        if ((move.captured != null) && (move.captured.size() > 0))
        {
            for (i = 0; i < move.captured.size(); i++)
            {
                Field field = move.captured.get(i);
                Field fig = enemy.get(field.numInList);
                fig.enable = true;
                fFiguresPosition.elements[field.y][field.x] = field.numInList + 1;
                // fig.figure holds only kind bits, and masking with 252 clears the two colour bits
                // before the colour is added.
                fPosition.elements[field.y][field.x] = (fig.figure & 252) + capturedColor;
            }
        }
        Field fig = friend.get(fFiguresPosition.elements[fromY][fromX] - 1);
        fig.x = fromX;
        fig.y = fromY;
        if (move.transformation)
            fig.figure = move.initFigure;

        // Pops this move's score and restores the one below it. Slot 0 from fillFigures means an
        // entry remains even after undoing the first move.
        currentValue = evals[--countEvals - 1];
    }

    /**
     * Unmake move
     */
    public void unmakeMove()
    {
        int currMove = movesList.size() - 1;
        // With an empty history nothing happens.
        if (currMove >= 0)
        {
            unmakeMove(movesList.get(currMove));
            movesList.remove(currMove);
        }
    }

    /**
     * Return last move
     */
    public Move getLastMove()
    {
        // With no moves yet this returns Types.getEmptyMove() rather than null.
        Move move = Types.getEmptyMove();
        if (movesList.size() > 0)
        {
            int currMove = movesList.size() - 1;
            move = movesList.get(currMove);
        }
        return move;
    }

    /**
     * Return full notation for moves as string
     */
    public String getMovesAsString()
    {
        String res = "";
        if (movesList.size() > 0)
            for (int i = 0; i < movesList.size(); i++)
            {
                Move move = movesList.get(i);
                // Moves are joined with single spaces in the order they were played.
                res += (i > 0 ? " " : "") + Types.moveToStr(move, fBoardSize);
            }
        return res;
    }

    /**
     * Return list of made moves
     */
    public List<Move> getMoves()
    {
        return movesList;
    }

    /**
     * Return count of moves
     */
    public int getCountMoves()
    {
        return movesList.size();
    }

    /**
     * Return is draw
     */
    public boolean isDraw()
    {
        boolean res = false;
        // Needs at least nine pushed hashes and reports a draw when the same hash appears three
        // times, four plies apart. Example: with countHashes 9 it compares hashes[8], hashes[4]
        // and hashes[0].
        if (countHashes >= 9)
        {
            res = (hashes[countHashes-1] == hashes[countHashes-5]) && (hashes[countHashes-1] == hashes[countHashes-9]);
        }
        return res;
    }

    /**
     * Return value of the figure on the field, positive for white
     */
    private float figureValue(int figure, int x, int y)
    {
        // Tables are indexed [y-2][x-2] to strip the margin. With a table entry of 5, a white
        // checker scores 105; with an entry of 10, a black queen scores -310.
        if ((figure & 8) == 8)
            return ((figure & 1) == 1 ? 1 : -1) * (queenFieldsValues[y - 2][x - 2] + QUEEN_VALUE);
        if ((figure & 1) == 1)
            return wCheckerFieldsValues[y - 2][x - 2] + CHECKER_VALUE;
        return -(bCheckerFieldsValues[y - 2][x - 2] + CHECKER_VALUE);
    }

    /**
     * Return the hash key of the figure on the field
     */
    private long figureKey(int figure, int x, int y)
    {
        // The key index is kind*64 plus Hash.fieldIndex, so a white queen (kind 3) draws from the
        // block starting at 192.
        int kindPieces = (figure & 1) == 1 ? kindWhitePieces[figure & 60] : kindBlackPieces[figure & 60];
        return Hash.RANDOM_64_LONG[kindPieces * 64 + Hash.fieldIndex(fBoardSize, x, y)];
    }

    /**
     * Return position evaluation
     */
    public float evaluate(int side)
    {
        // Side 1 gets the white-positive score unchanged, and any other value gets it negated.
        return (side == 1 ? 1 : -1)*currentValue;
    }
}
