/*
 * Reads keys and the window height from the native Windows console through JNA bindings for
 * kernel32 and msvcrt. The constructor looks up the standard handles and the original input
 * console mode; if any lookup fails, input is treated as not a console and reads fall back to
 * getwchar. A console read clears processed input from the saved mode so control keys such as
 * Ctrl+C arrive as input, and close writes the saved mode back. Two-part keys are merged into one
 * value at or above 0xe000.
 */
package at.renbetix.toolchain.lib.util;

import com.sun.jna.LastErrorException;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.ptr.IntByReference;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

final class _WindowsConsole implements AutoCloseable {
    /**
     * Returned for codes outside the accepted ranges.
     */
    private static final int INVALID_KEY = 0xFFFE;

    /**
     * Both libraries load as the object is built, so a missing library fails the constructor,
     * which ConsoleStream catches.
     */
    private final Msvcrt _msvcrt = Native.load("msvcrt", Msvcrt.class);
    private final Kernel32 _kernel32 = Native.load("kernel32", Kernel32.class);
    private Pointer _hStdIn;
    private Pointer _hStdOut;
    /**
     * Saved at construction; each console read derives its mode from this value, and close
     * restores it.
     */
    private int _stdInOrigConsoleMode;
    private boolean _stdInIsConsole;

    interface Kernel32 extends Library {
        /**
         * The all-ones handle value at pointer width: -1 on 64-bit, and 4294967295 (unsigned
         * 32-bit all-ones) on 32-bit, matching what Pointer.nativeValue returns.
         */
        long INVALID_HANDLE_VALUE = Native.POINTER_SIZE == 8 ? -1L : 4294967295L;

        int ENABLE_PROCESSED_INPUT = 1;   /* Ctrl+C and other control keys */
        int ENABLE_LINE_INPUT      = 2;   /* line input */
        int ENABLE_ECHO_INPUT      = 4;   /* write read input on the console */
        int ENABLE_WINDOW_INPUT    = 8;

        /**
         * Both return zero on failure, which getConsoleMode and setConsoleMode turn into
         * IOException.
         */
        int GetConsoleMode(Pointer pointer, IntByReference mode) throws LastErrorException;
        int SetConsoleMode(Pointer pointer, int mode) throws LastErrorException;
        Pointer GetStdHandle(int handle) throws LastErrorException;
        void GetConsoleScreenBufferInfo(Pointer pointer, CONSOLE_SCREEN_BUFFER_INFO info) throws LastErrorException;

        enum StdHandle {
            STD_INPUT(-10),
            STD_OUTPUT(-11),
            STD_ERROR(-12);

            final int _value;

            StdHandle(int value) { _value = value; }
            public int getValue() { return _value; }
        }

        class COORD extends Structure {
            public short X;
            public short Y;

            @Override protected List<String> getFieldOrder() { return Arrays.asList("X", "Y"); }
        }

        class SMALL_RECT extends Structure {
            public short Left;
            public short Top;
            public short Right;
            public short Bottom;

            @Override protected List<String> getFieldOrder() { return Arrays.asList("Left", "Top", "Right", "Bottom"); }

            /**
             * Right and Bottom are inclusive, which is why CONSOLE_SCREEN_BUFFER_INFO adds 1: a
             * window from Top 0 to Bottom 29 is 30 rows.
             */
            public short getWidth() { return (short)(Right - Left); }
            public short getHeight() { return (short)(Bottom - Top); }
        }

        class CONSOLE_SCREEN_BUFFER_INFO extends Structure {
            public COORD         dwSize;
            public COORD         dwCursorPosition;
            public short         wAttributes;
            public SMALL_RECT    srWindow;
            public COORD         dwMaximumWindowSize;

            /**
             * JNA lays the fields out in this order, so it must match the native structure.
             */
            @Override protected List<String> getFieldOrder() {
                return Arrays.asList("dwSize", "dwCursorPosition", "wAttributes", "srWindow", "dwMaximumWindowSize");
            }

