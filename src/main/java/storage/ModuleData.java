package storage;

/** The module data that a container owns. */
public class ModuleData {
}
