// Shared by the stand-in hosts (not a stand-in itself): the class loader a host gives the plugin jar.
package stubs;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;

/**
 * Looks in the jar before the host, for classes and resources. The jar holds none of the host's
 * APIs, so this only keeps a class path that also holds the plugin's classes (a test's) from
 * standing in for the jar, and gives each start fresh plugin classes.
 */
public final class PluginLoader extends URLClassLoader {
    public PluginLoader(Path jar, ClassLoader parent) throws IOException {
        super(new URL[]{jar.toUri().toURL()}, parent);
    }

    /**
     * Searches the jar first, unlike URLClassLoader, which asks the parent first.
     */
    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                try {
                    loaded = findClass(name);
                } catch (ClassNotFoundException e) {
                    return super.loadClass(name, resolve);
                }
            }
            return loaded;
        }
    }

    @Override
    public URL getResource(String name) {
        URL own = findResource(name);
        return own != null ? own : super.getResource(name);
    }
}
