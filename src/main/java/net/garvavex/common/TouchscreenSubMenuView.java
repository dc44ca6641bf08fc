/*
 * A submenu view drawn from one parsed MenuData. It stays hidden until the root view shows it, and
 * it passes its back button and item clicks to the owning root view, which keeps the navigation
 * stack.
 */
package net.garvavex.common;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import net.garvavex.textReader.R;

public class TouchscreenSubMenuView extends BaseTouchscreenMenu {

    private final TouchscreenMenuView m_parent;
    private final int m_menuId;

    public TouchscreenSubMenuView(Context context, FrameLayout container, TouchscreenMenuView ownerView, MenuData data) {
        super(context, container, R.layout.touchscreen_menu);
        ImageButton backButton = (ImageButton) findViewById(R.id.backFlowButton);
        backButton.setOnClickListener(this);
        drawMenu(data, (LinearLayout) findViewById(R.id.subMenu), false);
        // start off hidden
        setVisibility(GONE);
        m_parent = ownerView;
        // The id goes along with back clicks, so the root's listener can tell which submenu is
        // being left.
        m_menuId = data.getId();
    }

    public void onClick(View v) {
        // the back button returns to the previous menu, any other view is a menu item
        int id = v.getId();
        if (id == R.id.backFlowButton) {
            m_parent.onMenuBackClick(this, m_menuId);
        } else {
            // Passing this as the menu lets the root step back out when its listener handles the
            // item.
            m_parent.onMenuClick((MenuItem) v.getTag(), this, false);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        MenuItem item = (MenuItem) v.getTag();
        // Long clicks pass null, so a listener-handled long click leaves this submenu open.
        m_parent.onMenuClick(item, null, true);
        return true;
    }

}
