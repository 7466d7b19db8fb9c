/*
 * Plain JUnit checks of the four move generators, Board make/unmake, evaluation and hashing, the
 * notation converters in Types, and NegaScoutSearcher. Positions are set up on an empty 8x8 or
 * 10x10 board from {x, y, figure} triples, with 0-based x, y shifted by the array's two-cell
 * margin. moves() renders the generated moves as sorted strings so a whole list can be compared
 * exactly, and find() picks one move by its string or fails while showing all of them.
 * MainActivityTest reuses these helpers through a static import.
 */
package com.veldavia.italiancheckers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// Правила пяти видов шашек: генераторы ходов, доска, нотации, поиск
public class RulesTest {
    /**
     * Short names for the four figure codes, used in at() calls here and in MainActivityTest.
     */
    static final int W = Types.WHITE_CHECKER, B = Types.BLACK_CHECKER, WK = Types.WHITE_QUEEN, BK = Types.BLACK_QUEEN;

    // Позиция с фигурами {x, y, фигура} на пустой доске 8x8 или 10x10
    static int[][] position(boolean inter, int[]... pieces) {
        // Works on a copy so the shared empty template in Types stays unchanged for later tests.
        int[][] position = copy(inter ? Types.EMPTY_INTER_CHECKERS_POSITION : Types.EMPTY_CHECKERS_POSITION);
        for (int[] p : pieces)
            position[p[1] + 2][p[0] + 2] = p[2];
        return position;
    }

    static Board board(boolean inter, int[]... pieces) {
        Board board = new Board(inter);
        board.setPosition(position(inter, pieces));
        return board;
    }

    static int[] at(int x, int y, int figure) {
        return new int[]{x, y, figure};
    }

    // Ходы в виде "xy-xy" / "xy:xy:xy" (Types.moveToStr)
    static List<String> moves(Generator generator, Board board, int color) {
        List<String> result = new ArrayList<>();
        for (Move move : generator.generate(board, color))
            result.add(Types.moveToStr(move, board.getBoardSize()));
        // Sorting by natural string order makes the expected lists independent of the order of
        // generation.
        result.sort(null);
        return result;
    }

    static Move find(Generator generator, Board board, int color, String move) {
        for (Move m : generator.generate(board, color))
            if (Types.moveToStr(m, board.getBoardSize()).equals(move))
                return m;
        // The failure message lists the whole move set, which makes a missing move visible in the
        // report.
        throw new AssertionError(move + " not in " + moves(generator, board, color));
    }

    static int[][] copy(int[][] position) {
        int[][] result = new int[position.length][];
        for (int i = 0; i < position.length; i++)
            result[i] = position[i].clone();
        return result;
    }

    @Test
    public void russian() {
        Generator g = new RusCheckersGenerator();
        // взятие обязательно, в том числе назад; можно выбрать любое взятие, не только самое длинное
        Board b = board(false, at(2, 4, W), at(3, 3, B), at(1, 5, B), at(5, 3, B), at(6, 6, W));
        // Both captures are listed: the backward single capture 24:06 over (1, 5), and the double
        // 24:42:64, even though the double takes more pieces.
        assertEquals(Arrays.asList("24:06", "24:42:64"), moves(g, b, 1));
        // шашка, дошедшая до последнего ряда при взятии, бьёт дальше как дамка
        b = board(false, at(2, 2, W), at(3, 1, B), at(6, 2, B));
        // The man reaches row 0 at (4, 0) mid-capture and, now a king, takes (6, 2) from a
        // distance, landing on (7, 3).
        Move m = find(g, b, 1, "22:40:73");
        assertTrue(m.transformation);
        assertEquals(Types.CHECKER_QUEEN, m.finalFigure);
        // дамка дальнобойная: ходит и бьёт через всю диагональ
        b = board(false, at(1, 7, WK), at(4, 4, B));
        // The black man on (4, 4) lies on the king's diagonal, so capturing is forced, and the
        // king may land on any of the three squares beyond it.
        assertEquals(Arrays.asList("17:53", "17:62", "17:71"), moves(g, b, 1));
        b = board(false, at(1, 7, WK));
        // A lone king on (1, 7) has 1 move towards (0, 6) and 6 along the long diagonal to (7, 1).
        assertEquals(7, g.generate(b, 1).size());
        // тихий ход на последний ряд превращает шашку в дамку
        b = board(false, at(1, 1, W));
        // From (1, 1), both targets, (0, 0) and (2, 0), lie on the last row.
        for (Move move : g.generate(b, 1))
            assertTrue(move.transformation);
    }

