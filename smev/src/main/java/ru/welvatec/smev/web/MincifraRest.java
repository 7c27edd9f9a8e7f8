/*
 * Exposes a JAX-RS resource under "mincifra" that passes registry and subscription-activation
 * calls to the injected MincifraService and returns its result objects as XML, and also as JSON
 * for sendRegistryResponse. Each endpoint logs the incoming payload or parameters and the outgoing
 * result at FINE level, using XmlMessage for the bodies. In sendRegistryResponse and
 * sendActivationRequest, an exception from the service becomes the same response type carrying an
 * error built by mincifraService.obtainError. In getRegistryRequests only date parsing is guarded,
 * and getActivationResponse has no guard. Apart from the logger and the injected service, no state
 * is shared between calls.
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
import ru.welvatec.log.XmlMessage;
import ru.welvatec.smev3.fns.uvsmertfl.abonent.PbUVSMERTFLRequests;
import ru.welvatec.smev3.fns.uvsmertfl.abonent.PbUVSMERTFLResponseResponse;
import ru.welvatec.smev3.mincifra.MincifraService;
import ru.welvatec.smev3.mincifra.abonent.PbRegistryForeignPersonsActivationRequest;
import ru.welvatec.smev3.mincifra.abonent.PbRegistryForeignPersonsActivationResponse;
import ru.welvatec.smev3.mincifra.abonent.PbRegistryForeignPersonsRequests;
import ru.welvatec.smev3.mincifra.abonent.PbRegistryForeignPersonsResponse;
import ru.welvatec.smev3.mincifra.abonent.PbRegistryForeignPersonsResponseResponse;

/**
 * As a stateless session bean, the container may serve each request from any pooled instance, so
 * no per-request data is kept in fields; the class-level path prefixes every endpoint path below.
 */
@Stateless
@Path("mincifra")
@Tag(name = "/mincifra", description = "Сервис обмена с Министерством цифрового развития через СМЭВ 3")
public class MincifraRest {

    /**
     * Shared by all instances; bodies are logged at FINE and failures at SEVERE with the stack
     * trace.
     */
    private static final Logger LOGGER = Logger.getLogger(MincifraRest.class.getName());

    /** Запросы от Минцифры с реестрами иностранных лиц */
    private static final String REQ_REGISTRY_REQUESTS = "getRegistryRequests";

    /** Ответ на Запрос от Минцифры с реестром иностранных лиц */
    private static final String REQ_REGISTRY_RESPONSE = "sendRegistryResponse";

    /** Запрос на Активацию подписки на рассылку реестра */
    private static final String REQ_REGISTRY_ACTIVATION = "sendActivationRequest";

    /** Запрос ответа на Активацию подписки на рассылку реестра */
    private static final String REQ_REGISTRY_ACTIVATION_RESPONSE = "getActivationResponse";

    /**
     * Injected by the EJB container; every endpoint except ping calls it, and the error paths also
     * use it to build the error element.
     */
    @EJB
    private MincifraService mincifraService;

