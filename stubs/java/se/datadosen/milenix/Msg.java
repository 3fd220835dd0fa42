package se.datadosen.milenix;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Stand-in for the host image program's texts: a key is looked up in the resource bundle named
 * Bundle in the package of the class.
 */
public class Msg {

    public static String get(Class<?> owner, String key) {
        return ResourceBundle.getBundle(owner.getPackageName() + ".Bundle", Locale.getDefault(), owner.getClassLoader())
                .getString(key);
    }

    public static String getString(Object owner, String key) {
        return get(owner.getClass(), key);
    }
}
