/*
 * Shows the post-login grid of screen tiles that MenusAdapter supplies; a tap passes the tile's
 * position to the adapter's selected method, so what each tile opens is decided there and not
 * here.
 */
package com.pririra.oh.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.pririra.oh.R;
import com.pririra.oh.adapters.MenusAdapter;

/**
 * Landing screen after login: a grid of tiles, one for each main screen.
 */
public class HomeActivity extends AuthenticatedActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        // Final so that the click listener below reaches the same adapter that fills the grid.
        final MenusAdapter adapter = new MenusAdapter(this);
        GridView grid = (GridView) findViewById(R.id.menuGrid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.selected(position);
            }
        });
    }
}
