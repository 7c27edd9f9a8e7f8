/*
 * Registered as a JAX-RS provider, this mapper turns a NotFoundException that reaches the runtime
 * into a 404 whose plain-text body is the exception's message.
 */
package ru.welvatec.smev.web;

import jakarta.ws.rs.NotFoundException;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.ext.ExceptionMapper;
import jakarta.ws.rs.ext.Provider;

/**
 * 404 с текстом причины (например, «Настраиваемый эмулятор ... не установлен») вместо страницы ошибки сервера
 */
@Provider
public class NotFoundExceptionMapper implements ExceptionMapper<NotFoundException> {

    @Override
    public Response toResponse(NotFoundException exception) {
        // The explicit UTF-8 charset lets clients decode Cyrillic messages correctly.
        return Response.status(Response.Status.NOT_FOUND).entity(exception.getMessage())
                .type(MediaType.TEXT_PLAIN + ";charset=UTF-8").build();
    }
}
