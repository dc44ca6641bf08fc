/*
 * Two values kept together, such as a chapter's position and its name.
 */
package net.garvavex.common;

/**
 * Пара значений
 */
public class Pair<A, B> {
    /**
     * Первое значение
     */
    private final A m_first;
    /**
     * Второе значение
     */
    private final B m_second;

    /**
     * Конструктор
     * @param first Первое значение
     * @param second Второе значение
     */
    public Pair(final A first, final B second) {
        m_first = first;
        m_second = second;
    }

    /**
     * @return Первое значение
     */
    public A getFirst() {
        return m_first;
    }

    /**
     * @return Второе значение
     */
    public B getSecond() {
        return m_second;
    }
}
