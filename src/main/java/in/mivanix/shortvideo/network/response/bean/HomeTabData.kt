/*
 * Home tab entry: name, tip count, normal and pressed image ints, a selection flag and an optional
 * scheme Bundle.
 */
package `in`.mivanix.shortvideo.network.response.bean

import android.os.Bundle

class HomeTabData {
    var id : String? = null
    var tabName : String? = null
    var tipCount : Long? = 0
    var imageNormal : Int? = 0
    var imagePress : Int? = 0
    var isSelected : Boolean? = false
    var schemeBundle: Bundle? = null
}
