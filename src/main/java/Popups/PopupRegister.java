/*
 * Shows a registration popup that creates an account from an email and password through
 * Connection.register, sending the Firebase token with them. On success it starts a User session
 * at once and asks the user to verify the email in PopupEmailVerification. It also broadcasts the
 * same "intent.action.login" intent as PopupLogin, so a new account is treated as logged in. The
 * sign-in link swaps back to PopupLogin anchored to the parent that show recorded.
 */
package Popups;

import Api.AsyncTaskListener;
import Api.Connection;
import Api.User;

import SOLNERIX.FirebaseLogger;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.lanneren.docomics.R;
import com.google.firebase.iid.FirebaseInstanceId;

public class PopupRegister {

    View contentView;
    View body;
    View overlay;
    PopupWindow popupWindow;
    Context context;
    Button signin;
    Button forget;
    Button register;
    EditText email;
    EditText password;
    View loading;
    View parent;
    View close;

    public PopupRegister(Context context) {
        this.context = context;
        initView();
    }


    public void initView() {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = layoutInflater.inflate(R.layout.popup_register, null);
        popupWindow = new PopupWindow(contentView);
        popupWindow.setContentView(contentView);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setClippingEnabled(true);
        popupWindow.setFocusable(true);
        popupWindow.update();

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
        body = contentView.findViewById(R.id.body);
        signin = (Button) contentView.findViewById(R.id.login);

        forget = (Button) contentView.findViewById(R.id.forget);
        email = (EditText) contentView.findViewById(R.id.email);
        password = (EditText) contentView.findViewById(R.id.password);
        // The empty listener makes the loading view consume taps while registration runs.
        loading = contentView.findViewById(R.id.loading);
        loading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        register = (Button) contentView.findViewById(R.id.register);
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loading is shown before the request and hidden in both the success and error
                // callbacks.
                loading.setVisibility(View.VISIBLE);
                // Email and password are sent as typed. This form has no confirmation field and
                // makes no checks before the request.
                Connection.register(context, email.getText().toString(), password.getText().toString(), FirebaseInstanceId.getInstance().getToken(), new AsyncTaskListener() {
                    @Override
                    public void onTaskComplete(Object result) {
                        loading.setVisibility(View.GONE);

                        User u = User.getUserFromJSON(result);
                        // The session starts before the verification popup opens, so the user is
                        // already signed in while the email is still unverified.
                        u.startSession(context);
                        Toast.makeText(context, "Please check your email to verifiy your account", Toast.LENGTH_LONG).show();
                        PopupEmailVerification emailVerification = new PopupEmailVerification(context);
                        // The verification popup is shown at the parent recorded by show, before
                        // this one is dismissed.
                        emailVerification.show(parent);
                        popupWindow.dismiss();
                        FirebaseLogger.logEvent(context, "register");
                        context.sendBroadcast(new Intent("intent.action.login"));
                    }

                    @Override
                    public void onError(Object result) {
                        loading.setVisibility(View.GONE);

                        // The server error is parsed with Api.Error.getErrorFromJSON and its
                        // message is shown as a toast.
                        Api.Error u = Api.Error.getErrorFromJSON(result);
                        Toast.makeText(context, u.getMessage(), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onInternetConnectionFailed() {
                        loading.setVisibility(View.GONE);
                    }
                });
            }
        });
        signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opened with the one-argument constructor, so this login popup gets no
                // CallbackManager of its own.
                PopupLogin popupRegister = new PopupLogin(context);
                popupRegister.show(parent);
                popupWindow.dismiss();
            }
        });


    }


    /**
     * Centres the full-size popup over the parent's window, slides the body in with bottom_up and
     * fades the overlay from 0.1 to full alpha over 200 ms.
     */
    public void show(View parent) {
        this.parent = parent;
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.bottom_up);
        animation.setFillAfter(true);
        body.startAnimation(animation);
        body.setVisibility(View.VISIBLE);
        overlay.setAlpha(0.1f);
        overlay.setVisibility(View.VISIBLE);
        overlay.animate().alpha(1.0f).setDuration(200).start();

    }

}
