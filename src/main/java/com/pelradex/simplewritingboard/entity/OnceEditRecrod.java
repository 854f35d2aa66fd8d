/*
 * Holds a cursor position together with a text string in one mutable pair, read and changed
 * through plain getters and setters.
 */
package com.pelradex.simplewritingboard.entity;

public class OnceEditRecrod {
    private int cursorPosition;
    private String nowText;

    public OnceEditRecrod(int cursorPosition, String nowText) {
        this.cursorPosition = cursorPosition;
        this.nowText = nowText;
    }

    public int getCursorPosition() {
        return cursorPosition;
    }

    public void setCursorPosition(int cursorPosition) {
        this.cursorPosition = cursorPosition;
    }

    public String getNowText() {
        return nowText;
    }

    public void setNowText(String nowText) {
        this.nowText = nowText;
    }
}
