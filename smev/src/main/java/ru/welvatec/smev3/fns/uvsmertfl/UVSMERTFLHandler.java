package ru.welvatec.smev3.fns.uvsmertfl;

import ru.welvatec.abonent.error_v1.ErrorCodeEnum;
import ru.welvatec.smev3.CommonHandler;
import ru.welvatec.smev3.fns.uvsmertfl.abonent.PbUVSMERTFLResponseResponse;

/**
 * Ответы с ошибкой при отправке ответа на сведения ФНС о снятии физического лица с учета в связи со смертью
 */
public final class UVSMERTFLHandler {

    private UVSMERTFLHandler() {
    }

    public static PbUVSMERTFLResponseResponse createErrorResponse(ErrorCodeEnum code, String description) {
        return CommonHandler.createErrorResponse(PbUVSMERTFLResponseResponse::new, PbUVSMERTFLResponseResponse::setError,
                code, description);
    }
}
