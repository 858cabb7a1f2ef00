// Stand-in for the real consent SDK (UMP), which is not rebuilt here: an error message.
package com.google.android.ump;

public class FormError {

    private final String message;

    public FormError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
