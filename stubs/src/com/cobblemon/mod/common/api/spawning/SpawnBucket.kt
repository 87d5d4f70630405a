// Stand-in for Cobblemon's SpawnBucket (not the real library): a named spawn rarity bucket with its weight.
package com.cobblemon.mod.common.api.spawning

class SpawnBucket(val name: String, val weight: Float)
