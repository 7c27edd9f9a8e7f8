package ru.welvatec.smev3.fns.nalflproc;

import ru.welvatec.abonent.error_v1.ErrorCodeEnum;
import ru.welvatec.smev3.CommonHandler;
import ru.welvatec.smev3.fns.abonent.PbNALFLPROCResponseResponse;

/**
 * Ответы с ошибкой при отправке ответа на запрос ФНС об уточнении информации о суммах выплаченных процентов
 */
public final class NALFLPROCHandler {

    private NALFLPROCHandler() {
    }

    public static PbNALFLPROCResponseResponse createErrorResponse(ErrorCodeEnum code, String description) {
        return CommonHandler.createErrorResponse(PbNALFLPROCResponseResponse::new, PbNALFLPROCResponseResponse::setError,
                code, description);
    }
}
