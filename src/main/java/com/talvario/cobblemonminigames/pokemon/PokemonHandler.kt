/*
 * Gives a reward Pokémon to a player, trying the party first and putting it in the PC when the
 * party add reports failure. Both branches send the same obtained line, with the species name
 * coloured by the reward rarity, followed by a line that names where the Pokémon went.
 */
package com.talvario.cobblemonminigames.pokemon

import com.talvario.cobblemonminigames.arcade.RewardRarity
import com.cobblemon.mod.common.Cobblemon
import com.cobblemon.mod.common.pokemon.Pokemon
import net.minecraft.class_124
import net.minecraft.class_1657
import net.minecraft.class_2561
import net.minecraft.class_3222

object PokemonHandler {

    fun addPokemonToPlayer(player: class_1657, pokemon: Pokemon, rarity: RewardRarity) {
        // Players that are not class_3222 get no Pokémon and no message.
        if (player !is class_3222) return

        val pokemonStorage = Cobblemon.storage.getParty(player)

        // The boolean result alone picks the branch; false is treated as a full party.
        val added = pokemonStorage.add(pokemon)

        if (added) {
            // The species name is appended in rarity.chatColor, so its colour reflects the reward
            // tier.
            player.method_7353(
                class_2561.method_43471("text.cobblemonminigames.pokemon_obtained")
                    .method_27692(class_124.field_1068)
                    .method_10852(
                        class_2561.method_43470(pokemon.species.name)
                            .method_27692(rarity.chatColor)
                    ),
                false
            )

            player.method_7353(
                class_2561.method_43471("text.cobblemonminigames.pokemon_added")
                    .method_27692(class_124.field_1068),
                false
            )
        } else {
            // Party is full, fall back to the PC
            val pcStorage = Cobblemon.storage.getPC(player)
            pcStorage.add(pokemon)

            player.method_7353(
                class_2561.method_43471("text.cobblemonminigames.pokemon_obtained")
                    .method_27692(class_124.field_1068)
                    .method_10852(
                        class_2561.method_43470(pokemon.species.name)
                            .method_27692(rarity.chatColor)
                    ),
                false
            )

            player.method_7353(
                class_2561.method_43471("text.cobblemonminigames.pokemon_added_to_pc")
                    .method_27692(class_124.field_1068),
                false
            )
        }
    }
}
