/*
 * Shows a full-screen popup that asks the user for the emailed verification code and submits it
 * through Connection. The constructor reads the user's email from the shared User, then initView
 * builds the PopupWindow and initUIComp wires the close, verify, resend and wrong-email handlers.
 * Nothing appears until show is called; it records the anchor view and runs the slide-up and
 * fade-in animations. A successful verification marks the User verified, starts its session and
 * closes the popup. The wrong-email link closes this popup and opens PopupLogin instead.
 */
package Popups;

import Api.AsyncTaskListener;
import Api.Connection;
import Api.User;

import SOLNERIX.FirebaseLogger;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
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

public class PopupEmailVerification {
    PopupWindow popupWindow;
    View contentView;
    View overlay, body, loading;
    Context context;
    View close, parent;
    TextView message;
    EditText code;
    Button reset;
    TextView resend;
    TextView wrongEmail;
    /**
     * Read once in the constructor and reused for both the message text and the verification
     * request, so a later change to the stored user email is not picked up by this popup.
     */
    String email;
    public PopupEmailVerification(Context context){
        this.context = context;
        // Must be read before initView, because initUIComp builds the message text from it.
        email = User.getInstance(context).getEmail();
        initView();
    }
    // init view
    public void initView() {
        // convert the xml to view type
        contentView = ((LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_code, null);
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
        // Changes to focusability on a showing PopupWindow only take effect after update(), so
        // each focus change of the content view re-applies the flag and calls update.
        popupWindow.getContentView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                popupWindow.setFocusable(true);
                popupWindow.update();
            }
        });
        popupWindow.update();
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
    /**
     * Finds every child view in contentView and attaches its click handlers; body and overlay
     * found here are the views show later animates.
     */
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

        // An empty click listener makes the loading view clickable, so while it is visible it
        // takes taps instead of passing them to the form beneath it.
        loading = contentView.findViewById(R.id.loading);
        loading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        message = contentView.findViewById(R.id.message);
        // Html.fromHtml turns the b tags into bold styling around the address.
        message.setText(Html.fromHtml("Please Check Your Email <b> "+email+"</b> For Verification code"));
        body = contentView.findViewById(R.id.body);

        code = contentView.findViewById(R.id.code);

        reset = contentView.findViewById(R.id.reset);
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The spinner is shown before the request and hidden again in each of the three
                // callbacks, so every outcome clears it.
                loading.setVisibility(View.VISIBLE);
                // Sends the stored email, the typed code exactly as entered and the current access
                // token; an empty field is still sent.
                Connection.verfiyEmail(context, email, code.getText().toString(),
                        User.getInstance(context).getAccessToken(), new AsyncTaskListener() {
                    @Override
                    public void onTaskComplete(Object result) {
                        loading.setVisibility(View.GONE);
                        // On success the shared User is marked verified and its session started
                        // before the toast, the dismissal and the logged event.
                        User user = User.getInstance(context);
                        user.verfieyEmail();
                        user.startSession(context);
                        Toast.makeText(context,"Email has been verified successfully",Toast.LENGTH_SHORT).show();
                        popupWindow.dismiss();
                        FirebaseLogger.logEvent(context, "email_verified");

                    }

                    @Override
                    public void onError(Object error) {
                        loading.setVisibility(View.GONE);
                        // The raw error object is parsed by Api.Error.getErrorFromJSON and its
                        // message is shown in a long toast.
                        Api.Error error2 = Api.Error.getErrorFromJSON(error);
                        Toast.makeText(context,error2.getMessage(),Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onInternetConnectionFailed() {
                        // A connection failure only hides the spinner; no message is shown.
                        loading.setVisibility(View.GONE);
                    }
                });
            }
        });

        resend = contentView.findViewById(R.id.resend);
        resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resend does not show the loading view, and only success gives feedback; errors
                // and connection failures do nothing.
                Connection.resendVerificationCode(context, User.getInstance(context).getAccessToken(),
                        new AsyncTaskListener() {
                            @Override
                            public void onTaskComplete(Object result) {
                                Toast.makeText(context,"Please Check Your email Address",Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onError(Object error) {

                            }

                            @Override
                            public void onInternetConnectionFailed() {

                            }
                        });
            }
        });

        wrongEmail = contentView.findViewById(R.id.wrong_email);
        wrongEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This popup closes first, then a PopupLogin is shown anchored to a newly created
                // TextView rather than to the stored parent.
                popupWindow.dismiss();
                PopupLogin login = new PopupLogin(context);
                login.show((new TextView(context)));
            }
        });
    }
    // show the popup centered over the given view
    public void show(View v) {
        parent = v;
        // With CENTER and zero offsets the match-parent window covers the screen; the anchor only
        // supplies the window to attach to.
        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
        // animate popup to up
        Animation slideUpAnimation = AnimationUtils.loadAnimation(context, R.anim.bottom_up);
        // setFillAfter keeps body at the animation's end position instead of letting it snap back
        // when the slide-up finishes.
        slideUpAnimation.setFillAfter(true);
        body.startAnimation(slideUpAnimation);
        body.setVisibility(View.VISIBLE);
        // make overlay visible and load the animation
        overlay.setAlpha((float) 0.1);
        // The overlay, GONE since initUIComp, starts at alpha 0.1 and fades to fully opaque over
        // 200 ms.
        overlay.setVisibility(View.VISIBLE);
        overlay.animate().alpha(1).setDuration(200).start();
    }

}
