/*
 * One item of a touchscreen menu as the menu resource gives it: its id, its title, and the ids of
 * the submenus that a click and a long click open (0 for none).
 */
package net.garvavex.common;

/**
 * Пункт меню
 */
public class MenuItem {
    private final int m_id;
    private final String m_title;
    /**
     * Подменю, открываемое нажатием, или 0
     */
    private final int m_targetId;
    /**
     * Подменю, открываемое долгим нажатием, или 0
     */
    private final int m_longTargetId;

    public MenuItem(final int id, final String title, final int targetId, final int longTargetId) {
        m_id = id;
        m_title = title;
        m_targetId = targetId;
        m_longTargetId = longTargetId;
    }

    public int getId() {
        return m_id;
    }

    public String getTitle() {
        return m_title;
    }

    public int getTargetId() {
        return m_targetId;
    }

    public int getLongTargetId() {
        return m_longTargetId;
    }
}
