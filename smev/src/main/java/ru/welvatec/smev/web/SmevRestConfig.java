package ru.welvatec.smev.web;

import io.swagger.v3.oas.annotations.OpenAPIDefinition;
import io.swagger.v3.oas.annotations.info.Info;
import io.swagger.v3.oas.annotations.servers.Server;

import jakarta.ws.rs.ApplicationPath;
import jakarta.ws.rs.core.Application;

/**
 * Подключение REST
 */
@ApplicationPath("rest")
@OpenAPIDefinition(
        info = @Info(title = "SMEV API", version = "1.0"),
        servers = {
                @Server(url = "/smev")
        }
)
public class SmevRestConfig extends Application {
}
