/*
 * Chains a list of readers into one book: the text, link, image, flags and class-name getters
 * answer from whichever reader is current, and advance moves on to the next reader once the
 * current one finishes. Positions are packed into a long, with the reader index in the upper 32
 * bits and the position inside that reader in the lower 32 bits. init must be called before
 * reading. Until then, or with a null or empty list, the book reports finished and the delegating
 * getters return null or zero. getPercent and getGlobalPosition turn a packed position into an
 * offset over the summed sizes of all readers.
 */
package net.garvavex.bookParser;

import java.util.List;

/**
 * Объединяет несколько считывателей
 */
public class ComplexBookReader extends BaseBookReader {
    /**
     * Список файлов для проочтения
     */
    protected List<BaseBookReader> m_readers;
    /**
     * Текущий выделенный читалка
     */
    private int m_currentReader = 0;
    /**
     * Заголовок всей книги
     */
    private String m_title;
    /**
     * Полный размер всех файлов
     */
    private int m_maxSize;

    /**
     * Конструктор
     */
    public ComplexBookReader() {
        // Starts out finished, so a reader used before init yields nothing to read.
        m_finished = true;
    }

    /**
     * Инициализация
     * @param readers Список читалок
     * @param title Заголовок книги
     */
    public void init(final List<BaseBookReader> readers, final String title) {
        m_title = title;
        m_readers = readers;
        if(m_readers == null || m_readers.size() == 0) {
            m_finished = true;
        } else {
            // Sums each reader's getMaxSize into an int. For example, parts of 100 and 250 give
            // 350, which getPercent later uses as the denominator.
            int maxSize = 0;
            m_finished = false;
            for(int i = 0; i < readers.size(); i++) {
                maxSize += m_readers.get(i).getMaxSize();
            }
            m_maxSize = maxSize;
        }

        // Reading always restarts at the first reader after init, whatever was selected before.
        m_currentReader = 0;
    }

    @Override
    public String getTitle() {
        return m_title;
    }

    @Override
    public CharSequence getText() {
        if(m_readers == null || m_readers.size() == 0) {
            return null;
        } else {
            // Delegates to the current reader. The index stays within the list because advance,
            // reset and seekBackwards clamp it.
            BaseBookReader reader = m_readers.get(m_currentReader);
            return reader.getText();
        }
    }

    @Override
    public String getLinkTitle() {
        if(m_readers == null || m_readers.size() == 0) {
            return null;
        } else {
            BaseBookReader reader = m_readers.get(m_currentReader);
            return reader.getLinkTitle();
        }
    }

    @Override
    public String getLinkHRef() {
        if(m_readers == null || m_readers.size() == 0) {
            return null;
        } else {
            BaseBookReader reader = m_readers.get(m_currentReader);
            return reader.getLinkHRef();
        }
    }

    @Override
    public String getImageSrc() {
        if(m_readers == null || m_readers.size() == 0) {
            return null;
        } else {
            BaseBookReader reader = m_readers.get(m_currentReader);
            return reader.getImageSrc();
        }
    }

    @Override
    public int getFlags() {
        if(m_readers == null || m_readers.size() == 0) {
            return 0;
        } else {
            BaseBookReader reader = m_readers.get(m_currentReader);
            return reader.getFlags();
        }
    }

    @Override
    public String[] getClassNames() {
        if(m_readers == null || m_readers.size() == 0) {
            return null;
        } else {
            BaseBookReader reader = m_readers.get(m_currentReader);
            return reader.getClassNames();
        }
    }

    @Override
    public void advance() {
        if(m_readers != null && m_readers.size() != 0) {
            BaseBookReader reader = m_readers.get(m_currentReader);
            // Only the current reader is advanced. If it is finished, the loop selects the next
            // reader without advancing it and keeps skipping readers that already report finished.
            // When the last reader is finished, the whole book is marked finished and the index
            // stays on that last reader.
            reader.advance();
            while(reader.isFinished()) {
                if(m_currentReader >= m_readers.size() - 1) {
                    m_finished = true;
                    return;
                }
                m_currentReader++;
                reader = m_readers.get(m_currentReader);
            }
        }
    }

