/*
 * Keeps visit history and bookmarks in one SQLite file and answers "contains this text" searches
 * over the title and url of either table. getInstance hands out a single shared helper. The two
 * public searches each pass their own query and icon to search. search wraps the text in %
 * wildcards, binds it to both placeholders and turns every row into a Bookmark that carries that
 * icon. onCreate builds both tables only when the file has no schema yet.
 */
package mark.via.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import mark.via.bookmark.Bookmark;
import mark.via.mi.R;

/**
 * 应用数据库：访问记录 history(title, url, time) 与书签 bookmarks(title, url)
 */
public class BookmarkDatabase extends SQLiteOpenHelper {

    /**
     * The one shared helper; getInstance is synchronized so two threads cannot both create it.
     */
    private static BookmarkDatabase instance;

    private BookmarkDatabase(Context context) {
        super(context, "bookmarks.db", null, 1);
    }

    public static synchronized BookmarkDatabase getInstance(Context context) {
        if (instance == null) {
            // The application context is kept instead of the caller's, so the helper does not hold
            // on to an activity.
            instance = new BookmarkDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE history (title TEXT, url TEXT, time INTEGER)");
        db.execSQL("CREATE TABLE bookmarks (title TEXT, url TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 标题或网址包含 text 的访问记录，最近访问的在前
     */
    public List<Bookmark> searchRecentBookmarks(String text) {
        // Rows come newest first: a visit with time 2 is listed before one with time 1.
        return search("SELECT title, url FROM history WHERE title LIKE ? OR url LIKE ?"
                + " ORDER BY time DESC", text, R.drawable.y);
    }

    /**
     * 标题或网址包含 text 的书签
     */
    public List<Bookmark> searchBookmarks(String text) {
        return search("SELECT title, url FROM bookmarks WHERE title LIKE ? OR url LIKE ?",
                text, R.drawable.a9);
    }

    private List<Bookmark> search(String sql, String text, int icon) {
        List<Bookmark> bookmarks = new ArrayList<>();
        // For example, "example" becomes "%example%". Any % or _ inside the text keeps its LIKE
        // meaning.
        String pattern = "%" + text + "%";
        Cursor cursor = getReadableDatabase().rawQuery(sql, new String[]{pattern, pattern});
        try {
            while (cursor.moveToNext()) {
                // Column 0 is the title and column 1 the url, so the constructor receives the url
                // first and the title second.
                bookmarks.add(new Bookmark(cursor.getString(1), cursor.getString(0), icon));
            }
        } finally {
            // Closing in finally releases the cursor even when reading a row throws.
            cursor.close();
        }
        return bookmarks;
    }
}
