// Stand-in for Minecraft 1.20.1's net.minecraft.world.scores.PlayerTeam: a named team with members and flags.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

public class PlayerTeam {
    private final String name;
    final Set<String> players = ConcurrentHashMap.newKeySet();
    private Component displayName;
    /**
     * The color starts null here, where Minecraft's PlayerTeam starts with ChatFormatting.RESET,
     * so getColor can give null.
     */
    private ChatFormatting color;
    private boolean allowFriendlyFire = true;
    private boolean seeFriendlyInvisibles = true;

    public PlayerTeam(String name) {
        this.name = name;
        this.displayName = Component.m_237113_(name);
    }

    public String getName() { return name; }
    public ChatFormatting getColor() { return color; }

    /**
     * These setters only store the value; Minecraft's PlayerTeam also tells its scoreboard of each
     * change, and this one has no scoreboard.
     */
    public void m_83353_(Component displayName) { this.displayName = displayName; }
    public void m_83351_(ChatFormatting color) { this.color = color; }
    public void m_83362_(boolean allow) { this.allowFriendlyFire = allow; }
    public void m_83355_(boolean see) { this.seeFriendlyInvisibles = see; }

    /** getPlayers(): member names (live view). */
    public Collection<String> m_6809_() { return players; }

    @Override public String toString() { return "PlayerTeam{" + name + "}"; }
}
