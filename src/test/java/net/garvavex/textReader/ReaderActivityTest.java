/*
 * ReaderActivity started on the test book, turning pages and jumping to the next chapter through
 * its menu rows, and started on a missing file.
 */
package net.garvavex.textReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReaderActivityTest {
    static ReaderActivity start(final String path) {
        // The reader is launched with a VIEW intent carrying a file URI. setup runs the activity
        // through resume before the asserts.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(path)));
        return Robolectric.buildActivity(ReaderActivity.class, intent).setup().get();
    }

    private static String page(final ReaderActivity activity) {
        return ((TextView) activity.findViewById(R.id.page)).getText().toString();
    }

    /**
     * Reads the value text of the menu row with the given id.
     */
    private static String value(final ReaderActivity activity, final int id) {
        return ((TextView) activity.findViewById(id).findViewById(R.id.item_value)).getText().toString();
    }

    @Test
    public void pagesTurnAndChapterJumps() {
        ReaderActivity activity = start(FB2BookTest.s_bookPath);
        String first = page(activity);
        // The first page opens with the book title, a blank line, the first heading, then the
        // first paragraph joined from its pieces.
        assertTrue(first, first.startsWith("Книга & тест\n\nГлава первая\nПервый абзац с курсивом и сноской."));
        // The Go to row shows progress as a percent. The % sign is stripped so the number can be
        // compared after the page turns.
        int percent = Integer.parseInt(value(activity, R.id.menu_goto).replace("%", ""));

        activity.findViewById(R.id.menu_next).performClick();
        String second = page(activity);
        // The next page holds later text and no heading, and the percent grows.
        assertTrue(second, second.contains("another") && !second.contains("Глава"));
        assertTrue(Integer.parseInt(value(activity, R.id.menu_goto).replace("%", "")) > percent);

        // Going back returns to the page with the first heading.
        activity.findViewById(R.id.menu_prev).performClick();
        assertTrue(page(activity), page(activity).contains("Глава первая"));

        activity.findViewById(R.id.menu_chapter_next).performClick();
        // Jumping to the next chapter shows its heading followed by its first paragraph.
        assertTrue(page(activity).contains("Chapter two\nSecond chapter text."));
    }

    @Test
    public void missingFileIsReported() {
        ReaderActivity activity = start("/no/such/book.fb2");
        // For a missing file, the page reports the path instead of showing text.
        assertEquals("Cannot read the book /no/such/book.fb2", page(activity));
    }
}
