package app.util;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * String helpers for Base64 decoding, HTML parsing and cutting or reversing text.
 */
public abstract class StringUtils
{

    public static String decodeBase64String(String base64)
    {
        // Base64.decode runs outside the try, so malformed input throws IllegalArgumentException
        // to the caller; only the UTF-8 conversion is guarded.
        byte[] data = Base64.decode(base64, Base64.DEFAULT);
        String text = "";
        try
        {
            text = new String(data, StandardCharsets.UTF_8);
        }
        catch (Exception e)
        {
           e.printStackTrace();
        }

        return text;
    }

    public static byte[] decodeBase64Bytes(String base64)
    {
        return Base64.decode(base64, Base64.DEFAULT);
    }

    /**
     * Reverses the characters first and then decodes, so it reads text that was Base64-encoded and
     * then reversed.
     */
    public static String decodeReversedBase64(String base64)
    {
        return decodeBase64String(reverse(base64));
    }

    public static Spanned fromHtml(String html)
        {
        Spanned result;
        // FROM_HTML_MODE_LEGACY exists only from API 24, so older devices use the one-argument
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        else
        {
            result = Html.fromHtml(html);
        }
        return result;
    }

    /**
     * Keeps at most length characters; a negative length makes substring throw.
     */
    public static String truncate(String text, int length)
        {
        return text.substring(0, Math.min(length, text.length()));
    }

    /**
     * Returns the last count characters when the text is longer; shorter or equal text comes back
     * unchanged, so "abcdef" with 2 gives "ef" and "ab" with 5 gives "ab".
     */
    public static String lastChars(String s, int count)
    {
        String result = s;
        int textLength = s.length();
        if (textLength != count)
        {
            if (textLength > count)
            {
                result = result.substring(textLength - count);
            }
        }
        return result;
    }

    public static String reverse(String s)
    {
        String result = "";
        if (!s.isEmpty())
        {
            StringBuilder sb = new StringBuilder(s);
            sb.reverse();
            result = sb.toString();
        }
        return result;
    }
}
