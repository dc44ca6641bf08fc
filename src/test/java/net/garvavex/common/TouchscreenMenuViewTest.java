/*
 * TouchscreenMenuView built from the app's menu resource in a FrameLayout: the main menu and its
 * Go-to submenu, moving between them, the listener's answers, and the row and button setters.
 */
package net.garvavex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.garvavex.textReader.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class TouchscreenMenuViewTest {
    private Activity m_activity;
    private FrameLayout m_container;
    private TouchscreenMenuView m_menu;
    /**
     * Пункты, переданные слушателю
     */
    private final List<Integer> m_heard = new ArrayList<Integer>();

    @Before
    public void setUp() {
        // The activity goes through setup and the container becomes its content view. Without
        // that, isShown would be false for every row, because isShown needs the view attached to a
        // window with all ancestors visible.
        m_activity = Robolectric.buildActivity(Activity.class).setup().get();
        m_container = new FrameLayout(m_activity);
        m_activity.setContentView(m_container);
        // Each menu row is added to the container with its menu item id, which is what row() looks
        // up.
        m_menu = new TouchscreenMenuView(m_activity, m_container, R.xml.reader_menu);
    }

    private View row(final int id) {
        return m_container.findViewById(id);
    }

    /**
     * Слушатель, обрабатывающий пункты подменю и отвечающий на возврат заданным значением
     */
    private void listen(final boolean back) {
        // Every id the listener sees is recorded in m_heard. onMenu returns true only for
        // menu_start, and onMenuBack returns the value passed in, so each test chooses what the
        // menu does after a back request.
        m_menu.setMenuListener(new BaseTouchscreenMenu.OnMenuListener() {
            public boolean onMenu(final MenuItem menuItem) {
                m_heard.add(menuItem.getId());
                return menuItem.getId() == R.id.menu_start;
            }

            public boolean onMenuBack(final int targetId) {
                m_heard.add(targetId);
                return back;
            }
        });
    }

    @Test
    public void clicksMoveBetweenMainMenuAndSubmenu() {
        // The Go to row shows its arrow image because it opens a submenu. Main menu rows are shown
        // and submenu rows are hidden.
        assertEquals("Go to", ((TextView) row(R.id.menu_goto).findViewById(R.id.item_text)).getText().toString());
        assertEquals(View.VISIBLE, row(R.id.menu_goto).findViewById(R.id.item_more_image).getVisibility());
        assertTrue(row(R.id.menu_next).isShown());
        assertFalse(row(R.id.menu_start).isShown());

        row(R.id.menu_goto).performClick();
        assertTrue(row(R.id.menu_start).isShown());
        assertFalse(row(R.id.menu_next).isShown());
        // The back-flow button returns to the main menu here because no listener is set.
        m_container.findViewById(R.id.backFlowButton).performClick();
        assertTrue(row(R.id.menu_next).isShown());

        // A long click on menu_prev also opens the Go to submenu.
        row(R.id.menu_prev).performLongClick();
        assertTrue(row(R.id.menu_start).isShown());
        m_menu.goToRoot();
        assertTrue(row(R.id.menu_next).isShown());
        m_menu.goToMenu(R.id.goto_menu);
        assertTrue(row(R.id.menu_start).isShown());
    }

    @Test
    public void listenerDecidesWhenToStepBack() {
        listen(false);
        m_menu.goToMenu(R.id.goto_menu);
        // onMenu answers false for this item, and the submenu stays open.
        row(R.id.menu_chapter_next).performClick();
        assertTrue(row(R.id.menu_start).isShown());
        // onMenuBack receives the goto_menu id and answers false, and the submenu stays open.
        m_container.findViewById(R.id.backFlowButton).performClick();
        assertTrue(row(R.id.menu_start).isShown());
        // onMenu answers true for menu_start, and the main menu comes back.
        row(R.id.menu_start).performClick();
        assertTrue(row(R.id.menu_next).isShown());
        // The ids arrive in click order: an item, the menu being left on back, then an item again.
        assertEquals(List.of(R.id.menu_chapter_next, R.id.goto_menu, R.id.menu_start), m_heard);
    }

    @Test
    public void addAndRemoveSubMenu() throws Exception {
        XmlResourceParser xml = m_activity.getResources().getXml(R.xml.reader_menu);
        // Walks the parser to the start tag whose id attribute is goto_menu, so that MenuData
        // reads just that submenu.
        while (!(xml.getEventType() == XmlPullParser.START_TAG && xml.getAttributeResourceValue(null, "id", 0) == R.id.goto_menu)) {
            xml.next();
        }
        // The copy of the submenu is registered under id 7, separate from goto_menu.
        m_menu.addSubMenu(7, new MenuData(xml, m_activity), m_container);
        m_menu.goToMenu(7);
        // Only the copy under 7 is visible, so exactly one Book start row counts.
        assertEquals(1, countShownStartRows());
        m_menu.goToRoot();
        m_menu.removeSubMenu(7, m_container);
        // After removal, id 7 leads nowhere: the main menu stays shown and no Book start row is
        // visible.
        m_menu.goToMenu(7);
        assertTrue(row(R.id.menu_next).isShown());
        assertEquals(0, countShownStartRows());
    }

    /**
     * @return Сколько видимых строк "Book start" есть в контейнере (подменю goto_menu скрыто)
     */
    private int countShownStartRows() {
        // ViewGroup.findViewsWithText descends only into children whose visibility is VISIBLE, so
        // rows of hidden menus are not counted.
        ArrayList<View> rows = new ArrayList<View>();
        m_container.findViewsWithText(rows, "Book start", View.FIND_VIEWS_WITH_TEXT);
        return rows.size();
    }

    @Test
    public void settersChangeTheRowViews() {
        // Disabling the row dims its text and also removes its submenu arrow with GONE.
        m_menu.setMenuEnabled(R.id.menu_goto, false);
        assertFalse(row(R.id.menu_goto).findViewById(R.id.item_text).isEnabled());
        assertEquals(View.GONE, row(R.id.menu_goto).findViewById(R.id.item_more_image).getVisibility());
        m_menu.setMenuChecked(R.id.menu_next, true);
        assertEquals(View.VISIBLE, row(R.id.menu_next).findViewById(R.id.item_check_image).getVisibility());
        // Unchecking uses INVISIBLE rather than GONE, so the check image keeps its space in the
        // row.
        m_menu.setMenuChecked(R.id.menu_next, false);
        assertEquals(View.INVISIBLE, row(R.id.menu_next).findViewById(R.id.item_check_image).getVisibility());
        m_menu.setMenuText(R.id.menu_next, "Forward");
        assertEquals("Forward", ((TextView) row(R.id.menu_next).findViewById(R.id.item_text)).getText().toString());
        m_menu.setMenuValue(R.id.menu_next, "5%");
        assertEquals("5%", ((TextView) row(R.id.menu_next).findViewById(R.id.item_value)).getText().toString());
        // The value can come from a string resource.
        m_menu.setMenuValue(R.id.menu_prev, R.string.menu_start);
        assertEquals("Book start", ((TextView) row(R.id.menu_prev).findViewById(R.id.item_value)).getText().toString());
        // setMenuValueEx shows another item's title as this row's value.
        m_menu.setMenuValueEx(R.id.menu_goto, R.id.menu_chapter_next);
        assertEquals("Next chapter", ((TextView) row(R.id.menu_goto).findViewById(R.id.item_value)).getText().toString());
    }

    @Test
    public void buttonListenersAreCalled() {
        final List<Integer> clicked = new ArrayList<Integer>();
        // One listener serves all four buttons and records the clicked view's id. The resulting
        // order proves each setter wired its own button.
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(final View v) {
                clicked.add(v.getId());
            }
        };
        m_menu.setBackButtonListener(listener);
        m_menu.setSelectButtonListener(listener);
        m_menu.setUpButtonListener(listener);
        m_menu.setDownButtonListener(listener);
        int[] buttons = { R.id.backButton, R.id.selectButton, R.id.navigator_up, R.id.navigator_down };
        for (int id : buttons) {
            m_menu.findViewById(id).performClick();
        }
        assertEquals(List.of(R.id.backButton, R.id.selectButton, R.id.navigator_up, R.id.navigator_down), clicked);
        // Hiding the navigator hides its up button as well.
        m_menu.setNavigatorVisibility(View.GONE);
        assertFalse(m_menu.findViewById(R.id.navigator_up).isShown());
    }
}
