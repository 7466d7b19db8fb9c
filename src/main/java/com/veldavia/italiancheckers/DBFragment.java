/*
 * Lists saved games from the "games" table and opens a tapped game through the hosting
 * MainActivity. A readable database handle is opened in onStart and closed in onStop. onResume
 * runs between those two calls and rebuilds the list adapter from a fresh cursor each time,
 * closing the cursor held by the previous adapter first.
 */
package com.veldavia.italiancheckers;

import android.app.Fragment;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

public class DBFragment extends Fragment {

    /**
     * Open only between onStart and onStop, so updateListView must not run outside that window.
     */
    private SQLiteDatabase db;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_db, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        CheckersDBHelper dbHelper = new CheckersDBHelper(getActivity().getApplicationContext());
        db = dbHelper.getReadableDatabase();
    }

    @Override
    public void onStop() {
        super.onStop();
        db.close();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateListView();
    }

    private void updateListView() {
        String[] from = new String[]{
                "games_white_player",
                "games_black_player",
                "games_date",
                "games_result"};

        // The distinct query with no column list or selection returns every column of every row,
        // which includes the _id column that SimpleCursorAdapter requires and that Game queries
        // by.
        Cursor cursor = db.query(true, "games", null, null, null, null, null, null, null);

        // The columns in from map to the four row views in the same order, white player to
        // white_player_column and so on. Flags 0 disables automatic requery.
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(
                getActivity().getApplicationContext(),
                R.layout.db_row,
                cursor,
                from,
                new int[]{R.id.white_player_column, R.id.black_player_column, R.id.date_column, R.id.result_column},
                0);

        ListView list = getActivity().findViewById(R.id.list_view);
        // A later resume replaces an existing adapter, so its old cursor is closed here to avoid
        // leaving it open. On the first resume the list has no adapter yet.
        if (list.getAdapter() != null)
            ((SimpleCursorAdapter) list.getAdapter()).getCursor().close();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View itemClicked, int position,
                                    long id) {
                // id is the _id of the tapped row, which loadGameFromDB uses to fetch the stored
                // game. The cast requires the host activity to be MainActivity.
                MainActivity activity = (MainActivity) getActivity();
                activity.loadGameFromDB(id);
            }
        });
        list.setAdapter(adapter);
    }
}
