/*
 * Checks that ObtaRoContainer keeps the resolver list it was given, builds its own moduleData per
 * instance, and rejects null arguments with a NullPointerException whose message names the
 * parameter.
 */
package obtaro;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

import storage.StorageManager;

public class ObtaRoContainerTest {
    @Test
    public void containerKeepsResolversAndOwnsItsModuleData() {
        StorageManager storageManager = new StorageManager();
        List<String> resolvers = Collections.singletonList("resolver");
        ObtaRoContainer first = new ObtaRoContainer(storageManager, resolvers);
        ObtaRoContainer second = new ObtaRoContainer(storageManager, resolvers);
        // assertSame requires the same list object, not an equal one.
        assertSame(resolvers, first.obtaRoResolvers);
        assertNotNull(first.moduleData);
        // Two containers on the same storage manager and resolvers must still get separate module
        // data.
        assertNotSame(first.moduleData, second.moduleData);
    }

    @Test
    public void nullArgumentsFailNamingTheParameter() {
        assertNullFails(null, Collections.emptyList(), "storageManager");
        assertNullFails(new StorageManager(), null, "obtaRoResolvers");
    }

    /**
     * The raw Iterable parameter lets both null and an empty list be passed as resolvers.
     */
    private static void assertNullFails(StorageManager storageManager, Iterable resolvers, String name) {
        try {
            new ObtaRoContainer(storageManager, resolvers);
            fail("expected a NullPointerException for " + name);
        } catch (NullPointerException e) {
            // Passing the message as the assertion text shows what was thrown when the parameter
            // name is missing from it.
            assertTrue(e.getMessage(), e.getMessage().contains(name));
        }
    }
}
