/*
 * Keeps emulator scenarios in the smev persistence unit and answers test-mode requests using the
 * first active scenario. The management methods convert between the EmulatorScenario entity and
 * EmulatorScenarioView through fill and view, with REJECT, ANSWER and REASON as the shared map
 * keys. Every lookup by id goes through scenario, which turns a missing row into a JAX-RS
 * NotFoundException. SmevMessageService calls answer right after storing a sent request; answer
 * rewrites that message and fires the answered event.
 */
package ru.welvatec.smev.emulator;

import jakarta.ejb.Local;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.enterprise.event.Event;
import jakarta.inject.Inject;
import jakarta.persistence.EntityManager;
import jakarta.persistence.PersistenceContext;
import jakarta.ws.rs.NotFoundException;

import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;

import ru.welvatec.smev.exchange.SmevMessage;
import ru.welvatec.smev.exchange.SmevMessage.Status;

/**
 * Эмулятор СМЭВ для абонентов в тестовом режиме: отвечает на их запросы по активному сценарию
 * (ответ ведомства или отказ с причиной) вместо ведомств. Вид без интерфейса - для SmevMessageService,
 * локальный интерфейс - чтобы каталог модулей нашел его среди SmevEmulatorModule.
 */
@Stateless
@LocalBean
@Local(ConfigurableSmevEmulatorModule.class)
public class ScenarioEmulatorBean implements ConfigurableSmevEmulatorModule {

    private static final Logger LOGGER = Logger.getLogger(ScenarioEmulatorBean.class.getName());

    /**
     * These are the keys of the view's value map. fields, fill and view must all use the same
     * codes, or values are lost on the round trip.
     */
    private static final String REJECT = "reject";
    private static final String ANSWER = "answer";
    private static final String REASON = "reason";

    @PersistenceContext(unitName = "smev")
    private EntityManager em;

    /**
     * Извещение о том, что ответ на отправленный запрос сохранен (как для ответа из СМЭВ)
     */
    @Inject
    private Event<SmevMessage> answered;

    @Override
    public EmulatorModuleInfo info() {
        return new EmulatorModuleInfo("smev", "СМЭВ 3: ответы абонентам в тестовом режиме");
    }

    @Override
    public List<EmulatorFieldDefinition> fields() {
        return List.of(new EmulatorFieldDefinition(REJECT, "Отклонить запрос", "boolean"),
                new EmulatorFieldDefinition(ANSWER, "Ответ ведомства (XML)", "xml"),
                new EmulatorFieldDefinition(REASON, "Причина отказа", "text"));
    }

    @Override
    public List<EmulatorScenarioView> findAll() {
        return em.createNamedQuery("EmulatorScenario.all", EmulatorScenario.class).getResultList().stream()
                .map(ScenarioEmulatorBean::view).toList();
    }

    @Override
    public EmulatorScenarioView template() {
        // Answer and reason are set to empty strings so the blank view carries text rather than
        // null for those keys.
        EmulatorScenario scenario = new EmulatorScenario();
        scenario.setAnswer("");
        scenario.setReason("");
        return view(scenario);
    }

    @Override
    public EmulatorScenarioView find(long id) {
        return view(scenario(id));
    }

    @Override
    public EmulatorScenarioView create(EmulatorScenarioView view, String actor) {
        EmulatorScenario scenario = new EmulatorScenario();
        // createdBy is set only here. fill then sets updatedBy to the same actor, and nothing in
        // fill or update changes createdBy afterwards.
        scenario.setCreatedBy(actor);
        fill(scenario, view, actor);
        em.persist(scenario);
        return view(scenario);
    }

    @Override
    public EmulatorScenarioView update(long id, EmulatorScenarioView view, String actor) {
        EmulatorScenario scenario = scenario(id);
        fill(scenario, view, actor);
        return view(scenario);
    }

