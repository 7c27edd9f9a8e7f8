/*
 * Lists the installed emulator modules and finds a configurable one by its code, going through
 * every SmevEmulatorModule bean that CDI supplies through the Instance handle.
 */
package ru.welvatec.smev.emulator;

import jakarta.ejb.Singleton;
import jakarta.enterprise.inject.Instance;
import jakarta.inject.Inject;
import jakarta.ws.rs.NotFoundException;

import java.util.Comparator;
import java.util.List;

@Singleton
public class SmevEmulatorCatalogService {

    @Inject
    private Instance<SmevEmulatorModule> modules;

    /**
     * Gets the info of each module bean and sorts the list by name, so the order does not depend
     * on bean discovery.
     */
    public List<EmulatorModuleInfo> modules() {
        return modules.stream()
                .map(SmevEmulatorModule::info)
                .sorted(Comparator.comparing(EmulatorModuleInfo::getName))
                .toList();
    }

    /**
     * Searches only modules that implement ConfigurableSmevEmulatorModule. If several share the
     * code, the first in iteration order wins. If none matches, it throws NotFoundException, which
     * JAX-RS returns as HTTP 404.
     */
    public ConfigurableSmevEmulatorModule configurable(String code) {
        return modules.stream()
                .filter(ConfigurableSmevEmulatorModule.class::isInstance)
                .map(ConfigurableSmevEmulatorModule.class::cast)
                .filter(module -> module.info().getCode().equals(code))
                .findFirst()
                .orElseThrow(() -> new NotFoundException("Настраиваемый эмулятор " + code + " не установлен"));
    }
}
