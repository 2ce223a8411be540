package com.fenvaro.videostorecompat.widget;

/** The user (or the system) refused access; carries the URI of the place to ask for again. */
public class DeniedByUserException extends Exception {
    private final String uriPrefix;

    public DeniedByUserException() {
        this(null, "");
    }

    public DeniedByUserException(String message, String uriPrefix) {
        super(message);
        this.uriPrefix = uriPrefix;
    }

    public String getUriPrefix() {
        return uriPrefix;
    }
}
