/*
 * Exposes the operations of FnsService as JAX-RS resources under fns, one resource method per
 * operation, plus a ping that reports the server clock. Each operation method logs its input at
 * FINE, makes one call on the injected service and logs the returned object at FINE before JAX-RS
 * writes it out as XML or JSON. The class keeps no state beyond static constants and the
 * container-injected service, so no call order is required on this side. Every error body built
 * here carries ErrorCodeEnum.INTERNAL_ERROR and a fixed text followed by the exception message. It
 * is built either by a per-service handler class or by the generic CommonHandler.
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
import ru.welvatec.smev3.fns.FnsService;
import ru.welvatec.smev3.fns.abonent.PbFLPROCRequest;
import ru.welvatec.smev3.fns.abonent.PbFLPROCResponse;
import ru.welvatec.smev3.fns.abonent.PbINNRequest;
import ru.welvatec.smev3.fns.abonent.PbINNResponse;
import ru.welvatec.smev3.fns.abonent.PbNALFLPROCRequests;
import ru.welvatec.smev3.fns.abonent.PbNALFLPROCResponseResponse;
import ru.welvatec.smev3.fns.abonent.PbNALFLPROCResponses;
import ru.welvatec.smev3.fns.alravo.abonent.PbFNSPriostanSchRequest;
import ru.welvatec.smev3.fns.alravo.abonent.PbFNSPriostanSchResponse;
import ru.welvatec.smev3.fns.docs.abonent.PbFNSDOCQuittanceRequest;
import ru.welvatec.smev3.fns.docs.abonent.PbFNSDOCRequests;
import ru.welvatec.smev3.fns.docs.abonent.PbFNSDOCResponse;
import ru.welvatec.smev3.fns.docs.abonent.PbFNSDOCResponseResponse;
import ru.welvatec.smev3.fns.egripul.EGRIPULHandler;
import ru.welvatec.smev3.fns.egripul.abonent.EGRIPULRequest;
import ru.welvatec.smev3.fns.egripul.abonent.EGRIPULResponse;
import ru.welvatec.smev3.fns.fnsdoc.FNSDOCHandler;
import ru.welvatec.smev3.fns.mob.abonent.PbSVEDFLMOBRequest;
import ru.welvatec.smev3.fns.mob.abonent.PbSVEDFLMOBResponse;
import ru.welvatec.smev3.fns.nalflproc.NALFLPROCHandler;
import ru.welvatec.smev3.fns.rmsp.abonent.PbRMSPRequest;
import ru.welvatec.smev3.fns.rmsp.abonent.PbRMSPResponse;
import ru.welvatec.smev3.fns.uvsmertfl.UVSMERTFLHandler;
import ru.welvatec.smev3.fns.uvsmertfl.abonent.PbUVSMERTFLRequests;
import ru.welvatec.smev3.fns.uvsmertfl.abonent.PbUVSMERTFLResponse;
import ru.welvatec.smev3.fns.uvsmertfl.abonent.PbUVSMERTFLResponseResponse;

/**
 * REST entry point under the "fns" path that hands every call to FnsService. Most exchanges come
 * in pairs: a POST sends a request, and a GET with its MessageID reads the answer later. The
 * NALFL, FNSDOC and FNSSMERT exchanges run the other way: a GET takes the requests already
 * received for an abonent, and a POST sends the bank's answer back. Failures are handled in two
 * ways. The send calls and the MessageID calls with a catch log the failure and return an
 * INTERNAL_ERROR response object. The abonent GETs, getFNSDOCResult and the MOB and ALRAVO
 * MessageID GETs have no catch, so the exception propagates.
 */
@Stateless
@Path("fns")
@Tag(name = "/fns", description = "Сервис обмена с ФНС")
public class FnsRest {

    /**
     * Shared by all methods. Operation traffic goes to FINE and caught failures go to SEVERE with
     * the stack trace, so enabling FINE for this logger exposes every formatted request and
     * response message.
     */
    private static final Logger LOGGER = Logger.getLogger(FnsRest.class.getName());

    private static final String REQ_EGRIPUL = "egripul";
    private static final String REQ_EGRIPUL_RESPONSE = "egripulResponse";

    /**
     * The value is the whole path segment after fns, so the lookup is reached as
     * fns/rmspResponseById with MessageID given as a query parameter.
     */
    private static final String REQ_RMSP = "rmspRequest";
    private static final String REQ_RMSP_RESPONSE = "rmspResponseById";

    private static final String REQ_FLPROC = "flprocRequest";
    private static final String REQ_FLPROC_RESPONSE = "flprocResponseById";

    private static final String REQ_INN = "innRequest";
    private static final String REQ_INN_RESPONSE = "innResponseById";

