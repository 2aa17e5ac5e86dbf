/*
 * Builds the built-in duel modes and registers them on the ModesManager passed in.
 * loadDefaultModes is the only public entry point. It builds each Mode inline and passes it
 * straight to registerMode, in a fixed order: crystal first when it applies, then classic, uhc and
 * soup. It calls parseKit once, for the crystal kit, and defaultUhcRules once, for whichever uhc
 * variant runs. No fields are kept between calls: every kit, scoreboard, rule and list is created
 * anew on each call, so nothing built here is shared between two modes.
 */
package com.norsavo.phoenixduels.limbo;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.enums.PlayerMode;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.lib.common.utils.utility.BukkitSerialization;
import com.norsavo.phoenixduels.lib.common.utils.version.ServerVersion;
import com.norsavo.phoenixduels.lib.xseries.XEnchantment;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.managers.ModesManager;
import com.norsavo.phoenixduels.managers.modes.ArenaScoreboard;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.registry.RuleRegistry;
import com.norsavo.phoenixduels.registry.loadout.buitin.PremadeKitLoadout;
import com.norsavo.phoenixduels.registry.rule.Rule;
import com.norsavo.phoenixduels.registry.rule.Rules;
import com.norsavo.phoenixduels.registry.rule.builtin.EnderPearlCooldownRule;
import com.norsavo.phoenixduels.registry.rule.builtin.NoHungerRule;
import com.norsavo.phoenixduels.registry.rule.builtin.NoNaturalRegenRule;
import com.norsavo.phoenixduels.registry.rule.builtin.SoupRule;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * Registers the default modes on a ModesManager. Crystal exists only on 1.16 R1 and newer, while
 * classic, uhc and soup have one kit set for 1.9 R2 and newer and another for older servers.
 */
public class DefaultLoader {
    /**
     * Turns a base64 serialized inventory into a kit loadout. Only the crystal mode uses this;
     * every other kit is built from explicit slot numbers.
     */
    private static PremadeKitLoadout parseKit(String arrayBase64) {
        // If decoding throws, the exception leaves loadDefaultModes through its throws clause.
        // Crystal is the first mode built, so a failure here means none of the later modes are
        // registered on that server.
        ItemStack[] items = BukkitSerialization.deserializeInventoryFromBase64(arrayBase64);

        // Every other kit passes explicit slot numbers to the PremadeKitLoadout constructor
        // through a list of KitItem entries. Here the decoded array goes to fromArray as a whole,
        // so where each item ends up is decided by fromArray from the array itself and not by
        // numbers written in this file.
        return PremadeKitLoadout.fromArray(items);
    }

    /**
     * Builds a new list on every call, so the UHC mode gets its own mutable list that no other
     * mode holds. Both UHC branches call this, so the rule set is the same for every server
     * version and only the kit differs.
     */
    private static List<Rule> defaultUhcRules() {
        // The list is built step by step rather than with one Lists.newArrayList call because
        // whether it has a first entry depends on the edition check below. The order of the add
        // calls becomes the order of the rules in the list the mode receives.
        List<Rule> rules = new ArrayList<>();

        // GOLDEN_HEAD is added only in the premium edition, and when present it is always the
        // first rule in the list, ahead of the hunger and regeneration rules. Other editions get
        // just the two rules that follow.
        if (Duels.getEdition() == Edition.PREMIUM) {
            // This rule is looked up through RuleRegistry by its key in Rules. The two rules added
            // below are instead created with their own constructors.
            rules.add(RuleRegistry.createEmptyRule(Rules.GOLDEN_HEAD));
        }

        // NoHungerRule is also given to the soup modes, while NoNaturalRegenRule is used only
        // here.
        rules.add(new NoHungerRule());
        // A trace of the two outcomes: on the premium edition the list ends as golden head, then
        // no hunger, then no natural regen, which is three entries. On any other edition it is no
        // hunger, then no natural regen, which is two entries.
        rules.add(new NoNaturalRegenRule());

        // The caller gets a list holding rule objects created on this call. Only one UHC branch
        // runs per load, and each run of that branch calls this method again, so no two UHC modes
        // built by this class share a list or a rule instance.
        return rules;
    }

