package app.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.SpannableString;

import app.config.Config;

/**
 * Puts text on the system clipboard and reads it back, using the application context held in
 * Config.
 */
public abstract class ClipboardUtils {


    public static void copyToClipboard(String content)
    {
        ClipboardManager clipboard = (ClipboardManager)Config.appContext
                .getSystemService(Context.CLIPBOARD_SERVICE);

        // The clip is saved as plain text with the label "text", replacing whatever was on the
        // clipboard.
        ClipData clip = ClipData.newPlainText("text", content);

        clipboard.setPrimaryClip(clip);

    }

    /**
     * Only the first item of the clip is read, converted to text; a result that is neither a
     * SpannableString nor a String, or an empty clipboard, yields an empty string.
     */
    public static String getClipboardText()
    {
        ClipboardManager clipboard = (ClipboardManager)Config.appContext
                .getSystemService(Context.CLIPBOARD_SERVICE);
        String result = "";
        boolean hasClip = clipboard.hasPrimaryClip();
        if (hasClip && clipboard.getPrimaryClip().getItemCount() > 0)
        {
            ClipData.Item pasteItem = clipboard.getPrimaryClip().getItemAt(0);
            CharSequence content = pasteItem.coerceToText(Config.appContext);

            if (content instanceof SpannableString)
            {
                result = content.toString();

            }
            else if (content instanceof String)
            {
                result =  content.toString();
            }
        }
        return result;
    }
}
