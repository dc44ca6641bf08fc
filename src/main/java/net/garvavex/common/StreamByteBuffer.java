/*
 * Forward-only byte reader over a buffered input stream, with a size declared by the caller. It
 * counts the bytes it reads so it can report its position and how many bytes remain. Reads beyond
 * the declared size return 0 without touching the stream. reset cannot rewind: it stores the
 * requested position and then throws.
 */
package net.garvavex.common;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Входной поток байт
 */
public class StreamByteBuffer {
    /**
     * Входной поток
     */
    private InputStream m_stream;

    /**
     * Фактический размер
     */
    private int m_size;

    /**
     * Позиция во входном потоке
     */
    private int m_position;

    /**
     * Получить размер
     * @return Текущий размер
     */
    public int getSize() {
        return m_size;
    }

    /**
     * Получить количество оставшихся байт в потоке
     * @return Количество оставшихся байт
     */
    public int available() {
        return m_size - m_position;
    }

    public int getPosition() {
        int result = m_position;
        // The reported position is capped at the declared size, since reset can store any value.
        if (m_position >= m_size) {
            result = m_size;
        }
        return result;
    }


    /**
     * Конструктор
     * @param stream Входной поток
     * @param size Фактический размер входного потока
     */
    public StreamByteBuffer(final InputStream stream, final int size) {
        m_stream = new BufferedInputStream(stream);
        m_size = size;
    }

    /**
     * Вернуть очередной байт из потока
     * @return Следующий байт из потока
     * @throws java.io.IOException Если стрим не получилось прочитать или он кончился раньше
     */
    public byte readByte() throws IOException {
        // Past the declared size this returns 0, which looks the same as a real zero byte. If the
        // stream ends earlier, this throws EOFException.
        if (available() == 0) {
            return 0;
        }
        int value = m_stream.read();
        if (value < 0) {
            throw new EOFException("Stream ended at " + m_position + " of " + m_size);
        }
        m_position++;
        return (byte) value;
    }

    /**
     * Переинициализация
     * @param position Новая позиция
     * @throws java.io.IOException Всегда, т.к. не получается модифицировать стрим
     */
    public void reset(final int position) throws IOException {
        // The position is stored before the exception, so afterwards getPosition and available
        // reflect the requested value even though the stream did not move.
        m_position = position;
        throw new IOException("Could not reset such stream!");
    }
}
