// Stand-in for the Bukkit API (stubs/): only what the plugin calls.
package org.bukkit.persistence;

/** A value type for persistent data; T is the stored type, Z the type the caller sees. */
public final class PersistentDataType<T, Z> {
    public static final PersistentDataType<String, String> STRING = new PersistentDataType<>(String.class);

    final Class<Z> type;

    private PersistentDataType(Class<Z> type) {
        this.type = type;
    }
}
