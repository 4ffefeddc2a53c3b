/*
 * Starts LoginActivity for a login type and relays its single result to the caller's listener.
 * Login stores the caller's listener in a static field, registers the one internal relay with
 * LoginActivity, and launches the activity with the type as the "type" extra. Each relay callback
 * posts to the handler, then takes the stored listener and clears it, so only the first result
 * after a Login call is delivered and any later ones are dropped.
 */
package com.pelnelix.ventures.share.login;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.util.HashMap;

public class LoginUtil {

    /**
     * Only one caller is held; a second Login before a result arrives replaces the first, which
     * then never hears back.
     */
    private static LoginListener listener;
    /**
     * Created with no Looper argument, so it binds to the looper of the thread that initialises
     * this class, and all relayed callbacks run there.
     */
    private static Handler handler = new Handler();

    public static void Login(final int type, Context context, LoginListener onLoginListener) {
        listener = onLoginListener;
        // The relay is registered before the activity starts, so a result cannot arrive before
        // LoginActivity has somewhere to send it.
        LoginActivity.setLoginListener(mLoginListener);
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }


    private static LoginListener mLoginListener = new LoginListener() {


        @Override
        public void onComplete(final int type, final HashMap<String, Object> hashMap) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        // The field is cleared before the callback runs, so a Login called from
                        // inside the callback keeps its new listener instead of having it wiped
                        // afterwards.
                        LoginListener current = listener;
                        listener = null;
                        current.onComplete(type, hashMap);
                    }
                }
            });
        }

        @Override
        public void onError(final int type, final String throwable) {

            // Same one-shot hand-off as onComplete; the error text is passed through unchanged.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        LoginListener current = listener;
                        listener = null;
                        current.onError(type, throwable);
                    }
                }
            });
        }

        @Override
        public void onCancel(final int type) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        LoginListener current = listener;
                        listener = null;
                        current.onCancel(type);
                    }
                }
            });
        }
    };


    public interface LoginListener {
        void onComplete(int type, HashMap<String, Object> hashMap);

        void onError(int type, String throwable);

        void onCancel(int type);
    }

}
