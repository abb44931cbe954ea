/*
 * Checks mailLinkTarget, which turns a link from a mail into a nav key and an optional invite
 * token. The page parameter counts only if it is one of the given keys. A valid invite_token, such
 * as the 64-character lowercase one here, opens alliance with that token ahead of page. An
 * uppercase or short token is ignored.
 */
package com.zalnoto.imperium.ui.components

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class MailLinkTargetTest {
    private val keys = setOf("com", "mail", "alliance")
    private val token = "0123456789abcdef".repeat(4)

    @Test fun pageParameterOpensKnownNavKeysOnly() {
        assertEquals("mail" to null, mailLinkTarget("https://zalnoto.com/game?page=mail", keys))
        assertEquals("com" to null, mailLinkTarget("https://zalnoto.com/game?x=1&page=com", keys))
        assertNull(mailLinkTarget("https://zalnoto.com/game?page=admin", keys))
        assertNull(mailLinkTarget("https://zalnoto.com/game", keys))
    }

    @Test fun validInviteTokenOpensAllianceAndWinsOverPage() {
        assertEquals("alliance" to token, mailLinkTarget("https://zalnoto.com/?page=mail&invite_token=$token", keys))
        assertEquals("mail" to null, mailLinkTarget("https://zalnoto.com/?page=mail&invite_token=${token.uppercase()}", keys))
        assertNull(mailLinkTarget("https://zalnoto.com/?invite_token=abc", keys))
    }
}
