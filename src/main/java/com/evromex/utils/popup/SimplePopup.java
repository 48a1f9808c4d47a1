/*
 * Lets PopupManager change a popup's buttons by DialogInterface constant and dismiss it.
 */
package com.evromex.utils.popup;

public interface SimplePopup {
    void setButtonEnabled(int button, boolean enabled);

    void setButtonText(int button, String buttonText);

    void destroy();
}
