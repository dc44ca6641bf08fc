/*
 * Common contract of the book readers: a reader walks a book one text piece at a time with
 * advance, and answers for the current piece its text, style flags, link, image and class names.
 * Positions are longs that reset returns to; the offset counts the characters of the current
 * piece already used, so a piece cut at a page end can be continued. The text, the flags and the
 * finished state live here as fields that the readers set.
 */
package net.garvavex.bookParser;

/**
 * Базовый считыватель книги
 */
public abstract class BaseBookReader {
    /**
     * Текст текущего фрагмента
     */
    protected CharSequence m_text;
    /**
     * Флаги стилей текущего фрагмента
     */
    protected int m_flags;
    /**
     * Книга прочитана до конца
     */
    protected boolean m_finished;

    public abstract String getTitle();

    public CharSequence getText() {
        return m_text;
    }

    public abstract String getLinkTitle();

    public abstract String getLinkHRef();

    public abstract String getImageSrc();

    public int getFlags() {
        return m_flags;
    }

    public abstract String[] getClassNames();

    /**
     * Перейти к следующему фрагменту текста
     */
    public abstract void advance();

    /**
     * Перейти к позиции: следующий advance даст фрагмент, стоящий в ней
     * @param position Позиция, полученная от getPosition
     */
    public abstract void reset(long position);

    /**
     * @return Позиция текущего фрагмента
     */
    public abstract long getPosition();

    public abstract int getOffset();

    public abstract void setOffset(int value);

    public abstract long getMaxSize();

    /**
     * @param position Позиция
     * @return Доля прочитанного в процентах, от 0 до 100
     */
    public abstract float getPercent(long position);

    public abstract long getGlobalPosition(long position);

    /**
     * Отойти назад от позиции примерно на size символов текста
     * @param position Позиция, от которой идём назад
     * @param size Количество символов
     * @return Сколько символов не удалось пройти назад
     */
    public abstract int seekBackwards(long position, int size);

    public boolean isFinished() {
        return m_finished;
    }
}
