/*
 * Keeps a shared list of item stacks as paged inventories. Players with the right permissions can
 * view, search, add, remove and copy items through /adminvault and through inventory clicks. After
 * each successful change the whole list is written to items.yml in the plugin data folder. On
 * enable, a legacy items.json is migrated to YAML if one exists; otherwise the YAML file is
 * loaded. The click handler works out whether a clicked view belongs to the main vault or to that
 * player's latest search results. It routes the click to invokeAdd, invokeDelete or a copy into
 * the player's inventory, then cancels the event.
 */
package com.lorrera.adminvault;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public final class AdminVault extends JavaPlugin implements Listener{

    /**
     * Main store for every item. Each add or remove through it is followed by a toDisk call with
     * its full getItems() list.
     */
    public pageHandler vault = new pageHandler(getLogger());
    /**
     * Built while the plugin object is constructed, so the data directory is checked or created
     * before onEnable runs.
     */
    public diskHandler diskHandler = new diskHandler(getLogger(),getDataFolder().toString());
    /**
     * Latest search result per player UUID, replaced on every search by that player. Read by
     * search -l to narrow earlier results, and by invClick to recognise result pages.
     */
    public HashMap<UUID,pageHandler> searchPages = new HashMap<>();
    File itemsFile;

    @Override
    public void onEnable() {
        // Plugin startup logic
        getServer().getPluginManager().registerEvents(this,this);
        File oldData = new File(getDataFolder()+"/items.json");
        itemsFile = new File(getDataFolder()+"/items.yml");
        List<ItemStack> items;
        // Migration runs once: the legacy JSON is loaded, rewritten as YAML, then renamed to
        // items_old.json so the next start takes the YAML branch.
        if (oldData.exists()) {
            items = diskHandler.fromDiskOld("items.json");
            diskHandler.toDisk(itemsFile,items);
            oldData.renameTo(new File(getDataFolder()+"/items_old.json"));
        }else{
            items = diskHandler.fromDisk(itemsFile);
        }
        // Null means loading failed: an unreadable or invalid YAML file, an unknown version, or an
        // unreadable legacy file. A missing YAML file gives an empty list instead, so a first
        // start reports 0 items.
        if (items != null){
            vault.updateItems(items);
            getLogger().info("Loaded in items all");
        }else{
            getLogger().info("Eh? Disk didnt load any items in.");
        }
        getLogger().info("AdminVault enabled. With "+vault.getItems().size()+" items and "+vault.getPages().size()+" pages.");
    }

    /**
     * Returns true for any adminvault command, even an unknown subcommand, and false only for
     * other command names.
     */
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // For a console sender, add, addinv, delete and remove match no branch, so nothing is sent
        // back.
        Boolean isPlayer = false;
        if (sender instanceof Player){
            isPlayer = true;
        }
        if(cmd.getName().equalsIgnoreCase("adminvault")){
            if (args.length == 0){
                if (isPlayer) {
                    if (sender.hasPermission("adminvault.view")){
                        Player player = (Player) sender;
                        // A page is only requested when the vault holds at least one item.
                        if (vault.getItems().size()>0){
                            Inventory page = vault.getPage(0);
                            if (page != null){
                                player.openInventory(vault.getPage(0));
                            }else{
                                player.sendMessage("Error opening AdminVault page!");
                            }
                        }else{
                            player.sendMessage("Unable to open AdminVault! No items!");
                        }
                    }else{
                        sender.sendMessage("Invalid permission! Required: adminvault.view");
                    }
                }else {
                    sender.sendMessage("Only players may access this command!");
                }
            }else if (isPlayer && args[0].equalsIgnoreCase("add")){
                if (sender.hasPermission("adminvault.add")) {
                    Player player = (Player) sender;
                    ItemStack inHand = player.getItemInHand();
                    // An empty hand (AIR) ends the command silently.
                    if (inHand.getType() != Material.AIR) {

                        // The hand is cleared and the file saved only when addItem accepts the
                        // stack.
                        if (vault.addItem(inHand)) {
                            diskHandler.toDisk(itemsFile, vault.getItems());
                            player.getInventory().setItemInHand(new ItemStack(Material.AIR));
                            player.sendMessage("Added item to AdminVault!");
                        } else {
                            player.sendMessage("Unable to add item! Maybe it already exists?");
                        }
                    }
                }else{
                    sender.sendMessage("Invalid permission! Required: adminvault.add");
                }
            }else if (isPlayer && args[0].equalsIgnoreCase("addinv")) {
                if (sender.hasPermission("adminvault.add")) {
                    Player player = (Player) sender;
                    ItemStack[] inv = player.getInventory().getContents();
                    int total = 0;
                    int added = 0;
                    // The total counts every non-air stack; added counts only the accepted ones.
                    // For example, 5 stacks with 2 rejected gives "Added 3 out of 5 items!".
                    for (ItemStack item : inv) {
                        if (item != null && item.getType() != Material.AIR){
                            getLogger().info("Trying to add "+item.getType());
                            if (vault.addItem(item)){
                                //Set item to AIR
                                item.setAmount(0);
                                added++;
                            }
                            total++;
                        }
                    }
                    // Saved once after the loop, even when no item was accepted.
                    diskHandler.toDisk(itemsFile,vault.getItems());
                    player.sendMessage("Added " + added + " out of " + total + " items!");
                }else{
                    sender.sendMessage("Invalid permission! Required: adminvault.add");
                }
            }else if (isPlayer && (args[0].equalsIgnoreCase("delete") || args[0].equalsIgnoreCase("remove"))){
                if (sender.hasPermission("adminvault.delete")) {
                    Player player = (Player) sender;
                    ItemStack inHand = player.getItemInHand();
                    if (inHand.getType() != Material.AIR) {

                        // The held stack stays in the player's hand; only the vault entry goes.
                        if (vault.removeItem(inHand)) {
                            diskHandler.toDisk(itemsFile, vault.getItems());
                            player.sendMessage("Deleted item from AdminVault!");
                        } else {
                            player.sendMessage("Item is not in AdminVault!");
                        }
                    }
                }else{
                    sender.sendMessage("Invalid permission! Required: adminvault.delete");
                }
            }else if (args[0].equalsIgnoreCase("info")){
                if (sender.hasPermission("adminvault.view")) {
                    sender.sendMessage("The AdminVault contains " + vault.getItems().size() + " items that span over " + vault.getPages().size() + " pages");
                }else{
                    sender.sendMessage("Invalid permission! Required: adminvault.view");
                }
            }else if (args[0].equalsIgnoreCase("load")){
                if (sender.hasPermission("adminvault.load")) {
                    // The in-memory list is replaced only when the read succeeds; on null the
                    // current items stay.
                    List<ItemStack> items = diskHandler.fromDisk(itemsFile);
                    if (items != null){
                        vault.updateItems(items);
                        sender.sendMessage("Loaded all AdminVault items from disk.");
                    }else{
                        sender.sendMessage("Error loading all AdminVault items from disk.");
                    }
                }
                else{
                    sender.sendMessage("Invalid permission! Required: adminvault.load");
                }
            }else if (args[0].equalsIgnoreCase("save")){
                if (sender.hasPermission("adminvault.save")) {
                    if (diskHandler.toDisk(itemsFile, vault.getItems())) {
                        sender.sendMessage("Saved all AdminVault items to disk.");
                    } else {
                        sender.sendMessage("Error saving all AdminVault items to disk.");
                    }
                }else{
                    sender.sendMessage("Invalid permission! Required: adminvault.save");
                }
            }else if (args[0].equalsIgnoreCase("search")){
                if (sender.hasPermission("adminvault.view")) {
                    if (args.length > 1) {
                        // The term is every word after "search" joined by spaces: "/adminvault
                        // search diamond sword" gives "diamond sword".
                        String term = StringUtils.join(Arrays.copyOfRange(args, 1, args.length), ' ');
                        Boolean isName = true;
                        pageHandler handler = vault;
                        // A first word starting with "-" is a flag set and the term starts at the
                        // next word. "i" switches to searchItem; "l" searches the player's
                        // previous results. For example, "-il 276" runs an item search for "276"
                        // within the last results.
                        if (args[1].startsWith("-")) {
                            term = StringUtils.join(Arrays.copyOfRange(args, 2, args.length), ' ');
                            if(args[1].contains("i")){
                                isName = false; //Do a search on ID.
                            }
                            if (args[1].contains("l") && isPlayer){
                                Player player = (Player)sender;
                                if(searchPages.containsKey(player.getUniqueId())){
                                    handler = searchPages.get(player.getUniqueId());
                                }
                            }
                        }
                        List<ItemStack> results;
                        if (isName) {
                            results = handler.searchName(term);
                        }else{
                            results = handler.searchItem(term);
                        }
                        // Results get their own pages and are stored per player even when empty. A
                        // console sender only receives the count.
                        pageHandler resultPages = new pageHandler(getLogger());
                        resultPages.updateItems(results);
                        sender.sendMessage("There were "+results.size()+" items matching '"+term+"'");
                        if (isPlayer) {
                            Player player = (Player) sender;
                            searchPages.put(player.getUniqueId(), resultPages);
                            if (results.size() > 0){
                                player.openInventory(resultPages.getPage(0));
                            }
                        }
                    }else{
                        sender.sendMessage("Missing Search terms!");
                    }
                }else{
                    sender.sendMessage("Invalid permission! Required: adminvault.view");
                }
            }
            return true;
        }
        return false;
    }

    @EventHandler
    public void invClick(InventoryClickEvent event){
        // inv is the view's top inventory. clickedInv is whichever side was clicked, which may be
        // the player's own inventory.
        Inventory inv = event.getInventory();
        Inventory clickedInv = event.getClickedInventory();
        Player player = (Player)event.getWhoClicked();
        pageHandler handler = vault;
        // An empty default handler makes the contains checks fail for a player who has never
        // searched.
        pageHandler searchHandler = new pageHandler(getLogger());
        if (searchPages.containsKey(player.getUniqueId())){
            searchHandler = searchPages.get(player.getUniqueId());
        }
        boolean isVault = false;
        // The main vault is checked first, so a view that matches it uses the vault handler even
        // if the search pages would also match.
        if (vault.contains(clickedInv) || vault.contains(inv)) {
            isVault = true;
        }else if (searchHandler.contains(clickedInv) || searchHandler.contains(inv)){
            isVault=true;
            handler = searchHandler;
        }
        // Any click in a view showing a vault or result page is handled and cancelled. When
        // isVault is false, handler is still the vault.
        if (isVault || (handler.contains(clickedInv) && event.isShiftClick())){
            int slotID = event.getRawSlot();
            ItemStack item = event.getCurrentItem();
            ItemStack cursorItem = event.getCursor();
            if (event.isShiftClick()) {
                if (event.isLeftClick()) {
                    // Shift-left on the player's own side adds that stack. On a vault page it
                    // gives a copy, if the player has the clone permission.
                    if (!handler.contains(clickedInv)){
                        invokeAdd(player,item);
                    }else{
                        if (player.hasPermission("adminvault.clone")){
                            player.getInventory().addItem(item);
                        }else{
                            player.sendMessage("Invalid permission! Required: adminvault.clone");
                        }
                    }
                } else if (event.isRightClick()) {
                    // Shift-right on a page deletes the item; on the player's own side it adds it.
                    if (handler.contains(clickedInv)){
                        invokeDelete(player,item);
                    }else{
                        invokeAdd(player,item);
                    }
                }
            } else if (event.isLeftClick()) {
                //Prevent action if no item was in action. (prevent NPE)
                if (item == null){ return; }
                // Raw slots 45 and 53 are the first and last slots of the sixth row of the top
                // inventory. They act as previous and next buttons only when they hold an item.
                if (slotID == 45 && item.getType()!=Material.AIR){
                    //Prev Page
                    if (handler.hasPrev(inv)) {
                        player.openInventory(handler.getPrev(inv));
                    }
                }else if (slotID == 53 && item.getType()!=Material.AIR){
                    //Next Page
                    if (handler.hasNext(inv)){
                        player.openInventory(handler.getNext(inv));
                    }
                }else if (item.getType() != Material.AIR) {
                    // Clicking any other item gives the player a copy of that stack, with its
                    // amount.
                    if (player.hasPermission("adminvault.clone")){
                        player.getInventory().addItem(item);
                    }else{
                        player.sendMessage("Invalid permission! Required: adminvault.clone");
                    }
                } else if (cursorItem.getType() != Material.AIR) {
                    invokeAdd(player,cursorItem);
                }
            }else if (event.getClick().isCreativeAction()){
                // A creative click gives a full stack, for example 64 for most blocks.
                ItemStack stack = item.clone();
                stack.setAmount(stack.getMaxStackSize());
                if (player.hasPermission("adminvault.clone")){
                    player.getInventory().addItem(stack);
                }else{
                    player.sendMessage("Invalid permission! Required: adminvault.clone");
                }
            }else if (event.isRightClick()){
                // A right click only adds. Deleting needs the shift-right path above.
                if (cursorItem.getType()!=Material.AIR){
                    invokeAdd(player,cursorItem);
                }else{
                    player.sendMessage("To remove an item. Hold Sneak and right click it!");
                }
            }
            //Cancel any event.
            event.setCancelled(true);
        }

    }

    @EventHandler
    public void dragEvent(InventoryDragEvent event){
        // Drags into the main vault's pages are cancelled. Players who could add get a hint about
        // clicking instead.
        Inventory inv = event.getInventory();
        Player player = (Player)event.getWhoClicked();
        if (vault.contains(inv))
        {
            if (player.hasPermission("adminvault.add")) {
                player.sendMessage("Trying to add Items? Simply left/right click with an item in AdminVault!");
            }
            event.setCancelled(true);
        }
    }

    /**
     * On success the passed stack's type is set to AIR, the list is saved and the open inventory
     * is closed.
     */
    public void invokeAdd(Player player, ItemStack item){
        if (player.hasPermission("adminvault.add")) {
            if (vault.addItem(item)) {
                item.setType(Material.AIR);
                diskHandler.toDisk(itemsFile, vault.getItems());
                player.closeInventory();

                player.sendMessage("Added item to AdminVault");
            } else {
                player.sendMessage("Unable to add item to AdminVault!");
            }
        }else{
            player.sendMessage("Invalid permission! Required: adminvault.add");
        }
    }

    /**
     * On success the list is saved, the inventory is closed and the removed stack is handed to the
     * player.
     */
    public void invokeDelete(Player player, ItemStack item){
        if (player.hasPermission("adminvault.delete")) {
            if (vault.removeItem(item)) {
                player.sendMessage("Deleted item from AdminVault!");
                diskHandler.toDisk(itemsFile, vault.getItems());
                player.closeInventory();
                player.getInventory().addItem(item);
            } else {
                player.sendMessage("Item is not in AdminVault!");
            }
        }else{
            player.sendMessage("Invalid permission! Required: adminvault.delete");
        }
    }
}
