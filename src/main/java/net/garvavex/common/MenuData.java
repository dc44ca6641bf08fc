/*
 * One menu read from an XML menu resource: the parser stands on a <menu> start tag, and its id and
 * the <item> children up to its end tag are read. Attributes have no namespace; ids are resource
 * references, a title is a string reference or plain text.
 */
package net.garvavex.common;

import android.content.Context;
import android.content.res.XmlResourceParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Данные меню
 */
public class MenuData {
    private final int m_id;
    private final List<MenuItem> m_items = new ArrayList<MenuItem>();

    /**
     * Конструктор. Читает меню, оставляя разбор на его закрывающем тэге
     * @param xml Разбор ресурса, стоящий на тэге menu
     * @param context Контекст для строк заголовков
     */
    public MenuData(final XmlResourceParser xml, final Context context) throws XmlPullParserException, IOException {
        m_id = xml.getAttributeResourceValue(null, "id", 0);
        int eventType = xml.next();
        while (eventType != XmlPullParser.END_DOCUMENT && !(eventType == XmlPullParser.END_TAG && xml.getName().equals("menu"))) {
            if (eventType == XmlPullParser.START_TAG && xml.getName().equals("item")) {
                int titleId = xml.getAttributeResourceValue(null, "title", 0);
                String title = titleId != 0 ? context.getString(titleId) : xml.getAttributeValue(null, "title");
                m_items.add(new MenuItem(xml.getAttributeResourceValue(null, "id", 0), title,
                        xml.getAttributeResourceValue(null, "target", 0), xml.getAttributeResourceValue(null, "longTarget", 0)));
            }
            eventType = xml.next();
        }
    }

    public int getId() {
        return m_id;
    }

    public List<MenuItem> getItems() {
        return m_items;
    }
}
