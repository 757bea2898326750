/*
 * The category list comes from Connection.getCategories and fills a CategoryAdapter, and the
 * adapter calls showPost once a choice is made. publish() first requires a login, then checks the
 * quota, then uploads with the link, type, description and three tags from the starting Intent
 * together with the adapter's checked id. The two calls are nested, so the upload starts only
 * after the quota answer arrives. Every outcome after the login check ends in done(), which hides
 * the progress bar and re-enables the button; only a successful upload leaves for HomeActivity.
 */
package com.lanneren.docomics;

import Api.AsyncTaskListener;
import Api.Category;
import Api.Connection;
import Api.Quota;
import Api.User;

import Popups.PopupLogin;

import SOLNERIX.FirebaseLogger;

import adapters.CategoryAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Last step of publishing: the user picks a category, then Post uploads the comic MetadataActivity
 * handed on, within the daily quota. The profile and the feeds reload through
 * "intent.action.publish".
 */
public class CategoryActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    ProgressBar progressBar;
    Button post;
    CategoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Category");
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        post = (Button) findViewById(R.id.post);
        post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish();
            }
        });
        // Every outcome hides the progress bar; on a failure no adapter is set and the list stays
        // empty.
        Connection.getCategories(this, User.getInstance(this).getAccessToken(), new AsyncTaskListener() {
            @Override
            public void onTaskComplete(Object result) {
                ArrayList<Category> categories = Category.getCategoriesFromJSON(result);
                adapter = new CategoryAdapter(categories, CategoryActivity.this);
                recyclerView.setAdapter(adapter);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(Object result) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onInternetConnectionFailed() {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Called by the adapter once a category is chosen.
     */
    public void showPost() {
        post.setVisibility(View.VISIBLE);
    }

    private void publish() {
        final User user = User.getInstance(this);
        if (!user.isLoggedIn(this)) {
            // Not logged in: the login popup is anchored to the Post button and nothing is sent.
            new PopupLogin(this).show(post);
            return;
        }
        // Disabled so a second tap cannot start another quota check and upload while this one
        // runs; done() enables it again.
        post.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        Connection.checkingQuota(this, user.getAccessToken(), new AsyncTaskListener() {
            @Override
            public void onTaskComplete(Object result) {
                // An exceeded quota stops here, and the upload is never started.
                if (Quota.getQuotaFromJSON(result).isExceeded()) {
                    Toast.makeText(CategoryActivity.this, "You have published as many comics as you can today", Toast.LENGTH_LONG).show();
                    done(false);
                    return;
                }
                Bundle extras = getIntent().getExtras();
                // Joins the three tags in a fixed order, e.g. "cat", "dog" and "fun" become
                // "cat,dog,fun".
                String tags = extras.getString("tag1") + "," + extras.getString("tag2") + "," + extras.getString("tag3");
                Connection.publish(CategoryActivity.this, extras.getString("link"), extras.getString("type"),
                        extras.getString("description"), tags, adapter.getIdchecked(), user.getAccessToken(), new AsyncTaskListener() {
                            @Override
                            public void onTaskComplete(Object result) {
                                FirebaseLogger.logEvent(CategoryActivity.this, "comic_published");
                                // Every registered feed tab reloads its first page on this
                                // broadcast, as BasePostFragment's receiver does.
                                sendBroadcast(new Intent("intent.action.publish"));
                                Toast.makeText(CategoryActivity.this, "Published", Toast.LENGTH_LONG).show();
                                done(true);
                            }

                            @Override
                            public void onError(Object result) {
                                // Shows the message parsed from the server's error body.
                                Toast.makeText(CategoryActivity.this, Api.Error.getErrorFromJSON(result).getMessage(), Toast.LENGTH_LONG).show();
                                done(false);
                            }

                            @Override
                            public void onInternetConnectionFailed() {
                                done(false);
                            }
                        });
            }

            @Override
            public void onError(Object result) {
                done(false);
            }

            @Override
            public void onInternetConnectionFailed() {
                done(false);
            }
        });
    }

    private void done(boolean published) {
        progressBar.setVisibility(View.GONE);
        post.setEnabled(true);
        if (published) {
            Intent home = new Intent(this, HomeActivity.class);
            // With CLEAR_TOP, an existing HomeActivity in this task is brought back and the
            // screens above it are closed; finish() closes this one as well.
            home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(home);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow behaves like back.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
