/*
 * The reader's screen. It opens the FB2 book that the VIEW intent names, shows one page of its
 * text at a time under the book title, and is driven by the touchscreen menu made from the app's
 * menu resource: next and previous page, and a Go-to submenu with the book start and the next and
 * previous chapter. The navigator buttons turn pages too, and the back button closes the reader.
 */
package net.garvavex.textReader;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import net.garvavex.bookParser.BaseBookReader;
import net.garvavex.bookParser.XmlBookReader;
import net.garvavex.common.BaseTouchscreenMenu;
import net.garvavex.common.DirectDraw;
import net.garvavex.common.MenuItem;
import net.garvavex.common.Pair;
import net.garvavex.common.TouchscreenMenuView;

/**
 * Окно чтения книги
 */
public class ReaderActivity extends Activity implements BaseTouchscreenMenu.OnMenuListener {
    /**
     * Примерное количество символов на странице
     */
    private static final int s_pageSize = 1000;
    private FB2Book m_book;
    private BaseBookReader m_reader;
    private TextView m_pageView;
    private TouchscreenMenuView m_menu;
    /**
     * Позиция начала текста книги
     */
    private long m_bookStart;
    /**
     * Позиция фрагмента, с которого начинается текущая страница
     */
    private long m_pageStart;
    /**
     * Позиция и смещение в фрагменте начала следующей страницы
     */
    private long m_nextStart;
    private int m_nextOffset;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reader);
        m_pageView = (TextView) findViewById(R.id.page);
        m_menu = new TouchscreenMenuView(this, (FrameLayout) findViewById(R.id.container), R.xml.reader_menu);
        m_menu.setMenuListener(this);
        m_menu.setBackButtonListener(new View.OnClickListener() {
            public void onClick(final View v) {
                finish();
            }
        });
        m_menu.setUpButtonListener(new View.OnClickListener() {
            public void onClick(final View v) {
                previousPage();
            }
        });
        m_menu.setDownButtonListener(new View.OnClickListener() {
            public void onClick(final View v) {
                nextPage();
            }
        });

        Uri data = getIntent().getData();
        if (data == null) {
            m_pageView.setText(R.string.no_book);
            return;
        }
        m_book = new FB2Book(data.getPath());
        m_book.init();
        m_reader = m_book.getReader();
        setTitle(m_book.getTitle());
        if (m_reader == null) {
            m_pageView.setText(getString(R.string.book_unreadable, data.getPath()));
            return;
        }
        m_bookStart = m_reader.getPosition();
        showPage(m_bookStart, 0);
    }

    /**
     * Показать страницу, начинающуюся с позиции
     * @param position Позиция фрагмента
     * @param offset Смещение в фрагменте
     */
    private void showPage(final long position, final int offset) {
        m_pageStart = position;
        m_reader.reset(position);
        m_reader.advance();
        m_reader.setOffset(offset);
        StringBuilder page = new StringBuilder(m_book.getTitle()).append("\n");
        int size = 0;
        while (!m_reader.isFinished() && size < s_pageSize) {
            CharSequence text = m_reader.getText();
            if (text != null) {
                if ((m_reader.getFlags() & XmlBookReader.s_newLineFlag) != 0 && m_reader.getOffset() == 0) {
                    page.append('\n');
                }
                int end = Math.min(text.length(), m_reader.getOffset() + s_pageSize - size);
                page.append(text, m_reader.getOffset(), end);
                size += end - m_reader.getOffset();
                m_reader.setOffset(end);
                if (end < text.length()) {
                    break;
                }
            }
            m_reader.advance();
        }
        m_nextStart = m_reader.getPosition();
        m_nextOffset = m_reader.isFinished() ? -1 : m_reader.getOffset();
        m_pageView.setText(page);
        m_menu.setMenuValue(R.id.menu_goto, String.format(Locale.ROOT, "%.0f%%", m_reader.getPercent(m_pageStart)));
        DirectDraw.doInvalidate(m_pageView);
    }

    private void nextPage() {
        if (m_reader != null && m_nextOffset >= 0) {
            showPage(m_nextStart, m_nextOffset);
        }
    }

    private void previousPage() {
        if (m_reader != null) {
            m_reader.seekBackwards(m_pageStart, s_pageSize);
            showPage(m_reader.getPosition(), 0);
        }
    }

    /**
     * Перейти к главе
     * @param step 1 - к следующей, -1 - к предыдущей
     */
    private void goToChapter(final int step) {
        List<Pair<Long, String>> chapters = m_book.getChapters();
        // the current chapter is the last one starting at or before the first text of the page
        m_reader.reset(m_pageStart);
        m_reader.advance();
        int current = -1;
        while (current + 1 < chapters.size() && chapters.get(current + 1).getFirst() <= m_reader.getPosition()) {
            current++;
        }
        int index = Math.max(0, Math.min(chapters.size() - 1, current + step));
        showPage(chapters.get(index).getFirst(), 0);
    }

    @Override
    public boolean onMenu(final MenuItem menuItem) {
        if (m_reader == null) {
            return false;
        }
        int id = menuItem.getId();
        if (id == R.id.menu_next) {
            nextPage();
        } else if (id == R.id.menu_prev) {
            // not handled, so that a long click still opens the Go-to submenu
            previousPage();
            return false;
        } else if (id == R.id.menu_start) {
            showPage(m_bookStart, 0);
        } else if (id == R.id.menu_chapter_next) {
            goToChapter(1);
        } else if (id == R.id.menu_chapter_prev) {
            goToChapter(-1);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public boolean onMenuBack(final int targetId) {
        return true;
    }
}
