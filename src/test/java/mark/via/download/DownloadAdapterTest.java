/*
 * Checks DownloadAdapter with a subclass that binds only the file name. Rows keep their order and
 * ids. A new id is put at the front and a known id is replaced in place. Removing from an empty
 * list returns -1. The empty-state listener fires only when emptiness changes.
 */
package mark.via.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadAdapterTest {

    private static DownloadInfo info(long id, String path) {
        // Only the id and the path change between items; the url ends in the id.
        return new DownloadInfo(id, 2, 0, 100, path, "https://example.com/" + id);
    }

    @Test
    public void keepsRowsInOrderAndTellsEmptyState() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A stock two-line layout is enough, since bindView fills only text1 with the file name.
        DownloadAdapter adapter = new DownloadAdapter(android.R.layout.simple_list_item_2) {
            @Override
            protected void bindView(DownloadViewHolder holder, DownloadInfo current) {
                holder.setTextById(android.R.id.text1, current.getFileName());
            }
        };
        List<Boolean> emptyStates = new ArrayList<>();
        adapter.setOnEmptyStateListener(emptyStates::add);
        List<DownloadInfo> items = new ArrayList<>(List.of(
                info(3, "/sdcard/a.apk"), info(7, "/sdcard/b.zip"), info(9, "/sdcard/c.mp4")));
        adapter.setItems(items);

        FrameLayout parent = new FrameLayout(activity);
        String[] names = {"a.apk", "b.zip", "c.mp4"};
        for (int position = 0; position < adapter.getCount(); position++) {
            TextView name = adapter.getView(position, null, parent).findViewById(android.R.id.text1);
            assertEquals(names[position], name.getText().toString());
        }
        // joinIds lists ids in row order, separated by commas.
        assertEquals("3,7,9", adapter.joinIds());

        adapter.addOrUpdateItem(info(5, "/sdcard/d.txt"));
        adapter.addOrUpdateItem(info(7, "/sdcard/b2.zip"));
        // Id 5 is new and goes to the front. Id 7 is already present, so its row at position 2 is
        // updated, which gives "5,3,7,9".
        assertEquals("5,3,7,9", adapter.joinIds());
        assertEquals("b2.zip", adapter.getItemAt(2).getFileName());
        assertTrue(adapter.containsId(9));

        while (!adapter.isEmpty()) {
            adapter.removeItem(0);
        }
        // Once the list is empty, removeItem reports -1.
        assertEquals(-1, adapter.removeItem(0));
        assertFalse(adapter.containsId(9));
        // Exactly two reports arrive: not empty once the items are set, and empty once the last
        // row goes. The adds and removals in between report nothing.
        assertEquals(List.of(false, true), emptyStates);
    }
}
