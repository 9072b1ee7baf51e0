/*
 * Handles an instance-ID token refresh by reading the new token, logging the event, and asking
 * PushMessageManager to schedule both its token update and its device-token update.
 */
package in.mivanix.fcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import in.mivanix.shortvideo.logging.Logger;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Logger.INSTANCE.log("Refreshed token");
        sendTokenToServer(refreshedToken);
    }

    private void sendTokenToServer(String token) {
        // Both updates are only scheduled here; the refreshed token itself is not passed on.
        PushMessageManager.INSTANCE.scheduleTokenUpdate();
        PushMessageManager.INSTANCE.scheduleDeviceTokenUpdate();
    }
}
