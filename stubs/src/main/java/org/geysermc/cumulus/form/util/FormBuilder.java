// Stand-in for Cumulus' org.geysermc.cumulus.form.util.FormBuilder: the title and result handlers every form builder
// shares.
package org.geysermc.cumulus.form.util;

import java.util.function.Consumer;

import org.geysermc.cumulus.form.Form;

/**
 * Offers only the title and the valid and closed-or-invalid handlers, unlike Cumulus, whose
 * builders also take separate closed and invalid handlers.
 */
public abstract class FormBuilder<B extends FormBuilder<B, F, R>, F extends Form, R> {
    protected String title = "";
    protected Consumer<R> validResultHandler = response -> { };
    protected Runnable closedOrInvalidResultHandler = () -> { };

    @SuppressWarnings("unchecked")
    private B self() {
        return (B) this;
    }

    public B title(String title) {
        this.title = title;
        return self();
    }

    public B validResultHandler(Consumer<R> handler) {
        this.validResultHandler = handler;
        return self();
    }

    public B closedOrInvalidResultHandler(Runnable handler) {
        this.closedOrInvalidResultHandler = handler;
        return self();
    }

    public abstract F build();
}
