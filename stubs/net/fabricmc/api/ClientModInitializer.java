/* Stand-in for Fabric Loader's ClientModInitializer (a "client" entrypoint). */
package net.fabricmc.api;

@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
