/*
 * Hands out a new, empty ModuleData on each call.
 */
package storage;

public class StorageManager {
    public ModuleData createModuleData() {
        return new ModuleData();
    }
}
