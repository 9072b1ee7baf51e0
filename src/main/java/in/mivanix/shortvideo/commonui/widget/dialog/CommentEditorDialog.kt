/*
 * Bottom-anchored input dialog for writing a comment with @-mentions, which reports user actions
 * to a CommentListener. The caller sets the text, hint and mention map, and show() applies them to
 * the RichEditText. show() then highlights the mentions, moves the cursor to the end and forces
 * the soft keyboard open. In onCreate, a TextWatcher keeps the latest text in content, trims input
 * past maxLength and enables the submit button only when there is text. dismiss() rebuilds the
 * mention map from the editor, passes the cursor, text and map to onDismiss, and then empties the
 * editor.
 */
package `in`.mivanix.shortvideo.commonui.widget.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import `in`.mivanix.shortvideo.analytics.Analytics
import `in`.mivanix.shortvideo.commonui.R
import `in`.mivanix.shortvideo.commonui.commonview.richtext.RichEditText
import `in`.mivanix.shortvideo.commonui.commonview.richtext.RichTextBuilder
import `in`.mivanix.shortvideo.commonui.commonview.richtext.listener.RichTextCallback
import `in`.mivanix.shortvideo.commonui.commonview.richtext.codec.MentionCodec
import `in`.mivanix.shortvideo.commonui.commonview.richtext.model.UserModel

/**
 * Dialog including input box to let user write comment and publish it.
 *
 */

