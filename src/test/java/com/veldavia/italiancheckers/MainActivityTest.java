/*
 * Drives MainActivity under Robolectric as a user would. Taps become touch events at square
 * centres, menu items are fired through a RoboMenu, and dialogs are answered through
 * ShadowAlertDialog. Moves are accepted and answered asynchronously, so the helpers poll with
 * waitFor, idling the main looper until a condition holds or 30 s pass. Each test starts from the
 * activity built in start(); a test that needs other stored settings writes preferences and calls
 * start() again. The checks cover move text, drawn hints, new-game modes, draw and resign outcomes
 * with their saved rows, the saved-games screen, skins, settings and language.
 */
package com.veldavia.italiancheckers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.veldavia.italiancheckers.RulesTest.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * Robolectric supplies Android classes on the JVM, and every test begins from the activity built
 * in start().
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Kept so a test can reach the activity that replaces this one after a recreate.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;
    CheckersGraphBoard board;

    @Before
    public void start() {
        // setup() takes the activity through create, start and resume, so the views exist and the
        // Game has been built.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        board = activity.findViewById(R.id.board);
        // Draws once into an off-screen bitmap of the board's own size before any tap or drawing
        // check.
        board.draw(new Canvas(Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /**
     * Taps the centre of board square (x, y), given in unturned coordinates. On a turned board
     * both coordinates are mirrored through the last index, 7 on 8x8 and 9 on 10x10, so (1, 5) on
     * a turned 8x8 board becomes (6, 2). With a 100-pixel square, an unturned (1, 5) hits pixel
     * (150, 550).
     */
    void tap(int x, int y) {
        int size = board.getFieldSize();
        if (board.getRotate()) {
            int last = board.getInternationalBoard() ? 9 : 7;
            x = last - x;
            y = last - y;
        }
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, so these tests rely on the board acting on the press alone.
        board.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x * size + size / 2f, y * size + size / 2f, 0));
    }

    // Ход тапами по полям (x, y), пока доска не примет его
    void move(int... squares) {
        // The count is taken before tapping, so the wait ends only once the board has recorded at
        // least one more move. A multi-jump is passed as several x, y pairs.
        int count = board.getCountMoves();
        for (int i = 0; i < squares.length; i += 2)
            tap(squares[i], squares[i + 1]);
        waitFor(() -> board.getCountMoves() > count);
    }

    /**
     * Polls the condition, idling the main looper on each pass so posted UI work runs and sleeping
     * 10 ms between passes. It fails with "timed out" after 30 s. The final idle flushes work
     * posted together with the change that made the condition true.
     */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Inflates the activity's menu into a fresh RoboMenu each time, asserts the activity handled
     * the item, then runs what it posted.
     */
    void menu(int id) {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertTrue(activity.onOptionsItemSelected(menu.findItem(id)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    String moveText() {
        return ((TextView) activity.findViewById(R.id.game_text)).getText().toString();
    }

    /**
     * Plays 21-17, then waits until the move line holds both white's move and a reply, for example
     * "1. 21-17 10-13".
     */
    void playWhiteAndGetReply() {
        move(1, 5, 0, 4);
        waitFor(() -> moveText().matches("1\\. \\S+ \\S+"));
    }

    /**
     * Picks item choice in the new-game dialog and confirms. Per the tests below, 1 gives the
     * computer the first move with the user as black, and 2 lets both sides be moved by taps.
     */
    void newGame(int choice) {
        menu(R.id.action_new_game);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getListView().performItemClick(null, choice, choice);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void whiteMoveByTapsGetsComputerReply() {
        playWhiteAndGetReply();
        assertTrue(moveText(), moveText().startsWith("1. 21-17 "));
        // Two moves: the user's and the computer's reply.
        assertEquals(2, board.getCountMoves());
    }

    // Рисует доску и считает точки возможных ходов и выделенные поля
    int[] drawnDotsAndHighlights() {
        // Index 0 counts drawCircle calls (dots) and index 1 counts drawRect(Rect, Paint) calls
        // (highlights). Other overloads and other draw calls are not counted.
        int[] counts = new int[2];
        board.draw(new Canvas(Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                counts[0]++;
            }

            @Override
            public void drawRect(Rect rect, Paint paint) {
                counts[1]++;
            }
        });
        return counts;
    }

    @Test
    public void legalMoveDotsAndLastMoveFollowSettings() {
        GameSettings settings = activity.game.getSettings();
        settings.legalMoves = true;
        settings.lastMove = false;
        activity.game.setSettings(settings);
        tap(1, 5);
        // With hints on and last-move marks off, selecting the man on (1, 5) draws 2 dots, for (0,
        // 4) and (2, 4), and 1 highlight.
        assertArrayEquals(new int[]{2, 1}, drawnDotsAndHighlights());
        tap(0, 4);
        waitFor(() -> board.getCountMoves() == 2);
        // After the move and the reply no dots remain, and with last-move marks off nothing is
        // highlighted.
        assertArrayEquals(new int[]{0, 0}, drawnDotsAndHighlights());
        settings.legalMoves = false;
        settings.lastMove = true;
        activity.game.setSettings(settings);
        move(0, 4, 2, 2);
        waitFor(() -> board.getCountMoves() == 4);
        // With hints off and last-move marks on, the last move is marked by 2 rectangles.
        assertArrayEquals(new int[]{0, 2}, drawnDotsAndHighlights());
    }

    @Test
    public void newGameAsBlackComputerMovesFirstOnTurnedBoard() {
        newGame(1);
        // Choice 1 lets the computer open, so one move appears without any tap; the board is
        // turned and the user plays colour 2.
        waitFor(() -> board.getCountMoves() == 1);
        assertTrue(board.getRotate());
        assertEquals(2, activity.game.getUserColor());
    }

    @Test
    public void newGameWithFriendBothSidesMoveByTaps() {
        newGame(2);
        move(1, 5, 0, 4);
        move(2, 2, 1, 3);
        // Both moves appear as one numbered pair: white 21-17, black 10-13.
        assertEquals("1. 21-17 10-13", moveText());
    }

    @Test
    public void savedKindStartsAndMoveNowUndoTurnBoard() {
        // commit() writes synchronously, so the activity rebuilt in start() reads game kind 3 and
        // level 7. Kind 3 gives the 10x10 board.
        activity.getSharedPreferences(Game.APP_PREFERENCES, 0).edit().putInt("gameKind", 3).putLong("level", 7).commit();
        start();
        assertTrue(board.getInternationalBoard());
        move(1, 6, 0, 5);
        // Lets the computer's search get under way before Move now is chosen; the reply must then
        // arrive within a second.
        SystemClock.sleep(300);
        long forcedAt = System.currentTimeMillis();
        menu(R.id.action_move_now);
        waitFor(() -> board.getCountMoves() == 2);
        assertTrue(System.currentTimeMillis() - forcedAt < 1000);
        menu(R.id.action_undo);
        // Undo takes the board from 2 recorded moves back to 1.
        assertEquals(1, board.getCountMoves());
        menu(R.id.action_turn_board);
        assertTrue(board.getRotate());
    }

    @Test
    public void stoppedSearchTimerLeavesNextSearchAlone() throws InterruptedException {
        // Searcher and Player are driven directly. alpha and beta span ±1E06, and depth 14 must
        // survive the timer of the earlier, stopped search.
        NegaScoutSearcher searcher = new NegaScoutSearcher();
        searcher.generator = new ItalianCheckersGenerator();
        searcher.evaluater = new RusCheckersEvaluater();
        searcher.alpha = -1E06F;
        searcher.beta = 1E06F;
        searcher.depth = 14;
        Player player = new Player(2);
        player.searcher = searcher;
        player.generator = searcher.generator;
        player.timeForMove = 2;
        // Timeline: first search at 0 s, stopped at 0.5 s, second search at 1.0 s, check at 2.5 s.
        // The check falls after the first search's 2.0 s deadline and before the second's at 3.0
        // s.
        player.search();
        Thread.sleep(500);
        player.stopSearch();
        Thread.sleep(500);
        player.search();
        Thread.sleep(1500);   // the stopped search's timer was due 2 s after it began
        assertEquals(14, searcher.depth);
        player.stopSearch();
    }

    Cursor savedGames() {
        // Reads the stored result and move text of every saved game straight from the database.
        return new CheckersDBHelper(activity).getReadableDatabase().rawQuery("select games_result, games_text from games", null);
    }

    @Test
    public void resignIsSavedAndDrawOfferInEvenPositionDeclined() {
        playWhiteAndGetReply();
        menu(R.id.action_offer_draw);
        assertEquals(activity.getString(R.string.offer_declined), ShadowToast.getTextOfLatestToast());
        menu(R.id.action_resign);
        assertEquals(activity.getString(R.string.lose), ShadowToast.getTextOfLatestToast());
        Cursor games = savedGames();
        assertEquals(1, games.getCount());
        games.moveToFirst();
        // After one move each, the position is even and the draw offer is refused. Resigning then
        // stores a loss for white, "0 - 1". The move text is in xy-xy form, beginning 15-04 for
        // the move shown on screen as 21-17.
        assertEquals("0 - 1", games.getString(0));
        assertTrue(games.getString(1), games.getString(1).startsWith("15-04 "));
    }

    @Test
    public void drawAcceptedWhenComputerIsLosing() {
        // White has three men against one black man. After white's move and the reply, the
        // computer, being behind, accepts the draw, and the game ends with currentColor 0.
        board.setPosition(position(false, at(1, 5, W), at(3, 5, W), at(5, 5, W), at(2, 0, B)));
        move(1, 5, 0, 4);
        waitFor(() -> board.getCountMoves() == 2);
        menu(R.id.action_offer_draw);
        assertEquals(activity.getString(R.string.draw_text), ShadowToast.getTextOfLatestToast());
        assertEquals(0, board.currentColor);
    }

    @Test
    public void gameOverWhenSideHasNoMove() {
        board.setPosition(position(false, at(2, 4, W), at(1, 3, B)));
        // White's capture from (2, 4) over (1, 3) to (0, 2) leaves black without a move, so the
        // user wins and currentColor drops to 0.
        move(2, 4, 0, 2);
        assertEquals(activity.getString(R.string.win), ShadowToast.getTextOfLatestToast());
        assertEquals(0, board.currentColor);
    }

    @Test
    public void threefoldRepetitionIsDraw() {
        newGame(2);
        // Two-player game with lone kings that shuttle back and forth.
        board.setPosition(position(false, at(1, 7, WK), at(6, 0, BK)));
        // Moves i = 0, 4 and 8 are all white 17-06 with black on 60. The position after i = 8 is
        // therefore the third occurrence, and the game is drawn with draw message 1.
        for (int i = 0; i < 9; i++) {
            if (i % 2 == 0)
                move(i % 4 == 0 ? new int[]{1, 7, 0, 6} : new int[]{0, 6, 1, 7});
            else
                move(i % 4 == 1 ? new int[]{6, 0, 7, 1} : new int[]{7, 1, 6, 0});
        }
        assertEquals(activity.getResources().getStringArray(R.array.draw_messages)[1], ShadowToast.getTextOfLatestToast());
        assertEquals(0, board.currentColor);
        Cursor games = savedGames();
        games.moveToFirst();
        assertEquals("1/2 - 1/2", games.getString(0));
    }

    @Test
    public void savedGameOpensAndStepsThroughMoves() {
        playWhiteAndGetReply();
        // The first game, lost by resigning, becomes the only saved row; the second game, with one
        // move played, is not yet in the list.
        menu(R.id.action_resign);
        newGame(2);
        move(1, 5, 0, 4);
        menu(R.id.action_saved_games);
        ListView list = activity.findViewById(R.id.list_view);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("0 - 1", ((TextView) row.findViewById(R.id.result_column)).getText().toString());
        // Opening the row closes the list screen, stores the unfinished game once, and shows the
        // loaded game at its start with 0 moves on the board.
        list.performItemClick(row, 0, list.getAdapter().getItemId(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, activity.findViewById(R.id.list_view));
        assertEquals(2, savedGames().getCount());   // the game in progress, saved once
        assertEquals(0, board.getCountMoves());
        // Navigation: last shows both moves, previous shows one, and first followed by next shows
        // one again.
        menu(R.id.action_last_move);
        assertEquals(2, board.getCountMoves());
        menu(R.id.action_previous_move);
        assertEquals(1, board.getCountMoves());
        menu(R.id.action_first_move);
        menu(R.id.action_next_move);
        assertEquals(1, board.getCountMoves());
        assertTrue(moveText().startsWith("1. 21-17 "));
        newGame(0);
        assertEquals(2, savedGames().getCount());   // no copy of the opened game
    }

    /**
     * Selecting an item and then idling lets the spinner's listener run before the test checks its
     * effect.
     */
    void select(int spinnerId, int position) {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsChangeGameAndPreferences() {
        menu(R.id.action_settings);
        ((CheckBox) activity.findViewById(R.id.legal_moves_setting)).performClick();
        // Index 3 of the level spinner sets level 3. Index 3 of the game-kind spinner selects a
        // kind that takes effect only at the next new game, so the board stays 8x8 until
        // newGame(0).
        select(R.id.level_setting, 3);
        select(R.id.game_kind_settings, 3);
        assertTrue(board.legalMoves);
        assertEquals(3, activity.game.getSettings().level);
        SharedPreferences preferences = activity.getSharedPreferences(Game.APP_PREFERENCES, 0);
        assertTrue(preferences.getBoolean("legalMoves", false));
        assertEquals(3, preferences.getLong("level", 0));
        assertFalse(board.getInternationalBoard());
        assertTrue(activity.getFragmentManager().popBackStackImmediate());   // what Back does
        assertEquals(null, activity.findViewById(R.id.level_setting));
        newGame(0);
        assertTrue(board.getInternationalBoard());
    }

    // Выбор в диалоге картинки (доски или шашек) и OK
    void choosePicture(int settingId, int buttonId) {
        // Opens the picture dialog by clicking the setting's image, checks the given radio button
        // and confirms with OK.
        activity.findViewById(settingId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioButton) dialog.findViewById(buttonId)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    int pictureOf(int imageViewId) {
        // Returns the resource id the ImageView's drawable was created from, as recorded by
        // Robolectric.
        return shadowOf(((ImageView) activity.findViewById(imageViewId)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void boardAndPiecesPicturesChosenInDialogs() {
        menu(R.id.action_settings);
        choosePicture(R.id.fields_skin_setting, R.id.red_field);
        choosePicture(R.id.figures_skin_setting, R.id.glass_pieces);
        // The red board is skin 1 and the glass pieces are skin 2, and both setting images change
        // to match.
        assertEquals(1, activity.game.getSettings().fieldsSkin);
        assertEquals(2, activity.game.getSettings().figuresSkin);
        assertEquals(R.drawable.red, pictureOf(R.id.fields_skin_setting));
        assertEquals(R.drawable.glass, pictureOf(R.id.figures_skin_setting));
    }

    @Test
    public void languageRecreatesScreenAndIsKept() {
        // Opening settings twice checks that only one screen is stacked: a single Back further
        // down leaves no settings view.
        menu(R.id.action_settings);
        menu(R.id.action_settings);
        // Language item 3 switches to Russian. The activity is recreated, so controller.get() now
        // returns a new instance.
        select(R.id.lang_setting, 3);
        assertTrue(controller.get() != activity);
        assertEquals("Новая игра", controller.get().getString(R.string.new_game));
        assertEquals("ru", controller.get().getCurrentLocale());
        assertTrue(controller.get().getFragmentManager().popBackStackImmediate());   // one Back
        assertEquals(null, controller.get().findViewById(R.id.lang_setting));
        // A newly built activity reads the stored language and starts in Russian too.
        MainActivity fresh = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Новая игра", fresh.getString(R.string.new_game));
    }
}
