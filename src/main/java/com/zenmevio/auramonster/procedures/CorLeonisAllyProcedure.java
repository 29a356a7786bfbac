/*
 * Runs a two-player consent handshake for a Cor Leonis ally mark. requestMark writes an outgoing
 * record on the requester and an incoming record on the target, each a UUID string plus a tick
 * countdown in the players' persistent data. onPlayerTick counts the countdowns down and drops
 * each record when its countdown ends. onEntityInteract routes a click to tryAccept, which needs
 * two sneaking clicks: the first arms a confirmation and the second calls
 * Ability5Procedure.setMarkedAlly. onLivingDeath clears marks and pending records that involve the
 * dead entity on the players it iterates.
 */
package com.zenmevio.auramonster.procedures;

import com.zenmevio.auramonster.balance.AuraBalance;
import com.zenmevio.auramonster.network.AuraMonsterModVariables;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "aura_monster_ct")
public final class CorLeonisAllyProcedure {
    /**
     * The FROM pair lives on the target and names the requester, the TO pair lives on the
     * requester and names the target, and the CONFIRM pair lives on the accepter once a first
     * shift-click arms it; each UUID key has a ticks key that tickRequest counts down.
     */
    private static final String REQUEST_FROM_KEY = "AuraCorRequestFromUUID";
    private static final String REQUEST_TICKS_KEY = "AuraCorRequestTicks";
    private static final String REQUEST_TO_KEY = "AuraCorRequestToUUID";
    private static final String REQUEST_TO_TICKS_KEY = "AuraCorRequestToTicks";
    private static final String REQUEST_CONFIRM_KEY = "AuraCorRequestConfirmUUID";
    private static final String REQUEST_CONFIRM_TICKS_KEY = "AuraCorRequestConfirmTicks";

    private CorLeonisAllyProcedure() {
    }

