/*
 * Checks the adapter's filtering against the shared database. Matching visits come newest first
 * with one icon, then bookmarks with another, ten rows at most. Filtering again replaces the rows.
 * filter blocks until the filter's completion listener has fired.
 */
package mark.via.bookmark;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicBoolean;

import mark.via.TestServer;
import mark.via.database.BookmarkDatabase;
import mark.via.mi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookmarkAdapterTest {

    private static void filter(BookmarkAdapter adapter, String text) throws InterruptedException {
        AtomicBoolean done = new AtomicBoolean();
        // The listener runs on the main looper after filtering finishes on another thread, so
        // waitFor must idle that looper.
        adapter.getFilter().filter(text, count -> done.set(true));
        TestServer.waitFor(done::get);
    }

    private static void assertRow(BookmarkAdapter adapter, FrameLayout parent, int position,
                                  String title, String url, int icon) {
        View row = adapter.getView(position, null, parent);
        assertEquals(title, ((TextView) row.findViewById(R.id.f9)).getText().toString());
        assertEquals(url, ((TextView) row.findViewById(R.id.f_)).getText().toString());
        // The icon is identified by the drawable resource it was created from, which tells visit
        // rows from bookmark rows.
        assertEquals(icon, shadowOf(((ImageView) row.findViewById(R.id.bh)).getDrawable())
                .getCreatedFromResId());
    }

    @Test
    public void suggestsVisitsNewestFirstThenBookmarksTenAtMost() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SQLiteDatabase db = BookmarkDatabase.getInstance(activity).getWritableDatabase();
        // Times 1 and 2 are given so that the ordering by time can be seen.
        db.execSQL("INSERT INTO history (title, url, time) VALUES ('Example mail', 'https://mail.example.com/', 1)");
        db.execSQL("INSERT INTO history (title, url, time) VALUES ('Example news', 'https://news.example.com/', 2)");
        db.execSQL("INSERT INTO bookmarks (title, url) VALUES ('Example docs', 'https://docs.example.com/')");
        BookmarkAdapter adapter = new BookmarkAdapter(activity);
        FrameLayout parent = new FrameLayout(activity);

        filter(adapter, "example");
        assertEquals(3, adapter.getCount());
        assertRow(adapter, parent, 0, "Example news", "https://news.example.com/", R.drawable.y);
        assertRow(adapter, parent, 1, "Example mail", "https://mail.example.com/", R.drawable.y);
        assertRow(adapter, parent, 2, "Example docs", "https://docs.example.com/", R.drawable.a9);

        // "zzz" matches nothing, which empties a list that held three rows.
        filter(adapter, "zzz");
        assertEquals(0, adapter.getCount());

        // Ten more matching visits and seven more bookmarks bring the matches to 12 visits and 8
        // bookmarks.
        for (int i = 0; i < 10; i++) {
            db.execSQL("INSERT INTO history (title, url, time) VALUES ('Visit', 'https://example.org/', 3)");
        }
        for (int i = 0; i < 7; i++) {
            db.execSQL("INSERT INTO bookmarks (title, url) VALUES ('Mark', 'https://example.org/')");
        }
        filter(adapter, "example");
        // Of 20 matches only 10 are kept.
        assertEquals(10, adapter.getCount());
        // Rows 0 to 4 carry the visit icon and row 5 the bookmark icon, so bookmarks still get
        // rows when visits could fill all ten. getOrder returns the icon id here.
        assertEquals(R.drawable.y, ((Bookmark) adapter.getItem(4)).getOrder());
        assertEquals(R.drawable.a9, ((Bookmark) adapter.getItem(5)).getOrder());
    }
}
