/*
 * Shows a dialog of radio buttons for choosing a board field skin numbered 0 to 10 and reports the
 * choice to a SettingsFragment. setCurrentValue must be called before the dialog is created,
 * because onCreateDialog checks the matching button only once, while building the layout. On OK,
 * the checked button id is mapped back to its number, stored and passed to setFieldsSkin. Cancel
 * just closes the dialog without changing anything.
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

public class BoardsPictureFragment extends DialogFragment
{
    /**
     * Inflated in onCreateDialog; the OK listener reads the checked button from it later.
     */
    private View layout;
    private SettingsFragment settingsFragment;
    /**
     * Skin number from 0 to 10. The same numbering appears in both switches, so adding a skin
     * means editing both.
     */
    private int currentValue = 0;

    private void setRadioButton(int id)
    {
        // An id that is not in the layout leaves nothing checked and raises no error.
        RadioButton but = layout.findViewById(id);
        if (but != null) but.setChecked(true);
    }

    public void setCurrentValue(int value)
    {
        currentValue = value;
    }

    public void setSettingsFragment(SettingsFragment fragment)
    {
        settingsFragment = fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        layout = inflater.inflate(R.layout.fragment_boards_picture, getActivity().findViewById(R.id.boar_picture_root));
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setView(layout);

        builder.setPositiveButton(R.string.ok_button_text, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                RadioGroup group = layout.findViewById(R.id.fields_group);
                if (group != null)
                {
                    // An id outside the listed buttons, including -1 when none is checked, falls
                    // back to skin 0.
                    switch (group.getCheckedRadioButtonId())
                    {
                        case R.id.default_field:
                            currentValue = 0;
                            break;
                        case R.id.red_field:
                            currentValue = 1;
                            break;
                        case R.id.blue_field:
                            currentValue = 2;
                            break;
                        case R.id.green_field:
                            currentValue = 3;
                            break;
                        case R.id.brown_field:
                            currentValue = 4;
                            break;
                        case R.id.wood_field:
                            currentValue = 5;
                            break;
                        case R.id.brown_2_field:
                            currentValue = 6;
                            break;
                        case R.id.oldpaper_field:
                            currentValue = 7;
                            break;
                        case R.id.metal_field:
                            currentValue = 8;
                            break;
                        case R.id.darkwood_field:
                            currentValue = 9;
                            break;
                        case R.id.lightwood_field:
                            currentValue = 10;
                            break;
                        default:
                            currentValue = 0;
                            break;
                    }

                    // Without a settings fragment, the choice is kept only in currentValue.
                    if (settingsFragment != null)
                        settingsFragment.setFieldsSkin(currentValue);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel_button_text, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
            }
        });

        // Out-of-range values check the default button, which matches the fallback in the OK
        // mapping.
        switch (currentValue)
        {
            case 0:
                setRadioButton(R.id.default_field);
                break;
            case 1:
                setRadioButton(R.id.red_field);
                break;
            case 2:
                setRadioButton(R.id.blue_field);
                break;
            case 3:
                setRadioButton(R.id.green_field);
                break;
            case 4:
                setRadioButton(R.id.brown_field);
                break;
            case 5:
                setRadioButton(R.id.wood_field);
                break;
            case 6:
                setRadioButton(R.id.brown_2_field);
                break;
            case 7:
                setRadioButton(R.id.oldpaper_field);
                break;
            case 8:
                setRadioButton(R.id.metal_field);
                break;
            case 9:
                setRadioButton(R.id.darkwood_field);
                break;
            case 10:
                setRadioButton(R.id.lightwood_field);
                break;
            default:
                setRadioButton(R.id.default_field);
                break;
        }
        // Back presses and outside touches do not dismiss the dialog; only its two buttons close
        // it.
        builder.setCancelable(false);
        return builder.create();
    }
}
