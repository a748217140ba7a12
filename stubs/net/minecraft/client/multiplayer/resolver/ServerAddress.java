/* Stand-in for Minecraft's ServerAddress: host and port (25565 when not given). */
package net.minecraft.client.multiplayer.resolver;

public record ServerAddress(String host, int port) {
    public static ServerAddress parseString(String address) {
        int colon = address.lastIndexOf(':');
        // A bad port throws here; Minecraft returns an invalid address.
        return colon < 0 ? new ServerAddress(address, 25565)
                : new ServerAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
    }

    @Override public String toString() { return port == 25565 ? host : host + ":" + port; }
}
