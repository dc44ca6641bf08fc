/*
 * Abstract layout that inflates its own frame from a layout resource, adds itself to a parent, and
 * fills a given layout with one inflated row per menu item. Each row carries its MenuItem as the
 * view tag and the item's id as the view id. This class is registered as the row's click listener,
 * and as its long-click listener only where the item asks for it. The handlers themselves are left
 * to subclasses, since the interfaces are declared but not implemented here. OnMenuListener is the
 * callback contract for selecting an item and for going back.
 */
package net.garvavex.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.garvavex.textReader.R;

/**
 * Меню для сенсорного экрана
 */
@SuppressWarnings({"UnusedDeclaration", "unused"})
public abstract class BaseTouchscreenMenu extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Текущий Android-layout inflater
     */
    private final LayoutInflater m_inflater;

    /**
     * Конструктор по умолчанию. Загружает фрейм из xml-описания
     * @param context Контекст приложения
     * @param parent Контейнер, в который добавляется меню
     * @param resourceId Идентификатор xml-файла описания фрейма с меню
     */
    public BaseTouchscreenMenu(final Context context, final ViewGroup parent, final int resourceId) {
        super(context);
        m_inflater = LayoutInflater.from(context);
        // Inflating with this as the root attaches the resource's views to this layout. Adding the
        // menu to the parent then shows it, so the parent must not be null.
        m_inflater.inflate(resourceId, this);
        parent.addView(this);
    }

    /**
     * Нарисовать меню
     * @param menuData   Набор кнопок для меню
     * @param menuLayout Фрейм, куда будут добавлены кнопки
     * @param backButton Не используется
     */
    public void drawMenu(final MenuData menuData, final LinearLayout menuLayout, final boolean backButton) {
        // Old rows are removed first, so each call replaces the menu instead of appending to it.
        menuLayout.removeAllViews();
        List<MenuItem> items = menuData.getItems();
        for (int i = 0; i < items.size(); i++) {
            MenuItem item = items.get(i);
            View view = m_inflater.inflate(R.layout.menu_list_item, null);
            TextView tv = (TextView) view.findViewById(R.id.item_text);
            tv.setText(item.getTitle());
            view.setOnClickListener(this);
            // Long presses are handled only on rows whose item has a nonzero long target id.
            if (item.getLongTargetId() != 0) {
                view.setOnLongClickListener(this);
            }
            // The tag lets the click handler get the MenuItem back from the clicked view.
            view.setTag(item);
            view.setId(item.getId());
            // The item_more_image view is made visible only for items with a nonzero target id.
            if (item.getTargetId() != 0) {
                ImageView iv = (ImageView) view.findViewById(R.id.item_more_image);
                iv.setVisibility(View.VISIBLE);
            }
            menuLayout.addView(view);
        }
    }

    /**
     * Отработка нажатия на одну из кнопок
     */
    public interface OnMenuListener {
        /**
         * Реакция на нажатие кнопки меню
         * @param menuItem Данные о кнопке
         */
        boolean onMenu(MenuItem menuItem);
        /**
         * Реакция на возврат по меню
         * @param targetId Идентификатор меню
         */
        boolean onMenuBack(int targetId);
    }
}
