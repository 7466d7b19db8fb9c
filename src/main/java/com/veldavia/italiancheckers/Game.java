/*
 * Runs one checkers session. It builds a move generator, evaluater, searcher and computer player
 * for the chosen game kind, links them to the graphical board, and answers the board's move and
 * game-over callbacks with sounds, toast messages and a saved record. Settings are defaults
 * overridden by stored SharedPreferences keys, and applySettings pushes them to the board and the
 * search level. Starting or loading a game first finishes any game in progress, which may insert
 * it into the games table. The create methods must run in the order generator, evaluater,
 * searcher, player, because each one takes the objects built before it.
 */
package com.veldavia.italiancheckers;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;

public class Game {

    public static final String APP_PREFERENCES = "settings";

    private CheckersGraphBoard board;

    private Generator generator;
    private Evaluater evaluater;
    private NegaScoutSearcher searcher;
    private Player player;
    private GameSettings settings;
    private Sounds sounds;
    private SharedPreferences preferences;
    private AssetManager assetManager;
    private Context context;
    private SQLiteDatabase db;
    private GameResult result;
    /**
     * Game-kind code that selects the international board, InterCheckersEvaluater, the
     * international starting position and the Player flag. Every other kind uses the standard
     * setup.
     */
    private final int INTERNATIONAL_CHECKERS = 3;
    private int currentGameKind;
    /**
     * onGameOverHandler indexes this array: 0 for a general draw, 1 for repetition, 2 for
     * stalemate. It must be set through setDrawText before any non-None result arrives.
     */
    private String[] drawText;
    /**
     * Set by finishGame and reset only by newGame. loadGameFromDB leaves it true, so a replayed
     * game is not finished or saved again when the next game starts.
     */
    private boolean gameOver = false;
    /**
     * Allows one draw offer per move; onMoveHandler clears it after every move.
     */
    private boolean isDrawOffer = false;

    public Game(CheckersGraphBoard board, SharedPreferences preferences, Context context, AssetManager assetManager) {

        this.assetManager = assetManager;
        this.preferences = preferences;

        // Defaults come first so that loadSettings only has to override the keys that are actually
        // stored.
        setDefaultSettings();
        loadSettings();

        // Later setSettings calls change settings.gameKind but not this copy, which is refreshed
        // only in newGame.
        currentGameKind = settings.gameKind;


        createGenerator();
        createEvaluater();
        createSearcher();
        createPlayer();

        // initBoard and applySettings below both use board, so it must be assigned before them.
        this.board = board;

        initBoard(BoardMode.HumanVsComp);

        this.board.setOnMoveListener(new OnMoveListener() {
            public void onMove() {
                onMoveHandler();
            }
        });

        this.board.setOnGameOverListener(new OnGameOverListener() {
            public void onGameOver(int color, GameResult result) {
                onGameOverHandler(color, result);
            }
        });

        Hash.stringKeysToLongKeys();
        applySettings();

        // initSounds reads context and saveInDB uses it for strings, so this assignment must stay
        // before initSounds.
        this.context = context;
        CheckersDBHelper dbHelper = new CheckersDBHelper(context);
        // A writable handle kept for the life of this object and shared by saveInDB and
        // loadGameFromDB.
        db = dbHelper.getWritableDatabase();

        initSounds();
    }

    /**
     * Raw resource ids serve only as keys to pick a Sounds method; any other id plays nothing.
     * Nothing plays when sounds are off or no Sounds object exists.
     */
    private void playSound(int soundId) {
        if (settings.sounds && sounds != null) {
            switch (soundId) {
                case R.raw.new_game:
                    sounds.playNewGameSound();
                    break;

                case R.raw.move:
                    sounds.playMoveSound();
                    break;

                case R.raw.applause:
                    sounds.playApplauseSound();
                    break;

                case R.raw.game_over:
                    sounds.playGameOverSound();
                    break;
            }
        }
    }

