// Stand-in for Minecraft 1.20.1's net.minecraft.commands.arguments.selector.EntitySelector: @e/@s/@p/@a[...], names, UUIDs.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public class EntitySelector {
    private final String text;
    private final char kind; // 'e','s','p','a', 'n' = player name, 'u' = UUID
    private final String name;
    private UUID uuid;
    private final List<Predicate<Entity>> filters = new ArrayList<>();
    private int limit = Integer.MAX_VALUE;
    private String sort = "arbitrary";

    private EntitySelector(String text, char kind, String name) { this.text = text; this.kind = kind; this.name = name; }

    public static EntitySelector parse(String text) throws CommandSyntaxException {
        if (!text.startsWith("@")) {
            EntitySelector s;
            try { s = new EntitySelector(text, 'u', null); s.uuid = UUID.fromString(text); }
            catch (IllegalArgumentException e) { s = new EntitySelector(text, 'n', text); }
            return s;
        }
        // Only e, s, p and a are accepted here, whereas vanilla also knows @r for a random player.
        if (text.length() < 2 || "espa".indexOf(text.charAt(1)) < 0) throw new CommandSyntaxException("Unknown selector type '" + text + "'");
        EntitySelector s = new EntitySelector(text, text.charAt(1), null);
        if (s.kind == 'p') { s.limit = 1; s.sort = "nearest"; }
        String rest = text.substring(2);
        if (rest.isEmpty()) return s;
        if (!rest.startsWith("[") || !rest.endsWith("]")) throw new CommandSyntaxException("Invalid selector " + text);
        String body = rest.substring(1, rest.length() - 1).trim();
        if (body.isEmpty()) return s;
        for (String option : body.split(",")) {
            int eq = option.indexOf('=');
            if (eq < 0) throw new CommandSyntaxException("Expected value for option '" + option + "'");
            String key = option.substring(0, eq).trim(), value = option.substring(eq + 1).trim();
            boolean not = value.startsWith("!");
            String v = not ? value.substring(1) : value;
            try {
                switch (key) {
                    case "type" -> {
                        String id = new ResourceLocation(v).toString();
                        s.filters.add(e -> id.equals(String.valueOf(e.m_6095_())) != not);
                    }
                    case "tag" -> s.filters.add(e -> (v.isEmpty() ? e.m_19880_().isEmpty() : e.m_19880_().contains(v)) != not);
                    case "limit" -> {
                        s.limit = Integer.parseInt(value);
                        if (s.limit < 1) throw new CommandSyntaxException("Limit must be at least 1");
                    }
                    case "sort" -> {
                        if (!List.of("nearest", "furthest", "random", "arbitrary").contains(value))
                            throw new CommandSyntaxException("Invalid or unknown sort type '" + value + "'");
                        s.sort = value;
                    }
                    // Only type, tag, limit and sort are known here, whereas vanilla also accepts
                    // options such as distance, name, nbt and scores.
                    default -> throw new CommandSyntaxException("Unknown option '" + key + "'");
                }
            } catch (IllegalArgumentException e) {
                throw new CommandSyntaxException("Invalid value '" + value + "' for option '" + key + "'");
            }
        }
        return s;
    }

    /** The matching entities, in selector order (may be empty). */
    public List<Entity> find(CommandSourceStack source) {
        List<Entity> found = new ArrayList<>();
        switch (kind) {
            case 's' -> { if (source.getEntity() != null) found.add(source.getEntity()); }
            case 'e' -> source.getLevel().getAllEntitiesList().stream().filter(Entity::m_6084_).forEach(found::add);
            case 'p' -> source.getLevel().m_6907_().stream().filter(Entity::m_6084_).forEach(found::add);
            // Only players of the source's level are found here, whereas vanilla's @a without
            // position options searches every player on the server.
            case 'a' -> found.addAll(source.getLevel().m_6907_());
            // Names match case-sensitively here, whereas vanilla's player list lookup ignores
            // case.
            case 'n' -> source.getServer().m_6846_().m_11314_().stream()
                    .filter(p -> p.getScoreboardName().equals(name)).forEach(found::add);
            default -> { Entity e = source.getLevel().m_8791_(uuid); if (e != null) found.add(e); }
        }
        found.removeIf(e -> !filters.stream().allMatch(f -> f.test(e)));
        Comparator<Entity> byDistance = Comparator.comparingDouble(e -> e.m_20182_().m_82554_(source.getPosition()));
        switch (sort) {
            case "nearest" -> found.sort(byDistance);
            case "furthest" -> found.sort(byDistance.reversed());
            case "random" -> Collections.shuffle(found);
            default -> { }
        }
        return found.size() > limit ? new ArrayList<>(found.subList(0, limit)) : found;
    }

    @Override public String toString() { return text; }
}