    @Override
    public void reset(long position) {
        if(m_readers == null || m_readers.size() == 0) {
            return;
        }
        if(position < 0) {
            position = 0;
        }

        // The upper 32 bits pick the reader and the lower 32 bits are passed to it. For example,
        // (2L << 32) | 16 resets reader 2 to position 16. An index past the end is clamped to the
        // last reader.
        m_currentReader = (int)(position >> 32);
        if(m_currentReader >= m_readers.size()) {
            m_currentReader = m_readers.size() - 1;
        }
        m_readers.get(m_currentReader).reset((int)position);

        // Readers after the selected one are rewound to 0, so advancing into them later starts at
        // their beginning.
        for(int i = m_currentReader + 1; i < m_readers.size(); i++) {
            m_readers.get(i).reset(0);
        }

        // Clears the inherited text and flag fields and reopens the book even if it had finished.
        m_text = null;
        m_flags = 0;
        m_finished = false;
    }

    @Override
    public long getPosition() {
        if(m_readers == null || m_readers.size() == 0) {
            return 0;
        } else {
            BaseBookReader reader = m_readers.get(m_currentReader);
            // When a reader other than the last is finished, this reports the start of the next
            // reader instead, so a saved position resumes there. For example, a finished reader 0
            // yields 1L << 32.
            if(reader.isFinished() && m_currentReader < m_readers.size() - 1) {
                return (long)(m_currentReader + 1) << 32;
            } else {
                return ((long)m_currentReader << 32) | reader.getPosition();
            }
        }
    }

    @Override
    public int getOffset() {
        if(m_readers == null || m_readers.size() == 0) {
            return 0;
        } else {
            BaseBookReader reader = m_readers.get(m_currentReader);
            return reader.getOffset();
        }
    }

    @Override
    public void setOffset(final int value) {
        if(m_readers != null && m_readers.size() != 0) {
            BaseBookReader reader = m_readers.get(m_currentReader);
            reader.setOffset(value);
        }
    }

    @Override
    public long getMaxSize() {
        if(m_readers == null || m_readers.size() == 0) {
            return 0;
        } else {
            return m_maxSize;
        }
    }

    @Override
    public float getPercent(long position) {
        if(m_readers == null || m_readers.size() == 0) {
            return 0;
        }

        // Turns the packed position into a global offset by adding the sizes of all earlier
        // readers. With parts of 100 and 200, (1L << 32) | 50 gives 150 of 300, which is 50
        // percent. A negative low part counts as 0.
        int currentReader = (int)(position >> 32);
        int currentPosition = (int)position;
        if(currentPosition < 0) {
            currentPosition = 0;
        }

        for(int i = 0; i < currentReader; i++) {
            currentPosition += m_readers.get(i).getMaxSize();
        }

        float result = currentPosition * 100f / (float)getMaxSize();
        // The result is clamped to the range 0 to 100.
        if(result < 0) {
            result = 0;
        } else if(result > 100) {
            result = 100;
        }
        return result;
    }

    @Override
    public long getGlobalPosition(long position) {
        if(m_readers == null || m_readers.size() == 0) {
            return 0;
        }

        int currentReader = (int)(position >> 32);
        int currentPosition = (int)position;
        if(currentPosition < 0) {
            currentPosition = 0;
        }

        // Same conversion as getPercent, without dividing. For example, (1L << 32) | 50 over parts
        // of 100 and 200 returns 150.
        for(int i = 0; i < currentReader; i++) {
            currentPosition += m_readers.get(i).getMaxSize();
        }

        return currentPosition;
    }

    @Override
    public int seekBackwards(long position, int size) {
        if(m_readers == null || m_readers.size() == 0) {
            return size;
        }

        // The upper 32 bits pick the starting reader, clamped into the list.
        m_currentReader = (int)(position >> 32);
        if(m_currentReader < 0) {
            m_currentReader = 0;
        }
        if(m_currentReader >= m_readers.size()) {
            m_currentReader = m_readers.size() - 1;
        }
        int newPosition = size;

        // Each reader's return value becomes the size argument for the previous reader, which
        // starts at its own getMaxSize. The loop stops once a reader returns less than the
        // original size, or once the first reader has been asked. The original size is always
        // returned, whatever the readers reported.
        while(true) {
            BaseBookReader reader = m_readers.get(m_currentReader);
            newPosition = reader.seekBackwards((int)position, newPosition);
            if(newPosition < size) {
                break;
            }
            if(m_currentReader == 0) {
                break;
            }
            m_currentReader--;
            position = m_readers.get(m_currentReader).getMaxSize();
        }

        // As in reset, readers after the reached one are rewound to 0 and the inherited state is
        // cleared.
        for(int i = m_currentReader + 1; i < m_readers.size(); i++) {
            m_readers.get(i).reset(0);
        }

        m_text = null;
        m_flags = 0;
        m_finished = false;
        return size;
    }
}
