/*
 * Wraps a login session in a single main-looper handler: init must run once before getInstance,
 * message 0 makes the handler call session.login with itself as the callback, and either callback
 * wakes threads waiting on the instance and clears the loggingIn flag.
 */
package in.mivanix.shortvideo.network.auth;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import in.mivanix.shortvideo.logging.Logger;
import in.mivanix.shortvideo.network.login.LoginCallback;
import in.mivanix.shortvideo.network.login.LoginSession;
import io.reactivex.annotations.NonNull;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Singleton bound to the main looper. Message 0 starts a login on that thread, and either outcome
 * wakes threads waiting on the instance.
 */
public class LoginHandler extends Handler implements LoginCallback {

    private static final String TAG = "c";

    @NonNull
    public static synchronized LoginHandler getInstance() {
        // Throws until init has been called, so init must come first.
        if (instance == null) {
            throw new IllegalStateException("handle not init!");
        }

        return instance;
    }

    private Object lock = new Object();

    @NonNull
    private AtomicBoolean loggingIn = new AtomicBoolean();

    private LoginHandler(LoginSession session) {
        // handleMessage, and so session.login, runs on the main thread whatever thread sends
        // message 0.
        super(Looper.getMainLooper());
        this.session = session;
    }

    private static LoginHandler instance;

    @NonNull
    public static synchronized LoginHandler init(LoginSession session) {
        if (instance == null) {
            // Only the first call builds the handler; a session passed to any later call is
            // dropped.
            instance = new LoginHandler(session);
        }
        return instance;
    }

    private LoginSession session;

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            session.login(this);
        }
    }

    @Override
    public synchronized void onLoginSuccess() {
         try {
             Logger.info(Thread.currentThread() + "onLoginSuccess, notifyAll");
             // getInstance() is this object, and this synchronized method holds its monitor, which
             // notifyAll requires.
             getInstance().notifyAll();
             // Woken waiters can only resume after this method releases the monitor, so they
             // already see the flag cleared.
             loggingIn.set(false);
         }catch (Exception e){
             Logger.error(e.toString());
         }
    }

    @Override
    public synchronized void onLoginFail() {
        try {
            Logger.info(Thread.currentThread() + "onLoginFail, notifyAll");
            getInstance().notifyAll();
            loggingIn.set(false);
        }catch (Exception e){
            Logger.info(e.toString());
        }

    }

    public void logout() {
        // Calls the session directly on the caller's thread, without going through the handler.
        session.logout();
    }
}
