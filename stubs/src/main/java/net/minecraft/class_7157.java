package net.minecraft;

/** Stand-in for CommandRegistryAccess (class_7157): no member of it is called. */
public interface class_7157 {
}
