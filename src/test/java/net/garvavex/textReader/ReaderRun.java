/*
 * Starts the reader under Robolectric, the host here: it opens the book named by -Dbook with the
 * VIEW intent, clicks the views named by -Dpress (menu rows such as next, prev, goto, start,
 * chapter_next, chapter_prev, or button ids such as navigator_up, backFlowButton, backButton; a
 * "long_" prefix long-clicks), prints what the screen shows after each step and saves the screen
 * as target/screen.png. Its name does not end in Test, so the test command leaves it out.
 */
package net.garvavex.textReader;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import net.garvavex.common.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w600dp-h800dp-mdpi")
public class ReaderRun {
    @Test
    public void run() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String book = System.getProperty("book", "");
        if (!book.isEmpty()) {
            intent.setData(Uri.fromFile(new File(book).getAbsoluteFile()));
        }
        ReaderActivity activity = Robolectric.buildActivity(ReaderActivity.class, intent).setup().get();
        show(activity, "start");
        for (String press : System.getProperty("press", "").split(",")) {
            if (press.isEmpty()) {
                continue;
            }
            boolean isLong = press.startsWith("long_");
            String name = isLong ? press.substring(5) : press;
            int id = activity.getResources().getIdentifier("menu_" + name, "id", activity.getPackageName());
            if (id == 0) {
                id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
            }
            View view = id == 0 ? null : activity.findViewById(id);
            if (view == null || !view.isShown()) {
                System.out.println("== " + press + ": no such view on the screen");
                continue;
            }
            if (isLong) {
                view.performLongClick();
            } else {
                view.performClick();
            }
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            show(activity, press);
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved as target/screen.png");
    }

    private static void show(final ReaderActivity activity, final String step) {
        System.out.println("== " + step + (activity.isFinishing() ? " (reader closed)" : ""));
        System.out.println("Title: " + activity.getTitle());
        System.out.println("Page:\n" + ((TextView) activity.findViewById(R.id.page)).getText());
        StringBuilder rows = new StringBuilder();
        listRows(activity.findViewById(R.id.container), rows);
        System.out.println("Menu:" + rows);
    }

    /**
     * Дописать видимые строки меню с их значениями
     */
    private static void listRows(final View view, final StringBuilder rows) {
        if (view.getTag() instanceof MenuItem && view.isShown()) {
            String value = ((TextView) view.findViewById(R.id.item_value)).getText().toString();
            rows.append(" [").append(((MenuItem) view.getTag()).getTitle()).append(value.isEmpty() ? "" : " " + value).append(']');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                listRows(((ViewGroup) view).getChildAt(i), rows);
            }
        }
    }
}
