/*
 * Lets the user choose a piece skin from radio buttons in an inflated layout and reports it as a
 * number from 0 to 8. setCurrentValue, called before the dialog is built, decides which button
 * starts checked. OK turns the checked button into that number and passes it to the linked
 * SettingsFragment, and cancel discards the choice. Both switch statements use the same
 * button-to-number mapping and must be changed together.
 */
package com.veldavia.italiancheckers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class PiecesPictureFragment extends DialogFragment {

    /**
     * Skin number, 0 to 8; values outside that range are shown and saved as 0.
     */
    private int currentValue = 0;
    private View layout;

    /**
     * If the id is not in the layout, no button gets checked.
     */
    private void setRadioButton(int buttonID) {
        RadioButton button = layout.findViewById(buttonID);
        if (button != null)
            button.setChecked(true);
    }

    /**
     * Takes effect only if called before onCreateDialog, which reads it once.
     */
    public void setCurrentValue(int value) {
        currentValue = value;
    }

    private SettingsFragment settingsFragment;

    /**
     * Without this receiver, OK still updates currentValue but nothing else learns of it.
     */
    public void setSettingsFragment(SettingsFragment fragment) {
        settingsFragment = fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        layout = inflater.inflate(R.layout.fragment_pieces_picture, getActivity().findViewById(R.id.pieces_picture_root));
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(layout);
        builder.setPositiveButton(R.string.ok_button_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                RadioGroup radioGroup = layout.findViewById(R.id.pieces_group);
                if (radioGroup == null)
                    return;
                switch (radioGroup.getCheckedRadioButtonId()) {
                    case R.id.default_pieces:
                        currentValue = 0;
                        break;
                    case R.id.white_red_new_pieces:
                        currentValue = 1;
                        break;
                    case R.id.glass_pieces:
                        currentValue = 2;
                        break;
                    case R.id.wood_pieces:
                        currentValue = 3;
                        break;
                    case R.id.white_black_pieces:
                        currentValue = 4;
                        break;
                    case R.id.white_red_pieces:
                        currentValue = 5;
                        break;
                    case R.id.easycheckers_1:
                        currentValue = 6;
                        break;
                    case R.id.sample_pieces:
                        currentValue = 7;
                        break;
                    case R.id.gold_silver_pieces:
                        currentValue = 8;
                        break;
                    // Also reached when no button is checked, so the default skin is saved.
                    default:
                        currentValue = 0;
                }
                if (settingsFragment != null)
                    settingsFragment.setPiecesSkin(currentValue);
            }
        });
        builder.setNegativeButton(R.string.cancel_button_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        // Preselects the button for the stored number before the dialog is shown.
        switch (currentValue) {
            case 0:
                setRadioButton(R.id.default_pieces);
                break;
            case 1:
                setRadioButton(R.id.white_red_new_pieces);
                break;
            case 2:
                setRadioButton(R.id.glass_pieces);
                break;
            case 3:
                setRadioButton(R.id.wood_pieces);
                break;
            case 4:
                setRadioButton(R.id.white_black_pieces);
                break;
            case 5:
                setRadioButton(R.id.white_red_pieces);
                break;
            case 6:
                setRadioButton(R.id.easycheckers_1);
                break;
            case 7:
                setRadioButton(R.id.sample_pieces);
                break;
            case 8:
                setRadioButton(R.id.gold_silver_pieces);
                break;
            default:
                setRadioButton(R.id.default_pieces);
                break;
        }
        builder.setCancelable(false);
        return builder.create();
    }
}
