/*
 * The book readers: FB2 pieces with their flags and links, reset, percent and seekBackwards, the
 * XHTML reader from a stream, and the complex reader chaining two XHTML readers.
 */
package net.garvavex.bookParser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.garvavex.common.XmlReader;
import net.garvavex.textReader.FB2Book;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookReaderTest {
    /**
     * Builds the reader over the FB2 test resource. init runs before getReader because, as
     * FB2BookTest shows, a book whose file can't be read returns a null reader, so every test here
     * relies on the resource being present.
     */
    private static BaseBookReader openTestBook() {
        FB2Book book = new FB2Book(new java.io.File("src/test/resources/book.fb2").getAbsolutePath());
        book.init();
        return book.getReader();
    }

    /**
     * Wraps the given markup in html and BODY tags. The length passed is the UTF-8 byte count, not
     * the character count, so multibyte text is counted correctly.
     */
    private static XHtmlBookReader xhtml(final String body) {
        byte[] data = ("<html><BODY>" + body + "</BODY></html>").getBytes(StandardCharsets.UTF_8);
        return new XHtmlBookReader(new ByteArrayInputStream(data), data.length);
    }

    /**
     * @return Тексты всех оставшихся фрагментов
     */
    private static List<String> readAll(final BaseBookReader reader) {
        // Collects text from the current position to the end. The loop advances before the first
        // check, so a reader that was just reset or seeked yields its next piece first. Pieces
        // with null text, such as an image piece, are skipped rather than added as empty strings.
        List<String> texts = new ArrayList<String>();
        for (reader.advance(); !reader.isFinished(); reader.advance()) {
            if (reader.getText() != null) {
                texts.add(reader.getText().toString());
            }
        }
        return texts;
    }

    @Test
    public void fb2PiecesCarryFlagsAndLinks() {
        BaseBookReader reader = openTestBook();
        reader.advance();
        assertEquals("Глава первая", reader.getText().toString());
        // The expected flags are built by OR-ing the same constants the later asserts combine, so
        // each piece's value can be compared term by term.
        assertEquals(128 | 130 | 8320, reader.getFlags());
        reader.advance();
        assertEquals("Первый абзац с ", reader.getText().toString());
        assertEquals(128 | 8320, reader.getFlags());
        // The position is taken while the first paragraph piece is current. After reset(saved),
        // one advance yields that same piece again, so a saved position lets the current piece be
        // re-read.
        long saved = reader.getPosition();
        reader.advance();
        assertEquals("курсивом", reader.getText().toString());
        // Same OR of constants, but with 128 cleared, so this piece must not carry the bit the two
        // previous pieces had.
        assertEquals((786464 | 8320) & ~128, reader.getFlags());
        reader.advance();
        // The piece between "курсивом" and "сноской" is stepped over unchecked.
        reader.advance();
        assertEquals("сноской", reader.getText().toString());
        assertEquals("#n1", reader.getLinkHRef());
        reader.advance();
        assertEquals(".", reader.getText().toString());
        // The link href belongs to the link piece only; the following piece reports null.
        assertNull(reader.getLinkHRef());

        reader.reset(saved);
        reader.advance();
        assertEquals("Первый абзац с ", reader.getText().toString());
    }

    @Test
    public void percentIsClamped() {
        BaseBookReader reader = openTestBook();
        long max = reader.getMaxSize();
        // Half the max size maps to about 50 percent, within 0.5. Out-of-range positions are
        // clamped: -10 gives exactly 0 and twice the max gives exactly 100.
        assertEquals(50f, reader.getPercent(max / 2), 0.5f);
        assertEquals(0f, reader.getPercent(-10), 0f);
        assertEquals(100f, reader.getPercent(max * 2), 0f);
    }

    @Test
    public void seekBackwardsFromTheEndAndFromTheStart() {
        BaseBookReader reader = openTestBook();
        long start = reader.getPosition();
        // The asserts treat the return value as the part of the requested count left unused. From
        // the end it is 0, and what remains to read is only the last section's text. From the
        // start it is all 10, and the reader stays before the first heading.
        assertEquals(0, reader.seekBackwards(reader.getMaxSize(), 10));
        assertEquals(Arrays.asList("Untitled section text."), readAll(reader));

        assertEquals(10, reader.seekBackwards(start, 10));
        reader.advance();
        assertEquals("Глава первая", reader.getText().toString());
    }

    @Test
    public void xhtmlReaderFromStreamOrXmlReader() {
        byte[] data = "<html><body><P>One <B>two</B></P><br/><img src=\"pic.png\"/></body></html>".getBytes(StandardCharsets.UTF_8);
        XHtmlBookReader fromStream = new XHtmlBookReader(new ByteArrayInputStream(data), data.length);
        // The second constructor takes an XmlReader and a title, and must produce the same pieces
        // as the stream constructor. The loop runs both through identical asserts.
        XHtmlBookReader fromXml = new XHtmlBookReader(new XmlReader(new ByteArrayInputStream(data), data.length), "Title");
        for (BaseBookReader reader : new BaseBookReader[] { fromStream, fromXml }) {
            reader.advance();
            assertEquals("One ", reader.getText().toString());
            assertEquals(128, reader.getFlags());
            reader.advance();
            assertEquals("two", reader.getText().toString());
            assertEquals(786496, reader.getFlags());
            // The br makes no piece of its own here: the third advance already lands on the image,
            // and the fourth finishes the reader.
            reader.advance();
            assertEquals("pic.png", reader.getImageSrc());
            assertEquals(128 | 131072, reader.getFlags());
            reader.advance();
            assertTrue(reader.isFinished());
        }
    }

    @Test
    public void complexReaderChainsReaders() {
        XHtmlBookReader first = xhtml("<p>first part</p>");
        XHtmlBookReader second = xhtml("<p>second part</p>");
        ComplexBookReader reader = new ComplexBookReader();
        reader.init(Arrays.<BaseBookReader>asList(first, second), "Book");
        assertEquals(Arrays.asList("first part", "second part"), readAll(reader));

        // The combined position keeps the reader index in the high 32 bits and that reader's own
        // position in the low 32. 1L << 32 therefore means the second reader at position 0, as the
        // assert on getPosition confirms.
        reader.reset(1L << 32);
        reader.advance();
        assertEquals("second part", reader.getText().toString());
        assertEquals((1L << 32) | second.getPosition(), reader.getPosition());
        // Percent counts the whole first reader plus the position inside the second. For example,
        // if first.getMaxSize() is 40, second.getPosition() is 10 and the total max size is 80,
        // the result is (40 + 10) * 100 / 80 = 62.5.
        assertEquals((first.getMaxSize() + second.getPosition()) * 100f / reader.getMaxSize(), reader.getPercent(reader.getPosition()), 0.01f);

        // Seeking back from the start of the second reader crosses into the first, so the high
        // half of the position drops to index 0.
        reader.seekBackwards(1L << 32, 5);
        assertEquals(0, reader.getPosition() >> 32);
        reader.advance();
        assertEquals("first part", reader.getText().toString());
    }
}
