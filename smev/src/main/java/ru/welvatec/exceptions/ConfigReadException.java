/*
 * Unchecked, so configuration read failures propagate without throws clauses; it has message-only
 * and message-with-cause forms.
 */
package ru.welvatec.exceptions;

/**
 * Ошибка чтения конфигурации модуля СМЭВ
 */
public class ConfigReadException extends RuntimeException {

    public ConfigReadException(String message) {
        super(message);
    }

    public ConfigReadException(String message, Throwable cause) {
        super(message, cause);
    }
}
