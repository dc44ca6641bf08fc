/*
 * Loads an FB2 book, either a plain file or inside a zip, and builds its reader and chapter list.
 * init runs once: it opens the stream, and readMetaData scans the XML for the title, the start of
 * the body and each section's position and name. It then limits and rewinds the XmlReader before
 * handing it to Fb2BookReader. The getters only return what init stored, so before init the title
 * is the file name and the reader is null.
 */
package net.garvavex.textReader;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.garvavex.bookParser.BaseBookReader;
import net.garvavex.bookParser.Fb2BookReader;
import net.garvavex.bookParser.FontData;
import net.garvavex.bookParser.ImageData;
import net.garvavex.common.Pair;
import net.garvavex.common.XmlReader;

import org.xmlpull.v1.XmlPullParser;

public class FB2Book implements IBook {
    private final String m_fileName;
    private String m_title;
    private BaseBookReader m_reader;
    private final ArrayList<Pair<Long,String>> m_chapters = new ArrayList<Pair<Long,String>>(32);
    private boolean m_inited;
    /**
     * Static and shared by every instance. No code here adds to it, so getStyles returns the same
     * map for all books.
     */
    private static final Map<String, Integer> s_styles = new HashMap<String, Integer>();
    
    public FB2Book(String fileName) {
        m_title = fileName;
        m_fileName = fileName;
    }
    
    @Override
    public float getFirstLine() {
        return 55.0f;
    }
    
    @Override
    public Map<String, Integer> getStyles() {
        return s_styles;
    }
    
    @Override
    public List<Pair<Long,String>> getChapters() {
        return m_chapters;
    }
    
    @Override
    public List<FontData> getFonts() {
        // Returns null rather than an empty list, so callers must check before iterating;
        // getImages does the same.
        return null;
    }
    
    @Override
    public List<ImageData> getImages() {
        return null;
    }
    
    @Override
    public BaseBookReader getReader() {
        return m_reader;
    }
    
    @Override
    public String getTitle() {
        return m_title;
    }
    
    @Override
    public void init() {
        if (!m_inited) {
            // The flag is set before loading, so a failed load is not retried on a later call.
            m_inited = true;
            long startTime = System.currentTimeMillis();
            ZipFile zip = null;
            InputStream is = null;
            try {
                try {
                    long length = 0;
                    if (m_fileName.endsWith(".zip")) {
                        zip = new ZipFile(m_fileName);
                        Enumeration<? extends ZipEntry> en = zip.entries();
                        // the book is the first non-empty entry of the archive
                        while (en.hasMoreElements()) {
                            ZipEntry zipEntry = en.nextElement();
                            // ZipEntry.getSize() returns -1 when the size is unknown, so such
                            // entries are skipped along with empty ones.
                            length = zipEntry.getSize();
                            if (length > 0) {
                                is = zip.getInputStream(zipEntry);
                                break;
                            }
                        }
                    } else {
                        File file = new File(m_fileName);
                        length = file.length();
                        is = new FileInputStream(file);
                    }
                    XmlReader reader = readMetaData(is, (int) length);
                    m_reader = new Fb2BookReader(reader, m_title);
                } finally {
                    if (zip != null)
                        zip.close();
                    if (is != null)
                        is.close();
                }
            } catch (Exception ex) {
                Log.e("TextReader", "FB data retrieve failed: " + ex);
                ex.printStackTrace();
            }
            Log.d("TextReader", "Initing readers took " + (System.currentTimeMillis() - startTime));
        }
    }
    
    private XmlReader readMetaData(InputStream is, int length) {
        try {
            XmlReader reader = new XmlReader(new BufferedInputStream(is, 8192), length);
            // firstPos stays 0 until the scan reaches the start of <body> or the end of
            // <description>. The first of these ends the loop, and that position is where reading
            // later starts.
            long firstPos = 0;
            int eventType = reader.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    if (reader.getName().equals("book-title")) {
                        // A book-title met before that point replaces the file-name title.
                        m_title = reader.nextText().toString();
                    } else if (reader.getName().equals("body")) {
                        firstPos = reader.getPosition();
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (reader.getName().equals("description")) {
                        firstPos = reader.getPosition();
                        Log.d("TextReader", "Got first pos at " + firstPos);
                    }
                    break;
                }
                if (firstPos != 0)
                    break;
                eventType = reader.next();
            }
            // If no section is closed, the readable range keeps the reader's full maximum.
            int lastStart = reader.getMaxPosition();
            
            // Each pass finds the next <section>, records its position and a name, and then jumps
            // past the next </section>.
            while (reader.getPosition() < reader.getMaxPosition()) {
                if (!reader.skipTo("<section>"))
                    break;
                long pos = reader.getPosition();
                CharSequence textName = null;
                boolean isTitle = false;
                eventType = reader.getEventType();
                // Naming: the first <p> inside a <title> gives the text. A <p> outside a title, or
                // the section closing first, gives a fallback name: the book title for the first
                // chapter, otherwise "Chapter " plus the count so far. Example: an untitled third
                // section, with two chapters stored, is named "Chapter 2".
                while (eventType != XmlPullParser.END_DOCUMENT && textName == null) {
                    switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (reader.getName().equals("title")) {
                            isTitle = true;
                        } else if (reader.getName().equals("p")) {
                            if (isTitle) {
                                textName = reader.nextText();
                            } else if (m_chapters.size() == 0) {
                                textName = m_title;
                            } else {
                                textName = "Chapter " + m_chapters.size();
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (reader.getName().equals("section")) {
                            if (m_chapters.size() == 0) {
                                textName = m_title;
                            } else {
                                textName = "Chapter " + m_chapters.size();
                            }
                        }
                        break;
                    }
                    if (textName != null)
                        break;
                    eventType = reader.next();
                }
                m_chapters.add(new Pair<Long,String>(pos, textName.toString()));
                // lastStart marks the end of the last closed section. A section with no closing
                // tag ends the scan.
                if (reader.skipTo("</section>"))
                    lastStart = reader.getPosition();
                else
                    break;
            }
            // A "Title Page" entry at firstPos is added when no section was found, or inserted
            // first when the first section starts more than 100 positions later. Example: with
            // firstPos 1200, a first section at 1350 gets the entry since 1350 > 1300, and one at
            // 1250 does not.
            if (m_chapters.size() == 0) {
                m_chapters.add(new Pair<Long,String>(firstPos, "Title Page"));
            } else if (m_chapters.get(0).getFirst() > (firstPos + 100)) {
                m_chapters.add(0, new Pair<Long,String>(firstPos, "Title Page"));
            }
            // Text after the last </section> is cut off, and the reader rewinds to firstPos, so
            // reading starts at the body start.
            reader.setMaxPosition(lastStart);
            reader.reset((int) firstPos);
            return reader;
        } catch (Exception ex) {
            Log.d("TextReader", "Failed to parse FB2 file: " + ex);
            ex.printStackTrace();
        }
        return null;
    }
    
}
