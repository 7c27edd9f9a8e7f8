/*
 * Exposes service-level JAX-RS endpoints under the path service and inherits the ping endpoint
 * from BasePingResource. It is a stateless EJB whose injected beans do the real work: ServiceApp
 * handles attachments, signature checks, test records, error messages and message status,
 * UpdaterLocal runs the directory scan, and Config supplies one flag. The XML endpoints that catch
 * exceptions turn them into an error response object returned with status 200 rather than an HTTP
 * error status. createFakeRequest instead answers failures with HTTP 500, and scanHsDir rethrows
 * as RequestException. The class holds no mutable state of its own, so its endpoints need no
 * particular call order.
 */
package ru.welvatec.smev.web;

import io.swagger.v3.oas.annotations.Hidden;
import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.ExampleObject;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.parameters.RequestBody;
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

import java.util.logging.Level;
import java.util.logging.Logger;

import ru.welvatec.abonent.error_v1.ErrorCodeEnum;
import ru.welvatec.abonent.service_v1.AcknowledgeProcessedErrorMessageRequest;
import ru.welvatec.abonent.service_v1.AcknowledgeProcessedErrorMessageResponse;
import ru.welvatec.abonent.service_v1.CreateAttachmentRequest;
import ru.welvatec.abonent.service_v1.CreateAttachmentResponse;
import ru.welvatec.abonent.service_v1.PbAttachmentResponse;
import ru.welvatec.abonent.service_v1.PbErrorReceivedMessagesResponse;
import ru.welvatec.abonent.service_v1.PbStatusMessageResponse;
import ru.welvatec.directories.UpdaterLocal;
import ru.welvatec.directories.exceptions.UpdaterException;
import ru.welvatec.exceptions.RequestException;
import ru.welvatec.log.XmlMessage;
import ru.welvatec.smev.Config;
import ru.welvatec.smev.TimersSettings;
import ru.welvatec.smev.exceptions.SmevExchangeException;
import ru.welvatec.smev3.CommonHandler;
import ru.welvatec.smev3.service.ServiceApp;

/**
 * Класс для описания веб-сервисов автоматизации обмена
 */
@Stateless
@Path("service")
@Tag(name = "/service - Сервисные/общие запросы",
        description = "Имя логера для `logging.properties`:  \n        ```\n        ru.welvatec.smev.web.ServiceRest.level = FINE\n        ```")
public class ServiceRest extends BasePingResource {

    private final static Logger LOGGER = Logger.getLogger(ServiceRest.class.getName());

    private final String REQUEST_CREATE_FAKE_ATTACHMENT = "createFakeAttachment";
    private final String REQUEST_CREATE_FAKE_RESPONSE = "createFakeResponse";
    private final String REQUEST_CREATE_FAKE_REQUEST = "createFakeRequest";
    private final String REQUEST_CHECK_SIGNATURE = "checkSign";
    private final String REQUEST_CHECK_QUEUE = "checkQueue";
    private final String REQUEST_GET_ATTACHMENT = "getAttachment";
    private final String REQUEST_ACKNOWLEDGE_PROCESSED_ERROR_MESSAGE = "acknowledgeProcessedErrorReceivedMessage";
    private final String REQUEST_GET_ERROR_RECEIVED_MESSAGES = "errorReceivedMessages";
    private final String REQUEST_GET_MESSAGE_STATUS = "getMessageStatus";


    /**
     * This container-injected business bean backs every endpoint here except ping, checkQueue,
     * scanHsDir, checkTest and getBuildInfo.
     */
    @EJB
    private ServiceApp service;

    /**
     * Only scanHsDir uses this bean.
     */
    @EJB
    private UpdaterLocal updater;

    /**
     * Only checkTest uses this bean, to read the documentation-requests flag.
     */
    @EJB
    private Config ejbConfig;