    /**
     * These paths use the spelling NALFLP, while the service methods and types they reach use
     * NALFLPROC. Clients must call the spelling held in the constant.
     */
    private static final String REQ_GET_NALFL_REQUESTS = "getNALFLPRequests";
    private static final String REQ_SEND_NALFL_RESPONSE = "sendNALFLPResponse";

    /**
     * Four FNSDOC paths: one GET for received requests by abonent, two POSTs for the quittance and
     * the full response, and one GET for a result by MessageID.
     */
    private static final String REQ_GET_FNSDOC_REQUESTS = "getFNSDOCRequests";
    private static final String REQ_SEND_FNSDOC_QUITTANCE = "sendFNSDOCQuittance";
    private static final String REQ_SEND_FNSDOC_RESPONSE = "sendFNSDOCResponse";
    private static final String REQ_GET_FNSDOC_RESULT = "getFNSDOCResult";

    private static final String REQ_MOB = "mobRequest";
    private static final String REQ_MOB_RESPONSE = "mobResponseById";

    /**
     * The FNSSMERT paths lead to the service's UVSMERTFL types and handler, so tracing a call
     * means following both names.
     */
    private static final String REQ_GET_FNSSMERT_REQUESTS = "getFNSSMERTRequests";
    private static final String REQ_SEND_FNSSMERT_RESPONSE = "sendFNSSMERTResponse";

    /**
     * In alravoRequest this constant also forms the error text, so renaming it changes what
     * clients read in an error body.
     */
    private static final String REQ_ALRAVO = "alravoRequest";
    private static final String REQ_ALRAVO_RESPONSE = "alravoResponseById";

    /**
     * Injected by the EJB container. Every operation except ping uses it without a null check, so
     * the resource works only as a deployed bean, not as an object built with new.
     */
    @EJB
    private FnsService fnsService;

