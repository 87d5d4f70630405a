// Stand-in for Cobblemon's PoseType (not the real library): the pose a Pokémon model is drawn in.
package com.cobblemon.mod.common.entity

enum class PoseType {
    PROFILE
}
