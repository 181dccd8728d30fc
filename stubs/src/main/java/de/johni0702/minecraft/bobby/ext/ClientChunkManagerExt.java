// Stand-in for the Bobby mod's extension of the client chunk manager: only what this mod calls.
package de.johni0702.minecraft.bobby.ext;

import de.johni0702.minecraft.bobby.FakeChunkManager;

public interface ClientChunkManagerExt {
    FakeChunkManager bobby_getFakeChunkManager();
}