    @Test
    public void brazilian() {
        Generator g = new BrazCheckersGenerator();
        // правило большинства: только самое длинное взятие
        Board b = board(false, at(2, 4, W), at(3, 3, B), at(1, 5, B), at(5, 3, B), at(6, 6, W));
        // Same position as in the Russian test, but only the two-piece capture remains.
        assertEquals(Arrays.asList("24:42:64"), moves(g, b, 1));
        // шашка, прошедшая последний ряд в середине взятия, дамкой не становится
        b = board(false, at(0, 2, W), at(1, 1, B), at(3, 1, B));
        // The man lands on (2, 0) after the first capture but continues to (4, 2), so it ends the
        // move as a man.
        assertFalse(find(g, b, 1, "02:20:42").transformation);
        b = board(false, at(2, 2, W), at(1, 1, B));
        assertTrue(find(g, b, 1, "22:00").transformation);
        // доска 10x10: дальнобойная дамка берёт больше всех фигур
        b = board(true, at(0, 9, WK), at(3, 6, B), at(6, 5, B), at(7, 8, B));
        // The king from (0, 9) takes all three black men, and no shorter capture is offered.
        assertEquals(Arrays.asList("09:54:87:69"), moves(g, b, 1));
    }

    @Test
    public void checkers() {
        Generator g = new CheckersGenerator();
        // простая шашка бьёт только вперёд, взятие обязательно
        Board b = board(false, at(2, 4, W), at(3, 5, B));
        // The black man on (3, 5) stands behind the white man, so there is no capture and both
        // ordinary moves remain.
        assertEquals(Arrays.asList("24-13", "24-33"), moves(g, b, 1));
        b = board(false, at(2, 4, W), at(3, 3, B), at(6, 6, W));
        // Capture is mandatory: the single capture excludes every other move of both white pieces.
        assertEquals(Arrays.asList("24:42"), moves(g, b, 1));
        // дамка ходит на одно поле и бьёт назад
        b = board(false, at(3, 5, WK));
        assertEquals(Arrays.asList("35-24", "35-26", "35-44", "35-46"), moves(g, b, 1));
        b = board(false, at(3, 5, WK), at(4, 6, B), at(1, 7, W));
        // The king captures backwards over (4, 6) to (5, 7). The list holds only that capture, so
        // the white man on (1, 7) may not move.
        assertEquals(Arrays.asList("35:57"), moves(g, b, 1));
        // превращение в дамку заканчивает взятие
        b = board(false, at(2, 2, W), at(3, 1, B), at(5, 1, B));
        // Reaching row 0 at (4, 0) ends the move, although (5, 1) could otherwise be captured
        // next.
        assertEquals(Arrays.asList("22:40"), moves(g, b, 1));
    }

    @Test
    public void italian() {
        Generator g = new ItalianCheckersGenerator();
        // простая шашка не бьёт дамку
        Board b = board(false, at(2, 4, W), at(3, 3, BK));
        // The black king on (3, 3) blocks 24-33 and cannot be taken, which leaves one quiet move.
        assertEquals(Arrays.asList("24-13"), moves(g, b, 1));
        // обязательно самое длинное взятие
        b = board(false, at(2, 6, W), at(3, 5, B), at(5, 3, B), at(7, 7, W), at(6, 6, B));
        // Of the available captures, only the two-piece one from (2, 6) is kept.
        assertEquals(Arrays.asList("26:44:62"), moves(g, b, 1));
        // при равном числе - взятие дамки
        b = board(false, at(3, 5, WK), at(2, 4, B), at(4, 4, BK));
        // The king can take a man on (2, 4) or a king on (4, 4), one piece each; the king capture
        // is chosen.
        assertEquals(Arrays.asList("35:53"), moves(g, b, 1));
        // дамка ходит на одно поле; чёрные ходят вниз
        b = board(false, at(3, 5, WK), at(1, 1, B));
        assertEquals(Arrays.asList("35-24", "35-26", "35-44", "35-46"), moves(g, b, 1));
        // Black moves towards higher y: from (1, 1) to (0, 2) or (2, 2).
        assertEquals(Arrays.asList("11-02", "11-22"), moves(g, b, 2));
        // превращение в дамку заканчивает взятие
        b = board(false, at(2, 2, W), at(3, 1, B), at(5, 1, B));
        assertEquals(Arrays.asList("22:40"), moves(g, b, 1));
        assertTrue(find(g, b, 1, "22:40").transformation);
    }

