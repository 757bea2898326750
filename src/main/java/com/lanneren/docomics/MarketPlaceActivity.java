/*
 * Shows downloadable packages in a three-column grid and loads further pages as the user nears the
 * end. getPackages fetches the first page through Connection and builds the grid from it. The
 * scroll listener then follows the next link of the most recently loaded PackageWall and appends
 * each page to the same packages list. The shared isLoading flag is set while any request is in
 * flight, so only one page request runs at a time; each outcome clears it and hides the spinner it
 * showed.
 */
package com.lanneren.docomics;

import Api.AsyncTaskListener;
import Api.Connection;
import Api.PackageWall;

import SOLNERIX.FirebaseLogger;

import adapters.PackageDownloadAdapter;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;

public class MarketPlaceActivity extends AppCompatActivity {
    ArrayList<Api.Package> packages;
    RecyclerView recyclerView;
    View loading;
    View fullLoading;
    PackageWall packageWall;
    /**
     * True from creation, so scroll-triggered paging cannot start before the first page has been
     * handled.
     */
    boolean isLoading = true;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_market_place );

        FirebaseLogger.logEvent(this,"open_market");

        Toolbar toolbar = (Toolbar) findViewById( R.id.toolbar );
        setSupportActionBar( toolbar );
        getSupportActionBar().setHomeButtonEnabled( true );
        getSupportActionBar().setDisplayHomeAsUpEnabled( true );
        getSupportActionBar().setTitle( "Market Place" );
        initUIComp();




        getPackages();


    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected( item );
    }

    public void initUIComp() {
        recyclerView = (RecyclerView) findViewById( R.id.recycler_view );
        loading = findViewById( R.id.loading );
        fullLoading = findViewById( R.id.full_loading );
    }

    /**
     * On error or lost connection, the grid never receives an adapter and the full-screen spinner
     * is hidden; no retry is made here.
     */
    public void getPackages() {
        isLoading = true;
        Connection.getAvailablePackages( this, new AsyncTaskListener() {
            @Override
            public void onTaskComplete( Object result ) {
                // packages is first set here, and the scroll listener that reads it is only
                // attached afterwards, in initRecyclerView.
                packageWall = PackageWall.getPackageWallFromJSON( result );
                packages = packageWall.getPackages();
                initRecyclerView();
                isLoading = false;
                fullLoading.setVisibility( View.GONE );
            }

            @Override
            public void onError( Object result ) {
                isLoading = false;
                fullLoading.setVisibility( View.GONE );

            }

            @Override
            public void onInternetConnectionFailed() {
                isLoading = false;
                fullLoading.setVisibility( View.GONE );
            }
        } );
    }

    public void initRecyclerView() {
        final GridLayoutManager gridLayoutManager = new GridLayoutManager( this, 3 );
        recyclerView.setLayoutManager( gridLayoutManager );
        PackageDownloadAdapter adapter = new PackageDownloadAdapter( packages, this );
        recyclerView.setAdapter( adapter );
        recyclerView.addOnScrollListener( new RecyclerView.OnScrollListener() {
            boolean shouldAnimateUp;
            boolean shouldAnimateDown;
            boolean hideToolBar;

            {
                shouldAnimateUp = true;
                shouldAnimateDown = true;
            }

            @Override
            public void onScrollStateChanged( RecyclerView recyclerView, int newState ) {
                super.onScrollStateChanged( recyclerView, newState );
                // load the next page when one of the last three items is visible
                if (gridLayoutManager.findLastVisibleItemPosition() == packages.size() - 1 || gridLayoutManager.findLastVisibleItemPosition() == packages.size() - 2 || gridLayoutManager.findLastVisibleItemPosition() == packages.size() - 3) {
                    Log.v( "1", isLoading + "" );
                    Log.v( "2", (packageWall.getLink().getNext() == null) + "" );

                    // isLoading blocks duplicate requests from repeated scroll events, and a null
                    // next link means the last page is already loaded.
                    if (!isLoading && packageWall.getLink().getNext() != null) {
                        loading.setVisibility( View.VISIBLE );
                        isLoading = true;
                        Connection.loadWithLink( MarketPlaceActivity.this, packageWall.getLink().getNext().getHref(), new AsyncTaskListener() {
                            @Override
                            public void onTaskComplete( Object result ) {
                                isLoading = false;

                                // Replacing packageWall advances the next link, so the following
                                // request asks for the page after this one.
                                packageWall = PackageWall.getPackageWallFromJSON( result );
                                packages.addAll( packageWall.getPackages() );
                                recyclerView.getAdapter().notifyDataSetChanged();
                                loading.setVisibility( View.GONE );
                            }

                            @Override
                            public void onError( Object result ) {
                                isLoading = false;
                                loading.setVisibility( View.GONE );
                            }

                            @Override
                            public void onInternetConnectionFailed() {
                                isLoading = false;
                                loading.setVisibility( View.GONE );
                            }
                        } );
                    }
                }
            }

            @Override
            public void onScrolled( RecyclerView recyclerView, int dx, int dy ) {
                super.onScrolled( recyclerView, dx, dy );
            }
        } );
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter is absent until the first page succeeds, so this guards the cases where
        // loading is still running or has failed. Otherwise the rows are redrawn when the screen
        // returns.
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }
}
