/*
 * Exposes the FSSP exchange as XML-over-HTTP endpoints under the "fssp" path, plus a plain-text
 * ping. Each POST endpoint logs the incoming body at FINE, hands the data to the injected
 * FSSPService, and logs and returns whatever it gets back. If the service call throws, the
 * endpoint does not propagate the exception; it builds an empty response of the same type carrying
 * an INTERNAL_ERROR error instead. Three private helpers hold this pattern for the endpoints that
 * share request types; the other endpoints repeat it inline. The class keeps no per-request state;
 * only the injected service and the static logger are shared.
 */
package ru.welvatec.smev.web;

import io.swagger.v3.oas.annotations.Operation;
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
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import ru.welvatec.abonent.error_v1.ErrorCodeEnum;
import ru.welvatec.abonent.fssp_v1.PbConfirmationMessagesRequest;
import ru.welvatec.abonent.fssp_v1.PbConfirmationMessagesResponse;
import ru.welvatec.abonent.fssp_v1.PbInquiryDocumentsAnswerRequest;
import ru.welvatec.abonent.fssp_v1.PbInquiryDocumentsAnswerResponse;
import ru.welvatec.abonent.fssp_v1.PbInquiryDocumentsAnswerResultRequest;
import ru.welvatec.abonent.fssp_v1.PbInquiryDocumentsAnswerResultResponse;
import ru.welvatec.abonent.fssp_v1.PbInquiryDocumentsAttachmentRequest;
import ru.welvatec.abonent.fssp_v1.PbInquiryDocumentsAttachmentResultResponse;
import ru.welvatec.abonent.fssp_v1.PbInquiryDocumentsMessageRequest;
import ru.welvatec.abonent.fssp_v1.PbInquiryDocumentsMessageResponse;
import ru.welvatec.abonent.fssp_v1.PbInquiryDocumentsResultRequest;
import ru.welvatec.abonent.fssp_v1.PbInquiryDocumentsResultResponse;
import ru.welvatec.log.XmlMessage;
import ru.welvatec.smev3.fssp.FSSPHandler;
import ru.welvatec.smev3.fssp.FSSPService;

@Stateless
@Path("fssp")
@Tag(name = "/fssp", description = "Сервис обмена с ФССП")
public class FSSPRest {

    private final String REQUEST_GET_NEW_PACKAGES = "getNewPackages";
    private final String REQUEST_GET_PACKAGE_DOCUMENT_ATTACHMENT = "getAttachment";
    private final String REQUEST_SEND_PACKAGE_RESULT = "sendPackageResult";
    private final String REQUEST_SEND_PACKAGE_DOCUMENTS_RESULT = "sendPackageDocumentsResult";
    private final String REQUEST_GET_NEW_QUITTANCE = "getNewQuittance";
    private final String REQUEST_DELIVERY_CONFIRMATION = "deliveryConfirmation";
    private final String REQUEST_SEND_PACKAGE_ANSWER = "sendPackageAnswer";
    private final String REQUEST_SEND_PACKAGE_ANSWER_RESULT = "sendPackageAnswerResult";

    /**
     * Request and response bodies go out at FINE, so they appear only when that level is enabled;
     * failures go out at SEVERE with the stack trace.
     */
    private static final Logger LOGGER = Logger.getLogger(FSSPRest.class.getName());

    /**
     * Every POST endpoint delegates its work to this service; nothing here touches FSSP data
     * directly.
     */
    @EJB
    private FSSPService fsspService;

