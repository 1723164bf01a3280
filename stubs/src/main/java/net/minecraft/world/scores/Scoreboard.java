// Stand-in for Minecraft 1.20.1's net.minecraft.world.scores.Scoreboard: teams and which team each member is on.
package net.minecraft.world.scores;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.annotation.Nullable;
import host.Log;

public class Scoreboard {
    private final Map<String, PlayerTeam> teams = new ConcurrentHashMap<>();
    private final Map<String, PlayerTeam> teamsByMember = new ConcurrentHashMap<>();

    /** getPlayerTeam(teamName) */
    @Nullable public PlayerTeam m_83489_(String name) { return teams.get(name); }

    /** addPlayerTeam(teamName): the name must be new. */
    public synchronized PlayerTeam m_83492_(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        PlayerTeam team = new PlayerTeam(name);
        teams.put(name, team);
        Log.log("team %s created", name);
        return team;
    }

    /** addPlayerToTeam(member, team): leaves the old team first. */
    public synchronized boolean m_6546_(String member, PlayerTeam team) {
        PlayerTeam old = getPlayersTeam(member);
        if (old != null) m_6519_(member, old);
        teamsByMember.put(member, team);
        team.players.add(member);
        Log.log("team %s + %s", team.getName(), member);
        return true;
    }

    /** removePlayerFromTeam(member, team): the member must be on that team. */
    public synchronized void m_6519_(String member, PlayerTeam team) {
        if (getPlayersTeam(member) != team)
            throw new IllegalStateException("Player is either on another team or not on any team. Cannot remove from team '" + team.getName() + "'.");
        teamsByMember.remove(member);
        team.players.remove(member);
        Log.log("team %s - %s", team.getName(), member);
    }

    @Nullable public PlayerTeam getPlayersTeam(String member) { return teamsByMember.get(member); }
}
