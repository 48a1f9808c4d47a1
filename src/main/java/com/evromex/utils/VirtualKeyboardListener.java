/*
 * Input callbacks implemented by VirtualKeyboardHandler, which forwards text, OK and back events
 * to native code.
 */
package com.evromex.utils;

public interface VirtualKeyboardListener {
    void onTextSelectionChanged(int selectionStart, int selectionEnd);
    void onTextChanged(String newText);
    void onInputOk();
    void onBackPressed();
}
