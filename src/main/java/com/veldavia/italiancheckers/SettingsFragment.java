/*
 * Shows the settings screen and writes every change back to the game held by MainActivity. onStart
 * finds the widgets, fills them from the current GameSettings, and only then attaches listeners.
 * Each listener calls setSettings, which rebuilds a complete GameSettings from all widgets. The
 * skin images open picture dialogs, which get this fragment and call setFieldsSkin or
 * setPiecesSkin back. A language change saves the settings, switches the locale and recreates the
 * activity.
 */
package com.veldavia.italiancheckers;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;

// Фрагмент настроек
public class SettingsFragment extends Fragment {

    private CheckBox soundsSetting;
    private CheckBox lastMoveSetting;
    private CheckBox legalMovesSetting;
    private CheckBox autosaveSetting;

    private Spinner gameKindSetting;
    private Spinner langSetting;
    private Spinner levelSetting;

    private ImageView fieldsSkinSetting;
    private ImageView figuresSkinSetting;

    /**
     * Skin indexes are kept in fields because the skin views are images, not spinners, so
     * setSettings reads the indexes from here.
     */
    private int currentFieldsSkin;
    private int currentPiecesSkin;

    private boolean firstRun = true;

    /**
     * The click handlers pass this reference to the dialogs, because inside an anonymous listener
     * this would name the listener.
     */
    private SettingsFragment currentFragment = this;

    // Обновление изоброжения доски
    private void updateFieldsSkinView() {
        // Indexes 0–10 each show a board preview; any other value shows the default, the same as
        // case 0.
        switch (currentFieldsSkin) {
            case 0:
                fieldsSkinSetting.setImageResource(R.drawable.default_field_skin);
                break;
            case 1:
                fieldsSkinSetting.setImageResource(R.drawable.red);
                break;
            case 2:
                fieldsSkinSetting.setImageResource(R.drawable.blue);
                break;
            case 3:
                fieldsSkinSetting.setImageResource(R.drawable.green);
                break;
            case 4:
                fieldsSkinSetting.setImageResource(R.drawable.brown);
                break;
            case 5:
                fieldsSkinSetting.setImageResource(R.drawable.maple);
                break;
            case 6:
                fieldsSkinSetting.setImageResource(R.drawable.brown_2);
                break;
            case 7:
                fieldsSkinSetting.setImageResource(R.drawable.oldpaper);
                break;
            case 8:
                fieldsSkinSetting.setImageResource(R.drawable.metal);
                break;
            case 9:
                fieldsSkinSetting.setImageResource(R.drawable.darkwood_field);
                break;
            case 10:
                fieldsSkinSetting.setImageResource(R.drawable.lightwood_field);
                break;
            default:
                fieldsSkinSetting.setImageResource(R.drawable.default_field_skin);
                break;
        }
    }

    // Обновление изоброжения шашек и фигур
    private void updatePiecesSkinView() {
        // Indexes 0–8 each show a piece preview; other values fall back to the default, as in case
        // 0.
        switch (currentPiecesSkin) {
            case 0:
                figuresSkinSetting.setImageResource(R.drawable.default_figures_skin);
                break;
            case 1:
                figuresSkinSetting.setImageResource(R.drawable.white_red_new);
                break;
            case 2:
                figuresSkinSetting.setImageResource(R.drawable.glass);
                break;
            case 3:
                figuresSkinSetting.setImageResource(R.drawable.wood);
                break;
            case 4:
                figuresSkinSetting.setImageResource(R.drawable.white_black);
                break;
            case 5:
                figuresSkinSetting.setImageResource(R.drawable.white_red);
                break;
            case 6:
                figuresSkinSetting.setImageResource(R.drawable.easycheckers_1);
                break;
            case 7:
                figuresSkinSetting.setImageResource(R.drawable.sample);
                break;
            case 8:
                figuresSkinSetting.setImageResource(R.drawable.gold_silver);
                break;
            default:
                figuresSkinSetting.setImageResource(R.drawable.default_figures_skin);
                break;
        }
    }

