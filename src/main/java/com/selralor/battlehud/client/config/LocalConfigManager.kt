package com.selralor.battlehud.client.config

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import java.io.File
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.loader.api.FabricLoader
import org.slf4j.LoggerFactory

/**
 * A configuration manager that loads/saves registered config objects
 * as JSON files in a subdirectory of the config directory.
 */
@Environment(EnvType.CLIENT)
abstract class LocalConfigManager(val directory: String) {

    private val logger = LoggerFactory.getLogger("eclipse-battle-hud-config")
    private val entries: MutableList<ConfigEntry<*>> = mutableListOf()
    val gson: Gson = GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create()
    val configDir: File = FabricLoader.getInstance().configDir.resolve(directory).toFile()

    /**
     * Register a config class with a specific filename, using the reified type as the config class.
     */
    inline fun <reified T : Any> register(fileName: String, noinline defaultConfig: () -> T): Config<T> =
        register(T::class.java, fileName, defaultConfig)

    /**
     * Register a config class to be loaded/saved from its own JSON file.
     */
    fun <T : Any> register(configClass: Class<T>, fileName: String, defaultConfig: () -> T): Config<T> {
        val entry = ConfigEntry(configClass, fileName, defaultConfig, this)
        entries.add(entry)
        return Config(entry)
    }

    /**
     * Initialize and load all registered configs.
     */
    fun initializeAll() {
        // Created before any entry loads so a missing default file can be written. save() also
        // creates the parent, so entries read before this still work.
        configDir.mkdirs()
        entries.forEach { it.initialize() }
        logger.info("[${directory}] Initialized ${entries.size} config file(s)")
    }

    /**
     * Manages the lifecycle of a single config entry.
     */
    @Environment(EnvType.CLIENT)
    class ConfigEntry<T : Any>(
        val configClass: Class<T>,
        val fileName: String,
        val defaultConfig: () -> T,
        val manager: LocalConfigManager
    ) {
        val file: File
            get() = File(manager.configDir, fileName)

        private var _config: T? = null

        /**
         * Lazy fallback: if initializeAll() has not run yet, the first read loads (and possibly
         * writes) the file.
         */
        fun getConfig(): T = _config ?: load().also { _config = it }

        fun initialize() {
            _config = load()
        }

        private fun load(): T {
            if (!file.exists()) {
                val defaultValue = defaultConfig()
                save(defaultValue)
                return defaultValue
            }
            return try {
                val loadedJson: JsonElement = JsonParser.parseString(file.readText())
                // Valid JSON that is not an object (array, primitive, null) is overwritten on disk
                // with defaults.
                if (!loadedJson.isJsonObject) {
                    val fallback = defaultConfig()
                    save(fallback)
                    return fallback
                }
                // Start from the defaults so keys missing in the file keep their default values
                val merged = manager.gson.toJsonTree(defaultConfig()).asJsonObject
                // File values replace defaults key by key. A nested object from the file replaces
                // the default object whole rather than merging into it.
                loadedJson.asJsonObject.entrySet().forEach { (key, value) ->
                    merged.add(key, value)
                }
                // A null result from Gson is treated like a bad file: defaults are written back.
                manager.gson.fromJson(merged, configClass) ?: run {
                    val fallback = defaultConfig()
                    save(fallback)
                    fallback
                }
            } catch (e: Exception) {
                LoggerFactory.getLogger("eclipse-battle-hud-config")
                    .warn("[${manager.directory}] Failed to read $fileName, falling back to defaults", e)
                defaultConfig()
            }
        }

        /**
         * The default argument saves the current value, loading it first if nothing is cached.
         * Write errors are logged, never thrown.
         */
        fun save(value: T = getConfig()) {
            try {
                file.parentFile?.mkdirs()
                file.writeText(manager.gson.toJson(value))
            } catch (e: Exception) {
                LoggerFactory.getLogger("eclipse-battle-hud-config")
                    .error("[${manager.directory}] Failed to save $fileName", e)
            }
        }

        fun update(updater: (T) -> T) {
            // Memory changes first, so a failed write still leaves the new value in use for this
            // session.
            _config = updater(getConfig())
            save()
        }
    }

    /**
     * Public interface for accessing a config.
     */
    @Environment(EnvType.CLIENT)
    class Config<T : Any>(private val entry: ConfigEntry<T>) {
        val config: T get() = entry.getConfig()
        fun update(updater: (T) -> T) = entry.update(updater)
        fun save() = entry.save()
    }
}
