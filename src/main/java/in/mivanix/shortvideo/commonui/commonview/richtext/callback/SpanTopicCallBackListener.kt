package `in`.mivanix.shortvideo.commonui.commonview.richtext.callback

import android.view.View
import `in`.mivanix.shortvideo.commonui.commonview.richtext.model.HashTagModel

/**
 * A tap on a #topic span of a RichTextView.
 */
interface SpanTopicCallBackListener {
    fun onTopicClick(view: View, topicModel: HashTagModel?)
}
