// Stand-in for the game's client world (intermediary class_638): only what this mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents;

public class class_638 extends class_1937 {
    private final List<class_1297> entities = new CopyOnWriteArrayList<>();
    /** Host hook: the chunk manager method_2935 returns. */
    public class_631 standinChunkManager = new class_631();

    public class_638() {
        this(class_2960.method_60655("minecraft", "overworld"));
    }

    public class_638(class_2960 dimension) {
        super(dimension, true);
    }

    /** The players in this world. */
    public List<class_742> method_18456() {
        // Built afresh on each call by filtering the entities, unlike the game's world, which
        // returns its own kept player list.
        List<class_742> players = new ArrayList<>();
        for (class_1297 e : entities) {
            if (e instanceof class_742 p) players.add(p);
        }
        return players;
    }

    public class_631 method_2935() {
        return standinChunkManager;
    }

    /** Host hook: adds an entity and fires ClientEntityEvents.ENTITY_LOAD. */
    public void standinAddEntity(class_1297 entity) {
        entity.standinWorld = this;
        entity.standinRemoved = false;
        entities.add(entity);
        ClientEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
    }

    /** Host hook: removes an entity (marking it removed) and fires ClientEntityEvents.ENTITY_UNLOAD. */
    public void standinRemoveEntity(class_1297 entity) {
        if (!entities.remove(entity)) return;
        entity.standinRemoved = true;
        ClientEntityEvents.ENTITY_UNLOAD.invoker().onUnload(entity, this);
    }

    /** Host hook: the entities in this world, in the order added. */
    public List<class_1297> standinEntities() {
        return List.copyOf(entities);
    }

    /** One tick: the clock advances and every entity takes its step. */
    @Override
    public void standinTick() {
        super.standinTick();
        for (class_1297 e : entities) e.standinTick();
    }
}
