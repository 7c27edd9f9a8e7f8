package ru.welvatec.smev3.fns.fnsdoc;

import ru.welvatec.abonent.error_v1.ErrorCodeEnum;
import ru.welvatec.smev3.CommonHandler;
import ru.welvatec.smev3.fns.docs.abonent.PbFNSDOCResponseResponse;

/**
 * Ответы с ошибкой при отправке квитанции или ответа на запрос ФНС с транспортными контейнерами
 */
public final class FNSDOCHandler {

    private FNSDOCHandler() {
    }

    public static PbFNSDOCResponseResponse createErrorResponse(ErrorCodeEnum code, String description) {
        return CommonHandler.createErrorResponse(PbFNSDOCResponseResponse::new, PbFNSDOCResponseResponse::setError,
                code, description);
    }
}
