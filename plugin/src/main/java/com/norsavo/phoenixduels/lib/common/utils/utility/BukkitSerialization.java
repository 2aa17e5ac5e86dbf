/*
 * Converts item lists to and from base64 text. The element count is written first so that the
 * reader can size its array before reading the items one by one.
 */
package com.norsavo.phoenixduels.lib.common.utils.utility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.bukkit.inventory.ItemStack;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;

/**
 * Item lists as base64 text: a Java serialization stream holding the count (writeInt) and then
 * one writeObject per item, written through Bukkit's object streams. Errors surface as
 * IllegalStateException.
 */
public final class BukkitSerialization {

    private BukkitSerialization() {
    }

    public static String serializeListToBase64(List<ItemStack> items) {
        // The list is turned into an array; a null entry is written as a null object and read back
        // as null.
        return serializeInventoryToBase64(items.toArray(new ItemStack[0]));
    }

    private static String serializeInventoryToBase64(ItemStack[] items) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Try-with-resources closes the stream before toByteArray is called, which flushes the
            // buffered serialized data into bytes.
            try (BukkitObjectOutputStream out = new BukkitObjectOutputStream(bytes)) {
                out.writeInt(items.length);
                for (ItemStack item : items) out.writeObject(item);
            }
            return Base64.getEncoder().encodeToString(bytes.toByteArray());
        } catch (Exception e) {
            throw new IllegalStateException("Unable to save item stacks.", e);
        }
    }

    public static List<ItemStack> deserializeListFromBase64(String data) {
        // Wrapping the result in an ArrayList makes it resizable, unlike the fixed-size view
        // returned by Arrays.asList.
        return new ArrayList<>(Arrays.asList(deserializeInventoryFromBase64(data)));
    }

    public static ItemStack[] deserializeInventoryFromBase64(String data) {
        try (BukkitObjectInputStream in = new BukkitObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(data)))) {
            // Bad base64, truncated data or a wrong count throws inside the try, and the error
            // surfaces as IllegalStateException.
            ItemStack[] items = new ItemStack[in.readInt()];
            for (int i = 0; i < items.length; i++) items[i] = (ItemStack) in.readObject();
            return items;
        } catch (Exception e) {
            throw new IllegalStateException("Unable to decode item stacks.", e);
        }
    }
}
