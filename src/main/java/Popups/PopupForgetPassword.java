/*
 * Shows a full-screen popup where the user types an email address to request a password reset
 * through Connection. The constructor calls initView, which builds the PopupWindow, and
 * initUIComp, which wires the close, login and reset handlers. show must run before login or a
 * successful reset, because both open the next popup at the parent view that show stores. On
 * success the flow moves on to PopupPasswordCode with the same address.
 */
package Popups;

import Api.AsyncTaskListener;
import Api.Connection;

import SOLNERIX.FirebaseLogger;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lanneren.docomics.R;

public class PopupForgetPassword {
    PopupWindow popupWindow;
    View contentView;
    View overlay, body, loading;
    Context context;
    View close, parent;
    Button login;
    TextView message;
    EditText email;
    Button reset;
    public PopupForgetPassword(Context context){
        this.context = context;
        initView();
    }
    // init view
    public void initView() {
        // convert the xml to view type
        contentView = ((LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_forget, null);
        // construct the view
        popupWindow = new PopupWindow(contentView);
        // set the view
        popupWindow.setContentView(contentView);
        // set view width and height
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // set popup configuration
        popupWindow.setClippingEnabled(true);
        popupWindow.setFocusable(true);
        // update is called right after setFocusable so the flag reaches the window; the focus
        // listener below re-applies it on every focus change.
        popupWindow.update();
        popupWindow.getContentView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                popupWindow.setFocusable(true);
                popupWindow.update();
            }
        });
        // init dismiss listener
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        // init view components
        initUIComp();
        // connect background
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }
    public void initUIComp() {
        // get dark view
        overlay = contentView.findViewById(R.id.overlay);
        // i hide it defult view
        overlay.setVisibility(View.GONE);
        //get close button
        close = contentView.findViewById(R.id.close);
        // set action close
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        body = contentView.findViewById(R.id.body);

        login = contentView.findViewById(R.id.login);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The login popup is shown at parent, which only show sets, before this popup is
                // dismissed.
                PopupLogin popupLogin = new PopupLogin(context);
                popupLogin.show(parent);
                popupWindow.dismiss();

            }
        });

        loading = contentView.findViewById(R.id.loading);
        // An empty click listener makes the loading view clickable, so it takes taps while visible
        // instead of passing them to the form.
        loading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        reset = contentView.findViewById(R.id.reset);
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The spinner is shown before the request and hidden in each of the three
                // callbacks, so every outcome clears it.
                loading.setVisibility(View.VISIBLE);
                // email is assigned at the end of initUIComp, after this listener is created; that
                // works because the field is only read when the button is clicked.
                Connection.forgetPassword(context, email.getText().toString(), new AsyncTaskListener() {
                    @Override
                    public void onTaskComplete(Object result) {
                        loading.setVisibility(View.GONE);
                        Log.i("iii", "abc");
                        // The same typed address is handed to PopupPasswordCode, which is shown at
                        // parent before this popup is dismissed and the event logged.
                        PopupPasswordCode code = new PopupPasswordCode(context,email.getText().toString());
                        Log.i("iii", "abc");
                        code.show(parent);
                        Log.i("iii", "abc");
                        popupWindow.dismiss();
                        Log.i("iii", "abc");
                        FirebaseLogger.logEvent(context, "forget_password");

                    }

                    @Override
                    public void onError(Object error) {
                        loading.setVisibility(View.GONE);
                        // The raw error object is parsed by Api.Error.getErrorFromJSON and its
                        // message shown in a long toast.
                        Api.Error error2 = Api.Error.getErrorFromJSON(error);
                        Toast.makeText(context,error2.getMessage(),Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onInternetConnectionFailed() {
                        // A connection failure only hides the spinner; the user sees no message.
                        loading.setVisibility(View.GONE);
                    }
                });
            }
        });

        email = contentView.findViewById(R.id.email);
    }
    // show the popup centered over the given view
    public void show(View v) {
        parent = v;
        // With CENTER and zero offsets the match-parent window covers the screen over the anchor's
        // window.
        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
        // animate popup to up
        Animation slideUpAnimation = AnimationUtils.loadAnimation(context, R.anim.bottom_up);
        // setFillAfter keeps body at the slide-up end position after the animation finishes.
        slideUpAnimation.setFillAfter(true);
        body.startAnimation(slideUpAnimation);
        body.setVisibility(View.VISIBLE);
        // make overlay visible and load the animation
        overlay.setAlpha((float) 0.1);
        // The overlay, hidden since initUIComp, goes from alpha 0.1 to fully opaque over 200 ms.
        overlay.setVisibility(View.VISIBLE);
        overlay.animate().alpha(1).setDuration(200).start();
    }

}
