/*
 * Fixed-capacity char array with a fill count. Chars are written one at a time and read back as a
 * string of the first chars. clear only resets the count and keeps the array for reuse.
 */
package net.garvavex.common;

/**
 * Буфер для работы с char
 */
@SuppressWarnings({"UnusedDeclaration", "unused"})
public class CharBuffer {
    /**
     * Фактический размер буфера
     */
    private int m_size = 0;
    /**
     * Данные
     */
    private char[] m_buffer;

    /**
     * Информация о размере
     * @return Текущий размер
     */
    public int size() {
        return m_size;
    }

    /**
     * Последний символ в буфере
     * @return Символ
     */
    public char last() {
        if (m_size == 0) {
            // An empty buffer returns the char 0 instead of failing.
            return 0;
        } else {
            return m_buffer[m_size - 1];
        }
    }

    /**
     * Конструктор
     * @param initialSize Первоначальный размер буфера
     */
    public CharBuffer(final int initialSize) {
        m_buffer = new char[initialSize];
    }

    /**
     * Добавить символ к потоку
     * @param value Значение
     */
    public void write(final char value) {
        // The array never grows, so callers must not write more chars than the initial size.
        m_buffer[m_size++] = value;
    }

    /**
     * Очистить поток
     */
    public void clear() {
        m_size = 0;
    }

    /**
     * Представить текущие данные как строку
     * @param size Размер строки
     * @return Обработанная строка
     */
    public String toString(final int size) {
        if (m_size == 0) {
            return "";
        }
        // The requested length is cut to the number of chars written. For example, toString(10)
        // with 4 chars written returns those 4.
        int newSize = size;
        if (newSize > m_size) {
            newSize = m_size;
        }
        if (newSize > m_buffer.length) {
            newSize = m_buffer.length;
        }
        return new String(m_buffer, 0, newSize);
    }

    /**
     * @see Object#toString()
     */
    @Override
    public String toString() {
        if (m_size == 0) {
            return "";
        } else {
            return toString(m_size);
        }
    }
}
