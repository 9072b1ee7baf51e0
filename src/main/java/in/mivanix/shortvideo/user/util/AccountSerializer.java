/*
 * Converts objects to and from Base64 strings with Java object serialization, so they can be kept
 * as preference strings. serialize never throws and returns "" when it fails. deserialize returns
 * null for null or empty input and otherwise passes decoding, stream and class errors to its
 * caller.
 */
package in.mivanix.shortvideo.user.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import in.mivanix.shortvideo.logging.Logger;

public class AccountSerializer {

    public static Object deserialize(String value) throws Exception {
        if (value == null) {
            return null;
        }
        // DEFAULT accepts the line-wrapped Base64 that serialize produces with the same flag.
        byte[] asBytes = Base64.decode(value, Base64.DEFAULT);
        // Example: "" decodes to zero bytes and yields null, which is how AccountPrefs turns a
        // missing entry into no account.
        if (asBytes != null && asBytes.length != 0) {
            ByteArrayInputStream byteStream = null;
            ObjectInputStream objectInputStream = null;
            try {
                byteStream = new ByteArrayInputStream(asBytes);
                objectInputStream = new ObjectInputStream(byteStream);
                return objectInputStream.readObject();
            } finally {
                if (objectInputStream != null) {
                    objectInputStream.close();
                }
                if (byteStream != null) {
                    byteStream.close();
                }
            }
        } else {
            return null;
        }
    }

    public static String serialize(Object value) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        String ret = null;
        try {
            oos = new ObjectOutputStream(baos);
            // An object that is not serializable makes writeObject throw an IOException, which the
            // catch below logs, leaving ret null.
            oos.writeObject(value);
            byte[] asBytes = baos.toByteArray();
            ret = Base64.encodeToString(asBytes, Base64.DEFAULT);
        } catch (IOException e) {
            Logger.INSTANCE.logErrorTagged("Dana", e.toString());
        } catch (OutOfMemoryError e) {
            Logger.INSTANCE.logErrorTagged("Dana", e.toString());
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    Logger.INSTANCE.logErrorTagged("Dana", e.toString());
                }
            }
        }

        // Every failure path ends here, so callers get "" and never null.
        if (ret == null) {
            ret = "";
        }
        return ret;
    }
}
