// Stand-in for the game (Minecraft): a block position, and the position iterators the files use.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class BlockPos extends Vec3i {
    public static final BlockPos f_121853_ = new BlockPos(0, 0, 0);

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    /** The block that contains a position. */
    public static BlockPos m_274446_(Position position) {
        return new BlockPos((int) Math.floor(position.x()), (int) Math.floor(position.y()), (int) Math.floor(position.z()));
    }

    public BlockPos m_7495_() {
        return m_7918_(0, -1, 0);
    }

    public BlockPos m_7494_() {
        return m_7918_(0, 1, 0);
    }

    public BlockPos m_7918_(int dx, int dy, int dz) {
        return new BlockPos(x + dx, y + dy, z + dz);
    }

    public BlockPos m_175288_(int newY) {
        return new BlockPos(x, newY, z);
    }

    /** An immutable copy. */
    public BlockPos m_7949_() {
        return this;
    }

    /**
     * One mutable position walked in square rings around center, nearest ring first, in the plane
     * of the two directions.
     */
    public static Iterable<MutableBlockPos> m_121935_(BlockPos center, int radius, Direction first, Direction second) {
        return () -> new Iterator<>() {
            private final MutableBlockPos pos = new MutableBlockPos();
            private int ring;
            private int index;

            @Override
            public boolean hasNext() {
                return ring <= radius;
            }

            @Override
            public MutableBlockPos next() {
                int side = 2 * ring;
                int a;
                int b;
                // Each ring walks its four sides of length side; ring 0 is the center alone.
                if (ring == 0) {
                    a = 0;
                    b = 0;
                } else if (index < side) {
                    a = -ring + index;
                    b = -ring;
                } else if (index < 2 * side) {
                    a = ring;
                    b = -ring + index - side;
                } else if (index < 3 * side) {
                    a = ring - (index - 2 * side);
                    b = ring;
                } else {
                    a = -ring;
                    b = ring - (index - 3 * side);
                }
                if (++index >= Math.max(1, 4 * side)) {
                    ring++;
                    index = 0;
                }
                return pos.m_122178_(center.x + a * first.stepX + b * second.stepX,
                        center.y + a * first.stepY + b * second.stepY,
                        center.z + a * first.stepZ + b * second.stepZ);
            }
        };
    }

    /** The positions in the box around center, nearest first by Manhattan distance. */
    public static Iterable<BlockPos> m_121925_(BlockPos center, int dx, int dy, int dz) {
        // Builds the whole box at once, with a new object for each position, while the game yields
        // them lazily through one reused mutable position that callers must copy.
        List<BlockPos> result = new ArrayList<>();
        m_121940_(center.m_7918_(-dx, -dy, -dz), center.m_7918_(dx, dy, dz)).forEach(result::add);
        result.sort(Comparator.comparingInt(p -> Math.abs(p.x - center.x) + Math.abs(p.y - center.y) + Math.abs(p.z - center.z)));
        return result;
    }

    /** Every position in the box between a and b, both included. */
    public static Iterable<BlockPos> m_121940_(BlockPos a, BlockPos b) {
        // Gives a new object for each position, while the game reuses one mutable position as it
        // iterates.
        List<BlockPos> result = new ArrayList<>();
        for (int y = Math.min(a.y, b.y); y <= Math.max(a.y, b.y); y++) {
            for (int z = Math.min(a.z, b.z); z <= Math.max(a.z, b.z); z++) {
                for (int x = Math.min(a.x, b.x); x <= Math.max(a.x, b.x); x++) {
                    result.add(new BlockPos(x, y, z));
                }
            }
        }
        return result;
    }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() {
            super(0, 0, 0);
        }

        public MutableBlockPos m_122178_(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }

        @Override
        public BlockPos m_7949_() {
            return new BlockPos(x, y, z);
        }
    }
}
