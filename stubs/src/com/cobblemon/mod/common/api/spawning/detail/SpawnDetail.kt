// Stand-in for Cobblemon's SpawnDetail (not the real library): one spawn entry's bucket and weight.
package com.cobblemon.mod.common.api.spawning.detail

import com.cobblemon.mod.common.api.spawning.SpawnBucket

abstract class SpawnDetail(val bucket: SpawnBucket, val weight: Float)
