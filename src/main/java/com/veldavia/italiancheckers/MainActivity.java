/*
 * Hosts the board screen. onCreate reads the app preferences, switches the locale before inflating
 * the layout, sizes the board view to the shorter screen side and builds the Game, which then
 * handles play. The options menu forwards each action to that Game, opens the new-game dialog, or
 * stacks the settings or saved-games screen over the board. The remaining public methods are entry
 * points that pass a choice straight to the Game.
 */
package com.veldavia.italiancheckers;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;

import java.util.Locale;

// Главное окно: доска, ходы партии и меню игры
public class MainActivity extends Activity {

    /**
     * Created in onCreate; the menu actions and the forwarding methods below call into it, so they
     * need onCreate to have run.
     */
    public Game game;
    public boolean firstRun = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences preferences = getSharedPreferences(Game.APP_PREFERENCES, MODE_PRIVATE);
        // Must come before setContentView so the inflated layout and the string array read below
        // use the saved language. "en" is used when none was stored.
        setLocale(preferences.getString("lang", "en"));
        setContentView(R.layout.activity_main);

        CheckersGraphBoard board = findViewById(R.id.board);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Takes one side length from the smaller of width and height, so a square board fits in
        // portrait and landscape alike.
        board.setSize(Math.min(metrics.widthPixels, metrics.heightPixels));

        game = new Game(board, preferences, this, getAssets());
        game.setGameTextView(findViewById(R.id.game_text));
        game.setDrawText(getResources().getStringArray(R.array.draw_messages));
    }

    public String getCurrentLocale() {
        // Returns the language code of the first configured locale, for example "ru" after Russian
        // is chosen.
        return getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    /**
     * Changes both the JVM default locale and the resources' configuration. Only resources loaded
     * afterwards pick it up; views already inflated keep their text.
     */
    public void setLocale(String lang) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = getResources().getConfiguration();
        config.setLocale(locale);
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true; unknown ids fall through to the framework's default handling.
        switch (item.getItemId()) {
            case R.id.action_new_game:
                new NewGameDialogFragment().show(getFragmentManager(), "newGameDialog");
                break;
            case R.id.action_undo:
                game.unmakeMove();
                break;
            case R.id.action_turn_board:
                game.rotateBoard();
                break;
            case R.id.action_move_now:
                game.forceMove();
                break;
            case R.id.action_resign:
                game.resign();
                break;
            case R.id.action_offer_draw:
                game.draw();
                break;
            case R.id.action_first_move:
                game.firstMove();
                break;
            case R.id.action_previous_move:
                game.prevMove();
                break;
            case R.id.action_next_move:
                game.nextMove();
                break;
            case R.id.action_last_move:
                game.lastMove();
                break;
            case R.id.action_settings:
                showScreen(new SettingsFragment());
                break;
            case R.id.action_saved_games:
                showScreen(new DBFragment());
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    // Экран настроек или сохранённых партий поверх доски; Back возвращает к доске
    private void showScreen(Fragment fragment) {
        // Immediate, so the previous screen is gone before the new transaction is built, and Back
        // from the new screen lands on the board rather than on the earlier screen.
        getFragmentManager().popBackStackImmediate();   // один экран поверх доски
        getFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Loads the game first, then leaves the saved-games screen. popBackStack is asynchronous, so
     * the screen disappears once the main looper runs.
     */
    public void loadGameFromDB(long id) {
        game.loadGameFromDB(id);
        getFragmentManager().popBackStack();
    }

    public void newGameWhite() {
        game.newGameWhite();
    }

    public void newGameBlack() {
        game.newGameBlack();
    }

    public void newGameWithoutComp() {
        game.newGameWithoutComp();
    }
}
