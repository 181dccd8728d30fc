/*
 * Presses the skill keys through the host and reads back what StandinServer received on
 * cobbleskills:activate_skill. A press made before the channel is declared is dropped, not queued:
 * afterwards only 1, 3, 3 arrive, not 2.
 */
package com.selralor.raid

import com.selralor.core.client.skills.SkillActivatePayload
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import standin.Host
import standin.StandinServer

/** Skill keys 1-3 send cobbleskills:activate_skill with the slot byte, one packet per press. */
class SkillKeysTest {
    @Test
    fun `skill keys send the slot, and presses are dropped while the server lacks the channel`() {
        Host.start("target/test-run/SkillKeysTest")
        Host.join()
        Host.press("key.eclipse_core_client.skill_2")
        Host.tick(1)
        assertTrue(StandinServer.sentOn("cobbleskills:activate_skill").isEmpty())

        StandinServer.declare("cobbleskills:activate_skill")
        Host.press("key.eclipse_core_client.skill_1")
        Host.press("key.eclipse_core_client.skill_3")
        Host.press("key.eclipse_core_client.skill_3")
        Host.tick(1)
        val sent = StandinServer.sentOn("cobbleskills:activate_skill")
        // Each press sends its own packet, repeats included, in press order. The payload is the
        // single slot byte.
        assertEquals(listOf(1, 3, 3), sent.map { StandinServer.decode<SkillActivatePayload>(it).slot })
        assertArrayEquals(byteArrayOf(1), sent[0].bytes())
    }
}
