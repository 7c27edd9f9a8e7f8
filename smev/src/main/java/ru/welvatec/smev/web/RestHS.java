/*
 * Exposes a JAX-RS resource under the path "hs" as a stateless EJB, with three GET endpoints that
 * answer in XML. The provider/check and provider/list endpoints delegate to the injected
 * HSBeanLocal bean. The findUpdate endpoint parses a date string and queries the updater journal
 * facade. Each endpoint checks its required query parameters first and throws RequestException
 * before any bean is called. The class keeps no state of its own beyond the container-injected
 * beans and the static logger.
 */
package ru.welvatec.smev.web;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.ejb.EJB;
import jakarta.ejb.Stateless;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;

import ru.welvatec.directories.Result;
import ru.welvatec.directories.UpdaterJournalListResult;
import ru.welvatec.directories.dao.UpdaterJournalFacadeLocal;
import ru.welvatec.directories.exceptions.ProviderUpdateNotFoundException;
import ru.welvatec.directories.hs.HSBeanLocal;
import ru.welvatec.directories.hs.ProviderListResult;
import ru.welvatec.exceptions.RequestException;
import ru.welvatec.log.XmlMessage;

@Stateless
@Path("hs")
@Tag(name = "/hs - Справочник поставщиков ЖКХ",
    description = "Имя логера для `logging.properties`:  \n        ```\n" +
            "        ru.welvatec.smev.web.RestHS.level = FINE\n" +
            "        ```"
)
public class RestHS extends BasePingResource {

    /**
     * The logger name is the fully qualified class name, which matches the logging.properties key
     * shown in the Tag description; FINE messages appear only when that level is enabled.
     */
    private static final Logger LOGGER = Logger.getLogger(RestHS.class.getName());
    
    /**
     * Container-injected bean that performs the provider check and the provider list lookup.
     */
    @EJB
    private HSBeanLocal hs;
    
    /**
     * Container-injected facade that reads journal entries for findUpdate.
     */
    @EJB
    private UpdaterJournalFacadeLocal updateJournal;
    


