/*
 * Generates the legal moves for one side in Russian checkers on a padded board array, where cell
 * (x, y) holds piece bits and (y-2)*8+(x-2) is the index of the playable square. generate walks
 * the side's enabled pieces and sends kings to queenMoves and men to checkersCaptures. It adds
 * plain steps for men only while no capture has been found. Both capture searches recurse through
 * multi-jump sequences in the shared position array: they lift the moving piece, tag each jumped
 * piece with bit 0x80, and restore both after each branch. Only finished sequences are kept, and
 * the inherited maxSort decides whether a move goes to the front of its list.
 */
package com.veldavia.italiancheckers;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

// Генератор ходов для русских шашек
public class RusCheckersGenerator extends Generator {
    public RusCheckersGenerator() {
        super();
        notationType = NotationType.Russian;
    }

    // Поиск взятий для шашек
    private void checkersCaptures(byte x, byte y, int[][] position, byte enemyFigure, List<Move> captures, Move prevMove) {
        // Tries each of the four diagonals from the man at (x, y), where DY_DIRECTION[k] and
        // DX_DIRECTION[l] together give one diagonal step. prevMove is the sequence built so far,
        // or an empty move on the first jump.
        for (byte k = 0; k <= 1; k++) {
            for (byte l = 0; l <= 1; l++) {
                // Masking with enemyFigure matches the opposing colour bit whatever the piece
                // type. The 0x80 test stops a piece already jumped in this sequence from being
                // taken again, while it still stays on the board as an obstacle.
                if ((position[y + DY_DIRECTION[k]][x + DX_DIRECTION[l]] & enemyFigure) == enemyFigure &&
                        position[y + DY_DIRECTION[k] * 2][x + DX_DIRECTION[l] * 2] == 0 &&
                        (position[y + DY_DIRECTION[k]][x + DX_DIRECTION[l]] & 0x80) == 0) {
                    Move newMove = new Move();
                    // A continuation keeps the start square and accumulated sort of the sequence.
                    // A first jump starts from the current square, e.g. x=3, y=4 gives
                    // (4-2)*8+(3-2)=17.
                    if (!Types.moveIsEmpty(prevMove)) {
                        newMove.src = prevMove.src;
                        newMove.sort = prevMove.sort;
                    }
                    else
                        newMove.src = (byte)((y - 2) * 8 + (x - 2));

                    newMove.transformation = false;

                    byte x2 = (byte)(x + DX_DIRECTION[l] * 2);
                    byte y2 = (byte)(y + DY_DIRECTION[k] * 2);

                    newMove.dst = (byte)((y2 - 2) * 8 + (x2 - 2));

                    Field captured = new Field();

                    captured.x = (byte)(x + DX_DIRECTION[l]);
                    captured.y = (byte)(y + DY_DIRECTION[k]);
                    captured.figure = (byte)position[y + DY_DIRECTION[k]][x + DX_DIRECTION[l]];
                    captured.enable = false;
                    captured.numInList = 0;

                    int sort;

                    // Masking with 0b111100 separates a man from a king, so taking a man or a king
                    // adds a different weight to the sequence's sort.
                    if ((captured.figure & 0b111100) == Types.CHECKER)
                        sort = CCHECKERCAPTURE_SORT;
                    else
                        sort = CQUEENCAPTURE_SORT;

                    newMove.sort += sort;

                    newMove.captured = new ArrayList<>();
                    newMove.fields = new ArrayList<>();

                    // The captured and fields lists are copied, not shared, so sibling branches
                    // from the same prevMove each extend their own history.
                    if (!Types.moveIsEmpty(prevMove)) {
                        for (byte i = 0; i < prevMove.captured.size(); i++)
                            newMove.captured.add(prevMove.captured.get(i));
                        for (byte i = 0; i < prevMove.fields.size(); i++)
                            newMove.fields.add(prevMove.fields.get(i));
                    }

                    // The moving side is the opposite of enemyFigure, so a side facing colour 1
                    // promotes on landing at y == 9, and a side facing colour 2 promotes at y ==
                    // 2, the last and first playable rows of the padded array.
                    if ((enemyFigure == 1 && y + DY_DIRECTION[k] * 2 == 9) ||
                        (enemyFigure == 2 && y + DY_DIRECTION[k] * 2 == 2)) {
                        newMove.transformation = true;
                        newMove.initFigure = Types.CHECKER;
                        newMove.finalFigure = Types.CHECKER_QUEEN;
                        newMove.sort += TRANSFORMATION_SORT;
                    }

                    newMove.captured.add(captured);
                    newMove.fields.add(newMove.dst);

                    int count = captures.size();

                    // Временно убираем шашку и помечаем взятую фигуру
                    int tempField = position[y][x];
                    // Emptying the start square lets later jumps pass or land on it. The tag keeps
                    // the jumped piece in place as an obstacle for the rest of the sequence.
                    position[y][x] = 0;
                    position[y + DY_DIRECTION[k]][x + DX_DIRECTION[l]] |= 0x80;

                    // After promotion the rest of the sequence is searched as a king. null is
                    // given for quiet moves because queenMoves writes to that list only when
                    // hasCaptures is false.
                    if (newMove.transformation)
                        queenMoves(x2, y2, position, enemyFigure, captures, null, newMove);
                    else {
                        checkersCaptures(x2, y2, position, enemyFigure, captures, newMove);
                    }

                    // Both changes are undone before the next direction, so the caller sees the
                    // position unchanged.
                    position[y][x] = tempField;
                    position[y + DY_DIRECTION[k]][x + DX_DIRECTION[l]] &= 0x7f;

                    // If the recursion added nothing, this jump ends the sequence and is recorded;
                    // otherwise only the longer continuations are kept. A move whose sort reaches
                    // maxSort goes to the front, so the first entry has the highest sort seen so
                    // far.
                    if (count >= captures.size()) {
                        if (newMove.sort >= maxSort) {
                            captures.add(0, newMove);
                            maxSort = newMove.sort;
                        }
                        else
                            captures.add(newMove);
                    }
                }
            }
        }
    }

