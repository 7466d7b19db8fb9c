/*
 * Shows a dialog offering play as white, play as black or play with a friend, and starts the
 * chosen game on the hosting activity, which must be a MainActivity because of the casts. Tapping
 * an item only stores its index. The play button maps that index to one of three new-game calls,
 * and cancel closes without starting anything.
 */
package com.veldavia.italiancheckers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class NewGameDialogFragment extends DialogFragment {

    private String[] colors;
    /**
     * Index of the tapped item; it starts at 0 to match the item preselected in the dialog.
     */
    private int result;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        colors = new String[] {
                getResources().getString(R.string.white),
                getResources().getString(R.string.black),
                getResources().getString(R.string.play_with_friend)
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.new_game);
        builder.setSingleChoiceItems(colors, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                result = which;
            }
        });
        builder.setPositiveButton(R.string.play_button_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // 0 plays white, 1 plays black, and any other index starts a game without the
                // computer.
                if (result == 0)
                    ((MainActivity) getActivity()).newGameWhite();
                else if (result == 1)
                    ((MainActivity) getActivity()).newGameBlack();
                else
                    ((MainActivity) getActivity()).newGameWithoutComp();
            }
        });
        builder.setNegativeButton(R.string.cancel_button_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        // The dialog closes only through its two buttons.
        builder.setCancelable(false);
        return builder.create();
    }
}
