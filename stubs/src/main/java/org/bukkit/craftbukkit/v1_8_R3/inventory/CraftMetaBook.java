// Stand-in for CraftBukkit's CraftMetaBook (v1_8_R3): the meta of a book and quill or written book.
package org.bukkit.craftbukkit.v1_8_R3.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.serialization.DelegateDeserialization;
import org.bukkit.inventory.meta.BookMeta;

@DelegateDeserialization(CraftMetaItem.SerializableMeta.class)
class CraftMetaBook extends CraftMetaItem implements BookMeta {

    static final int MAX_TITLE_LENGTH = 0xffff;

    private String title;
    private String author;
    private List<String> pages = new ArrayList<>();

    CraftMetaBook(CraftMetaItem meta) {
        super(meta);
        if (meta instanceof CraftMetaBook book) {
            title = book.title;
            author = book.author;
            pages = new ArrayList<>(book.pages);
        }
    }

    @Override
    String type() {
        return "BOOK";
    }

    @Override
    boolean applicableTo(Material material) {
        return material == Material.WRITTEN_BOOK || material == Material.BOOK_AND_QUILL || material == Material.WRITABLE_BOOK;
    }

    @Override
    public boolean hasTitle() {
        return title != null && !title.isEmpty();
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public boolean setTitle(String title) {
        if (title != null && title.length() > MAX_TITLE_LENGTH) return false;
        this.title = title;
        return true;
    }

    @Override
    public boolean hasAuthor() {
        return author != null && !author.isEmpty();
    }

    @Override
    public String getAuthor() {
        return author;
    }

    @Override
    public void setAuthor(String author) {
        this.author = author;
    }

    @Override
    public boolean hasPages() {
        return !pages.isEmpty();
    }

    @Override
    public String getPage(int page) {
        if (page < 1 || page > pages.size()) throw new IllegalArgumentException("Invalid page number " + page);
        return pages.get(page - 1);
    }

    @Override
    public void setPage(int page, String data) {
        if (page < 1 || page > pages.size()) throw new IllegalArgumentException("Invalid page number " + page);
        // Pages are kept at full length here and in setPages, while CraftBukkit cuts each page it
        // sets or adds to 256 characters.
        pages.set(page - 1, data == null ? "" : data);
    }

    @Override
    public List<String> getPages() {
        return new ArrayList<>(pages);
    }

    @Override
    public void setPages(List<String> pages) {
        this.pages.clear();
        for (String page : pages) this.pages.add(page == null ? "" : page);
    }

    @Override
    public void setPages(String... pages) {
        setPages(Arrays.asList(pages));
    }

    @Override
    public Spigot spigot() {
        return new Spigot(this);
    }

    @Override
    public CraftMetaBook clone() {
        CraftMetaBook clone = (CraftMetaBook) super.clone();
        clone.pages = new ArrayList<>(pages);
        return clone;
    }

    @Override
    void serialize(Map<String, Object> map) {
        super.serialize(map);
        if (hasTitle()) map.put("title", title);
        if (hasAuthor()) map.put("author", author);
        if (hasPages()) map.put("pages", new ArrayList<>(pages));
    }

    @Override
    void deserialize(Map<String, Object> map) {
        super.deserialize(map);
        if (map.get("title") instanceof String value) title = value;
        if (map.get("author") instanceof String value) author = value;
        if (map.get("pages") instanceof List<?> values) for (Object page : values) pages.add(String.valueOf(page));
    }
}
