/*
 * Shows the middle step of password recovery: the user types the code sent to the given email, and
 * a verified code opens PopupNewPassword with that email and code. The user can also ask the
 * server to resend the code, or go back to a fresh login popup. Like the other popups it is built
 * in the constructor and displayed by show, which records the parent that the next popup is
 * anchored to. Only the verify path shows the loading view.
 */
package Popups;

import Api.AsyncTaskListener;
import Api.Connection;

import SOLNERIX.FirebaseLogger;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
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

public class PopupPasswordCode {


    Button reset;
    Context context;
    View contentView;
    View body;
    View overlay;
    PopupWindow popupWindow;
    View parent;
    View close;
    EditText code;
    Button resend;
    Button wrongEmail;
    /**
     * The email the code was sent to. It appears in the message and is sent with every verify and
     * resend request.
     */
    String email;
    TextView message;
    View loading;

    public PopupPasswordCode(Context context, String email) {
        this.context = context;
        this.email = email;
        initView();
    }


    public void initView() {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = layoutInflater.inflate(R.layout.popup_code, null);
        popupWindow = new PopupWindow(contentView);
        popupWindow.setContentView(contentView);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setClippingEnabled(true);
        popupWindow.setFocusable(true);
        popupWindow.update();
        // Re-applies focusable on each focus change and pushes it to the showing window with
        // update, so the code field keeps taking keyboard input.
        popupWindow.getContentView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.v("TAG", "tttttt");
                popupWindow.setFocusable(true);
                popupWindow.update();

            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });

        initUIComp();
        popupWindow.setBackgroundDrawable(new BitmapDrawable());


    }

    public void initUIComp() {
        overlay = contentView.findViewById(R.id.overlay);
        overlay.setVisibility(View.GONE);
        close = contentView.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        message = (TextView) contentView.findViewById(R.id.message);
        // Html.fromHtml renders the email in bold inside the message text.
        message.setText(Html.fromHtml("Please Check Your Email <b> " + email + "</b> For Verification code"));
        body = contentView.findViewById(R.id.body);
        code = (EditText) contentView.findViewById(R.id.code);
        reset = (Button) contentView.findViewById(R.id.reset);
        loading = contentView.findViewById(R.id.loading);
        // The empty listener makes the loading view consume taps while the code is being checked.
        loading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loading is shown before verifying, and success, error and a lost connection hide
                // it.
                loading.setVisibility(View.VISIBLE);
                final String sentCode = code.getText().toString();
                // This request only checks the code. The password itself is changed later by
                // PopupNewPassword with the same email and code.
                Connection.verfiyCode(context, email, sentCode, new AsyncTaskListener() {
                    @Override
                    public void onTaskComplete(Object result) {
                        loading.setVisibility(View.GONE);
                        // The code that was checked goes on, whatever the field holds now. The new
                        // popup is shown at the parent recorded by show before this one is dismissed.
                        PopupNewPassword newPassword = new PopupNewPassword(context, email, sentCode);
                        newPassword.show(parent);
                        popupWindow.dismiss();
                        FirebaseLogger.logEvent(context, "password_reset_code");

                    }

                    @Override
                    public void onError(Object result) {
                        loading.setVisibility(View.GONE);
                        // The error message parsed from the result is shown to the user.
                        Api.Error e = Api.Error.getErrorFromJSON(result);

                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onInternetConnectionFailed() {
                        loading.setVisibility(View.GONE);
                    }
                });
            }
        });
        resend = (Button) contentView.findViewById(R.id.resend);
        resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a successful resend gives feedback, as a toast. The code field and this
                // popup stay as they are.
                Connection.resendPasswordCode(context, email, new AsyncTaskListener() {
                    @Override
                    public void onTaskComplete(Object result) {
                        Toast.makeText(context, "Please Check Your email Address", Toast.LENGTH_LONG).show();

                    }

                    @Override
                    public void onError(Object result) {

                    }

                    @Override
                    public void onInternetConnectionFailed() {

                    }
                });
            }
        });
        wrongEmail = (Button) contentView.findViewById(R.id.wrong_email);
        wrongEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here the popup is dismissed first and then a fresh login popup is opened, so the
                // user can start over with another address.
                popupWindow.dismiss();
                PopupLogin popupForget = new PopupLogin(context);
                popupForget.show(new TextView(context));
            }
        });


    }


    public void show(View parent) {
        this.parent = parent;
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.bottom_up);
        animation.setFillAfter(true);
        body.startAnimation(animation);
        body.setVisibility(View.VISIBLE);
        // The overlay fades from 0.1 to full alpha over 200 ms while the body runs bottom_up.
        overlay.setAlpha(0.1f);
        overlay.setVisibility(View.VISIBLE);
        overlay.animate().alpha(1.0f).setDuration(200).start();

    }

}
