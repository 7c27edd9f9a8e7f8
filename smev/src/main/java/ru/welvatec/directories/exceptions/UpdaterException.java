/*
 * Checked exception, so callers must declare or handle it; it has message-only and
 * message-with-cause forms.
 */
package ru.welvatec.directories.exceptions;

/**
 * Ошибка обновления справочников
 */
public class UpdaterException extends Exception {

    public UpdaterException(String message) {
        super(message);
    }

    public UpdaterException(String message, Throwable cause) {
        super(message, cause);
    }
}
