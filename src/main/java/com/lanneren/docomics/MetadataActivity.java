/*
 * Collects a description and three tags and passes them to CategoryActivity, together with the
 * link, type and slide count this screen received. onCreate reads those three extras and sets up
 * the swipe-back helper. Pressing the next menu item gathers the text fields and starts the next
 * screen through the helper. Both the back key and the home button close the screen through
 * helper.finish.
 */
package com.lanneren.docomics;

import SOLNERIX.FirebaseLogger;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.github.bluzwong.swipeback.SwipeBackActivityHelper;

public class MetadataActivity extends AppCompatActivity {

    EditText mEditTextDescription,mEditTextTag1,mEditTextTag2,mEditTextTag3;
    String link,type;
    int slides;
    String description;
    String tag1;
    String tag2;
    String tag3;
    /**
     * The helper must be initialised in onCreate before onBackPressed can run, because back closes
     * the screen only through it.
     */
    SwipeBackActivityHelper helper=new SwipeBackActivityHelper();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_metadata);

        FirebaseLogger.logEvent(this,"open_meta_data");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        helper.setEdgeMode(false).setParallaxMode(true).setParallaxRatio(3).setNeedBackgroundShadow(true)
                .init(this);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        initUIComp();
        // getExtras() must be non-null: the starting intent has to carry link, type and slides.
        link=getIntent().getExtras().getString("link");
        type=getIntent().getExtras().getString("type");
        slides=getIntent().getExtras().getInt("slides");
    }

    public void initUIComp(){
        mEditTextDescription= (EditText) findViewById(R.id.description);
        mEditTextTag1= (EditText) findViewById(R.id.tag1);
        mEditTextTag2= (EditText) findViewById(R.id.tag2);
        mEditTextTag3= (EditText) findViewById(R.id.tag3);



    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.next) {
            View view=getCurrentFocus();
            if(view!=null){
                InputMethodManager imm= (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(),0);
            }
            final Intent intent=new Intent(this,CategoryActivity.class);
            // The fields are read at the moment next is pressed, so empty inputs are passed on as
            // empty strings.
            description = mEditTextDescription.getText().toString();
            tag1 = mEditTextTag1.getText().toString();
            tag2 = mEditTextTag2.getText().toString();
            tag3 = mEditTextTag3.getText().toString();
            intent.putExtra("description", description);
            intent.putExtra("link", link);
            intent.putExtra("tag1", tag1);
            intent.putExtra("tag2", tag2);
            intent.putExtra("tag3", tag3);
            intent.putExtra("slides", slides);
            intent.putExtra("type", type);
            // The start is posted 100 ms later, so it runs after this menu callback has returned
            // and after the keyboard hide request was issued.
            Handler handler=new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SwipeBackActivityHelper.activityBuilder(MetadataActivity.this)
                            .intent(intent)
                            .needParallax(true)
                            .needBackgroundShadow(true)
                            .startActivity();
                }
            },100);
        }
        // Home goes through onBackPressed, so it closes via the helper like the back key does.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.next_menu, menu);
        return true;
    }

    @Override
    public void onBackPressed() {

        helper.finish();
    }
}
