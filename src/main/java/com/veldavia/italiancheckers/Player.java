/*
 * Plays one side with the computer. It keeps its own Board, generates moves, and answers directly
 * when there is no move, only one move, or a one-shot random move is requested. Otherwise it
 * starts a Timer for the time budget and runs the shared searcher on a new thread. The result
 * comes back through a Handler to playerOnSearchMove, which passes it to the graphic board unless
 * stopSearch ran in between.
 */
package com.veldavia.italiancheckers;

import android.os.Handler;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Player {
    public int color = 1;
    public int timeForMove = 10;
    public CheckersGraphBoard graphBoard;
    public Generator generator;
    public ChessClock clock;
    public Searcher searcher;
    private boolean stopFlag = false;
    public boolean randomMove = false;
    private Board fBoard;
    private float lastEval = 0;

    public Player(int color) {
        this.color = color;
        fBoard = new Board();
    }

    public Player(int color, boolean internationalBoard) {
        this.color = color;
        fBoard = new Board(internationalBoard);
    }

    public void setPosition(int position[][]) {
        fBoard.setPosition(position);
    }

    public void setPosition(int position[][], int color) {
        fBoard.setPosition(position, color);
    }

    private Timer timer;
    private SearcherTimerTask timerTask;
    private Handler searchHandler;

    private void createTimer() {
        stopTimer();
        timer = new Timer();
        timerTask = new SearcherTimerTask();
        // A no-argument Handler binds to the calling thread's Looper, so search must run on a
        // thread that has one.
        searchHandler = new Handler();
    }

    private void startTimer() {
        int timeInMsec = timeForMove * 1000;
        if (clock != null && clock.gameTime > 0) {
            // With a running clock the budget is one twentieth of the remaining time, treated as
            // seconds: 300 left gives 15000 ms, and a result of 0 becomes 100 ms.
            timeInMsec = clock.getRemainedTime() * 1000 / 20;
            if (timeInMsec == 0) timeInMsec = 100;
        }
        createTimer();
        startTimer(timeInMsec);
    }

    private void startTimer(int timeInMilliseconds) {
        timer.schedule(timerTask, timeInMilliseconds);
    }

    private void stopTimer() {
        if (timer != null) {
            try {
                timer.cancel();
                timer.purge();
                timer = null;
            } catch (Exception ex) {
                timer = null;
            }
        }
    }

    /**
     * Runs on the Timer thread; lowering the depth persists into later searches, and setting
     * overtime makes the current search return its best move so far.
     */
    private void overtime() {
        if (searcher.depth > 0) searcher.depth--;
        this.forceMove();
        stopTimer();
    }

    private void playerOnSearchMove(Move move) {
        if (!stopFlag) {
            if (timer != null) stopTimer();
            // The move reaches the graphic board only when this player is its player1.
            if (graphBoard != null && graphBoard.player1 == this)
                graphBoard.makeMove(move);
        }
        stopFlag = false;
    }

    class SearchThread extends Thread {
        Move move;

        @Override
        public void run() {
            searcher.board = fBoard;
            move = searcher.search((byte) color);
            lastEval = move.score;
            searchHandler.post(new Runnable() {
                @Override
                public void run() {
                    playerOnSearchMove(move);
                }
            });
        }
    }

    private void searchAsync() {
        SearchThread searchThread = new SearchThread();
        searchThread.start();
    }

    public int[][] getPosition() {
        return fBoard.getPosition();
    }

    public void search() {
        List<Move> moves;
        moves = generator.generate(fBoard, color);
        if (moves.size() == 0) {
            playerOnSearchMove(Types.getEmptyMove());
        } else if (moves.size() == 1) {
            playerOnSearchMove(moves.get(0));
        } else if (randomMove) {
            // One-shot: the flag clears so the next search is a real one.
            randomMove = false;
            playerOnSearchMove(moves.get((int) (Math.random() * moves.size())));
        } else {
            stopFlag = false;
            startTimer();
            searchAsync();
        }
    }

    public void stopSearch() {
        stopFlag = true;
        searcher.overtime = true;
    }

    public void forceMove() {
        searcher.overtime = true;
    }

    public boolean acceptDraw() {
        // Agrees to a draw only when its last search score is below minus one checker value.
        return (lastEval < -Types.CHECKER_VALUE);
    }

    class SearcherTimerTask extends TimerTask {
        public void run() {
            overtime();
        }
    }

}