    /**
     * Maps level 0 to 7 onto search depth and timeForMove. For example, level 3 gives depth 6 and
     * time 30, and level 7 gives depth 14 and time 60. A level outside 0 to 7 leaves the previous
     * values, which start at depth 6 from createSearcher. The method does nothing before the
     * searcher and player exist.
     */
    private void setLevel() {
        if (searcher != null && player != null) {
            switch (settings.level) {
                case 0:
                    searcher.depth = 0;
                    player.timeForMove = 1;
                    break;

                case 1:
                    searcher.depth = 2;
                    player.timeForMove = 3;
                    break;

                case 2:
                    searcher.depth = 4;
                    player.timeForMove = 10;
                    break;

                case 3:
                    searcher.depth = 6;
                    player.timeForMove = 30;
                    break;

                case 4:
                    searcher.depth = 8;
                    player.timeForMove = 30;
                    break;

                case 5:
                    searcher.depth = 10;
                    player.timeForMove = 30;
                    break;

                case 6:
                    searcher.depth = 12;
                    player.timeForMove = 30;
                    break;

                case 7:
                    searcher.depth = 14;
                    player.timeForMove = 60;
                    break;
            }
        }
    }

    /**
     * Pushes display options to the board and the level to the searcher. gameKind is not applied
     * here and only takes effect at the next newGame.
     */
    private void applySettings() {
        board.lastMove = settings.lastMove;
        board.legalMoves = settings.legalMoves;
        setLevel();
        board.setFieldsSkin(settings.fieldsSkin);
        board.setFiguresSkin(settings.figuresSkin);
    }

    /**
     * Each key is read only if it is present, so missing keys keep their defaults. The skins and
     * level are stored as longs and narrowed to int, matching the types written by saveSettings.
     */
    private void loadSettings() {
        if (preferences.contains("sounds")) {
            settings.sounds = preferences.getBoolean("sounds", settings.sounds);
        }
        if (preferences.contains("lastMove")) {
            settings.lastMove = preferences.getBoolean("lastMove", settings.lastMove);
        }
        if (preferences.contains("legalMoves")) {
            settings.legalMoves = preferences.getBoolean("legalMoves", settings.legalMoves);
        }
        if (preferences.contains("autosave")) {
            settings.autosave = preferences.getBoolean("autosave", settings.autosave);
        }
        if (preferences.contains("gameKind")) {
            settings.gameKind = preferences.getInt("gameKind", settings.gameKind);
        }
        if (preferences.contains("fieldsSkin")) {
            settings.fieldsSkin = (int) preferences.getLong("fieldsSkin", settings.fieldsSkin);
        }
        if (preferences.contains("figuresSkin")) {
            settings.figuresSkin = (int) preferences.getLong("figuresSkin", settings.figuresSkin);
        }
        if (preferences.contains("level")) {
            settings.level = (int) preferences.getLong("level", settings.level);
        }
        if (preferences.contains("book")) {
            settings.useOpeningsBook = preferences.getBoolean("book", settings.useOpeningsBook);
        }
        if (preferences.contains("lang")) {
            settings.lang = preferences.getString("lang", settings.lang);
        }
    }

