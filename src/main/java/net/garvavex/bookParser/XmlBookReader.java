/*
 * Reads a book from XML through XmlReader, one text piece at a time. A table maps tag names to
 * style codes; a piece's flags are the codes of the tags open around it, and the line-break bit is
 * set only on the first piece after a tag carrying it opens or closes. Link tags give the piece a
 * link, image tags give an empty piece with the image source. Positions are byte offsets in the
 * XML, so a piece is shown again by resetting to its position.
 */
package net.garvavex.bookParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import net.garvavex.common.XmlReader;

import org.xmlpull.v1.XmlPullParser;

/**
 * Считыватель книги в формате xml
 */
public class XmlBookReader extends BaseBookReader {
    /**
     * Флаг перевода строки
     */
    public static final int s_newLineFlag = 128;
    /**
     * Флаг ссылки
     */
    private static final int s_linkFlag = 0x8000;
    /**
     * Флаг картинки
     */
    private static final int s_imageFlag = 0x20000;
    /**
     * Xml-ридер
     */
    private final XmlReader m_xmlReader;
    /**
     * Заголовок книги
     */
    private final String m_title;
    /**
     * Коды обрабатываемых тэгов
     */
    private final Map<String, Integer> m_tags;
    /**
     * Имена тэгов сравниваются без учёта регистра
     */
    private final boolean m_ignoreCase;
    /**
     * Позиция, с которой начинается чтение
     */
    private final int m_startPosition;
    /**
     * Открытые тэги: имя, код и классы
     */
    private final ArrayList<OpenTag> m_openTags = new ArrayList<OpenTag>();
    /**
     * Позиция текущего фрагмента
     */
    private int m_position;
    /**
     * Количество уже использованных символов фрагмента
     */
    private int m_offset;
    /**
     * Следующий фрагмент начинается с новой строки
     */
    private boolean m_newLine;
    private String m_linkHRef;
    private String m_linkTitle;
    private String m_imageSrc;

    /**
     * Конструктор по входному потоку
     * @param input Входной поток
     * @param count Количество байт в потоке
     * @param tags Коды тэгов
     * @param ignoreCase Сравнивать имена тэгов без учёта регистра
     */
    public XmlBookReader(final InputStream input, final int count, final Map<String, Integer> tags, final boolean ignoreCase) {
        this(new XmlReader(input, count), null, tags, ignoreCase);
    }

    /**
     * Конструктор по уже открытому xml-ридеру, чтение начинается с его текущей позиции
     * @param reader Xml-ридер
     * @param title Заголовок книги
     * @param tags Коды тэгов
     * @param ignoreCase Сравнивать имена тэгов без учёта регистра
     */
    public XmlBookReader(final XmlReader reader, final String title, final Map<String, Integer> tags, final boolean ignoreCase) {
        m_xmlReader = reader;
        m_title = title;
        m_tags = tags;
        m_ignoreCase = ignoreCase;
        m_startPosition = reader.getPosition();
        m_position = m_startPosition;
    }

    @Override
    public String getTitle() {
        return m_title;
    }

    @Override
    public String getLinkTitle() {
        return m_linkTitle;
    }

    @Override
    public String getLinkHRef() {
        return m_linkHRef;
    }

    @Override
    public String getImageSrc() {
        return m_imageSrc;
    }

    @Override
    public String[] getClassNames() {
        for (int i = m_openTags.size() - 1; i >= 0; i--) {
            if (m_openTags.get(i).m_classNames != null) {
                return m_openTags.get(i).m_classNames;
            }
        }
        return null;
    }

    @Override
    public void advance() {
        m_text = null;
        m_imageSrc = null;
        m_offset = 0;
        while (true) {
            int start = m_xmlReader.getPosition();
            switch (m_xmlReader.next()) {
            case XmlPullParser.END_DOCUMENT:
                m_finished = true;
                return;
            case XmlPullParser.START_TAG:
                Integer code = m_tags.get(getTagName());
                int value = code == null ? 0 : code;
                String classNames = m_xmlReader.getAttributeValue("class");
                m_openTags.add(new OpenTag(getTagName(), value, classNames == null ? null : classNames.trim().split("\\s+")));
                m_newLine |= (value & s_newLineFlag) != 0;
                if ((value & s_linkFlag) != 0) {
                    m_linkHRef = getHRef();
                    m_linkTitle = m_xmlReader.getAttributeValue("title");
                }
                if ((value & s_imageFlag) != 0) {
                    String src = m_xmlReader.getAttributeValue("src");
                    m_imageSrc = src != null ? src : getHRef();
                    setPiece("", start);
                    return;
                }
                break;
            case XmlPullParser.END_TAG:
                closeTag(getTagName());
                break;
            case XmlPullParser.TEXT:
                CharSequence text = m_xmlReader.getText();
                // whitespace between block tags is only layout of the file
                if (text.toString().trim().length() == 0 && text.toString().indexOf('\n') >= 0) {
                    break;
                }
                setPiece(text, start);
                return;
            }
        }
    }