    /**
     * Only a player caster may request, and never on themself; both sides get the same countdown
     * from cor.request_ticks so they expire together.
     */
    static void requestMark(LivingEntity caster, ServerPlayer target) {
        if (!(caster instanceof ServerPlayer requester) || target == requester) {
            return;
        }
        if (!markablePlayer(target)) {
            requester.m_5661_(net.minecraft.network.chat.Component.m_237113_("Cor Leonis needs a survival or adventure player."), false);
            return;
        }
        double range = AuraBalance.get("cor.mark_range");
        // The range is squared before comparing, so a cor.mark_range of 8 allows a value up to 64;
        // an out-of-range request returns without any message.
        if (caster.m_20280_(target) > range * range) {
            return;
        }
        requester.getPersistentData().m_128359_(REQUEST_TO_KEY, target.m_20149_());
        requester.getPersistentData().m_128405_(REQUEST_TO_TICKS_KEY, AuraBalance.getInt("cor.request_ticks"));
        target.getPersistentData().m_128359_(REQUEST_FROM_KEY, requester.m_20149_());
        target.getPersistentData().m_128405_(REQUEST_TICKS_KEY, AuraBalance.getInt("cor.request_ticks"));
        // Dropping the target's confirmation keeps a confirmation armed for an earlier requester
        // from carrying over, so this request again needs two clicks.
        target.getPersistentData().m_128473_(REQUEST_CONFIRM_KEY);
        target.getPersistentData().m_128473_(REQUEST_CONFIRM_TICKS_KEY);
        target.m_5661_(net.minecraft.network.chat.Component.m_237113_(requester.m_7755_().getString() + " sent a Cor Leonis request. Shift + right-click them to accept."), false);
        requester.m_5661_(net.minecraft.network.chat.Component.m_237113_("Cor Leonis request sent to " + target.m_7755_().getString() + "."), false);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase is handled; without this filter every countdown would drop twice per
        // tick.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().m_5776_()) {
            return;
        }
        // All three pairs are ticked on every player, so someone who is both a requester and a
        // target has each side counted down independently.
        tickRequest(event.player, REQUEST_FROM_KEY, REQUEST_TICKS_KEY);
        tickRequest(event.player, REQUEST_TO_KEY, REQUEST_TO_TICKS_KEY);
        tickRequest(event.player, REQUEST_CONFIRM_KEY, REQUEST_CONFIRM_TICKS_KEY);
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        tryAccept(event.getEntity(), event.getTarget(), event);
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        // A null from m_20194_ also returns early, since the player loop below is reached through
        // it.
        if (dead.m_9236_().m_5776_() || dead.m_20194_() == null) {
            return;
        }
        String deadUuid = dead.m_20149_();
        for (ServerPlayer player : dead.m_20194_().m_6846_().m_11314_()) {
            AuraMonsterModVariables.PlayerVariables vars = AuraMonsterModVariables.get(player);
            boolean dirty = false;
            // A player's own death or the death of their marked ally clears the mark, the sense
            // counter and the burden; only this branch sets dirty, so variables are synced only
            // when they changed.
            if (player.m_20149_().equals(deadUuid) || deadUuid.equals(vars.markedAllyUUID)) {
                vars.markedAllyUUID = "";
                vars.corSenseTicks = 0;
                Ability5Procedure.clearCorBurden(player, vars);
                dirty = true;
            }
            // Pending records are dropped when the dead entity is named on either side or is the
            // player; they live in persistent data rather than the synced variables, so they do
            // not set dirty.
            if (deadUuid.equals(player.getPersistentData().m_128461_(REQUEST_FROM_KEY)) || player.m_20149_().equals(deadUuid) || deadUuid.equals(player.getPersistentData().m_128461_(REQUEST_TO_KEY))) {
                player.getPersistentData().m_128473_(REQUEST_FROM_KEY);
                player.getPersistentData().m_128473_(REQUEST_TICKS_KEY);
                player.getPersistentData().m_128473_(REQUEST_TO_KEY);
                player.getPersistentData().m_128473_(REQUEST_TO_TICKS_KEY);
                player.getPersistentData().m_128473_(REQUEST_CONFIRM_KEY);
                player.getPersistentData().m_128473_(REQUEST_CONFIRM_TICKS_KEY);
            }
            if (dirty) {
                vars.syncPlayerVariables(player);
            }
        }
    }

    /**
     * Needs a sneaking server player clicking another server player. Both sides' live records are
     * needed: the accepter's incoming request, and the clicked player's outgoing request naming the
     * accepter. Only the main-hand EntityInteract event is handled, so one click counts once.
     */
    private static void tryAccept(Player accepter, Entity clicked, PlayerInteractEvent event) {
        if (event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        if (accepter == null || accepter.m_9236_().m_5776_() || !accepter.m_6144_()) {
            return;
        }
        if (!(accepter instanceof ServerPlayer accepterPlayer) || !(clicked instanceof ServerPlayer requester)) {
            return;
        }
        // Both mirror records must still match and have ticks left; for example, if the requester
        // has since asked someone else, their TO key no longer names this accepter and the click
        // is ignored.
        boolean outgoing = accepter.m_20149_().equals(requester.getPersistentData().m_128461_(REQUEST_TO_KEY))
                && requester.getPersistentData().m_128451_(REQUEST_TO_TICKS_KEY) > 0;
        boolean incoming = requester.m_20149_().equals(accepter.getPersistentData().m_128461_(REQUEST_FROM_KEY))
                && accepter.getPersistentData().m_128451_(REQUEST_TICKS_KEY) > 0;
        if (!outgoing || !incoming) {
            return;
        }
        // If the accepter is no longer markable, the records on both sides are cleared at once
        // instead of being left to expire.
        if (!markablePlayer(accepterPlayer)) {
            accepter.m_5661_(net.minecraft.network.chat.Component.m_237113_("Cor Leonis can only mark survival or adventure players."), false);
            clearRequest(accepter, requester);
            event.setCanceled(true);
            return;
        }
        // The first shift-click only arms a confirmation; a second one while it is pending completes the mark.
        String requesterUuid = requester.m_20149_();
        // A confirmation counts only for this same requester and only while its countdown is
        // positive.
        boolean confirmed = requesterUuid.equals(accepter.getPersistentData().m_128461_(REQUEST_CONFIRM_KEY))
                && accepter.getPersistentData().m_128451_(REQUEST_CONFIRM_TICKS_KEY) > 0;
        if (!confirmed) {
            accepter.getPersistentData().m_128359_(REQUEST_CONFIRM_KEY, requesterUuid);
            // The confirmation window copies the ticks left on the request, so both expire on the
            // same tick; for example, 40 ticks left on the request gives 40 ticks to confirm.
            accepter.getPersistentData().m_128405_(REQUEST_CONFIRM_TICKS_KEY, accepter.getPersistentData().m_128451_(REQUEST_TICKS_KEY));
            accepter.m_5661_(net.minecraft.network.chat.Component.m_237113_(requester.m_7755_().getString() + " wants to add a Cor Leonis mark. Shift + right-click them again to confirm."), false);
            event.setCanceled(true);
            return;
        }
        // All records are removed before setMarkedAlly runs, so a further click finds no matching
        // records and cannot accept the same request twice.
        AuraMonsterModVariables.PlayerVariables vars = AuraMonsterModVariables.get(requester);
        accepter.getPersistentData().m_128473_(REQUEST_FROM_KEY);
        accepter.getPersistentData().m_128473_(REQUEST_TICKS_KEY);
        accepter.getPersistentData().m_128473_(REQUEST_CONFIRM_KEY);
        accepter.getPersistentData().m_128473_(REQUEST_CONFIRM_TICKS_KEY);
        requester.getPersistentData().m_128473_(REQUEST_TO_KEY);
        requester.getPersistentData().m_128473_(REQUEST_TO_TICKS_KEY);
        Ability5Procedure.setMarkedAlly(requester, accepter, vars);
        accepter.m_5661_(net.minecraft.network.chat.Component.m_237113_("Cor Leonis mark accepted. Damage transfer can be lethal."), false);
        event.setCanceled(true);
    }

    /**
     * Null counts as unmarkable; requestMark applies this test to the target and tryAccept applies
     * it to the accepter.
     */
    public static boolean markablePlayer(ServerPlayer player) {
        return player != null
                && !player.m_7500_()
                && !player.m_5833_();
    }

    /**
     * Removes the same set of keys that the accept path removes before marking, on the accepter
     * and on the requester.
     */
    private static void clearRequest(Player accepter, ServerPlayer requester) {
        accepter.getPersistentData().m_128473_(REQUEST_FROM_KEY);
        accepter.getPersistentData().m_128473_(REQUEST_TICKS_KEY);
        accepter.getPersistentData().m_128473_(REQUEST_CONFIRM_KEY);
        accepter.getPersistentData().m_128473_(REQUEST_CONFIRM_TICKS_KEY);
        requester.getPersistentData().m_128473_(REQUEST_TO_KEY);
        requester.getPersistentData().m_128473_(REQUEST_TO_TICKS_KEY);
    }

    /**
     * A value of 1 removes both keys instead of storing 0, so starting at 3 the stored ticks go 2,
     * 1 and are removed on the third call; zero or below does nothing.
     */
    private static void tickRequest(Player player, String uuidKey, String ticksKey) {
        int ticks = player.getPersistentData().m_128451_(ticksKey);
        if (ticks <= 0) {
            return;
        }
        if (ticks == 1) {
            player.getPersistentData().m_128473_(uuidKey);
            player.getPersistentData().m_128473_(ticksKey);
        } else {
            player.getPersistentData().m_128405_(ticksKey, ticks - 1);
        }
    }
}
