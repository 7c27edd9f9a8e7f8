/*
 * A JSON REST resource under "emulator-admin" that is hidden from the OpenAPI description. Each
 * module-specific endpoint first resolves the module code through the catalog service and then
 * delegates to that module. An unknown or non-configurable code fails with HTTP 404 before any
 * module method runs. Create, update, copy and activate also pass the name of the calling user.
 */
package ru.welvatec.smev.web;

import io.swagger.v3.oas.annotations.Hidden;

import jakarta.ejb.EJB;
import jakarta.ejb.Stateless;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

import java.security.Principal;
import java.util.List;

import ru.welvatec.smev.emulator.ConfigurableSmevEmulatorModule;
import ru.welvatec.smev.emulator.EmulatorFieldDefinition;
import ru.welvatec.smev.emulator.EmulatorModuleInfo;
import ru.welvatec.smev.emulator.EmulatorScenarioView;
import ru.welvatec.smev.emulator.SmevEmulatorCatalogService;

@Stateless
@Hidden
@Path("emulator-admin")
@Produces(MediaType.APPLICATION_JSON)
public class SmevEmulatorAdminRest {

    @EJB
    private SmevEmulatorCatalogService catalogService;

    @Context
    private SecurityContext securityContext;

    @GET
    @Path("modules")
    public List<EmulatorModuleInfo> modules() {
        return catalogService.modules();
    }

    @GET
    @Path("{module}/definition")
    public List<EmulatorFieldDefinition> definition(@PathParam("module") String module) {
        return configurable(module).fields();
    }

    @GET
    @Path("{module}/scenarios")
    public List<EmulatorScenarioView> scenarios(@PathParam("module") String module) {
        return configurable(module).findAll();
    }

    @GET
    @Path("{module}/scenarios/template")
    public EmulatorScenarioView template(@PathParam("module") String module) {
        return configurable(module).template();
    }

    @GET
    @Path("{module}/scenarios/{id}")
    public EmulatorScenarioView scenario(@PathParam("module") String module, @PathParam("id") long id) {
        return configurable(module).find(id);
    }

    @POST
    @Path("{module}/scenarios")
    @Consumes(MediaType.APPLICATION_JSON)
    public EmulatorScenarioView create(@PathParam("module") String module, EmulatorScenarioView scenario) {
        // The module receives the caller's name, so it can record who made the change.
        return configurable(module).create(scenario, actor());
    }

    @PUT
    @Path("{module}/scenarios/{id}")
    @Consumes(MediaType.APPLICATION_JSON)
    public EmulatorScenarioView update(@PathParam("module") String module, @PathParam("id") long id, EmulatorScenarioView scenario) {
        return configurable(module).update(id, scenario, actor());
    }

    @POST
    @Path("{module}/scenarios/{id}/copy")
    public EmulatorScenarioView copy(@PathParam("module") String module, @PathParam("id") long id) {
        return configurable(module).copy(id, actor());
    }

    @POST
    @Path("{module}/scenarios/{id}/activate")
    public EmulatorScenarioView activate(@PathParam("module") String module, @PathParam("id") long id) {
        return configurable(module).activate(id, actor());
    }

    @DELETE
    @Path("{module}/scenarios/{id}")
    public Response delete(@PathParam("module") String module, @PathParam("id") long id) {
        // The delete returns HTTP 204 with an empty body, because it has no scenario to echo back.
        configurable(module).delete(id);
        return Response.noContent().build();
    }

    private ConfigurableSmevEmulatorModule configurable(String module) {
        return catalogService.configurable(module);
    }

    /**
     * Returns "anonymous" when no SecurityContext was injected or the request has no authenticated
     * principal, so the actor is never null.
     */
    private String actor() {
        Principal principal = securityContext == null ? null : securityContext.getUserPrincipal();
        return principal == null ? "anonymous" : principal.getName();
    }
}
