// Stand-in for Minecraft's Path: here always the direct line from start to target.
package net.minecraft.world.level.pathfinder;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * getEntityPosAtNode ignores the entity and gives the node's bottom centre, where Minecraft
 * offsets by the entity's width. getEndNode on an empty path throws here rather than giving null.
 */
public class Path {
    private final List<Node> nodes;
    private final BlockPos target;
    private final boolean reached;
    private int nextNodeIndex;

    public Path(List<Node> nodes, BlockPos target, boolean reached) {
        this.nodes = nodes;
        this.target = target;
        this.reached = reached;
    }

    public boolean canReach() { return reached; }
    public BlockPos getTarget() { return target; }
    public Node getEndNode() { return nodes.get(nodes.size() - 1); }
    public int getNodeCount() { return nodes.size(); }
    public Node getNode(int index) { return nodes.get(index); }
    public int getNextNodeIndex() { return nextNodeIndex; }
    public void setNextNodeIndex(int index) { nextNodeIndex = index; }
    public boolean isDone() { return nextNodeIndex >= nodes.size(); }
    public Node getNextNode() { return nodes.get(nextNodeIndex); }
    public BlockPos getNextNodePos() { return getNextNode().asBlockPos(); }
    public void advance() { nextNodeIndex++; }
    public Vec3 getEntityPosAtNode(Entity entity, int index) { return Vec3.atBottomCenterOf(nodes.get(index).asBlockPos()); }
    public Vec3 getNextEntityPos(Entity entity) { return getEntityPosAtNode(entity, nextNodeIndex); }
}
