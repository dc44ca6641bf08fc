/*
 * FB2Book over the windows-1251 test book, plain and zipped: title, chapters and their positions,
 * and a missing file.
 */
package net.garvavex.textReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.garvavex.bookParser.BaseBookReader;
import net.garvavex.common.Pair;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FB2BookTest {
    /**
     * Package-level so that ReaderActivityTest opens the same book.
     */
    static final String s_bookPath = new File("src/test/resources/book.fb2").getAbsolutePath();

    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    @Test
    public void plainAndZippedBooksGiveTitleAndChapters() throws Exception {
        File zip = m_folder.newFile("book.zip");
        // try-with-resources closes the stream, finishing the archive before FB2Book reads it. The
        // archive holds one entry with the book's exact bytes.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("book.fb2"));
            out.write(Files.readAllBytes(new File(s_bookPath).toPath()));
        }
        // The plain file and the zip must give the same title, chapters and texts.
        for (String path : new String[] { s_bookPath, zip.getPath() }) {
            FB2Book book = new FB2Book(path);
            book.init();
            assertEquals("Книга & тест", book.getTitle());
            List<Pair<Long, String>> chapters = book.getChapters();
            assertEquals(3, chapters.size());
            String[] names = { "Глава первая", "Chapter two", "Chapter 2" };
            // For the third chapter the name differs from its first text, so names and reader text
            // are checked separately.
            String[] firstTexts = { "Глава первая", "Chapter two", "Untitled section text." };
            BaseBookReader reader = book.getReader();
            for (int i = 0; i < 3; i++) {
                assertEquals(names[i], chapters.get(i).getSecond());
                // Each chapter's position, passed to reset and followed by one advance, yields
                // that chapter's first piece.
                reader.reset(chapters.get(i).getFirst());
                reader.advance();
                assertEquals(firstTexts[i], reader.getText().toString());
            }
        }
    }

    @Test
    public void missingFileKeepsFileNameAndNoReader() {
        FB2Book book = new FB2Book("/no/such/book.fb2");
        book.init();
        // When the file can't be read, the title falls back to the path given and there is no
        // reader.
        assertEquals("/no/such/book.fb2", book.getTitle());
        assertNull(book.getReader());
    }
}
