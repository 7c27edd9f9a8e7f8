/*
 * Exposes a JAX-RS resource under "mvd" that passes passport-validity checks to the injected
 * MvdService: the POST endpoint submits a check and the GET endpoint fetches a result by
 * MessageID. Both log their payloads at FINE and catch any exception from the service. On failure
 * they return a PbPassportValidityResponse whose error message is built by
 * mvdBean.formErrorMessage with INTERNAL_ERROR. The ping endpoint only reports the server time and
 * does not touch the service.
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
import ru.welvatec.abonent.mvd_v1.PbPassportValidityRequest;
import ru.welvatec.abonent.mvd_v1.PbPassportValidityResponse;
import ru.welvatec.log.XmlMessage;
import ru.welvatec.smev3.mvd.MvdService;

/**
 * Сервис обмена с МВД
 */
@Stateless
@Path("mvd")
@Tag(name = "/mvd", description = "Сервис обмена с МВД")
public class MvdRest {

    /**
     * Shared by all instances; bodies go to FINE and failures to SEVERE with the stack trace.
     */
    private static final Logger LOGGER = Logger.getLogger(MvdRest.class.getName());

    /** Запросы на Проверка действительности Паспорта Гражданина РФ по серии и номеру */
    private static final String REQ_CHECK_PASSPORT = "checkpassBank";

    /** Ответы на Запросы Проверка действительности Паспорта Гражданина РФ по серии и номеру */
    private static final String REQ_CHECK_PASSPORT_RESPONSE = "checkpassBankResponse";

    /**
     * Injected by the EJB container and used both for the real work and to build error messages in
     * the catch blocks.
     */
    @EJB
    private MvdService mvdBean;

    @GET
    @Produces(MediaType.TEXT_PLAIN)
    @Path("ping")
    @Operation(summary = "Проверка работоспособности сервиса",
            description = "Возвращает текущее время в формате yyyy-MM-dd HH:mm:ss.SSSSSS",
            tags = {"jsmev-pfr-ping"})
    @ApiResponses(
            @ApiResponse(
                    content = @Content(
                            schema = @Schema(implementation = String.class)
                    )
            )
    )
    public Response ping() {
        // A per-call formatter avoids sharing the non-thread-safe SimpleDateFormat; six S pad the
        // milliseconds to six digits, e.g. 7 ms prints as 000007.
        return Response.ok(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSSSS").format(new Date())).build();
    }

    @POST
    @Consumes(MediaType.APPLICATION_XML)
    @Produces(MediaType.APPLICATION_XML)
    @Path(REQ_CHECK_PASSPORT)
    @Operation(summary = "Запрос Проверка действительности Паспорта Гражданина РФ по серии и номеру")
    @ApiResponses(
            @ApiResponse(
                    content = @Content(
                            schema = @Schema(implementation = PbPassportValidityResponse.class)
                    )
            )
    )
    public PbPassportValidityResponse sendRequestPassportValidityBank(PbPassportValidityRequest request) {
        // This null is replaced by the service result or by the catch block before it is logged.
        PbPassportValidityResponse response = null;
        LOGGER.fine(new XmlMessage("REST checkpassBank", request).getFormattedMessage());
        try {
            // Any exception becomes a response with INTERNAL_ERROR and the exception message
            // appended, so failures reach the client in the body; if the service itself returns
            // null, JAX-RS answers 204 No Content.
            response = mvdBean.sendRequestPassportValidityBank(request);
        } catch (Exception ex) {
            String errorText = "Ошибка при обработке запроса checkpassBank";
            LOGGER.log(Level.SEVERE, errorText, ex);
            response = new PbPassportValidityResponse();
            response.setErrorMessage(
                    mvdBean.formErrorMessage(
                            ErrorCodeEnum.INTERNAL_ERROR,
                            errorText + ": " + ex.getMessage()
                    )
            );
        }
        LOGGER.fine(new XmlMessage("REST RESPONSE checkpassBank", response).getFormattedMessage());
        return response;
    }

    @GET
    @Path(REQ_CHECK_PASSPORT_RESPONSE)
    @Produces(MediaType.APPLICATION_XML)
    @Operation(summary = "Получить ответ на запрос Проверка действительности Паспорта Гражданина РФ по серии и номеру")
    @ApiResponses(
            @ApiResponse(
                    content = @Content(
                            schema = @Schema(implementation = PbPassportValidityResponse.class)
                    )
            )
    )
    public PbPassportValidityResponse getPassportValidityResponseBank(
            @Parameter(
                    name = "MessageID",
                    description = "Идентификатор запроса",
                    required = true
            ) @QueryParam("MessageID") String messageID
    ) {
        // The MessageID is logged and passed as is, null when the query parameter is omitted.
        LOGGER.fine("REST checkpassBankResponse id = '" + messageID + "'");
        PbPassportValidityResponse response = null;
        try {
            // Guarded like the POST, so lookup failures also come back as an error element inside
            // a normal response body.
            response = mvdBean.getPassportValidityBankResponse(messageID);
        } catch (Exception ex) {
            String errorText = "Ошибка при обработке запроса checkpassBankResponse";
            LOGGER.log(Level.SEVERE, errorText, ex);
            response = new PbPassportValidityResponse();
            response.setErrorMessage(
                    mvdBean.formErrorMessage(
                            ErrorCodeEnum.INTERNAL_ERROR,
                            errorText + ": " + ex.getMessage()
                    )
            );
        }
        // Logged on both paths, so the log shows whatever the client receives.
        LOGGER.fine(new XmlMessage("REST RESPONSE checkpassBankResponse", response).getFormattedMessage());
        return response;
    }
}
