/*
 * Checks that startup finished by reading the server log. The log must show that the bank1 key
 * loaded, that configuration loading completed and that queue polling started, and pfr/ping must
 * answer 200 with a timestamp. TestServer.log reads the whole shared log, so these startup lines
 * are there whichever test class started the server.
 */
package ru.welvatec.smev.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Старт приложения (InitApp): конфигурация загружена, ключ абонента прочитан, ping отвечает временем
 */
class StartupIT {

    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
    }

    @Test
    void programStartsWithTheAbonentsKey() throws Exception {
        String log = TestServer.log();
        assertTrue(log.contains("Абонент bank1 (Банк (локальный абонент)): ключ CN=bank1"), "ключ bank1 загружен");
        assertTrue(log.contains("Загрузка конфигурации модуля СМЭВ завершена."));
        assertTrue(log.contains("Запущен опрос очереди ответов СМЭВ 3, интервал 2 с"));

        HttpResponse<String> ping = TestServer.get(TestServer.REST + "pfr/ping");
        assertEquals(200, ping.statusCode());
        assertTrue(ping.body().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{6}"), ping.body());
    }
}
