package com.selralor.core.client.bobbyfix

import com.google.common.util.concurrent.ThreadFactoryBuilder
import io.netty.channel.nio.NioEventLoopGroup
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/**
 * Provides a managed Netty event loop group for client-side connections.
 *
 * By default, a new [NioEventLoopGroup()][io.netty.channel.nio.NioEventLoopGroup]
 * spawns `2 × availableProcessors` threads.
 *
 * This optimizer provides a shared, fixed-size group of daemon threads that
 * can be reused across client connections.
 */
@Environment(EnvType.CLIENT)
object NettyOptimizer {

	/** Client IO thread count. */
	private const val CLIENT_IO_THREADS = 4

	/**
	 * Volatile for unsynchronized reads. Writes happen under the object lock in
	 * getClientEventLoopGroup.
	 */
	@Volatile
	private var clientGroup: NioEventLoopGroup? = null

	/**
	 * Returns (or creates) the managed [NioEventLoopGroup] for client connections.
	 *
	 * The group is lazily created on the first call and all threads are daemon
	 * threads named `"Netty Client IO #N"`.
	 *
	 * If the group has been shut down, a new group is created on the next call.
	 *
	 * @return the shared client [NioEventLoopGroup]
	 */
	@Synchronized
	fun getClientEventLoopGroup(): NioEventLoopGroup {
		var group = clientGroup
		// A group that is shutting down is replaced rather than handed out.
		if (group == null || group.isShutdown || group.isShuttingDown) {
			// Four threads regardless of CPU count. Daemon threads do not keep the JVM alive at
			// exit.
			group = NioEventLoopGroup(
				CLIENT_IO_THREADS,
				ThreadFactoryBuilder()
					.setNameFormat("Netty Client IO #%d")
					.setDaemon(true)
					.build()
			)
			clientGroup = group
		}
		return group
	}
}
