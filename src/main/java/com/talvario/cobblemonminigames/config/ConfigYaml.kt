package com.talvario.cobblemonminigames.config

import java.io.Writer
import org.yaml.snakeyaml.DumperOptions
import org.yaml.snakeyaml.Yaml

/**
 * Writes the config files as plain block-style YAML, which `Yaml().load` and `loadAs` read back.
 */
object ConfigYaml {
    fun dump(data: Map<String, *>, writer: Writer) {
        val options = DumperOptions().apply {
            defaultFlowStyle = DumperOptions.FlowStyle.BLOCK
            indent = 2
            indicatorIndent = 2
            indentWithIndicator = true
        }
        Yaml(options).dump(data, writer)
    }
}
