/*
 * Tests the AdminVault plugin end to end. Each test boots the stub Server on a fresh temporary
 * folder, which reads plugin.yml and enables the plugin. The test then drives the plugin with
 * typed commands through Server.command, and with click and drag events through the plugin
 * manager. Results are checked through the last message a sender got, the window Alex has open,
 * Alex's own inventory, the plugin's vault list, and items.yml read back with
 * diskHandler.fromDisk. Alex is not an op and holds the view, add, delete and clone permissions
 * but not save or load, while the console is an op. Calling start again inside a test builds a new
 * server on the same folder, which acts as a restart.
 */
package com.lorrera.adminvault;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AdminVaultTest {
    /**
     * JUnit makes a new empty folder for each test, and a second start in the same test reuses it,
     * so files the first plugin wrote are there for the second.
     */
    @TempDir
    File folder;
    /**
     * Collects everything the server prints, including the enable line two tests search for; start
     * does not reset it, so a second start appends.
     */
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    Server server;
    AdminVault plugin;
    Player alex;
    File itemsFile;

    @BeforeEach
    void start() throws Exception {
        // The stub's constructor loads the plugin named in plugin.yml and enables it, so any items
        // the data folder already holds are loaded here.
        server = new Server(folder, new PrintStream(output, true));
        // The cast is needed because the stub types its plugin as JavaPlugin; the tests read vault
        // and diskHandler straight off it.
        plugin = (AdminVault) server.plugin;
        alex = new Player("Alex", false, server.out);
        alex.permissions.addAll(List.of("adminvault.view", "adminvault.add", "adminvault.delete", "adminvault.clone"));
        // The stub puts the data folder at plugins/ plus the plugin.yml name, under the test
        // folder; this path assumes that name is AdminVault.
        itemsFile = new File(folder, "plugins/AdminVault/items.yml");
    }

    /**
     * For a stack with no meta yet, getItemMeta hands out a meta the stack does not keep, so
     * setItemMeta is what makes the name stick.
     */
    static ItemStack named(Material type, String name) {
        ItemStack item = new ItemStack(type);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Each item goes into Alex's hand and gets its own add command, so Alex receives one reply per
     * item, in order.
     */
    void add(ItemStack... items) {
        for (ItemStack item : items) {
            alex.getInventory().setItemInHand(item);
            server.command(alex, "adminvault add");
        }
    }

    /**
     * The papers are named Paper 0 to Paper count-1, and these distinct names keep any of them
     * from being refused as already present.
     */
    void addPapers(int count) {
        for (int i = 0; i < count; i++) {
            add(named(Material.PAPER, "Paper " + i));
        }
    }

    /**
     * The event reads Alex's open window when it is built, so a vault window must be open first.
     * Raw slots below the window's size belong to the window, and higher ones to Alex's inventory.
     * The plugin must cancel every click.
     */
    InventoryClickEvent click(int rawSlot, ClickType click, ItemStack cursor) throws Exception {
        InventoryClickEvent event = new InventoryClickEvent(alex, rawSlot, click, cursor);
        server.getPluginManager().callEvent(event);
        assertTrue(event.isCancelled());
        return event;
    }

    InventoryClickEvent click(int rawSlot, ClickType click) throws Exception {
        // An AIR cursor means Alex holds nothing on the cursor.
        return click(rawSlot, click, new ItemStack(Material.AIR));
    }

    static String last(CommandSender sender) {
        return sender.messages.get(sender.messages.size() - 1);
    }

    @Test
    void startsThroughPluginYmlWithAnEmptyVault() {
        assertTrue(output.toString().contains("AdminVault enabled. With 0 items and 0 pages."));
        server.command(server.console, "adminvault info");
        assertEquals("The AdminVault contains 0 items that span over 0 pages", last(server.console));
        server.command(alex, "adminvault");
        assertEquals("Unable to open AdminVault! No items!", last(alex));
    }

    @Test
    void viewOpensTheFirstPageWithANextButton() {
        // 46 papers are one more than the 45 item slots of a page, so the vault spans two pages:
        // Paper 0 to 44 on the first, and Paper 45 alone on the second.
        addPapers(46);
        server.command(alex, "adminvault");
        assertEquals(named(Material.PAPER, "Paper 0"), alex.getOpenInventory().getItem(0));
        // Slot 53, the last of the 54, holds the next-page paper; slot 45 stays empty because
        // there is no earlier page.
        assertEquals(named(Material.PAPER, "Page 2"), alex.getOpenInventory().getItem(53));
        assertEquals(Material.AIR, alex.getOpenInventory().getItem(45).getType());
        server.command(server.console, "adminvault info");
        assertEquals("The AdminVault contains 46 items that span over 2 pages", last(server.console));
    }

    @Test
    void everyCommandChecksItsPermission() {
        Player guest = new Player("Guest", false, server.out);
        // Some commands share a permission: addinv checks add, remove checks delete, and info and
        // search check view. Map.of has no fixed order, but each check stands alone.
        Map<String, String> nodes = Map.of("adminvault", "view", "adminvault add", "add", "adminvault addinv", "add",
                "adminvault delete", "delete", "adminvault remove", "delete", "adminvault info", "view",
                "adminvault search x", "view", "adminvault save", "save", "adminvault load", "load");
        nodes.forEach((command, node) -> {
            server.command(guest, command);
            assertEquals("Invalid permission! Required: adminvault." + node, last(guest));
        });
        // The console is an op, so it passes the permission check and is refused only because it
        // is not a player.
        server.command(server.console, "adminvault");
        assertEquals("Only players may access this command!", last(server.console));
    }

    @Test
    void addTakesTheHeldItemOnce() {
        // A stack of three leaves the hand empty, yet the vault entry checked last is a single
        // sword, so the amount is not kept.
        add(new ItemStack(Material.DIAMOND_SWORD, 3));
        assertEquals("Added item to AdminVault!", last(alex));
        assertEquals(Material.AIR, alex.getItemInHand().getType());
        assertTrue(itemsFile.exists());
        ItemStack damaged = new ItemStack(Material.DIAMOND_SWORD);
        damaged.setDurability((short) 5);
        // The plain sword equals the stored one and is refused; a display name or a durability of
        // 5 makes the other two count as different items.
        add(new ItemStack(Material.DIAMOND_SWORD), named(Material.DIAMOND_SWORD, "Fire"), damaged);
        assertEquals(List.of("Added item to AdminVault!", "Unable to add item! Maybe it already exists?",
                "Added item to AdminVault!", "Added item to AdminVault!"), alex.messages);
        assertEquals(new ItemStack(Material.DIAMOND_SWORD), plugin.vault.getItems().get(0));
    }

    @Test
    void addinvAddsWhatTheVaultLacks() throws Exception {
        add(new ItemStack(Material.DIAMOND));
        alex.getInventory().addItem(new ItemStack(Material.DIAMOND), new ItemStack(Material.STONE, 5), named(Material.BOW, "Longbow"));
        server.command(alex, "adminvault addinv");
        // The diamond is already in the vault, so it stays in slot 0, while the stone and the bow
        // are taken in; the file then holds 3 items.
        assertEquals("Added 2 out of 3 items!", last(alex));
        assertEquals(new ItemStack(Material.DIAMOND), alex.getInventory().getItem(0));
        assertEquals(Material.AIR, alex.getInventory().getItem(1).getType());
        assertEquals(3, plugin.diskHandler.fromDisk(itemsFile).size());
    }

    @Test
    void deleteAndRemoveTakeTheHeldItemOut() {
        add(new ItemStack(Material.DIAMOND));
        // A new diamond equal to the stored one is enough to delete it, so the second try finds
        // nothing.
        alex.getInventory().setItemInHand(new ItemStack(Material.DIAMOND));
        server.command(alex, "adminvault delete");
        assertEquals("Deleted item from AdminVault!", last(alex));
        server.command(alex, "adminvault remove");
        assertEquals("Item is not in AdminVault!", last(alex));
        assertTrue(plugin.vault.getItems().isEmpty());
        assertTrue(plugin.diskHandler.fromDisk(itemsFile).isEmpty());
    }

    @Test
    void searchMatchesNamesTypesAndLastResults() {
        // The test expects ^fire to match both Fire names, so neither the colour code before the
        // first name nor the capital F stops an anchored match.
        add(named(Material.DIAMOND_SWORD, "\u00a7cFire Sword"), named(Material.BOW, "Fire Bow"), named(Material.DIAMOND, "Ice"),
                new ItemStack(Material.STONE));
        server.command(alex, "adminvault search ^fire");
        assertEquals("There were 2 items matching '^fire'", last(alex));
        // Results open in a window in vault order, so the bow follows the sword at slot 1.
        assertEquals(named(Material.BOW, "Fire Bow"), alex.getOpenInventory().getItem(1));
        // Leading flags are left out of the echoed terms, and the words after them are echoed as
        // one term, as DIAMOND sw shows.
        server.command(alex, "adminvault search -il bow");
        assertEquals("There were 1 items matching 'bow'", last(alex));
        server.command(server.console, "adminvault search -i DIAMOND sw");
        assertEquals("There were 1 items matching 'DIAMOND sw'", last(server.console));
        server.command(server.console, "adminvault search -l ice");
        assertEquals("There were 1 items matching 'ice'", last(server.console));
        server.command(server.console, "adminvault search");
        assertEquals("Missing Search terms!", last(server.console));
    }

    @Test
    void clicksOnThePapersTurnPages() throws Exception {
        addPapers(46);
        server.command(alex, "adminvault");
        // Slot 53 turns forward: page 2 starts with Paper 45, and its slot 45 now holds the back
        // paper naming Page 1.
        click(53, ClickType.LEFT);
        assertEquals(named(Material.PAPER, "Paper 45"), alex.getOpenInventory().getItem(0));
        assertEquals(named(Material.PAPER, "Page 1"), alex.getOpenInventory().getItem(45));
        click(45, ClickType.LEFT);
        assertEquals(named(Material.PAPER, "Paper 0"), alex.getOpenInventory().getItem(0));
    }

    @Test
    void clicksCloneItemsOut() throws Exception {
        add(new ItemStack(Material.ENDER_PEARL));
        server.command(alex, "adminvault");
        click(0, ClickType.LEFT);
        // A left click clones one pearl into Alex's first empty slot; a middle click clones a full
        // stack, 16 being the pearl's stack size in the stub Material.
        click(0, ClickType.MIDDLE);
        assertEquals(new ItemStack(Material.ENDER_PEARL), alex.getInventory().getItem(0));
        assertEquals(new ItemStack(Material.ENDER_PEARL, 16), alex.getInventory().getItem(1));
        alex.permissions.remove("adminvault.clone");
        // Without adminvault.clone the click is still cancelled, and the only result is the
        // refusal.
        click(0, ClickType.SHIFT_LEFT);
        assertEquals("Invalid permission! Required: adminvault.clone", last(alex));
    }

    @Test
    void clicksAddFromTheInventoryAndTheCursor() throws Exception {
        add(new ItemStack(Material.STONE));
        alex.getInventory().setItem(4, new ItemStack(Material.DIAMOND));
        server.command(alex, "adminvault");
        // Raw slot 58 is the 54 window slots plus 4, so this click hits Alex's slot 4: the diamond
        // is added, taken from Alex, and the window closes.
        click(54 + 4, ClickType.SHIFT_RIGHT);
        assertEquals("Added item to AdminVault", last(alex));
        assertEquals(Material.AIR, alex.getInventory().getItem(4).getType());
        assertNull(alex.getOpenInventory());
        server.command(alex, "adminvault");
        // The vault holds two items, so slot 10 is empty. A right click there with nothing on the
        // cursor only gives a hint; with a bow on the cursor it appends the bow.
        click(10, ClickType.RIGHT);
        assertEquals("To remove an item. Hold Sneak and right click it!", last(alex));
        click(10, ClickType.RIGHT, new ItemStack(Material.BOW));
        assertEquals(List.of(new ItemStack(Material.STONE), new ItemStack(Material.DIAMOND), new ItemStack(Material.BOW)),
                plugin.diskHandler.fromDisk(itemsFile));
    }

    @Test
    void shiftRightClickDeletesAndHandsTheItemOver() throws Exception {
        add(new ItemStack(Material.STONE), new ItemStack(Material.DIAMOND));
        server.command(alex, "adminvault");
        // Slot 1 holds the diamond; shift-right-clicking it deletes it, closes the window and puts
        // it in Alex's first empty slot.
        click(1, ClickType.SHIFT_RIGHT);
        assertEquals("Deleted item from AdminVault!", last(alex));
        assertNull(alex.getOpenInventory());
        assertEquals(new ItemStack(Material.DIAMOND), alex.getInventory().getItem(0));
        assertEquals(List.of(new ItemStack(Material.STONE)), plugin.diskHandler.fromDisk(itemsFile));
    }

    @Test
    void searchWindowsTurnTheirOwnPagesAndClone() throws Exception {
        // Search paper leaves the stone out, giving 50 hits: 45 on page 1 and 5 on page 2, so page
        // 2 shows Paper 45 to 49 in slots 0 to 4 and slot 5 is empty.
        addPapers(50);
        add(new ItemStack(Material.STONE));
        server.command(alex, "adminvault search paper");
        click(53, ClickType.LEFT);
        assertEquals(named(Material.PAPER, "Paper 45"), alex.getOpenInventory().getItem(0));
        assertEquals(Material.AIR, alex.getOpenInventory().getItem(5).getType());
        click(4, ClickType.LEFT);
        assertEquals(named(Material.PAPER, "Paper 49"), alex.getInventory().getItem(0));
    }

    @Test
    void dragsInTheVaultAreCancelled() throws Exception {
        add(new ItemStack(Material.STONE));
        server.command(alex, "adminvault");
        InventoryDragEvent drag = new InventoryDragEvent(alex);
        server.getPluginManager().callEvent(drag);
        assertTrue(drag.isCancelled());
        assertEquals("Trying to add Items? Simply left/right click with an item in AdminVault!", last(alex));
    }

    /**
     * Builds new items on each call, so tests compare equal but separate objects. The items carry
     * durability, lore, enchantments, a book's author, title and pages, and a skull owner.
     */
    static List<ItemStack> fullItems() {
        ItemStack sword = named(Material.DIAMOND_SWORD, "Fire Sword");
        sword.setDurability((short) 7);
        ItemMeta swordMeta = sword.getItemMeta();
        swordMeta.setLore(List.of("Hot", "Very hot"));
        swordMeta.addEnchant(Enchantment.DAMAGE_ALL, 5, true);
        swordMeta.addEnchant(Enchantment.DURABILITY, 3, true);
        sword.setItemMeta(swordMeta);
        ItemStack book = named(Material.WRITTEN_BOOK, "Rules");
        BookMeta bookMeta = (BookMeta) book.getItemMeta();
        bookMeta.setAuthor("Lorrera");
        bookMeta.setTitle("Server rules");
        bookMeta.setPages(List.of("Be nice", "No griefing"));
        book.setItemMeta(bookMeta);
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta headMeta = (SkullMeta) head.getItemMeta();
        headMeta.setOwner("Notch");
        head.setItemMeta(headMeta);
        return List.of(sword, book, head);
    }

    @Test
    void aRestartKeepsEveryField() throws Exception {
        add(fullItems().toArray(new ItemStack[0]));
        // A new server on the same folder reads items.yml back; equal items mean every field
        // survived, and 3 items fit on 1 page.
        start();
        assertEquals(fullItems(), plugin.vault.getItems());
        assertTrue(output.toString().contains("AdminVault enabled. With 3 items and 1 pages."));
    }

    @Test
    void saveAndLoadFollowTheFile() throws Exception {
        add(new ItemStack(Material.STONE));
        String oneItem = Files.readString(itemsFile.toPath());
        add(new ItemStack(Material.DIAMOND));
        // With the file deleted, save must rewrite the whole vault from memory, giving 2 items
        // again.
        itemsFile.delete();
        server.command(server.console, "adminvault save");
        assertEquals("Saved all AdminVault items to disk.", last(server.console));
        assertEquals(2, plugin.diskHandler.fromDisk(itemsFile).size());
        // Writing the one-item text back and loading replaces the vault's contents with the
        // file's.
        Files.writeString(itemsFile.toPath(), oneItem);
        server.command(server.console, "adminvault load");
        assertEquals("Loaded all AdminVault items from disk.", last(server.console));
        assertEquals(List.of(new ItemStack(Material.STONE)), plugin.vault.getItems());
        // After the text 0.1 in the file is changed, load must fail and leave the vault as it was.
        Files.writeString(itemsFile.toPath(), oneItem.replace("0.1", "0.2"));
        server.command(server.console, "adminvault load");
        assertEquals("Error loading all AdminVault items from disk.", last(server.console));
        assertEquals(List.of(new ItemStack(Material.STONE)), plugin.vault.getItems());
    }

    @Test
    void anOldItemsJsonIsConverted() throws Exception {
        // Writes the three items to items.json as a JSON list of the maps toHashMap makes.
        List<Object> maps = new ArrayList<>();
        for (ItemStack item : fullItems()) {
            maps.add(plugin.diskHandler.toHashMap(item));
        }
        File dataFolder = itemsFile.getParentFile();
        Files.writeString(new File(dataFolder, "items.json").toPath(), new Gson().toJson(maps));
        // On start the plugin must load items.json, write the same items to items.yml, and rename
        // the JSON file to items_old.json.
        start();
        assertEquals(fullItems(), plugin.vault.getItems());
        assertEquals(fullItems(), plugin.diskHandler.fromDisk(itemsFile));
        assertTrue(new File(dataFolder, "items_old.json").exists());
        assertFalse(new File(dataFolder, "items.json").exists());
    }
}