    /**
     * Keys and value types must match loadSettings exactly, or a later read could fail with a type
     * mismatch. apply writes in the background without blocking.
     */
    private void saveSettings() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("sounds", settings.sounds);
        editor.putBoolean("lastMove", settings.lastMove);
        editor.putBoolean("legalMoves", settings.legalMoves);
        editor.putBoolean("autosave", settings.autosave);
        editor.putInt("gameKind", settings.gameKind);
        editor.putLong("fieldsSkin", settings.fieldsSkin);
        editor.putLong("figuresSkin", settings.figuresSkin);
        editor.putLong("level", settings.level);
        editor.putBoolean("book", settings.useOpeningsBook);
        editor.putString("lang", settings.lang);
        editor.apply();
    }

    /**
     * gameKind 4 selects ItalianCheckersGenerator and RusCheckersEvaluater in the create methods.
     * Level 0 gives depth 0 and time 1 in setLevel.
     */
    private void setDefaultSettings() {
        settings = new GameSettings();
        settings.sounds = true;
        settings.lastMove = true;
        settings.legalMoves = false;
        settings.autosave = true;
        settings.gameKind = 4;
        settings.fieldsSkin = 4;
        settings.figuresSkin = 0;
        settings.level = 0;
        settings.useOpeningsBook = true;
        settings.lang = "en";
    }

    /**
     * Kind 0 maps to RusCheckersGenerator, 1 and 3 to BrazCheckersGenerator, 2 to
     * CheckersGenerator and 4 to ItalianCheckersGenerator. Any other code falls back to
     * RusCheckersGenerator.
     */
    private void createGenerator() {
        switch (currentGameKind) {
            case 0:
                generator = new RusCheckersGenerator();
                break;
            case 1:
                generator = new BrazCheckersGenerator();
                break;
            case 2:
                generator = new CheckersGenerator();
                break;
            case INTERNATIONAL_CHECKERS:
                generator = new BrazCheckersGenerator();
                break;
            case 4:
                generator = new ItalianCheckersGenerator();
                break;
            default:
                generator = new RusCheckersGenerator();
                break;
        }
    }

    /**
     * Only the international kind gets its own evaluater. onlyMaterial is forced to false
     * afterwards, which overrides the true set in the InterCheckersEvaluater constructor.
     */
    private void createEvaluater() {
        if (currentGameKind == INTERNATIONAL_CHECKERS)
            evaluater = new InterCheckersEvaluater();
        else
            evaluater = new RusCheckersEvaluater();

        evaluater.onlyMaterial = false;
    }

    /**
     * Each new game gets a fresh searcher with the full score window and depth 6, which setLevel
     * then replaces from the level setting.
     */
    private void createSearcher() {
        searcher = new NegaScoutSearcher();
        searcher.generator = generator;
        searcher.evaluater = evaluater;
        searcher.alpha = Types.MIN_SCORE;
        searcher.beta = Types.MAX_SCORE;
        searcher.depth = 6;
    }

    /**
     * The player receives the searcher and generator here; its link to the board is set later in
     * initBoard.
     */
    private void createPlayer() {
        player = new Player(2, currentGameKind == INTERNATIONAL_CHECKERS);
        player.searcher = searcher;
        player.generator = generator;
    }

    /**
     * Sounds is created lazily when enabled and dropped when disabled, so the null check in
     * playSound also covers the off state.
     */
    private void initSounds() {
        if (settings.sounds) {
            if (sounds == null)
                sounds = new Sounds(context);
        } else {
            sounds = null;
        }
    }

    /**
     * Resets the board and makes color 1 the side to move. The board and the player are linked to
     * each other in both directions.
     */
    private void initBoard(BoardMode mode) {
        board.setInternationalBoard(currentGameKind == INTERNATIONAL_CHECKERS);
        board.reset();
        board.generator = generator;
        board.player1 = player;
        board.mode = mode;
        board.currentColor = 1;
        player.graphBoard = board;
    }

    private void setPosition(int[][] position) {
        board.setPosition(position);
        player.setPosition(position);
    }

    /**
     * An unfinished game is closed with result None first, which may save it. All engine objects
     * are then rebuilt from settings.gameKind, so a kind changed through setSettings takes effect
     * here.
     */
    private void newGame(BoardMode mode) {
        if (!gameOver) {
            finishGame(GameResult.None);
        }

        gameOver = false;
        currentGameKind = settings.gameKind;
        createGenerator();
        createEvaluater();
        createSearcher();
        createPlayer();
        initBoard(mode);
        applySettings();

        player.randomMove = true;
        // The starting position must match the board size set in initBoard, so both depend on the
        // same kind check.
        int[][] initPosition = currentGameKind == INTERNATIONAL_CHECKERS ?
                Types.INIT_INTER_CHECKERS_POSITION : Types.INIT_CHECKERS_POSITION;
        player.setPosition(initPosition);

        playSound(R.raw.new_game);

        // In CompVsHuman the computer takes color 1 and starts searching at once. In HumanVsHuman,
        // player1 is cleared so the board drives no computer moves.
        switch (mode) {
            case HumanVsComp:
                board.setRotate(false);
                player.color = 2;
                break;

            case CompVsHuman:
                board.setRotate(true);
                player.color = 1;
                player.search();
                break;

            case HumanVsHuman:
                board.setRotate(false);
                board.player1 = null;
                break;
        }
    }

    /**
     * Saves only when autosave is on and at least one move was made. The user is named as white
     * unless getUserColor returns 2, in which case the two names swap.
     */
    private void saveInDB() {
        if (settings.autosave) {
            int countMoves = board.getCountMoves();
            if (countMoves > 0) {
                String whitePlayer = context.getResources().getString(R.string.my_name);
                String blackPlayer = context.getResources().getString(R.string.comp_name);
                if (this.getUserColor() == 2) {
                    whitePlayer = context.getResources().getString(R.string.comp_name);
                    blackPlayer = context.getResources().getString(R.string.my_name);
                }
                long currentTime = System.currentTimeMillis();
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                String gameDate = sdf.format(currentTime);

                ContentValues values = new ContentValues();
                values.put("games_white_player", whitePlayer);
                values.put("games_black_player", blackPlayer);
                values.put("games_date", gameDate);
                values.put("games_result", gamesResultToString());
                values.put("games_text", board.getMovesAsString());
                values.put("games_kind", settings.gameKind);

                // games_name is only the null-column argument of insert, used when values is
                // empty; here values always holds six entries.
                db.insert("games", "games_name", values);
            }
        }
    }

    /**
     * None and DrawInsufficientMaterial fall through every case and yield an empty string.
     */
    private String gamesResultToString() {
        String result = "";
        switch (this.result) {
            case WhiteWin:
                result = "1 - 0";
                break;

            case BlackWin:
                result = "0 - 1";
                break;

            case Draw:
            case DrawRepetitionPosition:
            case DrawStalemate:
                result = "1/2 - 1/2";
                break;
        }

        return result;
    }

    /**
     * A None result means the board ended the game with a win for color. The user hears applause
     * if color is their own, and the result becomes WhiteWin or BlackWin before finishing. Any
     * other result shows a drawText entry: 1 for repetition, 2 for stalemate and 0 for everything
     * else.
     */
    private void onGameOverHandler(int color, GameResult result) {
        if (result != GameResult.None) {
            switch (result) {
                case DrawRepetitionPosition:
                    showMessage(drawText[1]);
                    break;

                case DrawStalemate:
                    showMessage(drawText[2]);
                    break;

                default:
                    showMessage(drawText[0]);
                    break;
            }
        } else {
            if (color == this.getUserColor()) {
                playSound(R.raw.applause);
                showMessage(context.getResources().getString(R.string.win));
            } else {
                playSound(R.raw.game_over);
                showMessage(context.getResources().getString(R.string.lose));
            }
            result = color == 1 ? GameResult.WhiteWin : GameResult.BlackWin;
        }
        this.finishGame(result);
    }

    private void showMessage(String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Any move by either side withdraws a pending draw offer, so a new offer can be made.
     */
    private void onMoveHandler() {
        isDrawOffer = false;
        playSound(R.raw.move);
    }

    /**
     * The user always has the color opposite the computer player; for example, player.color 2
     * gives user color 1.
     */
    public int getUserColor() {
        return player.color == 1 ? 2 : 1;
    }

    public int getCompColor() {
        return player.color;
    }

    public void newGameWithoutComp() {
        newGame(BoardMode.HumanVsHuman);
    }

    public void newGameWhite() {
        newGame(BoardMode.HumanVsComp);
    }

    public void newGameBlack() {
        newGame(BoardMode.CompVsHuman);
    }

    /**
     * Marks the game over, stops any search and sets currentColor to 0, which is outside the 1 and
     * 2 used for the sides, then saves. newGame and loadGameFromDB call it with None to close an
     * abandoned game.
     */
    public void finishGame(GameResult result) {
        gameOver = true;
        this.result = result;
        player.stopSearch();
        board.currentColor = 0;
        saveInDB();
    }

    public void unmakeMove() {
        board.unmakeMove();
    }

    public void rotateBoard() {
        board.rotate();
    }

    public void setRotate(boolean rotate) {
        board.setRotate(rotate);
    }

    /**
     * Ignored once the game is over.
     */
    public void forceMove() {
        if (!gameOver)
            player.forceMove();
    }

    /**
     * Ignored before the first move. The user's opponent is recorded as the winner; for example, a
     * user playing color 1 gives BlackWin.
     */
    public void resign() {
        if (!gameOver && board.getCountMoves() > 0) {
            playSound(R.raw.game_over);
            showMessage(context.getResources().getString(R.string.lose));
            this.finishGame(this.getUserColor() == 1 ? GameResult.BlackWin : GameResult.WhiteWin);
        }
    }

    /**
     * isDrawOffer blocks repeated offers until onMoveHandler clears it. If the computer accepts,
     * the game ends as a Draw and is saved; otherwise only a message is shown.
     */
    public void draw() {
        if (!isDrawOffer) {
            if (!gameOver && board.getCountMoves() > 0) {
                isDrawOffer = true;
                if (player != null) {
                    String message;
                    boolean accepted = player.acceptDraw();
                    if (accepted) {
                        message = context.getResources().getString(R.string.draw_text);
                        this.finishGame(GameResult.Draw);
                    } else {
                        message = context.getResources().getString(R.string.offer_declined);
                    }
                    showMessage(message);
                }
            }
        }
    }

    public void firstMove() {
        board.firstMove();
    }

    public void lastMove() {
        board.lastMove();
    }

    public void nextMove() {
        board.nextMove();
    }

    public void prevMove() {
        board.prevMove();
    }

    /**
     * Copies the fields instead of keeping the caller's object, then refreshes sounds, persists
     * the settings and applies them. A new gameKind waits for newGame.
     */
    public void setSettings(GameSettings gamesettings) {
        settings.autosave = gamesettings.autosave;
        settings.gameKind = gamesettings.gameKind;
        settings.fieldsSkin = gamesettings.fieldsSkin;
        settings.figuresSkin = gamesettings.figuresSkin;
        settings.lastMove = gamesettings.lastMove;
        settings.legalMoves = gamesettings.legalMoves;
        settings.level = gamesettings.level;
        settings.sounds = gamesettings.sounds;
        settings.useOpeningsBook = gamesettings.useOpeningsBook;
        settings.lang = gamesettings.lang;
        initSounds();
        saveSettings();
        applySettings();
    }

    /**
     * Returns a copy, so a caller can only change the live settings through setSettings.
     */
    public GameSettings getSettings() {
        GameSettings gameSettings = new GameSettings();
        gameSettings.autosave = settings.autosave;
        gameSettings.fieldsSkin = settings.fieldsSkin;
        gameSettings.figuresSkin = settings.figuresSkin;
        gameSettings.gameKind = settings.gameKind;
        gameSettings.lastMove = settings.lastMove;
        gameSettings.legalMoves = settings.legalMoves;
        gameSettings.level = settings.level;
        gameSettings.sounds = settings.sounds;
        gameSettings.useOpeningsBook = settings.useOpeningsBook;
        gameSettings.lang = settings.lang;

        return gameSettings;
    }

    /**
     * Any running game is finished first. For a found row, only the generator is rebuilt from the
     * stored kind and handed to the board and searcher; the evaluater and player stay as they
     * were. The board is then put in History mode and replays games_text. With no matching row,
     * the board is left unchanged.
     */
    public void loadGameFromDB(long _id) {
        if (!gameOver) {
            finishGame(GameResult.None);
        }

        String text = "select * from games where _id = " + Long.toString(_id);
        Cursor query = db.rawQuery(text, null);

        if (query.getCount() > 0) {
            query.moveToFirst();

            player.stopSearch();
            currentGameKind = query.getInt(query.getColumnIndex("games_kind"));
            createGenerator();
            board.generator = generator;
            searcher.generator = generator;
            initBoard(BoardMode.History);

            text = query.getString(query.getColumnIndex("games_text"));
            board.setMovesFromString(text, 1);
            board.setRotate(false);
        }
        query.close();
    }

    public void setGameTextView(TextView tv) {
        board.setGameTextView(tv);
    }

    public void setAbbr(String[] abbr) {
        board.setAbbr(abbr);
    }

    public void setDrawText(String[] drawText) {
        this.drawText = drawText;
    }
}
