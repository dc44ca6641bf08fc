/*
 * An image that a book embeds, the element type of IBook.getImages. No book format read here
 * hands its images on, so it holds nothing yet.
 */
package net.garvavex.bookParser;

/**
 * Данные картинки книги
 */
public class ImageData {
}
