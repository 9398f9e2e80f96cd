/*
 * Tests the small utility classes in app.util: file encryption, storage paths and assets, the
 * clipboard, dates, strings, colours, list and array helpers, parsed prefs, view sizing and double
 * clicks, and display, network and resource lookups. Each test works on its own files, keys or
 * values, except for the clipboard and the default time zone, which the date test restores.
 */
package app.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aFileEncryptedToAUriDecryptsBackAndBadTextDecryptsToNothing() throws Exception {
        File plain = new File(context.getCacheDir(), "plain");
        File secret = new File(context.getCacheDir(), "secret");
        File back = new File(context.getCacheDir(), "back");
        byte[] bytes = "timers, timers and more timers".getBytes();
        Files.write(plain.toPath(), bytes);
        // Encrypting with a cipher name and key writes ciphertext to the Uri. The plaintext word
        // must not appear in it, and decrypting with the same name and key must restore the exact
        // bytes.
        assertTrue(FileCrypto.encryptFileToUri("DES", "a key of eight", plain.getPath(), Uri.fromFile(secret)));
        assertFalse(new String(Files.readAllBytes(secret.toPath())).contains("timers"));
        assertTrue(FileCrypto.decryptUriToFile("DES", "a key of eight", Uri.fromFile(secret), back.getPath()));
        assertArrayEquals(bytes, Files.readAllBytes(back.toPath()));
        // Text that is not ciphertext decrypts to an empty string.
        assertEquals("", FileCrypto.decryptString("no such text", "0123456789abcdef", ""));
    }

    @Test
    public void filesAndAssetsAreFoundWhereTheirPlaceSays() {
        File cached = StorageUtils.resolveFile("app_cache:", "themes", "file_1.txt");
        assertEquals(new File(context.getCacheDir(), "themes/file_1.txt"), cached);
        // The "app_cache:" and "app_files:" prefixes map to the cache and files directories; any
        // other prefix gives null.
        assertEquals(new File(context.getFilesDir(), "a/b.txt"), StorageUtils.resolveFile("app_files:", "a", "b.txt"));
        assertNull(StorageUtils.resolveFile("elsewhere:", "a", "b.txt"));
        assertTrue(StorageUtils.writeTextFile(cached, "x|Int|1\n"));
        // "x|Int|1\n" is 8 characters, so the file holds the text and nothing more.
        assertEquals(8, cached.length());

        assertTrue(AssetUtils.assetExists("app_empty.db"));
        assertFalse(AssetUtils.assetExists("none.txt"));
        // A missing asset reads as an empty string; readAssetOrFallback then reads the fallback
        // asset instead.
        assertEquals("", AssetUtils.readAsset("none.txt"));
        assertTrue(AssetUtils.readAssetOrFallback("none.txt", "themes/file_1.txt").startsWith("dark_is|Boolean|false"));
    }

    @Test
    public void theClipboardGivesBackWhatWasCopied() {
        // An empty clipboard reads as an empty string.
        assertEquals("", ClipboardUtils.getClipboardText());
        ClipboardUtils.copyToClipboard("copied");
        assertEquals("copied", ClipboardUtils.getClipboardText());
    }

    @Test
    public void datesAreWrittenAndCountedByTheirRules() {
        Calendar day = Calendar.getInstance();
        day.set(2026, Calendar.DECEMBER, 16, 9, 5, 0);
        // The hour is not padded and the minutes are two digits: 9:05, followed by the weekday
        // name.
        assertEquals("16/12/2026 9:05 Wednesday", DateUtils.formatDateTime(day.getTimeInMillis(), " "));
        // The month is 1-based here, unlike Calendar. 19 Dec 2026 is a Saturday, three days after
        // the asserted Wednesday.
        assertEquals("Weekend", DateUtils.weekdayFor(2026, 12, 19));
        long morning = day.getTimeInMillis();
        day.set(2026, Calendar.DECEMBER, 18, 23, 0, 0);
        // 16 Dec 9:05 to 18 Dec 23:00 is 61 h 55 m but counts as 2 days. In reverse order the
        // result is -2.
        assertEquals(2, DateUtils.daysBetween(morning, day.getTimeInMillis()));
        assertEquals(-2, DateUtils.daysBetween(day.getTimeInMillis(), morning));
        assertArrayEquals(new int[]{2026, 12, 16, 9, 5, 0}, DateUtils.parseDateParts("2026,12,16,9,5,0"));
        assertEquals(6, DateUtils.currentDateTimeString().split(",").length);

        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // The default zone is changed for the check and restored in finally, so later tests see
        // the original zone.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Europe/Rome"));
        try {
            day.set(2026, Calendar.MARCH, 28, 12, 0, 0);
            Calendar afterTheClocksGoForward = Calendar.getInstance();
            afterTheClocksGoForward.set(2026, Calendar.MARCH, 30, 12, 0, 0);
            // The span crosses the last Sunday of March, when Rome's clocks go forward, and still
            // counts as 2 days.
            assertEquals(2, DateUtils.daysBetween(day.getTimeInMillis(), afterTheClocksGoForward.getTimeInMillis()));
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }

    @Test
    public void stringsAreCutReversedAndReadAsHtml() {
        // lastChars and truncate return the whole string when it is shorter than the limit.
        assertEquals("cdef", StringUtils.lastChars("abcdef", 4));
        assertEquals("ab", StringUtils.lastChars("ab", 4));
        assertEquals("abc", StringUtils.truncate("abcdef", 3));
        assertEquals("ab", StringUtils.truncate("ab", 3));
        assertEquals("cba", StringUtils.reverse("abc"));
        assertEquals("12:30", StringUtils.fromHtml("<font color=\"#000000\">12</font>:30").toString());
    }

    @Test
    public void coloursGetAReadableTextAndStayInRange() {
        assertEquals(Color.BLACK, ColorUtils.contrastTextColor(Color.WHITE));
        assertEquals(Color.WHITE, ColorUtils.contrastTextColor(0xFF1565C0));
        // brighten adds the amount to each colour channel, clamps it to 0–255 and keeps alpha:
        // 0xF0 + 50 clamps to 0xFF, and 0x00 + 50 gives 0x32.
        assertEquals(0x80FFFF32, ColorUtils.brighten(0x80F0F000, 50));
        // Taking 50 from 0x10 clamps each channel to 0.
        assertEquals(0xFF000000, ColorUtils.brighten(0xFF101010, -50));
        assertEquals(Color.GREEN, ColorUtils.shiftHue(Color.RED, 120));
        assertEquals(0xFF008000, ColorUtils.adjustSaturation(0xFF208020, false));
    }

    @Test
    public void listsAndArraysAreSortedFoundAndCopied() {
        ArrayList<Map<String, String>> rows = new ArrayList<>();
        for (String title : new String[]{"b", null, "C", "a"}) {
            Map<String, String> row = new HashMap<>();
            if (title != null) row.put("title", title);
            rows.add(row);
        }
        // The row with no title sorts first; the rest follow case-insensitively: a, b, C.
        ListUtils.sortByKey(rows, "title", false);
        assertNull(rows.get(0).get("title"));
        assertEquals("a", rows.get(1).get("title"));
        assertEquals("C", rows.get(3).get("title"));
        // b ends up at index 2 after the sort; a value not found gives -1.
        assertEquals(2, ListUtils.indexOfValue(rows, "title", "b"));
        assertEquals(-1, ListUtils.indexOfValue(rows, "title", "z"));

        // The segments are sorted, and each is followed by the separator, the last one included.
        assertEquals("a\nb\n", ArrayUtils.sortSegments("b\na", "\n"));
        assertArrayEquals(new int[]{3, 4}, ArrayUtils.toIntArray(List.of(3, 4)));
        int[] source = {1, 2};
        int[] copy = ArrayUtils.copyArray(source);
        source[0] = 9;
        // Changing the source afterwards leaves the copy untouched, so copyArray does not share
        // the array.
        assertArrayEquals(new int[]{1, 2}, copy);
    }

    @Test
    public void prefsReadNumbersStoredAsText() {
        // The values are stored as strings and committed before they are read back.
        PrefsUtil.putString("n", "42");
        PrefsUtil.putString("bad", "x");
        PrefsUtil.commitChanges();
        // Text that parses gives its number; text that does not, or a missing key, gives the
        // default.
        assertEquals(42, PrefsUtil.getParsedInt("n", 0));
        assertEquals(7, PrefsUtil.getParsedInt("bad", 7));
        assertEquals(7, PrefsUtil.getParsedInt("missing", 7));
    }

    @Test
    public void viewsAreSizedInDpAndQuickSecondClicksAreDoubleClicks() {
        View view = new View(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        ViewUtils.setSizeDp(view, 10, -1);
        // The dp value is converted with +0.5 rounding; -1 is kept as it is.
        assertEquals((int) (10 * ViewUtils.density + 0.5f), view.getLayoutParams().width);
        assertEquals(-1, view.getLayoutParams().height);
        view.setBackground(new ColorDrawable(Color.TRANSPARENT));
        assertTrue(ViewUtils.isTransparent(view));

        com.jaldalia.cronome.Screens.wait(1);
        // The first click after Screens.wait(1) is not a double click, an immediate second one is,
        // and after another wait the next click is not.
        assertFalse(ViewUtils.isDoubleClick());
        assertTrue(ViewUtils.isDoubleClick());
        com.jaldalia.cronome.Screens.wait(1);
        assertFalse(ViewUtils.isDoubleClick());
    }

    @Test
    public void theDeviceTellsItsDisplayNetworkAndResources() {
        assertTrue(DisplayUtil.hasActiveDisplay());
        shadowOf(ShadowDisplay.getDefaultDisplay()).setState(Display.STATE_OFF);
        // Turning the default display off makes hasActiveDisplay false.
        assertFalse(DisplayUtil.hasActiveDisplay());

        assertTrue(NetworkUtil.isNetworkAvailable());
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // With no active network info, isNetworkAvailable is false.
        assertFalse(NetworkUtil.isNetworkAvailable());

        assertEquals(com.jaldalia.cronome.R.mipmap.categ_clock, DrawableUtil.getMipmapId("categ_clock"));
        assertEquals(com.jaldalia.cronome.R.drawable.tile_dots, DrawableUtil.getDrawableId("tile_dots"));
        // getDrawable(0) gives a black ColorDrawable.
        assertEquals(Color.BLACK, ((ColorDrawable) DrawableUtil.getDrawable(0)).getColor());
        assertEquals("days", DrawableUtil.getResString(com.jaldalia.cronome.R.string.days));
    }
}
