package ru.welvatec.exceptions;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

/**
 * Ошибка запроса REST: ответ с указанным статусом (по умолчанию 400) и текстом причины
 */
public class RequestException extends WebApplicationException {

    public RequestException(Throwable cause) {
        this(Response.Status.BAD_REQUEST, cause);
    }

    public RequestException(Response.Status status, Throwable cause) {
        super(cause, Response.status(status).entity(cause.getMessage())
                .type(MediaType.TEXT_PLAIN + ";charset=UTF-8").build());
    }
}
