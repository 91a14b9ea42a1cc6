/*
 * Keeps revenge windows on victims' profiles and pays out when one is used. ProfileManager's kill
 * path calls handleKill first, which consumes any window the killer held on the victim, then
 * applies normal kill karma, then calls grantRevenge so the victim gets a fresh window on the
 * killer. handleHit only reads the attacker's cached profile and shows an action-bar reminder,
 * throttled per attacker through lastBar.
 */
package com.dravavia.manager;

import com.dravavia.KarmaPlugin;
import com.dravavia.config.Settings;
import com.dravavia.data.KarmaProfile;
import com.dravavia.data.RevengeEntry;
import com.dravavia.util.TextUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;

public final class RevengeManager {
    private final KarmaPlugin plugin;
    /**
     * Attacker UUID to the epoch millis of the last revenge action bar sent; it paces handleHit.
     */
    private final Map<UUID, Long> lastBar = new ConcurrentHashMap<>();

    public RevengeManager(KarmaPlugin plugin) { this.plugin = plugin; }

    public void grantRevenge(Player victim, Player killer, KarmaProfile vp) {
        Settings s = plugin.getSettings();
        // When disabled or given a non-positive duration, no entry is stored. With 60 seconds,
        // expiresAt becomes now plus 60000 ms.
        if (!s.revenge.enabled() || s.revenge.durationSeconds() <= 0) return;
        // Keyed by killer UUID, so a second kill by the same player replaces the entry and
        // restarts its window.
        vp.setRevenge(killer.getUniqueId(), new RevengeEntry(
                killer.getUniqueId(), killer.getName(), System.currentTimeMillis() + s.revenge.durationSeconds() * 1000L));
        plugin.sendMessage(victim, "revenge-granted", Map.of("target", killer.getName()), Map.of());
    }

    public boolean isActive(KarmaProfile p, UUID target) {
        RevengeEntry e = p.getRevenge(target);
        // The check is strict, so an entry expiring exactly now is inactive; expired entries are
        // left in the profile.
        return e != null && e.expiresAt() > System.currentTimeMillis();
    }

    public void handleHit(Player attacker, Player target) {
        Settings s = plugin.getSettings();
        if (!s.revenge.enabled()) return;
        KarmaProfile p = plugin.getProfileManager().getCached(attacker.getUniqueId());
        if (p == null || !isActive(p, target.getUniqueId())) return;
        long now = System.currentTimeMillis();
        // A missing entry defaults to 0, so the first hit always shows. With a 3 second cooldown,
        // a hit 2000 ms after the last bar is skipped because 2000 < 3000.
        if (now - lastBar.getOrDefault(attacker.getUniqueId(), 0L) < s.revenge.actionBarCooldown() * 1000L) return;
        lastBar.put(attacker.getUniqueId(), now);
        attacker.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(
                TextUtil.legacy(TextUtil.parse(s.revenge.actionBar(), Map.of("target", target.getName()), Map.of()))));
    }

    /** Applies the revenge bonus when the killer had an active revenge on the victim. */
    public boolean handleKill(Player killer, Player victim, KarmaProfile kp, KarmaProfile vp) {
        Settings s = plugin.getSettings();
        if (!s.revenge.enabled()) return false;
        RevengeEntry entry = kp.getRevenge(victim.getUniqueId());
        // Uses the same expiry rule as isActive.
        if (entry == null || entry.expiresAt() <= System.currentTimeMillis()) return false;
        // Removing the entry first means one window pays out once.
        kp.removeRevenge(victim.getUniqueId());
        lastBar.remove(killer.getUniqueId());
        // applyKarma clamps, records history and saves; a zero bonus skips it, but the completion
        // message below still reports an amount of 0.
        if (s.revenge.bonusKarma() != 0) plugin.getProfileManager().applyKarma(killer, kp,
                kp.getKarma() + s.revenge.bonusKarma(), "REVENGE", Map.of("target", victim.getName()));
        plugin.sendMessage(killer, "revenge-complete", Map.of("target", victim.getName(), "amount", String.valueOf(s.revenge.bonusKarma())), Map.of());
        plugin.getRewardManager().giveRewards(killer, s.revenge.rewards());
        for (Settings.EffectSpec effect : s.revenge.effects()) {
            // Specs with no resolved type are skipped; effects are non-ambient and show particles.
            if (effect.type() != null) killer.addPotionEffect(new PotionEffect(effect.type(), effect.durationTicks(), effect.amplifier(), false, true));
        }
        for (Settings.SoundSpec sound : s.revenge.sounds()) killer.playSound(killer.getLocation(), sound.sound(), sound.volume(), sound.pitch());
        for (Settings.ParticleSpec particle : s.revenge.particles()) {
            killer.getWorld().spawnParticle(particle.particle(), killer.getLocation().add(0, 1, 0), particle.count(),
                    particle.offsetX(), particle.offsetY(), particle.offsetZ(), particle.speed());
        }
        return true;
    }

    public List<RevengeEntry> activeTargets(KarmaProfile profile) {
        long now = System.currentTimeMillis();
        List<RevengeEntry> list = new ArrayList<>();
        // Returns a new list of unexpired entries.
        for (RevengeEntry e : profile.getRevenge().values()) if (e.expiresAt() > now) list.add(e);
        return list;
    }
}
