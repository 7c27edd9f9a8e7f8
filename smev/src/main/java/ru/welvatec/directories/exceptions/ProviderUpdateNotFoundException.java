package ru.welvatec.directories.exceptions;

/**
 * В журнале нет обновлений справочника за запрошенный период
 */
public class ProviderUpdateNotFoundException extends Exception {

    public ProviderUpdateNotFoundException(String message) {
        super(message);
    }
}
