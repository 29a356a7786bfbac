/*
 * Keeps pocket-room state as one server-wide saved record made of five compound maps: room
 * contents by key, active and emergency rooms by owner, integer states of forbidden doors, and the
 * keys of player-placed doors. get fetches or creates the record through the storage of the level
 * returned by m_129783_. load copies each map back when it is present, and m_7176_ writes all five
 * under fixed names. Each setter returns early on a null or empty key; otherwise it changes its
 * map and then calls m_77762_.
 */
package com.zenmevio.auramonster.helpers;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * Сохранённые данные карманных комнат: содержимое, активные и аварийные комнаты,
 * состояния запрещённых дверей и двери, поставленные игроками.
 */
public class PocketDoorStorage extends SavedData {
    /**
     * Name under which the record is kept; a different value would make existing worlds start from
     * an empty record.
     */
    private static final String ID = "aura_monster_ct_pockets";

    private final CompoundTag contents = new CompoundTag();
    private final CompoundTag active = new CompoundTag();
    private final CompoundTag emergency = new CompoundTag();
    private final CompoundTag forbiddenDoors = new CompoundTag();
    private final CompoundTag placedDoors = new CompoundTag();

    public static PocketDoorStorage get(MinecraftServer server) {
        DimensionDataStorage storage = server.m_129783_().m_8895_();
        return storage.m_164861_(PocketDoorStorage::load, PocketDoorStorage::new, ID);
    }

    /**
     * Each map is read only when the tag holds a compound (NBT type id 10) under that name, so a
     * record missing a section loads with that section empty.
     */
    public static PocketDoorStorage load(CompoundTag tag) {
        PocketDoorStorage data = new PocketDoorStorage();
        if (tag.m_128425_("contents", 10)) {
            data.contents.m_128391_(tag.m_128469_("contents"));
        }
        if (tag.m_128425_("active", 10)) {
            data.active.m_128391_(tag.m_128469_("active"));
        }
        if (tag.m_128425_("emergency", 10)) {
            data.emergency.m_128391_(tag.m_128469_("emergency"));
        }
        if (tag.m_128425_("forbiddenDoors", 10)) {
            data.forbiddenDoors.m_128391_(tag.m_128469_("forbiddenDoors"));
        }
        if (tag.m_128425_("placedDoors", 10)) {
            data.placedDoors.m_128391_(tag.m_128469_("placedDoors"));
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128365_("contents", contents.m_6426_());
        tag.m_128365_("active", active.m_6426_());
        tag.m_128365_("emergency", emergency.m_6426_());
        tag.m_128365_("forbiddenDoors", forbiddenDoors.m_6426_());
        tag.m_128365_("placedDoors", placedDoors.m_6426_());
        return tag;
    }

    /**
     * A null key, or a key not holding a compound, gives a new empty tag rather than null.
     */
    public CompoundTag content(String key) {
        return key != null && contents.m_128425_(key, 10)
                ? contents.m_128469_(key).m_6426_() : new CompoundTag();
    }

    /**
     * A null tag, or one for which m_128456_ holds, removes the entry instead of storing it, so an
     * empty room reads back the same as a missing one.
     */
    public void setContent(String key, CompoundTag tag) {
        if (key == null || key.isEmpty()) return;
        if (tag == null || tag.m_128456_()) contents.m_128473_(key);
        else contents.m_128365_(key, tag.m_6426_());
        m_77762_();
    }

    public CompoundTag activeRoom(String owner) {
        return owner != null && active.m_128425_(owner, 10)
                ? active.m_128469_(owner).m_6426_() : new CompoundTag();
    }

    /**
     * Returns a new set, so callers can clear active rooms while iterating over it.
     */
    public Set<String> activeOwners() {
        return new HashSet<>(active.m_128431_());
    }

    /**
     * Follows the same rules as setContent, keyed by owner.
     */
    public void setActiveRoom(String owner, CompoundTag tag) {
        if (owner == null || owner.isEmpty()) return;
        if (tag == null || tag.m_128456_()) active.m_128473_(owner);
        else active.m_128365_(owner, tag.m_6426_());
        m_77762_();
    }

    public void clearActiveRoom(String owner) {
        if (owner == null || owner.isEmpty()) return;
        active.m_128473_(owner);
        m_77762_();
    }

    public CompoundTag emergencyRoom(String owner) {
        return owner != null && emergency.m_128425_(owner, 10)
                ? emergency.m_128469_(owner).m_6426_() : new CompoundTag();
    }

    /**
     * Returns a new set for the same reason as activeOwners.
     */
    public Set<String> emergencyKeys() {
        return new HashSet<>(emergency.m_128431_());
    }

    /**
     * Follows the same rules as setContent, keyed by owner.
     */
    public void setEmergencyRoom(String owner, CompoundTag tag) {
        if (owner == null || owner.isEmpty()) return;
        if (tag == null || tag.m_128456_()) emergency.m_128473_(owner);
        else emergency.m_128365_(owner, tag.m_6426_());
        m_77762_();
    }


    public void clearEmergencyRoom(String owner) {
        if (owner == null || owner.isEmpty()) return;
        emergency.m_128473_(owner);
        m_77762_();
    }

    /**
     * Returns 0 when the key holds no int (NBT type id 3), so 0 stands for "no state".
     */
    public int forbiddenDoorState(String key) {
        return key != null && forbiddenDoors.m_128425_(key, 3) ? forbiddenDoors.m_128451_(key) : 0;
    }

    /**
     * A state of 0 or below deletes the key, so only positive states are stored and the 0 default
     * of forbiddenDoorState covers the rest.
     */
    public void setForbiddenDoorState(String key, int state) {
        if (key == null || key.isEmpty()) return;
        if (state <= 0) forbiddenDoors.m_128473_(key);
        else forbiddenDoors.m_128405_(key, state);
        m_77762_();
    }

    /**
     * Only the presence of the key is checked; the stored boolean value is never read.
     */
    public boolean playerPlacedDoor(String key) {
        return key != null && placedDoors.m_128441_(key);
    }

    /**
     * No method in this class removes keys from placedDoors, so a marked door stays marked.
     */
    public void markPlayerPlacedDoor(String key) {
        if (key == null || key.isEmpty()) return;
        placedDoors.m_128379_(key, true);
        m_77762_();
    }

}
