/*
 * A font that a book embeds, the element type of IBook.getFonts. No book format read here embeds
 * fonts, so it holds nothing yet.
 */
package net.garvavex.bookParser;

/**
 * Данные шрифта книги
 */
public class FontData {
}
