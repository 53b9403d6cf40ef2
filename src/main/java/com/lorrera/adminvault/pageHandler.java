/*
 * Keeps a list of single-count item stacks with no duplicates and lays them out across 54-slot
 * chest inventories, 45 items per page, with paper paging buttons in the bottom row. Each change
 * made through addItem, removeItem or updateItems rebuilds every page from the list, so earlier
 * page inventories are replaced rather than edited. The navigation methods find a given inventory
 * by its position in the page list. Searches filter the list by case-insensitive regex and store
 * the latest results in a shared map.
 */
package com.lorrera.adminvault;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class pageHandler {
    private List<Inventory> pages = new ArrayList<>();
    private List<ItemStack> items = new ArrayList<>();
    private Logger logger;
    private HashMap<String,Object> lastSearch = new HashMap<>();

    pageHandler(Logger logger){
        this.logger = logger;
    }

    /**
     * Returns the index of the matching page; when inv is not among the pages, the loop ends with
     * the last index, or -1 when there are no pages.
     */
    public int currentPage(Inventory inv){
        int page = -1;
        for (Inventory i : pages){
            page++;
            if (i.equals(inv)){
                return page;
            }
        }
        return page;
    }

    public List<ItemStack> getItems(){
        return items;
    }

    public List<Inventory> getPages(){
        return pages;
    }

    /**
     * The list is stored as given, not copied, and the pages are rebuilt from it at once.
     */
    public void updateItems(List<ItemStack> items) {
        this.items = items;
        populatePages();
    }

    public boolean contains(Inventory inv){
        for (Inventory i : pages){
            if (i.equals(inv)){
                return true;
            }
        }
        return false;
    }

    public Inventory getPage(int pageid){
        if (pageid >= 0 && pageid < pages.size()) {
            return pages.get(pageid);
        }else{
            return null;
        }
    }

    /**
     * Call only when hasNext is true, since List.get throws for an index past the end.
     */
    public Inventory getNext(Inventory inv){
        int page = this.currentPage(inv);
        int next = page + 1;
        return pages.get(next);
    }

    public boolean hasNext(Inventory inv){
        int page = this.currentPage(inv);
        int next = page + 1;
        return(next < pages.size());
    }

    /**
     * Call only when hasPrev is true; on the first page the index is -1 and List.get throws.
     */
    public Inventory getPrev(Inventory inv){
        int page = this.currentPage(inv);
        int prev = page - 1;
        return pages.get(prev);
    }

    public boolean hasPrev(Inventory inv){
        int page = this.currentPage(inv);
        int prev = page - 1;
        return (prev >= 0);
    }

    /**
     * The clone is set to amount 1 so that stacks of different sizes count as the same item in
     * isDupe and in the stored list.
     */
    public boolean addItem(ItemStack item){
        ItemStack newItem = item.clone();
        newItem.setAmount(1);

        if (!isDupe(newItem)){
            this.items.add(newItem);
            this.populatePages();
            return true;
        }
        return false;
    }

    public boolean removeItem(ItemStack item){
        ItemStack newItem = item.clone();
        newItem.setAmount(1);

        if (isDupe(newItem)){
            // List.remove(Object) drops the first stored stack equal to the count-1 clone.
            this.items.remove(newItem);
            this.populatePages();
            return true;
        }
        return false;
    }

    public boolean isDupe(ItemStack item){
        boolean isDupe = false;
        for (ItemStack i : this.items){
            if (i.equals(item)){
                isDupe = true;
            }
        }
        return isDupe;
    }

    public void populatePages(){
        pages.clear();
        //Determine amount of pages needed.

        double pageCount = Math.ceil((items.size() / 45.0));
        logger.info("There will be " + pageCount + " pages, a total of " + items.size() + " items");

        for (int pid=0; pid <  pageCount; pid++){
            Inventory inv = Bukkit.createInventory(null, 54, "AdminVault - Page " + (pid+1) + " of " + (int) pageCount);

            // Slots 45 to 53 form the bottom row, so the buttons in slots 45 and 53 never collide
            // with the 45 item slots.
            if (pid < pageCount-1){ //Add next button
                ItemStack next = new ItemStack(Material.PAPER);
                ItemMeta nextMeta = next.getItemMeta();
                nextMeta.setDisplayName("Page " + (pid+2));
                next.setItemMeta(nextMeta);
                inv.setItem(53,next);
            }

            if (pid > 0){ //Add prev button
                ItemStack prev = new ItemStack(Material.PAPER);
                ItemMeta prevMeta = prev.getItemMeta();
                prevMeta.setDisplayName("Page " + (pid));
                prev.setItemMeta(prevMeta);
                inv.setItem(45,prev);
            }

            pages.add(inv);
        }
        int itemID = 0;
        for (ItemStack item : items){
            // Integer division assigns items 0 to 44 to page 0, 45 to 89 to page 1, and so on;
            // item 90 lands on page 2.
            int thisPage = itemID / 45;
            pages.get(thisPage).addItem(item);
            itemID++;
        }
    }

    public List<ItemStack> searchItem(String type){
        List<ItemStack> items = new ArrayList<>();
        // The search text is compiled as a regex, so an invalid pattern throws
        // PatternSyntaxException.
        Pattern preg = Pattern.compile(type, Pattern.CASE_INSENSITIVE);
        for (ItemStack i : this.items){
            // Underscores become spaces, so "diamond s" finds DIAMOND_SWORD through find(), which
            // matches anywhere in the name.
            if (preg.matcher(i.getType().toString().replace("_"," ")).find()) {
                items.add(i);
            }
        }

        lastSearch.put("items",items);
        lastSearch.put("type","name");
        return items;
    }

    public List<ItemStack> searchName(String name){
        List<ItemStack> items = new ArrayList<>();
        Pattern preg   = Pattern.compile(name, Pattern.CASE_INSENSITIVE);

        for (ItemStack i : this.items){
            ItemMeta iM = i.getItemMeta();
            if (iM.hasDisplayName()){
                // Color codes are stripped first so that the pattern matches only the visible
                // text; items without a display name are skipped.
                if (preg.matcher(ChatColor.stripColor(iM.getDisplayName())).find()){
                    items.add(i);
                }
            }
        }

        lastSearch.put("items",items);
        lastSearch.put("type","name");
        return items;
    }

    public HashMap lastSearch(){
        return lastSearch;
    }
}
