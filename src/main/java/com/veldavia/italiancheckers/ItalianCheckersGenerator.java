/*
 * Generates Italian-draughts moves for one side from a board array whose playing squares sit at
 * rows and columns 2..9, with each square encoded as (y-2)*8+(x-2). generate walks the side's
 * enabled pieces and asks the recursive kingMoves or mensCaptures helpers to add complete capture
 * chains to one shared list. It builds simple steps only while that list is still empty. The
 * helpers clear the mover's square and flag each captured piece with bit 0x80, then undo both
 * after every recursive call. When any capture exists, generate keeps only the longest chains, and
 * among them those that take the most kings.
 */
package com.veldavia.italiancheckers;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The Italian rule set for Generator; the two-entry direction tables DY_DIRECTION and DX_DIRECTION
 * are reached through it.
 */
public class ItalianCheckersGenerator extends Generator {

    public ItalianCheckersGenerator(){
        notationType = NotationType.Checkers;
    }

    @Override
    public List<Move> generate(Board board, int color) {
        List<Move> moves = new ArrayList<>();
        // m gathers capture chains from every piece. Entries are only ever added with at least as
        // many captures as the current last one, so the last entry holds the longest chain.
        List<Move> m = new ArrayList<>();
        List<Field> fields;
        Field capturedField;
        // Scratch move reused for every piece: src, transformation, captured and fields are reset
        // at the top of each pass, and only copies are stored.
        Move move = Types.getEmptyMove();
        byte oppColor;
        byte myColor;
        if (color == 1) {
            oppColor = 2;
        } else {
            oppColor = 1;
        }
        int[][] position = board.getPosition();
        int maxSize;
        // Highest number of kings captured among the chains kept so far.
        int kingsTemp = 0;
        int kings;
        fields = board.getBlackFigures();
        myColor = 2;
        if (color == 1) {
            fields = board.getWhiteFigures();
            myColor = 1;
        }
        if (fields.size() == 0) {
            // With no pieces, a fresh empty list is returned and neither helper runs.
            return new LinkedList<>();
        }
        for (byte i = 0; i < fields.size(); i++) {
            if (fields.get(i).enable) {
                byte y = fields.get(i).y;
                byte x = fields.get(i).x;
                // Example: a piece at y=3, x=4 gets src (1*8)+2 = 10.
                move.src = (byte) ((y - 2) * 8 + (x - 2));
                move.transformation = false;
                move.captured = null;
                move.fields = null;
                byte figure = (byte) position[y][x];
                // Bit 8 marks a king and bit 4 a man; a piece with neither produces no moves.
                if ((figure & 8) == 8) {
                    kingMoves(x, y, position, oppColor, m, Types.getEmptyMove());
                    // Because m is shared, once any earlier piece has a capture, later pieces add
                    // no simple steps; steps already added are discarded when the capture result
                    // is returned.
                    if (m.size() == 0) {
                        // Each dst is the neighbour's own index: from y=5, x=4 the step to (6,5)
                        // gives 4*8+3 = 35, which matches (6-2)*8+(5-2).
                        if (position[y + 1][x + 1] == 0) {
                            move.dst = (byte) ((y - 1) * 8 + (x - 1));
                            moves.add(0, Types.copyMove(move));
                        }
                        if (position[y + 1][x - 1] == 0) {
                            move.dst = (byte) ((y - 1) * 8 + (x - 3));
                            moves.add(0, Types.copyMove(move));
                        }
                        if (position[y - 1][x + 1] == 0) {
                            move.dst = (byte) ((y - 3) * 8 + (x - 1));
                            moves.add(0, Types.copyMove(move));
                        }
                        if (position[y - 1][x - 1] == 0) {
                            move.dst = (byte) ((y - 3) * 8 + (x - 3));
                            moves.add(0, Types.copyMove(move));
                        }
                    }
                } else if ((figure & 4) == 4) {
                    mensCaptures(x, y, position, oppColor, m, Types.getEmptyMove());
                    if (m.size() == 0) {
                        // Black men move toward larger y and white men toward smaller y.
                        byte dy = 1;
                        if (myColor == 1) {
                            dy = -1;
                        }
                        // Reaching row 2 (white) or row 9 (black) promotes the man; the flag was
                        // reset at the start of this piece's pass.
                        if ((myColor == 1 && y + dy == 2) || (myColor == 2 && y + dy == 9)) {
                            move.transformation = true;
                            move.initFigure = Types.CHECKER;
                            move.finalFigure = Types.CHECKER_QUEEN;
                        }
                        if (position[y + dy][x + 1] == 0) {
                            move.dst = (byte) ((y - 2 + dy) * 8 + (x - 1));
                            // Promoting steps go to the front of the list, plain steps to the
                            // back.
                            if (move.transformation == true) {
                                moves.add(0, Types.copyMove(move));
                            } else {
                                moves.add(Types.copyMove(move));
                            }
                        }
                        if (position[y + dy][x - 1] == 0) {
                            move.dst = (byte) ((y - 2 + dy) * 8 + (x - 3));
                            if (move.transformation == true) {
                                moves.add(0, Types.copyMove(move));
                            } else {
                                moves.add(Types.copyMove(move));
                            }
                        }
                    }
                }
            }
        }
        if (m.size() > 0) {
            List<Move> moveEnd = new LinkedList<>();
            // Because of the ordering kept in m, the last entry gives the longest chain length.
            maxSize = m.get(m.size() - 1).captured.size();
            for (int i = 0; i < m.size(); i++) {
                move = m.get(i);
                if (move.captured.size() > maxSize) {
                    moveEnd.add(move);
                } else if (move.captured.size() == maxSize) {
                    // The helpers have already restored position, so each captured square holds
                    // its original piece code again and bit 8 identifies a king.
                    kings = 0;
                    for (int j = 0; j < move.captured.size(); j++) {
                        capturedField = move.captured.get(j);
                        byte figure = (byte) position[capturedField.y][capturedField.x];
                        if ((figure & 8) == 8) {
                            kings++;
                        }
                    }
                    // Example: two chains of length 2, first taking no kings and then one king:
                    // the first is kept with kingsTemp 0, then the second clears it and sets
                    // kingsTemp to 1.
                    if (kingsTemp == kings) {
                        moveEnd.add(move);
                    } else if (kings > kingsTemp) {
                        moveEnd.clear();
                        moveEnd.add(move);
                        kingsTemp = kings;
                    }
                }
            }
            return moveEnd;
        }
        return moves;
    }

