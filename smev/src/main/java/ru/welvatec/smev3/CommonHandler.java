package ru.welvatec.smev3;

import java.util.function.BiConsumer;
import java.util.function.Supplier;

import ru.welvatec.abonent.error_v1.ErrorCodeEnum;
import ru.welvatec.abonent.error_v1.SubErrorType;

/**
 * Построение ответов абонентам с описанием ошибки
 */
public final class CommonHandler {

    private CommonHandler() {
    }

    /**
     * Новый ответ, в который записана ошибка с кодом и описанием
     *
     * @param factory  создание ответа
     * @param setError запись ошибки в ответ
     */
    public static <T> T createErrorResponse(Supplier<T> factory, BiConsumer<T, SubErrorType> setError,
            ErrorCodeEnum code, String description) {
        T response = factory.get();
        SubErrorType error = new SubErrorType();
        error.setErrorCode(code);
        error.setDescription(description);
        setError.accept(response, error);
        return response;
    }
}
