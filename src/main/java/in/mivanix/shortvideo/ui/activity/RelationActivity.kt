/*
 * Shows either a relation list or a mention picker, chosen by the "relation_type" extra. The
 * companion's start methods fill in the extras, and a mention listener is stored statically so it
 * can be handed to the MentionFragment. onCreate reads the type once, from an ordinal string for
 * links or a serializable extra otherwise. MENTION loads a MentionFragment; any other non-null
 * type loads a RelationFragment.
 */
package `in`.mivanix.shortvideo.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.commonui.activity.BaseActivity
import `in`.mivanix.shortvideo.network.type.RelationListType
import `in`.mivanix.shortvideo.text.setTransparentSystemBars
import `in`.mivanix.shortvideo.ui.fragment.MentionFragment
import `in`.mivanix.shortvideo.ui.fragment.RelationFragment

class RelationActivity : BaseActivity() {


    companion object {
        /**
         * Does nothing when activity is null; the extras set here are the ones onCreate reads
         * back.
         */
        fun startRelation(
            activity: Activity?,
            type: RelationListType,
            followId: String,
            fromPage: String
        ) {
            activity?.let {
                Intent(it, RelationActivity::class.java)
                    .apply {
                        putExtra("relation_type", type)
                        putExtra("followId", followId)
                        putExtra("fromPage", fromPage)
                    }
                    .run { it.startActivity(this) }
            }
        }

        /**
         * Passes no followId, so a relation list opened this way gets "" as its id; the result
         * returns to activity under code.
         */
        fun startRelationForResult(
            activity: Activity?,
            type: RelationListType,
            fromPage: String,
            code: Int
        ) {
            activity?.let {
                Intent(it, RelationActivity::class.java)
                    .apply {
                        putExtra("relation_type", type)
                        putExtra("fromPage", fromPage)
                    }
                    .run { it.startActivityForResult(this, code) }
            }
        }

        /**
         * Companion state shared by every instance; it must be set before the screen starts to
         * reach the MentionFragment, and onDestroy clears it.
         */
        private var mentionListener: MentionFragment.OnSelectListener? = null
        fun setMentionListener(listener: MentionFragment.OnSelectListener) {
            mentionListener = listener
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_common

    override fun onCreate(savedInstanceState: Bundle?) {


        super.onCreate(savedInstanceState)
        setTransparentSystemBars(this)
        if (savedInstanceState == null) {

            var rType: RelationListType?
            var isStringExtra = hasNextUrl
            if (isStringExtra) {
               var relType = intent.getStringExtra("relation_type")
                // A missing or non-numeric value becomes 0; anything outside 0..2 returns with the
                // container left empty. For example, "1" selects RelationListType.values()[1].
                val ordinal = relType?.toIntOrNull() ?: 0

                if (ordinal < 0 || ordinal > 2) {
                    return
                }

                rType = RelationListType.values()[ordinal]
            } else {
                // The safe cast gives null for a missing or wrong-typed extra, and then neither
                // fragment is loaded.
                rType = intent.getSerializableExtra("relation_type") as? RelationListType
            }

            val followId = intent.getStringExtra("followId")
            val fromPage = intent.getStringExtra("fromPage")

            when (rType) {
                RelationListType.MENTION -> {
                    loadRootFragment(
                        R.id.fl_container, MentionFragment.create(fromPage, mentionListener)
                    )
                    // Returning here keeps a mention screen from also loading a RelationFragment.
                    return
                }
                else -> {
                }
            }
            if (rType != null) {
                loadRootFragment(
                    R.id.fl_container,
                    RelationFragment.newInstance(rType, followId ?: "", fromPage)
                )
            }
        }
    }

    override fun initViews() {}
    override fun initData() {}
    override fun initData2() {}

    override fun onDestroy() {
        // Clearing it here means a later screen gets a null listener unless setMentionListener is
        // called again.
        mentionListener = null
        super.onDestroy()
    }
}