    /**
     * Проверка работоспособности очереди опроса сообщений
     *
     * @return true или false
     */
    @GET
    @Produces(MediaType.TEXT_PLAIN)
    @Path(REQUEST_CHECK_QUEUE)
    @Operation(summary = "Проверка работоспособности очередей",
            description = "возвращает true если опрос очередей в порядке и false в противном случае")
    @ApiResponses(@ApiResponse(
            responseCode = "200",
            content = @Content(mediaType = MediaType.APPLICATION_XML,
                    schema = @Schema(implementation = Boolean.class),
                    examples = @ExampleObject("true"))))
    public Response checkQueue() {
        // The result is the negation of the process-wide stop-by-error-limit flag held in the
        // TimersSettings singleton. When polling has been halted because the error limit was
        // reached, the flag is true and the endpoint returns false. The Boolean entity is written
        // as the text true or false.
        return Response.ok(!TimersSettings.getInstance().isSmev3StopByErrorLimit()).build();
    }


    @POST
    @Hidden
    @Consumes(MediaType.APPLICATION_XML)
    @Produces(MediaType.APPLICATION_XML)
    @Path(REQUEST_CREATE_FAKE_ATTACHMENT)
    @Operation(
            summary = "Запрос на добавление вложения в базу")
    @RequestBody(
            description = "Данные вложения",
            required = true,
            content = @Content(
                    mediaType = MediaType.APPLICATION_XML,
                    schema = @Schema(implementation = CreateAttachmentRequest.class),
                    examples = {
                            @ExampleObject(name = "Успех", value = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                                    "<CreateAttachmentRequest xmlns=\"urn:welvatec-ru:abonent:service.v1.0\">\n" +
                                    "  <UUID>VO_RIGFO_0000_9965_20221212_00000000-0000-0000-0000-000000000001.zip</UUID>\n" +
                                    "  <MessageId>e1b0aace-f5d7-11ef-89cc-50e549a51342</MessageId>\n" +
                                    "  <EditExisted>true</EditExisted>\n" +
                                    "  <FilePath>C:\\BASE\\1234567.zip</FilePath>\n" +
                                    "</CreateAttachmentRequest>")
                    }))
    @ApiResponse(responseCode = "200",
            description = "Результат добавления вложения",
            content = @Content(
                    mediaType = MediaType.APPLICATION_XML,
                    schema = @Schema(implementation = CreateAttachmentResponse.class),
                    examples = {
                            @ExampleObject(name = "Успех", value = "<?xml version=\"1.0\" encoding=\"UTF-8\" " +
                                    "standalone=\"yes\"?>\n" +
                                    "<ns2:CreateAttachmentResponse xmlns=\"urn:welvatec-ru:abonent:error.v1.0\" " +
                                    "xmlns:ns2=\"urn:welvatec-ru:abonent:service.v1.0\"/>"),
                            @ExampleObject(name = "Ошибка", value = "<?xml version=\"1.0\" encoding=\"UTF-8\" " +
                                    "standalone=\"yes\"?>\n" +
                                    "<ns2:CreateAttachmentResponse xmlns=\"urn:welvatec-ru:abonent:error.v1.0\" " +
                                    "xmlns:ns2=\"urn:welvatec-ru:abonent:service.v1.0\">\n" +
                                    "  <ns2:ErrorMessage>\n" +
                                    "    <ns2:ErrorCode>INTERNAL_ERROR</ns2:ErrorCode>\n" +
                                    "    <ns2:Description>Ошибка запроса</ns2:Description>\n" +
                                    "  </ns2:ErrorMessage>\n" +
                                    "</ns2:CreateAttachmentResponse>")
                    }))
    public CreateAttachmentResponse createFakeAttachment(CreateAttachmentRequest request) {
        // The XmlMessage is formatted before Logger.fine checks the level, so the serialisation
        // runs even when FINE logging is off.
        LOGGER.fine(new XmlMessage("REST createFakeAttachment", request).getFormattedMessage());
        CreateAttachmentResponse response = new CreateAttachmentResponse();
        try {
            response = service.createAttachment(request);
        } catch (Exception ex) {
            // The description uses ex.toString(), which gives the exception class name followed by
            // its message. For example, an IllegalStateException with message x yields
            // "…createFakeAttachment. java.lang.IllegalStateException: x".
            response = service.createErrorResponse("Ошибка запроса createFakeAttachment. " + ex.toString());
            // The full stack trace goes to the log at SEVERE, while the caller sees only the
            // one-line description.
            LOGGER.log(Level.SEVERE, "Ошибка при обработке запроса createFakeAttachment", ex);
        }
        // The response is logged whichever branch produced it, so the log shows both successful
        // results and error responses.
        LOGGER.fine(new XmlMessage("REST RESPONSE createFakeAttachment", response).getFormattedMessage());
        return response;
    }