    // Поиск ходов и взятий для дамок
    private void queenMoves(byte x, byte y, int[][] position, byte enemyFigure, List<Move> captures, List<Move> quietMoves, Move prevMove) {
        // Handles a king at (x, y), both for its first move (prevMove empty) and for each landing
        // square inside a capture sequence. For each diagonal it slides over empty cells and then
        // looks at the first occupied cell. An untagged enemy there can be jumped onto any empty
        // cell behind it, and each such landing recurses.
        boolean hasCaptures;
        int sort;

        // Quiet moves are skipped once any capture is in the list, whether from this piece or an
        // earlier one, and when prevMove is a capture.
        if (captures.size() > 0 || (!Types.moveIsEmpty(prevMove) && Types.moveIsCapture(prevMove)))
            hasCaptures = true;
        else
            hasCaptures = false;

        for (byte i = 0; i <= 1; i++) {
            for (byte j = 0; j <= 1; j++) {
                byte step;
                // The slide stops only at a non-zero cell, so a non-zero cell must be reached
                // before the array edge. Example: empty cells at steps 1 and 2 and an occupied
                // cell at step 3 leave step = 3.
                for (step = 1; position[y + DY_DIRECTION[i] * step][x + DX_DIRECTION[j] * step] == 0; step++) {
                    if (!hasCaptures) {
                        Move newMove = new Move();
                        newMove.src = (byte)((x - 2) + (y - 2) * 8);
                        newMove.dst = (byte)((x - 2 + DX_DIRECTION[j] * step) + (y - 2 + DY_DIRECTION[i] * step) * 8);
                        newMove.sort = QUEENMOVE_SORT;
                        // Quiet moves use a strict >, unlike the >= used for captures, so a quiet
                        // king move goes to the front only when its sort beats every sort seen.
                        if (newMove.sort > maxSort) {
                            quietMoves.add(0, newMove);
                            maxSort = newMove.sort;
                        }
                        else
                            quietMoves.add(newMove);
                    }
                }

                // (x2, y2) is the first occupied cell on this diagonal, the only piece the king
                // can jump in this direction.
                byte x2 = (byte)(x + DX_DIRECTION[j] * step);
                byte y2 = (byte)(y + DY_DIRECTION[i] * step);

                if ((position[y2][x2] & enemyFigure) == enemyFigure && (position[y2][x2] & 0x80) == 0) {
                    Field captured = new Field();

                    captured.x = x2;
                    captured.y = (byte)(y + DY_DIRECTION[i] * step);
                    captured.figure = (byte)position[y2][x2];
                    captured.enable = false;
                    captured.numInList = 0;

                    if ((captured.figure & 0b111100) == Types.CHECKER)
                        sort = QCHECKERCAPTURE_SORT;
                    else
                        sort = QQUEENCAPTURE_SORT;

                    // count is checked after all landings. If any landing's recursion added
                    // captures, every landing that ends here is dropped, so the king must choose a
                    // landing from which the capture continues.
                    int count = captures.size();

                    List<Move> localCaptures = new ArrayList<>();
                    // Перебор свободных полей за взятой фигурой
                    for (byte jump = 1; position[y + DY_DIRECTION[i] * (step + jump)][x + DX_DIRECTION[j] * (step + jump)] == 0; jump++) {
                        int dist = step + jump;
                        Move newMove = new Move();

                        // A continuation inherits the start square, promotion data and sort. A
                        // first capture starts here with sort + 1.
                        if (!Types.moveIsEmpty(prevMove)) {
                            newMove.src = prevMove.src;
                            newMove.initFigure = prevMove.initFigure;
                            newMove.finalFigure = prevMove.finalFigure;
                            newMove.transformation = prevMove.transformation;
                            newMove.sort = prevMove.sort + sort;
                        }
                        else {
                            newMove.src = (byte)((x - 2) + (y - 2) * 8);
                            newMove.sort = sort + 1;
                        }

                        x2 = (byte)(x + DX_DIRECTION[j] * dist);
                        y2 = (byte)(y + DY_DIRECTION[i] * dist);

                        newMove.dst = (byte)((x2 - 2) + (y2 - 2) * 8);

                        newMove.captured = new ArrayList<>();
                        newMove.fields = new ArrayList<>();

                        if (!Types.moveIsEmpty(prevMove)) {
                            for (byte k = 0; k < prevMove.captured.size(); k++)
                                newMove.captured.add(prevMove.captured.get(k));
                            for (byte k = 0; k < prevMove.fields.size(); k++)
                                newMove.fields.add(prevMove.fields.get(k));
                        }

                        newMove.captured.add(captured);
                        newMove.fields.add(newMove.dst);

                        int count2 = captures.size();

                        // Временно убираем дамку и помечаем взятую фигуру
                        int tempField = position[y][x];
                        // The king's own square is emptied so later slides in the sequence can
                        // pass through it.
                        position[y][x] = 0;
                        position[y + DY_DIRECTION[i] * step][x + DX_DIRECTION[j] * step] |= 0x80;

                        // The recursion scans all four diagonals from the landing square. Going
                        // back, the tagged piece stops the slide and fails the 0x80 test, so it
                        // cannot be jumped twice.
                        queenMoves(x2, y2, position, enemyFigure, captures, quietMoves, newMove);

                        position[y][x] = tempField;
                        position[y + DY_DIRECTION[i] * step][x + DX_DIRECTION[j] * step] &= 0x7f;

                        // count2 shows whether this particular landing led further; only landings
                        // that end the sequence become candidates.
                        if (count2 >= captures.size())
                            localCaptures.add(newMove);
                    }

                    // Candidates are added only if no landing in this direction produced a longer
                    // capture, using the same front-insertion rule as checkersCaptures.
                    if (localCaptures.size() > 0 && count >= captures.size()) {
                        for (byte k = 0; k < localCaptures.size(); k++) {
                            Move newMove = localCaptures.get(k);
                            if (newMove.sort >= maxSort) {
                                captures.add(0, newMove);
                                maxSort = newMove.sort;
                            }
                            else
                                captures.add(newMove);
                        }
                    }
                }
            }
        }
    }