    /**
     * Adds to m every complete capture chain a king can make from (x,y), jumping one adjacent
     * opponent in any of four diagonals; prevM is the chain so far, or an empty move at the start.
     */
    private void kingMoves(byte x, byte y, int[][] position, byte oppColor, List<Move> m, Move prevM) {
        Move move = Types.getEmptyMove();
        Field capturedField;
        if (!Types.moveIsEmpty(prevM)) {
            //последний ход - продолжение предыдущего
            move.src = prevM.src;
        } else {
            move.src = (byte) ((y - 2) * 8 + (x - 2));
        }
        for (byte dy = 0; dy <= 1; dy++) {
            for (byte dx = 0; dx <= 1; dx++) {
                // The jump needs an opponent on the adjacent square, an empty landing square two
                // steps away, and a piece not already taken in this chain.
                if ((position[y + DY_DIRECTION[dy]][x + DX_DIRECTION[dx]] & oppColor) == oppColor &&
                        position[y + DY_DIRECTION[dy] * 2][x + DX_DIRECTION[dx] * 2] == 0 && (position[y + DY_DIRECTION[dy]][x + DX_DIRECTION[dx]] & 0x80) == 0) {
                    move.transformation = false;
                    byte dstX = (byte) (x + DX_DIRECTION[dx] * 2);
                    byte dstY = (byte) (y + DY_DIRECTION[dy] * 2);
                    move.dst = (byte) ((dstY - 2) * 8 + (dstX - 2));
                    capturedField = new Field();
                    capturedField.x = (byte) (x + DX_DIRECTION[dx]);
                    capturedField.y = (byte) (y + DY_DIRECTION[dy]);
                    capturedField.figure = (byte) position[y + DY_DIRECTION[dy]][x + DX_DIRECTION[dx]];
                    capturedField.enable = false;
                    capturedField.numInList = 0;
                    // Fresh lists copied from prevM give each branch its own history, so sibling
                    // directions do not see each other's captures.
                    move.captured = new LinkedList<>();
                    move.fields = new LinkedList<>();
                    if (!Types.moveIsEmpty(prevM)) {
                        for (byte i = 0; i < prevM.captured.size(); i++) {
                            move.captured.add(prevM.captured.get(i));
                        }
                        for (byte i = 0; i < prevM.fields.size(); i++) {
                            move.fields.add(prevM.fields.get(i));
                        }
                    }
                    move.captured.add(capturedField);
                    move.fields.add(move.dst);
                    int prevSize = m.size();
                    byte movingFigure = (byte) position[y][x];
                    // Clearing the origin lets the chain land on or pass its starting square
                    // again, and bit 0x80 stops the same piece from being jumped twice; both are
                    // undone right after the call.
                    position[y][x] = 0;
                    position[y + DY_DIRECTION[dy]][x + DX_DIRECTION[dx]] = (byte) (position[y + DY_DIRECTION[dy]][x + DX_DIRECTION[dx]] | 0x80);
                    kingMoves(dstX, dstY, position, oppColor, m, move);
                    position[y][x] = movingFigure;
                    position[y + DY_DIRECTION[dy]][x + DX_DIRECTION[dx]] = (byte) (position[y + DY_DIRECTION[dy]][x + DX_DIRECTION[dx]] & 0x7F);
                    // Only chains that could not be extended (the recursion added nothing) are
                    // stored, and only if at least as long as m's last entry. Example: with a
                    // 2-capture last entry, a finished 1-capture chain is dropped and a 3-capture
                    // chain is added.
                    if (prevSize >= m.size() && (m.size() <= 0 || move.captured.size() >= m.get(m.size() - 1).captured.size())) {
                        m.add(Types.copyMove(move));
                    }
                }
            }
        }
    }

