/*
 * Shows the last step of password recovery: a popup where the user enters and confirms a new
 * password. The new password is sent to Connection.resetPassword together with the email and
 * verification code given to the constructor. The popup is built entirely in the constructor
 * through initView and initUIComp, and show displays it. A successful reset only toasts, dismisses
 * the popup and logs a "reset_password" event.
 */
package Popups;

import Api.AsyncTaskListener;
import Api.Connection;

import SOLNERIX.FirebaseLogger;

import android.content.Context;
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

public class PopupNewPassword {


    View contentView;
    View body;
    View overlay;
    PopupWindow popupWindow;
    Context context;
    Button reset;
    View parent;
    View close;
    /**
     * The verification code already accepted by PopupPasswordCode, passed on unchanged to the
     * reset request.
     */
    String code;
    String email;
    EditText password;
    EditText confirmPassword;
    View loading;

    public PopupNewPassword(Context context, String email, String code) {
        this.context = context;
        this.email = email;
        this.code = code;
        initView();
    }


    public void initView() {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = layoutInflater.inflate(R.layout.popup_new_password, null);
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
        // Re-applies focusable on every focus change and calls update so the setting reaches the
        // showing window, keeping both password fields editable.
        popupWindow.getContentView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                popupWindow.setFocusable(true);
                popupWindow.update();

            }
        });

        initUIComp();
        // As in the other popups, the empty drawable draws nothing but gives the window a
        // background.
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
        password = (EditText) contentView.findViewById(R.id.password);
        confirmPassword = (EditText) contentView.findViewById(R.id.confirm);
        reset = (Button) contentView.findViewById(R.id.reset);
        loading = contentView.findViewById(R.id.loading);
        // The empty listener makes the loading view consume taps while a request runs.
        loading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are compared as plain strings, and a mismatch only shows a toast
                // without sending a request. Two empty fields count as matching and go on to the
                // request.
                if (!password.getText().toString().equals(confirmPassword.getText().toString())) {
                    Toast.makeText(context, "Passwords do not match", Toast.LENGTH_LONG).show();
                } else {
                    loading.setVisibility(View.VISIBLE);

                    Connection.resetPassword(context, email, code, password.getText().toString(), new AsyncTaskListener() {
                        @Override
                        public void onTaskComplete(Object result) {
                            // On success the popup just closes and does not open the login popup
                            // again.
                            loading.setVisibility(View.GONE);
                            Toast.makeText(context, "Password has been changed successfully", Toast.LENGTH_LONG).show();
                            popupWindow.dismiss();
                            FirebaseLogger.logEvent(context, "reset_password");

                        }

                        @Override
                        public void onError(Object result) {
                            loading.setVisibility(View.GONE);
                            // The error result is parsed with Api.Error.getErrorFromJSON and its
                            // message is shown as is.
                            Api.Error e = Api.Error.getErrorFromJSON(result);

                            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onInternetConnectionFailed() {
                            loading.setVisibility(View.GONE);
                        }
                    });
                }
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
        // The overlay fades from 0.1 to full alpha over 200 ms while the body slides in with
        // bottom_up.
        overlay.setAlpha(0.1f);
        overlay.setVisibility(View.VISIBLE);
        overlay.animate().alpha(1.0f).setDuration(200).start();

    }

}
