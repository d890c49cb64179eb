// Stand-in for the Bukkit API: the object stream that reads item stacks back.
package org.bukkit.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * Plain Java deserialization with a context-class-loader fallback, unlike Bukkit's
 * ConfigurationSerializable-aware stream.
 */
public class BukkitObjectInputStream extends ObjectInputStream {
    public BukkitObjectInputStream(InputStream in) throws IOException {
        super(in);
    }

    @Override
    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        try {
            return super.resolveClass(desc);
        } catch (ClassNotFoundException e) {
            return Class.forName(desc.getName(), false, Thread.currentThread().getContextClassLoader());
        }
    }
}