class CommentEditorDialog(
    context: Context?,
    private val source: String?,
    private var listener: CommentListener?
) : Dialog(context!!, R.style.InputDialog) {


    /**
     * Cursor bounds cached on every afterTextChanged; they locate the character to remove when the
     * length cap is exceeded.
     */
    private var selectionStart: Int = 0
    private var selectionEnd: Int = 0
    /**
     * Character cap checked against content; a longer text loses the character just before the
     * cursor.
     */
    private val maxLength = 140
    /**
     * Initial text, stored only here and applied on the next show().
     */
    private var text: String = ""
    /**
     * Null or empty falls back to the mivanix_comment_hint2 string when shown.
     */
    private var hint: String? = ""
    /**
     * Insertion-ordered mention map whose values become the visible labels; dismiss() replaces it
     * with the mentions left in the editor.
     */
    private var mentionedUsers: LinkedHashMap<String, String> = LinkedHashMap()
    /**
     * Last text seen by onTextChanged, used for the length cap and the blank check on submit.
     */
    private var content: CharSequence = ""


    /**
     * Does not touch the editor; the value takes effect only when show() runs.
     */
    fun setText(text: String) {
        this.text = text
    }

    fun setHint(hint: String?) {
        this.hint = hint
    }

    fun setMentionedUsers(mentionedUsers: LinkedHashMap<String, String>) {
        this.mentionedUsers = mentionedUsers
    }

    override fun show() {
        // Dialog.show() runs onCreate on first display, so the editor view only exists after this
        // call.
        super.show()

        this.findViewById<RichEditText>(R.id.editor_comment)?.isFocusable = true
        this.findViewById<RichEditText>(R.id.editor_comment)?.isFocusableInTouchMode = true
        this.findViewById<RichEditText>(R.id.editor_comment)?.requestFocus()
        // Re-renders the stored text with its mentions on every show, so mentions survive a
        // dismiss and re-show.
        this.applyMentions(this.findViewById(R.id.editor_comment), this.text, this.mentionedUsers)
        this.findViewById<RichEditText>(R.id.editor_comment)?.hint = if (hint == null || (hint?.isEmpty())!!) {
            context.getString(R.string.mivanix_comment_hint2)
        } else {
            hint
        }
        // The cursor goes to the end so typing continues after any restored text.
        val text = this.findViewById<RichEditText>(R.id.editor_comment)?.text
        if (text != null) {
            this.findViewById<RichEditText>(R.id.editor_comment)?.setSelection(text.length)
        }
        val window = this.window
        // Keeps the keyboard visible as the dialog appears, instead of waiting for a tap.
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)

        Analytics.getInstance().logVideoEvent("VP_InputComment_Click", source)
    }

    override fun dismiss() {
        super.dismiss()
        // Mentions still present in the editor replace mentionedUsers, so the dialog and onDismiss
        // see only those the user kept.
        val idList = MentionCodec.toMentionMap(this.findViewById<RichEditText>(R.id.editor_comment)?.realUserList)
        this.mentionedUsers = idList
        // Cursor is -1 if the editor view is not found.
        this.listener?.onDismiss(this.findViewById<RichEditText>(R.id.editor_comment)?.selectionStart?:-1, this.findViewById<RichEditText>(R.id.editor_comment)?.text.toString(),mentionedUsers)
        // Cleared only after the listener has read the text; reversing the order would report an
        // empty comment.
        this.findViewById<RichEditText>(R.id.editor_comment)?.setText("")
    }

    /**
     * Unlike setText, this applies the text and mentions to the editor at once, e.g. after the
     * user picks a user to @.
     */
    fun setTextAndMentions(text: String, selectMap: LinkedHashMap<String, String>) {
        this.text = text
        this.mentionedUsers = selectMap
        this.applyMentions(this.findViewById(R.id.editor_comment), this.text, this.mentionedUsers)
    }

    /**
     * Does nothing if the text or the map is null.
     */
    private fun applyMentions(text: RichEditText?, s: String?, map: Map<String, String>?) {
        s ?: return
        map ?: return
        val userList: ArrayList<UserModel> = ArrayList()
        for ((key, value) in map) {
            // Each entry becomes a UserModel with a trimmed mivanix_at_user label built from the
            // value, plus the key.
            userList.add(UserModel(context.getString(R.string.mivanix_at_user, value).trim(), key))
        }
        val diff: List<UserModel> = userList
        // Configures the editor to draw mentions in #ffdd00 and to report a typed @ through the
        // callback.
        RichTextBuilder()
            .setEditText(text)
            .setColor("#ffdd00")
            .setUserList(diff)
            .setCallback(
                object : RichTextCallback {
                    override fun onAtPressed() {
                        // add=true marks an @ typed in the editor; the toolbar button sends false.
                        this@CommentEditorDialog.listener?.onAtUser(this@CommentEditorDialog.findViewById<RichEditText>(R.id.editor_comment)?.selectionStart?:0, true)
                    }

                    override fun onDelete() {

                    }
                }
            )
            .build()

        // Backspace characters are turned into spaces before the text and mention spans are set.
        text?.setRichText(context, s.replace("\b", " "), diff, null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.mivanix_include_comment_editor)
        // The editor's own back handling is forwarded as onBack, separate from dismissing the
        // dialog.
        this.findViewById<RichEditText>(R.id.editor_comment)?.setBackListener(object : RichEditText.BackListener {
            override fun onBack(view: TextView) {
                this@CommentEditorDialog.listener?.onBack()
            }
        })
        this.findViewById<RichEditText>(R.id.editor_comment)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                this@CommentEditorDialog.selectionStart = this@CommentEditorDialog.findViewById<RichEditText>(R.id.editor_comment)?.selectionStart?:0
                this@CommentEditorDialog.selectionEnd = this@CommentEditorDialog.findViewById<RichEditText>(R.id.editor_comment)?.selectionEnd?:0
                // Example: with 141 characters and the cursor at 141, the range 140..141 is
                // deleted and the cursor returns to 140. setText re-enters this watcher, but
                // content is then 140 characters long and no longer over the cap. A cursor at 0 or
                // 1 skips the trim.
                if (this@CommentEditorDialog.content.length > maxLength && this@CommentEditorDialog.selectionStart > 1 && this@CommentEditorDialog.selectionStart - 1 <= this@CommentEditorDialog.selectionEnd) {
                    editable?.delete(this@CommentEditorDialog.selectionStart - 1, this@CommentEditorDialog.selectionEnd)
                    val tempSelection = this@CommentEditorDialog.selectionStart - 1
                    this@CommentEditorDialog.findViewById<RichEditText>(R.id.editor_comment)?.setText(editable)
                    this@CommentEditorDialog.findViewById<RichEditText>(R.id.editor_comment)?.setSelection(tempSelection)
                    Toast.makeText(context, R.string.comment_length_limit_tips, Toast.LENGTH_SHORT).show()
                }

                // Submit is enabled only while the editor has text.
                this@CommentEditorDialog.findViewById<TextView>(R.id.tv_editor_add_comment)?.isEnabled = editable != null && !TextUtils.isEmpty(editable.toString())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                this@CommentEditorDialog.content = s
            }
        })
        // Blank input is cleared instead of submitted; otherwise the full editor text goes to
        // onSubmit.
        this.findViewById<FrameLayout>(R.id.layout_push_comment)?.setOnClickListener { view ->
            if (this@CommentEditorDialog.content.isBlank() || this@CommentEditorDialog.content.isEmpty()) {
                content = ""
                this@CommentEditorDialog.findViewById<RichEditText>(R.id.editor_comment)?.setText("")
            } else {
                this@CommentEditorDialog.listener?.onSubmit(this@CommentEditorDialog.findViewById<RichEditText>(R.id.editor_comment)?.text.toString())
            }
        }
        // Toolbar @ button: passes the cursor, or -1 if the editor is missing, with add=false.
        this.findViewById<ImageView>(R.id.tv_at_user)?.setOnClickListener { view -> this@CommentEditorDialog.listener?.onAtUser(this@CommentEditorDialog.findViewById<RichEditText>(R.id.editor_comment)?.selectionStart?:-1, false) }
        val window = this.window
        // Full width with content height, pinned to the bottom above the keyboard.
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window.setGravity(Gravity.BOTTOM)
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }
}