    /**
     * Сделать текущим фрагмент
     * @param text Текст фрагмента
     * @param position Позиция фрагмента
     */
    private void setPiece(final CharSequence text, final int position) {
        int flags = 0;
        for (OpenTag tag : m_openTags) {
            flags |= tag.m_code;
        }
        m_flags = (flags & ~s_newLineFlag) | (m_newLine ? s_newLineFlag : 0);
        m_newLine = false;
        m_text = text;
        m_position = position;
    }

    /**
     * Закрыть последний открытый тэг с этим именем вместе со всеми, открытыми после него
     * @param name Имя тэга
     */
    private void closeTag(final String name) {
        int index = m_openTags.size() - 1;
        while (index >= 0 && !m_openTags.get(index).m_name.equals(name)) {
            index--;
        }
        while (index >= 0 && m_openTags.size() > index) {
            int code = m_openTags.remove(m_openTags.size() - 1).m_code;
            m_newLine |= (code & s_newLineFlag) != 0;
            if ((code & s_linkFlag) != 0) {
                m_linkHRef = null;
                m_linkTitle = null;
            }
        }
    }

    private String getTagName() {
        return m_ignoreCase ? m_xmlReader.getName().toLowerCase(Locale.ROOT) : m_xmlReader.getName();
    }

    /**
     * @return Ссылка текущего тэга: href, l:href или xlink:href
     */
    private String getHRef() {
        String href = m_xmlReader.getAttributeValue("href");
        if (href == null) {
            href = m_xmlReader.getAttributeValue("l:href");
        }
        if (href == null) {
            href = m_xmlReader.getAttributeValue("xlink:href");
        }
        return href;
    }

    @Override
    public void reset(final long position) {
        m_xmlReader.reset((int) position);
        m_openTags.clear();
        m_text = null;
        m_flags = 0;
        m_finished = false;
        m_newLine = false;
        m_offset = 0;
        m_linkHRef = null;
        m_linkTitle = null;
        m_imageSrc = null;
        m_position = (int) position;
    }

    @Override
    public long getPosition() {
        return m_position;
    }

    @Override
    public int getOffset() {
        return m_offset;
    }

    @Override
    public void setOffset(final int value) {
        m_offset = value;
    }

    @Override
    public long getMaxSize() {
        return m_xmlReader.getMaxPosition();
    }

    @Override
    public float getPercent(final long position) {
        float result = position * 100f / getMaxSize();
        return Math.max(0, Math.min(100, result));
    }

    @Override
    public long getGlobalPosition(final long position) {
        return position;
    }

    @Override
    public int seekBackwards(final long position, final int size) {
        int end = (int) Math.min(position, getMaxSize());
        // the text before the position is read in a growing window of bytes
        for (int window = Math.max(size, 64) * 4; ; window *= 2) {
            int from = Math.max(m_startPosition, end - window);
            reset(from);
            if (from > m_startPosition) {
                m_xmlReader.skipTo("<");
            }
            ArrayList<int[]> pieces = new ArrayList<int[]>();
            for (advance(); !m_finished && m_position < end; advance()) {
                pieces.add(new int[] { m_position, m_text.length() });
            }
            int total = 0;
            for (int i = pieces.size() - 1; i >= 0; i--) {
                total += pieces.get(i)[1];
                if (total >= size) {
                    reset(pieces.get(i)[0]);
                    return 0;
                }
            }
            if (from == m_startPosition) {
                reset(m_startPosition);
                return size - total;
            }
        }
    }

    /**
     * Открытый тэг
     */
    private static class OpenTag {
        private final String m_name;
        private final int m_code;
        private final String[] m_classNames;

        public OpenTag(final String name, final int code, final String[] classNames) {
            m_name = name;
            m_code = code;
            m_classNames = classNames;
        }
    }
}
