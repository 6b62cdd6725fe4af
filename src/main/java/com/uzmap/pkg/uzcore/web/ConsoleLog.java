/*
 * Captures one WebView console message as immutable fields and converts its level once, in from,
 * so readers compare plain Log priorities instead of WebView levels.
 */
package com.uzmap.pkg.uzcore.web;

import android.util.Log;
import android.webkit.ConsoleMessage;

/**
 * A page's console message, with its level as an android.util.Log priority (6 = error).
 */
public class ConsoleLog {

    public final String message;

    public final String source;

    public final int line;

    private final int level;

    public ConsoleLog(String message, String source, int line, int level) {
        this.message = message;
        this.source = source;
        this.line = line;
        this.level = level;
    }

    public static ConsoleLog from(ConsoleMessage m) {
        int level;
        // ERROR, WARNING, DEBUG and TIP map to their Log priorities; any other level, such as LOG,
        // becomes INFO.
        switch (m.messageLevel()) {
            case ERROR:
                level = Log.ERROR;
                break;
            case WARNING:
                level = Log.WARN;
                break;
            case DEBUG:
                level = Log.DEBUG;
                break;
            case TIP:
                level = Log.VERBOSE;
                break;
            default:
                level = Log.INFO;
        }
        return new ConsoleLog(m.message(), m.sourceId(), m.lineNumber(), level);
    }

    public String getMessage() {
        return message;
    }

    public int getLevel() {
        return level;
    }

    @Override
    public String toString() {
        // Reads as message (source:line), for example "x is undefined (index.html:12)".
        return message + " (" + source + ":" + line + ")";
    }
}
