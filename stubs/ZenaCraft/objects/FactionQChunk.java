// Stand-in for a ZenaFactions region of 100x100 chunks; each chunk's byte is a faction ID, -1 unclaimed.
package ZenaCraft.objects;

import java.io.Serializable;
import java.util.Arrays;

public record FactionQChunk(String getName, double[] getPos, int[] getSign, byte[][] getChunkData) implements Serializable {

    public FactionQChunk(String name, double[] pos, int[] sign) {

        this(name, pos, sign, new byte[100][100]);
        for(byte[] row : getChunkData) Arrays.fill(row, (byte) -1);
    }
}
