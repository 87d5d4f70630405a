/*
 * Declares the mod's sound events through one Architectury deferred register, so they reach the
 * game's sound registry together. Kotlin runs this object's initializers top to bottom the first
 * time any member is touched. SOUNDS is built first, and then each field calls sound, which queues
 * a factory under its name without creating a sound event yet. register() hands the whole queue to
 * the platform, and the factories run when the platform registers the entries, not before.
 */
package com.talvario.cobblemonminigames.mods

import com.talvario.cobblemonminigames.MiniGamesArcade
import dev.architectury.registry.registries.DeferredRegister
import dev.architectury.registry.registries.RegistrySupplier
import net.minecraft.class_2960
import net.minecraft.class_3414
import net.minecraft.class_7924

/**
 * Every sound the games play, each registered as `cobblemonminigames:<lower_case_name>`.
 */
object ModSounds {
    /**
     * This must stay declared above the sound fields, because object properties initialize in
     * order. A sound call that ran before this line would find SOUNDS still null and throw. The
     * registry key chosen here matches the type parameter.
     */
    val SOUNDS: DeferredRegister<class_3414> =
        DeferredRegister.create(MiniGamesArcade.MOD_ID, class_7924.field_41225)

    /**
     * Each string is used twice, as the register key and as the id path, so the two always agree.
     * It must therefore keep to id path characters (here lower case letters and underscores). A
     * bad one only fails when its factory runs at registration.
     */
    val ACTION_BUTTON: RegistrySupplier<class_3414> = sound("action_button")
    val COMMON_REWARD: RegistrySupplier<class_3414> = sound("common_reward")
    val DERBY_BET_TICK: RegistrySupplier<class_3414> = sound("derby_bet_tick")
    val DERBY_CONFIRM_BET: RegistrySupplier<class_3414> = sound("derby_confirm_bet")
    val DERBY_COUNTDOWN: RegistrySupplier<class_3414> = sound("derby_countdown")
    val DERBY_END: RegistrySupplier<class_3414> = sound("derby_end")
    val DERBY_GO: RegistrySupplier<class_3414> = sound("derby_go")
    val DERBY_SELECT: RegistrySupplier<class_3414> = sound("derby_select")
    val DISABLED_BUTTON: RegistrySupplier<class_3414> = sound("disabled_button")
    val ENABLED_BUTTON: RegistrySupplier<class_3414> = sound("enabled_button")
    val FLAPPY_BUTTERFREE_CRY: RegistrySupplier<class_3414> = sound("flappy_butterfree_cry")
    val FLAPPY_COUNTDOWN: RegistrySupplier<class_3414> = sound("flappy_countdown")
    val FLAPPY_FAINT: RegistrySupplier<class_3414> = sound("flappy_faint")
    val FLAPPY_FLAP: RegistrySupplier<class_3414> = sound("flappy_flap")
    val FLAPPY_GAME_OVER: RegistrySupplier<class_3414> = sound("flappy_game_over")
    val FLAPPY_HIT: RegistrySupplier<class_3414> = sound("flappy_hit")
    val FLAPPY_HI_SCORE: RegistrySupplier<class_3414> = sound("flappy_hi_score")
    val FLAPPY_SCORE_A: RegistrySupplier<class_3414> = sound("flappy_score_a")
    val FLAPPY_SCORE_B: RegistrySupplier<class_3414> = sound("flappy_score_b")
    val FLAPPY_SCORE_C: RegistrySupplier<class_3414> = sound("flappy_score_c")
    val FLAPPY_SCORE_C_HIGH: RegistrySupplier<class_3414> = sound("flappy_score_c_high")
    val FLAPPY_SCORE_D: RegistrySupplier<class_3414> = sound("flappy_score_d")
    val FLAPPY_SCORE_E: RegistrySupplier<class_3414> = sound("flappy_score_e")
    val FLAPPY_SCORE_F: RegistrySupplier<class_3414> = sound("flappy_score_f")
    val FLAPPY_SCORE_G: RegistrySupplier<class_3414> = sound("flappy_score_g")
    val FLAPPY_START: RegistrySupplier<class_3414> = sound("flappy_start")
    val RARE_REWARD: RegistrySupplier<class_3414> = sound("rare_reward")
    val ROULETTE_BALL_LAND: RegistrySupplier<class_3414> = sound("roulette_ball_land")
    val ROULETTE_BALL_ROLL: RegistrySupplier<class_3414> = sound("roulette_ball_roll")
    val ROULETTE_BOO: RegistrySupplier<class_3414> = sound("roulette_boo")
    val ROULETTE_FAIL: RegistrySupplier<class_3414> = sound("roulette_fail")
    val ROULETTE_SELECT: RegistrySupplier<class_3414> = sound("roulette_select")
    val ROULETTE_STUCK: RegistrySupplier<class_3414> = sound("roulette_stuck")
    val SLOT_BET: RegistrySupplier<class_3414> = sound("slot_bet")
    val SLOT_EXPLOSION: RegistrySupplier<class_3414> = sound("slot_explosion")
    val SLOT_GAME_CORNER: RegistrySupplier<class_3414> = sound("slot_game_corner")
    val SLOT_JACKPOT: RegistrySupplier<class_3414> = sound("slot_jackpot")
    val SLOT_PAYOUT_TICK: RegistrySupplier<class_3414> = sound("slot_payout_tick")
    val SLOT_REEL_STOP: RegistrySupplier<class_3414> = sound("slot_reel_stop")
    val SLOT_REEL_TIME: RegistrySupplier<class_3414> = sound("slot_reel_time")
    val SLOT_TOO_BAD: RegistrySupplier<class_3414> = sound("slot_too_bad")
    val SLOT_WIN: RegistrySupplier<class_3414> = sound("slot_win")
    val SNAKE_BERRY: RegistrySupplier<class_3414> = sound("snake_berry")
    val SNAKE_GAME_OVER: RegistrySupplier<class_3414> = sound("snake_game_over")
    val SNAKE_ONIX_CRY: RegistrySupplier<class_3414> = sound("snake_onix_cry")
    val SNAKE_START: RegistrySupplier<class_3414> = sound("snake_start")
    val SNAKE_WALL_HIT: RegistrySupplier<class_3414> = sound("snake_wall_hit")
    val STACKER_ADVANCE: RegistrySupplier<class_3414> = sound("stacker_advance")
    val STACKER_DROP: RegistrySupplier<class_3414> = sound("stacker_drop")
    val STACKER_INTRO: RegistrySupplier<class_3414> = sound("stacker_intro")
    val STACKER_POKENAV_OFF: RegistrySupplier<class_3414> = sound("stacker_pokenav_off")
    val STACKER_POKENAV_ON: RegistrySupplier<class_3414> = sound("stacker_pokenav_on")
    val STACKER_PRIZE: RegistrySupplier<class_3414> = sound("stacker_prize")
    val STACKER_SELECT: RegistrySupplier<class_3414> = sound("stacker_select")
    val STACKER_WIN: RegistrySupplier<class_3414> = sound("stacker_win")
    /**
     * These have no game prefix but are registered the same way. Renaming a field leaves its id
     * unchanged, because only the string sets the id.
     */
    val SUCCESS_SOUND: RegistrySupplier<class_3414> = sound("success_sound")
    val TICK_SOUND: RegistrySupplier<class_3414> = sound("tick_sound")
    val ULTRA_RARE_REWARD: RegistrySupplier<class_3414> = sound("ultra_rare_reward")
    val UNCOMMON_REWARD: RegistrySupplier<class_3414> = sound("uncommon_reward")
    val VOLTORB_FLIP_EXPLOSION: RegistrySupplier<class_3414> = sound("voltorb_flip_explosion")
    val VOLTORB_FLIP_NOTE: RegistrySupplier<class_3414> = sound("voltorb_flip_note")
    val VOLTORB_FLIP_REVEAL: RegistrySupplier<class_3414> = sound("voltorb_flip_reveal")
    val VOLTORB_FLIP_SCROLL: RegistrySupplier<class_3414> = sound("voltorb_flip_scroll")
    val VOLTORB_FLIP_SELECT: RegistrySupplier<class_3414> = sound("voltorb_flip_select")
    val VOLTORB_FLIP_WIN: RegistrySupplier<class_3414> = sound("voltorb_flip_win")

    /**
     * Returns a supplier at once. The lambda that builds the sound event from the mod-namespaced
     * id is kept by the register and run later, so no sound event exists while the fields above
     * initialize.
     */
    private fun sound(name: String): RegistrySupplier<class_3414> =
        SOUNDS.register(name) { class_3414.method_47908(class_2960.method_60655(MiniGamesArcade.MOD_ID, name)) }

    /**
     * The entries above are added when this object is first touched, so they are all in place
     * before this hooks the deferred register into the platform registry.
     */
    fun register() {
        // Minecraft freezes its registries once startup is done, so this must run during mod
        // initialization. The queued factories cannot be added to the registry after that point.
        SOUNDS.register()
    }
}
