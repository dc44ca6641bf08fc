/*
 * Small pull parser over a whole XML file held in memory. The constructor reads the declared
 * number of bytes and takes the text encoding from the <?xml ... encoding="..."?> declaration,
 * UTF-8 when there is none. next() walks start tags, end tags and text runs by byte offset, with
 * the XmlPullParser event constants; declarations, comments and <!...> blocks are skipped, and a
 * self-closing tag gives a start tag and then an end tag. Text and attribute values are decoded
 * with the file's encoding and their entities replaced. Parsing stops at a maximum position that
 * the caller may lower, can restart at any byte offset, and skipTo jumps to a literal text.
 */
package net.garvavex.common;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;

/**
 * Разбор xml-файла, целиком загруженного в память
 */
public class XmlReader {
    /**
     * Кодировка из заголовка xml-файла
     */
    private static final Pattern s_encoding = Pattern.compile("<\\?xml[^>]*?encoding\\s*=\\s*[\"']([\\w.:-]+)");
    /**
     * Наибольшая длина имени тэга или атрибута
     */
    private static final int s_nameSize = 256;
    /**
     * Содержимое файла
     */
    private final byte[] m_data;
    /**
     * Кодировка текста
     */
    private final Charset m_charset;
    /**
     * Позиция сразу за текущим событием
     */
    private int m_position;
    /**
     * Граница, дальше которой разбор не идёт
     */
    private int m_maxPosition;
    /**
     * Текущее событие
     */
    private int m_eventType = XmlPullParser.START_DOCUMENT;
    /**
     * Имя текущего тэга
     */
    private String m_name;
    /**
     * Текущий текст
     */
    private CharSequence m_text;
    /**
     * Текущий тэг закрыт сам собой, следующим событием будет его конец
     */
    private boolean m_emptyTag;
    /**
     * Атрибуты текущего тэга
     */
    private final Map<String, String> m_attributes = new HashMap<String, String>();
    /**
     * Буфер для имён
     */
    private final CharBuffer m_nameBuffer = new CharBuffer(s_nameSize);
    /**
     * Буфер для текста и значений атрибутов
     */
    private final OutputByteStream m_textBuffer = new OutputByteStream(1024);

    /**
     * Конструктор. Читает файл целиком
     * @param stream Входной поток
     * @param length Количество байт в потоке
     */
    public XmlReader(final InputStream stream, final int length) {
        StreamByteBuffer buffer = new StreamByteBuffer(stream, length);
        m_data = new byte[length];
        int count = 0;
        try {
            for (; count < length; count++) {
                m_data[count] = buffer.readByte();
            }
        } catch (IOException ex) {
            Log.e("TextReader", "XML read failed: " + ex);
        }
        m_maxPosition = count;
        Matcher declaration = s_encoding.matcher(new String(m_data, 0, Math.min(count, s_nameSize), StandardCharsets.ISO_8859_1));
        if (declaration.find() && Charset.isSupported(declaration.group(1))) {
            m_charset = Charset.forName(declaration.group(1));
        } else {
            m_charset = StandardCharsets.UTF_8;
        }
    }

    public int getEventType() {
        return m_eventType;
    }

    public String getName() {
        return m_name;
    }

    /**
     * @return Текст текущего события TEXT
     */
    public CharSequence getText() {
        return m_text;
    }

    /**
     * @param name Имя атрибута текущего тэга, как оно записано (например, l:href)
     * @return Значение атрибута или null
     */
    public String getAttributeValue(final String name) {
        return m_attributes.get(name);
    }

    public int getPosition() {
        return m_position;
    }

    public int getMaxPosition() {
        return m_maxPosition;
    }

    public void setMaxPosition(final int value) {
        m_maxPosition = value;
    }

    /**
     * Продолжить разбор с указанной позиции
     * @param position Смещение в байтах
     */
    public void reset(final int position) {
        m_position = position;
        m_emptyTag = false;
        m_eventType = XmlPullParser.START_DOCUMENT;
    }

    /**
     * Перейти к следующему событию
     * @return Тип события
     */
    public int next() {
        if (m_emptyTag) {
            m_emptyTag = false;
            return m_eventType = XmlPullParser.END_TAG;
        }
        while (m_position < m_maxPosition) {
            if (m_data[m_position] != '<') {
                m_textBuffer.clear();
                while (m_position < m_maxPosition && m_data[m_position] != '<') {
                    m_textBuffer.write(m_data[m_position++]);
                }
                m_text = decode();
                return m_eventType = XmlPullParser.TEXT;
            } else if (startsWith("<?")) {
                skipPast("?>");
            } else if (startsWith("<!--")) {
                skipPast("-->");
            } else if (startsWith("<!")) {
                skipPast(">");
            } else {
                return m_eventType = readTag();
            }
        }
        return m_eventType = XmlPullParser.END_DOCUMENT;
    }

