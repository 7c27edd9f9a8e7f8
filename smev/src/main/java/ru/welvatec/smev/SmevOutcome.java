package ru.welvatec.smev;

import java.util.Map;

/**
 * Сервис, который отправляет в СМЭВ запросы своих типов
 */
public interface SmevOutcome {

    /**
     * Код запроса - пространства имен запроса и ответа
     */
    Map<String, RequestNamespaces> availableRequestsNamespaces();
}
