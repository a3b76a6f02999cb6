// Stand-in for Minecraft's GoalSelector: runs the goals a mob has, by priority, one per control.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

public class GoalSelector {
    private final List<WrappedGoal> goals = new ArrayList<>();

    public void addGoal(int priority, Goal goal) {
        goals.add(new WrappedGoal(priority, goal));
        goals.sort(Comparator.comparingInt(WrappedGoal::getPriority));
    }

    public void removeGoal(Goal goal) {
        goals.removeIf(wrapped -> {
            if (wrapped.getGoal() != goal) return false;
            if (wrapped.isRunning()) wrapped.stop();
            return true;
        });
    }

    public void removeAllGoals(Predicate<Goal> filter) {
        goals.removeIf(wrapped -> {
            if (!filter.test(wrapped.getGoal())) return false;
            if (wrapped.isRunning()) wrapped.stop();
            return true;
        });
    }

    public List<WrappedGoal> getAvailableGoals() { return goals; }

    /** Stops goals that may not go on, starts those whose controls are free or held by a less urgent goal, then ticks the running ones. */
    public void tick() {
        for (WrappedGoal goal : goals) if (goal.isRunning() && !goal.canContinueToUse()) goal.stop();
        for (WrappedGoal goal : goals) {
            if (goal.isRunning() || !goal.canUse()) continue;
            boolean free = true;
            for (WrappedGoal other : goals) {
                if (other != goal && other.isRunning() && other.getFlags().stream().anyMatch(goal.getFlags()::contains)
                        && (other.getPriority() <= goal.getPriority() || !other.isInterruptable())) free = false;
            }
            if (!free) continue;
            for (WrappedGoal other : goals) {
                if (other != goal && other.isRunning() && other.getFlags().stream().anyMatch(goal.getFlags()::contains)) other.stop();
            }
            goal.start();
        }
        for (WrappedGoal goal : goals) if (goal.isRunning()) goal.tick();
    }
}
