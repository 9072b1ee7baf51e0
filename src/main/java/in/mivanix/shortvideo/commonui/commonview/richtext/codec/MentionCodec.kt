/*
 * Converts text between a stored form where each mention is "@{id}" and a display form where it is
 * "@name", using an id-to-name map. The map is either built from a list of UserModel objects or
 * parsed from a JSON object string. encodeMentions applies such a map to edited text to produce
 * the stored form. decodeMentions and decodeMentionsWith parse a JSON map and expand each "@{id}"
 * back to a name. The object holds no state, so its methods can be called in any order.
 */
package `in`.mivanix.shortvideo.commonui.commonview.richtext.codec

import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import `in`.mivanix.shortvideo.commonui.commonview.richtext.model.UserModel
import `in`.mivanix.shortvideo.logging.Logger
import `in`.mivanix.shortvideo.network.json.JsonUtils

/**
 * Mention 编解码策略:
 *
 * 编码（存储格式）: "你好 @{uid}"
 * 解码（显示格式）: "你好 @alice"
 * 详细信息: "{"uid":"alice"}"
 */
object MentionCodec {
    /**
     * Keeps list order; if two users share an id, the later name wins but the entry keeps its
     * first position, since LinkedHashMap keeps the insertion order on a re-put.
     */
    fun toMentionMap(users: List<UserModel>?): LinkedHashMap<String, String> {
        val map = LinkedHashMap<String, String>()
        if (users == null || users.isEmpty()) {
            return map
        }
        for (userModel in users) {
            map[userModel.id] = userModel.name
        }
        return map
    }

    /**
     * Null or empty input, or JSON that raises JsonSyntaxException, yields an empty map; the
     * syntax error is logged rather than thrown.
     */
    fun parseMentionMap(detailInfo: String?): LinkedHashMap<String, String> {
        var map = LinkedHashMap<String, String>()
        if (detailInfo == null || detailInfo.isEmpty()) {
            return map
        }
        // The anonymous TypeToken subclass captures the full generic type, so Gson builds a
        // LinkedHashMap and not a raw map.
        val mapType = object : TypeToken<LinkedHashMap<String?, String?>?>() {
        }.type
        try {
            map = JsonUtils.instance.fromJsonType(detailInfo, mapType) as LinkedHashMap<String, String>
        } catch (e: JsonSyntaxException) {
            Logger.error(e)
        }
        return map
    }

    /**
     * Returns null when the map already has this id with a name equal after runs of spaces are
     * collapsed, e.g. "Ann  Lee" matches "Ann Lee"; otherwise the user comes back unchanged, as it
     * also does with a null map.
     */
    fun filterDuplicate(
        user: UserModel?,
        map: LinkedHashMap<String, String>?
    ): UserModel? {
        if (user == null || map == null) {
            return user
        }
        for ((key, value) in map) {
            if (key == user.id && (value.replace(" +".toRegex(), " ")
                    == user.name.replace(" +".toRegex(), " "))
            ) {
                //已经存在了,不再重复处理
                return null
            }
        }
        return user
    }

    /**
     * 从编辑态文本提取存储格式: "你好 @alice" → "你好 @{uid}"
     * 只替换确认过的 @displayName，忽略未确认的 @xxx
     *
     * @param mentionText 编辑框文本
     * @param detailMap   uid→displayName 映射
     * @return 存储格式文本, 如 "你好 @{uid}"
     */
    fun encodeMentions(
        mentionText: String?,
        detailMap: LinkedHashMap<String, String>?
    ): String {
        // An empty map is not rejected, so it returns the text unchanged, while a null map returns
        // "" and not the text.
        if (mentionText.isNullOrEmpty() || detailMap == null) return ""

        var limitText: String = mentionText

        // Entries are applied longest name first. Each name found in the original text
        // turns only the first remaining "@name" into "@{uid}". The replacement
        // is literal, not a regex.
        detailMap.entries.sortedByDescending { it.value.length }.forEach { (key, value) ->
            val findIndex = mentionText.indexOf(value)
            // The presence test looks for the bare name in the original text, while replaceFirst
            // works on the text as already changed. Example: map {u1:"al", u2:"alice"} and "hi
            // @alice @al" first gives "hi @{u2} @al" and then "hi @{u2} @{u1}". Shortest name
            // first would have turned "@alice" into "@{u1}ice".
            if (findIndex >= 0) {
                limitText = limitText.replaceFirst("@$value", "@{$key}")
            }
        }

        return limitText
    }

    // ---- 解码: JSON 映射 → 显示格式 ----

    /**
     * 解码: "你好 @{uid1} @{uid2}" + nameList → "你好 @alice @bob"
     */
    fun decodeMentions(
        text: String?,
        jsonNameList: String?
    ): String {
        // Null or empty text gives ""; a missing name list returns the text as it is.
        if (text.isNullOrEmpty()) return ""
        if (jsonNameList.isNullOrEmpty()) return text ?: ""
        var displayText: String = text ?: ""
        val mentionMap =
            parseMentionMap(jsonNameList)
        // Every occurrence of each id is replaced, and a space is appended: "hi @{u1}!" with
        // {u1:"bob"} becomes "hi @bob !". Ids absent from the map stay as "@{id}".
        for ((mentionId, displayName) in
            mentionMap.entries) {
            displayText = displayText.replace(
                "@{$mentionId}",
                "@" + displayName + " "
            )
        }
        return displayText
    }

    fun decodeMentionsWith(
        text: String?,
        jsonNameList: String?,
        names: Map<String, String>?
    ): String {
        if (text.isNullOrEmpty()) return ""
        var displayText: String = text ?: ""
        if (!jsonNameList.isNullOrEmpty()) {
            var mentionMap: Map<String, String>? = null
            val nameTypeToken =
                object : TypeToken<Map<String?, String?>?>() {
                }.type
            // Malformed JSON is logged and leaves mentionMap null.
            try {
                mentionMap =
                    JsonUtils.instance.fromJsonType(jsonNameList, nameTypeToken) as Map<String, String>
            } catch (e: JsonSyntaxException) {
                Logger.error(e)
            }
            // With no parsed map, the text is returned with its "@{id}" tokens intact.
            if (mentionMap != null) {
                for ((mentionId, displayName) in
                    mentionMap) {
                    displayText = displayText.replace(
                        "@{$mentionId}",
                        "@" + displayName + " "
                    )
                }
            }
        }

        return displayText
    }
}
