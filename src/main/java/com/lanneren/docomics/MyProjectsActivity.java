/*
 * Lists the saved projects followed by the templates in a three-column grid, and starts the editor
 * (MainActivity) from the plus button, passing the button's screen center along.
 */
package com.lanneren.docomics;

import Api.Project;

import Views.FileManger;

import adapters.ProjectsAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;

/**
 * The saved projects, newest first, then the bundled templates; a card opens in the editor. The
 * plus button starts a new project.
 */
public class MyProjectsActivity extends AppCompatActivity {
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_projects);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("My Projects");
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        findViewById(R.id.plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getLocationOnScreen gives the button's top-left corner, and adding half the
                // width and height gives its center; a corner at (900,1600) with a 120×120 size
                // gives cx 960 and cy 1660.
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                Intent i = new Intent(MyProjectsActivity.this, MainActivity.class);
                i.putExtra("fromhome", true);
                i.putExtra("cx", location[0] + view.getWidth() / 2);
                i.putExtra("cy", location[1] + view.getHeight() / 2);
                startActivity(i);
            }
        });
    }

    @Override
    protected void onResume() {
        // The adapter is rebuilt on every resume rather than once in onCreate, so projects saved
        // while the editor was open show up on return.
        super.onResume();
        FileManger fileManger = FileManger.getInstance(this);
        ArrayList<Project> projects = fileManger.getProjects();
        // Templates are appended after the projects, so they always fill the grid positions that
        // follow the last project.
        projects.addAll(fileManger.getTemplates());
        recyclerView.setAdapter(new ProjectsAdapter(this, projects));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves as back; the item is still passed to super afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