            public int getWidth() { return srWindow.getWidth() + 1; }
            public int getHeight() { return srWindow.getHeight() + 1; }
        }
    }

    interface Msvcrt extends Library {
        int _kbhit();
        int _getwch();
        int getwchar();
    }

    _WindowsConsole() {
        try {
            _hStdIn = getStdHandle(Kernel32.StdHandle.STD_INPUT);
            _stdInOrigConsoleMode = getConsoleMode(_hStdIn);
            // Stays true only if all three calls succeed; a failure in any of them sets it false,
            // including the stdout lookup after this line.
            _stdInIsConsole = true;
            _hStdOut = getStdHandle(Kernel32.StdHandle.STD_OUTPUT);
        } catch(IOException ex) {
            _stdInIsConsole = false;
        }
    }

    @Override public void close() throws IOException {
        if(!_stdInIsConsole) {
            return;
        }
        setConsoleMode(_hStdIn, _stdInOrigConsoleMode);
    }

    public int read(boolean wait) throws IOException {
        if(!_stdInIsConsole) {
            // Not a console: the C runtime's getwchar is used instead, and 0xFFFF is mapped to -1,
            // the end marker ConsoleStream checks.
            int c = _msvcrt.getwchar();
            if(c == 0xffff) {
                c = -1;
            }
            return c;
        }

        // Processed input is switched off relative to the saved mode on each console read; the
        // mode is not restored here, only in close.
        setConsoleMode(_hStdIn, _stdInOrigConsoleMode & ~Kernel32.ENABLE_PROCESSED_INPUT);
        // -2 signals that no key is waiting when wait is false; ConsoleStream always passes true.
        if(!wait && _msvcrt._kbhit() == 0) {
            return -2;
        }
        int c = _msvcrt._getwch();
        // A first code of 0 or 0xe0 announces a second code, which is offset by 0xe000, so a
        // second code of 0x48 returns 0xe048.
        if(c != 0 && c != 0xe0) {
            if(c >= 0 && c <= 0xFFFF) {
                return c;
            } else {
                return INVALID_KEY;
            }
        } else {
            c = _msvcrt._getwch();
            // Second codes above 0x18ff fall through to INVALID_KEY, which keeps merged results
            // within 0xe000 to 0xf8ff.
            if(c >= 0 && c <= 0x18ff) {
                return 0xe000 + c;
            }
        }

        return INVALID_KEY;
    }

    public int getConsoleHeight() throws IOException {
        Kernel32.CONSOLE_SCREEN_BUFFER_INFO info = new Kernel32.CONSOLE_SCREEN_BUFFER_INFO();
        // Queries the stdout handle; the height counts visible window rows, not the screen buffer
        // size.
        _kernel32.GetConsoleScreenBufferInfo(_hStdOut, info);
        return info.getHeight();
    }

    Pointer getStdHandle(Kernel32.StdHandle stdHandle) throws IOException {
        Pointer handle = _kernel32.GetStdHandle(stdHandle.getValue());
        // Both zero and the invalid handle value count as no handle and raise IOException.
        if (Pointer.nativeValue(handle) == 0L || Pointer.nativeValue(handle) == Kernel32.INVALID_HANDLE_VALUE) {
            throw new IOException("cannot get handle to " + stdHandle);
        }
        return handle;
    }

    int getConsoleMode(Pointer handle) throws IOException {
        IntByReference mode = new IntByReference();
        int rc = _kernel32.GetConsoleMode(handle, mode);
        if (rc == 0) {
            throw new IOException("GetConsoleMode() failed.");
        }
        return mode.getValue();
    }

    void setConsoleMode(Pointer handle, int mode) throws IOException {
        int rc = _kernel32.SetConsoleMode(handle, mode);
        if (rc == 0) {
            throw new IOException("SetConsoleMode() failed.");
        }
    }
}
