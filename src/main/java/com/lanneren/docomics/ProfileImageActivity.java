package com.lanneren.docomics;

import SOLNERIX.GlideApp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

/**
 * A profile picture at full size, from the "link" extra; a tap closes it.
 */
public class ProfileImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_image);
        ImageView image = (ImageView) findViewById(R.id.image);
        GlideApp.with(this).load(getIntent().getExtras().getString("link")).fitCenter().into(image);
        image.setOnClickListener(v -> onBackPressed());
    }
}
