package ru.welvatec.abonent.error_v1;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Коды ошибок в ответах абонентам
 */
@XmlType(name = "ErrorCodeEnum")
@XmlEnum
public enum ErrorCodeEnum {
    /**
     * Внутренняя ошибка
     */
    INTERNAL_ERROR,
    /**
     * Неверный запрос
     */
    BAD_REQUEST,
    /**
     * Данные не найдены
     */
    NO_DATA,
    /**
     * Запрос отклонен ведомством
     */
    REJECTED
}
