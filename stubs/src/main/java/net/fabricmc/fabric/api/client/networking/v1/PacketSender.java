// Stand-in for Fabric API's PacketSender: the mod only receives it in listener signatures.
package net.fabricmc.fabric.api.client.networking.v1;

/**
 * Empty here, while Fabric's PacketSender declares methods for sending packets.
 */
public interface PacketSender {
}
