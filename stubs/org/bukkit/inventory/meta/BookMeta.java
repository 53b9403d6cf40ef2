// Stand-in for the Bukkit API: the meta of a written or writable book.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

public class BookMeta extends ItemMeta {
    public boolean hasAuthor() {
        return fields.containsKey("author");
    }

    public String getAuthor() {
        return (String) fields.get("author");
    }

    public void setAuthor(String author) {
        set("author", author);
    }

    public boolean hasTitle() {
        return fields.containsKey("title");
    }

    public String getTitle() {
        return (String) fields.get("title");
    }

    public void setTitle(String title) {
        set("title", title);
    }

    public boolean hasPages() {
        return fields.containsKey("pages");
    }

    /**
     * With no pages set this throws a NullPointerException, unlike Bukkit, which gives an empty
     * list.
     */
    public List<String> getPages() {
        return new ArrayList<>((List<String>) fields.get("pages"));
    }

    public void setPages(List<String> pages) {
        set("pages", new ArrayList<>(pages));
    }
}