    /**
     * Запрос на проверку файла на подпись
     *
     * @param filePath путь к файлу
     * @return {@code Response} - ответ с результатом проверки
     */
    @GET
    @Hidden
    @Path(REQUEST_CHECK_SIGNATURE)
    @Operation(
            summary = "Запрос проверки файла на подпись")
    @ApiResponses(@ApiResponse(
            responseCode = "200",
            content = @Content(mediaType = MediaType.APPLICATION_XML,
                    schema = @Schema(implementation = Boolean.class),
                    examples = @ExampleObject("true"))))
    public Response checkSign(
            @Parameter(
                    name = "filePath",
                    description = "Путь до файла",
                    required = true
            )
            @QueryParam("filePath") String filePath) {
        // The result of ServiceApp.checkSign is wrapped in a 200 response with no exception
        // handling here. Any failure from the check propagates to the JAX-RS runtime and its
        // exception mappers instead of becoming an error element.
        return Response.ok(service.checkSign(filePath)).build();
    }

    /**
     * Запрос на создание фейкового ответа на запрос
     *
     * @param filePath путь к файлу
     * @return {@code Response} - ответ
     */
    @GET
    @Hidden
    @Path(REQUEST_CREATE_FAKE_RESPONSE)
    @Operation(
            summary = "Запрос на создание фейкового ответа на запрос")
    public Response createFakeResponse(
            @Parameter(
                    name = "filePath",
                    description = "Путь до файла",
                    required = true
            )
            @QueryParam("filePath") String filePath) {
        return Response.ok().build();
    }

    @GET
    @Hidden
    @Path(REQUEST_CREATE_FAKE_REQUEST)
    @Operation(
            summary = "Запрос на создание фейкового запроса извне")
    public Response createFakeRequest(
            @Parameter(
                    name = "filePath",
                    description = "Путь до файла",
                    required = true
            )
            @QueryParam("filePath") String filePath,

            @Parameter(
                    name = "abonent",
                    description = "Абонент",
                    required = true
            )
            @QueryParam("abonent") String abonent
    ) {

        LOGGER.fine("REST createFakeRequest. Запрос на создание фейкового запроса извне");

        String messageId = "";
        try {
            // The id returned here is placed into the success text. The initial empty string is
            // only ever overwritten, because the failure branch returns early.
            messageId = service.createRecord(filePath, false, abonent);
        } catch (Exception ex) {
            String errorDescription = "Ошибка запроса createFakeRequest. " + ex.toString();
            LOGGER.log(Level.SEVERE, "Ошибка при обработке запроса createFakeRequest", ex);
            // Unlike the XML endpoints, a failure here yields HTTP 500 with the description as the
            // body. For example, a NullPointerException with no message produces "Ошибка запроса
            // createFakeRequest. java.lang.NullPointerException".
            return Response.serverError().entity(errorDescription).header("Content-Type", "application/json;charset=UTF-8").build();
        }

        LOGGER.fine("REST createFakeRequest. Результат обработки");

        // For messageId abc the success body reads Добавлено новое сообщение с guid = 'abc'.
        return Response
                .ok("Добавлено новое сообщение с guid = '" + messageId + "'")
                .header("Content-Type", "application/json;charset=UTF-8")
                .build();
    }

