/*
 * Exposes ESIA operations over REST as a stateless bean. Each of four operations has a POST
 * endpoint that takes an XML request body and hands it to EsiaService, and a GET endpoint at the
 * same path plus "ById" that passes a MessageID query parameter to EsiaService and returns what it
 * yields. POST handlers turn any exception into an INTERNAL_ERROR response body through
 * CommonHandler, while GET handlers let exceptions propagate. Every handler logs its input and
 * output at FINE through XmlMessage, and ping returns the server time as plain text.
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
import ru.welvatec.smev3.esia.EsiaService;
import ru.welvatec.smev3.esia.claimPersonPermissions.abonent.PbClaimPersonPermissionsRequest;
import ru.welvatec.smev3.esia.claimPersonPermissions.abonent.PbClaimPersonPermissionsResponse;
import ru.welvatec.smev3.esia.findAccount.abonent.PbESIAFindAccountRequest;
import ru.welvatec.smev3.esia.findAccount.abonent.PbESIAFindAccountResponse;
import ru.welvatec.smev3.esia.issuedPersonPermissions.abonent.PbIssuedPersonPermissionsRequest;
import ru.welvatec.smev3.esia.issuedPersonPermissions.abonent.PbIssuedPersonPermissionsResponse;
import ru.welvatec.smev3.esia.receivingPersonalData.abonent.PbReceivingPersonalDataRequest;
import ru.welvatec.smev3.esia.receivingPersonalData.abonent.PbReceivingPersonalDataResponse;

/**
 * Stateless: the container may serve any call from any pooled instance, which works because the
 * only instance field is the injected service and no handler keeps data between calls.
 */
@Stateless
@Path("esia")
@Tag(name = "/esia", description = "Сервис обмена с ЕСИА")
public class EsiaRest {

    /**
     * Shared by all handlers; request and response bodies go to it at FINE, and failures of POST
     * calls go to it at SEVERE.
     */
    private static final Logger LOGGER = Logger.getLogger(EsiaRest.class.getName());

    private static final String REQ_FIND_ACCOUNT            = "findAccount";
    private static final String REQ_FIND_ACCOUNT_RESPONSE   = REQ_FIND_ACCOUNT + "ById";

    /**
     * Path and label for the claim-permissions pair; the GET path becomes
     * claimPersonPermissionsById.
     */
    private static final String REQ_CLAIM_PERSON_PERMISSIONS            = "claimPersonPermissions";
    private static final String REQ_CLAIM_PERSON_PERMISSIONS_RESPONSE   = REQ_CLAIM_PERSON_PERMISSIONS + "ById";

    /**
     * Path and label for the issued-permissions pair; the GET path becomes
     * issuedPersonPermissionsById.
     */
    private static final String REQ_ISSUED_PERSON_PERMISSIONS           = "issuedPersonPermissions";
    private static final String REQ_ISSUED_PERSON_PERMISSIONS_RESPONSE  = REQ_ISSUED_PERSON_PERMISSIONS + "ById";

    /**
     * Path and label for the personal-data pair; the GET path becomes receivingPersonalDataById.
     */
    private static final String REQ_RECEIVING_PERSONAL_DATA             = "receivingPersonalData";
    private static final String REQ_RECEIVING_PERSONAL_DATA_RESPONSE    = REQ_RECEIVING_PERSONAL_DATA + "ById";

    /**
     * Injected by the EJB container; every handler except ping delegates all ESIA work to it.
     */
    @EJB
    private EsiaService esiaService;

    /**
     * Liveness check that touches neither EsiaService nor the network.
     */
    @GET
    @Path("ping")
    @Produces(MediaType.TEXT_PLAIN)
    @Operation(summary = "Проверка работоспособности сервиса",description = "Возвращает текущее время в формате yyyy-MM-dd HH:mm:ss.SSSSSS", tags = "jsmev-esia-ping")
    @ApiResponses({ @ApiResponse(content = @Content(schema = @Schema(implementation = String.class))) })
    public Response ping() {
        // A new SimpleDateFormat is built per call because that class is not thread-safe and
        // requests may run concurrently. The pattern's S letters count milliseconds, padded to six
        // digits, so 12:30:15.045 prints as 12:30:15.000045; the JVM default time zone applies.
        return Response.ok(
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSSSS").format(new Date())
        ).build();
    }

