/*
 * Exposes the GIS GMP exchange over SMEV 3 as a stateless JAX-RS bean that takes XML or query
 * parameters and hands the work to the injected GmpService. Every handler except ping follows the
 * same sequence: it logs the input at FINE, calls the service, logs any exception at SEVERE and
 * then returns a result. The two XML send operations each have a GET status operation keyed by a
 * MessageID query parameter, and those four return an INTERNAL_ERROR response built by
 * CommonHandler when the call fails. The certificate operation instead reduces the outcome to a
 * plain-text line.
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
import ru.welvatec.smev3.CommonHandler;
import ru.welvatec.smev3.gmp.GmpService;
import ru.welvatec.smev3.gmp.abonent.PbImportPaymentsRequest;
import ru.welvatec.smev3.gmp.abonent.PbImportPaymentsResponse;
import ru.welvatec.smev3.gmp.abonent.PbRequestExportCharges;
import ru.welvatec.smev3.gmp.abonent.PbResponseExportCharges;
import ru.welvatec.smev3.gmp.format.ImportCertificateResponse;
import ru.welvatec.smev3.gmp.format.common.ImportProtocolType;

/**
 * Сервис обмена с ГИС ГМП через СМЭВ 3
 * <br>REST
 */
@Stateless
@Path("gis-gmp-3")
@Tag(name = "/gis-gmp-3", description = "Сервис обмена с ГИС ГМП через СМЭВ 3")
public class GisGmp3Rest {
    /**
     * FINE carries request and response dumps and SEVERE carries failures. Each XmlMessage is
     * built and formatted before the logger is called, so that work is done even when FINE is
     * disabled.
     */
    private static final Logger LOGGER = Logger.getLogger(GisGmp3Rest.class.getName());

    /**
     * Each constant is used as a URL path segment, as the operation name in log lines and in error
     * text, and once in an Operation summary. Renaming one changes the endpoint and its messages
     * together.
     */
    private static final String REQ_SEND_PAYMENT = "sendFinalPayment";
    private static final String REQ_STATUS_PAYMENT = "getStatusFinalPayment";
    private static final String REQ_EXPORT_ENTITY = "sendExportEntity";
    private static final String REQ_STATUS_EXPORT_ENTITY = "getStatusExportCharges";
    private static final String REQ_SEND_INFO_CERTIFICATE = "sendInfoCertificate";

    /**
     * The container injects this service, and it is the only collaborator the handlers call apart
     * from CommonHandler.
     */
    @EJB
    private GmpService gmpService;

