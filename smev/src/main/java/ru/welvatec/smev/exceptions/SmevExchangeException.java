package ru.welvatec.smev.exceptions;

/**
 * Ошибка обмена со СМЭВ: отказ СМЭВ (SOAP Fault), ошибка связи или неверные данные запроса
 */
public class SmevExchangeException extends Exception {

    public SmevExchangeException(String message) {
        super(message);
    }

    public SmevExchangeException(String message, Throwable cause) {
        super(message, cause);
    }
}