    /**
     * Получение вложения
     *
     * @param messageID ID сообщения
     * @param fileName  имя файла
     * @return файл
     */
    @GET
    @Path(REQUEST_GET_ATTACHMENT)
    @Operation(
            summary = "Запрос для получения вложений по GUID и имени файла")
    @ApiResponses(@ApiResponse(
            responseCode = "200",
            content = @Content(mediaType = MediaType.APPLICATION_XML,
                    schema = @Schema(implementation = PbAttachmentResponse.class),
                    examples = {@ExampleObject(name = "Успех", value = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n" +
                            "<ns2:PbAttachmentResponse xmlns=\"urn:welvatec-ru:abonent:error.v1.0\" xmlns:ns2=\"urn:welvatec-ru:abonent:service.v1.0\">\n" +
                            "  <ns2:Data>77u/VW5pcXVlUmVnaXN0cnlJRDtEaWdpdGFsUHJvZmlsZUlEO0RheTtNb250aDtZZWFyO0RvY3VtZW50SUQ7RG9jdW1lbnRJc3N1ZURhdGUNCmQ3OTYwODc2LTk1NjAtMTFlZC1iNDg2LTAwNTA1NjgzZmM0Yjs7MTI7MTI7MjAwMDs1NTY0ODc5NzQ1NzsyMDIwLTEyLTEy</ns2:Data>\n" +
                            "</ns2:PbAttachmentResponse>"),
                            @ExampleObject(name = "Ошибка", value = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n" +
                                    "<ns2:PbAttachmentResponse xmlns=\"urn:welvatec-ru:abonent:error.v1.0\" xmlns:ns2=\"urn:welvatec-ru:abonent:service.v1.0\">\n" +
                                    "  <ns2:Error>\n" +
                                    "    <ErrorCode>NO_DATA</ErrorCode>\n" +
                                    "    <Description>Вложение не найдено</Description>\n" +
                                    "  </ns2:Error>\n" +
                                    "</ns2:PbAttachmentResponse>")})))
    public PbAttachmentResponse getAttachment(
            @Parameter(
                    name = "MessageID",
                    description = "Идентификатор сообщения",
                    required = true
            )
            @QueryParam("MessageID") String messageID,
            @Parameter(
                    name = "FileName",
                    description = "Имя файла. " +
                            "Если отсутствует, " +
                            "и по запросу будет найден только один файл, то вернется он.",
                    required = false
            )
            @QueryParam("FileName") String fileName) {

        // FileName is optional. Per the parameter description, if it is absent and the lookup
        // finds exactly one file, ServiceApp returns that file. There is no try/catch, so
        // exceptions from ServiceApp.getAttachment reach the JAX-RS runtime directly.
        LOGGER.fine("REST getAttachmentMessageID = " + messageID + ", FileName = " + fileName);
        PbAttachmentResponse response = service.getAttachment(messageID, fileName);
        // A non-null Data element means the attachment was found. Its bytes are kept out of the
        // log because they can be large. When Data is null the whole response, typically carrying
        // the Error element, is small enough to log in full.
        if (response.getData() != null) {
            LOGGER.fine("REST RESPONSE getAttachment. Данные найдены. Ответ не выводится полностью в лог из-за объемов вложения.");
        } else {
            LOGGER.fine(new XmlMessage("REST RESPONSE getAttachment", response).getFormattedMessage());
        }
        return response;
    }


    /**
     * Запрос на скачивание файла
     *
     * @param messageID IDсообщения
     * @param fileName  имя файла
     * @param path      путь к файлу
     * @return {@code Response} - пустой ответ
     */
    @GET
    @Hidden
    @Path("downloadFile")
    @Operation(
            summary = "Запрос для получения вложений по GUID и имени файла")
    public Response downloadFile(
            @Parameter(
                    name = "MessageID",
                    description = "Идентификатор сообщения",
                    required = true
            )
            @QueryParam("MessageID") String messageID,

            @Parameter(
                    name = "FileName",
                    description = "Имя файла",
                    required = true
            )
            @QueryParam("FileName") String fileName,

            @Parameter(
                    name = "Path",
                    description = "Путь до каталога",
                    required = true
            )
            @QueryParam("Path") String path
    ) {
        LOGGER.fine("REST downloadFile MessageID = " + messageID + ", FileName = " + fileName);
        return Response.ok("").build();
    }

