/*
 * Tests the static Database helpers against the app's already-open database, and checks that
 * backupDatabase puts a named database file in place of the app's own. Rows are written with
 * insert, which builds SQL text through joinEscaped, so quote escaping is exercised on the way in
 * and read back through every query helper.
 */
package app.util;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.config.Config;
import app.data.DbRow;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    static void insert(String id, String title, long start) {
        Database.execute("INSERT INTO timers (id_timer, title, time_start) VALUES (" + Database.joinEscaped(id, title, start) + ")");
    }

    @Test
    public void theAppsDatabaseIsOpenAndItsHelpersReadAndWriteIt() {
        assertTrue(Database.databaseExists());
        assertTrue(Database.opened);
        assertTrue(Database.tableExists("widget"));
        assertFalse(Database.tableExists("nothing"));

        insert("a", "it's", 5);
        insert("b", "B", 7);
        assertEquals("'it''s','x'", Database.joinEscaped("it's", "x"));
        // Both inserted rows are returned, the one with a quote in its title included.
        assertEquals(2, Database.queryRows("select * from timers order by id_timer").size());
        DbRow row = Database.queryRow("select * from timers where id_timer='a'");
        assertEquals("it's", row.getString("title"));
        assertEquals(5, row.getLong("time_start"));
        // A query with no match gives an empty row, not null.
        assertTrue(Database.queryRow("select * from timers where id_timer='c'").isEmpty());
        assertEquals(7L, (long) Database.queryLong("select time_start from timers where id_timer='b'", "time_start"));
        assertEquals("B", Database.queryString("timers", "title", "id_timer", "b"));
        // queryString, unlike queryRow, gives null when no row matches.
        assertNull(Database.queryString("timers", "title", "id_timer", "c"));
        assertTrue(Database.hasRows("select * from timers where title='B'"));
        assertFalse(Database.hasRows("select * from timers where title='C'"));
    }

    @Test
    public void backupDatabasePutsTheNamedDatabaseInPlaceOfTheAppsOne() {
        // The app database is closed first. other.db is then created, filled and closed, so
        // backupDatabase runs with no database open. openDatabase then reopens the app's file, so
        // the copied row can be read through it.
        Database.closeDatabase();
        Database.openDatabaseNamed("other.db");
        Database.execute("CREATE TABLE timers (id_timer TEXT, title TEXT, time_start INTEGER)");
        insert("o", "From other", 1);
        Database.closeDatabase();

        Database.backupDatabase("other.db");
        Database.openDatabase();
        assertEquals("From other", Database.queryString("timers", "title", "id_timer", "o"));
        // The copy sits at the path of the configured database name.
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath(Config.DbConfig.databaseName).exists());
    }
}
