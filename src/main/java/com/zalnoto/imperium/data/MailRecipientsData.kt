/*
 * The parameter's default yields a no-argument constructor, so absent results stay empty.
 */
package com.zalnoto.imperium.data

data class MailRecipientsData(val results: List<MailRecipient> = emptyList())
