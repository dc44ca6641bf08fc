/*
 * Builds a touchscreen menu tree from an XML menu resource and moves through it as a stack of
 * views. The constructor parses the resource, drawing the first menu with an id itself and turning
 * each later one into a hidden submenu keyed by that id. An item click goes first to the optional
 * listener; if the listener declines, the item's target id picks a submenu to show. Back clicks
 * (when the listener allows) and listener-handled submenu clicks pop the stack, and the setMenu*
 * methods change item views found by id inside the shared container.
 */
package net.garvavex.common;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Stack;

import net.garvavex.textReader.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Root touchscreen menu. The first menu in the resource is drawn here, every
 * following one becomes a submenu that is reached through the item targets.
 */
public class TouchscreenMenuView extends BaseTouchscreenMenu {
    /**
     * Log tag used when parsing the menu resource fails in the constructor.
     */
    private static String s_logName = "FileBrowser";
    /**
     * Submenus keyed by menu id. The constructor and addSubMenu fill it, and onMenuClick and
     * goToMenu read it when an item's target id or a caller names a menu.
     */
    private final Hashtable<Integer, BaseTouchscreenMenu> m_subMenus;
    // hold the history of menu-clicks, so that the back-button can navigate
    // back through the tree
    private final Stack<BaseTouchscreenMenu> m_menuStack;
    // allows the owner of this view to handle menu clicks so that they can
    // decide when to hide the menu and when not to, perform custom behavior etc
    private OnMenuListener m_menuListener;
    /**
     * Container searched by the setMenu* methods, so an item id is found anywhere under it, not
     * only in this menu's own layout.
     */
    private final FrameLayout m_container;