    /**
     * Submits a find-account request; the returned body is whatever EsiaService.sendFindAccount
     * yields, or an error response built in the catch block.
     */
    @POST
    @Path(REQ_FIND_ACCOUNT)
    @Produces(MediaType.APPLICATION_XML)
    @Consumes(MediaType.APPLICATION_XML)
    @Operation(summary = "Поиск учетной записи в ЕСИА")
    @ApiResponses({ @ApiResponse(content = @Content(schema = @Schema(implementation = PbESIAFindAccountResponse.class))) })
    public PbESIAFindAccountResponse findAccountRequest(PbESIAFindAccountRequest request) {
        PbESIAFindAccountResponse response = null;

        // Logged before the call, so the incoming request is recorded even if the service then
        // throws.
        LOGGER.fine(new XmlMessage("REST " + REQ_FIND_ACCOUNT, request).getFormattedMessage());
        // Any exception is logged at SEVERE and returned in the body as INTERNAL_ERROR with its
        // message.
        try {
            response = esiaService.sendFindAccount(request);
        } catch (Exception ex) {
            // The error text ends with the exception message; when that message is null,
            // concatenation yields "...findAccount: null".
            final String  errorText = "Ошибка при обработке запроса " + REQ_FIND_ACCOUNT;
            LOGGER.log(Level.SEVERE, errorText, ex);
            // The constructor and setError references let the shared helper create and fill a
            // response of this concrete type with the code and text.
            response = CommonHandler.createErrorResponse(PbESIAFindAccountResponse::new, PbESIAFindAccountResponse::setError,
                    ErrorCodeEnum.INTERNAL_ERROR, errorText + ": " + ex.getMessage());
        }
        // Also runs after a failure, with the error response.
        LOGGER.fine(new XmlMessage("REST RESPONSE " + REQ_FIND_ACCOUNT,response).getFormattedMessage());
        return response;
    }
    @GET
    @Path(REQ_FIND_ACCOUNT_RESPONSE)
    @Produces(MediaType.APPLICATION_XML)
    @Operation(summary = "Запрос ответа на отправленные ранее запрос поиска учетной записи в ЕСИА")
    @ApiResponses({ @ApiResponse(content = @Content(schema = @Schema(implementation = PbESIAFindAccountResponse.class))) })
    public PbESIAFindAccountResponse findAccountRequestResponseById(
            @Parameter(
                    name = "MessageID",
                    description = "Идентификатор запроса",
                    required = true
            )
            @QueryParam("MessageID") String messageID
    ) {
        // Quotes around the id make empty or null values visible in the log, e.g. MessageID = ''
        // or MessageID = 'null'.
        LOGGER.fine("REST " + REQ_FIND_ACCOUNT_RESPONSE + " MessageID = '" + messageID + "'");
        // The returned object goes out as is; no error wrapping is applied.
        PbESIAFindAccountResponse response = esiaService.getFindAccount(messageID);
        LOGGER.fine(new XmlMessage("REST RESPONSE " +  REQ_FIND_ACCOUNT_RESPONSE, response).getFormattedMessage());
        return response;
    }

