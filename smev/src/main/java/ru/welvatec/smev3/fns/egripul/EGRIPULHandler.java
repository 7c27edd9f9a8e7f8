/*
 * Builds EGRIPULResponse objects that carry only an error, passing the response constructor and
 * its setError setter to the shared CommonHandler factory.
 */
package ru.welvatec.smev3.fns.egripul;

import ru.welvatec.abonent.error_v1.ErrorCodeEnum;
import ru.welvatec.smev3.CommonHandler;
import ru.welvatec.smev3.fns.egripul.abonent.EGRIPULResponse;

/**
 * Ответы с ошибкой на запросы выписки из ЕГРИП/ЕГРЮЛ
 */
public final class EGRIPULHandler {

    /**
     * Private constructor: the class only offers the static factory.
     */
    private EGRIPULHandler() {
    }

    public static EGRIPULResponse createErrorResponse(ErrorCodeEnum code, String description) {
        return CommonHandler.createErrorResponse(EGRIPULResponse::new, EGRIPULResponse::setError,
                code, description);
    }
}