    @GET
    @Produces(MediaType.TEXT_PLAIN)
    @Path("ping")
    @Operation(summary = "Проверка работоспособности сервиса",
            description = "Возвращает текущее время в формате yyyy-MM-dd HH:mm:ss.SSSSSS",
            tags = "jsmev-gmp-ping")
    @ApiResponses(value = @ApiResponse(content = @Content(schema = @Schema(implementation = String.class))))
    public Response ping() {

        // A new SimpleDateFormat is created on each call because its instances are not
        // thread-safe. The pattern letter S means milliseconds, so six S letters pad the
        // millisecond count to six digits: 45 ms prints as ".000045".
        return Response.ok("Server Time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSSSS").format(new Date())).build();
    }

    @POST
    @Consumes(MediaType.APPLICATION_XML)
    @Produces(MediaType.APPLICATION_XML)
    @Path(REQ_SEND_PAYMENT)
    @Operation(summary = "Отправить эл. документ \"Платеж\" в ГИС ГМП СМЭВ3")
    @ApiResponses(value = @ApiResponse(content = @Content(schema = @Schema(implementation = PbImportPaymentsResponse.class))))
    public PbImportPaymentsResponse sendFinalPayment(
            @Parameter(name = "request", description = "контент сообщения", required = true)PbImportPaymentsRequest request
    ) {
        // The request is logged before delegation, so it is recorded even when the service call
        // fails.
        LOGGER.fine(new XmlMessage("REST " + REQ_SEND_PAYMENT, request).getFormattedMessage());
        // If the service call throws, the exception is logged and returned in the body as
        // INTERNAL_ERROR.
        PbImportPaymentsResponse response = null;
        try{
            response = gmpService.sendFinalPayment(request);
        } catch (Exception ex){
            final String errorText = "Ошибка при обработке запроса " + REQ_SEND_PAYMENT;
            LOGGER.log(Level.SEVERE, errorText, ex);
            // The constructor and setter references let one CommonHandler method build any
            // response type. The text joins the operation name with ex.getMessage(), which prints
            // as "null" for an exception without a message.
            response = CommonHandler.createErrorResponse(PbImportPaymentsResponse::new, PbImportPaymentsResponse::setError,
                    ErrorCodeEnum.INTERNAL_ERROR, errorText + ": " + ex.getMessage());
        }
        // Runs on the failure path too, so the logged response may be the error response.
        LOGGER.fine(new XmlMessage("REST RESPONSE " + REQ_SEND_PAYMENT, response).getFormattedMessage());
        return response;
    }

    @GET
    @Path(REQ_STATUS_PAYMENT)
    @Consumes(MediaType.APPLICATION_XML)
    @Operation(summary = "Получить статус обработки запроса " + REQ_SEND_PAYMENT + " СМЭВ3")
    @ApiResponses(value = @ApiResponse(content = @Content(schema = @Schema(implementation = PbImportPaymentsResponse.class))))
    public PbImportPaymentsResponse getStatusFinalPayment(
            @Parameter(name = "MessageID",description = "Идентификатор пакета",required = true)
            @QueryParam("MessageID") String messageID
    ) {
        // The id is wrapped in quotes so that an empty or absent parameter shows up in the log: a
        // missing MessageID logs as id = 'null'. The value is passed to the service unchanged.
        LOGGER.fine("REST " + REQ_STATUS_PAYMENT +" id = '" + messageID+"'");
        PbImportPaymentsResponse response = null;
        try{
            // Any failure of the lookup ends in the catch below and yields an INTERNAL_ERROR
            // response; an unknown or missing id gets NO_DATA from the service.
            response = gmpService.getStatusFinalPayment(messageID);
        } catch (Exception ex){
            final String errorText = "Ошибка при обработке запроса " + REQ_STATUS_PAYMENT;
            LOGGER.log(Level.SEVERE, errorText, ex);
            // The error text names getStatusFinalPayment, so a status failure can be told apart in
            // logs and bodies from a failure of the send operation.
            response = CommonHandler.createErrorResponse(PbImportPaymentsResponse::new, PbImportPaymentsResponse::setError,
                    ErrorCodeEnum.INTERNAL_ERROR, errorText + ": " + ex.getMessage());
        }
        LOGGER.fine(new XmlMessage("REST RESPONSE " + REQ_STATUS_PAYMENT, response).getFormattedMessage());
        return response;
    }

    @POST
    @Consumes(MediaType.APPLICATION_XML)
    @Produces(MediaType.APPLICATION_XML)
    @Path(REQ_EXPORT_ENTITY)
    @Operation(summary = "Запрос на экспорт сущностей из ГИС ГМП СМЭВ3")
    @ApiResponses(value = @ApiResponse(content = @Content(schema = @Schema(implementation = PbResponseExportCharges.class))))
    public PbResponseExportCharges sendExportEntity(
            @Parameter(name = "request", description = "контент сообщения", required = true)PbRequestExportCharges request
    ) {
        // The request is logged before the service call, so a failing export request is still
        // recorded.
        LOGGER.fine(new XmlMessage("REST " + REQ_EXPORT_ENTITY, request).getFormattedMessage());
        PbResponseExportCharges response = null;
        try{
            // Same contract as sendFinalPayment: exceptions are logged and the caller receives
            // INTERNAL_ERROR.
            response = gmpService.sendExportEntity(request);
        } catch (Exception ex){
            final String errorText = "Ошибка при обработке запроса " + REQ_EXPORT_ENTITY;
            LOGGER.log(Level.SEVERE, errorText, ex);
            // Built the same way as the payment error: the response type's own constructor and
            // setError are passed in, and INTERNAL_ERROR is used for every exception type.
            response = CommonHandler.createErrorResponse(PbResponseExportCharges::new, PbResponseExportCharges::setError,
                    ErrorCodeEnum.INTERNAL_ERROR, errorText + ": " + ex.getMessage());
        }
        LOGGER.fine(new XmlMessage("REST RESPONSE " + REQ_EXPORT_ENTITY, response).getFormattedMessage());
        return response;
    }

    @GET
    @Path(REQ_STATUS_EXPORT_ENTITY)
    @Produces(MediaType.APPLICATION_XML)
    @Operation(summary = "Получить статус обработки запроса по экспорту сущностей из ГИС ГМП СМЭВ 3")
    @ApiResponses(value = @ApiResponse(content = @Content(schema = @Schema(implementation = PbResponseExportCharges.class))))
    public PbResponseExportCharges getStatusExportCharges(
            @Parameter(name = "MessageID" , description = "Идентификатор запроса", required = true)
            @QueryParam("MessageID") String messageID
    ) {
        // As with the payment status operation, a missing MessageID reaches the service as null
        // and is logged in quotes.
        LOGGER.fine("REST " + REQ_STATUS_EXPORT_ENTITY + " id = '" + messageID+"'");
        PbResponseExportCharges response = null;
        try{
            // Same contract as getStatusFinalPayment: a failed lookup is logged and returns
            // INTERNAL_ERROR.
            response = gmpService.getStatusExportCharges(messageID);
        } catch (Exception ex){
            final String errorText = "Ошибка при обработке запроса " + REQ_STATUS_EXPORT_ENTITY;
            LOGGER.log(Level.SEVERE, errorText, ex);
            // A failed lookup becomes a body carrying INTERNAL_ERROR rather than an HTTP error
            // status.
            response = CommonHandler.createErrorResponse(PbResponseExportCharges::new, PbResponseExportCharges::setError,
                    ErrorCodeEnum.INTERNAL_ERROR, errorText + ": " + ex.getMessage());
        }
        LOGGER.fine(new XmlMessage("REST RESPONSE " + REQ_STATUS_EXPORT_ENTITY, response).getFormattedMessage());
        return response;
    }

    @GET
    @Produces({MediaType.TEXT_PLAIN})
    @Path(REQ_SEND_INFO_CERTIFICATE)
    @Operation(summary = "Отправить информацию о сертификате ключа проверки электронной подписи")
    public Response sendInfoCertificate(
            @Parameter(name = "Test", description = "Флаг отправки тестового сообщения", required = true)
            @QueryParam("Test") String test,
            @QueryParam("abonent") String abonent
    ){
        LOGGER.fine("REST " + REQ_SEND_INFO_CERTIFICATE + " abonent = '" + abonent+"'");
        ImportCertificateResponse importCertificateResponse = null;
        try{
            // Only the exact lowercase string "true" sets the test flag. "TRUE", "1" or a missing
            // parameter all send false. The abonent parameter is optional and may reach the
            // service as null.
            importCertificateResponse = gmpService.sendInfoCertificate("true".equals(test), abonent);
        } catch (Exception ex){
            // Unlike the other operations, no error body is built here. The exception is only
            // logged, the response stays null, and the fallback text below is returned.
            LOGGER.log(Level.SEVERE, "Ошибка при обработке запроса " + REQ_SEND_INFO_CERTIFICATE, ex);
        }
        // The reply text depends on what came back. If there is a protocol list with at least one
        // entry, the reply is the first entry's code and description; code "0" with description
        // "OK" gives "0. OK". With no entries it is the response id, and with no response at all
        // it is the fixed error text.
        String message = "";
        if(importCertificateResponse != null){
            if(importCertificateResponse.getImportProtocol() != null && importCertificateResponse.getImportProtocol().size() > 0){
                // Only the first protocol entry is reported; any later entries are ignored.
                ImportProtocolType importProtocol = importCertificateResponse.getImportProtocol().get(0);
                message = importProtocol.getCode() + ". " + importProtocol.getDescription();
            } else {
                message = importCertificateResponse.getId();
            }
        } else {
            message = "Errors form request";
        }
        // The status is 200 in every branch, including after an exception, so callers must read
        // the text to tell success from failure.
        return Response.ok(message).build();
    }


}