    /**
     * POST entry point whose OpenAPI summary describes requesting an ESIA user's consents on
     * behalf of an organization; the result comes from sendClaimPersonPermissions.
     */
    @POST
    @Path(REQ_CLAIM_PERSON_PERMISSIONS)
    @Produces(MediaType.APPLICATION_XML)
    @Consumes(MediaType.APPLICATION_XML)
    @Operation(summary = "Запрос согласий пользователя ЕСИА от организации")
    @ApiResponses({ @ApiResponse(content = @Content(schema = @Schema(implementation = PbClaimPersonPermissionsResponse.class))) })
    public PbClaimPersonPermissionsResponse claimPersonPermissionsRequest(PbClaimPersonPermissionsRequest request) {
        // Same pattern as findAccountRequest: failures are logged at SEVERE and returned as
        // INTERNAL_ERROR.
        PbClaimPersonPermissionsResponse response = null;

        LOGGER.fine(new XmlMessage("REST " + REQ_CLAIM_PERSON_PERMISSIONS, request).getFormattedMessage());
        try {
            response = esiaService.sendClaimPersonPermissions(request);
        } catch (Exception ex) {
            // Same text scheme as findAccount, so the log and the returned error both name
            // claimPersonPermissions.
            final String   errorText = "Ошибка при обработке запроса " + REQ_CLAIM_PERSON_PERMISSIONS;
            LOGGER.log(Level.SEVERE, errorText, ex);
            response = CommonHandler.createErrorResponse(PbClaimPersonPermissionsResponse::new, PbClaimPersonPermissionsResponse::setError,
                    ErrorCodeEnum.INTERNAL_ERROR, errorText + ": " + ex.getMessage());
        }
        LOGGER.fine(new XmlMessage("REST RESPONSE " + REQ_CLAIM_PERSON_PERMISSIONS,response).getFormattedMessage());
        return response;
    }
    /**
     * GET counterpart at claimPersonPermissionsById; like findAccountRequestResponseById it
     * neither checks MessageID nor catches service exceptions.
     */
    @GET
    @Path(REQ_CLAIM_PERSON_PERMISSIONS_RESPONSE)
    @Produces(MediaType.APPLICATION_XML)
    @Operation(summary = "Запрос ответа на отправленные ранее запрос согласий пользователя ЕСИА от организации")
    @ApiResponses({ @ApiResponse(content = @Content(schema = @Schema(implementation = PbClaimPersonPermissionsResponse.class))) })
    public PbClaimPersonPermissionsResponse claimPersonPermissionsRequestResponseById(
            @Parameter(
                    name = "MessageID",
                    description = "Идентификатор запроса",
                    required = true
            )
            @QueryParam("MessageID") String messageID
    ) {
        LOGGER.fine("REST " + REQ_CLAIM_PERSON_PERMISSIONS_RESPONSE + " MessageID = '" + messageID + "'");
        PbClaimPersonPermissionsResponse response = esiaService.getClaimPersonPermissions(messageID);
        LOGGER.fine(new XmlMessage("REST RESPONSE " +  REQ_CLAIM_PERSON_PERMISSIONS_RESPONSE, response).getFormattedMessage());
        return response;
    }

    /**
     * POST entry point for listing consents already issued to the organization, delegating to
     * sendIssuedPersonPermissions.
     */
    @POST
    @Path(REQ_ISSUED_PERSON_PERMISSIONS)
    @Produces(MediaType.APPLICATION_XML)
    @Consumes(MediaType.APPLICATION_XML)
    @Operation(summary = "Запрос перечня согласий пользователя ЕСИА, выданных организации")
    @ApiResponses({ @ApiResponse(content = @Content(schema = @Schema(implementation = PbIssuedPersonPermissionsResponse.class))) })
    public PbIssuedPersonPermissionsResponse issuedPersonPermissionsRequest(PbIssuedPersonPermissionsRequest request) {
        // Same pattern as findAccountRequest: failures are logged at SEVERE and returned as
        // INTERNAL_ERROR.
        PbIssuedPersonPermissionsResponse response = null;

        LOGGER.fine(new XmlMessage("REST " + REQ_ISSUED_PERSON_PERMISSIONS, request).getFormattedMessage());
        try {
            response = esiaService.sendIssuedPersonPermissions(request);
        } catch (Exception ex) {
            // The label differs per handler, so SEVERE log entries and error bodies show which
            // operation failed.
            final String   errorText = "Ошибка при обработке запроса " + REQ_ISSUED_PERSON_PERMISSIONS;
            LOGGER.log(Level.SEVERE, errorText, ex);
            response = CommonHandler.createErrorResponse(PbIssuedPersonPermissionsResponse::new, PbIssuedPersonPermissionsResponse::setError,
                    ErrorCodeEnum.INTERNAL_ERROR, errorText + ": " + ex.getMessage());
        }
        LOGGER.fine(new XmlMessage("REST RESPONSE " + REQ_ISSUED_PERSON_PERMISSIONS,response).getFormattedMessage());
        return response;
    }
    /**
     * Result lookup for issuedPersonPermissions by MessageID; service exceptions propagate to the
     * caller.
     */
    @GET
    @Path(REQ_ISSUED_PERSON_PERMISSIONS_RESPONSE)
    @Produces(MediaType.APPLICATION_XML)
    @Operation(summary = "Запрос ответа на отправленные ранее запрос перечня согласий пользователя ЕСИА, выданных организации")
    @ApiResponses({ @ApiResponse(content = @Content(schema = @Schema(implementation = PbIssuedPersonPermissionsResponse.class))) })
    public PbIssuedPersonPermissionsResponse issuedPersonPermissionsRequestResponseById(
            @Parameter(
                    name = "MessageID",
                    description = "Идентификатор запроса",
                    required = true
            )
            @QueryParam("MessageID") String messageID
    ) {
        LOGGER.fine("REST " + REQ_ISSUED_PERSON_PERMISSIONS_RESPONSE + " MessageID = '" + messageID + "'");
        PbIssuedPersonPermissionsResponse response = esiaService.getIssuedPersonPermissions(messageID);
        LOGGER.fine(new XmlMessage("REST RESPONSE " +  REQ_ISSUED_PERSON_PERMISSIONS_RESPONSE, response).getFormattedMessage());
        return response;
    }

