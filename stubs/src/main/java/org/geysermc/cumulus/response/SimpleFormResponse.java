// Stand-in for Cumulus' org.geysermc.cumulus.response.SimpleFormResponse: which button was pressed.
package org.geysermc.cumulus.response;

public final class SimpleFormResponse {
    private final int clickedButtonId;

    public SimpleFormResponse(int clickedButtonId) {
        this.clickedButtonId = clickedButtonId;
    }

    public int clickedButtonId() {
        return clickedButtonId;
    }
}
