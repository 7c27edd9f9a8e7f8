/*
 * Provides a JAX-RS GET endpoint at the relative path ping that returns the current server time as
 * plain text. Subclasses inherit it under their own root path, so ServiceRest, mapped at service,
 * answers at service/ping.
 */
package ru.welvatec.smev.web;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;

import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Проверка работоспособности ресурса (ping), общая для ресурсов REST
 */
public abstract class BasePingResource {

    @GET
    @Produces(MediaType.TEXT_PLAIN)
    @Path("ping")
    @Operation(summary = "Проверка работоспособности сервиса",
            description = "Возвращает текущее время в формате yyyy-MM-dd HH:mm:ss.SSSSSS")
    @ApiResponses(@ApiResponse(content = @Content(schema = @Schema(implementation = String.class))))
    public Response ping() {
        // A new SimpleDateFormat is built on each call because the class is not thread-safe. In
        // this pattern S counts milliseconds, so six letters zero-pad them to six digits: 45 ms
        // prints as .000045.
        return Response.ok(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSSSS").format(new Date())).build();
    }
}
