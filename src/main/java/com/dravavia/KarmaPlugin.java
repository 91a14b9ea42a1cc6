/*
 * Starts the karma plugin and gives every other part one place to reach shared state. On enable it
 * writes the default config.yml and messages.yml, builds settings, messages and the karma.db
 * storage, and creates the managers, each given this plugin so they reach one another through the
 * getters. It then registers the listeners and the /karma command, looks up an optional economy
 * and schedules a repeating profile flush. reload replaces settings and messages and hands the new
 * values to the effect and item managers. onDisable saves profiles before the storage is closed.
 */
package com.dravavia;

import com.dravavia.command.KarmaCommand;
import com.dravavia.config.Messages;
import com.dravavia.config.Settings;
import com.dravavia.data.Storage;
import com.dravavia.listener.GuiListener;
import com.dravavia.listener.PlayerListener;
import com.dravavia.manager.EffectManager;
import com.dravavia.manager.KarmaItemManager;
import com.dravavia.manager.ProfileManager;
import com.dravavia.manager.RevengeManager;
import com.dravavia.manager.RewardManager;
import com.dravavia.util.TextUtil;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Executor;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public final class KarmaPlugin extends JavaPlugin {

    /** Runs a task on the server's main thread through the scheduler. */
    private final Executor mainExecutor = task -> Bukkit.getScheduler().runTask(this, task);

    /**
     * Settings and messages are replaced by reload, so a reference kept elsewhere still holds the
     * old values; read them through the getters each time.
     */
    private Settings settings;
    private Messages messages;
    private Storage storage;
    private ProfileManager profileManager;
    private EffectManager effectManager;
    private RevengeManager revengeManager;
    private RewardManager rewardManager;
    private KarmaItemManager itemManager;
    /**
     * Set once in onEnable; reload does not look it up again.
     */
    private Object economy;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        if (!new File(getDataFolder(), "messages.yml").exists()) {
            // Copied only when the file is absent, so edits to messages.yml survive restarts.
            saveResource("messages.yml", false);
        }
        settings = new Settings(getConfig());
        messages = new Messages(this);
        storage = new Storage(new File(getDataFolder(), "karma.db"));
        // Storage is initialised before any manager is built, since the managers may read it as
        // they start.
        storage.init();
        // EffectManager looks up cached profiles as it is built, so the profile manager comes first.
        profileManager = new ProfileManager(this);
        effectManager = new EffectManager(this);
        revengeManager = new RevengeManager(this);
        rewardManager = new RewardManager(this);
        itemManager = new KarmaItemManager(this);
        // Listeners are registered only after every manager exists, because an event may arrive as
        // soon as registration returns.
        Bukkit.getPluginManager().registerEvents(new PlayerListener(this), this);
        Bukkit.getPluginManager().registerEvents(new GuiListener(), this);
        getCommand("karma").setExecutor(new KarmaCommand(this));
        economy = findEconomy();
        // 1200 ticks is one minute at 20 ticks per second, and the first run comes after the same
        // delay. CommandTest ticks 1200 and then finds a player who quit no longer cached.
        Bukkit.getScheduler().runTaskTimer(this, profileManager::flushAndEvict, 1200L, 1200L);
    }

    @Override
    public void onDisable() {
        // Profiles are written before the storage is closed; in the other order the last changes
        // would have no database to go to.
        profileManager.saveAll();
        effectManager.shutdown();
        storage.close();
    }

    /** Vault's economy, looked up by name so that Vault stays optional; null when absent. */
    private static Object findEconomy() {
        try {
            // Class.forName throws when the Vault economy class is not on the classpath. A null
            // registration means Vault is present but no economy provider is registered.
            RegisteredServiceProvider<?> provider = Bukkit.getServicesManager()
                    .getRegistration(Class.forName("net.milkbowl.vault.economy.Economy"));
            return provider == null ? null : provider.getProvider();
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** Reads config.yml and messages.yml again; effects and items follow the new settings. */
    public void reload() {
        reloadConfig();
        settings = new Settings(getConfig());
        messages = new Messages(this);
        // Runs after settings is replaced, so both managers pick up the new values. In ItemTest,
        // disabling an item and reloading makes an already given copy do nothing.
        effectManager.reload(settings);
        itemManager.reload();
    }

    /** Sends the prefix and the key's template, with its placeholders filled in. */
    public void sendMessage(CommandSender receiver, String key, Map<String, String> unparsed,
                            Map<String, Component> parsed) {
        // The prefix is joined to the template before parsing, so placeholders and tags in the
        // prefix are handled too. The tests see the prefix as "[Karma] ", and a key missing from
        // messages.yml still resolves to the bundled text.
        receiver.sendMessage(TextUtil.parse(messages.prefix() + messages.get(key), unparsed, parsed));
    }

    public Executor mainExecutor() { return mainExecutor; }

    public Settings getSettings() { return settings; }

    public Messages getMessages() { return messages; }

    public Storage getStorage() { return storage; }

    public ProfileManager getProfileManager() { return profileManager; }

    public EffectManager getEffectManager() { return effectManager; }

    public RevengeManager getRevengeManager() { return revengeManager; }

    public RewardManager getRewardManager() { return rewardManager; }

    public KarmaItemManager getItemManager() { return itemManager; }

    public Object getEconomy() { return economy; }
}
