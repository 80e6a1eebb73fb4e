/*
 * An empty interface; implementing it adds no methods to a type.
 */
package obtaro;

public interface ObtaRoComponentContributor {
}
