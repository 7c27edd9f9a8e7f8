/*
 * Tests SmevOnePoolTimer's error limit for polling the answer queue, SmevCheckPoolQueueTimer's
 * recovery check, and ScenarioEmulatorBean answering a message. setUp configures the shared
 * TimersSettings singleton with the abonents "" and bank1, an error limit of 3 and polling not
 * stopped. The timer gets a Config in which only bank1 exists, and a message service whose
 * receiveAnswer counts calls and throws while smevAnswer is null.
 */
package ru.welvatec.smev;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jakarta.enterprise.event.Event;
import jakarta.persistence.EntityManager;
import jakarta.persistence.TypedQuery;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.welvatec.smev.emulator.EmulatorScenario;
import ru.welvatec.smev.emulator.ScenarioEmulatorBean;
import ru.welvatec.smev.exceptions.SmevExchangeException;
import ru.welvatec.smev.exchange.SmevMessage;
import ru.welvatec.smev.exchange.SmevMessageService;

/**
 * Ответы на запросы абонентов: предел ошибок опроса очереди ответов (остановка, возобновление после
 * успешной проверки, сброс счетчика) и ответ эмулятора абоненту в тестовом режиме
 */
class SmevOnePoolTimerTest {

    /** Что отвечает СМЭВ на очередной опрос: null - ошибка связи */
    private Boolean smevAnswer;

    private int polls;

    private final SmevOnePoolTimer timer = new SmevOnePoolTimer();

    @BeforeEach
    void setUp() {
        TimersSettings settings = TimersSettings.getInstance();
        // Only bank1 is known to Config, so each poll reaches the message service once, as the
        // poll counts below show.
        settings.setSmev3OnePoolAbonent(List.of("", "bank1"));
        settings.setSmev3OnePoolAmount(5);
        settings.setSmev3OnePoolErrorScorer(3);
        settings.setSmev3StopByErrorLimit(false);
        timer.config = new Config() {
            @Override
            public boolean abonentExists(String id) {
                return "bank1".equals(id);
            }
        };
        timer.messageService = new SmevMessageService() {
            @Override
            public boolean receiveAnswer(String abonentId) throws SmevExchangeException {
                polls++;
                if (smevAnswer == null) {
                    throw new SmevExchangeException("СМЭВ недоступен");
                }
                return false;
            }
        };
    }

    @AfterEach
    void tearDown() {
        // TimersSettings is a shared singleton, so the stop flag is reset to keep a stopped state
        // from carrying into other tests.
        TimersSettings.getInstance().setSmev3StopByErrorLimit(false);
    }

    @Test
    void pollingStopsAtTheErrorLimitAndResumesOnlyAfterAGoodCheck() {
        timer.poll();
        timer.poll();
        assertFalse(TimersSettings.getInstance().isSmev3StopByErrorLimit());
        // The third failure in a row reaches the limit of 3 and sets the stop flag.
        timer.poll();
        assertTrue(TimersSettings.getInstance().isSmev3StopByErrorLimit());

        timer.poll();
        assertEquals(3, polls, "остановленный опрос не обращается к СМЭВ");

        SmevCheckPoolQueueTimer check = new SmevCheckPoolQueueTimer();
        check.config = timer.config;
        check.messageService = timer.messageService;
        // The check polls bank1 once even while polling is stopped; a failing poll leaves the stop
        // flag set.
        check.check();
        assertTrue(TimersSettings.getInstance().isSmev3StopByErrorLimit(), "проверка не прошла: опрос стоит");
        assertEquals(4, polls, "проверка - один опрос абонента");

        smevAnswer = false;
        // A successful check clears the flag and polling resumes: one call from the check and one
        // from the next poll take polls from 4 to 6.
        check.check();
        assertFalse(TimersSettings.getInstance().isSmev3StopByErrorLimit());
        timer.poll();
        assertEquals(6, polls);
    }

    @Test
    void aGoodPollResetsTheCount() {
        timer.poll();
        timer.poll();
        smevAnswer = false;
        // A successful poll resets the error count, so after 2 failures and a success, 2 more
        // failures keep polling running and the third stops it.
        timer.poll();
        smevAnswer = null;
        timer.poll();
        timer.poll();
        assertFalse(TimersSettings.getInstance().isSmev3StopByErrorLimit());
        timer.poll();
        assertTrue(TimersSettings.getInstance().isSmev3StopByErrorLimit());
    }

    @Test
    void theEmulatorsAnswerIsHandedOnLikeAnAnswerFromSmev() throws Exception {
        EmulatorScenario scenario = new EmulatorScenario();
        scenario.setAnswer("<ProviderListResult/>");
        List<Object> handedOn = new ArrayList<>();
        ScenarioEmulatorBean emulator = new ScenarioEmulatorBean();
        // The entity manager returns a query whose getResultList yields the single scenario with
        // its answer; the answered event records each object fired on it.
        inject(emulator, "em", EntityManager.class, (em, m, a) -> Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{TypedQuery.class}, (query, qm, qa) -> "getResultList".equals(qm.getName()) ? List.of(scenario) : query));
        inject(emulator, "answered", Event.class, (event, m, a) -> handedOn.add(a[0]));

        SmevMessage message = new SmevMessage();
        emulator.answer(message);
        // The emulator marks the message completed and fires it once on answered, the way an
        // answer from SMEV would be handed on.
        assertEquals(SmevMessage.Status.COMPLETED, message.getStatus());
        assertEquals(List.of(message), handedOn);
    }

    private void inject(Object bean, String name, Class<?> type, InvocationHandler handler) throws Exception {
        Field field = bean.getClass().getDeclaredField(name);
        // setAccessible(true) lets the emulator's non-public fields be filled with proxies of
        // their types.
        field.setAccessible(true);
        field.set(bean, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{type}, handler));
    }
}
