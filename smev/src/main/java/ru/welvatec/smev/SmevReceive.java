package ru.welvatec.smev;

import java.util.List;

/**
 * Сервис, который принимает из СМЭВ запросы своих типов
 */
public interface SmevReceive {

    /**
     * Пространства имен принимаемых запросов
     */
    List<String> availableURNs();
}
