package ru.welvatec.smev;

import jakarta.ejb.Singleton;
import jakarta.enterprise.inject.Instance;
import jakarta.inject.Inject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Сервис, который предоставляет агрегированные сведения о том, какие сервисы доступны в данном приложении
 */
@Singleton
public class SmevService {

    @Inject
    private Instance<SmevReceive> allSmevReceiveImplementations;

    @Inject
    private Instance<SmevOutcome> allSmevOutcomeImplementations;

    /**
     * Возвращает список всех доступных URN
     */
    public Set<String> getAllAvailableURNs() {
        Set<String> result = new HashSet<>();
        for (SmevReceive smevReceive : allSmevReceiveImplementations) {
            result.addAll(smevReceive.availableURNs());
        }
        return result;
    }

    /**
     * Возвращает все доступные типы запросов для файлового модуля
     */
    public Map<String, RequestNamespaces> getAllAvailableRequestsForFilesModule() {
        Map<String, RequestNamespaces> result = new HashMap<>();
        for (SmevOutcome smevOutcome : allSmevOutcomeImplementations) {
            result.putAll(smevOutcome.availableRequestsNamespaces());
        }
        return result;
    }
}
