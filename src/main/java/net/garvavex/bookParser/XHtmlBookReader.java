/*
 * Reads XHTML through the XmlBookReader base class. Both constructors hand the base one shared
 * static table that maps tag names to integer codes, and both pass true as the last argument. One
 * constructor reads a given number of bytes from a stream; the other wraps an already open
 * XmlReader with a title.
 */
package net.garvavex.bookParser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.garvavex.common.XmlReader;

/**
 * Производит чтение с помощью xml-ридера
 */
public class XHtmlBookReader extends XmlBookReader {
    /**
     * список тэгов, на которых осуществляется перевод строки, а также стилей оформления текста
     */
    private static final Map<String, Integer> s_xhtmlTags = new HashMap<String, Integer>();

    /**
     * Заполнение списка с обрабатываемыми тэгами
     */
    static {
        // The base class receives these codes unchanged. Tags sharing a code are treated alike: p,
        // span and br all map to 128, and b and strong both map to 786496.
        s_xhtmlTags.put("p", 128);                                        // Абзац
        s_xhtmlTags.put("span", 128);                                     // Строка
        s_xhtmlTags.put("h1", 130);                          // Заголовок 1 уровня
        s_xhtmlTags.put("h2", 132);                          // Заголовок 2 уровня
        s_xhtmlTags.put("h3", 136);                          // Заголовок 3 уровня
        s_xhtmlTags.put("h4", 144);                          // Заголовок 4 уровня
        s_xhtmlTags.put("i", 786464);                               // Курсив
        s_xhtmlTags.put("b", 786496);                                 // Жирный
        s_xhtmlTags.put("strong", 786496);                            // Жирный
        s_xhtmlTags.put("div", 8320);             // Блок
        s_xhtmlTags.put("br", 128);                                       // Перевод строки
        s_xhtmlTags.put("a", 819200);                                            // Ссылка
        s_xhtmlTags.put("sup", 851968);     // Верхний индекс (например сноска)
        s_xhtmlTags.put("img", 131072);                                 // картинка
    }

    /**
     * Базoвый конструктор
     * @param input входной поток
     * @param count количество байт получаемых из входного потока
     */
    public XHtmlBookReader(final InputStream input, final int count) {
        // Every instance passes the same static map object, so a change to the table would affect
        // all readers.
        super(input, count, s_xhtmlTags, true);
    }

    /**
     * Конструктор по уже открытому xml-ридеру
     * @param xmlReader Уже открытый xml-ридер
     * @param title Заголовок файла
     */
    public XHtmlBookReader(final XmlReader xmlReader, final String title) {
        // Takes an XmlReader that is already open, together with the file's title, instead of a
        // stream.
        super(xmlReader, title, s_xhtmlTags, true);
    }
}