    @GET
    @Produces(MediaType.TEXT_PLAIN)
    @Path("ping")
    @Operation(summary = "Проверка работоспособности сервиса", description = "Возвращает текущее время в формате yyyy-MM-dd HH:mm:ss.SSSSSS", tags = "jsmev-fssp-ping")
    @ApiResponses(value = @ApiResponse(content = @Content(schema = @Schema(implementation = String.class))))
    public Response ping() {
        // A new SimpleDateFormat is built per call because the class is not thread-safe. The
        // pattern letter S is milliseconds, and six of them only zero-pad it. At 12:00:01.045 the
        // output ends "01.000045", not microseconds.
        return Response.ok(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSSSS").format(new Date())).build();
    }

    @POST
    @Consumes(MediaType.APPLICATION_XML)
    @Produces(MediaType.APPLICATION_XML)
    @Path(REQUEST_GET_NEW_PACKAGES)
    @Operation(summary = "Запрос на получение сохраненных запросов от ФССП с новыми пакетами")
    @ApiResponses(value = @ApiResponse(content = @Content(schema = @Schema(implementation = PbInquiryDocumentsMessageResponse.class))))
    public PbInquiryDocumentsMessageResponse getNewPackages(PbInquiryDocumentsMessageRequest request) {
        // Passing the path constant as the label means logs and error text name this endpoint.
        return getFsspPackages(REQUEST_GET_NEW_PACKAGES, request);
    }

    private PbInquiryDocumentsMessageResponse getFsspPackages(String requestCode, PbInquiryDocumentsMessageRequest request) {
        // The label "REST getNewPackages" tags the incoming request; the matching "REST RESPONSE"
        // line follows after the service returns or fails.
        LOGGER.fine(new XmlMessage("REST " + requestCode, request).getFormattedMessage());
        PbInquiryDocumentsMessageResponse response;
        try {
            // The getter calls sit inside the try, so a missing body or a failure in the service
            // both end in the catch and return an error response. The abonent id, last GUID and
            // page size go through unchanged; no check or default is applied here.
            response = fsspService.getNewFSSPPackages(request.getIdAbonent(),
                    request.getLastGUID(),
                    request.getPageSize());
        } catch (Exception ex) {
            String errorText = "Ошибка при обработке запроса " + requestCode;
            LOGGER.log(Level.SEVERE, errorText, ex);
            response = new PbInquiryDocumentsMessageResponse();
            // The text is the fixed prefix, the request label, ": " and the exception message. A
            // message-less exception gives "Ошибка при обработке запроса getNewPackages: null".
            response.setError(FSSPHandler.formErrorMessage(ErrorCodeEnum.INTERNAL_ERROR, errorText + ": " + ex.getMessage()));
        }
        // Logged on both paths, so a FINE log always shows either the service result or the error
        // fallback.
        LOGGER.fine(new XmlMessage("REST RESPONSE " + requestCode, response).getFormattedMessage());
        return response;
    }

    @POST
    @Consumes(MediaType.APPLICATION_XML)
    @Produces(MediaType.APPLICATION_XML)
    @Path(REQUEST_GET_PACKAGE_DOCUMENT_ATTACHMENT)
    @Operation(summary = "Запрос для получения вложений от сохраненных запросов ФССП")
    @ApiResponses(value = @ApiResponse(content = @Content(schema = @Schema(implementation = PbInquiryDocumentsAttachmentResultResponse.class))))
    public PbInquiryDocumentsAttachmentResultResponse getPackageDocumentAttachment(PbInquiryDocumentsAttachmentRequest request) {
        LOGGER.fine(new XmlMessage("REST " + REQUEST_GET_PACKAGE_DOCUMENT_ATTACHMENT, request).getFormattedMessage());
        PbInquiryDocumentsAttachmentResultResponse response;
        try {
            // The message id and attachment file name are passed as-is. Any lookup or missing-file
            // handling happens in the service, and a thrown exception becomes an INTERNAL_ERROR
            // response below.
            response = fsspService.getFSSPPackageAttachment(request.getMessageID(), request.getAttachmentFileName());
        } catch (Exception ex) {
            String errorText = "Ошибка при обработке запроса " + REQUEST_GET_PACKAGE_DOCUMENT_ATTACHMENT;
            LOGGER.log(Level.SEVERE, errorText, ex);
            response = new PbInquiryDocumentsAttachmentResultResponse();
            // The error text is built the same way as in getFsspPackages, with this endpoint's
            // label.
            response.setError(FSSPHandler.formErrorMessage(ErrorCodeEnum.INTERNAL_ERROR, errorText + ": " + ex.getMessage()));
        }
        LOGGER.fine(new XmlMessage("REST RESPONSE " + REQUEST_GET_PACKAGE_DOCUMENT_ATTACHMENT, response).getFormattedMessage());
        return response;
    }

    @POST
    @Consumes(MediaType.APPLICATION_XML)
    @Produces(MediaType.APPLICATION_XML)
    @Path(REQUEST_SEND_PACKAGE_RESULT)
    @Operation(summary = "Запрос-результат приема пакета ФССП во Фронте")
    @ApiResponses(value = @ApiResponse(content = @Content(schema = @Schema(implementation = PbInquiryDocumentsResultResponse.class))))
    public PbInquiryDocumentsResultResponse sendResultPackage(PbInquiryDocumentsResultRequest request) {
        // This endpoint and sendAnswerReceivedPackageStatus share sendResponse with the same
        // request type. The service receives only the request, so the path changes nothing but the
        // log and error label.
        return sendResponse(REQUEST_SEND_PACKAGE_RESULT, request);
    }

    @POST
    @Consumes(MediaType.APPLICATION_XML)
    @Produces(MediaType.APPLICATION_XML)
    @Path(REQUEST_SEND_PACKAGE_DOCUMENTS_RESULT)
    @Operation(summary = "Запрос-результат приема отдельных документов пакета ФССП во Фронте")
    @ApiResponses(value = @ApiResponse(content = @Content(schema = @Schema(implementation = PbInquiryDocumentsAnswerResponse.class))))
    public PbInquiryDocumentsAnswerResponse sendAnswerStatusPackageDocument(PbInquiryDocumentsAnswerRequest request) {
        // This endpoint and sendAnswerRequest share sendRequest. Both end in
        // fsspService.sendAnswerPackageDocument with the request alone; only the label passed here
        // tells them apart in logs and error text.
        return sendRequest(REQUEST_SEND_PACKAGE_DOCUMENTS_RESULT, request);
    }

    @POST
    @Consumes(MediaType.APPLICATION_XML)
    @Produces(MediaType.APPLICATION_XML)
    @Path(REQUEST_GET_NEW_QUITTANCE)
    @Operation(summary = "Запрос новых пакетов квитанций")
    @ApiResponses(value = @ApiResponse(content = @Content(schema = @Schema(implementation = PbInquiryDocumentsAnswerResultResponse.class))))
    public PbInquiryDocumentsAnswerResultResponse getPackageQuittance(PbInquiryDocumentsAnswerResultRequest request) {
        LOGGER.fine(new XmlMessage("REST " + REQUEST_GET_NEW_QUITTANCE, request).getFormattedMessage());
        // The null start value is never returned: the try assigns the service result, and the
        // catch replaces it with an error response.
        PbInquiryDocumentsAnswerResultResponse response = null;
        try {
            // Unlike getNewPackages, no abonent id is sent. Only the last GUID and page size reach
            // the service.
            response = fsspService.getPackageQuittance(request.getLastGUID(), request.getPageSize());
        } catch (Exception ex) {
            String errorText = "Ошибка при обработке запроса " + REQUEST_GET_NEW_QUITTANCE;
            LOGGER.log(Level.SEVERE, errorText, ex);
            response = new PbInquiryDocumentsAnswerResultResponse();
            response.setError(FSSPHandler.formErrorMessage(ErrorCodeEnum.INTERNAL_ERROR, errorText + ": " + ex.getMessage()));
        }
        LOGGER.fine(new XmlMessage("REST RESPONSE " + REQUEST_GET_NEW_QUITTANCE, response).getFormattedMessage());
        return response;
    }

    @POST
    @Consumes(MediaType.APPLICATION_XML)
    @Produces(MediaType.APPLICATION_XML)
    @Path(REQUEST_DELIVERY_CONFIRMATION)
    @Operation(summary = "Запрос о получении квитанций получателем")
    @ApiResponses(value = @ApiResponse(content = @Content(schema = @Schema(implementation = PbConfirmationMessagesResponse.class))))
    public PbConfirmationMessagesResponse deliveryConfirmation(PbConfirmationMessagesRequest request) {
        LOGGER.fine(new XmlMessage("REST " + REQUEST_DELIVERY_CONFIRMATION, request).getFormattedMessage());
        PbConfirmationMessagesResponse response = null;
        try {
            // The whole confirmation request object goes to the service rather than single fields,
            // so any field validation lies there.
            response = fsspService.confirmDelivery(request);
        } catch (Exception ex) {
            String errorText = "Ошибка при обработке запроса " + REQUEST_DELIVERY_CONFIRMATION;
            LOGGER.log(Level.SEVERE, errorText, ex);
            response = new PbConfirmationMessagesResponse();
            response.setError(FSSPHandler.formErrorMessage(ErrorCodeEnum.INTERNAL_ERROR, errorText + ": " + ex.getMessage()));
        }
        LOGGER.fine(new XmlMessage("REST RESPONSE " + REQUEST_DELIVERY_CONFIRMATION, response).getFormattedMessage());
        return response;
    }

    @POST
    @Consumes(MediaType.APPLICATION_XML)
    @Produces(MediaType.APPLICATION_XML)
    @Path(REQUEST_SEND_PACKAGE_ANSWER)
    @Operation(summary = "Запрос с ответом для ФССП с результатом обработки запроса")
    @ApiResponses(value = @ApiResponse(content = @Content(schema = @Schema(implementation = PbInquiryDocumentsAnswerResponse.class))))
    public PbInquiryDocumentsAnswerResponse sendAnswerRequest(PbInquiryDocumentsAnswerRequest request) {
        // Goes through the same helper and service call as sendAnswerStatusPackageDocument; only
        // the label differs.
        return sendRequest(REQUEST_SEND_PACKAGE_ANSWER, request);
    }

    @POST
    @Consumes(MediaType.APPLICATION_XML)
    @Produces(MediaType.APPLICATION_XML)
    @Path(REQUEST_SEND_PACKAGE_ANSWER_RESULT)
    @Operation(summary = "Запрос Результат приема пакета статусов")
    @ApiResponses(value = @ApiResponse(content = @Content(schema = @Schema(implementation = PbInquiryDocumentsResultResponse.class))))
    public PbInquiryDocumentsResultResponse sendAnswerReceivedPackageStatus(PbInquiryDocumentsResultRequest request) {
        // Same helper and service call as sendResultPackage; the label is what distinguishes them
        // in logs.
        return sendResponse(REQUEST_SEND_PACKAGE_ANSWER_RESULT, request);
    }

    /**
     * Shared by the two endpoints that take PbInquiryDocumentsAnswerRequest. requestCode is used
     * only in log and error text, never in the service call.
     */
    private PbInquiryDocumentsAnswerResponse sendRequest(String requestCode, PbInquiryDocumentsAnswerRequest request) {
        LOGGER.fine(new XmlMessage("REST " + requestCode, request).getFormattedMessage());
        PbInquiryDocumentsAnswerResponse response;
        try {
            // Any exception from the service, checked or not, is caught below. The caller
            // therefore always gets a PbInquiryDocumentsAnswerResponse, with either the service
            // data or an error set.
            response = fsspService.sendAnswerPackageDocument(request);
        } catch (Exception ex) {
            String errorText = "Ошибка при обработке запроса " + requestCode;
            LOGGER.log(Level.SEVERE, errorText, ex);
            response = new PbInquiryDocumentsAnswerResponse();
            response.setError(FSSPHandler.formErrorMessage(ErrorCodeEnum.INTERNAL_ERROR, errorText + ": " + ex.getMessage()));
        }
        LOGGER.fine(new XmlMessage("REST RESPONSE " + requestCode, response).getFormattedMessage());
        return response;
    }

    /**
     * Shared by the two endpoints that take PbInquiryDocumentsResultRequest. It follows the same
     * log, call, catch and log order as sendRequest, with sendResultByPackage as the service
     * method.
     */
    private PbInquiryDocumentsResultResponse sendResponse(String requestCode, PbInquiryDocumentsResultRequest request) {
        LOGGER.fine(new XmlMessage("REST " + requestCode, request).getFormattedMessage());
        PbInquiryDocumentsResultResponse response;
        try {
            response = fsspService.sendResultByPackage(request);
        } catch (Exception ex) {
            String errorText = "Ошибка при обработке запроса " + requestCode;
            LOGGER.log(Level.SEVERE, errorText, ex);
            response = new PbInquiryDocumentsResultResponse();
            // The fallback response is new and carries only the error, so clients must check the
            // error field rather than rely on HTTP status. The method returns normally on both
            // paths.
            response.setError(FSSPHandler.formErrorMessage(ErrorCodeEnum.INTERNAL_ERROR, errorText + ": " + ex.getMessage()));
        }
        LOGGER.fine(new XmlMessage("REST RESPONSE " + requestCode, response).getFormattedMessage());
        return response;
    }
}
