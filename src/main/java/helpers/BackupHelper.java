package helpers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.config.Config;
import app.util.Database;
import app.util.FileCrypto;

/** Backup of the timers database to a file the user picks, and its restore. */
public abstract class BackupHelper {

    private static final String cipher = "DES";

    public static void pickSaveFile(Activity activity, String name, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE)
                .setType("application/octet-stream").putExtra(Intent.EXTRA_TITLE, name);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void pickLoadFile(Activity activity, String name, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE)
                .setType("*/*").putExtra(Intent.EXTRA_TITLE, name);
        activity.startActivityForResult(intent, requestCode);
    }

    /** Writes the timers database, closed so that all of it is in its file, to the picked file. */
    public static void saveToUri(Activity activity, Uri uri) {
        Database.closeDatabase();
        FileCrypto.encryptFileToUri(cipher, key(activity), databaseFile(activity), uri);
        Database.openDatabase();
    }

    /** Puts the picked backup in place of the timers database. */
    public static void loadFromUri(Activity activity, Uri uri) {
        Database.closeDatabase();
        FileCrypto.decryptUriToFile(cipher, key(activity), uri, databaseFile(activity));
        Database.openDatabase();
    }

    private static String key(Activity activity) {
        return activity.getPackageName();
    }

    private static String databaseFile(Activity activity) {
        return activity.getDatabasePath(Config.DbConfig.databaseName).getPath();
    }
}
