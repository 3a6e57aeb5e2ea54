/*
 * Checks several small helpers. SqlUtils escaping and statement strings are tested. ViewUtils
 * binds a top icon with click and long-click listeners and greys out views it disables. A SiteLink
 * is complete only when it has both a name and a url.
 */
package mark.via.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mark.via.bookmark.SiteLink;
import mark.via.mi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void sqlUtilsEscapesAndBuildsStatements() {
        // A single quote is doubled, as SQL string literals need.
        assertEquals("it''s", SqlUtils.escapeSql("it's"));
        // An empty string gives null rather than an empty literal.
        assertNull(SqlUtils.escapeSql(""));
        assertEquals("INSERT INTO t (a) VALUES (1);", SqlUtils.insertSql("t", "(a) VALUES (1)"));
        assertEquals("DELETE FROM t WHERE a=1;", SqlUtils.deleteSql("t", "a=1"));
        // A null condition leaves out the WHERE clause and deletes every row.
        assertEquals("DELETE FROM t;", SqlUtils.deleteSql("t", null));
    }

    @Test
    public void viewUtilsBindsIconItemsAndGreysViews() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        TextView item = new TextView(activity);
        item.setId(View.generateViewId());
        item.setText("old");
        container.addView(item);
        List<String> events = new ArrayList<>();

        ViewUtils.bindIconTextItemWithLongClick(container, item.getId(), R.drawable.ar,
                android.R.color.black, null, v -> events.add("click"), v -> events.add("long"));
        Drawable top = item.getCompoundDrawables()[1];
        assertEquals(R.drawable.ar, shadowOf(top).getCreatedFromResId());
        // The top icon is given bounds 20 dp wide, which is converted with the same dp2px.
        assertEquals(DensityUtils.dp2px(activity, 20), top.getBounds().width());
        assertEquals("old", item.getText().toString());
        item.performClick();
        item.performLongClick();
        assertEquals(List.of("click", "long"), events);

        // Disabling the view with this id also sets its alpha to 0.5.
        ViewUtils.setViewsEnabled(container, false, item.getId());
        assertFalse(item.isEnabled());
        assertEquals(0.5f, item.getAlpha(), 0f);
    }

    @Test
    public void siteLinkNeedsNameAndUrl() {
        SiteLink link = new SiteLink();
        link.setName("Example");
        // A name alone is not enough; the url is also needed.
        assertFalse(link.isComplete());
        link.setUrl("https://example.com/");
        assertTrue(link.isComplete());
    }
}
