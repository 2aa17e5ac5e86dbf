// Stand-in for Cumulus' org.geysermc.cumulus.form.Form (the Bedrock forms library of Geyser and Floodgate). Besides
// title(), it carries the stand-in's harness: how the form reads on the console, and answering it from there.
package org.geysermc.cumulus.form;

public interface Form {

    String title();

    /** Harness: the form as a Bedrock player would see it. */
    String describe();

    /** Harness: the player's answer, as the form explains it in describe(); null closes the form. */
    void answer(String input);
}