    /**
     * Текст элемента до его закрывающего тэга, без вложенных тэгов. Вызывается на START_TAG и
     * оставляет разбор на END_TAG элемента
     * @return Текст элемента
     */
    public CharSequence nextText() {
        StringBuilder text = new StringBuilder();
        int depth = 1;
        for (int event = next(); event != XmlPullParser.END_DOCUMENT; event = next()) {
            if (event == XmlPullParser.TEXT) {
                text.append(m_text);
            } else if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG && --depth == 0) {
                break;
            }
        }
        return text;
    }

    /**
     * Найти текст до максимальной позиции и сделать тэг в этом месте текущим событием
     * @param text Искомый текст, например &lt;section&gt;
     * @return true, если текст найден
     */
    public boolean skipTo(final String text) {
        int index = indexOf(text, m_position, m_maxPosition);
        if (index < 0) {
            return false;
        }
        m_position = index;
        m_emptyTag = false;
        next();
        return true;
    }

    /**
     * Разбор тэга, начинающегося в текущей позиции
     * @return START_TAG или END_TAG
     */
    private int readTag() {
        m_position++;
        boolean endTag = m_position < m_data.length && m_data[m_position] == '/';
        if (endTag) {
            m_position++;
        }
        m_name = readName();
        m_attributes.clear();
        while (m_position < m_data.length && m_data[m_position] != '>') {
            byte value = m_data[m_position];
            if (value == '/') {
                m_emptyTag = !endTag;
                m_position++;
            } else if (isSpace(value)) {
                m_position++;
            } else {
                String name = readName();
                skipSpaces();
                if (m_position < m_data.length && m_data[m_position] == '=') {
                    m_position++;
                    skipSpaces();
                    m_attributes.put(name, readValue());
                }
            }
        }
        if (m_position < m_data.length) {
            m_position++;
        }
        return endTag ? XmlPullParser.END_TAG : XmlPullParser.START_TAG;
    }

    /**
     * @return Имя тэга или атрибута в текущей позиции
     */
    private String readName() {
        m_nameBuffer.clear();
        while (m_position < m_data.length) {
            byte value = m_data[m_position];
            if (isSpace(value) || value == '/' || value == '>' || value == '=') {
                break;
            }
            if (m_nameBuffer.size() < s_nameSize) {
                m_nameBuffer.write((char) (value & 0xff));
            }
            m_position++;
        }
        return m_nameBuffer.toString();
    }

    /**
     * @return Значение атрибута в кавычках или без них
     */
    private String readValue() {
        byte quote = m_position < m_data.length ? m_data[m_position] : 0;
        if (quote == '"' || quote == '\'') {
            m_position++;
        } else {
            quote = 0;
        }
        m_textBuffer.clear();
        while (m_position < m_data.length) {
            byte value = m_data[m_position];
            if (quote != 0 ? value == quote : isSpace(value) || value == '>') {
                break;
            }
            m_textBuffer.write(value);
            m_position++;
        }
        if (quote != 0 && m_position < m_data.length) {
            m_position++;
        }
        return decode().toString();
    }

    /**
     * Декодировать накопленные байты и заменить сущности
     * @return Текст
     */
    private CharSequence decode() {
        CharSequence text = m_textBuffer.toString(m_textBuffer.size(), m_charset);
        String value = text.toString();
        int amp = value.indexOf('&');
        if (amp < 0) {
            return text;
        }
        StringBuilder result = new StringBuilder(value.length());
        int start = 0;
        for (; amp >= 0; amp = value.indexOf('&', start)) {
            int end = value.indexOf(';', amp);
            String entity = end < 0 ? "" : value.substring(amp + 1, end);
            String replacement = null;
            if (entity.equals("lt")) {
                replacement = "<";
            } else if (entity.equals("gt")) {
                replacement = ">";
            } else if (entity.equals("amp")) {
                replacement = "&";
            } else if (entity.equals("quot")) {
                replacement = "\"";
            } else if (entity.equals("apos")) {
                replacement = "'";
            } else if (entity.startsWith("#")) {
                try {
                    int code = entity.startsWith("#x") ? Integer.parseInt(entity.substring(2), 16) : Integer.parseInt(entity.substring(1));
                    replacement = new String(Character.toChars(code));
                } catch (IllegalArgumentException ex) {
                    replacement = null;
                }
            }
            if (replacement == null) {
                result.append(value, start, amp + 1);
                start = amp + 1;
            } else {
                result.append(value, start, amp).append(replacement);
                start = end + 1;
            }
        }
        return result.append(value, start, value.length());
    }

    private boolean startsWith(final String text) {
        return indexOf(text, m_position, m_position + text.length()) == m_position;
    }

    /**
     * Перейти за ближайшее вхождение текста, или в конец файла
     */
    private void skipPast(final String text) {
        int index = indexOf(text, m_position, m_data.length);
        m_position = index < 0 ? m_data.length : index + text.length();
    }

    /**
     * @return Позиция текста, целиком лежащего между from и to, или -1
     */
    private int indexOf(final String text, final int from, final int to) {
        byte[] pattern = text.getBytes(StandardCharsets.ISO_8859_1);
        int last = Math.min(to, m_data.length) - pattern.length;
        for (int i = from; i <= last; i++) {
            int j = 0;
            while (j < pattern.length && m_data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }

    private void skipSpaces() {
        while (m_position < m_data.length && isSpace(m_data[m_position])) {
            m_position++;
        }
    }

    private static boolean isSpace(final byte value) {
        return value >= 0 && value <= ' ';
    }
}
