/*
 * Helpers shared by the executables: building a POST to a Bot API method, resolving the target
 * chat, and choosing between explicit entities and MarkdownV2.
 */
package executables

import broadcast.CaptionEntity
import broadcast.toJSONString
import core.Updating
import okhttp3.FormBody
import okhttp3.Request
import org.json.JSONObject
import updating.UpdatingChatId

internal fun botRequest(key: String, method: String, body: FormBody.Builder) =
    Request.Builder().post(body.build()).url("https://api.telegram.org/bot${key}/${method}").build()

/**
 * -1 means the chat the update came from; any other value is used as given.
 */
internal fun chatId(updating: JSONObject, chatId: Long) =
    if (chatId == -1L) Updating(updating).map(UpdatingChatId()).second.toString() else chatId.toString()

/**
 * With no entities the text is parsed as MarkdownV2 and must be escaped, as ToMarkdownSupported
 * does. With entities, no parse mode is sent.
 */
internal fun FormBody.Builder.formatting(entitiesName: String, entities: List<CaptionEntity>) =
    if (entities.isEmpty()) add("parse_mode", "MarkdownV2") else add(entitiesName, entities.toJSONString())
