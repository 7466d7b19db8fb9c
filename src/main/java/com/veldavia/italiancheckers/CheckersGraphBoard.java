/*
 * Draws a draughts board from bitmap skins as an Android view, turns taps into moves, animates
 * those moves and replays recorded games. Touches go through userTapped, which matches the tapped
 * squares against the moves the Generator returns for currentColor and builds up selectFields step
 * by step. Once a full move matches, it goes to makeMove, which either animates it with a Timer
 * whose ticks are posted to the main thread or applies it at once; both paths end in simpleMove.
 * simpleMove updates fBoard, calls the listeners, checks for game end, switches currentColor and
 * the clocks, and asks an engine Player to search. In History mode gameMoves is filled by
 * setMovesFromString and walked with firstMove, nextMove, prevMove and lastMove. A square is coded
 * as row times (getBoardSize + 1) plus column, while fBoard.getPosition pads its grid by two cells
 * on each side.
 */
package com.veldavia.italiancheckers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CheckersGraphBoard extends View {
    /**
     * Canvas handed to the latest onDraw; the draw helpers use it, so they are only valid while
     * onDraw is running.
     */
    private Canvas c;
    /**
     * ARGB fill colours whose high byte makes the overlays partly transparent, so the squares and
     * pieces below stay visible.
     */
    private final int SELECTION_COLOR = 0xbb00ff00;
    private final int LEGAL_MOVES_COLOR = 0xddffff00;
    /**
     * Replay list used in History mode, filled by setMovesFromString and stepped through with
     * currentGameMove.
     */
    private List<Move> gameMoves;
    public BoardMode mode;
    public Generator generator;
    private Board fBoard;

    private Move currentMove;

    /**
     * Pixel side of the view, set only by setSize; the non-tiled board skin is stretched to this
     * size.
     */
    private int viewSize = 0;
    /**
     * Pixel side of one square, recomputed from the view width before each draw and on every
     * animation tick.
     */
    private int fieldSize;

    private Bitmap currentFieldsSkin;
    private Bitmap currentFiguresSkin;

    /**
     * Source cell sizes in the skin bitmaps: a square of the fields skin and a piece in the
     * figures sheet.
     */
    private int fSkinSizeField;
    private int fSkinSizePiece;
    /**
     * Index of the capture segment being animated; segment k runs from src (k = 0) or fields[k-1]
     * to fields[k].
     */
    private int currentField;

    private String[] abbr;
    private OnMoveListener moveListener;
    private OnGameOverListener gameOverListener;

    private TextView gameTextView;

    private Timer animationTimer;
    private AnimationTimerTask animationTimerTask;
    private int animationSpeed = 10;
    private int animationCheckerLeft = 0;
    private int animationCheckerTop = 0;
    /**
     * Every animationSpeed milliseconds the moving piece shifts animationStep pixels on each axis;
     * at 10 and 10, a 100-pixel square takes about ten ticks.
     */
    private int animationStep = 10;
    private Handler animationHandler;
    /**
     * True while a move animates; taps and rotate() are ignored until stopAnimation clears it.
     */
    private boolean isAnimation;
    private boolean isRotation = false;
    public boolean lastMove;
    public boolean legalMoves;
    /**
     * Side to move, 1 or 2, toggled after each move; 0 makes userTapped ignore taps.
     */
    public int currentColor;

    /**
     * Entry 0 is the selected piece and later entries are capture landings already tapped, all in
     * board coordinates; after a move it holds the last move's src and dst instead.
     */
    private ArrayList<SelectFieldCoord> selectFields;
    private ArrayList<SelectFieldCoord> legalMovesFields;
    /**
     * Screen coordinates, rotation already applied, of squares whose static piece is covered with
     * an empty square while its animated copy is drawn.
     */
    private ArrayList<FieldCoord> hiddenFigures;
    public Player player1;
    public Player player2;

    public ChessClock whiteClock;
    public ChessClock blackClock;

    private long[] whiteKeys = new long[255];
    private long[] blackKeys = new long[255];
    private int whiteRepeatCount = 0;
    private int blackRepeatCount = 0;
    /**
     * Index of the next move in gameMoves to apply to fBoard; 0 means the start position is shown.
     */
    private int currentGameMove = 0;
    public boolean animation;
    private boolean tile = true;
    private boolean internationalBoard = false;

    /**
     * Loads skins before initBoard; the board starts empty until setPosition or reset gives it a
     * position.
     */
    public CheckersGraphBoard(Context context, AttributeSet attrs) {
        super(context, attrs);

        loadSkins();
        initBoard();
    }

    public CheckersGraphBoard(Context context, AttributeSet attrs, boolean internationalBoard) {
        super(context, attrs);
        // Set before initBoard so the Board it creates has the matching size.
        this.internationalBoard = internationalBoard;

        loadSkins();
        initBoard();
    }

    /**
     * Only ACTION_DOWN is acted on, and never during an animation; returning true always consumes
     * the event so later events of the gesture still reach this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (!isAnimation) {
                userTapped(event);
            }
        }
        return true;
    }

    /**
     * Replaces fBoard's position and redraws; selection and history state are left as they are.
     */
    public void setPosition(int[][] position) {
        fBoard.setPosition(position);
        invalidate();
    }

    public void setAbbr(String abbr[]) {
        this.abbr = abbr;
    }

    public String getMovesAsString() {
        return fBoard.getMovesAsString();
    }

    /**
     * Replays a space-separated move list on a scratch board and stores the matched legal moves in
     * gameMoves. Each token is compared with the moves the generator returns for the side to move,
     * by src and then by the whole fields path for captures or by dst otherwise. A token that
     * matches nothing is skipped, but the side still alternates. String.split always returns at
     * least one element, so the branch in effect depends only on generator being set. The view
     * ends at the start position, and the return value is true whenever that branch ran.
     */
    public boolean setMovesFromString(String movesAsString, int color) {
        boolean res = false;
        String[] moves = movesAsString.split(" ");
        if ((moves.length > 0) && (generator != null)) {
            gameMoves = new LinkedList<Move>();
            mode = BoardMode.History;
            currentColor = color;
            Board b = new Board(internationalBoard);
            byte boardSize = b.getBoardSize();
            res = true;
            for (int i = 0; i < moves.length; i++) {
                Move move = Types.strToMove(moves[i], boardSize);
                List<Move> lm = generator.generate(b, color);
                for (int j = 0; j < lm.size(); j++) {
                    Move gmov = lm.get(j);
                    // The first move that matches is applied to the scratch board so the next
                    // token is checked against the position that follows.
                    if (move.src == gmov.src) {
                        if ((move.fields != null) && (move.fields.size() > 0)) {
                            if ((gmov.fields == null) || (gmov.fields.size() <= 0)) {
                                continue;
                            }
                            boolean equal = true;
                            for (int k = 0; k < move.fields.size(); k++) {
                                if (move.fields.get(k).byteValue() != gmov.fields.get(k).byteValue()) {
                                    equal = false;
                                    break;
                                }
                            }
                            if (!equal) {
                                continue;
                            }
                        } else {
                            if (move.dst != gmov.dst) {
                                continue;
                            }
                        }
                        b.makeMove(gmov);
                        gameMoves.add(gmov);
                        break;
                    }
                }
                // Colours alternate between 1 and 2 per token, starting from the color argument.
                if (color == 1) {
                    color = 2;
                } else {
                    color = 1;
                }
            }
            // Leaves the display at the start position; nextMove or lastMove then plays the stored
            // moves on fBoard.
            firstMove();
            invalidate();
        }
        // If the generator was missing, gameMoves keeps its earlier contents and those are shown.
        setGameTextFromMoves(gameMoves);
        return res;
    }

    public void setGameTextView(TextView tv) {
        gameTextView = tv;
        setGameText();
    }

    public TextView getGameTextView() {
        return gameTextView;
    }

    /**
     * Rebuilds fBoard from the start position through reset and rewinds the replay index.
     */
    public void firstMove() {
        currentGameMove = 0;
        reset();
        invalidate();
    }

    public void lastMove() {
        if (gameMoves != null) {
            // Each nextMove applies one stored move and advances currentGameMove, so the loop ends
            // at the list size.
            while (currentGameMove < gameMoves.size()) {
                nextMove();
            }
            invalidate();
        }
    }

    public void nextMove() {
        if ((gameMoves != null) && (currentGameMove < gameMoves.size())) {
            fBoard.makeMove(gameMoves.get(currentGameMove++));
            invalidate();
        }
    }

    public void prevMove() {
        // Only steps back within the replay range, so currentGameMove never drops below 0.
        if ((gameMoves != null) && (gameMoves.size() > 0) && ((currentGameMove > 0) && (currentGameMove <= gameMoves.size()))) {
            fBoard.unmakeMove();
            currentGameMove--;
            invalidate();
        }
    }

    public int getCountMoves() {
        return fBoard.getCountMoves();
    }

    /**
     * Flips the drawing orientation only; square codes and fBoard stay the same, and the draw code
     * mirrors coordinates itself.
     */
    public void rotate() {
        if (!isAnimation) {
            isRotation = !isRotation;
            invalidate();
        }
    }

    public boolean getRotate() {
        return isRotation;
    }

    public void setRotate(boolean rotate) {
        isRotation = rotate;
        invalidate();
    }

    /**
     * Puts a new board at the initial position for the current board type and clears the
     * selection, the hidden squares, the move hints and the repeat counters; currentColor, mode
     * and gameMoves are kept.
     */
    public void reset() {
        currentMove = Types.getEmptyMove();
        currentField = 0;
        whiteRepeatCount = 0;
        blackRepeatCount = 0;
        clearSelectFields();
        clearHiddenFigures();
        clearLegalMovesFields();
        fBoard = new Board(internationalBoard);
        fBoard.setPosition(internationalBoard ? Types.INIT_INTER_CHECKERS_POSITION : Types.INIT_CHECKERS_POSITION);
    }

    /**
     * History mode shows the loaded game; the other modes show the moves recorded on fBoard.
     */
    private void setGameText() {
        if (mode == BoardMode.History) {
            setGameTextFromMoves(gameMoves);
        } else {
            setGameTextFromMoves(fBoard.getMoves());
        }
    }

    /**
     * Turns a space-separated list into numbered pairs: tokens o-o and o-o-o are kept whole,
     * longer tokens lose their first two characters, and tokens of fewer than four characters are
     * dropped. For "abcd efgh ijkl" the text becomes "1. cd gh  2. kl ".
     */
    private void setGameTextFromText(String s) {
        if ((gameTextView != null) && (s.length() > 0)) {
            String[] moves = s.split(" ");
            String result = "";
            int m = 1;
            for (int i = 0; i < moves.length; i++) {
                if ((i % 2) == 0) {
                    if (i != 0) {
                        result += " ";
                    }
                    result += Integer.toString(m) + ". ";
                } else {
                    m++;
                }
                if (moves[i].equals("o-o") || moves[i].equals("o-o-o")) {
                    result += moves[i] + " ";
                } else {
                    if (moves[i].length() >= 4) {
                        result += moves[i].substring(2) + " ";
                    }
                }
            }
            gameTextView.setText(result);
        }
    }

    /**
     * Numbers moves in pairs, the number taken from i / 2 + 1, with one space inside a pair and
     * two between pairs; three moves A, B, C give "1. A B  2. C". The notation comes from the
     * board type or, for the standard board, from generator.notationType.
     */
    private void setGameTextFromMoves(List<Move> m) {
        if ((gameTextView != null) && (m != null) && (m.size() > 0)) {
            int mc = 0;
            String result = "";
            for (int i = 0; i < m.size(); i++) {
                if ((mc % 2) == 0) {
                    if (mc != 0) {
                        result += "  ";
                    }
                    result += Integer.toString(i / 2 + 1) + ". ";
                    mc++;
                } else {
                    result += " ";
                    mc++;
                }
                Move move = m.get(i);
                if (internationalBoard) {
                    result += Types.moveToStrInternational(move);
                } else {
                    switch (generator.notationType) {
                        case Russian:
                            result += Types.moveToStrRussian(move);
                            break;
                        case Brazilian:
                            result += Types.moveToStrBrazilian(move);
                            break;
                        case Checkers:
                            result += Types.moveToStrCheckers(move);
                            break;
                        default:
                            result += Types.moveToStr(move, fBoard.getBoardSize());
                            break;
                    }
                }
            }
            gameTextView.setText(result);
        }
    }

    /**
     * Needs existing layout params, so call it after the view is in a layout; the same size also
     * sets viewSize for the stretched board skin.
     */
    public void setSize(int size) {
        ViewGroup.LayoutParams params = this.getLayoutParams();
        params.width = size;
        params.height = size;
        this.setLayoutParams(params);
        this.viewSize = size;
    }

    public void setOnMoveListener(OnMoveListener listener) {
        moveListener = listener;
    }

    public void setOnGameOverListener(OnGameOverListener listener) {
        gameOverListener = listener;
    }

    /**
     * Takes back one move on fBoard. If it is the engine's turn in a mode with an engine, its
     * search is stopped first so it cannot reply to the position being undone. The side to move is
     * flipped back; the clocks are not touched.
     */
    public void unmakeMove() {
        if ((mode != BoardMode.HumanVsHuman) && (currentColor == player1.color)) {
            player1.stopSearch();
        }
        fBoard.unmakeMove();
        clearSelectFields();
        clearLegalMovesFields();
        clearHiddenFigures();
        currentMove = Types.getEmptyMove();
        currentField = 0;
        currentColor = currentColor == 1 ? 2 : 1;
        invalidate();
    }

    /**
     * Old highlights are cleared before the move; an empty move only clears them. With animation
     * on, the board changes only when the animation finishes.
     */
    public void makeMove(Move move) {
        clearSelectFields();
        clearLegalMovesFields();
        clearHiddenFigures();

        if (!Types.moveIsEmpty(move)) {
            if (animation) {
                animationMove(move);
            } else {
                simpleMove(move);
            }
        }
    }

    /**
     * Highlights drawn as filled rectangles over the square, under the pieces.
     */
    public void addSelectField(SelectFieldCoord field) {
        selectFields.add(field);
        invalidate();
    }

    public void addSelectField(byte fx, byte fy, int color) {
        SelectFieldCoord field = new SelectFieldCoord();
        field.x = fx;
        field.y = fy;
        field.color = color;
        selectFields.add(field);
        invalidate();
    }

    public void clearSelectFields() {
        selectFields.clear();
        invalidate();
    }

    /**
     * Adds hints for where the selected piece can go next. For a capture starting at the selected
     * square, the path is compared with the landings already tapped; if it still agrees, each
     * remaining landing of that path gets a hint. A quiet move adds a hint on its dst. The results
     * are appended to legalMovesFields, so callers clear it first when the selection changes.
     */
    public void selectLegalMoves() {
        byte boardSize = fBoard.getBoardSize();

        List<Move> lm = generator.generate(fBoard, currentColor);
        if (lm.size() > 0) {
            if (selectFields.size() > 0) {
                for (int i = 0; i < lm.size(); i++) {
                    // Square codes split into column = code % (size + 1) and row = code / (size +
                    // 1); with getBoardSize 7, code 19 is column 3, row 2.
                    if ((selectFields.get(0).x == (lm.get(i).src % (boardSize + 1))) && (selectFields.get(0).y == (lm.get(i).src / (boardSize + 1)))) {
                        int j;
                        if (Types.moveIsCapture(lm.get(i))) {
                            for (j = 0; j < lm.get(i).fields.size(); j++) {
                                if (j + 1 < selectFields.size()) {
                                    if ((selectFields.get(j + 1).x != (lm.get(i).fields.get(j) % (boardSize + 1))) || (selectFields.get(j + 1).y != (lm.get(i).fields.get(j) / (boardSize + 1)))) {
                                        break;
                                    }
                                } else {
                                    SelectFieldCoord field = new SelectFieldCoord();
                                    field.x = (byte) (lm.get(i).fields.get(j) % (boardSize + 1));
                                    field.y = (byte) (lm.get(i).fields.get(j) / (boardSize + 1));
                                    field.color = LEGAL_MOVES_COLOR;
                                    legalMovesFields.add(field);
                                }
                            }
                        } else {
                            SelectFieldCoord field = new SelectFieldCoord();
                            field.x = (byte) (lm.get(i).dst % (boardSize + 1));
                            field.y = (byte) (lm.get(i).dst / (boardSize + 1));
                            field.color = LEGAL_MOVES_COLOR;
                            legalMovesFields.add(field);
                        }
                    }
                }
            }
        }
        invalidate();
    }

    public void clearLegalMovesFields() {
        legalMovesFields.clear();
        invalidate();
    }

    /**
     * Skins 0 to 8 are tiles holding two squares side by side, so one square is half the bitmap
     * width; skins 9 and 10 are a picture of the whole board, so the full width is used and the
     * picture is stretched over the view. Unknown indexes fall back to skin 0.
     */
    public void setFieldsSkin(int i) {
        switch (i) {
            case 0:
                currentFieldsSkin = BitmapFactory.decodeResource(getResources(), R.drawable.default_field_skin);
                tile = true;
                fSkinSizeField = currentFieldsSkin.getWidth() / 2;
                break;
            case 1:
                currentFieldsSkin = BitmapFactory.decodeResource(getResources(), R.drawable.red);
                tile = true;
                fSkinSizeField = currentFieldsSkin.getWidth() / 2;
                break;
            case 2:
                currentFieldsSkin = BitmapFactory.decodeResource(getResources(), R.drawable.blue);
                tile = true;
                fSkinSizeField = currentFieldsSkin.getWidth() / 2;
                break;
            case 3:
                currentFieldsSkin = BitmapFactory.decodeResource(getResources(), R.drawable.green);
                tile = true;
                fSkinSizeField = currentFieldsSkin.getWidth() / 2;
                break;
            case 4:
                currentFieldsSkin = BitmapFactory.decodeResource(getResources(), R.drawable.brown);
                tile = true;
                fSkinSizeField = currentFieldsSkin.getWidth() / 2;
                break;
            case 5:
                currentFieldsSkin = BitmapFactory.decodeResource(getResources(), R.drawable.maple);
                tile = true;
                fSkinSizeField = currentFieldsSkin.getWidth() / 2;
                break;
            case 6:
                currentFieldsSkin = BitmapFactory.decodeResource(getResources(), R.drawable.brown_2);
                tile = true;
                fSkinSizeField = currentFieldsSkin.getWidth() / 2;
                break;
            case 7:
                currentFieldsSkin = BitmapFactory.decodeResource(getResources(), R.drawable.oldpaper);
                tile = true;
                fSkinSizeField = currentFieldsSkin.getWidth() / 2;
                break;
            case 8:
                currentFieldsSkin = BitmapFactory.decodeResource(getResources(), R.drawable.metal);
                tile = true;
                fSkinSizeField = currentFieldsSkin.getWidth() / 2;
                break;
            case 9:
                currentFieldsSkin = BitmapFactory.decodeResource(getResources(), R.drawable.chessboard_darkwood);
                tile = false;
                fSkinSizeField = currentFieldsSkin.getWidth();
                break;
            case 10:
                currentFieldsSkin = BitmapFactory.decodeResource(getResources(), R.drawable.chessboard_lightwood);
                tile = false;
                fSkinSizeField = currentFieldsSkin.getWidth();
                break;
            default:
                currentFieldsSkin = BitmapFactory.decodeResource(getResources(), R.drawable.default_field_skin);
                tile = true;
                fSkinSizeField = currentFieldsSkin.getWidth() / 2;
                break;
        }
        invalidate();
    }

    /**
     * Each figures sheet is a strip of four cells: white checker, black checker, white queen,
     * black queen. fSkinSizePiece is not recomputed here, so every sheet is cut with the cell size
     * set in loadSkins.
     */
    public void setFiguresSkin(int i) {
        switch (i) {
            case 0:
                currentFiguresSkin = BitmapFactory.decodeResource(getResources(), R.drawable.default_figures_skin);
                break;
            case 1:
                currentFiguresSkin = BitmapFactory.decodeResource(getResources(), R.drawable.white_red_new);
                break;
            case 2:
                currentFiguresSkin = BitmapFactory.decodeResource(getResources(), R.drawable.glass);
                break;
            case 3:
                currentFiguresSkin = BitmapFactory.decodeResource(getResources(), R.drawable.wood);
                break;
            case 4:
                currentFiguresSkin = BitmapFactory.decodeResource(getResources(), R.drawable.white_black);
                break;
            case 5:
                currentFiguresSkin = BitmapFactory.decodeResource(getResources(), R.drawable.white_red);
                break;
            case 6:
                currentFiguresSkin = BitmapFactory.decodeResource(getResources(), R.drawable.easycheckers_1);
                break;
            case 7:
                currentFiguresSkin = BitmapFactory.decodeResource(getResources(), R.drawable.sample);
                break;
            case 8:
                currentFiguresSkin = BitmapFactory.decodeResource(getResources(), R.drawable.gold_silver);
                break;
            default:
                currentFiguresSkin = BitmapFactory.decodeResource(getResources(), R.drawable.default_figures_skin);
                break;
        }
        invalidate();
    }

    /**
     * Rounds up; a 800-pixel view with getBoardSize 7 gives 100, and 801 pixels gives 101.
     */
    public int getFieldSize() {
        byte boardSize = fBoard.getBoardSize();
        return (int) Math.ceil((double) getWidth() / (boardSize + 1));
    }

    /**
     * The new board has no pieces; call reset or setPosition afterwards to give it a position.
     */
    public void setInternationalBoard(boolean b) {
        this.internationalBoard = b;
        fBoard = new Board(internationalBoard);
        invalidate();
    }

    public boolean getInternationalBoard() {
        return internationalBoard;
    }

    /**
     * Default state: human against human, animation and last-move highlighting on, move hints off,
     * side 1 to move.
     */
    private void initBoard() {
        selectFields = new ArrayList<SelectFieldCoord>();
        legalMovesFields = new ArrayList<SelectFieldCoord>();
        hiddenFigures = new ArrayList<FieldCoord>();
        mode = BoardMode.HumanVsHuman;
        animation = true;
        legalMoves = false;
        lastMove = true;
        currentColor = 1;
        fBoard = new Board(internationalBoard);
        createAnimationTimer();
    }

    private void loadSkins() {
        currentFieldsSkin = BitmapFactory.decodeResource(getResources(), R.drawable.default_field_skin);
        currentFiguresSkin = BitmapFactory.decodeResource(getResources(), R.drawable.default_figures_skin);

        // The piece cell size is taken from the fields skin width as well, so the figures sheet
        // cells must match that size.
        fSkinSizeField = currentFieldsSkin.getWidth() / 2;
        fSkinSizePiece = currentFieldsSkin.getWidth() / 2;
    }

    protected void onDraw(Canvas canvas) {
        c = canvas;
        draw();
    }

    /**
     * Drawing order is the layering: squares, selection tint, pieces, hint dots, then the moving
     * piece on top. Errors from the moving piece are ignored so the rest of the frame still
     * appears.
     */
    private void draw() {
        fieldSize = getFieldSize();
        c.drawColor(Color.GRAY);
        drawBoard();
        drawSelectFields();
        drawFigures();
        if (legalMoves) {
            drawLegalMoves();
        }
        if (isAnimation) {
            try {
                drawAnimationChecker();
            } catch (Exception e) {
            }
        }
    }

    private void drawBoard() {
        byte boardSize;
        // Tiled skins paint every square separately, choosing a tile by parity; square (0,0) and
        // every square whose row and column share parity uses the second tile.
        if (tile) {
            boardSize = (byte) (fBoard.getBoardSize() + 1);
            for (int i = 0; i < boardSize; i++) {
                for (int j = 0; j < boardSize; j++) {
                    int imageOffset = 0;
                    if (((((i % 2) == 0) && (j % 2) == 0) || (((i % 2) != 0) && ((j % 2) != 0)))) {
                        imageOffset = 1;
                    }
                    Rect src = new Rect(imageOffset * fSkinSizeField, 0, (imageOffset + 1) * fSkinSizeField, fSkinSizeField);
                    Rect dst = new Rect(j * fieldSize, i * fieldSize, (j + 1) * fieldSize, (i + 1) * fieldSize);
                    c.drawBitmap(currentFieldsSkin, src, dst, null);
                }
            }
        } else {
            // The whole board picture is scaled into viewSize, which stays zero until setSize is
            // called.
            Rect src = new Rect(0, 0, fSkinSizeField, fSkinSizeField);
            Rect dst = new Rect(0, 0, viewSize, viewSize);
            c.drawBitmap(currentFieldsSkin, src, dst, null);
        }
    }

    /**
     * Walks the padded position grid, skipping the two border cells on each side, and draws each
     * piece from its cell of the figures sheet. Loop index i - 2 is the row and j - 2 the column,
     * both mirrored as size minus value when rotated.
     */
    private void drawFigures() {
        byte boardSize;
        int[][] boardPosition = fBoard.getPosition();
        boardSize = (byte) (fBoard.getBoardSize() + 1);
        for (byte i = 2; i < boardSize + 2; i++) {
            for (byte j = 2; j < boardSize + 2; j++) {
                Rect fCoord = null;
                switch (boardPosition[i][j]) {
                    case Types.WHITE_CHECKER:
                        fCoord = new Rect(0, 0, fSkinSizePiece, fSkinSizePiece);
                        break;
                    case Types.BLACK_CHECKER:
                        fCoord = new Rect(fSkinSizePiece, 0, fSkinSizePiece * 2, fSkinSizePiece);
                        break;
                    case Types.WHITE_QUEEN:
                        fCoord = new Rect(fSkinSizePiece * 2, 0, fSkinSizePiece * 3, fSkinSizePiece);
                        break;
                    case Types.BLACK_QUEEN:
                        fCoord = new Rect(fSkinSizePiece * 3, 0, fSkinSizePiece * 4, fSkinSizePiece);
                        break;
                    default:
                        continue;
                }
                FieldCoord coord = new FieldCoord();

                if (isRotation) {
                    coord.x = (byte) ((boardSize + 3) - j - 2);
                    coord.y = (byte) ((boardSize + 3) - i - 2);
                } else {
                    coord.x = (byte) (j - 2);
                    coord.y = (byte) (i - 2);
                }
                Rect hCoord = new Rect(coord.x * fieldSize, coord.y * fieldSize, (coord.x + 1) * fieldSize, (coord.y + 1) * fieldSize);
                // The square of an animating piece shows the board under it instead: the matching
                // part of the board picture, or the second tile for tiled skins.
                if (fieldIsHidden(coord)) {
                    if (!tile) {
                        int pictureFieldSize = currentFieldsSkin.getWidth() / boardSize;
                        fCoord = new Rect(coord.x * pictureFieldSize, coord.y * pictureFieldSize, (coord.x + 1) * pictureFieldSize, (coord.y + 1) * pictureFieldSize);
                    } else {
                        fCoord = new Rect(fSkinSizeField, 0, fSkinSizeField * 2, fSkinSizeField);
                    }
                    c.drawBitmap(currentFieldsSkin, fCoord, hCoord, null);
                } else {
                    c.drawBitmap(currentFiguresSkin, fCoord, hCoord, null);
                }
            }
        }
    }

    /**
     * Selection coordinates are stored unrotated and mirrored here, so rotating does not change
     * what is selected.
     */
    private void drawSelectFields() {
        byte boardSize = fBoard.getBoardSize();
        if (selectFields.size() > 0) {
            for (int i = 0; i < selectFields.size(); i++) {
                SelectFieldCoord field = selectFields.get(i);
                int x, y;
                if (isRotation) {
                    x = boardSize - field.x;
                    y = boardSize - field.y;
                } else {
                    x = field.x;
                    y = field.y;
                }

                Rect rect = new Rect(x * fieldSize, y * fieldSize, (x + 1) * fieldSize, (y + 1) * fieldSize);
                Paint p = new Paint();
                p.setColor(field.color);
                p.setStyle(Paint.Style.FILL);
                c.drawRect(rect, p);
            }
        }
    }

    private void drawLegalMoves() {
        byte boardSize = fBoard.getBoardSize();
        if (legalMovesFields.size() > 0) {
            for (int i = 0; i < legalMovesFields.size(); i++) {
                SelectFieldCoord field = legalMovesFields.get(i);

                int x, y;
                if (isRotation) {
                    x = boardSize - field.x;
                    y = boardSize - field.y;
                } else {
                    x = field.x;
                    y = field.y;
                }

                // Dots sit at the square centre; the radius uses integer fieldSize / 2 times 0.5,
                // so a 101-pixel square gets a radius of 25.
                float cx = x * fieldSize + fieldSize / 2;
                float cy = y * fieldSize + fieldSize / 2;
                Paint p = new Paint();
                p.setColor(field.color);
                p.setStyle(Paint.Style.FILL);

                c.drawCircle(cx, cy, (float) (fieldSize / 2 * 0.5), p);
            }
        }
    }

    /**
     * The source square still holds the piece because fBoard is only updated when the animation
     * ends, so its kind is read from there; an unknown value draws nothing.
     */
    private void drawAnimationChecker() {
        Rect fCoord = null;
        int[][] boardPosition = fBoard.getPosition();
        byte boardSize = (byte) (fBoard.getBoardSize() + 1);
        int i = currentMove.src / boardSize;
        int j = currentMove.src % boardSize;

        switch (boardPosition[i + 2][j + 2]) {
            case Types.WHITE_CHECKER:
                fCoord = new Rect(0, 0, fSkinSizePiece, fSkinSizePiece);
                break;
            case Types.BLACK_CHECKER:
                fCoord = new Rect(fSkinSizePiece, 0, fSkinSizePiece * 2, fSkinSizePiece);
                break;
            case Types.WHITE_QUEEN:
                fCoord = new Rect(fSkinSizePiece * 2, 0, fSkinSizePiece * 3, fSkinSizePiece);
                break;
            case Types.BLACK_QUEEN:
                fCoord = new Rect(fSkinSizePiece * 3, 0, fSkinSizePiece * 4, fSkinSizePiece);
                break;
            default:
                fCoord = new Rect(0, 0, 0, 0);
                break;
        }

        Rect hCoord = new Rect(animationCheckerLeft, animationCheckerTop, animationCheckerLeft + fieldSize, animationCheckerTop + fieldSize);
        c.drawBitmap(currentFiguresSkin, fCoord, hCoord, null);
    }

    private boolean fieldIsHidden(FieldCoord coord) {
        boolean res = false;
        for (int i = 0; i < hiddenFigures.size(); i++) {
            if ((hiddenFigures.get(i).x == coord.x) && (hiddenFigures.get(i).y == coord.y)) {
                res = true;
                break;
            }
        }
        return res;
    }

    /**
     * Only acts when a human has the move and a generator exists. The tap is turned into a square,
     * mirrored when rotated, and checked against the legal moves. With nothing selected, tapping a
     * piece that can move selects it. With a selection, a capture path that matches the tapped
     * landings either grows the selection or, at its last landing, is played. A quiet move from
     * the selection to the tapped square is played, and tapping another movable piece selects that
     * piece instead.
     */
    private void userTapped(MotionEvent event) {
        byte boardSize = fBoard.getBoardSize();
        if (((mode == BoardMode.HumanVsHuman) || ((mode == BoardMode.HumanVsComp && currentColor == 1)
                || (mode == BoardMode.CompVsHuman && currentColor == 2))) &&
                (generator != null) && (currentColor != 0)) {
            // Floor division by the square size; with 100-pixel squares a tap at (250, 130) is
            // column 2, row 1.
            byte x = (byte) Math.floor((double) event.getX() / fieldSize);
            byte y = (byte) Math.floor((double) event.getY() / fieldSize);

            if (isRotation) {
                x = (byte) (boardSize - x);
                y = (byte) (boardSize - y);
            }

            List<Move> lm = generator.generate(fBoard, currentColor);
            if (lm.size() > 0) {
                for (int i = 0; i < lm.size(); i++) {
                    if (selectFields.size() > 0) {
                        if (Types.moveIsCapture(lm.get(i)) &&
                                (lm.get(i).src % (boardSize + 1) == selectFields.get(0).x) && (lm.get(i).src / (boardSize + 1) == selectFields.get(0).y)) {
                            boolean cont = false;
                            int j;
                            // Compares the landings already tapped with the start of this move's
                            // path; any difference skips the move.
                            for (j = 0; j < selectFields.size() - 1; j++) {
                                if (((lm.get(i).fields.get(j) % (boardSize + 1)) != selectFields.get(j + 1).x) || ((lm.get(i).fields.get(j) / (boardSize + 1)) != selectFields.get(j + 1).y)) {
                                    cont = true;
                                    break;
                                }
                            }
                            if (cont) {
                                continue;
                            }
                            // After the loop j is the number of landings already tapped, so
                            // fields[j] is the next square this path needs.
                            if ((lm.get(i).fields.get(j) % (boardSize + 1) == x) && (lm.get(i).fields.get(j) / (boardSize + 1) == y)) {
                                if (j == lm.get(i).fields.size() - 1) {
                                    makeMove(lm.get(i));
                                } else {
                                    addSelectField(x, y, SELECTION_COLOR);
                                    selectLegalMoves();
                                }
                            }
                        } else {
                            if ((lm.get(i).src % (boardSize + 1) == selectFields.get(0).x) && (lm.get(i).src / (boardSize + 1) == selectFields.get(0).y) &&
                                    (lm.get(i).dst % (boardSize + 1) == x) && (lm.get(i).dst / (boardSize + 1) == y)) {
                                makeMove(lm.get(i));
                            } else if ((lm.get(i).src % (boardSize + 1) == x) && (lm.get(i).src / (boardSize + 1) == y)) {
                                clearSelectFields();
                                clearLegalMovesFields();
                                addSelectField(x, y, SELECTION_COLOR);
                                selectLegalMoves();
                                break;
                            }
                        }
                    } else if ((lm.get(i).src % (boardSize + 1) == x) && (lm.get(i).src / (boardSize + 1)) == y) {
                        clearSelectFields();
                        clearLegalMovesFields();
                        addSelectField(x, y, SELECTION_COLOR);
                        selectLegalMoves();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Starts a move animation: hides the piece on its source square, puts the moving copy at that
     * square's pixel position and starts a fresh timer. Coordinates are mirrored when rotated so
     * they match what drawFigures compares.
     */
    private void animationMove(Move move) {
        currentMove = move;
        currentField = 0;
        byte boardSize = (byte) (fBoard.getBoardSize() + 1);

        FieldCoord coord = new FieldCoord();
        if (isRotation) {
            coord.x = (byte) ((boardSize - 1) - (currentMove.src % boardSize));
            coord.y = (byte) ((boardSize - 1) - (currentMove.src / boardSize));
        } else {
            coord.x = (byte) (currentMove.src % boardSize);
            coord.y = (byte) (currentMove.src / boardSize);
        }
        addHiddenFigure(coord);
        fieldSize = getFieldSize();
        animationCheckerLeft = coord.x * fieldSize;
        animationCheckerTop = coord.y * fieldSize;
        // A cancelled java.util.Timer takes no new tasks and a TimerTask can be scheduled only
        // once, so both are created again for every animation.
        createAnimationTimer();
        startAnimation();
    }

    /**
     * Applies a finished move and runs the turn change. The move listener and the text are updated
     * first. If the opponent has no legal move or a draw is found, the game-over listener gets the
     * side that just moved and the draw result, which is None in the no-move case unless a
     * repetition was also found. Otherwise the side to move flips, the clocks switch and an engine
     * may start searching.
     */
    private void simpleMove(Move move) {
        if (Types.moveIsEmpty(move)) {
            return;
        }
        fBoard.makeMove(move);
        selectMove(move);
        invalidate();

        currentMove = Types.getEmptyMove();
        currentField = 0;
        if (moveListener != null) {
            moveListener.onMove();
        }
        setGameText();
        List<Move> oppLm = generator.generate(fBoard, currentColor == 1 ? 2 : 1);
        GameResult drawResult = isDraw();
        if (oppLm.size() == 0) {
            if (gameOverListener != null) {
                gameOverListener.onGameOver(currentColor, drawResult);
            }
        } else if (drawResult != GameResult.None) {
            if (gameOverListener != null) {
                gameOverListener.onGameOver(currentColor, drawResult);
            }
        } else {
            currentColor = (currentColor == 1 ? 2 : 1);
            switchClocks();
            playerSearch();
        }
    }

    /**
     * Only repeated positions, as judged by fBoard.isDraw, count as a draw here.
     */
    private GameResult isDraw() {
        GameResult res = GameResult.None;
        if (fBoard.isDraw()) {
            res = GameResult.DrawRepetitionPosition;
        }
        return res;
    }

    /**
     * Called after currentColor has flipped: for 1 the white clock stops and black starts,
     * otherwise the reverse; nothing happens unless both clocks are set.
     */
    private void switchClocks() {
        if (currentColor == 1) {
            if ((whiteClock != null) && (blackClock != null)) {
                whiteClock.stop();
                blackClock.start();
            }
        } else {
            if ((whiteClock != null) && (blackClock != null)) {
                blackClock.stop();
                whiteClock.start();
            }
        }
    }

    /**
     * player1 can move in any mode with an engine, player2 only in CompVsComp; each is given the
     * current position and its own colour before its search starts.
     */
    private void playerSearch() {
        if (((mode == BoardMode.CompVsComp) || (mode == BoardMode.HumanVsComp) || (mode == BoardMode.CompVsHuman)) && (player1 != null) && (currentColor == player1.color)) {
            player1.setPosition(fBoard.getPosition(), player1.color);
            player1.search();
        } else if ((mode == BoardMode.CompVsComp) && (player2 != null) && (currentColor == player2.color)) {
            player2.setPosition(fBoard.getPosition(), player2.color);
            player2.search();
        }
    }

    /**
     * Highlights the last move's src and dst when lastMove is on; clearSelectFields in the next
     * makeMove or selection removes them.
     */
    private void selectMove(Move m) {
        if (lastMove) {
            byte boardSize = (byte) (fBoard.getBoardSize() + 1);
            addSelectField((byte) (m.src % boardSize), (byte) (m.src / boardSize), SELECTION_COLOR    );
            addSelectField((byte) (m.dst % boardSize), (byte) (m.dst / boardSize), SELECTION_COLOR);
        }
    }

    /**
     * The Handler is bound to the main looper so each timer tick's work runs on the UI thread,
     * where the view may be changed and invalidated.
     */
    private void createAnimationTimer() {
        if (animationTimer != null) {
            animationTimer.cancel();
        }
        animationTimer = new Timer();
        animationTimerTask = new AnimationTimerTask();
        animationHandler = new Handler(this.getContext().getMainLooper());
        isAnimation = false;
    }

    private void startAnimation() {
        isAnimation = true;
        // First tick after animationSpeed milliseconds, then one every animationSpeed milliseconds
        // until stopAnimation.
        animationTimer.schedule(animationTimerTask, animationSpeed, animationSpeed);
    }

    /**
     * Clearing isAnimation lets taps and rotation through again and stops drawAnimationChecker.
     */
    private void stopAnimation() {
        animationTimer.cancel();
        animationTimer.purge();
        isAnimation = false;
    }

    private void addHiddenFigure(FieldCoord coord) {
        hiddenFigures.add(coord);
    }

    private void clearHiddenFigures() {
        hiddenFigures.clear();
    }

    /**
     * Runs on the Timer thread and only posts one step of work to the main thread per tick.
     */
    class AnimationTimerTask extends TimerTask {
        @Override
        public void run() {
            animationHandler.post(new Runnable() {
                public void run() {
                    int dirX, dirY;
                    byte boardSize = (byte) (fBoard.getBoardSize() + 1);
                    fieldSize = getFieldSize();
                    // Segment start and end in padded grid coordinates (+2), matching drawFigures.
                    // A capture runs through its fields list one entry per segment, and a quiet
                    // move goes from src to dst; with getBoardSize 7, code 19 gives column 5 and
                    // row 4.
                    int cx = ((Types.moveIsCapture(currentMove) && (currentField > 0)) ? currentMove.fields.get(currentField - 1) : currentMove.src) % boardSize + 2;
                    int cy = ((Types.moveIsCapture(currentMove) && (currentField > 0)) ? currentMove.fields.get(currentField - 1) : currentMove.src) / boardSize + 2;
                    int ex = ((Types.moveIsCapture(currentMove) && (currentMove.fields != null) && (currentField < currentMove.fields.size())) ? currentMove.fields.get(currentField) : currentMove.dst) % boardSize + 2;
                    int ey = ((Types.moveIsCapture(currentMove) && (currentMove.fields != null) && (currentField < currentMove.fields.size())) ? currentMove.fields.get(currentField) : currentMove.dst) / boardSize + 2;

                    // On a rotated board screen directions are reversed, so the step signs flip.
                    if (isRotation) {
                        dirX = ex < cx ? 1 : -1;
                        dirY = ey < cy ? 1 : -1;
                    } else {
                        dirX = ex < cx ? -1 : 1;
                        dirY = ey < cy ? -1 : 1;
                    }
                    animationCheckerLeft += animationStep * dirX;
                    animationCheckerTop += animationStep * dirY;
                    double targetLeft, targetTop;
                    if (isRotation) {
                        // Pixel target of the segment end; rotated, (size + 3) - ex - 2 equals
                        // getBoardSize minus the column, as in drawFigures.
                        targetLeft = ((boardSize + 3) - ex - 2) * fieldSize;
                        targetTop = ((boardSize + 3) - ey - 2) * fieldSize;
                    } else {
                        targetLeft = (ex - 2) * fieldSize;
                        targetTop = (ey - 2) * fieldSize;
                    }
                    invalidate();
                    // A segment ends when either axis reaches or passes its target; the position
                    // is not snapped, and the next segment starts from where the piece stands.
                    if ((dirX > 0) && animationCheckerLeft >= targetLeft ||
                            ((dirX < 0) && animationCheckerLeft <= targetLeft) ||
                            ((dirY > 0) && animationCheckerTop >= targetTop) ||
                            ((dirY < 0) && animationCheckerTop <= targetTop)) {
                        currentField++;
                        // Further capture segments continue on the next ticks; otherwise the timer
                        // stops and simpleMove applies the move to fBoard and moves to the next
                        // turn.
                        if (Types.moveIsCapture(currentMove) && currentField < currentMove.fields.size()) {
                            return;
                        }
                        stopAnimation();
                        simpleMove(currentMove);
                        return;
                    }
                }
            });
        }
    }
}