    @Override
    // Генерация списка допустимых ходов
    public List<Move> generate(Board board, int color) {
        // Builds the move list for color 1, using the white pieces, or for any other value, using
        // the black pieces. enemyFigure is the opposing colour bit.
        List<Move> result = new ArrayList<>();
        List<Move> captures = new ArrayList<>();

        // maxSort is shared with both capture searches and is reset on each call, so front
        // insertion starts fresh.
        maxSort = 0;

        byte enemyFigure;

        if (color == 1)
            enemyFigure = 2;
        else
            enemyFigure = 1;

        int[][] position = board.getPosition();

        byte chFigure;

        List<Field> figures = board.getBlackFigures();
        chFigure = 2;

        if (color == 1) {
            figures = board.getWhiteFigures();
            chFigure = 1;
        }

        // A side with no pieces gets an empty list.
        if (figures.size() == 0)
            return new LinkedList<>();

        for (byte k = 0; k < figures.size(); k++) {
            Field figure = figures.get(k);
            // Disabled entries are skipped. Bit 8 is tested before bit 4, so any cell with bit 8
            // set goes to queenMoves.
            if (figure.enable) {
                byte y = figure.y;
                byte x = figure.x;
                if ((position[y][x] & 8) == 8)
                    queenMoves(x, y, position, enemyFigure, captures, result, Types.getEmptyMove());
                else if ((position[y][x] & 4) == 4) {
                    checkersCaptures(x, y, position, enemyFigure, captures, Types.getEmptyMove());
                    // Steps for men are generated only while the shared captures list is empty;
                    // once any piece can capture, later men add nothing.
                    if (captures.size() == 0) {
                        // White (chFigure 1) moves toward smaller y and promotes on y == 2; black
                        // moves toward larger y and promotes on y == 9.
                        byte dir = (byte)((chFigure == 1) ? -1 : 1);
                        boolean transf = ((chFigure == 1 && y + dir == 2) ||
                                (chFigure == 2 && y + dir == 9));
                        if (position[y + dir][x + 1] == 0) {
                            Move move = new Move();
                            move.src = (byte)((x - 2) + (y - 2) * 8);
                            // The x+1 target is (x+1-2)+(y+dir-2)*8; e.g. a white man at x=3, y=4
                            // gives 2+1*8=10.
                            move.dst = (byte)((x - 1) + (y - 2 + dir) * 8);
                            if (transf) {
                                move.transformation = true;
                                move.initFigure = Types.CHECKER;
                                move.finalFigure = Types.CHECKER_QUEEN;
                                move.sort = TRANSFORMATION_SORT;
                                // Promoting steps go first and set maxSort to TRANSFORMATION_SORT.
                                result.add(0, move);
                                maxSort = move.sort;
                            }
                            else
                                result.add(move);
                        }
                        if (position[y + dir][x - 1] == 0) {
                            Move move = new Move();
                            move.src = (byte)((x - 2) + (y - 2) * 8);
                            move.dst = (byte)((x - 3) + (y - 2 + dir) * 8);
                            if (transf) {
                                move.transformation = true;
                                move.initFigure = Types.CHECKER;
                                move.finalFigure = Types.CHECKER_QUEEN;
                                move.sort = TRANSFORMATION_SORT;
                                result.add(0, move);
                                maxSort = move.sort;
                            }
                            else
                                result.add(move);
                        }
                    }
                }
            }
        }

        // Captures are compulsory, so a non-empty capture list replaces all quiet moves.
        if (captures.size() > 0)
            return captures;
        else
            return result;
    }
}