    /**
     * Depends on neither the service nor the logger, so it answers even when every FNS call fails.
     * It shows only that this REST layer is deployed and reachable.
     */
    @GET
    @Produces(MediaType.TEXT_PLAIN)
    @Path("ping")
    @Operation(
            summary = "Проверка работоспособности сервиса",
            description = "Возвращает текущее время в формате yyyy-MM-dd HH:mm:ss.SSSSSS",
            tags = {"jsmev-fns-ping"}
    )
    @ApiResponses( {
            @ApiResponse(content = @Content(schema = @Schema(implementation = String.class)))
    } )
    public Response ping() {
        // Six S letters make SimpleDateFormat print the millisecond count zero-padded to six
        // digits, so 45 ms prints as .000045. Building the formatter inside the call keeps a
        // SimpleDateFormat, which is not thread-safe, from being shared between concurrent
        // requests.
        return Response.ok(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSSSS").format(new Date())).build();
    }

    /**
     * Unlike the other send operations, this one accepts and produces XML only, and its error body
     * comes from EGRIPULHandler rather than from CommonHandler.
     */
    @POST
    @Consumes(MediaType.APPLICATION_XML)
    @Produces(MediaType.APPLICATION_XML)
    @Path(REQ_EGRIPUL)
    @Operation(summary = "Запрос выписки из ЕГРИП/ЕГРЮЛ")
    @ApiResponses( {
            @ApiResponse(content = @Content(schema = @Schema(implementation = EGRIPULResponse.class)))
    })
    public EGRIPULResponse getEGRIPUL(EGRIPULRequest request) {
        // This runs before the try, so an exception thrown while formatting the request for the
        // log is not turned into an error body. The string is built before fine() is called, so
        // the formatting work happens even when FINE is disabled.
        LOGGER.fine(new XmlMessage("REST " + REQ_EGRIPUL, request).getFormattedMessage());

        // No initial value is needed because the try and the catch each assign it before it is
        // logged.
        EGRIPULResponse response;
        try {
            response = fnsService.getEGRIPUL(request);
        } catch (Exception ex) {
            // The text is written out here rather than built from REQ_EGRIPUL. An exception with
            // the message timeout gives the detail "Ошибка при обработке запроса egripul:
            // timeout". A null message makes the text end in "null".
            String errorText = "Ошибка при обработке запроса egripul";
            LOGGER.log(Level.SEVERE, errorText, ex);
            response = EGRIPULHandler.createErrorResponse(ErrorCodeEnum.INTERNAL_ERROR, errorText + ": " + ex.getMessage());
        }

        // On the failure path this logs the error body built by EGRIPULHandler, so the FINE log
        // always has a response entry for this call.
        LOGGER.fine(new XmlMessage("REST RESPONSE " + REQ_EGRIPUL, response).getFormattedMessage());

        return response;
    }

    @GET
    @Path(REQ_EGRIPUL_RESPONSE)
    @Produces(MediaType.APPLICATION_XML)
    @Operation(summary = "Получить ответ на запрос Выписки из ЕГРИП/ЕГРЮЛ")
    @ApiResponses( {
            @ApiResponse(content = @Content(schema = @Schema(implementation = EGRIPULResponse.class)))
    } )
    public EGRIPULResponse getEGRIPULResponse(
            @Parameter(name = "MessageID", description = "Идентификатор запроса", required = true) @QueryParam("MessageID") String messageID) {

        // Swagger's required flag only documents the parameter and JAX-RS does not enforce it. An
        // absent MessageID therefore arrives as null, is logged as id = 'null', and is passed to
        // the service unchanged.
        LOGGER.fine("REST " + REQ_EGRIPUL_RESPONSE + " id = '" + messageID + "'");

        // The null start value is replaced on both paths, so it reaches the client only if the
        // service itself returns null.
        EGRIPULResponse response = null;

        try {
            response = fnsService.getEGRIPULResponse(messageID);
        } catch (Exception ex) {
            String errorText = "Ошибка при обработке запроса egripulResponse";
            LOGGER.log(Level.SEVERE, errorText, ex);
            // The text names egripulResponse, not egripul, so a SEVERE entry shows whether the
            // send or the lookup failed.
            response = EGRIPULHandler.createErrorResponse(ErrorCodeEnum.INTERNAL_ERROR, errorText + ": " + ex.getMessage());
        }

        LOGGER.fine(new XmlMessage("REST RESPONSE " + REQ_EGRIPUL_RESPONSE, response).getFormattedMessage());

        return response;
    }

    /**
     * JAX-RS picks the body reader from the request's Content-Type and the writer from its Accept
     * header, so one method serves XML and JSON clients alike.
     */
    @POST
    @Consumes({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @Path(REQ_RMSP)
    @Operation(summary = "Запрос к ФНС о предоставлении сведений из реестра малого и среднего предпринимательства")
    @ApiResponses( {
            @ApiResponse(content = @Content(schema = @Schema(implementation = PbRMSPResponse.class)))
    } )
    public PbRMSPResponse rmspRequest(@Parameter(name = "request", required = true) PbRMSPRequest request) {

        // When sendRMSPRequest throws, the failure is logged and returned as INTERNAL_ERROR, as in
        // getEGRIPUL.
        PbRMSPResponse response = null;

        LOGGER.fine(new XmlMessage("REST " + REQ_RMSP, request).getFormattedMessage());

        try {
            response = fnsService.sendRMSPRequest(request);
        } catch (Exception ex) {
            String errorText = "Ошибка при обработке запроса rmspRequest";
            LOGGER.log(Level.SEVERE, errorText, ex);
            // Passing the type's no-argument constructor and its setError setter lets the one
            // shared CommonHandler helper build the error body for any response type that has
            // both.
            response = CommonHandler.createErrorResponse(PbRMSPResponse::new, PbRMSPResponse::setError,
                    ErrorCodeEnum.INTERNAL_ERROR, errorText + ": " + ex.getMessage());
        }

        // On the failure path this logs the error response.
        LOGGER.fine(new XmlMessage("REST RESPONSE " + REQ_RMSP, response).getFormattedMessage());

        return response;
    }

    @GET
    @Path(REQ_RMSP_RESPONSE)
    @Produces(MediaType.APPLICATION_XML)
    @Operation(summary = "Получить ответ на запрос о предоставлении сведений из РМСП")
    @ApiResponses( {
            @ApiResponse(content = @Content(schema = @Schema(implementation = PbRMSPResponse.class)))
    } )
    public PbRMSPResponse rmspRequestResponseById(
            @Parameter(name = "MessageID", description = "Идентификатор запроса", required = true) @QueryParam("MessageID") String messageID) {

        // The raw MessageID is logged between quotes, so an empty parameter shows as id = '' and
        // can be told apart from an absent one, which shows as id = 'null'.
        LOGGER.fine("REST " + REQ_RMSP_RESPONSE + " id = '" + messageID + "'");

        // A failed getRMSPResponse gives INTERNAL_ERROR. Only XML is produced here, although the
        // matching POST also accepts and produces JSON.
        PbRMSPResponse response = null;

        try {
            response = fnsService.getRMSPResponse(messageID);
        } catch (Exception ex) {
            String errorText = "Ошибка при обработке запроса rmspResponseById";
            LOGGER.log(Level.SEVERE, errorText, ex);
            // Built with the same constructor and setter pair as in rmspRequest, so the send and
            // the lookup return error bodies of one shape.
            response = CommonHandler.createErrorResponse(PbRMSPResponse::new, PbRMSPResponse::setError,
                    ErrorCodeEnum.INTERNAL_ERROR, errorText + ": " + ex.getMessage());
        }

        LOGGER.fine(new XmlMessage("REST RESPONSE " + REQ_RMSP_RESPONSE, response).getFormattedMessage());

        return response;
    }

    /**
     * Accepts and produces XML or JSON, like rmspRequest, and follows the same log, call and catch
     * sequence.
     */
    @POST
    @Consumes({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @Path(REQ_FLPROC)
    @Operation(summary = "Запрос к ФНС о Предоставлении банками информации о суммах выплаченных физическому лицу процентов по вкладам (остаткам на счетах)")
    @ApiResponses( {
            @ApiResponse(content = @Content(schema = @Schema(implementation = PbFLPROCResponse.class)))
    } )
    public PbFLPROCResponse flprocRequest(@Parameter(name = "request", required = true) PbFLPROCRequest request) {

        // Same failure rule as rmspRequest: an exception is logged and returned as INTERNAL_ERROR.
        PbFLPROCResponse response = null;

        LOGGER.fine(new XmlMessage("REST " + REQ_FLPROC, request).getFormattedMessage());

        try {
            // The object the service returns is logged and then returned to the client without
            // change.
            response = fnsService.sendFLPROCRequest(request);
        } catch (Exception ex) {
            String errorText = "Ошибка при обработке запроса flprocRequest";
            LOGGER.log(Level.SEVERE, errorText, ex);
            response = CommonHandler.createErrorResponse(PbFLPROCResponse::new, PbFLPROCResponse::setError,
                    ErrorCodeEnum.INTERNAL_ERROR, errorText + ": " + ex.getMessage());
        }

        LOGGER.fine(new XmlMessage("REST RESPONSE " + REQ_FLPROC, response).getFormattedMessage());

        return response;
    }

    @GET
    @Path(REQ_FLPROC_RESPONSE)
    @Produces(MediaType.APPLICATION_XML)
    @Operation(summary = "Получить ответ на запрос о Предоставлении банками информации о суммах выплаченных физическому лицу процентов по вкладам (остаткам на счетах)")
    @ApiResponses( {
            @ApiResponse(content = @Content(schema = @Schema(implementation = PbFLPROCResponse.class)))
    } )
    public PbFLPROCResponse flprocRequestResponseById(
            @Parameter(name = "MessageID", description = "Идентификатор запроса", required = true) @QueryParam("MessageID") String messageID) {

        LOGGER.fine("REST " + REQ_FLPROC_RESPONSE + " id = '" + messageID + "'");

        // Same failure rule: a failed lookup returns an INTERNAL_ERROR body.
        PbFLPROCResponse response = null;

        try {
            response = fnsService.getFLPROCResponse(messageID);
        } catch (Exception ex) {
            String errorText = "Ошибка при обработке запроса flprocResponseById";
            LOGGER.log(Level.SEVERE, errorText, ex);
            // The text names flprocResponseById, so the log separates a failed lookup from a
            // failed flprocRequest send.
            response = CommonHandler.createErrorResponse(PbFLPROCResponse::new, PbFLPROCResponse::setError,
                    ErrorCodeEnum.INTERNAL_ERROR, errorText + ": " + ex.getMessage());
        }

        LOGGER.fine(new XmlMessage("REST RESPONSE " + REQ_FLPROC_RESPONSE, response).getFormattedMessage());

        return response;
    }

    /**
     * Accepts and produces XML or JSON. Its lookup counterpart innRequestResponseById produces XML
     * only.
     */
    @POST
    @Consumes({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @Path(REQ_INN)
    @Operation(summary = "Запрос к ФНС Об ИНН физических лиц на основании полных паспортных данных по единичному запросу органов исполнительной власти")
    @ApiResponses( {
            @ApiResponse(content = @Content(schema = @Schema(implementation = PbINNResponse.class)))
    } )
    public PbINNResponse innRequest(@Parameter(name = "request", required = true) PbINNRequest request) {

        // Same failure rule as rmspRequest: an exception gives an INTERNAL_ERROR response.
        PbINNResponse response = null;

        LOGGER.fine(new XmlMessage("REST " + REQ_INN, request).getFormattedMessage());

        try {
            // Whatever sendINNRequest returns is what the client receives. No field of it is
            // checked here.
            response = fnsService.sendINNRequest(request);
        } catch (Exception ex) {
            String errorText = "Ошибка при обработке запроса innRequest";
            LOGGER.log(Level.SEVERE, errorText, ex);
            response = CommonHandler.createErrorResponse(PbINNResponse::new, PbINNResponse::setError,
                    ErrorCodeEnum.INTERNAL_ERROR, errorText + ": " + ex.getMessage());
        }

        LOGGER.fine(new XmlMessage("REST RESPONSE " + REQ_INN, response).getFormattedMessage());

        return response;
    }

    @GET
    @Path(REQ_INN_RESPONSE)
    @Produces(MediaType.APPLICATION_XML)
    @Operation(summary = "Получить ответ на запрос Об ИНН физических лиц на основании полных паспортных данных по единичному запросу органов исполнительной власти")
    @ApiResponses( {
            @ApiResponse(content = @Content(schema = @Schema(implementation = PbINNResponse.class)))
    } )
    public PbINNResponse innRequestResponseById(
            @Parameter(name = "MessageID", description = "Идентификатор запроса", required = true) @QueryParam("MessageID") String messageID) {

        LOGGER.fine("REST " + REQ_INN_RESPONSE + " id = '" + messageID + "'");

        // Same failure rule: a failed lookup returns INTERNAL_ERROR.
        PbINNResponse response = null;

        try {
            response = fnsService.getINNResponse(messageID);
        } catch (Exception ex) {
            String errorText = "Ошибка при обработке запроса innResponseById";
            LOGGER.log(Level.SEVERE, errorText, ex);
            // The error body again comes from CommonHandler, using PbINNResponse's constructor and
            // its setError setter.
            response = CommonHandler.createErrorResponse(PbINNResponse::new, PbINNResponse::setError,
                    ErrorCodeEnum.INTERNAL_ERROR, errorText + ": " + ex.getMessage());
        }

        LOGGER.fine(new XmlMessage("REST RESPONSE " + REQ_INN_RESPONSE, response).getFormattedMessage());

        return response;
    }

    /**
     * No catch, so an exception from getPbNALFLPROCRequests is not logged at SEVERE here and
     * leaves the method for the container and JAX-RS runtime to handle. The client then gets no
     * INTERNAL_ERROR body.
     */
    @GET
    @Path(REQ_GET_NALFL_REQUESTS)
    @Produces(MediaType.APPLICATION_XML)
    @Operation(summary = "Получить запросы полученные ранее от ФНС через СМЭВ об уточнении информации о суммах выплаченных физическому лицу процентов по вкладам (остаткам на счетах)")
    @ApiResponses( {
            @ApiResponse(content = @Content(schema = @Schema(implementation = PbNALFLPROCRequests.class)))
    } )
    public PbNALFLPROCRequests getNALFLPRequests(
            @Parameter(name = "abonent", description = "Идентификатор абонента", required = true) @QueryParam("abonent") String abonent) {

        // The abonent value is logged as received. A missing query parameter shows as abonent =
        // 'null' and is still passed to the service as null.
        LOGGER.fine("REST " + REQ_GET_NALFL_REQUESTS + " abonent = '" + abonent + "'");

        PbNALFLPROCRequests response = fnsService.getPbNALFLPROCRequests(abonent);

        LOGGER.fine(new XmlMessage("REST RESPONSE " + REQ_GET_NALFL_REQUESTS, response).getFormattedMessage());

        return response;
    }

    @POST
    @Consumes({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @Path(REQ_SEND_NALFL_RESPONSE)
    @Operation(summary = "Отправка ответа в ФНС об принятии и обработке запроса, который ФНС отправило ранее, об уточненении информации о суммах выплаченных физическому лицу процентов по вкладам (остаткам на счетах)")
    @ApiResponses( {
            @ApiResponse(content = @Content(schema = @Schema(implementation = PbNALFLPROCResponseResponse.class)))
    } )
    public PbNALFLPROCResponseResponse sendNALFLPResponse(@Parameter(name = "response", required = true) PbNALFLPROCResponses response) {

        LOGGER.fine(new XmlMessage("REST " + REQ_SEND_NALFL_RESPONSE, response).getFormattedMessage());

        PbNALFLPROCResponseResponse responseResponse;
        try {
            responseResponse = fnsService.sendNALFLPROCResponse(response);
        } catch (Exception ex) {
            // Built from REQ_SEND_NALFL_RESPONSE, so the text reads "Ошибка при обработке запроса
            // sendNALFLPResponse" and follows the path if the constant changes.
            String errorText = "Ошибка при обработке запроса " + REQ_SEND_NALFL_RESPONSE;
            LOGGER.log(Level.SEVERE, errorText, ex);
            // NALFLPROCHandler builds the error body, so its type matches what a successful send
            // returns.
            responseResponse = NALFLPROCHandler.createErrorResponse(ErrorCodeEnum.INTERNAL_ERROR, errorText +": " + ex.getMessage());
        }

        LOGGER.fine(new XmlMessage("REST RESPONSE " + REQ_SEND_NALFL_RESPONSE, responseResponse).getFormattedMessage());

        return responseResponse;
    }

    @GET
    @Path(REQ_GET_FNSDOC_REQUESTS)
    @Produces(MediaType.APPLICATION_XML)
    @Operation(summary = "Получить Запросы от ФНС Передача транспортных контейнеров, содержащих документы, направляемые ФНС, в кредитные организации")
    @ApiResponses( {
            @ApiResponse(content = @Content(schema = @Schema(implementation = PbFNSDOCRequests.class)))
    } )
    public PbFNSDOCRequests getFNSDOCRequests(
            @Parameter(name = "abonent", description = "Идентификатор абонента", required = true) @QueryParam("abonent") String abonent) {

        LOGGER.fine("REST " + REQ_GET_FNSDOC_REQUESTS + " abonent = '" + abonent + "'");

        // No catch here either. A failure in getPbFNSDOCRequests propagates without a SEVERE entry
        // from this class.
        PbFNSDOCRequests response = fnsService.getPbFNSDOCRequests(abonent);

        LOGGER.fine(new XmlMessage("REST RESPONSE " + REQ_GET_FNSDOC_REQUESTS, response).getFormattedMessage());

        return response;
    }

    @POST
    @Consumes({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @Path(REQ_SEND_FNSDOC_QUITTANCE)
    @Operation(summary = "Запрос для отправки квитанции о принятии запроса от ФНС с транспортными контейнерами")
    @ApiResponses( {
            @ApiResponse(content = @Content(schema = @Schema(implementation = PbFNSDOCResponseResponse.class)))
    } )
    public PbFNSDOCResponseResponse sendFNSDOCQuittance(@Parameter(name = "response", required = true) PbFNSDOCQuittanceRequest response) {

        LOGGER.fine(new XmlMessage("REST " + REQ_SEND_FNSDOC_QUITTANCE, response).getFormattedMessage());

        PbFNSDOCResponseResponse responseResponse;
        try {
            responseResponse = fnsService.sendFNSDOCQuittance(response);
        } catch (Exception ex) {
            String errorText = "Ошибка при обработке запроса " + REQ_SEND_FNSDOC_QUITTANCE;
            LOGGER.log(Level.SEVERE, errorText, ex);
            // The error text carries the constant's value, sendFNSDOCQuittance, which is also this
            // method's path.
            responseResponse = FNSDOCHandler.createErrorResponse(ErrorCodeEnum.INTERNAL_ERROR, errorText +": " + ex.getMessage());
        }

        LOGGER.fine(new XmlMessage("REST RESPONSE " + REQ_SEND_FNSDOC_QUITTANCE, responseResponse).getFormattedMessage());

        return responseResponse;
    }

    @POST
    @Consumes({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @Path(REQ_SEND_FNSDOC_RESPONSE)
    @Operation(summary = "Запрос с ответом и вложениями для ФНС")
    @ApiResponses( {
            @ApiResponse(content = @Content(schema = @Schema(implementation = PbFNSDOCResponseResponse.class)))
    } )
    public PbFNSDOCResponseResponse sendFNSDOCResponse(@Parameter(name = "request", required = true) PbFNSDOCResponse request) {

        // The parameter is named request here, while the quittance method names its body response,
        // although both carry data sent to FNS.
        LOGGER.fine(new XmlMessage("REST " + REQ_SEND_FNSDOC_RESPONSE, request).getFormattedMessage());

        PbFNSDOCResponseResponse response;
        try {
            response = fnsService.sendFNSDOCResponse(request);
        } catch (Exception ex) {
            String errorText = "Ошибка при обработке запроса " + REQ_SEND_FNSDOC_RESPONSE;
            LOGGER.log(Level.SEVERE, errorText, ex);
            // Same handler and error code as the quittance path. Only the path name in the text
            // differs.
            response = FNSDOCHandler.createErrorResponse(ErrorCodeEnum.INTERNAL_ERROR, errorText +": " + ex.getMessage());
        }

        LOGGER.fine(new XmlMessage("REST RESPONSE " + REQ_SEND_FNSDOC_RESPONSE, response).getFormattedMessage());

        return response;
    }

    /**
     * Returns the same type as the two FNSDOC POSTs but has no catch, so a failure here gives no
     * FNSDOCHandler error body.
     */
    @GET
    @Path(REQ_GET_FNSDOC_RESULT)
    @Produces(MediaType.APPLICATION_XML)
    @Operation(summary = "Запрос результата отправки пакета документов в ФНС")
    @ApiResponses( {
            @ApiResponse(content = @Content(schema = @Schema(implementation = PbFNSDOCResponseResponse.class)))
    } )
    public PbFNSDOCResponseResponse getFNSDOCResult(
            @Parameter(name = "MessageID", description = "Идентификатор запроса", required = true) @QueryParam("MessageID") String messageID) {

        // This lookup logs its key as MessageID = rather than id =, so a log search for lookups
        // must cover both labels.
        LOGGER.fine("REST " + REQ_GET_FNSDOC_RESULT + " MessageID = '" + messageID + "'");

        PbFNSDOCResponseResponse response = fnsService.getFNSDOCResult(messageID);

        LOGGER.fine(new XmlMessage("REST RESPONSE " + REQ_GET_FNSDOC_RESULT, response).getFormattedMessage());

        return response;
    }

    @POST
    @Consumes({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @Path(REQ_MOB)
    @Operation(summary = "Запрос к ФНС Представление сведений о физическом лице, призванном по частичной мобилизации")
    @ApiResponses( {
            @ApiResponse(content = @Content(schema = @Schema(implementation = PbSVEDFLMOBResponse.class)))
    } )
    public PbSVEDFLMOBResponse mobRequest(@Parameter(name = "request", required = true) PbSVEDFLMOBRequest request) {

        // If sendMobRequest throws, the client receives INTERNAL_ERROR in the body.
        PbSVEDFLMOBResponse response = null;

        LOGGER.fine(new XmlMessage("REST " + REQ_MOB, request).getFormattedMessage());

        try {
            // The service call's result is returned as is. Only an exception takes the
            // CommonHandler error path below.
            response = fnsService.sendMobRequest(request);
        } catch (Exception ex) {
            String errorText = "Ошибка при обработке запроса mobRequest";
            LOGGER.log(Level.SEVERE, errorText, ex);
            response = CommonHandler.createErrorResponse(PbSVEDFLMOBResponse::new, PbSVEDFLMOBResponse::setError,
                    ErrorCodeEnum.INTERNAL_ERROR, errorText + ": " + ex.getMessage());
        }

        LOGGER.fine(new XmlMessage("REST RESPONSE " + REQ_MOB, response).getFormattedMessage());

        return response;
    }

    @GET
    @Path(REQ_MOB_RESPONSE)
    @Produces(MediaType.APPLICATION_XML)
    @Operation(summary = "Получить ответ на запрос Представление сведений о физическом лице, призванном по частичной мобилизации")
    @ApiResponses( {
            @ApiResponse(content = @Content(schema = @Schema(implementation = PbSVEDFLMOBResponse.class)))
    } )
    public PbSVEDFLMOBResponse mobRequestResponseById(
            @Parameter(name = "MessageID", description = "Идентификатор запроса", required = true) @QueryParam("MessageID") String messageID) {

        // Logged before the service call, so this entry appears even when getMobResponse then
        // throws.
        LOGGER.fine("REST " + REQ_MOB_RESPONSE + " MessageID = '" + messageID + "'");

        // No try block, unlike rmspRequestResponseById and the other MessageID lookups that return
        // INTERNAL_ERROR on failure. An exception from getMobResponse propagates.
        PbSVEDFLMOBResponse response = fnsService.getMobResponse(messageID);

        LOGGER.fine(new XmlMessage("REST RESPONSE " + REQ_MOB_RESPONSE, response).getFormattedMessage());

        return response;
    }

    @GET
    @Path(REQ_GET_FNSSMERT_REQUESTS)
    @Produces(MediaType.APPLICATION_XML)
    @Operation(summary = "Получить Запросы от ФНС Сведения о снятии физического лица с учета в налоговых органах в связи со смертью, представляемых в банки, сообщившие информацию о счетах физического лица")
    @ApiResponses( {
            @ApiResponse(content = @Content(schema = @Schema(implementation = PbUVSMERTFLRequests.class)))
    } )
    public PbUVSMERTFLRequests getFNSSMERTRequests(
            @Parameter(name = "abonent", description = "Идентификатор абонента", required = true) @QueryParam("abonent") String abonent) {

        LOGGER.fine("REST " + REQ_GET_FNSSMERT_REQUESTS + " abonent = '" + abonent + "'");

        // An exception from getFNSSMERTRequests propagates without a SEVERE entry here, as in the
        // other abonent GETs.
        PbUVSMERTFLRequests response = fnsService.getFNSSMERTRequests(abonent);

        LOGGER.fine(new XmlMessage("REST RESPONSE " + REQ_GET_FNSSMERT_REQUESTS, response).getFormattedMessage());

        return response;
    }

    @POST
    @Consumes({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @Path(REQ_SEND_FNSSMERT_RESPONSE)
    @Operation(summary = "Запрос для отправки ответа на Сведения о снятии физического лица с учета в налоговых органах в связи со смертью, представляемых в банки, сообщившие информацию о счетах физического лица")
    @ApiResponses( {
            @ApiResponse(content = @Content(schema = @Schema(implementation = PbUVSMERTFLResponseResponse.class)))
    } )
    public PbUVSMERTFLResponseResponse sendFNSSMERTResponse(@Parameter(name = "response", required = true) PbUVSMERTFLResponse response) {

        // The parameter named response holds the bank's PbUVSMERTFLResponse. The value returned is
        // the service's PbUVSMERTFLResponseResponse.
        LOGGER.fine(new XmlMessage("REST " + REQ_SEND_FNSSMERT_RESPONSE, response).getFormattedMessage());

        PbUVSMERTFLResponseResponse responseResponse;
        try {
            responseResponse = fnsService.sendFNSSMERTResponse(response);
        } catch (Exception ex) {
            String errorText = "Ошибка при обработке запроса " + REQ_SEND_FNSSMERT_RESPONSE;
            LOGGER.log(Level.SEVERE, errorText, ex);
            // UVSMERTFLHandler builds the error body, so the client receives the same type on
            // success and on failure.
            responseResponse = UVSMERTFLHandler.createErrorResponse(ErrorCodeEnum.INTERNAL_ERROR, errorText +": " + ex.getMessage());
        }

        LOGGER.fine(new XmlMessage("REST RESPONSE " + REQ_SEND_FNSSMERT_RESPONSE, responseResponse).getFormattedMessage());

        return responseResponse;
    }

    @POST
    @Consumes({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @Path(REQ_ALRAVO)
    @Operation(summary = "Запрос к ФНС сведений о наличии действующих решений о приостановлении операций по счетам налогоплательщика")
    @ApiResponses( {
            @ApiResponse(content = @Content(schema = @Schema(implementation = PbFNSPriostanSchResponse.class)))
    } )
    public PbFNSPriostanSchResponse alravoRequest(@Parameter(name = "request", required = true) PbFNSPriostanSchRequest request) {

        // If sendAlravoRequest throws, the failure is logged under the path name, and the client
        // gets INTERNAL_ERROR in the body.
        PbFNSPriostanSchResponse response = null;

        LOGGER.fine(new XmlMessage("REST " + REQ_ALRAVO, request).getFormattedMessage());

        try {
            response = fnsService.sendAlravoRequest(request);
        } catch (Exception ex) {
            // Built from REQ_ALRAVO, so the text reads "Ошибка при обработке запроса
            // alravoRequest".
            String errorText = "Ошибка при обработке запроса " + REQ_ALRAVO;
            LOGGER.log(Level.SEVERE, errorText, ex);
            // Uses CommonHandler with PbFNSPriostanSchResponse's constructor and setError, the
            // same pair the lookup below would need for an error body.
            response = CommonHandler.createErrorResponse(PbFNSPriostanSchResponse::new, PbFNSPriostanSchResponse::setError,
                    ErrorCodeEnum.INTERNAL_ERROR, errorText + ": " + ex.getMessage());
        }

        LOGGER.fine(new XmlMessage("REST RESPONSE " + REQ_ALRAVO, response).getFormattedMessage());

        return response;
    }

    @GET
    @Path(REQ_ALRAVO_RESPONSE)
    @Produces(MediaType.APPLICATION_XML)
    @Operation(summary = "Запрос ответа на отправленные ранее запрос представление сведений о наличии действующих решений о приостановлении операций по счетам налогоплательщика")
    @ApiResponses( {
            @ApiResponse(content = @Content(schema = @Schema(implementation = PbFNSPriostanSchResponse.class)))
    } )
    public PbFNSPriostanSchResponse alravoRequestResponseById(
            @Parameter(name = "MessageID", description = "Идентификатор запроса", required = true) @QueryParam("MessageID") String messageID) {

        // Logged before the service call, so a failed lookup still leaves this request entry at
        // FINE.
        LOGGER.fine("REST " + REQ_ALRAVO_RESPONSE + " MessageID = '" + messageID + "'");

        // No try block. A failed lookup propagates instead of returning INTERNAL_ERROR as the other
        // POST-then-poll lookups do.
        PbFNSPriostanSchResponse response = fnsService.getAlravoResponse(messageID);

        // Reached only when getAlravoResponse returns, so an exception leaves no FINE response
        // entry for this call.
        LOGGER.fine(new XmlMessage("REST RESPONSE " + REQ_ALRAVO_RESPONSE, response).getFormattedMessage());

        return response;
    }
}
