package ru.welvatec.smev.emulator;

/**
 * Модуль эмулятора СМЭВ: отвечает на запросы абонентов вместо ведомств
 */
public interface SmevEmulatorModule {

    /**
     * Код и название модуля
     */
    EmulatorModuleInfo info();
}
