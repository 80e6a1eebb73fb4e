/*
 * Keeps the resolvers it is given and a ModuleData that the storage manager creates once, in the
 * constructor. Both arguments are checked for null first, so a null throws before any field is
 * set.
 */
package obtaro;

import kotlin.jvm.internal.Intrinsics;

import storage.ModuleData;
import storage.StorageManager;

public final class ObtaRoContainer implements ObtaRoComponentContributor {
    public final Iterable obtaRoResolvers;
    public final ModuleData moduleData;

    public ObtaRoContainer(StorageManager storageManager, Iterable obtaRoResolvers) {
        super();
        Intrinsics.checkNotNullParameter(storageManager, "storageManager");
        Intrinsics.checkNotNullParameter(obtaRoResolvers, "obtaRoResolvers");
        this.obtaRoResolvers = obtaRoResolvers;
        this.moduleData = storageManager.createModuleData();
    }
}