    @GET
    @Produces(MediaType.TEXT_PLAIN)
    @Path("ping")
    @Operation(summary = "Проверка работоспособности сервиса",
            description = "Возвращает текущее время в формате yyyy-MM-dd HH:mm:ss.SSSSSS",
            tags = {"jsmev-mincifra-ping"})
    @ApiResponses(
            @ApiResponse(
                    content = @Content(
                            schema = @Schema(implementation = String.class)
                    )
            )
    )
    public Response ping() {
        // A new SimpleDateFormat is made per call because the class is not thread-safe; the
        // pattern letter S counts milliseconds, so six S pad that count to six digits, e.g. 45 ms
        // prints as 000045, in the server's default time zone.
        return Response.ok(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSSSS").format(new Date())).build();
    }

    @GET
    @Path(REQ_REGISTRY_REQUESTS)
    @Produces(MediaType.APPLICATION_XML)
    @Operation(summary = "Получить Запросы от Минцифры с реестрами иностранных лиц")
    @ApiResponses(
            @ApiResponse(
                    content = @Content(
                            schema = @Schema(implementation = PbUVSMERTFLRequests.class)
                    )
            )
    )
    public PbRegistryForeignPersonsRequests getRegistryForeignPersonsRequests(
            @Parameter(
                    name = "abonent",
                    description = "Идентификатор абонента",
                    required = true
            ) @QueryParam("abonent") String abonent,
            @Parameter(
                    name = "lastUpdate",
                    description = "Последнее обновление. Дата в формате yyyy-MM-dd",
                    required = false
            ) @QueryParam("lastUpdate") String lastUpdate
    ) {
        // Stays null when the lastUpdate query parameter is absent, and that null is passed
        // unchanged to the service.
        Date dateLastUpdate = null;
        try {
            if (lastUpdate != null) {
                // Parsing is lenient by default: it reads from the start of the text, may ignore
                // trailing characters and rolls out-of-range fields over instead of failing, while
                // text that does not begin with a parsable yyyy-MM-dd throws ParseException.
                dateLastUpdate = new SimpleDateFormat("yyyy-MM-dd").parse(lastUpdate);
            }
        } catch (Exception ex) {
          String errorText = "Ошибка при обработке запроса getRegistryRequests. Не удалось разобрать переданную дату.";
          LOGGER.log(Level.SEVERE, errorText, ex);
          // On a parse failure the service is never called; the client gets a new requests object
          // with only the BAD_REQUEST error set, inside a normal response body.
          PbRegistryForeignPersonsRequests response = new PbRegistryForeignPersonsRequests();
          response.setErrorMessage(
                  mincifraService.obtainError(
                          ErrorCodeEnum.BAD_REQUEST,
                          errorText,
                          null
                  )
          );

          return  response;
        }

        // Logged after the date check, so a malformed date returns before the abonent is written
        // to the log.
        LOGGER.fine("REST getRegistryRequests abonent = '" + abonent + "'");
        // Outside the try, so any exception from the service goes to the JAX-RS container instead
        // of becoming an error payload; abonent is passed as given, null if the parameter is
        // missing.
        PbRegistryForeignPersonsRequests response = mincifraService.getRegistryForeignPersonsRequests(abonent, dateLastUpdate);
        // getFormattedMessage runs before fine() checks the level, so the response is formatted
        // even when FINE logging is off.
        LOGGER.fine(new XmlMessage("REST RESPONSE getRegistryRequests", response).getFormattedMessage());
        return response;
    }

    @POST
    @Consumes({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @Path(REQ_REGISTRY_RESPONSE)
    @Operation(summary = "Запрос для отправки ответа на Сведения о снятии физического лица с учета в налоговых органах в связи со смертью, представляемых в банки, сообщившие информацию о счетах физического лица")
    @ApiResponses(
            @ApiResponse(
                    content = @Content(
                            schema = @Schema(implementation = PbUVSMERTFLResponseResponse.class)
                    )
            )
    )
    public PbRegistryForeignPersonsResponseResponse sendRegistryForeignPersonsResponse(
            @Parameter(
                    name = "response",
                    required = true
            ) PbRegistryForeignPersonsResponse response) {

        // The input is logged before the call, so the payload is recorded even when the service
        // then fails.
        LOGGER.fine(new XmlMessage("REST sendRegistryResponse", response).getFormattedMessage());
        PbRegistryForeignPersonsResponseResponse responseResponse;
        try {
            // Any Exception, checked or runtime, is caught below and turned into an INTERNAL_ERROR
            // inside the response object.
            responseResponse =  mincifraService.sendRegistryForeignPersonsResponse(response);
        } catch (Exception ex) {
            String errorText = "Ошибка при обработке запроса sendRegistryResponse";
            LOGGER.log(Level.SEVERE, errorText, ex);
            responseResponse = new PbRegistryForeignPersonsResponseResponse();
            // The exception message is appended with string concatenation, so a null message gives
            // text ending in ": null".
            responseResponse.setErrorMessage(
                    mincifraService.obtainError(
                            ErrorCodeEnum.INTERNAL_ERROR,
                            errorText + ": " + ex.getMessage(),
                            null
                    )
            );
        }
        // Runs on both the success and the error path, so the log shows whichever object is
        // returned.
        LOGGER.fine(new XmlMessage("REST RESPONSE sendRegistryResponse", responseResponse).getFormattedMessage());

        return responseResponse;
    }

    @POST
    @Consumes(MediaType.APPLICATION_XML)
    @Produces(MediaType.APPLICATION_XML)
    @Path(REQ_REGISTRY_ACTIVATION)
    @Operation(summary = "Активация подписки на рассылку реестра")
    @ApiResponses(
            @ApiResponse(
                    content = @Content(
                            schema = @Schema(implementation = PbRegistryForeignPersonsActivationResponse.class)
                    )
            )
    )
    public PbRegistryForeignPersonsActivationResponse sendActivationRequest(PbRegistryForeignPersonsActivationRequest request) {
        LOGGER.fine(new XmlMessage("REST sendActivationRequest", request).getFormattedMessage());
        PbRegistryForeignPersonsActivationResponse response;
        try {
            // Service failures follow the same pattern as sendRegistryResponse and come back as an
            // INTERNAL_ERROR inside the activation response.
            response = mincifraService.sendActivationRequest(request);
        } catch (Exception ex) {
            String errorText = "Ошибка при обработке запроса sendActivationRequest";
            LOGGER.log(Level.SEVERE, errorText, ex);
            response = new PbRegistryForeignPersonsActivationResponse();
            response.setErrorMessage(
                    mincifraService.obtainError(
                            ErrorCodeEnum.INTERNAL_ERROR,
                            errorText + ": " + ex.getMessage(),
                            null
                    )
            );
        }
        LOGGER.fine(new XmlMessage("REST RESPONSE sendActivationRequest", response).getFormattedMessage());

        return response;
    }

    @GET
    @Path(REQ_REGISTRY_ACTIVATION_RESPONSE)
    @Produces(MediaType.APPLICATION_XML)
    @Operation(summary = "Запрос ответа на Активацию подписки на рассылку реестра")
    @ApiResponses(
            @ApiResponse(
                    content = @Content(
                            schema = @Schema(implementation = PbRegistryForeignPersonsActivationResponse.class)
                    )
            )
    )
    public PbRegistryForeignPersonsActivationResponse getActivationResponse(
            @Parameter(
                    name = "MessageID",
                    description = "Идентификатор запроса",
                    required = true
            ) @QueryParam("MessageID") String messageID
    ) {
        // The MessageID is logged and passed through unchecked, null when the parameter is
        // omitted.
        LOGGER.fine("REST getActivationResponse MessageID = '" + messageID + "'");
        // There is no try here, so service exceptions reach the container rather than producing an
        // error payload.
        PbRegistryForeignPersonsActivationResponse response = mincifraService.getActivationResponse(messageID);
        LOGGER.fine(new XmlMessage("REST RESPONSE getActivationResponse", response).getFormattedMessage());
        return response;
    }
}
