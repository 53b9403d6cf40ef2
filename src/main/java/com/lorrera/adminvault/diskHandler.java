/*
 * Reads and writes the vault's item list. toDisk stores a YAML file with a version of "0.1" and
 * the items list, using Bukkit's own ItemStack serialization. fromDisk reads that file back only
 * when the version matches, giving an empty list for a missing file and null for any error.
 * fromDiskOld reads the legacy JSON format, a list of plain maps, and turns each map into an
 * ItemStack through fromHashMap. toHashMap builds the same map shape from a stack. The constructor
 * stores the data folder path that fromDiskOld resolves file names against.
 */
package com.lorrera.adminvault;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class diskHandler {

    private Logger logger;
    private String path;
    /**
     * Set true once the data directory exists or mkdir succeeds.
     */
    private boolean canSave = false;
    /**
     * mkdir creates only the last directory level, so a missing parent leaves canSave false and
     * logs a warning.
     */
    diskHandler(Logger thisLogger, String dataL){
        logger=thisLogger;
        File dir = new File(dataL);
        if (!dir.exists()){
            if (!dir.mkdir()) {
                logger.warning("Unable to create plugin data directory. Data retention will not work!");
            }else{
                canSave=true;
            }
        }else{
            canSave=true;
        }
        path = dataL;
    }

    /**
     * Always writes the version first. The return value tells the save command whether the write
     * succeeded; an IOException prints its stack trace and gives false.
     */
    public boolean toDisk(File fName,List<ItemStack> items){
        YamlConfiguration cfg = new YamlConfiguration();
        cfg.set("version","0.1");
        cfg.set("items",items);
        try {
            cfg.save(fName);
            logger.info("Saved "+items.size()+" items to disk.");
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            logger.info("Unable to save items to disk. See StackTrace above.");
            return false;
        }
    }

    /**
     * Three outcomes: an empty list when the file is absent, null on a read, parse or version
     * error, otherwise the stored list.
     */
    public List<ItemStack> fromDisk(File fName){
        List<ItemStack> itemList = new ArrayList<>();
        if (!fName.exists()){
            return itemList;
        }
        YamlConfiguration cfg = new YamlConfiguration();
        try {
            cfg.load(fName);
        } catch (IOException e) {
            e.printStackTrace();
            logger.warning("Error reading items file from disk. Check Stack Trace!");
            return null;
        } catch (InvalidConfigurationException e) {
            e.printStackTrace();
            logger.warning("Error reading items file from disk. Check Stack Trace!");
            return null;
        }
        ConfigurationSection root = cfg.getRoot();
        String version = root.getString("version",null);
        // The version is compared ignoring case, so "0.1" matches; a missing or different version
        // aborts with null.
        if (version!=null &&version.equalsIgnoreCase("0.1")){
            // Unchecked cast of the stored list; elements come back as ItemStacks through Bukkit's
            // YAML deserialization.
            itemList = (List<ItemStack>)root.getList("items");
        }else{
            logger.warning("Unknown items version, pulling out.");
            return null;
        }
        return itemList;
    }

    /**
     * The name is resolved under the data folder. The result is null when the file is missing or
     * cannot be read. Gson parses JSON numbers into Double when the target is Object, which is why
     * fromHashMap casts durability and level to Double.
     */
    public List<ItemStack> fromDiskOld(String fileName){
        logger.info("Loading Items from Disk!");
        Gson gson = new Gson();
        List<ItemStack> items = new ArrayList<>();
        if (new File(path+"/"+fileName).exists()){
            try {
                String data = readFile(path+"/"+fileName, Charset.defaultCharset());
                Type listType = new TypeToken<List<HashMap<String,Object>>>(){}.getType();
                List<HashMap<String,Object>> savedItems = gson.fromJson(data,listType);
                for (HashMap<String,Object> i : savedItems){
                    items.add(fromHashMap(i));
                }
                return items;
            } catch (IOException e) {
                e.printStackTrace();
                logger.warning("Error reading items file from disk. Check Stack Trace!");
                return null;
            }
        }else{
            return null;
        }
    }

    /**
     * Produces keys display, type, durability, lore, enchants (a list of id/level maps), author,
     * pages, title, owner and skulltype. Keys for absent metadata are omitted.
     */
    public HashMap toHashMap(ItemStack i){
        HashMap<String,Object> thisItem = new HashMap<String,Object>();
        ItemMeta thisMeta = i.getItemMeta();
        if (thisMeta.hasDisplayName()){
            thisItem.put("display",thisMeta.getDisplayName());
        }
        thisItem.put("type",i.getType());
        thisItem.put("durability",i.getDurability());
        if (thisMeta.hasLore()){
            thisItem.put("lore",thisMeta.getLore());
        }
        List<HashMap> enchants = new ArrayList<HashMap>();
        if (thisMeta.hasEnchants()){
            for (Map.Entry<Enchantment,Integer> ench : thisMeta.getEnchants().entrySet()){
                HashMap<String,Object> enchantment = new HashMap<String, Object>();
                enchantment.put("id",ench.getKey().getName());
                enchantment.put("level",ench.getValue());
                enchants.add(enchantment);
            }

        }
        if (enchants.size()>0) {
            thisItem.put("enchants", enchants);
        }
        // Only the two book materials are read as BookMeta.
        if (i.getType()==Material.WRITTEN_BOOK || i.getType() == Material.WRITABLE_BOOK) {
            //Lets add the pages
            BookMeta bMeta = ((BookMeta)thisMeta);
            if (bMeta.hasAuthor()){
                thisItem.put("author",bMeta.getAuthor());
            }
            if (bMeta.hasPages()){
                List<String> pages = new ArrayList<String>();
                for (Iterator<String> iterator = bMeta.getPages().iterator(); iterator.hasNext();) {
                    String p = iterator.next();
                    pages.add(p);
                }
                thisItem.put("pages",pages);
            }
            if (bMeta.hasTitle()) {
                thisItem.put("title", bMeta.getTitle());
            }
        }
        // Player heads add the owner when set, plus a fixed skulltype value.
        if (i.getType() == Material.PLAYER_HEAD || i.getType() == Material.PLAYER_WALL_HEAD) {
            SkullMeta sMeta = ((SkullMeta)thisMeta);
            if (sMeta.hasOwner()){
                thisItem.put("owner",sMeta.getOwner());
            }
            thisItem.put("skulltype","unknown");
        }
        return thisItem;
    }

    /**
     * Starts from a one-item BARRIER stack, which stays the type when the map has no "type" key.
     */
    public ItemStack fromHashMap(HashMap i){
        ItemStack newItem = new ItemStack(Material.BARRIER,1);
        ItemMeta newMeta = newItem.getItemMeta();

        if (i.containsKey("display")){
            newMeta.setDisplayName((String)i.get("display"));
        }
        if (i.containsKey("durability")){
            // Gson numbers arrive as Double, so 3.0 becomes durability 3.
            Double durability = (Double)i.get("durability");
            newItem.setDurability(durability.shortValue());
        }
        if (i.containsKey("lore")){
            List<String> lore = (List<String>)i.get("lore");
            newMeta.setLore(lore);
        }
        if (i.containsKey("type")){
            newItem.setType(Material.getMaterial((String)i.get("type")));
        }
        if (i.containsKey("enchants")){
            List<LinkedTreeMap> enchants = (List<LinkedTreeMap>)i.get("enchants");
            // Enchant entries are nested JSON objects, which Gson returns as LinkedTreeMap.
            for (LinkedTreeMap<String, Object> ench: enchants){
                String eID = (String)ench.get("id");
                Double eLVL = (Double)ench.get("level");
                // The true flag lets levels above an enchantment's normal maximum be applied.
                newMeta.addEnchant(Enchantment.getByName(eID),eLVL.intValue(),true);
            }
        }
        newItem.setItemMeta(newMeta);
        // Book and skull metadata are fetched again after setItemMeta, because the metadata class
        // depends on the final type set above.
        if (newItem.getType()==Material.WRITTEN_BOOK || newItem.getType() == Material.WRITABLE_BOOK) {
            //Lets add the pages
            BookMeta bMeta = ((BookMeta)newItem.getItemMeta());
            if (i.containsKey("author")){
                bMeta.setAuthor((String)i.get("author"));
            }
            if (i.containsKey("title")){
                bMeta.setTitle((String)i.get("title"));
            }
            if (i.containsKey("pages")) {
                bMeta.setPages((List) i.get("pages"));
            }
            newItem.setItemMeta(bMeta);
        }
        if (newItem.getType() == Material.PLAYER_HEAD || newItem.getType() == Material.PLAYER_WALL_HEAD){
            SkullMeta sMeta = ((SkullMeta)newItem.getItemMeta());
            if (i.containsKey("owner")) {
                sMeta.setOwner((String)i.get("owner"));
            }
            newItem.setItemMeta(sMeta);
        }
        return newItem;
    }

    /**
     * Reads the whole file into memory and decodes it with the given charset; the caller passes
     * the platform default.
     */
    static String readFile(String path, Charset encoding)
            throws IOException
    {
        byte[] encoded = Files.readAllBytes(Paths.get(path));
        return new String(encoded, encoding);
    }

}