    public TouchscreenMenuView(Context context, FrameLayout container, int menuResourceId) {
        super(context, container, R.layout.touchscreen_main_menu);
        m_container = container;
        m_subMenus = new Hashtable<Integer, BaseTouchscreenMenu>();
        m_menuStack = new Stack<BaseTouchscreenMenu>();
        // The root is the bottom stack entry. hideTouchscreenMenu never pops when fewer than two
        // entries remain, so this view stays at the bottom.
        m_menuStack.push(this);
        LinearLayout menuView = (LinearLayout) findViewById(R.id.mainMenu);
        XmlResourceParser xml = this.getResources().getXml(menuResourceId);
        try {
            boolean firstMenu = true;
            int eventType = xml.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name;
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    name = xml.getName();
                    // Only <menu> tags that have an id attribute count. The first one becomes the
                    // visible main menu, and every later one becomes a submenu.
                    if (name.equals("menu") && xml.getAttributeValue(null, "id") != null) {
                        MenuData menu = new MenuData(xml, context);
                        if (firstMenu) {
                            firstMenu = false;
                            drawMenu(menu, menuView, true);
                        } else {
                            // Later menus are keyed by their parsed id, so a second menu with the
                            // same id replaces the first in the map.
                            m_subMenus.put(menu.getId(), new TouchscreenSubMenuView(context, container, this, menu));
                        }
                    }
                default:
                    break;
                }
                eventType = xml.next();
            }
        } catch (XmlPullParserException ex) {
            Log.e(s_logName, "XmlPullParserException: " + ex);
        } catch (IOException ex) {
            Log.e(s_logName, "IOException: " + ex);
        } finally {
            xml.close();
        }
    }

    /**
     * Hashtable.put replaces any submenu already stored under menuId.
     */
    public void addSubMenu(int menuId, MenuData menu, FrameLayout container) {
        m_subMenus.put(menuId, new TouchscreenSubMenuView(getContext(), container, this, menu));
    }

    public void removeSubMenu(int menuId, FrameLayout container) {
        // The view is removed from the given container only if a submenu was registered, and the
        // map entry is dropped either way.
        BaseTouchscreenMenu subMenu = m_subMenus.get(menuId);
        if (subMenu != null)
            container.removeView(subMenu);
        m_subMenus.remove(menuId);
    }

    /**
     * These setters only attach listeners or visibility to views of the main-menu layout; this
     * class does not handle those buttons itself.
     */
    public void setBackButtonListener(OnClickListener listener) {
        findViewById(R.id.backButton).setOnClickListener(listener);
    }

    public void setMenuListener(OnMenuListener listener) {
        m_menuListener = listener;
    }
    
    public void setNavigatorVisibility(int visibility) {
        findViewById(R.id.navigator).setVisibility(visibility);
    }
    
    public void setUpButtonListener(OnClickListener listener) {
        findViewById(R.id.navigator_up).setOnClickListener(listener);
    }
    
    public void setDownButtonListener(OnClickListener listener) {
        findViewById(R.id.navigator_down).setOnClickListener(listener);
    }
    
    public void setUpButtonLongListener(OnLongClickListener listener) {
        findViewById(R.id.navigator_up).setOnLongClickListener(listener);
    }
    
    public void setDownButtonLongListener(OnLongClickListener listener) {
        findViewById(R.id.navigator_down).setOnLongClickListener(listener);
    }

    public void setSelectButtonListener(OnClickListener listener) {
        findViewById(R.id.selectButton).setOnClickListener(listener);
    }

    public void onClick(View v) {
        // The clicked view's tag must be the MenuItem it was drawn for. Null is passed as the
        // menu, so a listener-handled click on the root does not step back.
        MenuItem item = (MenuItem) v.getTag();
        onMenuClick(item, null, false);
    }

    /**
     * Returning true consumes the long press, so Android does not also deliver a normal click.
     */
    public boolean onLongClick(View v) {
        MenuItem item = (MenuItem) v.getTag();
        onMenuClick(item, null, true);
        return true;
    }

    /**
     * Public so that other classes can fire the menu commands.
     * view is the submenu the item was clicked in, or null for the main menu
     * and for long clicks.
     */
    public void onMenuClick(MenuItem item, BaseTouchscreenMenu view, boolean isLong) {
        // The listener sees every item first. A submenu target is looked up only when there is no
        // listener or it returns false.
        if (m_menuListener != null && m_menuListener.onMenu(item)) {
            // the menu listener handled it, so step back out of the submenu
            if (view != null) {
                hideTouchscreenMenu();
            }
        }  else if (m_subMenus != null) {
            // this menu view doesn't handle it, so maybe we have a submenu
            // which does
            Integer id = 0;
            // A long click tries the long target first and falls back to the normal target when
            // that is 0. Example: long target 0 and target 7 give id 7, which shows submenu 7 if
            // it is registered; id 0 or an unregistered id does nothing.
            if (isLong) {
                id = item.getLongTargetId();
            }
            if (id == 0) {
                id = item.getTargetId();
            }
            if (id != 0 && m_subMenus.containsKey(id)) {
                BaseTouchscreenMenu menu = m_subMenus.get(id);
                showTouchscreenMenu(menu);
            }
        }
    }

    public void setMenuEnabled(int id, boolean enabled) {
        // The view's tag must be a MenuItem. For an item with a submenu target, the "more" image
        // shows only while the item is enabled, and GONE removes its space. The text view is
        // enabled or disabled along with the row.
        View view = m_container.findViewById(id);
        if (view != null) {
            view.setEnabled(enabled);
            if (((MenuItem) view.getTag()).getTargetId() != 0) {
                ImageView rightImage = (ImageView) view.findViewById(R.id.item_more_image);
                if (enabled)
                    rightImage.setVisibility(View.VISIBLE);
                else
                    rightImage.setVisibility(View.GONE);
            }
            TextView textView = (TextView) view.findViewById(R.id.item_text);
            textView.setEnabled(enabled);
        }
    }

    public void setMenuVisibility(int id, int visibility) {
        View view = m_container.findViewById(id);
        if (view != null)
            view.setVisibility(visibility);
    }
    
    public void setMenuChecked(int id, boolean checked) {
        View view = m_container.findViewById(id);
        if (view != null) {
            // INVISIBLE keeps the space of the check image, so the row does not shift when it is
            // toggled.
            ImageView rightImage = (ImageView) view.findViewById(R.id.item_check_image);
            if (checked)
                rightImage.setVisibility(View.VISIBLE);
            else
                rightImage.setVisibility(View.INVISIBLE);
        }
    }

    public void setMenuValue(int id, String value) {
        View view = m_container.findViewById(id);
        if (view != null) {
            TextView textView = (TextView) view.findViewById(R.id.item_value);
            textView.setText(value);
        }
    }
    
    public void setMenuText(int id, String item) {
        View view = m_container.findViewById(id);
        if (view != null) {
            TextView textView = (TextView) view.findViewById(R.id.item_text);
            textView.setText(item);
        }
    }
    
    public void setMenuValue(int id, int value) {
        View view = m_container.findViewById(id);
        if (view != null) {
            TextView textView = (TextView) view.findViewById(R.id.item_value);
            // TextView.setText(int) treats value as a string resource id, not as a number to
            // print.
            textView.setText(value);
        }
    }
    
    /**
     * Sets the value text of item id to the title of item valueId. Nothing changes unless both
     * views exist under the container.
     */
    public void setMenuValueEx(int id, int valueId) {
        View view = m_container.findViewById(id);
        if (view != null) {
            View value = m_container.findViewById(valueId);
            if (value != null) {
                TextView textView = (TextView) view.findViewById(R.id.item_value);
                MenuItem item = (MenuItem) value.getTag();
                textView.setText(item.getTitle());
            }
        }
    }

    /**
     * With no listener, back always returns one level. With a listener, back returns only when
     * onMenuBack(id) gives true.
     */
    public void onMenuBackClick(BaseTouchscreenMenu currentMenu, int id) {
        if (m_menuListener != null) {
            if (m_menuListener.onMenuBack(id)) {
                this.hideTouchscreenMenu();
            }
        } else {
            this.hideTouchscreenMenu();
        }
    }

    
    /**
     * Nothing happens when newMenu is already on top, so a repeated click does not push it twice.
     * Otherwise newMenu is pushed and shown with the slide_left_in animation, and the old top
     * plays slide_left_out and is set GONE.
     */
    public void showTouchscreenMenu(BaseTouchscreenMenu newMenu) {
        BaseTouchscreenMenu currentMenu = m_menuStack.peek();
        if (currentMenu != newMenu) {
            m_menuStack.push(newMenu);
            Animation inAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_left_in);
            newMenu.startAnimation(inAnimation);
            newMenu.setVisibility(VISIBLE);
            Animation outAnim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_left_out);
            currentMenu.startAnimation(outAnim);
            currentMenu.setVisibility(GONE);
        }
    }
    
    public void hideTouchscreenMenu() {
        // With only the root left, the call does nothing. Otherwise the top is popped, and the
        // menu under it is shown with the slide_right animations.
        if (m_menuStack.size() >= 2) {
            BaseTouchscreenMenu currentMenu = m_menuStack.pop();
            BaseTouchscreenMenu newMenu = m_menuStack.peek();
            Animation inAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_right_in);
            newMenu.startAnimation(inAnimation);
            newMenu.setVisibility(VISIBLE);
            Animation outAnim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_right_out);
            currentMenu.startAnimation(outAnim);
            currentMenu.setVisibility(GONE);
        }
    }
    
    public void goToRoot() {
        // Each call pops one entry while two or more remain, so the loop stops with only the root
        // left.
        while (m_menuStack.size() > 1)
            hideTouchscreenMenu();
    }

    public void goToMenu(int menuId) {
        // Unknown ids are ignored. The submenu is pushed straight on top of the current menu, so
        // back returns to wherever the user was.
        if (m_subMenus.containsKey(menuId)) {
            BaseTouchscreenMenu menu = m_subMenus.get(menuId);
            showTouchscreenMenu(menu);
        }
    }

}
