/*
 * Common contract for a book: init prepares the data, and the getters return its reader, title,
 * chapter (position, name) pairs, styles, fonts, images and first-line value.
 */
package net.garvavex.textReader;

import java.util.List;
import java.util.Map;

import net.garvavex.bookParser.BaseBookReader;
import net.garvavex.bookParser.FontData;
import net.garvavex.bookParser.ImageData;
import net.garvavex.common.Pair;

public interface IBook {

    float getFirstLine();
    
    Map<String, Integer> getStyles();
    
    List<Pair<Long,String>> getChapters();
    
    List<FontData> getFonts();
    
    List<ImageData> getImages();
    
    BaseBookReader getReader();
    
    String getTitle();
    
    void init();

}
