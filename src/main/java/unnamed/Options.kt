package unnamed

// Option keys of the SharedStream use case.
object TargetOptions {
    const val TARGET_CLASS = "target.class"
    const val TARGET_NAME = "target.name"
}

enum class CaptureKind { STREAM_SHARING }

// The use case whose canonical name names its targets.
class SharedStream

open class ReadableOptions(@JvmField internal val values: MutableMap<String, Any?>) {
    // The stored value, else the default.
    fun retrieve(key: String, default: Any?): Any? = if (key in values) values[key] else default
}

class MutableOptions : ReadableOptions(LinkedHashMap()) {
    fun insert(key: String, value: Any?) {
        values[key] = value
    }
}

// A read-only copy: later changes to its source do not show in it.
class ImmutableOptions private constructor(values: MutableMap<String, Any?>) : ReadableOptions(values) {
    companion object {
        @JvmStatic
        fun copyOf(options: MutableOptions) = ImmutableOptions(LinkedHashMap(options.values))
    }
}

interface UseCaseOptions {
    val options: ImmutableOptions

    companion object {
        const val CAPTURE_KIND = "usecase.captureKind"
    }
}

class SharedStreamConfig(override val options: ImmutableOptions) : UseCaseOptions

interface ConfigHolder {
    fun getConfig(): MutableOptions
}

interface ConfigFactory {
    fun createRegistry(): UseCaseOptions
}