    /**
     * Adds a man's capture chains to m, jumping only forward along the single row direction chosen
     * from the opponent's colour.
     */
    private void mensCaptures(byte x, byte y, int[][] position, byte oppColor, List<Move> m, Move prevM) {
        Move move = Types.getEmptyMove();
        Field capturedField;
        if (!Types.moveIsEmpty(prevM)) {
            //последний ход - продолжение предыдущего
            move.src = prevM.src;
        } else {
            move.src = (byte) ((y - 2) * 8 + (x - 2));
        }
        // Direction index 1 is used when the opponent is white (the mover is black), index 0
        // otherwise.
        byte dy = 0;
        if (oppColor == 1) {
            dy = 1;
        }
        for (byte dx = 0; dx <= 1; dx++) {
            // A man may not jump a piece whose type bits (0x3c) equal Types.CHECKER_QUEEN.
            if ((position[y + DY_DIRECTION[dy]][x + DX_DIRECTION[dx]] & oppColor) == oppColor &&
                    (position[y + DY_DIRECTION[dy]][x + DX_DIRECTION[dx]] & 0x3c) != Types.CHECKER_QUEEN &&
                    position[y + DY_DIRECTION[dy] * 2][x + DX_DIRECTION[dx] * 2] == 0 &&
                    (position[y + DY_DIRECTION[dy]][x + DX_DIRECTION[dx]] & 0x80) == 0) {
                move.transformation = false;
                byte dstX = (byte) (x + DX_DIRECTION[dx] * 2);
                byte dstY = (byte) (y + DY_DIRECTION[dy] * 2);
                move.dst = (byte) ((dstY - 2) * 8 + (dstX - 2));
                capturedField = new Field();
                capturedField.x = (byte) (x + DX_DIRECTION[dx]);
                capturedField.y = (byte) (y + DY_DIRECTION[dy]);
                capturedField.figure = (byte) position[y + DY_DIRECTION[dy]][x + DX_DIRECTION[dx]];
                capturedField.enable = false;
                capturedField.numInList = 0;
                move.captured = new LinkedList<>();
                move.fields = new LinkedList<>();
                if (!Types.moveIsEmpty(prevM)) {
                    for (byte i = 0; i < prevM.captured.size(); i++) {
                        move.captured.add(prevM.captured.get(i));
                    }
                    for (byte i = 0; i < prevM.fields.size(); i++) {
                        move.fields.add(prevM.fields.get(i));
                    }
                }
                if ((oppColor == 1 && y + DY_DIRECTION[dy] * 2 == 9) ||
                        (oppColor == 2 && y + DY_DIRECTION[dy] * 2 == 2)) {
                    //шашка в дамку - на следующего хода уже не рубит
                    move.transformation = true;
                    move.initFigure = Types.CHECKER;
                    move.finalFigure = Types.CHECKER_QUEEN;
                }
                move.captured.add(capturedField);
                move.fields.add(move.dst);
                // A promoting capture is stored at once without recursing or checking its length
                // against m.
                if (move.transformation) {
                    m.add(Types.copyMove(move));
                } else {
                    // Same backtracking and storage rule as in kingMoves: mark, recurse, restore,
                    // then store only chains that could not be extended.
                    int prevSize = m.size();
                    byte movingFigure = (byte) position[y][x];
                    position[y][x] = 0;
                    position[y + DY_DIRECTION[dy]][x + DX_DIRECTION[dx]] = (byte) (position[y + DY_DIRECTION[dy]][x + DX_DIRECTION[dx]] | 0x80);
                    mensCaptures(dstX, dstY, position, oppColor, m, move);
                    position[y][x] = movingFigure;
                    position[y + DY_DIRECTION[dy]][x + DX_DIRECTION[dx]] = (byte) (position[y + DY_DIRECTION[dy]][x + DX_DIRECTION[dx]] & 0x7F);
                    if (prevSize >= m.size() && (m.size() <= 0 || move.captured.size() >= m.get(m.size() - 1).captured.size())) {
                        m.add(Types.copyMove(move));
                    }
                }
            }
        }
    }

}
