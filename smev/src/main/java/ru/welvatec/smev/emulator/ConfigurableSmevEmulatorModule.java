package ru.welvatec.smev.emulator;

import java.util.List;

/**
 * Модуль эмулятора, который настраивается сценариями: поля сценария описаны модулем, действует
 * один активный сценарий. Неизвестный сценарий - jakarta.ws.rs.NotFoundException.
 */
public interface ConfigurableSmevEmulatorModule extends SmevEmulatorModule {

    /**
     * Поля сценария
     */
    List<EmulatorFieldDefinition> fields();

    List<EmulatorScenarioView> findAll();

    /**
     * Заготовка нового сценария
     */
    EmulatorScenarioView template();

    EmulatorScenarioView find(long id);

    /**
     * @param actor кто создает сценарий
     */
    EmulatorScenarioView create(EmulatorScenarioView scenario, String actor);

    EmulatorScenarioView update(long id, EmulatorScenarioView scenario, String actor);

    /**
     * Копия сценария (неактивная)
     */
    EmulatorScenarioView copy(long id, String actor);

    /**
     * Делает сценарий активным, остальные - неактивными
     */
    EmulatorScenarioView activate(long id, String actor);

    void delete(long id);
}