    @Override
    public EmulatorScenarioView copy(long id, String actor) {
        // The copy goes through find and then create, so it takes the source's name and values and
        // records the copying actor as creator. The active flag is not carried over, because fill
        // ignores it.
        return create(find(id), actor);
    }

    @Override
    public EmulatorScenarioView activate(long id, String actor) {
        EmulatorScenario scenario = scenario(id);
        // Every scenario the active query returns is cleared first, including the target if it was
        // already active. After the call, the target is the only scenario this method leaves
        // active.
        for (EmulatorScenario other : active()) {
            other.setActive(false);
            other.setUpdatedBy(actor);
        }
        scenario.setActive(true);
        scenario.setUpdatedBy(actor);
        LOGGER.info("Активен сценарий эмулятора " + id + " (" + actor + ")");
        return view(scenario);
    }

    @Override
    public void delete(long id) {
        em.remove(scenario(id));
    }

    /**
     * Отвечает на отправленный запрос абонента в тестовом режиме по активному сценарию и передает
     * ответ дальше, как ответ из СМЭВ; без активного сценария запрос остается отправленным
     */
    public void answer(SmevMessage message) {
        List<EmulatorScenario> active = active();
        if (active.isEmpty()) {
            LOGGER.info("Нет активного сценария эмулятора: запрос " + message.getMessageId() + " остается отправленным");
            return;
        }
        // Only the first active scenario is used. With reject set, the message becomes REJECTED,
        // takes the reason as error text and gets no answer. Otherwise it becomes COMPLETED with
        // the answer trimmed, and a blank answer such as "  " is stored as null.
        EmulatorScenario scenario = active.get(0);
        message.setStatus(scenario.isReject() ? Status.REJECTED : Status.COMPLETED);
        message.setAnswer(scenario.isReject() ? null : StringUtils.trimToNull(scenario.getAnswer()));
        message.setErrorText(scenario.isReject() ? scenario.getReason() : null);
        message.setUpdated(new Date());
        // This is the same event that SmevMessageService.receiveAnswer fires after a real response
        // is stored.
        answered.fire(message);
        LOGGER.info("Эмулятор ответил на запрос " + message.getMessageId() + " по сценарию " + scenario.getId()
                + ": " + message.getStatus());
    }

    private List<EmulatorScenario> active() {
        return em.createNamedQuery("EmulatorScenario.active", EmulatorScenario.class)
                .setParameter("active", true).getResultList();
    }

    private EmulatorScenario scenario(long id) {
        EmulatorScenario scenario = em.find(EmulatorScenario.class, id);
        if (scenario == null) {
            // A JAX-RS NotFoundException, so a missing scenario reaches a REST caller as HTTP 404
            // rather than as a null.
            throw new NotFoundException("Сценарий эмулятора " + id + " не найден");
        }
        return scenario;
    }

    private static void fill(EmulatorScenario scenario, EmulatorScenarioView view, String actor) {
        scenario.setName(view.getName());
        // Boolean.parseBoolean is true only for "true" in any letter case. A missing key, null or
        // any other text means the request gets an answer.
        scenario.setReject(Boolean.parseBoolean(view.getValues().get(REJECT)));
        // Answer and reason are copied as given, so a missing key stores null.
        scenario.setAnswer(view.getValues().get(ANSWER));
        scenario.setReason(view.getValues().get(REASON));
        scenario.setUpdatedBy(actor);
    }

    private static EmulatorScenarioView view(EmulatorScenario scenario) {
        EmulatorScenarioView view = new EmulatorScenarioView();
        view.setId(scenario.getId());
        view.setName(scenario.getName());
        view.setActive(scenario.isActive());
        // reject is written back as "true" or "false", which is the form fill parses.
        view.getValues().put(REJECT, String.valueOf(scenario.isReject()));
        view.getValues().put(ANSWER, scenario.getAnswer());
        view.getValues().put(REASON, scenario.getReason());
        view.setCreatedBy(scenario.getCreatedBy());
        view.setUpdatedBy(scenario.getUpdatedBy());
        return view;
    }
}
