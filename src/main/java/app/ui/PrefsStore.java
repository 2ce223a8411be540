package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Objects are kept as Base64 text of Java serialization, in the preferences file named after the
 * package, mode 0 (private to the app).
 */
public abstract class PrefsStore {
    public static Object getObject(Context context, String key, Object defaultValue) {
        // A missing key reads as the empty string, so absent and empty values both return the
        // default value.
        String string = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString(key, "");
        if (TextUtils.isEmpty(string)) {
            return defaultValue;
        }
        Object deserialize = PrefsStore.deserialize(string);
        // A null from deserialize, from a failed read or a stored null, also falls back to defaultValue.
        return deserialize == null ? defaultValue : deserialize;
    }
    
    private static String serialize(Object obj) {
        final byte[] byteArray;
        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            final ObjectOutputStream objectOutputStream = new ObjectOutputStream(os);
            objectOutputStream.writeObject(obj);
            byteArray = os.toByteArray();
            // Base64.DEFAULT may insert line breaks; decoding with DEFAULT accepts them.
            final String s = new String(Base64.encode(byteArray, Base64.DEFAULT));
            objectOutputStream.close();
            return s;
        }
        catch (final IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }
    
    public static void remove(final Context context, final String key) {
        final SharedPreferences.Editor edit = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
        edit.remove(key);
        edit.apply();
    }
    
    public static void putObject(final Context context, final String key, final Object object) {
        final String value = serialize(object);
        // A value that cannot be serialized leaves the stored one as it was.
        if (value == null) {
            return;
        }
        final SharedPreferences.Editor edit = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
        edit.putString(key, value);
        // apply() writes to disk asynchronously, but a getObject right after already sees the new
        // value.
        edit.apply();
    }

    // Fonction pour reconstituer un objet à partir d'une chaîne Base64
    private static Object deserialize(String base64) {
        byte[] data = Base64.decode(base64.getBytes(), Base64.DEFAULT);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
        try {
            ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
            Object obj = objectInputStream.readObject();
            objectInputStream.close();
            return obj;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
