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

import ru.welvatec.abonent.service_v1.CreateAttachmentRequest;
import ru.welvatec.abonent.service_v1.CreateAttachmentResponse;
import ru.welvatec.abonent.service_v1.PbAttachmentResponse;
import ru.welvatec.log.XmlMessage;
import ru.welvatec.smev.Config;
import ru.welvatec.smev.TimersSettings;
import ru.welvatec.smev3.service.ServiceApp;

@Stateless
@Path("service")
@Tag(name = "/service", description = "Сервис обмена с ПФР")
public class ServiceRest {

    private final String REQUEST_CREATE_FAKE_ATTACHMENT = "createFakeAttachment";
    private final String REQUEST_CREATE_FAKE_RESPONSE = "createFakeResponse";
    private final String REQUEST_CREATE_FAKE_REQUEST = "createFakeRequest";
    private final String REQUEST_CHECK_SIGNATURE = "checkSign";
    private final String REQUEST_GET_ATTACHMENT = "getAttachment";

    @EJB
    private ServiceApp service;

    @EJB
    private Config config;

    private static final Logger LOGGER = Logger.getLogger(ServiceRest.class.getName());

    @GET
    @Produces(MediaType.TEXT_PLAIN)
    @Path("ping")
    @Operation(summary = "Проверка работоспособности сервиса",
            description = "Возвращает текущее время в формате yyyy-MM-dd HH:mm:ss.SSSSSS",
            tags = {"jsmev-service-ping"})
    @ApiResponses(@ApiResponse(content = @Content(schema = @Schema(implementation = String.class))))
    public Response ping() {
        return Response.ok(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSSSS").format(new Date())).build();
    }

    @GET
    @Produces(MediaType.TEXT_PLAIN)
    @Path("checkQueue")
    @Operation(summary = "Проверка работоспособности очередей",
            description = "возвращает true если опрос очередей в порядке и false в противном случае",
            tags = {"jsmev-service-checkQueue"})
    @ApiResponses(@ApiResponse(content = @Content(schema = @Schema(implementation = Boolean.class))))
    public Response checkQueue() {
        return Response.ok(!TimersSettings.getInstance().isSmev3StopByErrorLimit()).build();
    }

    @POST
    @Consumes({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @Path(REQUEST_CREATE_FAKE_ATTACHMENT)
    @Operation(summary = "Запрос на добавление вложения в базу")
    @ApiResponses(@ApiResponse(content = @Content(schema = @Schema(implementation =
        CreateAttachmentResponse.class))))
    public CreateAttachmentResponse createFakeAttachment(CreateAttachmentRequest request) {
        LOGGER.fine(new XmlMessage("REST "+REQUEST_CREATE_FAKE_ATTACHMENT, request).getFormattedMessage());
        CreateAttachmentResponse response = null;

        try{
            response= service.createAttachment(request);
        } catch (Exception ex) {
            String errorDescription = "Ошибка запроса "+REQUEST_CREATE_FAKE_ATTACHMENT+". "+ex.toString();
            response = service.createErrorResponse(errorDescription);

            String errorText = "Ошибка при обработке запроса "+REQUEST_CREATE_FAKE_ATTACHMENT;
            LOGGER.log(Level.SEVERE, errorText, ex);
        }

        LOGGER.fine(new XmlMessage("REST RESPONSE "+REQUEST_CREATE_FAKE_ATTACHMENT, response).getFormattedMessage());
        return response;
    }


    @GET
    @Path(REQUEST_CHECK_SIGNATURE)
    @Operation(summary = "Запрос проверки файла на подпись")
    public Response checkSign(@Parameter(name = "filePath", required = true,
            description = "Путь до файла") @QueryParam("filePath") String filePath ) {
        return Response.ok(service.checkSign(filePath)).build();
    }

    @GET
    @Path(REQUEST_CREATE_FAKE_RESPONSE)
    @Operation(summary = "Запрос на создание фейкового ответа на запрос")
    public Response createFakeResponse(@Parameter(name = "filePath", required = true,
            description = "Путь до файла") @QueryParam("filePath") String filePath ) {
        return Response.ok().build();
    }

    @GET
    @Path(REQUEST_CREATE_FAKE_REQUEST)
    @Operation(summary = "Запрос на создание фейкового запроса извне")
    public Response createFakeRequest(@Parameter(name = "filePath", required = true,
                                          description = "Путь до файла") @QueryParam("filePath") String filePath,
                                      @Parameter(name = "abonent", required = true,
                                          description = "Абонент") @QueryParam("abonent") String abonent) {
        return Response.ok().build();
    }

    @GET
    @Path(REQUEST_GET_ATTACHMENT)
    @Operation(summary = "Запрос для получения вложений по GUID и имени файла")
    public PbAttachmentResponse getAttachment(@Parameter(name = "МessageID", required = true,
            description = "Идентификатор сообщения") @QueryParam("MessageID") String messageID,
        @Parameter(name = "FileName", required = true,
            description = "Имя файла") @QueryParam("FileName") String fileName) {
        LOGGER.fine("REST "+REQUEST_GET_ATTACHMENT);
        PbAttachmentResponse response = service.getAttachment(messageID, fileName);
        LOGGER.fine(new XmlMessage("REST RESPONSE "+REQUEST_GET_ATTACHMENT, response).getFormattedMessage());
        return response;
    }
}