    @Test
    public void boardUnmakeRestoresAndHashFollowsMoves() {
        Generator g = new RusCheckersGenerator();
        Board b = board(false, at(2, 2, W), at(3, 1, B), at(6, 2, B));
        int[][] before = copy(b.getPosition());
        long hash = b.hash;
        float value = b.evaluate(1);
        // After 22:40:73 the piece is a white king on (7, 3), that is position[5][9], and the
        // captured man on (3, 1) is cleared.
        b.makeMove(find(g, b, 1, "22:40:73"));
        assertEquals(WK, b.getPosition()[5][9]);
        assertEquals(0, b.getPosition()[3][5]);
        // Evaluation after the move equals that of a board holding only that king, so captured
        // pieces no longer count.
        assertEquals(board(false, at(7, 3, WK)).evaluate(1), b.evaluate(1), 0);
        b.unmakeMove();
        // Unmaking restores the array, the hash, the evaluation, the enable flag of every black
        // figure and the same move list.
        assertArrayEquals(before, b.getPosition());
        assertEquals(hash, b.hash);
        assertEquals(value, b.evaluate(1), 0);
        for (Field f : b.getBlackFigures())
            assertTrue(f.enable);
        assertEquals(Arrays.asList("22:40:73"), moves(g, b, 1));
        // тихий ход даёт тот же хеш, что и та же позиция, заданная сразу
        b = board(false, at(5, 7, W), at(0, 0, B));
        b.makeMove(find(g, b, 1, "57-46"));
        // After a quiet move, the hash equals the value computed from scratch for the resulting
        // position.
        assertEquals(board(false, at(4, 6, W), at(0, 0, B)).hash, b.hash);
        // позиция, заданная со стороной хода, начинает историю повторений заново
        b = board(false, at(1, 7, WK), at(6, 0, BK));
        int[][] start = copy(b.getPosition());
        String[] shuffle = {"17-06", "60-71", "06-17", "71-60"};
        for (int i = 0; i < 8; i++)
            b.makeMove(find(g, b, 1 + i % 2, shuffle[i % 4]));
        // Eight moves bring the kings back to the start twice. The position after 17-06 was
        // already seen after moves 1 and 5, so without the reset 17-06 would make a third
        // occurrence. isDraw staying false shows that setPosition cleared that history.
        b.setPosition(start, 2);
        b.makeMove(find(g, b, 1, "17-06"));
        assertFalse(b.isDraw());
    }

    @Test
    public void notations() {
        Board b = board(false, at(2, 4, W), at(3, 3, B), at(1, 5, B), at(5, 3, B));
        Move capture = find(new RusCheckersGenerator(), b, 1, "24:42:64");
        // Converting to the xy string and back with boardSize 7 keeps src, dst and the landing
        // fields.
        Move back = Types.strToMove(Types.moveToStr(capture, (byte) 7), (byte) 7);
        assertEquals(capture.src, back.src);
        assertEquals(capture.dst, back.dst);
        assertEquals(capture.fields, back.fields);
        Move opening = find(new RusCheckersGenerator(), new Board(), 1, "15-04");
        // The opening move 15-04 and the capture 24:42:64 are each checked in every display
        // notation.
        assertEquals("b3-a4", Types.moveToStrRussian(opening));
        assertEquals("c4:g4", Types.moveToStrRussian(capture));
        assertEquals("21-17", Types.moveToStrCheckers(opening));
        assertEquals("18x20", Types.moveToStrCheckers(capture));
        assertEquals("21-17", Types.moveToStrBrazilian(opening));
        assertEquals("18:20", Types.moveToStrBrazilian(capture));
        // On the 10x10 board, internal 16-05 is shown as 31-26.
        assertEquals("31-26", Types.moveToStrInternational(find(new BrazCheckersGenerator(), new Board(true), 1, "16-05")));
    }

    @Test
    public void searchAvoidsLosingAManAndReturnsLegalMove() {
        Generator g = new RusCheckersGenerator();
        // Moving to (2, 4) would let the man on (3, 3) capture it; 15-04 to (0, 4) keeps the man.
        Board b = board(false, at(1, 5, W), at(3, 3, B), at(7, 1, B));
        NegaScoutSearcher searcher = new NegaScoutSearcher();
        searcher.generator = g;
        searcher.evaluater = new RusCheckersEvaluater();
        searcher.alpha = -1E06F;
        searcher.beta = 1E06F;
        searcher.depth = 2;
        searcher.board = b;
        Move best = searcher.search((byte) 1);
        assertEquals("15-04", Types.moveToStr(best, (byte) 7));
        // The returned move must also be one the generator produces for that board.
        assertTrue(Types.moveInMoves(best, g.generate(b, 1)));
        // итальянские шашки, глубина 4: отсечённый ход не укорачивает поиск соседних, дамка выигрывает шашку
        b = board(false, at(6, 2, WK), at(1, 5, W), at(2, 6, W), at(4, 6, W),
                at(0, 6, BK), at(0, 2, B), at(2, 2, B), at(4, 2, B), at(7, 5, B));
        searcher.generator = new ItalianCheckersGenerator();
        searcher.depth = 4;
        searcher.board = b;
        assertEquals("62-53", Types.moveToStr(searcher.search((byte) 1), (byte) 7));
    }
}