    /**
     * Registers the built-in modes for the running server version. Every mode passes the same
     * positional values after its rule list: 1, 10, 300, 0, true and four empty lists. Every mode
     * also passes true to registerMode. Mode takes these by position, so check its parameter order
     * before changing any one of them. Each Lists.newArrayList() call gives that mode its own
     * list.
     */
    public static void loadDefaultModes(ModesManager manager) throws Exception {

        // Crystal is registered only on servers at 1.16 R1 or newer, so older servers never get a
        // mode with the id "crystal". Since 1.16 R1 is newer than 1.9 R2, every server that passes
        // this check also takes the first branch below. Such servers get four modes, with crystal
        // registered first.
        if(ServerVersion.isGreaterEqualThan(ServerVersion.v1_16_R1)) {
            // This kit is kept as one serialized inventory string rather than built item by item.
            // Changing its contents means producing a new string that parseKit can read back. The
            // string is decoded only when this branch runs.
            String crystalBase64Items =
                    "rO0ABXcEAAAAKXNyABdqYXZhLnV0aWwuTGlua2VkSGFzaE1hcDTATlwQbMD7AgABWgALYWNjZXNzT3JkZXJ4cgARamF2YS51dGlsLkhhc2hNYXAFB9rBwxZg0QMAAkYACmxvYWRGYWN0b3JJAAl0aHJlc2hvbGR4cD9AAAAAAAAMdwgAAAAQAAAAA3QAAXZzcgARamF2YS5sYW5nLkludGVnZXIS4qCk94GHOAIAAUkABXZhbHVleHIAEGphdmEubGFuZy5OdW1iZXKGrJUdC5TgiwIAAHhwAAAKGnQABHR5cGV0AA9ORVRIRVJJVEVfU1dPUkR0AARtZXRhc3IAGm9yZy5idWtraXQudXRpbC5pby5XcmFwcGVy8lBH7PESbwUCAAFMAANtYXB0AA9MamF2YS91dGlsL01hcDt4cHNyADVjb20uZ29vZ2xlLmNvbW1vbi5jb2xsZWN0LkltbXV0YWJsZU1hcCRTZXJpYWxpemVkRm9ybQAAAAAAAAAAAgACWwAEa2V5c3QAE1tMamF2YS9sYW5nL09iamVjdDtbAAZ2YWx1ZXNxAH4ADnhwdXIAE1tMamF2YS5sYW5nLk9iamVjdDuQzlifEHMpbAIAAHhwAAAAA3QAAj09dAAJbWV0YS10eXBldAAIZW5jaGFudHN1cQB+ABAAAAADdAAISXRlbU1ldGF0AApVTlNQRUNJRklDc3EAfgANdXEAfgAQAAAABHQAC0ZJUkVfQVNQRUNUdAAJS05PQ0tCQUNLdAAKREFNQUdFX0FMTHQACkRVUkFCSUxJVFl1cQB+ABAAAAAEc3EAfgAEAAAAAnNxAH4ABAAAAAFzcQB+AAQAAAAEc3EAfgAEAAAAA3gAc3EAfgAAP0AAAAAAAAx3CAAAABAAAAADcQB+AANzcQB+AAQAAAoacQB+AAd0AAtFTkRFUl9QRUFSTHQABmFtb3VudHNxAH4ABAAAABB4AHNxAH4AAD9AAAAAAAAMdwgAAAAQAAAAA3EAfgADc3EAfgAEAAAKGnEAfgAHdAAMR09MREVOX0FQUExFcQB+ACZzcQB+AAQAAAAgeABzcQB+AAA/QAAAAAAADHcIAAAAEAAAAANxAH4AA3NxAH4ABAAAChpxAH4AB3QACE9CU0lESUFOcQB+ACZzcQB+AAQAAABAeABzcQB+AAA/QAAAAAAADHcIAAAAEAAAAANxAH4AA3NxAH4ABAAAChpxAH4AB3QAC0VORF9DUllTVEFMcQB+ACZxAH4AL3gAc3EAfgAAP0AAAAAAAAx3CAAAABAAAAADcQB+AANzcQB+AAQAAAoacQB+AAd0AAhDUk9TU0JPV3EAfgAJc3EAfgAKc3EAfgANdXEAfgAQAAAABHEAfgAScQB+ABNxAH4AFHQAB2NoYXJnZWR1cQB+ABAAAAAEcQB+ABZxAH4ANXNxAH4ADXVxAH4AEAAAAAR0AAdNRU5ESU5HdAAJTVVMVElTSE9UdAAMUVVJQ0tfQ0hBUkdFcQB+AB11cQB+ABAAAAAEcQB+ACBxAH4AIHEAfgAicQB+ACJzcgARamF2YS5sYW5nLkJvb2xlYW7NIHKA1Zz67gIAAVoABXZhbHVleHAAeABzcQB+AAA/QAAAAAAADHcIAAAAEAAAAAJxAH4AA3NxAH4ABAAAChpxAH4AB3QAEFRPVEVNX09GX1VORFlJTkd4AHNxAH4AAD9AAAAAAAAMdwgAAAAQAAAAA3EAfgADc3EAfgAEAAAKGnEAfgAHdAANU1BMQVNIX1BPVElPTnEAfgAJc3EAfgAKc3EAfgANdXEAfgAQAAAAA3EAfgAScQB+ABN0AAtwb3Rpb24tdHlwZXVxAH4AEAAAAANxAH4AFnQABlBPVElPTnQAGm1pbmVjcmFmdDpzdHJvbmdfc3dpZnRuZXNzeABzcQB+AAA/QAAAAAAADHcIAAAAEAAAAANxAH4AA3NxAH4ABAAAChpxAH4AB3EAfgBIcQB+AAlzcQB+AApzcQB+AA11cQB+ABAAAAADcQB+ABJxAH4AE3EAfgBMdXEAfgAQAAAAA3EAfgAWcQB+AE50ABltaW5lY3JhZnQ6c3Ryb25nX3N0cmVuZ3RoeABzcQB+AAA/QAAAAAAADHcIAAAAEAAAAANxAH4AA3NxAH4ABAAAChpxAH4AB3QAEUVYUEVSSUVOQ0VfQk9UVExFcQB+ACZxAH4AL3gAc3EAfgAAP0AAAAAAAAx3CAAAABAAAAADcQB+AANzcQB+AAQAAAoacQB+AAdxAH4AWXEAfgAmcQB+AC94AHNxAH4AAD9AAAAAAAAMdwgAAAAQAAAAAnEAfgADc3EAfgAEAAAKGnEAfgAHcQB+AEV4AHNxAH4AAD9AAAAAAAAMdwgAAAAQAAAAAnEAfgADc3EAfgAEAAAKGnEAfgAHcQB+AEV4AHNxAH4AAD9AAAAAAAAMdwgAAAAQAAAAAnEAfgADc3EAfgAEAAAKGnEAfgAHcQB+AEV4AHNxAH4AAD9AAAAAAAAMdwgAAAAQAAAAAnEAfgADc3EAfgAEAAAKGnEAfgAHcQB+AEV4AHNxAH4AAD9AAAAAAAAMdwgAAAAQAAAAAnEAfgADc3EAfgAEAAAKGnEAfgAHcQB+AEV4AHNxAH4AAD9AAAAAAAAMdwgAAAAQAAAAAnEAfgADc3EAfgAEAAAKGnEAfgAHcQB+AEV4AHNxAH4AAD9AAAAAAAAMdwgAAAAQAAAAA3EAfgADc3EAfgAEAAAKGnEAfgAHcQB+AEhxAH4ACXNxAH4ACnNxAH4ADXVxAH4AEAAAAANxAH4AEnEAfgATcQB+AEx1cQB+ABAAAAADcQB+ABZxAH4ATnQAGm1pbmVjcmFmdDpzdHJvbmdfc3dpZnRuZXNzeABzcQB+AAA/QAAAAAAADHcIAAAAEAAAAANxAH4AA3NxAH4ABAAAChpxAH4AB3EAfgBIcQB+AAlzcQB+AApzcQB+AA11cQB+ABAAAAADcQB+ABJxAH4AE3EAfgBMdXEAfgAQAAAAA3EAfgAWcQB+AE50ABltaW5lY3JhZnQ6c3Ryb25nX3N0cmVuZ3RoeABzcQB+AAA/QAAAAAAADHcIAAAAEAAAAANxAH4AA3NxAH4ABAAAChpxAH4AB3EAfgAlcQB+ACZxAH4AJ3gAc3EAfgAAP0AAAAAAAAx3CAAAABAAAAADcQB+AANzcQB+AAQAAAoacQB+AAdxAH4AJXEAfgAmcQB+ACd4AHNxAH4AAD9AAAAAAAAMdwgAAAAQAAAAAnEAfgADc3EAfgAEAAAKGnEAfgAHcQB+AEV4AHNxAH4AAD9AAAAAAAAMdwgAAAAQAAAAAnEAfgADc3EAfgAEAAAKGnEAfgAHcQB+AEV4AHNxAH4AAD9AAAAAAAAMdwgAAAAQAAAAAnEAfgADc3EAfgAEAAAKGnEAfgAHcQB+AEV4AHNxAH4AAD9AAAAAAAAMdwgAAAAQAAAAAnEAfgADc3EAfgAEAAAKGnEAfgAHcQB+AEV4AHNxAH4AAD9AAAAAAAAMdwgAAAAQAAAAAnEAfgADc3EAfgAEAAAKGnEAfgAHcQB+AEV4AHNxAH4AAD9AAAAAAAAMdwgAAAAQAAAAA3EAfgADc3EAfgAEAAAKGnEAfgAHcQB+AEhxAH4ACXNxAH4ACnNxAH4ADXVxAH4AEAAAAANxAH4AEnEAfgATcQB+AEx1cQB+ABAAAAADcQB+ABZxAH4ATnQAGm1pbmVjcmFmdDpzdHJvbmdfc3dpZnRuZXNzeABzcQB+AAA/QAAAAAAADHcIAAAAEAAAAANxAH4AA3NxAH4ABAAAChpxAH4AB3EAfgBIcQB+AAlzcQB+AApzcQB+AA11cQB+ABAAAAADcQB+ABJxAH4AE3EAfgBMdXEAfgAQAAAAA3EAfgAWcQB+AE50ABltaW5lY3JhZnQ6c3Ryb25nX3N0cmVuZ3RoeABzcQB+AAA/QAAAAAAADHcIAAAAEAAAAANxAH4AA3NxAH4ABAAAChpxAH4AB3EAfgAlcQB+ACZxAH4AJ3gAc3EAfgAAP0AAAAAAAAx3CAAAABAAAAADcQB+AANzcQB+AAQAAAoacQB+AAdxAH4AJXEAfgAmcQB+ACd4AHNxAH4AAD9AAAAAAAAMdwgAAAAQAAAAAnEAfgADc3EAfgAEAAAKGnEAfgAHcQB+AEV4AHNxAH4AAD9AAAAAAAAMdwgAAAAQAAAAAnEAfgADc3EAfgAEAAAKGnEAfgAHcQB+AEV4AHNxAH4AAD9AAAAAAAAMdwgAAAAQAAAAAnEAfgADc3EAfgAEAAAKGnEAfgAHcQB+AEV4AHNxAH4AAD9AAAAAAAAMdwgAAAAQAAAAAnEAfgADc3EAfgAEAAAKGnEAfgAHcQB+AEV4AHNxAH4AAD9AAAAAAAAMdwgAAAAQAAAAAnEAfgADc3EAfgAEAAAKGnEAfgAHcQB+AEV4AHNxAH4AAD9AAAAAAAAMdwgAAAAQAAAAAnEAfgADc3EAfgAEAAAKGnEAfgAHcQB+AEV4AHNxAH4AAD9AAAAAAAAMdwgAAAAQAAAAAnEAfgADc3EAfgAEAAAKGnEAfgAHcQB+AEV4AHNxAH4AAD9AAAAAAAAMdwgAAAAQAAAAA3EAfgADc3EAfgAEAAAKGnEAfgAHcQB+AEhxAH4ACXNxAH4ACnNxAH4ADXVxAH4AEAAAAANxAH4AEnEAfgATcQB+AEx1cQB+ABAAAAADcQB+ABZxAH4ATnQAGm1pbmVjcmFmdDpzdHJvbmdfc3dpZnRuZXNzeABzcQB+AAA/QAAAAAAADHcIAAAAEAAAAANxAH4AA3NxAH4ABAAAChpxAH4AB3EAfgBIcQB+AAlzcQB+AApzcQB+AA11cQB+ABAAAAADcQB+ABJxAH4AE3EAfgBMdXEAfgAQAAAAA3EAfgAWcQB+AE50ABltaW5lY3JhZnQ6c3Ryb25nX3N0cmVuZ3RoeABzcQB+AAA/QAAAAAAADHcIAAAAEAAAAANxAH4AA3NxAH4ABAAAChpxAH4AB3EAfgAlcQB+ACZxAH4AJ3gAc3EAfgAAP0AAAAAAAAx3CAAAABAAAAADcQB+AANzcQB+AAQAAAoacQB+AAdxAH4AJXEAfgAmcQB+ACd4AHNxAH4AAD9AAAAAAAAMdwgAAAAQAAAABHEAfgADc3EAfgAEAAAKGnEAfgAHdAAMVElQUEVEX0FSUk9XcQB+ACZxAH4AL3EAfgAJc3EAfgAKc3EAfgANdXEAfgAQAAAAA3EAfgAScQB+ABNxAH4ATHVxAH4AEAAAAANxAH4AFnEAfgBOdAAbbWluZWNyYWZ0Omxvbmdfc2xvd19mYWxsaW5neABzcQB+AAA/QAAAAAAADHcIAAAAEAAAAANxAH4AA3NxAH4ABAAAChpxAH4AB3EAfgAucQB+ACZxAH4AL3gAc3EAfgAAP0AAAAAAAAx3CAAAABAAAAADcQB+AANzcQB+AAQAAAoacQB+AAdxAH4AMnEAfgAmcQB+AC94AHNxAH4AAD9AAAAAAAAMdwgAAAAQAAAAA3EAfgADc3EAfgAEAAAKGnEAfgAHdAARTkVUSEVSSVRFX1BJQ0tBWEVxAH4ACXNxAH4ACnNxAH4ADXVxAH4AEAAAAANxAH4AEnEAfgATcQB+ABR1cQB+ABAAAAADcQB+ABZxAH4AF3NyADdjb20uZ29vZ2xlLmNvbW1vbi5jb2xsZWN0LkltbXV0YWJsZUJpTWFwJFNlcmlhbGl6ZWRGb3JtAAAAAAAAAAACAAB4cQB+AA11cQB+ABAAAAABdAAJRElHX1NQRUVEdXEAfgAQAAAAAXNxAH4ABAAAAAV4AHNxAH4AAD9AAAAAAAAMdwgAAAAQAAAAAnEAfgADc3EAfgAEAAAKGnEAfgAHcQB+AEV4AHNxAH4AAD9AAAAAAAAMdwgAAAAQAAAAA3EAfgADc3EAfgAEAAAKGnEAfgAHdAAOUkVTUEFXTl9BTkNIT1JxAH4AJnEAfgAveABzcQB+AAA/QAAAAAAADHcIAAAAEAAAAANxAH4AA3NxAH4ABAAAChpxAH4AB3QACUdMT1dTVE9ORXEAfgAmcQB+AC94AHNxAH4AAD9AAAAAAAAMdwgAAAAQAAAAA3EAfgADc3EAfgAEAAAKGnEAfgAHdAAPTkVUSEVSSVRFX0JPT1RTcQB+AAlzcQB+AApzcQB+AA11cQB+ABAAAAADcQB+ABJxAH4AE3EAfgAUdXEAfgAQAAAAA3EAfgAWcQB+ABdzcQB+AA11cQB+ABAAAAAFdAANREVQVEhfU1RSSURFUnQAD1BST1RFQ1RJT05fRkFMTHEAfgA9dAAYUFJPVEVDVElPTl9FTlZJUk9OTUVOVEFMcQB+AB11cQB+ABAAAAAFcQB+ACJxAH4AIXEAfgAgcQB+ACFxAH4AIngAc3EAfgAAP0AAAAAAAAx3CAAAABAAAAADcQB+AANzcQB+AAQAAAoacQB+AAd0ABJORVRIRVJJVEVfTEVHR0lOR1NxAH4ACXNxAH4ACnNxAH4ADXVxAH4AEAAAAANxAH4AEnEAfgATcQB+ABR1cQB+ABAAAAADcQB+ABZxAH4AF3NxAH4ADXVxAH4AEAAAAAN0ABVQUk9URUNUSU9OX0VYUExPU0lPTlNxAH4APXEAfgAddXEAfgAQAAAAA3EAfgAhcQB+ACBxAH4AIngAc3EAfgAAP0AAAAAAAAx3CAAAABAAAAADcQB+AANzcQB+AAQAAAoacQB+AAd0ABRORVRIRVJJVEVfQ0hFU1RQTEFURXEAfgAJc3EAfgAKc3EAfgANdXEAfgAQAAAAA3EAfgAScQB+ABNxAH4AFHVxAH4AEAAAAANxAH4AFnEAfgAXc3EAfgANdXEAfgAQAAAAA3EAfgA9cQB+AMBxAH4AHXVxAH4AEAAAAANxAH4AIHEAfgAhcQB+ACJ4AHNxAH4AAD9AAAAAAAAMdwgAAAAQAAAAA3EAfgADc3EAfgAEAAAKGnEAfgAHdAAQTkVUSEVSSVRFX0hFTE1FVHEAfgAJc3EAfgAKc3EAfgANdXEAfgAQAAAAA3EAfgAScQB+ABNxAH4AFHVxAH4AEAAAAANxAH4AFnEAfgAXc3EAfgANdXEAfgAQAAAAA3EAfgA9cQB+AMBxAH4AHXVxAH4AEAAAAANxAH4AIHEAfgAhcQB+ACJ4AHNxAH4AAD9AAAAAAAAMdwgAAAAQAAAAAnEAfgADc3EAfgAEAAAKGnEAfgAHcQB+AEV4AA==";
            // The Mode is fully built before registerMode is called, and that includes decoding
            // the kit. A decoding failure therefore stops the method before this call is made.
            manager.registerMode(
                    new Mode(
                            manager,
                            true,
                            true,
                            "crystal",
                            "Crystal",
                            Lists.newArrayList("This is a custom arena mode."),
                            Material.END_CRYSTAL,
                            EnumSet.allOf(PlayerMode.class),
                            parseKit(crystalBase64Items),
                            new ArenaScoreboard(),
                            Lists.newArrayList(new EnderPearlCooldownRule()),
                            1,
                            10,
                            300,
                            0,
                            true,
                            Lists.newArrayList(),
                            Lists.newArrayList(),
                            Lists.newArrayList(),
                            Lists.newArrayList()
                    ),
                    true
            );
        }

        // This split picks one of two kit sets for the same three ids, "classic", "uhc" and
        // "soup". Exactly one branch runs, so each id is registered once. A mode added to only one
        // branch exists only on that range of server versions.
        if (ServerVersion.isGreaterEqualThan(ServerVersion.v1_9_R2)) {
            // In every hand-built kit, slots 37 to 40 hold boots, leggings, chestplate and helmet,
            // in that order. Slot 41 is used only in this branch: here it holds a golden apple,
            // and in UHC a shield. The sword carries Sharpness 5 and Unbreaking 3, and each armor
            // piece Protection 4 and Unbreaking 3.
            manager.registerMode(new Mode(
                    manager,
                    true,
                    true,
                    "classic",
                    "Classic",
                    Lists.newArrayList("This is a custom arena mode."),
                    Material.DIAMOND_SWORD,
                    EnumSet.allOf(PlayerMode.class),
                    new PremadeKitLoadout(Lists.newArrayList(
                            new PremadeKitLoadout.KitItem(1, ItemBuilder.of(XMaterial.DIAMOND_SWORD).addEnchant(XEnchantment.SHARPNESS.getEnchant(), 5).addEnchant(XEnchantment.UNBREAKING.getEnchant(), 3)),
                            new PremadeKitLoadout.KitItem(37, ItemBuilder.of(XMaterial.DIAMOND_BOOTS).addEnchant(XEnchantment.PROTECTION.getEnchant(), 4).addEnchant(XEnchantment.UNBREAKING.getEnchant(), 3)),
                            new PremadeKitLoadout.KitItem(38, ItemBuilder.of(XMaterial.DIAMOND_LEGGINGS).addEnchant(XEnchantment.PROTECTION.getEnchant(), 4).addEnchant(XEnchantment.UNBREAKING.getEnchant(), 3)),
                            new PremadeKitLoadout.KitItem(39, ItemBuilder.of(XMaterial.DIAMOND_CHESTPLATE).addEnchant(XEnchantment.PROTECTION.getEnchant(), 4).addEnchant(XEnchantment.UNBREAKING.getEnchant(), 3)),
                            new PremadeKitLoadout.KitItem(40, ItemBuilder.of(XMaterial.DIAMOND_HELMET).addEnchant(XEnchantment.PROTECTION.getEnchant(), 4).addEnchant(XEnchantment.UNBREAKING.getEnchant(), 3)),
                            new PremadeKitLoadout.KitItem(41, ItemBuilder.of(XMaterial.GOLDEN_APPLE))
                    )),
                    new ArenaScoreboard(),
                    Lists.newArrayList(),
                    1, 10,
                    300,
                    0,
                    true,
                    Lists.newArrayList(),
                    Lists.newArrayList(),
                    Lists.newArrayList(),
                    Lists.newArrayList()
            ), true);

            // Lava and water buckets appear twice, in slots 5 and 6 and again in 32 and 33. The
            // gap from 10 to 31 is left empty. The rules come from defaultUhcRules, so the premium
            // golden head rule applies here as well, although no item in this kit is renamed.
            manager.registerMode(new Mode(
                    manager,
                    true,
                    true,
                    "uhc",
                    "UHC",
                    Lists.newArrayList("This is a custom arena mode."),
                    Material.GOLDEN_APPLE,
                    EnumSet.allOf(PlayerMode.class),
                    new PremadeKitLoadout(Lists.newArrayList(
                            new PremadeKitLoadout.KitItem(1, ItemBuilder.of(XMaterial.IRON_SWORD).addEnchant(XEnchantment.SHARPNESS.getEnchant(), 1).addEnchant(XEnchantment.UNBREAKING.getEnchant(), 2)),
                            new PremadeKitLoadout.KitItem(2, ItemBuilder.of(XMaterial.IRON_AXE)),
                            new PremadeKitLoadout.KitItem(3, ItemBuilder.of(XMaterial.BOW).addEnchant(XEnchantment.POWER.getEnchant(), 1)),
                            new PremadeKitLoadout.KitItem(4, ItemBuilder.of(XMaterial.GOLDEN_APPLE)),
                            new PremadeKitLoadout.KitItem(5, ItemBuilder.of(XMaterial.LAVA_BUCKET)),
                            new PremadeKitLoadout.KitItem(6, ItemBuilder.of(XMaterial.WATER_BUCKET)),
                            new PremadeKitLoadout.KitItem(7, ItemBuilder.of(XMaterial.COBWEB)),
                            new PremadeKitLoadout.KitItem(8, ItemBuilder.of(XMaterial.COOKED_BEEF)),
                            new PremadeKitLoadout.KitItem(9, ItemBuilder.of(XMaterial.OAK_PLANKS)),
                            new PremadeKitLoadout.KitItem(32, ItemBuilder.of(XMaterial.LAVA_BUCKET)),
                            new PremadeKitLoadout.KitItem(33, ItemBuilder.of(XMaterial.WATER_BUCKET)),
                            new PremadeKitLoadout.KitItem(34, ItemBuilder.of(XMaterial.DIAMOND_PICKAXE)),
                            new PremadeKitLoadout.KitItem(35, ItemBuilder.of(XMaterial.ARROW)),
                            new PremadeKitLoadout.KitItem(36, ItemBuilder.of(XMaterial.COBBLESTONE)),
                            new PremadeKitLoadout.KitItem(37, ItemBuilder.of(XMaterial.IRON_BOOTS).addEnchant(XEnchantment.PROTECTION.getEnchant(), 1).addEnchant(XEnchantment.UNBREAKING.getEnchant(), 2)),
                            new PremadeKitLoadout.KitItem(38, ItemBuilder.of(XMaterial.IRON_LEGGINGS).addEnchant(XEnchantment.PROTECTION.getEnchant(), 1).addEnchant(XEnchantment.UNBREAKING.getEnchant(), 2)),
                            new PremadeKitLoadout.KitItem(39, ItemBuilder.of(XMaterial.IRON_CHESTPLATE).addEnchant(XEnchantment.PROTECTION.getEnchant(), 1).addEnchant(XEnchantment.UNBREAKING.getEnchant(), 2)),
                            new PremadeKitLoadout.KitItem(40, ItemBuilder.of(XMaterial.IRON_HELMET).addEnchant(XEnchantment.PROTECTION.getEnchant(), 1).addEnchant(XEnchantment.UNBREAKING.getEnchant(), 2)),
                            new PremadeKitLoadout.KitItem(41, ItemBuilder.of(XMaterial.SHIELD).addEnchant(XEnchantment.UNBREAKING.getEnchant(), 2))
                    )),
                    new ArenaScoreboard(),
                    defaultUhcRules(),
                    1, 10,
                    300,
                    0,
                    true,
                    Lists.newArrayList(),
                    Lists.newArrayList(),
                    Lists.newArrayList(),
                    Lists.newArrayList()
            ), true);

            // The sword is in slot 1 and a stew fills each of slots 2 to 36, which is 35 stews, so
            // no slot from 1 to 36 is left empty. The armor has the same enchant levels as classic
            // but lists Unbreaking before Protection. SoupRule and NoHungerRule are the same as in
            // the older soup mode.
            manager.registerMode(new Mode(
                    manager,
                    true,
                    true,
                    "soup",
                    "Soup",
                    Lists.newArrayList("This is a custom arena mode."),
                    Material.MUSHROOM_STEW,
                    EnumSet.allOf(PlayerMode.class),
                    new PremadeKitLoadout(Lists.newArrayList(
                            new PremadeKitLoadout.KitItem(1, ItemBuilder.of(XMaterial.DIAMOND_SWORD).addEnchant(XEnchantment.SHARPNESS.getEnchant(), 5).addEnchant(XEnchantment.UNBREAKING.getEnchant(), 3)),
                            new PremadeKitLoadout.KitItem(2, ItemBuilder.of(XMaterial.MUSHROOM_STEW)),
                            new PremadeKitLoadout.KitItem(3, ItemBuilder.of(XMaterial.MUSHROOM_STEW)),
                            new PremadeKitLoadout.KitItem(4, ItemBuilder.of(XMaterial.MUSHROOM_STEW)),
                            new PremadeKitLoadout.KitItem(5, ItemBuilder.of(XMaterial.MUSHROOM_STEW)),
                            new PremadeKitLoadout.KitItem(6, ItemBuilder.of(XMaterial.MUSHROOM_STEW)),
                            new PremadeKitLoadout.KitItem(7, ItemBuilder.of(XMaterial.MUSHROOM_STEW)),
                            new PremadeKitLoadout.KitItem(8, ItemBuilder.of(XMaterial.MUSHROOM_STEW)),
                            new PremadeKitLoadout.KitItem(9, ItemBuilder.of(XMaterial.MUSHROOM_STEW)),
                            new PremadeKitLoadout.KitItem(10, ItemBuilder.of(XMaterial.MUSHROOM_STEW)),
                            new PremadeKitLoadout.KitItem(11, ItemBuilder.of(XMaterial.MUSHROOM_STEW)),
                            new PremadeKitLoadout.KitItem(12, ItemBuilder.of(XMaterial.MUSHROOM_STEW)),
                            new PremadeKitLoadout.KitItem(13, ItemBuilder.of(XMaterial.MUSHROOM_STEW)),
                            new PremadeKitLoadout.KitItem(14, ItemBuilder.of(XMaterial.MUSHROOM_STEW)),
                            new PremadeKitLoadout.KitItem(15, ItemBuilder.of(XMaterial.MUSHROOM_STEW)),
                            new PremadeKitLoadout.KitItem(16, ItemBuilder.of(XMaterial.MUSHROOM_STEW)),
                            new PremadeKitLoadout.KitItem(17, ItemBuilder.of(XMaterial.MUSHROOM_STEW)),
                            new PremadeKitLoadout.KitItem(18, ItemBuilder.of(XMaterial.MUSHROOM_STEW)),
                            new PremadeKitLoadout.KitItem(19, ItemBuilder.of(XMaterial.MUSHROOM_STEW)),
                            new PremadeKitLoadout.KitItem(20, ItemBuilder.of(XMaterial.MUSHROOM_STEW)),
                            new PremadeKitLoadout.KitItem(21, ItemBuilder.of(XMaterial.MUSHROOM_STEW)),
                            new PremadeKitLoadout.KitItem(22, ItemBuilder.of(XMaterial.MUSHROOM_STEW)),
                            new PremadeKitLoadout.KitItem(23, ItemBuilder.of(XMaterial.MUSHROOM_STEW)),
                            new PremadeKitLoadout.KitItem(24, ItemBuilder.of(XMaterial.MUSHROOM_STEW)),
                            new PremadeKitLoadout.KitItem(25, ItemBuilder.of(XMaterial.MUSHROOM_STEW)),
                            new PremadeKitLoadout.KitItem(26, ItemBuilder.of(XMaterial.MUSHROOM_STEW)),
                            new PremadeKitLoadout.KitItem(27, ItemBuilder.of(XMaterial.MUSHROOM_STEW)),
                            new PremadeKitLoadout.KitItem(28, ItemBuilder.of(XMaterial.MUSHROOM_STEW)),
                            new PremadeKitLoadout.KitItem(29, ItemBuilder.of(XMaterial.MUSHROOM_STEW)),
                            new PremadeKitLoadout.KitItem(30, ItemBuilder.of(XMaterial.MUSHROOM_STEW)),
                            new PremadeKitLoadout.KitItem(31, ItemBuilder.of(XMaterial.MUSHROOM_STEW)),
                            new PremadeKitLoadout.KitItem(32, ItemBuilder.of(XMaterial.MUSHROOM_STEW)),
                            new PremadeKitLoadout.KitItem(33, ItemBuilder.of(XMaterial.MUSHROOM_STEW)),
                            new PremadeKitLoadout.KitItem(34, ItemBuilder.of(XMaterial.MUSHROOM_STEW)),
                            new PremadeKitLoadout.KitItem(35, ItemBuilder.of(XMaterial.MUSHROOM_STEW)),
                            new PremadeKitLoadout.KitItem(36, ItemBuilder.of(XMaterial.MUSHROOM_STEW)),
                            new PremadeKitLoadout.KitItem(37, ItemBuilder.of(XMaterial.DIAMOND_BOOTS).addEnchant(XEnchantment.UNBREAKING.getEnchant(), 3).addEnchant(XEnchantment.PROTECTION.getEnchant(), 4)),
                            new PremadeKitLoadout.KitItem(38, ItemBuilder.of(XMaterial.DIAMOND_LEGGINGS).addEnchant(XEnchantment.UNBREAKING.getEnchant(), 3).addEnchant(XEnchantment.PROTECTION.getEnchant(), 4)),
                            new PremadeKitLoadout.KitItem(39, ItemBuilder.of(XMaterial.DIAMOND_CHESTPLATE).addEnchant(XEnchantment.UNBREAKING.getEnchant(), 3).addEnchant(XEnchantment.PROTECTION.getEnchant(), 4)),
                            new PremadeKitLoadout.KitItem(40, ItemBuilder.of(XMaterial.DIAMOND_HELMET).addEnchant(XEnchantment.UNBREAKING.getEnchant(), 3).addEnchant(XEnchantment.PROTECTION.getEnchant(), 4))
                    )),
                    new ArenaScoreboard(),
                    Lists.newArrayList(new SoupRule(), new NoHungerRule()),
                    1, 10,
                    300,
                    0,
                    true,
                    Lists.newArrayList(),
                    Lists.newArrayList(),
                    Lists.newArrayList(),
                    Lists.newArrayList()
            ), true);
        } else {
            // On older servers the classic kit is unenchanted. It adds a fishing rod and a bow,
            // with arrows in slot 10, and has no slot 41.
            manager.registerMode(new Mode(
                    manager,
                    true,
                    true,
                    "classic",
                    "Classic",
                    Lists.newArrayList("This is a custom arena mode."),
                    Material.DIAMOND_SWORD,
                    EnumSet.allOf(PlayerMode.class),
                    new PremadeKitLoadout(Lists.newArrayList(
                            new PremadeKitLoadout.KitItem(1, ItemBuilder.of(XMaterial.DIAMOND_SWORD)),
                            new PremadeKitLoadout.KitItem(2, ItemBuilder.of(XMaterial.FISHING_ROD)),
                            new PremadeKitLoadout.KitItem(3, ItemBuilder.of(XMaterial.BOW)),
                            new PremadeKitLoadout.KitItem(4, ItemBuilder.of(XMaterial.GOLDEN_APPLE)),
                            new PremadeKitLoadout.KitItem(10, ItemBuilder.of(XMaterial.ARROW)),
                            new PremadeKitLoadout.KitItem(37, ItemBuilder.of(XMaterial.DIAMOND_BOOTS)),
                            new PremadeKitLoadout.KitItem(38, ItemBuilder.of(XMaterial.DIAMOND_LEGGINGS)),
                            new PremadeKitLoadout.KitItem(39, ItemBuilder.of(XMaterial.DIAMOND_CHESTPLATE)),
                            new PremadeKitLoadout.KitItem(40, ItemBuilder.of(XMaterial.DIAMOND_HELMET))
                    )),
                    new ArenaScoreboard(),
                    Lists.newArrayList(),
                    1, 10,
                    300,
                    0,
                    true,
                    Lists.newArrayList(),
                    Lists.newArrayList(),
                    Lists.newArrayList(),
                    Lists.newArrayList()
            ), true);

            // Slot 6 is a golden apple whose display name is the literal text "%ghead%", and
            // nothing in this file replaces that text. Water and lava buckets take two slots each,
            // 12 to 15. Armor carries only Protection 2.
            manager.registerMode(new Mode(
                    manager,
                    true,
                    true,
                    "uhc",
                    "UHC",
                    Lists.newArrayList("This is a custom arena mode."),
                    Material.GOLDEN_APPLE,
                    EnumSet.allOf(PlayerMode.class),
                    new PremadeKitLoadout(Lists.newArrayList(
                            new PremadeKitLoadout.KitItem(1, ItemBuilder.of(XMaterial.DIAMOND_SWORD).addEnchant(XEnchantment.SHARPNESS.getEnchant(), 3)),
                            new PremadeKitLoadout.KitItem(2, ItemBuilder.of(XMaterial.FISHING_ROD)),
                            new PremadeKitLoadout.KitItem(3, ItemBuilder.of(XMaterial.BOW).addEnchant(XEnchantment.POWER.getEnchant(), 3)),
                            new PremadeKitLoadout.KitItem(4, ItemBuilder.of(XMaterial.COOKED_BEEF)),
                            new PremadeKitLoadout.KitItem(5, ItemBuilder.of(XMaterial.GOLDEN_APPLE)),
                            new PremadeKitLoadout.KitItem(6, ItemBuilder.of(XMaterial.GOLDEN_APPLE).setDisplayName("%ghead%")),
                            new PremadeKitLoadout.KitItem(7, ItemBuilder.of(XMaterial.DIAMOND_PICKAXE)),
                            new PremadeKitLoadout.KitItem(8, ItemBuilder.of(XMaterial.DIAMOND_AXE)),
                            new PremadeKitLoadout.KitItem(9, ItemBuilder.of(XMaterial.OAK_PLANKS)),
                            new PremadeKitLoadout.KitItem(10, ItemBuilder.of(XMaterial.ARROW)),
                            new PremadeKitLoadout.KitItem(11, ItemBuilder.of(XMaterial.COBBLESTONE)),
                            new PremadeKitLoadout.KitItem(12, ItemBuilder.of(XMaterial.WATER_BUCKET)),
                            new PremadeKitLoadout.KitItem(13, ItemBuilder.of(XMaterial.WATER_BUCKET)),
                            new PremadeKitLoadout.KitItem(14, ItemBuilder.of(XMaterial.LAVA_BUCKET)),
                            new PremadeKitLoadout.KitItem(15, ItemBuilder.of(XMaterial.LAVA_BUCKET)),
                            new PremadeKitLoadout.KitItem(37, ItemBuilder.of(XMaterial.DIAMOND_BOOTS).addEnchant(XEnchantment.PROTECTION.getEnchant(), 2)),
                            new PremadeKitLoadout.KitItem(38, ItemBuilder.of(XMaterial.DIAMOND_LEGGINGS).addEnchant(XEnchantment.PROTECTION.getEnchant(), 2)),
                            new PremadeKitLoadout.KitItem(39, ItemBuilder.of(XMaterial.DIAMOND_CHESTPLATE).addEnchant(XEnchantment.PROTECTION.getEnchant(), 2)),
                            new PremadeKitLoadout.KitItem(40, ItemBuilder.of(XMaterial.DIAMOND_HELMET).addEnchant(XEnchantment.PROTECTION.getEnchant(), 2))
                    )),
                    new ArenaScoreboard(),
                    defaultUhcRules(),
                    1, 10,
                    300,
                    0,
                    true,
                    Lists.newArrayList(),
                    Lists.newArrayList(),
                    Lists.newArrayList(),
                    Lists.newArrayList()
            ), true);

            // The layout matches the newer soup kit: a sword in slot 1 and 35 stews in slots 2 to
            // 36. Here the sword and armor carry no enchants.
            manager.registerMode(new Mode(
                    manager,
                    true,
                    true,
                    "soup",
                    "Soup",
                    Lists.newArrayList("This is a custom arena mode."),
                    Material.MUSHROOM_STEW,
                    EnumSet.allOf(PlayerMode.class),
                    new PremadeKitLoadout(Lists.newArrayList(
                            new PremadeKitLoadout.KitItem(1, ItemBuilder.of(XMaterial.DIAMOND_SWORD)),
                            new PremadeKitLoadout.KitItem(2, ItemBuilder.of(XMaterial.MUSHROOM_STEW)),
                            new PremadeKitLoadout.KitItem(3, ItemBuilder.of(XMaterial.MUSHROOM_STEW)),
                            new PremadeKitLoadout.KitItem(4, ItemBuilder.of(XMaterial.MUSHROOM_STEW)),
                            new PremadeKitLoadout.KitItem(5, ItemBuilder.of(XMaterial.MUSHROOM_STEW)),
                            new PremadeKitLoadout.KitItem(6, ItemBuilder.of(XMaterial.MUSHROOM_STEW)),
                            new PremadeKitLoadout.KitItem(7, ItemBuilder.of(XMaterial.MUSHROOM_STEW)),
                            new PremadeKitLoadout.KitItem(8, ItemBuilder.of(XMaterial.MUSHROOM_STEW)),
                            new PremadeKitLoadout.KitItem(9, ItemBuilder.of(XMaterial.MUSHROOM_STEW)),
                            new PremadeKitLoadout.KitItem(10, ItemBuilder.of(XMaterial.MUSHROOM_STEW)),
                            new PremadeKitLoadout.KitItem(11, ItemBuilder.of(XMaterial.MUSHROOM_STEW)),
                            new PremadeKitLoadout.KitItem(12, ItemBuilder.of(XMaterial.MUSHROOM_STEW)),
                            new PremadeKitLoadout.KitItem(13, ItemBuilder.of(XMaterial.MUSHROOM_STEW)),
                            new PremadeKitLoadout.KitItem(14, ItemBuilder.of(XMaterial.MUSHROOM_STEW)),
                            new PremadeKitLoadout.KitItem(15, ItemBuilder.of(XMaterial.MUSHROOM_STEW)),
                            new PremadeKitLoadout.KitItem(16, ItemBuilder.of(XMaterial.MUSHROOM_STEW)),
                            new PremadeKitLoadout.KitItem(17, ItemBuilder.of(XMaterial.MUSHROOM_STEW)),
                            new PremadeKitLoadout.KitItem(18, ItemBuilder.of(XMaterial.MUSHROOM_STEW)),
                            new PremadeKitLoadout.KitItem(19, ItemBuilder.of(XMaterial.MUSHROOM_STEW)),
                            new PremadeKitLoadout.KitItem(20, ItemBuilder.of(XMaterial.MUSHROOM_STEW)),
                            new PremadeKitLoadout.KitItem(21, ItemBuilder.of(XMaterial.MUSHROOM_STEW)),
                            new PremadeKitLoadout.KitItem(22, ItemBuilder.of(XMaterial.MUSHROOM_STEW)),
                            new PremadeKitLoadout.KitItem(23, ItemBuilder.of(XMaterial.MUSHROOM_STEW)),
                            new PremadeKitLoadout.KitItem(24, ItemBuilder.of(XMaterial.MUSHROOM_STEW)),
                            new PremadeKitLoadout.KitItem(25, ItemBuilder.of(XMaterial.MUSHROOM_STEW)),
                            new PremadeKitLoadout.KitItem(26, ItemBuilder.of(XMaterial.MUSHROOM_STEW)),
                            new PremadeKitLoadout.KitItem(27, ItemBuilder.of(XMaterial.MUSHROOM_STEW)),
                            new PremadeKitLoadout.KitItem(28, ItemBuilder.of(XMaterial.MUSHROOM_STEW)),
                            new PremadeKitLoadout.KitItem(29, ItemBuilder.of(XMaterial.MUSHROOM_STEW)),
                            new PremadeKitLoadout.KitItem(30, ItemBuilder.of(XMaterial.MUSHROOM_STEW)),
                            new PremadeKitLoadout.KitItem(31, ItemBuilder.of(XMaterial.MUSHROOM_STEW)),
                            new PremadeKitLoadout.KitItem(32, ItemBuilder.of(XMaterial.MUSHROOM_STEW)),
                            new PremadeKitLoadout.KitItem(33, ItemBuilder.of(XMaterial.MUSHROOM_STEW)),
                            new PremadeKitLoadout.KitItem(34, ItemBuilder.of(XMaterial.MUSHROOM_STEW)),
                            new PremadeKitLoadout.KitItem(35, ItemBuilder.of(XMaterial.MUSHROOM_STEW)),
                            new PremadeKitLoadout.KitItem(36, ItemBuilder.of(XMaterial.MUSHROOM_STEW)),
                            new PremadeKitLoadout.KitItem(37, ItemBuilder.of(XMaterial.DIAMOND_BOOTS)),
                            new PremadeKitLoadout.KitItem(38, ItemBuilder.of(XMaterial.DIAMOND_LEGGINGS)),
                            new PremadeKitLoadout.KitItem(39, ItemBuilder.of(XMaterial.DIAMOND_CHESTPLATE)),
                            new PremadeKitLoadout.KitItem(40, ItemBuilder.of(XMaterial.DIAMOND_HELMET))
                    )),
                    new ArenaScoreboard(),
                    Lists.newArrayList(new SoupRule(), new NoHungerRule()),
                    1, 10,
                    300,
                    0,
                    true,
                    Lists.newArrayList(),
                    Lists.newArrayList(),
                    Lists.newArrayList(),
                    Lists.newArrayList()
            ), true);
        }
    }
}
