/*
 * A stateless bean for the SmevReceive interface whose only method returns a fixed list of five
 * SMEV message-exchange namespace URNs, all at version 1.3.
 */
package ru.welvatec.smev;

import jakarta.ejb.Stateless;

import java.util.Arrays;
import java.util.List;

@Stateless
public class ServiceSmevReceiveBean implements SmevReceive {

    @Override
    public List<String> availableURNs() {
        // Arrays.asList returns a new fixed-size list on each call, so callers cannot add or
        // remove entries.
        return Arrays.asList(
                "urn://x-artefacts-smev-gov-ru/services/message-exchange/types/basic/1.3",
                "urn://x-artefacts-smev-gov-ru/services/message-exchange/types/directive/1.3",
                "urn://x-artefacts-smev-gov-ru/services/message-exchange/types/faults/1.3",
                "urn://x-artefacts-smev-gov-ru/services/message-exchange/types/routing/1.3",
                "urn://x-artefacts-smev-gov-ru/services/message-exchange/types/1.3");
    }
}
