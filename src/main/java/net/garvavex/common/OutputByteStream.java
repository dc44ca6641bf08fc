/*
 * Growable byte sink that stores data in a chain of arrays, each new array twice the size of the
 * previous one, so writes never copy old data. It tracks the total size, the last byte written,
 * and whether a space byte has been seen. Both toString variants decode the first bytes of the
 * data: directly when there is one array, or after joining the chain into one array. One uses a
 * given charset, the other the platform default. clear returns the stream to a single array of the
 * initial size.
 */
package net.garvavex.common;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Выходной байтовый поток
 */
public class OutputByteStream {
    /**
     * Расчетный размер
     */
    private final int m_initialSize;
    /**
     * Позиция внутри текущего буфера
     */
    private int m_position = 0;
    /**
     * Фактический размер
     */
    private int m_size = 0;
    /**
     * Последней записанный байт
     */
    private byte m_last = 0;
    /**
     * Выделенное пространство для данных
     */
    private List<byte[]> m_buffers;
    /**
     * Последний буфер из списка
     */
    private byte[] m_lastBuffer;
    /**
     * Имеются ли в наличии пробелы
     */
    private boolean m_haveSpace;

    @SuppressWarnings({"UnusedDeclaration"})
    public int size() {
        return m_size;
    }

    public byte last() {
        return m_last;
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public boolean haveSpace() {
        return m_haveSpace;
    }

    /**
     * Конструктор
     * @param initialSize Первоначальный размер буфера
     */
    public OutputByteStream(final int initialSize) {
        m_initialSize = initialSize;
        m_buffers = new LinkedList<byte[]>();
        clear();
    }

    /**
     * Добавить символ к потоку
     * @param value Значение
     */
    public void write(final byte value) {
        // 32 is the ASCII space.
        if (value == 32) {
            m_haveSpace = true;
        }
        m_last = value;
        // New buffer should be created?
        if (m_position >= m_lastBuffer.length) {
            // When the current array is full, a new array of twice its length is added. With an
            // initial size of 4, the 5th byte starts an 8-byte array and the 13th a 16-byte one. A
            // positive initial size is required, because doubling zero never makes room.
            m_position = 0;
            m_lastBuffer = new byte[m_lastBuffer.length * 2];
            m_buffers.add(m_lastBuffer);
        }
        m_lastBuffer[m_position++] = value;
        m_size++;
    }

    /**
     * Очистить поток
     */
    public void clear() {
        m_position = 0;
        m_buffers.clear();
        // The last array is reused only if it still has the initial size, meaning no growth
        // happened. Otherwise a fresh initial-size array replaces it, and all larger arrays are
        // dropped.
        if (m_lastBuffer == null || m_lastBuffer.length != m_initialSize) {
            m_lastBuffer = new byte[m_initialSize];
        }
        m_buffers.add(m_lastBuffer);
        m_size = 0;
        m_last = 0;
        m_haveSpace = false;
    }

    /**
     * Представить текущие данные как строку
     * @param size Размер строки
     * @return Обработанная строка
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public CharSequence toString(final int size, final Charset charset) {
        if (m_size == 0) {
            return "";
        }
        int newSize = size;
        if (newSize > m_size) {
            newSize = m_size;
        }
        // With a single array, the bytes are decoded in place without copying.
        if (m_buffers.size() == 1) {
            return charset.decode(ByteBuffer.wrap(m_lastBuffer, 0, newSize));
        } else {
            byte[] buffer = new byte[newSize];
            int readed = 0;
            Iterator<byte[]> iBuffers = m_buffers.iterator();
            // Copies arrays in order until the requested length is reached. For example, with an
            // initial size of 4 and 10 bytes written, it takes 4 bytes from the first array and 6
            // from the second. The loop relies on the length having been cut to m_size.
            while (readed < newSize) {
                byte[] part = iBuffers.next();
                int partSize = part.length;
                if (readed + partSize > newSize) {
                    partSize = newSize - readed;
                }
                System.arraycopy(part, 0, buffer, readed, partSize);
                readed += partSize;
            }
            return charset.decode(ByteBuffer.wrap(buffer, 0, newSize));
        }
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
        int newSize = size;
        if (newSize > m_size) {
            newSize = m_size;
        }
        if (m_buffers.size() == 1) {
            // This String constructor decodes with the platform default charset.
            return new String(m_lastBuffer, 0, newSize);
        } else {
            byte[] buffer = new byte[newSize];
            int readed = 0;
            Iterator<byte[]> iBuffers = m_buffers.iterator();
            while (readed < newSize) {
                byte[] part = iBuffers.next();
                int partSize = part.length;
                if (readed + partSize > newSize) {
                    partSize = newSize - readed;
                }
                System.arraycopy(part, 0, buffer, readed, partSize);
                readed += partSize;
            }
            return new String(buffer, 0, newSize);
        }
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
