/*
 * Reads FB2 through the XmlBookReader base class, with one shared static table that maps FB2 tags
 * to the codes XHtmlBookReader gives the tags of the same meaning. Tag names are matched as
 * written, since FB2 is lower case.
 */
package net.garvavex.bookParser;

import java.util.HashMap;
import java.util.Map;

import net.garvavex.common.XmlReader;

/**
 * Производит чтение fb2 с помощью xml-ридера
 */
public class Fb2BookReader extends XmlBookReader {
    /**
     * список тэгов, на которых осуществляется перевод строки, а также стилей оформления текста
     */
    private static final Map<String, Integer> s_fb2Tags = new HashMap<String, Integer>();

    static {
        s_fb2Tags.put("p", 128);                                          // Абзац
        s_fb2Tags.put("v", 128);                                          // Строка стиха
        s_fb2Tags.put("empty-line", 128);                                 // Пустая строка
        s_fb2Tags.put("title", 130);                                      // Заголовок
        s_fb2Tags.put("subtitle", 136);                                   // Подзаголовок
        s_fb2Tags.put("emphasis", 786464);                                // Курсив
        s_fb2Tags.put("strong", 786496);                                  // Жирный
        s_fb2Tags.put("a", 819200);                                       // Ссылка
        s_fb2Tags.put("sup", 851968);                                     // Верхний индекс
        s_fb2Tags.put("image", 131072);                                   // Картинка
        s_fb2Tags.put("section", 8320);                                   // Блоки
        s_fb2Tags.put("epigraph", 8320);
        s_fb2Tags.put("cite", 8320);
        s_fb2Tags.put("poem", 8320);
        s_fb2Tags.put("stanza", 8320);
    }

    /**
     * Конструктор по уже открытому xml-ридеру
     * @param xmlReader Xml-ридер, стоящий на начале текста книги
     * @param title Заголовок книги
     */
    public Fb2BookReader(final XmlReader xmlReader, final String title) {
        super(xmlReader, title, s_fb2Tags, false);
    }
}
