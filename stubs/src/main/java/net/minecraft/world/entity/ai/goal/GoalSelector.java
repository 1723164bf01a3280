// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.goal.GoalSelector: runs goals by priority and control flags.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

/**
 * Each pass sorts goals by priority first and has no disabled control flags. Vanilla walks goals
 * in insertion order and lets priority matter only when a goal takes over a flag holder.
 */
public class GoalSelector {
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);

    public void m_25352_(int priority, Goal goal) { availableGoals.add(new WrappedGoal(priority, goal)); }

    public void m_262460_(Predicate<Goal> filter) {
        for (WrappedGoal w : new ArrayList<>(availableGoals)) {
            if (filter.test(w.getGoal())) { w.m_8041_(); availableGoals.remove(w); }
        }
    }

    public Stream<WrappedGoal> m_25386_() { return new ArrayList<>(availableGoals).stream().filter(WrappedGoal::isRunning); }

    /** Stop goals that can't continue; start usable goals whose flags are free or held by a lower priority; tick the running ones. */
    public void m_25373_() {
        List<WrappedGoal> goals = new ArrayList<>(availableGoals);
        goals.sort(Comparator.comparingInt(WrappedGoal::getPriority));
        for (WrappedGoal w : goals) if (w.isRunning() && !w.m_8045_()) w.m_8041_();
        lockedFlags.values().removeIf(w -> !w.isRunning());
        for (WrappedGoal w : goals) {
            if (w.isRunning() || !w.getFlags().stream().allMatch(f -> !lockedFlags.containsKey(f) || lockedFlags.get(f).canBeReplacedBy(w))) continue;
            if (!w.m_8036_()) continue;
            for (Goal.Flag f : w.getFlags()) {
                WrappedGoal old = lockedFlags.put(f, w);
                if (old != null && old != w) old.m_8041_();
            }
            w.m_8056_();
        }
        for (WrappedGoal w : goals) if (w.isRunning()) w.m_8037_();
    }
}
