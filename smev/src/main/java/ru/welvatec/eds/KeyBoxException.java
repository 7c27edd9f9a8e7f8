package ru.welvatec.eds;

/**
 * Ошибка загрузки ключа и сертификата ЭЦП
 */
public class KeyBoxException extends Exception {

    public KeyBoxException(String message) {
        super(message);
    }

    public KeyBoxException(String message, Throwable cause) {
        super(message, cause);
    }
}
