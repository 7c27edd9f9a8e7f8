/*
 * Exposes payment exchange operations with the housing and utilities system as a REST resource,
 * handing each call to the injected GkhService. Import and export are submitted as POSTs with a
 * PbRequest XML body, and their outcome is then polled with GETs that take a MessageID query
 * parameter. Every payment endpoint logs its input and output at FINE level and turns any
 * exception into a PbResponse carrying INTERNAL_ERROR, so callers see failures in the body rather
 * than as HTTP errors. The provider directory update is the exception: it is gated by a Config
 * flag, answers in plain text, and reports failures with status 500.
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
import ru.welvatec.smev.Config;
import ru.welvatec.smev3.CommonHandler;
import ru.welvatec.smev3.gkh.GkhService;
import ru.welvatec.smev3.gkh.abonent.PbRequest;
import ru.welvatec.smev3.gkh.abonent.PbResponse;

@Stateless
@Path("gis-gkh-3")
@Tag(name = "/gis-gkh-3", description = "Сервис обмена с ГИС ЖКХ через СМЭВ 3")
public class GisGkh3Rest {

    private static final Logger LOGGER = Logger.getLogger(GisGkh3Rest.class.getName());

    /**
     * These constants are both the URL subpaths and the labels in log and error text, so renaming
     * one changes the public endpoint address as well.
     */
    private static final String REQ_IMPORT_PAYMENTS = "importPaymentsRequest";
    private static final String REQ_GET_STATUS_IMPORT = "importPaymentsResponse";
    private static final String REQ_GET_STATUS_EXPORT = "exportPaymentDetailsResponse";
    private static final String REQ_EXPORT_PAYMENTS = "exportPaymentDetailsRequest";
    private static final String REQ_EXPORT_PAYMENT_RECEIVERS = "updateHSOnline";

    /**
     * Handles every payment operation and the directory update; this resource only adapts HTTP to
     * its calls.
     */
    @EJB
    private GkhService gkhService;

    /**
     * Read only by updateHSOnline, to decide whether that GET is allowed at all.
     */
    @EJB
    protected Config config;

    @GET
    @Produces(MediaType.TEXT_PLAIN)
    @Path("ping")
    @Operation(summary = "Проверка работоспособности сервиса",
        description = "Возвращает текущее время в формате yyyy-MM-dd HH:mm:ss.SSSSSS", tags = {"jsmev-gkh3-ping"})
    @ApiResponses(@ApiResponse(content = {@Content(schema = @Schema(implementation = String.class))}))
    public Response ping() {
        // A new SimpleDateFormat is created per call because instances are not thread-safe. The
        // letter S counts milliseconds, so six of them only zero-pad, for example 45 ms prints as
        // 000045 rather than microseconds.
        return Response.ok(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSSSS").format(new Date())).build();
    }
    
    @POST
    @Consumes(MediaType.APPLICATION_XML)
    @Produces(MediaType.APPLICATION_XML)
    @Path(REQ_IMPORT_PAYMENTS)
    @Operation(summary = "Импорт извещений о платежах ЖКХ")
    @ApiResponses(@ApiResponse(content = {@Content(schema = @Schema(implementation = PbResponse.class))}))
    public PbResponse importPaymentsRequest(
        @Parameter(name = "request", description = "контент сообщения", required = true) PbRequest request) {
        PbResponse response = null;
        // The request is logged before delegation so that the input of a call that later fails is
        // still in the log.
        LOGGER.fine(new XmlMessage("REST " + REQ_IMPORT_PAYMENTS, request).getFormattedMessage());
        // Any exception from the service is logged and returned in the body as INTERNAL_ERROR.
        try {
            response = gkhService.importPayments(request);
        } catch (Exception ex) {
            String errorText = "Ошибка при обработке запроса " + REQ_IMPORT_PAYMENTS;
            LOGGER.log(Level.SEVERE, errorText, ex);
            // The PbResponse constructor and its setError setter are passed in, so the shared
            // helper can produce a response of this type. Because the method returns that entity
            // normally, the HTTP status stays 200 and the error is visible only in the body.
            response = CommonHandler.createErrorResponse(PbResponse::new, PbResponse::setError,
                    ErrorCodeEnum.INTERNAL_ERROR, errorText + ": " + ex.getMessage());
        }
        LOGGER.fine(new XmlMessage("REST RESPONSE " + REQ_IMPORT_PAYMENTS, response).getFormattedMessage());
        return response;
    }
    
    @GET
    @Consumes(MediaType.APPLICATION_XML)
    @Path(REQ_GET_STATUS_IMPORT)
    @Operation(summary = "Запрос статуса обработки запроса " + REQ_IMPORT_PAYMENTS)
    @ApiResponses(@ApiResponse(content = {@Content(schema = @Schema(implementation = PbResponse.class))}))
    public PbResponse importPaymentsResponse(
        @Parameter(name = "MessageID", description = "Идентификатор пакета", required = true) @QueryParam("MessageID") String messageID) {
        // A failed status lookup is logged and returned as INTERNAL_ERROR.
        PbResponse response = null;
        // The id is quoted in the log so a missing parameter shows as id = 'null' and an empty one
        // as id = ''.
        LOGGER.fine("REST " + REQ_GET_STATUS_IMPORT + " id = '" + messageID + "'");
        try {
            // The MessageID is passed through unchecked, so a missing query parameter reaches the
            // service as null.
            response = gkhService.getStatusImportPayments(messageID);
        } catch (Exception ex) {
            String errorText = "Ошибка при обработке запроса " + REQ_GET_STATUS_IMPORT;
            LOGGER.log(Level.SEVERE, errorText, ex);
            response = CommonHandler.createErrorResponse(PbResponse::new, PbResponse::setError,
                    ErrorCodeEnum.INTERNAL_ERROR, errorText + ": " + ex.getMessage());
        }
        LOGGER.fine(new XmlMessage("REST RESPONSE " + REQ_GET_STATUS_IMPORT, response).getFormattedMessage());
        return response;
    }
    
    /**
     * Mirrors the import submission: the same log, delegate and convert-error pattern, but calling
     * the export operation.
     */
    @POST
    @Consumes(MediaType.APPLICATION_XML)
    @Produces(MediaType.APPLICATION_XML)
    @Path(REQ_EXPORT_PAYMENTS)
    @Operation(summary = "Запрос экспорта начислений")
    @ApiResponses(@ApiResponse(content = {@Content(schema = @Schema(implementation = PbResponse.class))}))
    public PbResponse exportPaymentDetailsRequest(
        @Parameter(name = "request", description = "контент сообщения", required = true) PbRequest request) {
        // A failed export call is logged and returned as INTERNAL_ERROR.
        PbResponse response = null;
        LOGGER.fine(new XmlMessage("REST " + REQ_EXPORT_PAYMENTS, request).getFormattedMessage());
        try {
            response = gkhService.exportPaymentDetails(request);
        } catch (Exception ex) {
            String errorText = "Ошибка при обработке запроса " + REQ_EXPORT_PAYMENTS;
            LOGGER.log(Level.SEVERE, errorText, ex);
            response = CommonHandler.createErrorResponse(PbResponse::new, PbResponse::setError,
                    ErrorCodeEnum.INTERNAL_ERROR, errorText + ": " + ex.getMessage());
        }
        LOGGER.fine(new XmlMessage("REST RESPONSE " + REQ_EXPORT_PAYMENTS, response).getFormattedMessage());
        return response;
    }
    
    @GET
    @Consumes(MediaType.APPLICATION_XML)
    @Path(REQ_GET_STATUS_EXPORT)
    @Operation(summary = "Запрос статуса обработки прошлого запроса " + REQ_EXPORT_PAYMENTS)
    @ApiResponses(@ApiResponse(content = {@Content(schema = @Schema(implementation = PbResponse.class))}))
    public PbResponse exportPaymentDetailsResponse(
        @Parameter(name = "MessageID", description = "Идентификатор пакета", required = true) @QueryParam("MessageID") String messageID) {
        // A failed status lookup is logged and returned as INTERNAL_ERROR.
        PbResponse response = null;
        LOGGER.fine("REST " + REQ_GET_STATUS_EXPORT + " id = '" + messageID + "'");
        try {
            // Polls the export started by exportPaymentDetailsRequest, looked up by the same kind
            // of MessageID as the import poll.
            response = gkhService.getStatusExportPayments(messageID);
        } catch (Exception ex) {
            String errorText = "Ошибка при обработке запроса " + REQ_GET_STATUS_EXPORT;
            LOGGER.log(Level.SEVERE, errorText, ex);
            response = CommonHandler.createErrorResponse(PbResponse::new, PbResponse::setError,
                    ErrorCodeEnum.INTERNAL_ERROR, errorText + ": " + ex.getMessage());
        }
        LOGGER.fine(new XmlMessage("REST RESPONSE " + REQ_GET_STATUS_EXPORT, response).getFormattedMessage());
        return response;
    }
    
    @GET
    @Produces(MediaType.TEXT_PLAIN)
    @Path(REQ_EXPORT_PAYMENT_RECEIVERS)
    @Operation(summary = "Принудительно запустить онлайн обновление справочника поставщиков услуг ЖКХ")
    public Response updateHSOnline(
        @Parameter(name = "full", description = "запрос всего справочника", example = "1") @QueryParam("full") String full,
        @Parameter(name = "date", description = "запрос за дату, если full = 0 и только для тестового режима, формат даты yyyy-MM-dd") @QueryParam("date") String date) {
        LOGGER.fine("REST " + REQ_EXPORT_PAYMENT_RECEIVERS + " full = '" + full + "', date = '" + date + "'");
        // When the flag is off the call still returns 200, with an explanatory text, so clients
        // must read the body to tell that nothing was started.
        if (!config.getOnlineUpdateHsCanUseGetRequest()) {
            return Response.ok("Согласно настройкам данный запрос не доступен.").build();
        }
        String guid = null;
        Date dateRequest = null;
        // A date is only considered for a partial update. With full=1 any date is ignored, and
        // with full missing or 0 a non-empty date is parsed.
        if (date != null && !date.isEmpty() && !"1".equals(full)) {
            try {
                // A parse failure is only logged. dateRequest stays null and the update still runs
                // as if no date were given. SimpleDateFormat is lenient by default, so a month of
                // 13 rolls over into the following year instead of failing.
                dateRequest = new SimpleDateFormat("yyyy-MM-dd").parse(date);
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Ошибка при обработке запроса " + REQ_EXPORT_PAYMENT_RECEIVERS, ex);
            }
        }
        try {
            // Only the exact string "1" requests the full directory; "true", "0" or a missing
            // parameter all mean a partial update.
            guid = gkhService.onlineHSUpdate("1".equals(full), dateRequest);
        } catch (Exception ex) {
            String errorText = "Ошибка при обработке запроса " + REQ_EXPORT_PAYMENT_RECEIVERS;
            LOGGER.log(Level.SEVERE, errorText, ex);
            // Unlike the payment endpoints, a failure here becomes an HTTP 500 with the message as
            // plain text.
            return Response.serverError().entity(errorText + ": " + ex.getMessage()).build();
        }
        // The identifier returned by the service is sent as the plain text body.
        return Response.ok(guid).build();
    }

}
