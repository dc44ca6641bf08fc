/*
 * Static helper for an e-ink framebuffer device. When the class loads, it allocates a 480000-byte
 * direct buffer and opens the framebuffer device and the redraw control file. If any of these
 * steps fails, every operation becomes a no-op. Callers fill the buffer obtained from getBuffer,
 * then updateBuffer copies it to the device and triggers a redraw. doInvalidate switches direct
 * mode off at once and schedules it back on after a second. A version counter lets a later
 * invalidate or cancelInvalidate void such a pending switch.
 */
package net.garvavex.common;

import android.util.Log;
import android.view.View;

import java.io.FileWriter;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Прямое рисование на eInk дисплее
 */
public final class DirectDraw {
    /**
     * Файл системы для включения/выключения прямого рисования
     */
    private static final String s_directDrawEnabler = "/sys/devices/platform/s1d13521fb.0/enable";
    /**
     * Файл перерисовки eInk дисплея
     */
    private static final String s_directDrawRedraw = "/sys/devices/platform/s1d13521fb.0/redraw";
    /**
     * Файл для прямого доступа к eInk дисплею
     */
    private static final String s_directDrawFrameBuffer = "/dev/graphics/fb2";
    /**
     * Буфер для прямого отображения данных на eInk Дисплее
     */
    private static ByteBuffer s_directDrawBuffer = null;
    /**
     * Внутренний счетчик, позволяющий отменять использование прямого рисования на дисплее
     */
    private static int s_invalidateVersion;
    /**
     * Флаг, поддерживается ли прямое рисование
     */
    private static boolean s_directDrawPossible;
    /**
     * Файл прямого доступа к eInk дисплею
     */
    private static RandomAccessFile frameBufferFile;
    /**
     * Файл перерисовки eInk дисплея
     */
    private static FileWriter redrawWriter;
    /**
     * Внутреннее значение режима прямого рисования
     */
    private static String s_enableValue = "2";

    static {
        s_directDrawBuffer = ByteBuffer.allocateDirect(480000);
        try {
            frameBufferFile = new RandomAccessFile(s_directDrawFrameBuffer, "rw");
            // Writing one zero byte at offset 0 checks that the device is writable. A failure here
            // marks direct drawing as unavailable.
            frameBufferFile.write(0);
            redrawWriter = new FileWriter(s_directDrawRedraw);

            s_directDrawPossible = true;
        } catch (Exception e) {
            Log.d("DirectDraw", "Frame buffer not accessible");
            s_directDrawPossible = false;
        }
    }

    /**
     * Задать значение для включения прямого рисования
     * @param value Значение
     */
    public static void setEnableValue(final String value) {
        s_enableValue = value;
    }

    /**
     * Возвращает поддерживается ли на устройстве прямое рисование
     * @return true, если поддерживается
     */
    public static boolean isDirectDrawPossible() {
        return s_directDrawPossible;
    }

    /**
     * Возвращает буфер для прямого отображения данных на eInk дисплее
     * @return Буфер для прямого отображения данных на eInk дисплее
     */
    public static ByteBuffer getBuffer() {
        ((Buffer) s_directDrawBuffer).rewind();
        return s_directDrawBuffer;
    }

    /**
     * Посылаем созданный буфер на отображение на eInk Дисплее
     */
    public static void updateBuffer() {
        if (!s_directDrawPossible) {
            return;
        }
        try {
            ((Buffer) s_directDrawBuffer).rewind();
            frameBufferFile.seek(0);
            frameBufferFile.getChannel().write(s_directDrawBuffer);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // The redraw is triggered only after the copy succeeds, because the method returns early
        // when the copy fails.
        try {
            redrawWriter.write("1");
            redrawWriter.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Включить (true) или выключить прямое рисование на дисплее
     * @param drawFlag true, если надо включить режим
     */
    public static void directDrawMode(final boolean drawFlag) {
        if (!s_directDrawPossible) {
            return;
        }
        try {
            // A new writer is opened and closed on each call. It writes "1" when disabling and the
            // configurable s_enableValue when enabling.
            FileWriter writer = new FileWriter(s_directDrawEnabler);
            try {
                writer.write(drawFlag ? s_enableValue : "1");
            } finally {
                writer.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Отложенное отображение на дисплее (изменение режима, задержка, перерисовка)
     * @param view UI элемент, для доступа к потоку
     */
    public static void doInvalidate(final View view) {
        if (s_directDrawPossible) {
            // cancelInvalidate increments the version, and the runnable captures the new value.
            // Only the latest scheduled runnable re-enables the mode. For example, two calls
            // within a second capture v+1 and then v+2, so the first runnable finds a mismatch and
            // does nothing.
            DirectDraw.cancelInvalidate();
            view.postDelayed(new DirectDrawRunnable(s_invalidateVersion), 1000);
        }
    }

    /**
     * Отменить прямое рисование на eInk дисплее
     */
    public static void cancelInvalidate() {
        if (s_directDrawPossible) {
            s_invalidateVersion++;
            directDrawMode(false);
        }
    }

    /**
     * Перейти в режим прямого отображения
     */
    public static void invalidate() {
        if (s_directDrawPossible) {
            s_invalidateVersion++;
            directDrawMode(true);
        }
    }

    /**
     * Класс, описывающий перерисовку eInk дисплея, для отложенноого вызова
     */
    private static class DirectDrawRunnable implements Runnable {
        /**
         * Текущее версия для контроля действительности рисования
         */
        private final int m_version;

        /**
         * Конструктор с указанием текущей версии
         * @param version Текущая версия
         */
        public DirectDrawRunnable(final int version) {
            m_version = version;
        }

        /**
         * @see Runnable#run()
         */
        @Override
        public void run() {
            // The mode is enabled only if no invalidate or cancelInvalidate has run since this
            // runnable was scheduled.
            if (s_invalidateVersion == m_version) {
                DirectDraw.directDrawMode(true);
            }
        }
    }
}
