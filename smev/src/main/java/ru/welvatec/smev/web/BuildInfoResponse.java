/*
 * A mutable JSON payload with three string fields and plain getters and setters, annotated so the
 * OpenAPI schema documents each field with an example.
 */
package ru.welvatec.smev.web;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(description = "Информация о сборке продукта")
public class BuildInfoResponse {
    @Schema(description = "Версия продукта", example = "2026.2.0")
    private String version;

    @Schema(description = "Дата и время сборки в формате ISO 8601 (UTC)", example = "2026-07-01T12:34:56Z")
    private String buildTimestamp;

    /**
     * A comma-separated list with no spaces, the same shape that ApplicationInfo.getProfiles
     * builds.
     */
    @Schema(description = "Список активных профилей через запятую", example = "core,esia,mincifra")
    private String profiles;

    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }

    public String getBuildTimestamp() { return buildTimestamp; }
    public void setBuildTimestamp(String buildTimestamp) { this.buildTimestamp = buildTimestamp; }

    public String getProfiles() { return profiles; }
    public void setProfiles(String profiles) { this.profiles = profiles; }
}
