/*
 * Shows a full-screen login popup that signs the user in either with email and password through
 * Connection.login or with a Facebook account whose email is fetched from the Graph API and sent
 * to Connection.loginAsFacebook. The constructor inflates the layout and wires every control
 * through initView and initUIComp. show must then be called to display the popup and record the
 * parent view. Both login paths share the loading view, start a User session on success, dismiss
 * the popup, log a "login" event and broadcast the "intent.action.login" intent. The forget and
 * register links hand over to other popups anchored to the same parent.
 */
package Popups;

import Api.AsyncTaskListener;
import Api.Connection;
import Api.User;

import EventListner.PopupDismissListner;

import SOLNERIX.CallbackMangerCreator;
import SOLNERIX.FirebaseLogger;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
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
import android.widget.Toast;

import com.lanneren.docomics.R;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class PopupLogin {

    View contentView;
    View body;
    View overlay;
    View loading;
    /**
     * Created once in initView and reused for every show and dismiss of this instance.
     */
    PopupWindow popupWindow;
    Context context;
    Button signin;
    Button forget;
    LoginButton loginButton;
    Button register;
    EditText email;
    EditText password;
    /**
     * Stored only by the two-argument constructor. The Facebook button below registers with
     * CallbackMangerCreator.getInstance(), not with this field, and with the Facebook SDK login
     * results reach a callback only through the CallbackManager that the activity forwards its
     * results to.
     */
    public CallbackManager callbackManager;
    /**
     * Optional. It is read at dismiss time, so it may be set before or after show. It fires on
     * every dismissal, including when this popup hands over to the forget or register popup.
     */
    PopupDismissListner popupDismissListner;
    /**
     * Set only by show and used as the anchor for the popups opened from the forget and register
     * links, so those links depend on show having run first.
     */
    View parent;
    View close;

    public PopupLogin(Context context, CallbackManager callbackManager) {
        this.callbackManager = callbackManager;
        this.context = context;
        initView();
    }

    public PopupLogin(Context context) {
        this.context = context;
        initView();
    }

    public void setPopupDismissListner(PopupDismissListner popupDismissListner) {
        this.popupDismissListner = popupDismissListner;
    }


    /**
     * Builds the window and its controls. Both constructors call it, so each instance inflates its
     * own view tree.
     */
    public void initView() {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = layoutInflater.inflate(R.layout.popup_login, null);
        popupWindow = new PopupWindow(contentView);
        popupWindow.setContentView(contentView);
        // MATCH_PARENT in both directions makes the popup cover the whole window it is shown in.
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setClippingEnabled(true);
        // Being focusable lets the EditText fields take keyboard input and lets the popup receive
        // the back key.
        popupWindow.setFocusable(true);
        popupWindow.update();
        // Every way out ends here: close, a completed login, and the forget and register hand-offs
        // all call popupWindow.dismiss().
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (popupDismissListner != null) {
                    popupDismissListner.OnPopUpDismiss();
                }
            }
        });
        initUIComp();
        // The empty BitmapDrawable draws nothing but gives the window a non-null background, which
        // PopupWindow uses to handle outside touches and the back key.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        loginButton = (LoginButton) contentView.findViewById(R.id.facebook_login_button);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the loading view as soon as the Facebook flow starts. Only the success
                // path of loginAsFacebook hides it again.
                loading.setVisibility(View.VISIBLE);
            }
        });
        // Requesting the email permission is what lets the Graph request return the email field
        // read in requestGraph.
        loginButton.setReadPermissions(Arrays.asList("email"));
        loginButton.registerCallback(CallbackMangerCreator.getInstance(), new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                // Right after a Facebook login the Profile may not be loaded yet. In that case a
                // ProfileTracker, which starts tracking when constructed, waits for the profile
                // change and only then calls requestGraph.
                if (Profile.getCurrentProfile() == null) {
                    // The profile is not loaded yet; wait for it before querying the graph
                    new ProfileTracker() {
                        @Override
                        protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                            if (currentProfile != null) {
                                requestGraph(loginResult, currentProfile);
                            } else {
                                // A null profile after the change means there is no profile to log
                                // in with, so the stored User session is cleared instead of
                                // continuing.
                                User.getInstance(context).clearSession(context);
                            }
                        }
                    };
                } else {
                    requestGraph(loginResult, Profile.getCurrentProfile());
                }
            }

            @Override
            public void onCancel() {
                Log.v("Facebook", "onCancel");
            }

            @Override
            public void onError(FacebookException e) {
                Log.v("Facebook", "onError");
                e.printStackTrace();
            }
        });
    }

    /**
     * Fetches the user's Graph fields with the token from loginResult, then sends the email, full
     * name, Facebook id, current access token, picture URLs and Firebase token to
     * Connection.loginAsFacebook. Both requests are asynchronous, so this popup changes only when
     * both have reported back.
     */
    private void requestGraph(LoginResult loginResult, final Profile currentProfile) {
        // Read at call time and captured for the callback. Its token string is what
        // loginAsFacebook receives, while the Graph request itself uses loginResult's token.
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        GraphRequest request = GraphRequest.newMeRequest(
                loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject object,
                            GraphResponse response) {
                        Log.v("LoginActivity", response.toString());

                        try {
                            // Throws JSONException when the response has no email field, for
                            // example if the email permission was declined. The catch below only
                            // prints the trace, so loginAsFacebook is not called.
                            String email = response.getJSONObject().get("email").toString();
                            // The name is the first and last name joined by one space, e.g. "A"
                            // and "B" give "A B". The 250x250 picture URI is passed twice and a
                            // 50x50 one once, in this argument order.
                            Connection.loginAsFacebook(context, email, currentProfile.getFirstName() + " " + currentProfile.getLastName(),
                                    currentProfile.getId(), accessToken.getToken(), currentProfile.getProfilePictureUri(250, 250).toString(),
                                    currentProfile.getProfilePictureUri(250, 250).toString(), currentProfile.getProfilePictureUri(50, 50).toString(), FirebaseInstanceId.getInstance().getToken(), new AsyncTaskListener() {
                                        @Override
                                        public void onTaskComplete(Object result) {


                                            User u = User.getUserFromJSON(result);
                                            // The session is started before dismiss, so the
                                            // dismiss listener and the broadcast both run after
                                            // the user is logged in.
                                            u.startSession(context);
                                            loading.setVisibility(View.GONE);
                                            popupWindow.dismiss();
                                            FirebaseLogger.logEvent(context, "login");
                                            // The same action is broadcast by the email login here
                                            // and by PopupRegister, so receivers see one login
                                            // event for all three paths.
                                            context.sendBroadcast(new Intent("intent.action.login"));
                                        }

                                        @Override
                                        public void onError(Object result) {
                                        }

                                        @Override
                                        public void onInternetConnectionFailed() {
                                        }
                                    });

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                });
        Bundle parameters = new Bundle();
        // Of these fields only email is read from the response. The name, id and picture come from
        // the Profile.
        parameters.putString("fields", "id, first_name, last_name, email,gender, birthday, location ");
        request.setParameters(parameters);
        // executeAsync returns at once, and onCompleted runs when the Graph response arrives.
        request.executeAsync();
    }


    /**
     * Looks up the form views and attaches their click handlers. It needs contentView, so initView
     * calls it only after inflating.
     */
    public void initUIComp() {
        overlay = contentView.findViewById(R.id.overlay);
        // Hidden until show fades it in.
        overlay.setVisibility(View.GONE);
        loading = contentView.findViewById(R.id.loading);
        // An empty click listener makes the loading view clickable, so taps on it are consumed
        // instead of reaching the views beneath.
        loading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        body = contentView.findViewById(R.id.body);
        close = contentView.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        signin = (Button) contentView.findViewById(R.id.login);
        signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Shown before the request; both onTaskComplete and onError hide it.
                loading.setVisibility(View.VISIBLE);

                // The credentials are sent exactly as typed, together with the Firebase token.
                // email and password are assigned further down this method, but this listener
                // reads them only on click, after initUIComp has finished.
                Connection.login(context, email.getText().toString(), password.getText().toString(), FirebaseInstanceId.getInstance().getToken(), new AsyncTaskListener() {
                    @Override
                    public void onTaskComplete(Object result) {


                        loading.setVisibility(View.GONE);
                        User u = User.getUserFromJSON(result);
                        u.startSession(context);
                        Toast.makeText(context, "Welcome " + u.getUsername(), Toast.LENGTH_LONG).show();
                        popupWindow.dismiss();
                        FirebaseLogger.logEvent(context, "login");
                        context.sendBroadcast(new Intent("intent.action.login"));
                    }

                    @Override
                    public void onError(Object result) {
                        loading.setVisibility(View.GONE);
                        // Every server error is reported as wrong credentials, and the result
                        // object is not inspected.
                        Toast.makeText(context, "Wrong Credentials", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onInternetConnectionFailed() {
                    }
                });
            }
        });

        // Each focus change re-applies focusable and calls update, which pushes the setting to the
        // showing window so the fields keep taking keyboard input.
        popupWindow.getContentView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                popupWindow.setFocusable(true);
                popupWindow.update();

            }
        });
        forget = (Button) contentView.findViewById(R.id.forget);


        register = (Button) contentView.findViewById(R.id.register);

        email = (EditText) contentView.findViewById(R.id.email);
        password = (EditText) contentView.findViewById(R.id.password);

        forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new popup is shown before this one is dismissed, so the dismiss listener
                // fires during the hand-off.
                PopupForgetPassword popupForgetPassword = new PopupForgetPassword(context);
                popupForgetPassword.show(parent);
                popupWindow.dismiss();
            }
        });
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupRegister popupRegister = new PopupRegister(context);
                popupRegister.show(parent);
                popupWindow.dismiss();
            }
        });


    }


    /**
     * Displays the popup centred over the parent's window and animates it in. It must run after
     * construction and before the forget or register links are used.
     */
    public void show(View parent) {
        this.parent = parent;
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.bottom_up);
        // setFillAfter keeps the body at the final state of bottom_up once the animation ends.
        animation.setFillAfter(true);
        body.startAnimation(animation);
        body.setVisibility(View.VISIBLE);
        // The overlay starts at 0.1 alpha and fades to fully opaque over 200 ms.
        overlay.setAlpha(0.1f);
        overlay.setVisibility(View.VISIBLE);
        overlay.animate().alpha(1.0f).setDuration(200).start();

    }

}
