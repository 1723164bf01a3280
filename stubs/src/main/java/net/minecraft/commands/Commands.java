// Stand-in for Minecraft 1.20.1's net.minecraft.commands.Commands: the server's dispatcher with the vanilla commands the host offers.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import host.Log;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands() {
        dispatcher.register("player", Commands::player);
        dispatcher.register("summon", Commands::summon);
        dispatcher.register("damage", Commands::damage);
        dispatcher.register("kill", Commands::kill);
        dispatcher.register("use", Commands::use);
        dispatcher.register("execute", this::execute);
        dispatcher.register("data", Commands::data);
        dispatcher.register("reload", Commands::reload);
    }

    /** getDispatcher */
    public CommandDispatcher<CommandSourceStack> m_82094_() { return dispatcher; }

    /** performPrefixedCommand: strips a leading "/", runs, and turns any failure (already logged) into 0 */
    public int m_230957_(CommandSourceStack source, String command) {
        try {
            return dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, source);
        } catch (CommandSyntaxException e) {
            // Nothing is sent back to the source here, whereas vanilla sends the error message to
            // the command source.
            return 0;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return 0;
        }
    }

    // ---- argument helpers ----
    private static void need(List<String> args, int n, String usage) throws CommandSyntaxException {
        if (args.size() < n) throw new CommandSyntaxException("Incomplete command, usage: " + usage);
    }

    /** A coordinate: a number, or ~ / ~n relative to base. */
    private static double coord(String s, double base) throws CommandSyntaxException {
        if (s.startsWith("~")) return base + (s.length() > 1 ? number(s.substring(1)) : 0);
        return number(s);
    }

    public static double number(String s) throws CommandSyntaxException {
        try { return Double.parseDouble(s); }
        catch (NumberFormatException e) { throw new CommandSyntaxException("Expected a number but found '" + s + "'"); }
    }

    private static double[] pos(CommandSourceStack src, List<String> args, int at) throws CommandSyntaxException {
        var p = src.getPosition();
        if (args.size() < at + 3) return new double[] {p.f_82479_, p.f_82480_, p.f_82481_};
        return new double[] {coord(args.get(at), p.f_82479_), coord(args.get(at + 1), p.f_82480_), coord(args.get(at + 2), p.f_82481_)};
    }

    /** Entities of a selector; none is an error, as vanilla's entity arguments. */
    public static List<Entity> entities(CommandSourceStack src, String selector) throws CommandSyntaxException {
        List<Entity> found = EntitySelector.parse(selector).find(src);
        if (found.isEmpty()) throw new CommandSyntaxException("No entity was found");
        return found;
    }

    // ---- commands ----
    /** player <name> <x> <y> <z>: joins a player (the first is the local client's) */
    private static int player(CommandSourceStack src, List<String> args) throws CommandSyntaxException {
        need(args, 1, "player <name> <x> <y> <z>");
        MinecraftServer server = src.getServer();
        if (server.m_6846_().m_11314_().stream().anyMatch(p -> p.getScoreboardName().equals(args.get(0))))
            throw new CommandSyntaxException("Player " + args.get(0) + " is already on the server");
        double[] p = pos(src, args, 1);
        server.addPlayer(args.get(0), p[0], p[1], p[2]);
        return 1;
    }

    /** summon <type> [x y z] */
    private static int summon(CommandSourceStack src, List<String> args) throws CommandSyntaxException {
        need(args, 1, "summon <type> [<x> <y> <z>]");
        EntityType<?> type = EntityType.byString(args.get(0))
                .orElseThrow(() -> new CommandSyntaxException("Can't find element '" + args.get(0) + "' of type 'minecraft:entity_type'"));
        double[] p = pos(src, args, 1);
        ServerLevel level = src.getLevel();
        Entity e = type.m_20615_(level);
        if (e == null || e instanceof Player) throw new CommandSyntaxException("Unable to summon entity");
        e.m_7678_(p[0], p[1], p[2], e.m_146908_(), e.m_146909_());
        if (!level.m_7967_(e)) throw new CommandSyntaxException("Unable to summon entity due to duplicate UUIDs");
        return 1;
    }

    /** damage <selector> <amount> [<damageType>] [by <entity>]: generic damage unless a type is given; fails if no target took it */
    private static int damage(CommandSourceStack src, List<String> args) throws CommandSyntaxException {
        need(args, 2, "damage <target> <amount> [<damageType>] [by <entity>]");
        float amount = (float) number(args.get(1));
        if (amount < 0) throw new CommandSyntaxException("Amount must be a number of at least 0");
        int by = args.indexOf("by");
        if (by >= 0) need(args, by + 2, "damage <target> <amount> [<damageType>] [by <entity>]");
        Entity cause = by >= 0 ? entities(src, args.get(by + 1)).get(0) : null;
        // Any identifier is accepted here, and only its path becomes the type name, whereas
        // vanilla looks the damage type up in its registry and rejects unknown ones.
        String type = args.size() > 2 && by != 2 ? new ResourceLocation(args.get(2)).getPath() : "generic";
        DamageSource source = new DamageSource(type, cause, cause);
        int hurt = 0;
        for (Entity e : entities(src, args.get(0)))
            if (e.m_6469_(source, amount)) hurt++;
        if (hurt == 0) throw new CommandSyntaxException("Target either is invulnerable or the damage was not applied");
        return hurt;
    }

    /** kill [selector] (default @s) */
    private static int kill(CommandSourceStack src, List<String> args) throws CommandSyntaxException {
        List<Entity> targets = entities(src, args.isEmpty() ? "@s" : args.get(0));
        targets.forEach(Entity::m_6074_);
        return targets.size();
    }

    /** use <item> <x> <y> <z>: the executing player (else the local player) uses the item on that block */
    private static int use(CommandSourceStack src, List<String> args) throws CommandSyntaxException {
        need(args, 4, "use <item> <x> <y> <z>");
        Item item;
        try { item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(args.get(0))); }
        catch (IllegalArgumentException e) { item = null; }
        if (item == null) throw new CommandSyntaxException("Unknown item '" + args.get(0) + "'");
        Player player = src.getEntity() instanceof Player p ? p : src.getServer().getLocalPlayer();
        if (player == null) throw new CommandSyntaxException("No player to use the item");
        double[] p = pos(src, args, 1);
        BlockPos block = BlockPos.m_274561_(p[0], p[1], p[2]);
        boolean used = item.useOnBlock(src.getLevel(), player, block);
        Log.log("use %s on %s by %s: %s", args.get(0), block, player.getScoreboardName(), used ? "success" : "pass");
        return used ? 1 : 0;
    }

    /** execute (as <selector>)* run <command>: runs the command once per executor; failures of one run are skipped */
    private int execute(CommandSourceStack src, List<String> args) throws CommandSyntaxException {
        List<CommandSourceStack> sources = List.of(src);
        int i = 0;
        while (i < args.size() && args.get(i).equals("as")) {
            need(args, i + 2, "execute as <targets> run <command>");
            List<CommandSourceStack> next = new ArrayList<>();
            EntitySelector selector = EntitySelector.parse(args.get(i + 1));
            for (CommandSourceStack s : sources) for (Entity e : selector.find(s)) next.add(s.withEntity(e));
            sources = next;
            i += 2;
        }
        if (i >= args.size() - 1 || !args.get(i).equals("run"))
            throw new CommandSyntaxException("Unknown or incomplete command: execute " + String.join(" ", args));
        String command = String.join(" ", args.subList(i + 1, args.size()));
        int ok = 0;
        for (CommandSourceStack s : sources) {
            try { dispatcher.execute(command, s); ok++; } catch (CommandSyntaxException | RuntimeException ignored) { }
        }
        return ok;
    }

    /** data get entity <selector> [key]: logs the entity's saved NBT */
    private static int data(CommandSourceStack src, List<String> args) throws CommandSyntaxException {
        need(args, 3, "data get entity <target> [<path>]");
        if (!args.get(0).equals("get") || !args.get(1).equals("entity"))
            throw new CommandSyntaxException("Only 'data get entity' is supported");
        List<Entity> found = entities(src, args.get(2));
        if (found.size() > 1) throw new CommandSyntaxException("Only one entity is allowed, but the provided selector allows more than one");
        Entity e = found.get(0);
        CompoundTag tag = e.saveWithoutId(new CompoundTag());
        // Only a top-level key is looked up here, whereas vanilla parses an NBT path, including
        // nested and indexed ones. Also, the result here is always 1, whereas vanilla returns a
        // number taken from the value found, such as a list's size.
        Object shown = args.size() > 3 ? tag.get(args.get(3)) : tag;
        if (shown == null) throw new CommandSyntaxException("Found no elements matching " + args.get(3));
        Log.log("%s has the following entity data: %s", Level.describe(e), shown);
        return 1;
    }

    /** reload: saves every non-player entity, unloads it and loads it into a new instance of its type, like a world reload */
    private static int reload(CommandSourceStack src, List<String> args) {
        // Vanilla's reload command reloads data packs instead, and it saves or re-creates no
        // entity.
        ServerLevel level = src.getLevel();
        List<CompoundTag> saved = new ArrayList<>();
        for (Entity e : level.getAllEntitiesList()) {
            if (e instanceof Player) continue;
            CompoundTag tag = new CompoundTag();
            if (!e.save(tag)) { Log.log("reload: %s is not saved", Level.describe(e)); continue; }
            saved.add(tag);
            e.setRemoved(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        }
        int loaded = 0;
        for (CompoundTag tag : saved) {
            Entity e = EntityType.byString(tag.m_128461_("id")).map(t -> t.m_20615_(level)).orElse(null);
            if (e == null) { Log.log("reload: cannot create %s", tag.m_128461_("id")); continue; }
            e.load(tag);
            if (level.m_7967_(e)) loaded++;
        }
        Log.log("reloaded %d of %d entities", loaded, saved.size());
        return loaded;
    }
}
