// Stand-in for Cumulus' org.geysermc.cumulus.response.CustomFormResponse: the value of each component, by its
// index among all the form's components (labels included, which have none).
package org.geysermc.cumulus.response;

import java.util.List;

public final class CustomFormResponse {
    private final List<String> values;

    public CustomFormResponse(List<String> values) {
        this.values = values;
    }

    public String asInput(int index) {
        return values.get(index);
    }
}