    // Установка текущего языка текста в приложении
    private void setLanguage() {
        byte langId;
        // Locale codes map to spinner positions 0 en, 1 fr, 2 pt, 3 ru, 4 it and 5 de, and any
        // other locale selects 0. This must stay the inverse of the mappings in the language
        // listener and in setSettings.
        String currentLang = ((MainActivity)getActivity()).getCurrentLocale();
        switch (currentLang) {
            case "ru":
                langId = 3;
                break;
            case "fr":
                langId = 1;
                break;
            case "it":
                langId = 4;
                break;
            case "de":
                langId = 5;
                break;
            case "pt":
                langId = 2;
                break;
            default:
                langId = 0;
                break;
        }
        langSetting.setSelection(langId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The views are looked up through the activity, which finds them because the fragment's
        // view is already attached when onStart runs.
        soundsSetting = getActivity().findViewById(R.id.sounds_setting);
        lastMoveSetting = getActivity().findViewById(R.id.last_move_setting);
        legalMovesSetting = getActivity().findViewById(R.id.legal_moves_setting);
        autosaveSetting = getActivity().findViewById(R.id.autosave_setting);
        gameKindSetting = getActivity().findViewById(R.id.game_kind_settings);
        fieldsSkinSetting = getActivity().findViewById(R.id.fields_skin_setting);
        figuresSkinSetting = getActivity().findViewById(R.id.figures_skin_setting);
        levelSetting = getActivity().findViewById(R.id.level_setting);
        langSetting = getActivity().findViewById(R.id.lang_setting);

        // Установка текущих настроек
        final GameSettings settings = ((MainActivity)getActivity()).game.getSettings();

        // Widgets are filled before any listener is set, so these setChecked calls do not trigger
        // setSettings.
        soundsSetting.setChecked(settings.sounds);
        lastMoveSetting.setChecked(settings.lastMove);
        legalMovesSetting.setChecked(settings.legalMoves);
        autosaveSetting.setChecked(settings.autosave);
        gameKindSetting.setSelection(settings.gameKind);

        levelSetting.setSelection(settings.level);
        // The dialogs and setSettings read the skin indexes from fields, so they are copied here.
        currentFieldsSkin = settings.fieldsSkin;
        currentPiecesSkin = settings.figuresSkin;

        setLanguage();

        updateFieldsSkinView();
        updatePiecesSkinView();

        // Обработка события изменения каждой настройки
        soundsSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Any single change rebuilds and saves the whole settings object.
                setSettings();
            }
        });

        lastMoveSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setSettings();
            }
        });

        legalMovesSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setSettings();
            }
        });

        autosaveSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setSettings();
            }
        });

        gameKindSetting.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setSettings();
            }

            // A cleared selection has nothing to save.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        levelSetting.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setSettings();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        fieldsSkinSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets the current index to highlight and this fragment, so it can call
                // setFieldsSkin with the choice.
                BoardsPictureFragment dialog = new BoardsPictureFragment();
                dialog.setCurrentValue(currentFieldsSkin);
                dialog.setSettingsFragment(currentFragment);
                dialog.show(getFragmentManager(), "boardsPictureDialog");
            }
        });

        figuresSkinSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PiecesPictureFragment dialog = new PiecesPictureFragment();
                dialog.setCurrentValue(currentPiecesSkin);
                dialog.setSettingsFragment(currentFragment);
                dialog.show(getFragmentManager(), "piecesPictureDialog");
            }
        });

        langSetting.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String newLang;
                // Positions map to the same codes as in setSettings; unknown positions fall back
                // to en.
                switch (position) {
                    case 0:
                        newLang = "en";
                        break;
                    case 1:
                        newLang = "fr";
                        break;
                    case 2:
                        newLang = "pt";
                        break;
                    case 3:
                        newLang = "ru";
                        break;
                    case 4:
                        newLang = "it";
                        break;
                    case 5:
                        newLang = "de";
                        break;
                    default:
                        newLang = "en";
                        break;
                }
                // MainActivity.firstRun is cleared after every callback, so only the first
                // callback can be skipped by it, and an unchanged language does nothing. Otherwise
                // the settings are saved first, so they survive recreate().
                if (!newLang.equals(settings.lang) && !((MainActivity)getActivity()).firstRun) {
                    setSettings();
                    ((MainActivity)getActivity()).setLocale(settings.lang);
                    getActivity().recreate();
                }
                ((MainActivity)getActivity()).firstRun = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    // Изменение скина поля
    public void setFieldsSkin(int fieldsSkinId) {
        // The index is stored before setSettings so the saved settings include it, then the
        // preview is refreshed.
        currentFieldsSkin = fieldsSkinId;
        setSettings();
        updateFieldsSkinView();
    }

    // Изменение скина шашек
    public void setPiecesSkin(int piecesSkinId) {
        currentPiecesSkin = piecesSkinId;
        setSettings();
        updatePiecesSkinView();
    }

    // Установка текущих настроек
    public void setSettings() {
        // Builds a fresh GameSettings from the current widgets and skin fields instead of editing
        // the game's object, then hands it to the game.
        GameSettings settings = new GameSettings();
        settings.sounds     = soundsSetting.isChecked();
        settings.lastMove   = lastMoveSetting.isChecked();
        settings.legalMoves = legalMovesSetting.isChecked();
        settings.autosave   = autosaveSetting.isChecked();
        settings.gameKind   = gameKindSetting.getSelectedItemPosition();
        settings.fieldsSkin = currentFieldsSkin;
        settings.figuresSkin = currentPiecesSkin;
        settings.level = levelSetting.getSelectedItemPosition();
        // There is no default case, so positions outside 0–5 leave lang as GameSettings sets it
        // when created.
        switch(langSetting.getSelectedItemPosition()) {
            case 0:
                settings.lang = "en";
                break;
            case 1:
                settings.lang = "fr";
                break;
            case 2:
                settings.lang = "pt";
                break;
            case 3:
                settings.lang = "ru";
                break;
            case 4:
                settings.lang = "it";
                break;
            case 5:
                settings.lang = "de";
                break;
        }
        ((MainActivity)getActivity()).game.setSettings(settings);
    }
}
