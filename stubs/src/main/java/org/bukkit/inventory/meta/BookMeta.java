// Stand-in for Bukkit's org.bukkit.inventory.meta.BookMeta: title, author and pages of a book, with Spigot's
// BaseComponent pages (kept as their legacy text).
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

public interface BookMeta extends ItemMeta {

    boolean hasTitle();

    String getTitle();

    boolean setTitle(String title);

    boolean hasAuthor();

    String getAuthor();

    void setAuthor(String author);

    boolean hasPages();

    String getPage(int page);

    void setPage(int page, String data);

    List<String> getPages();

    void setPages(List<String> pages);

    void setPages(String... pages);

    @Override
    BookMeta clone();

    Spigot spigot();

    class Spigot {

        private final BookMeta meta;

        public Spigot(BookMeta meta) {
            this.meta = meta;
        }

        /**
         * Pages pass through legacy text, so hover and click events are dropped; in Spigot's API
         * class these methods throw UnsupportedOperationException, and the server's meta keeps
         * full components.
         */
        public List<BaseComponent[]> getPages() {
            List<BaseComponent[]> pages = new ArrayList<>();
            for (String page : meta.getPages()) pages.add(TextComponent.fromLegacyText(page));
            return pages;
        }

        public void setPages(BaseComponent[]... pages) {
            List<String> text = new ArrayList<>();
            for (BaseComponent[] page : pages) text.add(BaseComponent.toLegacyText(page));
            meta.setPages(text);
        }
    }
}