    /**
     * POST entry point for personal data, which the summary ties to a consent already given by the
     * ESIA user; delegates to sendReceivingPersonalData.
     */
    @POST
    @Path(REQ_RECEIVING_PERSONAL_DATA)
    @Produces(MediaType.APPLICATION_XML)
    @Consumes(MediaType.APPLICATION_XML)
    @Operation(summary = "Запрос персональных данных при наличии согласия пользователя ЕСИА")
    @ApiResponses({ @ApiResponse(content = @Content(schema = @Schema(implementation = PbReceivingPersonalDataResponse.class))) })
    public PbReceivingPersonalDataResponse receivingPersonalDataRequest(PbReceivingPersonalDataRequest request) {
        // Same pattern as findAccountRequest: failures are logged at SEVERE and returned as
        // INTERNAL_ERROR.
        PbReceivingPersonalDataResponse response = null;

        LOGGER.fine(new XmlMessage("REST " + REQ_RECEIVING_PERSONAL_DATA, request).getFormattedMessage());
        try {
            response = esiaService.sendReceivingPersonalData(request);
        } catch (Exception ex) {
            final String   errorText = "Ошибка при обработке запроса " + REQ_RECEIVING_PERSONAL_DATA;
            LOGGER.log(Level.SEVERE, errorText, ex);
            // Same helper and error code as the other POST handlers, so clients see one error
            // shape across all four operations.
            response = CommonHandler.createErrorResponse(PbReceivingPersonalDataResponse::new, PbReceivingPersonalDataResponse::setError,
                    ErrorCodeEnum.INTERNAL_ERROR, errorText + ": " + ex.getMessage());
        }
        LOGGER.fine(new XmlMessage("REST RESPONSE " + REQ_RECEIVING_PERSONAL_DATA,response).getFormattedMessage());
        return response;
    }
    /**
     * Last GET lookup, at receivingPersonalDataById; it mirrors the others in passing MessageID
     * through unchecked and letting service exceptions escape.
     */
    @GET
    @Path(REQ_RECEIVING_PERSONAL_DATA_RESPONSE)
    @Produces(MediaType.APPLICATION_XML)
    @Operation(summary = "Запрос ответа на отправленные ранее запрос персональных данных при наличии согласия пользователя ЕСИА")
    @ApiResponses({ @ApiResponse(content = @Content(schema = @Schema(implementation = PbReceivingPersonalDataResponse.class))) })
    public PbReceivingPersonalDataResponse receivingPersonalDataRequestResponseById(
            @Parameter(
                    name = "MessageID",
                    description = "Идентификатор запроса",
                    required = true
            )
            @QueryParam("MessageID") String messageID
    ) {
        LOGGER.fine("REST " + REQ_RECEIVING_PERSONAL_DATA_RESPONSE + " MessageID = '" + messageID + "'");
        PbReceivingPersonalDataResponse response = esiaService.getReceivingPersonalData(messageID);
        LOGGER.fine(new XmlMessage("REST RESPONSE " +  REQ_RECEIVING_PERSONAL_DATA_RESPONSE, response).getFormattedMessage());
        return response;
    }
}
