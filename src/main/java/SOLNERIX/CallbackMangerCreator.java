/*
 * Creates one Facebook CallbackManager when first asked and returns that same instance on every
 * later call.
 */
package SOLNERIX;

import com.facebook.CallbackManager;

public class CallbackMangerCreator {
    static CallbackManager callbackManager;

    static public CallbackManager getInstance() {
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        return callbackManager;
    }
}
