// Plain stand-in for Minecraft, written from the mod's calls, not from the maker's code.
package net.minecraft.world.level.chunk;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/** A column of 16x16 block sections with its generation status and structure data. */
public abstract class ChunkAccess {
    private final ChunkPos pos;
    private final int minY;
    private final LevelChunkSection[] sections;
    private ChunkStatus status = ChunkStatus.EMPTY;
    private final Map<Structure, StructureStart> starts = new LinkedHashMap<>();
    private final Map<Structure, LongSet> references = new LinkedHashMap<>();
    /**
     * Once set by the server, every section write lands here: packed position to the placed
     * feature that wrote it ("controlled" outside any natural feature).
     */
    public Map<Long, String> featureWrites;

    protected ChunkAccess(ChunkPos pos, int minY, int height) {
        this.pos = pos;
        this.minY = minY;
        this.sections = new LevelChunkSection[height >> 4];
        for (int i = 0; i < sections.length; i++) sections[i] = new LevelChunkSection(this, minY + (i << 4));
    }

    public ChunkPos getPos() {
        return pos;
    }

    public boolean isUpgrading() {
        // Always false here, while vanilla gives true while the chunk holds pending upgrade data.
        return false;
    }

    public ChunkStatus getHighestGeneratedStatus() {
        return status;
    }

    public void setStatus(ChunkStatus status) {
        this.status = status;
    }

    public int getSectionIndex(int y) {
        return (y - minY) >> 4;
    }

    public LevelChunkSection getSection(int index) {
        return sections[index];
    }

    /**
     * A y outside the chunk's height throws an array index error here and in setBlockState, while
     * vanilla's proto chunk gives void air and ignores the write.
     */
    public BlockState getBlockState(BlockPos pos) {
        return sections[getSectionIndex(pos.getY())].getBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15);
    }

    public BlockState setBlockState(BlockPos pos, BlockState state) {
        return sections[getSectionIndex(pos.getY())].setBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15, state, false);
    }

    public Map<Structure, StructureStart> getAllStarts() {
        return starts;
    }

    public StructureStart getStartForStructure(Structure structure) {
        return starts.get(structure);
    }

    public void setStartForStructure(Structure structure, StructureStart start) {
        starts.put(structure, start);
    }

    public Map<Structure, LongSet> getAllReferences() {
        return references;
    }

    public void addReferenceForStructure(Structure structure, long startChunk) {
        references.computeIfAbsent(structure, s -> new LongOpenHashSet()).add(startChunk);
    }
}