    @GET
    @Produces(MediaType.APPLICATION_XML)
    @Path("provider/check")
    @Operation(summary = "Проверка ИНН и КПП поставщика ЖКУ",
        description = "По переданному ИНН смотрим, есть ли получатель в справочнике. " +
            "Если в справочнике такие записи есть, то:\n" +
            "Смотрим по всем ли записям с совпавшим ИНН есть банковские реквизиты (БИК, №Сч). " +
            "Если по всем есть И переданы банковские реквизиты платежа, то кроме ИНН сверяемся также по банковским реквизитам.\n" +
            "Если банковские реквизиты есть не по всем записям или не переданы банковские реквизиты платежа" +
            "   - считаем что платеж попадает под ГИС ЖКХ на основании совпадения только ИНН",
        responses = {
            @ApiResponse(responseCode = "200", description = "провайдер найден",
                content = @Content( mediaType = MediaType.APPLICATION_XML,
                    schema = @Schema(implementation = Result.class))),
            @ApiResponse(responseCode = "400", description = "не переданы обязательные параметры") })
    public Response providerCheck(
        @Parameter(name = "inn", description = "ИНН поставщика", required = true, example = "5321101169")
        @QueryParam("inn") String inn,
            
        @Parameter(name = "kpp", description = "KPP поставщика", required = false, example = "532101001")
        @QueryParam("kpp") String kpp,

        @Parameter(name = "acc", description = "счет поставщика в банке", required = false, example = "40911810800181000440")
        @QueryParam("acc") String acc,

        @Parameter(name = "bic", description = "БИК банка поставщика", required = false, example = "44525219")
        @QueryParam("bic") String bic
    ) {
        // String.format renders absent parameters as "null", so a call with only inn logs "kpp:
        // null, bic: null, acc: null".
        LOGGER.fine(String.format("::providerCheck:: Проверка ИНН поставщика ЖКУ через запрос GET provider/check. [inn: %s, kpp: %s, bic: %s, acc: %s]",
                inn, kpp, bic, acc));

        // StringUtils.isEmpty is true both for a missing parameter (null) and for "inn=" (""), so
        // either case stops here; a value of only spaces passes the check.
        if (StringUtils.isEmpty(inn)) {
            LOGGER.warning("Ожидается параметр inn");
            // This endpoint sets the BAD_REQUEST status explicitly in the RequestException.
            throw new RequestException(Response.Status.BAD_REQUEST, new IllegalArgumentException("Ожидается параметр inn"));
        }
        
        // Optional parameters go through as null when absent, and the argument order is inn, kpp,
        // bic, acc, which differs from the order the query parameters are declared in.
        Result res = hs.checkHSProvider(inn, kpp, bic, acc);
        // The full result is logged at INFO as formatted XML on every call, even when FINE logging
        // is off.
        LOGGER.info(new XmlMessage("::providerCheck:: результат проверки поставщика ЖКУ", res).getFormattedMessage());
        // The status is 200 whether or not a provider matched; the header pb-hs-provider-found
        // carries 1 when res.getError().isError() is false and 0 when it is true.
        return Response.ok(res).header("pb-hs-provider-found", res.getError().isError() ? 0 : 1).build();
    }

    
    @GET
    @Produces(MediaType.APPLICATION_XML)
    @Path("provider/list")
    @Operation(summary = "Список поставщиков ЖКУ с указанным ИНН",
        responses = {
            @ApiResponse(responseCode = "200", description = "провайдер найден",
                content = @Content( mediaType = MediaType.APPLICATION_XML,
                    schema = @Schema(implementation = ProviderListResult.class))),
            @ApiResponse(responseCode = "400", description = "не переданы обязательные параметры") })
    public ProviderListResult listProviders(
            @Parameter(name = "inn", description = "ИНН поставщика", required = true, example = "5321101169")
            @QueryParam("inn") String inn) {
		LOGGER.fine("::listProviders:: Список поставщиков ЖКУ по ИНН='" + inn + "'");
		// This applies the same null-or-empty rule as providerCheck, so a missing inn and "inn="
		// are both rejected.
		if (StringUtils.isEmpty(inn)) {
            throw new RequestException(new IllegalArgumentException("Ожидается параметр inn"));
        }

	// The result is returned as the entity and serialized to XML by JAX-RS, with no extra header,
	// unlike providerCheck.
	return hs.listProviderByInn(inn, null);
    }

    
    @GET
    @Path("findUpdate")
    @Produces(MediaType.APPLICATION_XML)
    @Operation(summary = "Прочитать журнал обновлений справочника", 
        responses = {
            @ApiResponse(responseCode = "200", description = "Обновления найдены",
                content = @Content( mediaType = MediaType.APPLICATION_XML,
                    schema = @Schema(implementation = UpdaterJournalListResult.class))),
            @ApiResponse(responseCode = "400", description = "Не переданы обязательные параметры"),
            @ApiResponse(responseCode = "404", description = "Обновления не найдены")
        }
    )
    public Response findProviderUpdate(
            @Parameter(name = "byDate", description = "дата и время, начиная с которой искать записи журнала", required = true,
                example = "2017-01-26 13:09:45")
            @QueryParam("byDate") String byDate,
            
            @Parameter(name = "updatedClassName", description = "имя класса справочника", required = true,
                example = "ru.welvatec.directories.hs.entity.HSProvider")
            @QueryParam("updatedClassName") String updatedClassName
    ) {
        LOGGER.info("byDate='" + byDate + "'");
        // The parameters are checked in order, so a request missing both byDate and
        // updatedClassName reports only byDate.
        if (StringUtils.isEmpty(byDate)) {
            throw new RequestException(new IllegalArgumentException("Ожидается параметр byDate"));
        }

        if (StringUtils.isEmpty(updatedClassName)) {
            throw new RequestException(new IllegalArgumentException("Ожидается параметр updatedClassName"));
        }
        
        try {
            // A new formatter is built on each call because SimpleDateFormat keeps mutable state
            // and is not thread-safe. It is lenient by default and uses the JVM time zone, so
            // "2017-13-01 00:00:00" rolls over to January 2018 instead of failing.
            SimpleDateFormat format = new SimpleDateFormat();
            format.applyPattern("yyyy-MM-dd HH:mm:ss");
            // parse(String) reads only as much of the text as the pattern needs, so trailing text
            // after the seconds is ignored.
            Date docDate = format.parse(byDate);
            UpdaterJournalListResult updaterJournalListResult = updateJournal.findProviderUpdate(docDate, updatedClassName); 
            LOGGER.info("найдено " + updaterJournalListResult.getUpdaterJournal().size() + " записей");
            return Response.ok(updaterJournalListResult).build();
        } catch (ProviderUpdateNotFoundException | ParseException ex) {
            return Response.status(Response.Status.NOT_FOUND).build();
        }
    }
    

}