    /**
     * Инициировать загрузку справочника поставщиков услуг ЖКХ
     *
     * @return {@code Response} - строка "OK" при успешном обновлении
     */
    @GET
    @Produces(MediaType.TEXT_PLAIN)
    @Path("scanHsDir")
    @Operation(summary = "запустить обновление справочника поставщиков услуг ЖКХ")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200",
                    description = "OK",
                    content = @Content(mediaType = MediaType.APPLICATION_XML, schema = @Schema(implementation = String.class))),
            @ApiResponse(responseCode = "500", description = "внутренняя ошибка")
    })
    public Response scanHsDir() {
        // The scan runs synchronously inside this request, so the caller waits until
        // updater.scanHSDir returns. "OK" is sent only after it finishes.
        LOGGER.info("Запущена процедура обновление справочника поставщиков услуг ЖКХ");

        try {
            updater.scanHSDir();
        } catch (UpdaterException ex) {
            LOGGER.log(Level.SEVERE, "Ошибка при обработке запроса scanHsDir", ex);
            // Only UpdaterException is caught. It is logged with its stack trace and rethrown as
            // RequestException carrying status 500 and the original cause. Runtime exceptions from
            // the updater are not caught here and propagate as they are.
            throw new RequestException(Response.Status.INTERNAL_SERVER_ERROR, ex);
        }
        return Response.ok("OK").build();
    }

    /**
     * This hidden endpoint returns the Config flag that says whether documentation requests are
     * allowed, serialised as a JSON boolean.
     */
    @GET
    @Path("/checkTest")
    @Hidden
    @Produces(MediaType.APPLICATION_JSON)
    public Boolean checkTest() {
        return ejbConfig.getDocumentationRequestsAllowed();
    }

    /**
     * Запрос на подтверждение обработки ошибочных сообщений внешних ИС
     *
     * @param request {@link AcknowledgeProcessedErrorMessageRequest}
     * @return {@link AcknowledgeProcessedErrorMessageResponse}, при ошибке - с описанием ошибки
     */
    @POST
    @Consumes(MediaType.APPLICATION_XML)
    @Produces(MediaType.APPLICATION_XML)
    @Path(REQUEST_ACKNOWLEDGE_PROCESSED_ERROR_MESSAGE)
    @Operation(
            summary = "Запрос на подтверждение обработки ошибочных сообщений внешних ИС")
    @RequestBody(
            description = "Идентификаторы сообщений",
            required = true,
            content = @Content(
                    mediaType = MediaType.APPLICATION_XML,
                    schema = @Schema(implementation = AcknowledgeProcessedErrorMessageRequest.class),
                    examples = {
                            @ExampleObject(name = "Успех", value = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                                    "<AcknowledgeProcessedErrorMessageRequest xmlns=\"urn:welvatec-ru:abonent:service.v1.0\">\n" +
                                    "  <MessageId>e1b0aace-f5d7-11ef-89cc-50e549a51342</MessageId>\n" +
                                    "  <MessageId>d5b0cafe-d7f3-dd21-cb12-03e421c76543</MessageId>\n" +
                                    "</AcknowledgeProcessedErrorMessageRequest>")
                    }))
    @ApiResponse(responseCode = "200",
            description = "Результат обработки подтверждения",
            content = @Content(
                    mediaType = MediaType.APPLICATION_XML,
                    schema = @Schema(implementation = AcknowledgeProcessedErrorMessageResponse.class),
                    examples = {
                            @ExampleObject(name = "Успех", value = "<?xml version=\"1.0\" encoding=\"UTF-8\" " +
                                    "standalone=\"yes\"?>\n" +
                                    "<ns2:AcknowledgeProcessedErrorMessageResponse xmlns=\"urn:welvatec-ru:abonent:error.v1.0\" " +
                                    "xmlns:ns2=\"urn:welvatec-ru:abonent:service.v1.0\"/>"),
                            @ExampleObject(name = "Ошибка", value = "<?xml version=\"1.0\" encoding=\"UTF-8\" " +
                                    "standalone=\"yes\"?>\n" +
                                    "<ns2:AcknowledgeProcessedErrorMessageResponse xmlns=\"urn:welvatec-ru:abonent:error.v1.0\" " +
                                    "xmlns:ns2=\"urn:welvatec-ru:abonent:service.v1.0\">\n" +
                                    "  <ns2:ErrorMessage>\n" +
                                    "    <ns2:ErrorCode>INTERNAL_ERROR</ns2:ErrorCode>\n" +
                                    "    <ns2:Description>Ошибка запроса</ns2:Description>\n" +
                                    "  </ns2:ErrorMessage>\n" +
                                    "</ns2:AcknowledgeProcessedErrorMessageResponse>")
                    }))
    public AcknowledgeProcessedErrorMessageResponse acknowledgeProcessedErrorReceivedMessage(final AcknowledgeProcessedErrorMessageRequest request) {
        // The request is logged in full at FINE before processing, which captures the list of
        // message ids being acknowledged.
        LOGGER.fine(new XmlMessage("REST acknowledgeProcessedErrorReceivedMessage", request).getFormattedMessage());
        AcknowledgeProcessedErrorMessageResponse response;
        try {
            // ServiceApp acknowledges the listed message ids, and its response is returned as is
            // on success.
            response = service.acknowledgeProcessedErrorReceivedMessage(request);
        } catch (SmevExchangeException e) {
            // This clause sits before catch (Exception), so an exchange-level failure is reported
            // with code BAD_REQUEST rather than INTERNAL_ERROR. The description uses getMessage,
            // not toString. For a message "unknown id" it reads "Ошибка запроса
            // acknowledgeProcessedErrorReceivedMessage. unknown id". This branch writes no SEVERE
            // log entry; the error appears only in the FINE response log below.
            response = CommonHandler.createErrorResponse(AcknowledgeProcessedErrorMessageResponse::new, AcknowledgeProcessedErrorMessageResponse::setError,
                    ErrorCodeEnum.BAD_REQUEST, "Ошибка запроса " + REQUEST_ACKNOWLEDGE_PROCESSED_ERROR_MESSAGE + ". " + e.getMessage());
        } catch (Exception e) {
            // Any other exception becomes INTERNAL_ERROR, and the description includes the
            // exception class name through string concatenation of e.
            response = CommonHandler.createErrorResponse(AcknowledgeProcessedErrorMessageResponse::new, AcknowledgeProcessedErrorMessageResponse::setError,
                    ErrorCodeEnum.INTERNAL_ERROR, "Ошибка запроса " + REQUEST_ACKNOWLEDGE_PROCESSED_ERROR_MESSAGE + ". " + e);
            // The log message is read back from the error the helper stored, so the log and the
            // client see the same description.
            LOGGER.log(Level.SEVERE, response.getError().getDescription(), e);
        }
        // The final response is logged for both outcomes, and its name in the log comes from the
        // path constant.
        LOGGER.fine(new XmlMessage("REST RESPONSE " + REQUEST_ACKNOWLEDGE_PROCESSED_ERROR_MESSAGE, response).getFormattedMessage());
        return response;
    }

    /**
     * Запрос для получения запросов с ошибками для данного абонента
     *
     * @param abonent Наименование абонента
     * @return {@link PbErrorReceivedMessagesResponse}, при ошибке - с описанием ошибки
     */
    @GET
    @Path(REQUEST_GET_ERROR_RECEIVED_MESSAGES)
    @Operation(
            summary = "Запрос получения ошибочных сообщений внешних ИС для абонента")
    @ApiResponses(@ApiResponse(
            responseCode = "200",
            content = @Content(mediaType = MediaType.APPLICATION_XML,
                    schema = @Schema(implementation = PbErrorReceivedMessagesResponse.class),
                    examples = {@ExampleObject(name = "Успех", value = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n" +
                            "<ns2:PbErrorReceivedMessagesResponse xmlns=\"urn:welvatec-ru:abonent:error.v1.0\" xmlns:ns2=\"urn:welvatec-ru:abonent:service.v1.0\">\n" +
                            "  <ns2:PbSmevReceivedRequestMessages>\n" +
                            "    <ns2:PbSmevReceivedRequestMessage>\n" +
                            "      <MessageId>e1b0aace-f5d7-11ef-89cc-50e549a51342</messageId>\n" +
                            "      <RequestCode>someRequestCode</requestCode>\n" +
                            "      <ErrorMessage>Запрос не прошёл асинхронную валидацию СМЭВ. Подробности: Очередь, в которую должно быть отправлено сообщение, переполнена.</errorMessage>" +
                            "  </ns2:PbSmevReceivedRequestMessage>\n" +
                            "</ns2:PbErrorReceivedMessagesResponse>"),
                            @ExampleObject(name = "Ошибка", value = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n" +
                                    "<ns2:PbErrorReceivedMessagesResponse xmlns=\"urn:welvatec-ru:abonent:error.v1.0\" xmlns:ns2=\"urn:welvatec-ru:abonent:service.v1.0\">\n" +
                                    "  <Error>\n" +
                                    "    <ErrorCode>INTERNAL_ERROR</ErrorCode>\n" +
                                    "    <Description>Ошибка запроса</Description>\n" +
                                    "  </Error>\n" +
                                    "</ns2:PbErrorReceivedMessagesResponse>")})))
    public PbErrorReceivedMessagesResponse getErrorReceivedMessages(@Parameter(
            name = "abonent",
            description = "Абонент",
            required = true
    ) @QueryParam("abonent") String abonent) {
        LOGGER.fine("REST errorReceivedMessages" + "abonent = " + abonent);
        PbErrorReceivedMessagesResponse response;
        try {
            // ServiceApp gathers the error messages for the named abonent. Every exception,
            // whatever its type, is reported as INTERNAL_ERROR in the response's Error element
            // with HTTP status 200. This method has no separate branch for an empty or null
            // result.
            response = service.obtainErrorReceivedMessages(abonent);
        } catch (Exception e) {
            response = CommonHandler.createErrorResponse(PbErrorReceivedMessagesResponse::new, PbErrorReceivedMessagesResponse::setError,
                    ErrorCodeEnum.INTERNAL_ERROR, "Ошибка запроса " + REQUEST_GET_ERROR_RECEIVED_MESSAGES + ". " + e);
            // The stack trace is logged at SEVERE together with the same description returned to
            // the caller.
            LOGGER.log(Level.SEVERE, response.getError().getDescription(), e);
        }
        LOGGER.fine(new XmlMessage("REST RESPONSE " + REQUEST_GET_ERROR_RECEIVED_MESSAGES, response).getFormattedMessage());
        return response;
    }

    /**
     * Запрос для получения статуса сообщения по messageId
     *
     * @param messageID Идентификатор сообщения
     * @return {@link PbStatusMessageResponse}, при ошибке - с описанием ошибки
     */
    @GET
    @Path(REQUEST_GET_MESSAGE_STATUS)
    @Operation(
            summary = "Запрос получения состояния сообщения по идентификатору")
    @ApiResponses(@ApiResponse(
            responseCode = "200",
            content = @Content(mediaType = MediaType.APPLICATION_XML,
                    schema = @Schema(implementation = PbStatusMessageResponse.class),
                    examples = {@ExampleObject(name = "Успех", value = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n" +
                            "<ns2:PbStatusMessageResponse xmlns=\"urn:welvatec-ru:abonent:error.v1.0\" xmlns:ns2=\"urn:welvatec-ru:abonent:service.v1.0\">\n" +
                            "  <Status>COMPLETED</Status>\n" +
                            "</ns2:PbStatusMessageResponse>"),
                            @ExampleObject(name = "Запрос в состоянии Ошибка", value = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n" +
                                    "<ns2:PbStatusMessageResponse xmlns=\"urn:welvatec-ru:abonent:error.v1.0\" xmlns:ns2=\"urn:welvatec-ru:abonent:service.v1.0\">\n" +
                                    "  <Status>ERROR</Status>\n" +
                                    "  <SmevErrorDesc>Сообщение отвергнуто</SmevErrorDesc>\n" +
                                    "</ns2:PbStatusMessageResponse>"),
                            @ExampleObject(name = "Ошибка", value = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n" +
                                    "<ns2:PbStatusMessageResponse xmlns=\"urn:welvatec-ru:abonent:error.v1.0\" xmlns:ns2=\"urn:welvatec-ru:abonent:service.v1.0\">\n" +
                                    "  <Error>\n" +
                                    "    <ErrorCode>INTERNAL_ERROR</ErrorCode>\n" +
                                    "    <Description>Ошибка запроса</Description>\n" +
                                    "  </Error>\n" +
                                    "</ns2:PbStatusMessageResponse>")})))
    public PbStatusMessageResponse getMessageStatus(@Parameter(
            name = "MessageID",
            description = "Идентификатор сообщения",
            required = true
    ) @QueryParam("MessageID") String messageID) {
        LOGGER.fine("REST " + REQUEST_GET_MESSAGE_STATUS);
        PbStatusMessageResponse response;
        try {
            // A null result from ServiceApp.obtainMessageStatus is treated as no message with that
            // id.
            response = service.obtainMessageStatus(messageID);
            if (response == null) {
                // The not-found case returns code NO_DATA. For messageID abc the description reads
                // "Ошибка запроса getMessageStatus. Сообщение с messageId=abc не найдено".
                response = CommonHandler.createErrorResponse(PbStatusMessageResponse::new, PbStatusMessageResponse::setError,
                        ErrorCodeEnum.NO_DATA, "Ошибка запроса " + REQUEST_GET_MESSAGE_STATUS + ". Сообщение с messageId="
                                + messageID + " не найдено");
                // Because no exception exists in this case, the not-found event is logged at
                // SEVERE without a stack trace.
                LOGGER.log(Level.SEVERE, response.getError().getDescription());
            }
        } catch (Exception e) {
            // Exceptions from the lookup become INTERNAL_ERROR, and the description includes the
            // exception class and message.
            response = CommonHandler.createErrorResponse(PbStatusMessageResponse::new, PbStatusMessageResponse::setError,
                    ErrorCodeEnum.INTERNAL_ERROR, "Ошибка запроса " + REQUEST_GET_MESSAGE_STATUS + ". " + e);
            LOGGER.log(Level.SEVERE, response.getError().getDescription(), e);
        }
        // The MessageID itself is not logged at entry, but the logged response shows the status or
        // the error text.
        LOGGER.fine(new XmlMessage("REST RESPONSE " + REQUEST_GET_MESSAGE_STATUS, response).getFormattedMessage());
        return response;
    }

    /**
     * The response copies three values from ApplicationInfo into a BuildInfoResponse and lets the
     * runtime write it as JSON. Both classes are used without an import, so they live in this
     * package. The method has no exception handling, so a failure in ApplicationInfo reaches the
     * runtime.
     */
    @GET
    @Path("buildInfo")
    @Produces(MediaType.APPLICATION_JSON)
    @Operation(
            summary = "Информация о сборке",
            description = "Возвращает версию продукта, дату и время сборки, список активных профилей"
    )
    @ApiResponses({
            @ApiResponse(responseCode = "200",
                    description = "Информация о сборке",
                    content = @Content(mediaType = MediaType.APPLICATION_JSON,
                            schema = @Schema(implementation = BuildInfoResponse.class),
                            examples = @ExampleObject("{\"version\":\"2026.2.0\",\"buildTimestamp\":\"2026-07-01T12:34:56Z\",\"profiles\":\"core,esia,mincifra\"}")))
    })
    public BuildInfoResponse getBuildInfo() {
        // The fields are filled one by one. A new value exposed by the endpoint needs both a
        // setter call here and a field in BuildInfoResponse.
        BuildInfoResponse response = new BuildInfoResponse();
        response.setVersion(ApplicationInfo.getVersion());
        response.setBuildTimestamp(ApplicationInfo.getBuildTimestamp());
        response.setProfiles(ApplicationInfo.getProfiles());
        return response;
    }
}
