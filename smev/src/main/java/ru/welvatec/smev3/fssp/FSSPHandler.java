package ru.welvatec.smev3.fssp;

import ru.welvatec.abonent.error_v1.ErrorCodeEnum;
import ru.welvatec.abonent.error_v1.SubErrorType;

/**
 * Описание ошибок в ответах абонентам на запросы обмена с ФССП
 */
public final class FSSPHandler {

    private FSSPHandler() {
    }

    /**
     * Ошибка с кодом и описанием для элемента Error ответа
     */
    public static SubErrorType formErrorMessage(ErrorCodeEnum code, String description) {
        SubErrorType error = new SubErrorType();
        error.setErrorCode(code);
        error.setDescription(description);
        return error;
    }
}
