/*
 * Exposes a stateless REST resource under "pfr" with a ping endpoint and two SNILS validation
 * operations that hand their work to the injected PfrService. Both operations follow the same
 * path: log the incoming data at FINE, call the bean, turn any Exception into a PfrSnilsValidRes
 * whose error carries INTERNAL_ERROR, then log and return that response. The only state is the
 * static logger and the container-injected bean.
 */
package ru.welvatec.smev.web;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.ejb.EJB;
import jakarta.ejb.Stateless;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import ru.welvatec.abonent.error_v1.ErrorCodeEnum;
import ru.welvatec.abonent.error_v1.SubErrorType;
import ru.welvatec.abonent.pfr_v1.PfrSnilsValidReq;
import ru.welvatec.abonent.pfr_v1.PfrSnilsValidRes;
import ru.welvatec.log.XmlMessage;
import ru.welvatec.smev3.pfr.PfrService;

@Stateless
@Path("pfr")
@Tag(name = "/pfr", description = "Сервис обмена с ПФР")
public class PfrRest {

    private static final Logger LOGGER = Logger.getLogger(PfrRest.class.getName());

    /**
     * Each name is both the sub-path of its endpoint and the label in log and error texts, so
     * renaming one also changes the URL clients call.
     */
    private static final String REQ_SNILS_VALIDATION = "snilsValidation";
    private static final String REQ_SNILS_VALIDATION_RESPONSE = "snilsValidGetResponseById";


    /**
     * Injected by the container; the resource keeps no other state of its own between requests.
     */
    @EJB
    private PfrService pfrBean;

    @GET
    @Produces(MediaType.TEXT_PLAIN)
    @Path("ping")
    @Operation(summary = "Проверка работоспособности сервиса",
            description = "Возвращает текущее время в формате yyyy-MM-dd HH:mm:ss.SSSSSS",
            tags = {"jsmev-pfr-ping"})
    @ApiResponses(@ApiResponse(content = @Content(schema = @Schema(implementation = String.class))))
    public Response ping() {
        // A new formatter is built per call, so no SimpleDateFormat instance is shared across
        // concurrent requests; the S field counts milliseconds padded to six digits, so 123 ms
        // prints as 000123.
        return Response.ok(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSSSS").format(new Date())).build();
    }

    @POST
    @Consumes({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @Path(REQ_SNILS_VALIDATION)
    @Operation(summary = "Проверка соответствия СНИЛС и ФИО")
    @ApiResponses(@ApiResponse(content = @Content(schema = @Schema(implementation = PfrSnilsValidRes.class))))
    public PfrSnilsValidRes snilsValidation(@Parameter(name = "request", required = true) PfrSnilsValidReq request) {
        LOGGER.fine(new XmlMessage("REST "+REQ_SNILS_VALIDATION, request).getFormattedMessage());
        PfrSnilsValidRes response;
        try {
            response = pfrBean.snilsValidation(request);
        } catch (Exception ex) {
            String errorText = "Ошибка при обработке запроса "+REQ_SNILS_VALIDATION;
            LOGGER.log(Level.SEVERE, errorText, ex);
            response = new PfrSnilsValidRes();
            SubErrorType subErrorType = new SubErrorType();
            subErrorType.setErrorCode(ErrorCodeEnum.INTERNAL_ERROR);
            subErrorType.setDescription(errorText);
            response.setError(subErrorType);
        }

        LOGGER.fine(new XmlMessage("REST RESPONSE "+REQ_SNILS_VALIDATION, response).getFormattedMessage());
        return response;
    }

    @GET
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @Path(REQ_SNILS_VALIDATION_RESPONSE)
    @Operation(summary = "Запрос ответа на запрос в ПФР о состоянии ИЛС")
    @ApiResponses(@ApiResponse(content = @Content(schema = @Schema(implementation = PfrSnilsValidRes.class))))
    public PfrSnilsValidRes snilsValidGetResponseById(@Parameter(name = "MessageID", required = true,
            description = "Идентификатор сообщения") @QueryParam("MessageID") String messageID) {
        // A missing MessageID query parameter arrives as null, which is logged as 'null' and
        // passed to the bean unchanged.
        LOGGER.fine("REST "+REQ_SNILS_VALIDATION_RESPONSE+" id = '"+messageID+"'");

        PfrSnilsValidRes response;
        try {
            response = pfrBean.snilsValidGetResponseById(messageID);
        } catch (Exception ex) {
            String errorText = "Ошибка при обработке запроса "+REQ_SNILS_VALIDATION_RESPONSE;
            LOGGER.log(Level.SEVERE, errorText, ex);
            response = new PfrSnilsValidRes();
            SubErrorType subErrorType = new SubErrorType();
            subErrorType.setErrorCode(ErrorCodeEnum.INTERNAL_ERROR);
            subErrorType.setDescription(errorText);
            response.setError(subErrorType);
        }

        LOGGER.fine(new XmlMessage("REST RESPONSE "+REQ_SNILS_VALIDATION_RESPONSE, response).getFormattedMessage());
        return response;
    }
}
